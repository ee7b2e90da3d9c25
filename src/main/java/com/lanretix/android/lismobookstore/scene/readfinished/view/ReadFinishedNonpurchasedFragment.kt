/*
 * Shows the end-of-book screen for a title the user has not bought, as a child of
 * ReadFinishedFragment whose view model it shares. newInstance packs the subscription,
 * sales-status, unlimited-only and storage-type flags into the arguments. onCreateView unpacks
 * those flags into the public fields, chooses the read-begin icon, wires the buttons and greys out
 * the wishlist area when needed. Each onResume starts a performance trace and loads screen data.
 * The trace is stopped when loadPurchaseInfo succeeds. Dialog button clicks are passed on to the
 * shared view model.
 */
package com.lanretix.android.lismobookstore.scene.readfinished.view

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.binding.GarranoReadFinishedNonPurchasedBinding
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import app.dialog.DialogAction
import app.ui.setOnSingleClickAction
import app.usecase.MonitorPerformanceUseCase
import app.util.LogUtils
import app.util.SalesStatus
import app.util.StorageUtil
import io.reactivex.rxjava3.disposables.CompositeDisposable

class ReadFinishedNonpurchasedFragment : BaseFragment(), DialogComponent.ButtonActionListener {

    private var binding: GarranoReadFinishedNonPurchasedBinding? = null
    var isSubscribed = false
    var showSubscribeButton = false
    var isUnlimitedOnly = false
    var salesStatus = SalesStatus.AVAILABLE
    var downloadStorageType = StorageUtil.DownloadStorageType.NON_DOWNLOADED
    var purchaseType =  MonitorPerformanceUseCase.Screen.READ_FINISHED_UNPURCHASED

    /**
     * This is first evaluated on a click or in onResume, after onCreateView has already set
     * isSubscribed, so the screen id it sets matches the subscription. The cast throws if the
     * parent is not a ReadFinishedFragment.
     */
    private val viewModel by lazy {
        (parentFragment as ReadFinishedFragment).viewModel.also {
            it.setScreenId(getDefaultScreenId())
        }
    }

    private val disposables = CompositeDisposable()

    override fun getPageName(): String =
        "ReadFinishedNonpurchasedFragment"

