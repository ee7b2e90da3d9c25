/*
 * Shows the end-of-book screen for a single title, as a child of ReadFinishedFragment whose view
 * model it shares. Two horizontal lists show view-model items: viewRecycler through
 * ShelfItemAdapter and viewRecyclerGroup2 through ReadFinishedAdapter. Each onResume requests
 * recommendation and series items and waits on both. A performance trace is stopped once both have
 * completed. The two update methods show or hide each section and its more button by comparing the
 * item count with the row maximum.
 */
package com.lanretix.android.lismobookstore.scene.readfinished.view

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shelf.adapter.ReadFinishedAdapter
import app.shelf.adapter.ShelfItemAdapter
import app.binding.ReadFinishedSingleBinding
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import app.dialog.DialogAction
import app.ui.setOnSingleClickAction
import app.usecase.MonitorPerformanceUseCase
import app.util.LogUtils
import app.util.StorageUtil
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable

class ReadFinishedSingleFragment : BaseFragment(), DialogComponent.ButtonActionListener {

    private var binding: ReadFinishedSingleBinding? = null
    var downloadStorageType: StorageUtil.DownloadStorageType =
        StorageUtil.DownloadStorageType.NON_DOWNLOADED

    /**
     * The lazy block also reads downloadStorageType from the arguments. onCreateView touches
     * viewModel when it builds the ShelfItemAdapter, before it chooses the read-begin icon. If
     * that order were reversed, the icon would always come from the default NON_DOWNLOADED.
     */
    private val viewModel by lazy {
        (parentFragment as ReadFinishedFragment).viewModel.also {
            val args = arguments
            args?.let {
                downloadStorageType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    args.getSerializable(DOWNLOAD_STORAGE_TYPE, StorageUtil.DownloadStorageType::class.java) as StorageUtil.DownloadStorageType
                } else {
                    @Suppress("DEPRECATION")
                    args.getSerializable(DOWNLOAD_STORAGE_TYPE) as StorageUtil.DownloadStorageType
                }

            }
            it.setScreenId(getDefaultScreenId())
        }
    }

    private val disposables = CompositeDisposable()

    /**
     * The completion result is ignored, and errors are only logged, under the onResume tag.
     */
    fun observeLayoutState() {
        disposables.add(
            viewModel
                .awaitSeriesItems(isTablet())
                .subscribe({}, { e: Throwable ->
                    LogUtils.printError(Throwable("ReadFinishedSingleFragment#onResume", e))
                })
        )
    }

    private fun isTablet() = resources.getBoolean(R.bool.is_tablet)

    /**
     * Hides the whole section when there are no items; otherwise shows the button
     * only when the items exceed the row maximum.
     */
    fun updateHeaderVisibility(pageItemCount: Int) {
        // For example, with rowMaxCount 3, a count of 3 hides seeMoreButton and a count of 4 shows
        // it.
        val rowMaxCount = viewModel.getRowMaxCount(isTablet())
        // The group is made visible first, so a section hidden by an earlier zero count appears
        // again when items return.
        binding?.readfinishedRecommendGroup2?.visibility = View.VISIBLE
        when {
            // The zero case leaves seeMoreButton untouched and hides the group shown just
            // above.
            pageItemCount == 0 -> {
                // no data: 項目ごと非表示
                binding?.readfinishedRecommendGroup2?.visibility = View.GONE
            }
            pageItemCount <= rowMaxCount -> {
                binding?.seeMoreButton?.visibility = View.GONE
                binding?.viewRecyclerGroup2?.adapter?.notifyDataSetChanged()
            }
            else -> {
                binding?.seeMoreButton?.visibility = View.VISIBLE
                binding?.viewRecyclerGroup2?.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Works like updateHeaderVisibility, but for group 1, otherSeriesButton and viewRecycler. A
     * zero count hides the group and leaves otherSeriesButton as it was.
     */
    fun updateListVisibility(pageItemCount: Int) {
        val rowMaxCount = viewModel.getRowMaxCount(isTablet())
        binding?.readfinishedRecommendGroup1?.visibility = View.VISIBLE
        when {
            pageItemCount == 0 -> {
                // no data: 項目ごと非表示
                binding?.readfinishedRecommendGroup1?.visibility = View.GONE
            }
            pageItemCount <= rowMaxCount -> {
                binding?.otherSeriesButton?.visibility = View.GONE
                binding?.viewRecycler?.adapter?.notifyDataSetChanged()
            }
            else -> {
                binding?.otherSeriesButton?.visibility = View.VISIBLE
                binding?.viewRecycler?.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun getPageName(): String = "ReadFinishedSingleFragment"

    override fun getEventScreenId(): String = getDefaultScreenId()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = ReadFinishedSingleBinding.inflate(inflater, container, false)

        binding?.viewRecycler?.let { list ->
            list.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            list.adapter = ShelfItemAdapter(viewModel)
            // Turning off the item animator means notifyDataSetChanged redraws without change
            // animations.
            list.itemAnimator = null
        }

        binding?.viewRecyclerGroup2?.let { list ->
            list.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            // Both adapters are built from the view model, which is resolved lazily here on its
            // first use.
            list.adapter = ReadFinishedAdapter(viewModel)
            list.itemAnimator = null
        }

        // 本を読み始める
        val readBeginImage = when (downloadStorageType) {
            StorageUtil.DownloadStorageType.DOWNLOADED_EXTERNAL -> R.drawable.book_2159_sd
            else -> R.drawable.book_2159
        }
        binding?.readFinishedButtonReadBeginImage?.setImageResource(readBeginImage)
        binding?.readFinishedButtonReadBegin?.let {
            it.setOnSingleClickAction {
                LogUtils.logMessage(
                    "ReadFinishedSingleFragment#onCreateView handleMoveFirstPageButton()"
                )
                viewModel.handleMoveFirstPageButton()
            }
        }

        // OnClickListeners
        binding?.otherSeriesButton?.setOnClickListener { viewModel.showOtherSeries() }
        binding?.seeMoreButton?.setOnClickListener { viewModel.showMoreItems() }

        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing in onDestroy also cancels any subscription added by observeLayoutState.
        disposables.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // All binding uses are safe calls, so updates arriving after the view is destroyed do
        // nothing.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        viewModel.startTrace(MonitorPerformanceUseCase.Screen.READ_FINISHED_NOT_SERIES)
        viewModel.onScreenResumed()
        viewModel.requestRecommendItems(isTablet())
        // Items are requested before subscribing to the await Completables below.
        viewModel.requestSeriesItems(isTablet())

        // clear disposes the previous resume's subscriptions, including any from
        // observeLayoutState, so repeated resumes do not pile them up. The composite stays usable
        // for new adds.
        disposables.clear()
        // mergeArray completes only after both waits complete. An error from either one goes to
        // the error handler, and stopTrace is skipped.
        disposables.add(
            Completable.mergeArray(viewModel.awaitRecommendItems(isTablet()), viewModel.awaitSeriesItems(isTablet()))
                .subscribe({ viewModel.stopTrace(MonitorPerformanceUseCase.Screen.READ_FINISHED_NOT_SERIES) }, { e: Throwable ->
                    LogUtils.printError(Throwable("ReadFinishedSingleFragment#onResume", e))
                })
        )
    }

    /**
     * The screen id is fixed, unlike the nonpurchased screen, where it depends on subscription.
     */
    override fun getDefaultScreenId(): String = "1030210070"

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
        /**
         * This key is public, unlike the private keys in the nonpurchased fragment.
         */
        const val DOWNLOAD_STORAGE_TYPE = "DOWNLOAD_STORAGE_TYPE"
        fun newInstance(currentDownloadStorageType: StorageUtil.DownloadStorageType) =
                ReadFinishedSingleFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(DOWNLOAD_STORAGE_TYPE, currentDownloadStorageType)
                    }
                }
    }
}
