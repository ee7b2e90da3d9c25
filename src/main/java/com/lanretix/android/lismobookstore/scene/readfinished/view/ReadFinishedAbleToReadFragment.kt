/*
 * Shows the read-finished page for a book that can be read, using state passed in through the
 * arguments that create builds. onCreateView reads those arguments into fields, wires each button
 * to the parent fragment's view model, and styles the buttons for three cases: downloaded, not
 * downloaded, or unsellable. The public show* methods and setDownloadProgress switch the download
 * area between button, progress, failed and done states by looking views up by id on the current
 * view. onResume starts a performance trace and stops it when the view model's ready stream emits.
 */
package com.lanretix.android.lismobookstore.scene.readfinished.view

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.binding.ReadFinishedAbleToReadBinding
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.component.DownloadProgressBarView
import app.dialog.DialogAction
import app.usecase.MonitorPerformanceUseCase.Screen
import app.ui.setOnSingleClickAction
import app.util.LogUtils
import app.util.SalesStatus
import app.util.StorageUtil
import app.util.StorageUtil.DownloadStorageType
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * 読了ページ-読書可能な状態用フラグメント
 */
class ReadFinishedAbleToReadFragment : BaseFragment(), DialogComponent.ButtonActionListener {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every access goes through ?. and does
     * nothing while no view exists.
     */
    private var binding: ReadFinishedAbleToReadBinding? = null
    private var isSubscribed: Boolean = false
    /**
     * Not passed in directly; it is derived from downloadStorageType in onCreateView.
     */
    private var isDownloaded: Boolean = false
    private var isPurchased: Boolean = false
    private var isUnlimitedOnly: Boolean = false
    /**
     * AVAILABLE is both the default and the fallback when the stored ordinal matches no constant.
     */
    private var salesStatus: SalesStatus = SalesStatus.AVAILABLE

    private var downloadStorageType: DownloadStorageType = DownloadStorageType.NON_DOWNLOADED
    /**
     * Key passed to both startTrace and stopTrace, so the two calls always name the same screen.
     */
    private var purchaseButtonState: Screen = Screen.READ_FINISHED_DOWNLOADED
    /**
     * Cleared on every resume so subscriptions do not pile up, and disposed for good in onDestroy.
     */
    private val disposables = CompositeDisposable()

    /**
     * The first access casts parentFragment and fails with an exception unless the host is a
     * ReadFinishedFragment. It also sets the screen id from getDefaultScreenId, which depends on
     * isDownloaded, so the first access has to come after the arguments are read.
     */
    val viewModel by lazy {
        val fragment = parentFragment as ReadFinishedFragment
        fragment.viewModel.apply { setScreenId(getDefaultScreenId()) }
    }

    override fun getPageName(): String = "ReadFinishedAbleToReadFragment"

    override fun getEventScreenId(): String = getDefaultScreenId()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ReadFinishedAbleToReadBinding.inflate(inflater, container, false)