    override fun getEventScreenId(): String =
        getDefaultScreenId()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = GarranoReadFinishedNonPurchasedBinding.inflate(inflater, container, false)
        arguments?.let { args ->
            isSubscribed = args.getBoolean(KEY_IS_SUBSCRIBED)
            showSubscribeButton = args.getBoolean(KEY_SHOW_SUBSCRIBE_BUTTON)
            // newInstance stores the enum as its ordinal. Any ordinal that matches no constant,
            // such as 99, makes find return null, and the value falls back to AVAILABLE.
            val salesStatusOrdinal = args.getInt(KEY_SALES_STATUS, SalesStatus.AVAILABLE.ordinal)
            salesStatus =
                SalesStatus.values().find { status ->
                    status.ordinal == salesStatusOrdinal
                } ?: SalesStatus.AVAILABLE
            isUnlimitedOnly = args.getBoolean(KEY_IS_UNLIMITED_ONLY)
            // TIRAMISU is API 33, where the typed getSerializable overload exists. Older releases
            // use the deprecated untyped call plus a cast.
            downloadStorageType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getSerializable(KEY_DOWNLOAD_STORAGE_TYPE, StorageUtil.DownloadStorageType::class.java) as StorageUtil.DownloadStorageType
            } else {
                @Suppress("DEPRECATION")
                args.getSerializable(KEY_DOWNLOAD_STORAGE_TYPE) as StorageUtil.DownloadStorageType
            }
            // purchaseType picks the trace screen that onResume passes to startTrace and
            // stopTrace, so both calls name the same screen.
            purchaseType = if (isSubscribed) {
                MonitorPerformanceUseCase.Screen.READ_FINISHED_UNPURCHASED_UNLIMITED
            } else {
                MonitorPerformanceUseCase.Screen.READ_FINISHED_UNPURCHASED
            }
        }
        // Only DOWNLOADED_EXTERNAL gets the sd drawable. Every other type, including the default
        // NON_DOWNLOADED, gets the plain icon.
        val readBeginImage = when (downloadStorageType) {
            StorageUtil.DownloadStorageType.DOWNLOADED_EXTERNAL -> R.drawable.book_2159_sd
            else -> R.drawable.book_2159
        }
        binding?.readFinishedButtonReadBeginImage?.setImageResource(readBeginImage)
        binding?.readFinishedButtonReadBegin?.let {
            it.setOnSingleClickAction {
                LogUtils.logMessage(
                    "ReadFinishedNonpurchasedFragment#onCreateView handleMoveFirstPageButton()"
                )
                viewModel.handleMoveFirstPageButton()
            }
        }
        binding?.readFinishedButtonTrial?.let {
            it.setOnSingleClickAction {
                viewModel.handleTrialButton()
            }
        }
        // Both wishlist listeners are attached only when the title is AVAILABLE and not
        // unlimited-only. In the other case the add button is disabled, and the remove button gets
        // no listener.
        if (salesStatus == SalesStatus.AVAILABLE && !isUnlimitedOnly) {
            binding?.readFinishedButtonAddToWishlist?.setOnClickListener { viewModel.addToWishlist() }
            binding?.readFinishedButtonRemoveFromWishlist?.setOnClickListener { viewModel.removeFromWishlist() }
        } else {
            // お気に入りエリアグレー描画
            binding?.readFinishedButtonAddToWishlist?.isEnabled = false
            // These two views are looked up through the root rather than through binding fields.
            binding?.root?.findViewById<ImageView>(R.id.want_image)?.alpha = 0.5f
            binding?.root?.findViewById<TextView>(R.id.want_text)?.alpha = 0.2f
        }
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposal happens in onDestroy, not onDestroyView, so subscriptions made in onResume last
        // until the fragment itself is destroyed.
        disposables.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Every binding use goes through a safe call, so UI updates that arrive after the view is
        // gone do nothing.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // The trace is started before any load, and only the loadPurchaseInfo success path below
        // stops it.
        viewModel.startTrace(purchaseType)
        viewModel.onScreenResumed()
        viewModel.setSubscribed(isSubscribed)
        viewModel.loadNonpurchasedInfo()
        if (salesStatus == SalesStatus.AVAILABLE) {
            if (!isUnlimitedOnly) {
                disposables.add(
                    viewModel.loadPurchaseInfo()
                        .subscribe({ viewModel.stopTrace(purchaseType) }, { e: Throwable ->
                            LogUtils.printError(Throwable("ReadFinishedNonpurchasedFragment#onResume", e))
                        })
                )
            }
        } else {
            // Only the trial text and image are dimmed here. The click listener set on
            // readFinishedButtonTrial in onCreateView stays attached.
            binding?.readFinishedButtonTrialText?.isEnabled = false
            binding?.readFinishedButtonTrialText?.alpha = 0.5f
            binding?.readFinishedButtonTrialImage?.alpha = 0.5f
        }
    }

    /**
     * The id depends on isSubscribed, so it is only correct once onCreateView has read the
     * arguments.
     */
    override fun getDefaultScreenId(): String = if (isSubscribed) "1030210069" else "1030210068"

   // ButtonActionListener
   override fun onDialogButtonClick(
       button: DialogComponent.DialogButton,
       isForegound: Boolean,
       componentDataId: Int,
       action: DialogAction?,
       extras: Bundle?
   ) {
       // The third argument is always null, and the button and extras parameters are not used.
       viewModel.handleDialogResult(isForegound, componentDataId, null, action)
       viewModel.finishComponentButtonAction(isForegound, componentDataId)
   }

    companion object {
        private const val KEY_IS_SUBSCRIBED = "key_is_subscribed"
        private const val KEY_SHOW_SUBSCRIBE_BUTTON = "key_show_subscribe_button"
        private const val KEY_SALES_STATUS = "key_sales_status"
        private const val KEY_IS_UNLIMITED_ONLY = "key_is_unlimited_only"
        private const val KEY_DOWNLOAD_STORAGE_TYPE = "key_download_storage_type"

        fun newInstance(
            isSubscribed: Boolean,
            showSubscribeButton: Boolean,
            salesStatus: SalesStatus,
            isUnlimitedOnly: Boolean,
            currentDownloadStorageType: StorageUtil.DownloadStorageType
        ) =
                ReadFinishedNonpurchasedFragment().apply {
                    // The sales status goes in as an Int ordinal, and onCreateView maps it back
                    // with a lookup.
                    arguments = Bundle().apply {
                        putBoolean(KEY_IS_SUBSCRIBED, isSubscribed)
                        putBoolean(KEY_SHOW_SUBSCRIBE_BUTTON, showSubscribeButton)
                        putInt(KEY_SALES_STATUS, salesStatus.ordinal)
                        putBoolean(KEY_IS_UNLIMITED_ONLY, isUnlimitedOnly)
                        putSerializable(KEY_DOWNLOAD_STORAGE_TYPE, currentDownloadStorageType)
                    }
                }
    }
}