        // Without arguments every field keeps its default: not downloaded, not purchased,
        // AVAILABLE.
        arguments?.apply {
            this@ReadFinishedAbleToReadFragment.isSubscribed = getBoolean("key_is_subscribed")
            // API 33 and later use the typed getSerializable. The cast is non-null, so a missing
            // key throws.
            this@ReadFinishedAbleToReadFragment.downloadStorageType =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getSerializable("key_download_storage_type", DownloadStorageType::class.java) as DownloadStorageType
                } else {
                    @Suppress("DEPRECATION")
                    getSerializable("key_download_storage_type") as DownloadStorageType
                }
            // The when covers every constant without an else, so adding a storage type means
            // updating it here.
            this@ReadFinishedAbleToReadFragment.isDownloaded = when (this@ReadFinishedAbleToReadFragment.downloadStorageType) {
                DownloadStorageType.NON_DOWNLOADED -> false
                DownloadStorageType.DOWNLOADED_INTERNAL,
                DownloadStorageType.DOWNLOADED_EXTERNAL -> true
            }
            this@ReadFinishedAbleToReadFragment.isPurchased = getBoolean("key_is_purchased")
            // The status travels as an ordinal (see create). For example, a stored ordinal with no
            // matching constant yields AVAILABLE.
            this@ReadFinishedAbleToReadFragment.salesStatus = SalesStatus.values()
                .firstOrNull { it.ordinal == getInt("key_sales_status", SalesStatus.AVAILABLE.ordinal) }
                ?: SalesStatus.AVAILABLE
            this@ReadFinishedAbleToReadFragment.isUnlimitedOnly = getBoolean("key_is_unlimited_only")
            // Picks the trace screen once; it stays fixed for the life of this fragment.
            this@ReadFinishedAbleToReadFragment.purchaseButtonState = if (this@ReadFinishedAbleToReadFragment.isDownloaded) {
                Screen.READ_FINISHED_DOWNLOADED
            } else {
                Screen.READ_FINISHED_YET_DOWNLOAD
            }
        }

        binding?.readFinishedButtonReadBegin?.setOnSingleClickAction {
            LogUtils.logMessage("ReadFinishedAbleToReadFragment#onCreateView handleMoveFirstPageButton()")
            viewModel.handleMoveFirstPageButton()
        }
        // Passes the isDownloaded value read from the arguments at the time of the click.
        binding?.readFinishedButtonDownload?.setOnSingleClickAction {
            viewModel.onDownloadClick(isDownloaded)
        }
        binding?.readFinishedButtonDownloadFailed?.setOnSingleClickAction {
            viewModel.onRetryDownload()
        }
        binding?.readfinishedReadButton?.setOnSingleClickAction {
            LogUtils.logMessage("ReadFinishedAbleToReadFragment#onCreateView handleNextReadButton()")
            viewModel.onNextRead()
        }
        // The favourite buttons use a plain listener, unlike the single-click actions above.
        binding?.readFinishedButtonAddToFavorite?.setOnClickListener {
            viewModel.toggleFavorite()
        }
        binding?.readFinishedButtonRemoveFromFavorite?.setOnClickListener {
            viewModel.onSecondaryAction()
        }

        // ダウンロード状態に応じたボタンの初期設定
        // 未購入かつ販売中でない場合、全ボタンをグレーアウトしてタッチを無効化
        if (isDownloaded) {
            // Unsellable means not purchased and not AVAILABLE. A purchased book keeps its normal
            // buttons whatever its sales status.
            if (!isPurchased && salesStatus != SalesStatus.AVAILABLE) {
                applyUnavailableStyle()
            } else {
                // The download button stays enabled but is drawn faded with grey text, so taps
                // still reach onDownloadClick(true).
                binding?.readFinishedButtonDownload?.isEnabled = true
                binding?.readFinishedButtonDownloadText?.setText(R.string.garrano_readfinished_downloaded)
                binding?.readfinishedReadButtonImage?.setImageResource(
                    when (downloadStorageType) {
                        // The SD-card icon is used only for external storage; internal storage
                        // gets the normal icon.
                        DownloadStorageType.DOWNLOADED_EXTERNAL -> R.drawable.read_sd_icon_selector
                        else -> R.drawable.read_icon_selector
                    }
                )
                binding?.readFinishedButtonDownloadImage?.alpha = 0.2f
                context?.let { ctx ->
                    binding?.readFinishedButtonDownloadText?.setTextColor(
                        ContextCompat.getColor(ctx, R.color.common_main_text_color_disable)
                    )
                }
                // A null theme loads the drawable without theme attributes.
                binding?.readFinishedButtonDownloadText?.background = resources.getDrawable(
                    R.drawable.garrano_white_gray_radius_4_hidden_button, null
                )
                binding?.readFinishedButtonDownloadText?.alpha = 0.8f
            }
        } else {
            if (!isPurchased && salesStatus != SalesStatus.AVAILABLE) {
                applyUnavailableStyle()
            } else {
                // Reading is blocked and the attention text is shown until showDownloadedState
                // reverses these three settings.
                binding?.readfinishedReadButton?.isEnabled = false
                binding?.readfinishedReadButtonImage?.alpha = 0.2f
                binding?.readfinishedReadButtonAttention?.visibility = View.VISIBLE
            }
        }

        // 保存先(SDカード/内部ストレージ)に応じて本の画像を切り替え
        val storageType = StorageUtil.getDownloadStorageType(viewModel.itemEntity?.filePath)
        binding?.readFinishedButtonReadBeginImage?.setImageResource(
            when (storageType) {
                DownloadStorageType.DOWNLOADED_EXTERNAL -> R.drawable.book_2159_sd
                else -> R.drawable.book_2159
            }
        )

        return binding?.root
    }

    /**
     * Disposed here rather than in onDestroyView, so the subscription can outlive the view.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references so the destroyed view can be collected.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // The trace starts before the subscription below, so stopTrace always follows its own
        // startTrace.
        viewModel.startTrace(purchaseButtonState)
        viewModel.onScreenResumed()
        viewModel.setSubscribed(isSubscribed)
        disposables.clear()
        // This is the opposite of the unsellable test. On an unsellable page the trace is started
        // but never stopped here.
        if (isPurchased || salesStatus == SalesStatus.AVAILABLE) {
            disposables.add(
                viewModel.observeReadyState().subscribe({
                    viewModel.stopTrace(purchaseButtonState)
                }, { error ->
                    LogUtils.printError(Throwable("ReadFinishedAbleToReadFragment#onResume", error))
                })
            )
        }
    }

    /**
     * Restores state here rather than in onCreateView, because the show* methods look views up
     * through view, which is null until onCreateView returns. A failure wins over downloading, and
     * downloading restarts its progress at 0.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ダウンロード失敗・ダウンロード中の状態を復元
        val isFailed = arguments?.getBoolean("key_is_download_failed") ?: false
        val isDownloading = arguments?.getBoolean("key_is_downloading") ?: false
        if (isFailed) {
            showDownloadFailed()
        } else if (isDownloading) {
            showDownloading()
            setDownloadProgress(0)
        }
    }

    /**
     * Before onCreateView reads the arguments, isDownloaded is false, so this returns the second
     * id.
     */
    override fun getDefaultScreenId(): String {
        return if (isDownloaded) "1030210064"
               else "1030210065"
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        extraButtonChecked: Boolean,
        requestCode: Int,
        action: DialogAction?,
        extra: Bundle?
    ) {
        // Passes null in place of the dialog's extra bundle, then finishes the button action. The
        // two calls run in that order.
        viewModel.handleDialogResult(extraButtonChecked, requestCode, null, action)
        viewModel.finishComponentButtonAction(extraButtonChecked, requestCode)
    }

    /**
     * Apply unavailable styling to all buttons: grey text, alpha, disabled.
     * Used when not purchased and salesStatus != AVAILABLE.
     */
    fun applyUnavailableStyle() {
        // Download button
        binding?.readFinishedButtonDownload?.isEnabled = false
        binding?.readFinishedButtonDownloadImage?.alpha = 0.2f
        context?.let { ctx ->
            binding?.readFinishedButtonDownloadText?.setTextColor(
                ContextCompat.getColor(ctx, R.color.common_main_text_color_disable)
            )
        }
        binding?.readFinishedButtonDownloadText?.background = resources.getDrawable(
            R.drawable.garrano_white_gray_radius_4_hidden_button, null
        )
        binding?.readFinishedButtonDownloadText?.alpha = 0.8f

        // Read button
        binding?.readfinishedReadButton?.isEnabled = false
        binding?.readfinishedReadButtonImage?.alpha = 0.2f
        binding?.readfinishedReadButtonAttention?.visibility = View.VISIBLE

        // Favorites button
        binding?.readFinishedButtonAddToFavorite?.isEnabled = false
        binding?.readFinishedButtonAddToFavorite?.background = resources.getDrawable(
            R.drawable.garrano_white_gray_radius_4_hidden_button, null
        )
        // Reaches into the favourite button's child views by id. The image ends at 0.8 alpha and
        // the text at 0.2.
        binding?.readFinishedButtonAddToFavorite?.findViewById<ImageView>(R.id.favorite_image)?.alpha = 0.8f
        binding?.readFinishedButtonAddToFavorite?.findViewById<TextView>(R.id.favorite_text)?.alpha = 0.2f
    }

    /**
     * Hides the progress bar and resets it to 0, so a later showDownloading starts from empty.
     */
    fun showDownloadButton() {
        view?.findViewById<ConstraintLayout>(R.id.read_finished_button_download)
            ?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.read_finished_button_download_image)
            ?.visibility = View.VISIBLE
        view?.findViewById<DownloadProgressBarView>(R.id.download_progress_bar)?.let {
            it.visibility = View.GONE
            it.setProgressRate(0)
        }
    }

    /**
     * Turns the area into the downloaded look: the download button is disabled, the read button is
     * enabled at full alpha and the attention text is hidden. Only views change here; isDownloaded
     * and purchaseButtonState keep their argument values.
     */
    fun showDownloadedState(downloadStorageType: DownloadStorageType) {
        view?.findViewById<ConstraintLayout>(R.id.read_finished_button_download_failed)
            ?.visibility = View.GONE
        view?.findViewById<DownloadProgressBarView>(R.id.download_progress_bar)
            ?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.read_finished_button_download_text)
            ?.setText(R.string.garrano_readfinished_downloaded)
        view?.findViewById<ConstraintLayout>(R.id.read_finished_button_download)
            ?.isEnabled = false
        view?.findViewById<ImageView>(R.id.read_finished_button_download_image)?.apply {
            alpha = 0.2f
            visibility = View.VISIBLE
        }
        view?.findViewById<ConstraintLayout>(R.id.readfinished_read_button)
            ?.isEnabled = true
        val iconRes = when (downloadStorageType) {
            DownloadStorageType.DOWNLOADED_EXTERNAL -> R.drawable.read_sd_icon_selector
            else -> R.drawable.read_icon_selector
        }
        view?.findViewById<ImageView>(R.id.readfinished_read_button_image)
            ?.setImageResource(iconRes)
        view?.findViewById<ImageView>(R.id.readfinished_read_button_image)?.alpha = 1.0f
        view?.findViewById<TextView>(R.id.readfinished_read_button_attention)
            ?.visibility = View.GONE
    }

    /**
     * Replaces the download button with the retry button that calls onRetryDownload.
     */
    fun showDownloadFailed() {
        view?.findViewById<ConstraintLayout>(R.id.read_finished_button_download)
            ?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.read_finished_button_download_failed)
            ?.visibility = View.VISIBLE
    }

    fun showDownloading() {
        view?.findViewById<ConstraintLayout>(R.id.read_finished_button_download_failed)
            ?.visibility = View.GONE
        // INVISIBLE keeps the image's layout space, so the progress bar does not shift the button.
        view?.findViewById<ImageView>(R.id.read_finished_button_download_image)
            ?.visibility = View.INVISIBLE
        view?.findViewById<ConstraintLayout>(R.id.read_finished_button_download)
            ?.visibility = View.VISIBLE
        view?.findViewById<DownloadProgressBarView>(R.id.download_progress_bar)
            ?.visibility = View.VISIBLE
    }

    /**
     * Hides the failed view on each update but does not reveal the download button;
     * showDownloading does that.
     */
    fun setDownloadProgress(percent: Int) {
        view?.findViewById<ConstraintLayout>(R.id.read_finished_button_download_failed)
            ?.visibility = View.GONE
        view?.findViewById<DownloadProgressBarView>(R.id.download_progress_bar)
            ?.setProgressRate(percent)
    }

    /**
     * Arguments are written under the same keys that onCreateView and onViewCreated read back.
     */
    companion object {
        /**
         * ReadFinishedAbleToReadFragment生成
         */
        fun create(
            isSubscribed: Boolean,
            downloadStorageType: DownloadStorageType,
            isDownloadFailed: Boolean,
            isDownloading: Boolean,
            isPurchased: Boolean,
            salesStatus: SalesStatus,
            isUnlimitedOnly: Boolean
        ) = ReadFinishedAbleToReadFragment().apply {
            arguments = Bundle().apply {
                putBoolean("key_is_subscribed", isSubscribed)
                putSerializable("key_download_storage_type", downloadStorageType)
                putBoolean("key_is_download_failed", isDownloadFailed)
                putBoolean("key_is_downloading", isDownloading)
                putBoolean("key_is_purchased", isPurchased)
                // Stored as an ordinal and matched back by ordinal, so both ends rely on the same
                // SalesStatus declaration order.
                putInt("key_sales_status", salesStatus.ordinal)
                putBoolean("key_is_unlimited_only", isUnlimitedOnly)
            }
        }
    }
}
