/*
 * Shows a vertical list whose rows, row count and binding all come from IxriVexPresenter through
 * PlayEndAdapter. The fragment itself only switches between the list and an empty-state text and
 * forwards refresh requests to the adapter. The presenter is built lazily and receives lifecycle
 * calls: resetList on first load, observeDownloadStatus when content is ready, onResume on resume
 * and after detail or delete results, and disposeAll when the view is destroyed. Dialog clicks and
 * download status changes go to the presenter, and also to any open half modal when
 * isSearchEnabled() is true. The binding exists only between onCreateView and onDestroyView, so
 * every view access uses safe calls.
 */
package app.ixrivex

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.IxriVexBinding
import app.dialog.DialogAction
import app.model.BookItem
import app.ui.smoothScrollToDefault
import app.usecase.AnalyticsEvent
import app.usecase.DisplayCellUseCase
import app.usecase.DisplayIxriVexUseCase
import app.usecase.DownloadItemStatus
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.GetWishlistUseCase
import app.usecase.ItemUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.NewArrivalCountUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.UpdateTimelineWhenReadingUseCase
import app.usecase2.CountInformationUseCase
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.FpsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.AppResourceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiUpdatedTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.IxriVexRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ReadStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlWishlistRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ShortcutBadgerRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.fragment.ItemDeleteHalfModalFragment
import com.lanretix.android.lismobookstore.fragment.ItemDetailHalfModalFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import ixrivex.presenter.IxriVexPresenter

class IxriVexFragment : BaseFragment(), DialogComponent.ButtonActionListener {

    companion object {

        /**
         * Always attaches an empty Bundle, so arguments is non-null on the new instance even
         * though nothing here reads from it.
         */
        fun newInstance(): IxriVexFragment {

            val fragment = IxriVexFragment()
            val args = Bundle()

            // ここで何か params を詰めたい場合は args に詰める
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * The analytics event screen id reuses the default screen id, so both report the same fixed
     * value.
     */
    override fun getEventScreenId(): String = getDefaultScreenId()

    override fun getDefaultScreenId(): String {
        return "1030210029"
    }

    override fun getPageName(): String {
        return "IxriVexFragment"
    }

    /**
     * Built lazily because requireContext() and PackageRepositoryImpl(context) need an attached
     * fragment, so the first access must come after attach or requireContext() throws
     * IllegalStateException. Two separate DisplayCellUseCase instances are built from the same
     * repositories: one is wrapped in DisplayItemCellUseCase and one is passed directly.
     * FirebaseEventParameterRepositoryImpl is likewise created twice from this fragment.
     */
    val presenter: IxriVexPresenter by lazy {
        IxriVexPresenter(
            view = this,
            displayIxriVexListUseCase = DisplayIxriVexUseCase(
                IxriVexRepositoryImpl,
                LockStatusRepositoryImpl,
                PreferenceRepositoryImpl,
                AppResourceRepositoryImpl,
                PackageRepositoryImpl(context),
                LoginRepositoryImpl
            ),
            displayItemCellUseCase = DisplayItemCellUseCase(
                displayCellUseCase = DisplayCellUseCase(
                    ItemRepositoryImpl,
                    LicenseRepositoryImpl,
                    TitleRepositoryImpl,
                    PreferenceRepositoryImpl
                ),
                readStatusRepository = ReadStatusRepositoryImpl,
                getWishlistUseCase = GetWishlistUseCase(
                    sqlWishlistRepository = SqlWishlistRepositoryImpl
                ),
                getLockStatusUseCase = GetShelfLockStatusUseCase(
                    LockStatusRepositoryImpl
                )
            ),
            displayCellUseCase = DisplayCellUseCase(
                ItemRepositoryImpl,
                LicenseRepositoryImpl,
                TitleRepositoryImpl,
                PreferenceRepositoryImpl
            ),
            itemUseCase = ItemUseCase(
                itemRepository = ItemRepositoryImpl,
                PerformanceMonitoringRepositoryImpl
            ),
            downloadUseCase = DownloadUseCase(
                context = requireContext(),
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            CountInformationUseCase(
                ShortcutBadgerRepositoryImpl, NewArrivalCountUseCase()
            ),
            updateTimelineWhenReadingUseCase = UpdateTimelineWhenReadingUseCase(
                timelineRepository = SqlTimelineRepositoryImpl,
                updatedTimelineRepository = ApiUpdatedTimelineRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            ),
            manageCoachMarkUseCase =
                ManageCoachMarkUseCase(
                    PreferenceRepositoryImpl,
                    LoginRepositoryImpl,
                    LockStatusRepositoryImpl
                ),
            monitorPerformanceUseCase = MonitorPerformanceUseCase(
                performanceMonitoringRepository = PerformanceMonitoringRepositoryImpl,
            ),
            measureFpsUseCase = MeasureFpsUseCase(
                fpsRepository = FpsRepositoryImpl,
                analyticsRepository = AnalyticsRepositoryImpl
            ),
            analyticsEventUseCase = RecyclerScrollTracker(
                analyticsUseCase = AnalyticsEvent(
                    analyticsRepository = AnalyticsRepositoryImpl,
                    preferenceRepository = PreferenceRepositoryImpl
                )
            )
        )
    }
    /**
     * Non-null only between onCreateView and onDestroyView. Each method that touches views uses
     * safe calls, so a call outside that window does nothing.
     */
    var binding: IxriVexBinding? = null

    override fun onFirstLoad() {
        super.onFirstLoad()
        presenter.resetList()
    }

    override fun onContentReady() {
        super.onContentReady()
        presenter.observeDownloadStatus()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = IxriVexBinding.inflate(inflater, container, false)
        binding?.viewRecycler?.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding?.viewRecycler?.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        )
        // The adapter holds the presenter rather than a list, so the item count and row content
        // always reflect the presenter's current state. Clearing itemAnimator makes notify calls
        // redraw rows without change animations.
        binding?.viewRecycler?.adapter = PlayEndAdapter(presenter)
        binding?.viewRecycler?.itemAnimator = null
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // disposeAll runs before binding is cleared, and isNearEnd still receives the recycler
        // because binding is set to null only on the next line.
        presenter.disposeAll()
        presenter.isNearEnd(binding?.viewRecycler)
        binding = null
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posting defers FPS measurement until after the root's first layout pass, when the
        // recycler has been measured.
        binding?.root?.post { startScrollFpsMeasurement() }
        presenter.observeScroll(binding?.viewRecycler)
        // Both listeners are tied to viewLifecycleOwner, so they are removed with the view and
        // registered again each time the view is created. Bundle.getInt returns 0 for a missing
        // key, so a detail result without result_fragment also triggers the reload.
        parentFragmentManager.setFragmentResultListener(
            "request_key_item_detail_half",
            viewLifecycleOwner
        ) { _, result ->
            if (result.getInt("result_fragment") == 0) {
                presenter.onResume()
            }
        }
        // 削除完了通知を受け取る
        parentFragmentManager.setFragmentResultListener(
            "request_key_delete_complete",
            viewLifecycleOwner
        ) { requestKey, result ->
            when (requestKey) {
                "request_key_delete_complete" -> {
                    // Only RESULT_OK (-1) refreshes the list. A missing key reads as 0 and is
                    // ignored.
                    if (result.getInt("result_key_ok") == Activity.RESULT_OK) {
                        presenter.onResume()
                    }
                }
            }
        }
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        checked: Boolean,
        tag: Int,
        dialogAction: DialogAction?,
        extras: Bundle?
    ) {
        // The presenter is always notified first. Each modal is found by scanning the parent
        // fragment manager's current fragments for the first one of its type, and is skipped when
        // none is shown.
        presenter.onDialogResult(checked, tag, dialogAction)
        // ItemDetailHalfModalFragment にも通知
        if (isSearchEnabled()) {
            val detailFragment = parentFragmentManager.fragments
                .firstOrNull { it is ItemDetailHalfModalFragment } as? ItemDetailHalfModalFragment
            detailFragment?.onDialogButtonClick(button, checked, tag, dialogAction, extras)
            val fragment = parentFragmentManager.fragments
                .firstOrNull { it is ItemDeleteHalfModalFragment } as? ItemDeleteHalfModalFragment
            fragment?.onDialogButtonClick(
                button,checked, tag, dialogAction, extras
            )
        }
    }

    override fun onDownloadStatusChanged(
        downloadItemStatus: DownloadItemStatus,
        itemId: Long?,
        downloadProgressRate: Int?,
        aid: String?,
        filePath: String?
    ) {
        super.onDownloadStatusChanged(
            downloadItemStatus,
            itemId,
            downloadProgressRate,
            aid,
            filePath
        )
        // Guards only the presenter call against updates arriving after detach; the base
        // implementation above still runs in every case.
        if (isAdded) {
            presenter.onDownloadStatusChanged(
                downloadItemStatus,
                itemId,
                downloadProgressRate,
                aid,
                filePath
            )
        }
        // Only the detail modal receives download updates; the delete modal is forwarded dialog
        // clicks alone.
        if (isSearchEnabled()) {
            val detailFragment = parentFragmentManager.fragments
                .firstOrNull { it is ItemDetailHalfModalFragment } as? ItemDetailHalfModalFragment
            detailFragment?.onDownloadStatusChanged(downloadItemStatus, itemId, downloadProgressRate, aid, filePath)
        }
    }

    private fun startScrollFpsMeasurement() {
        // SCROLL_NEAR_PLAY_END labels the FPS samples taken on this recycler.
        startFpsMeasurement(binding?.viewRecycler, MeasureFpsUseCase.FpsMeasureType.SCROLL_NEAR_PLAY_END)
    }

    fun scheduleListRefresh() {
        // Posting moves the full refresh to a later message-loop pass, so the adapter is not
        // notified in the middle of the current layout or scroll callback. If the binding is
        // cleared before the post runs, refreshListOnPost finds no recycler and does nothing.
        binding?.root?.post({ refreshListOnPost() })
    }

    private fun refreshListOnPost() {
        binding?.viewRecycler?.let { it.adapter?.notifyDataSetChanged() }
    }

    fun stopPresenter() {
        // Makes the same presenter call as onFirstLoad; nothing is disposed here.
        presenter.resetList()

    }

    fun showDetailDialog(aid: String, collectionId: String) {
        // The modal is shown with no tag. The dialog-click and download-status forwarding find it
        // by type, not by tag.
        val fragment = ItemDetailHalfModalFragment.create(
            aid,
            collectionId,
            null
        )
        fragment.show(parentFragmentManager, null)
    }

    fun refreshData() {
        // Delegates to the presenter's all-read handling.
        presenter.onClickAllRead()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun reloadItems() {
        // Reloads by replaying the presenter's resume handling, the same path used after detail
        // and delete results.
        presenter.onResume()
    }

    fun showContentList() {
        // Notifies a full data change before making the list visible and hiding the empty text;
        // showEmptyView does the reverse without notifying the adapter.
        binding?.viewRecycler?.adapter?.notifyDataSetChanged()
        binding?.viewRecycler?.visibility = View.VISIBLE
        binding?.notNotificationText?.visibility = View.GONE
    }

    fun showEmptyView() {
        binding?.notNotificationText?.visibility = View.VISIBLE
        binding?.viewRecycler?.visibility = View.GONE
    }

    fun refreshItemAt(position: Int) {
        // position is an adapter position supplied by the presenter, and only that row is rebound.
        binding?.viewRecycler?.adapter?.notifyItemChanged(position)
    }

    fun refreshItemRange(positionStart: Int, itemCount: Int) {
        // Besides rebinding the range, this switches from the empty state back to the list, like
        // showContentList but without a full refresh.
        binding?.viewRecycler?.adapter?.notifyItemRangeChanged(positionStart, itemCount)
        binding?.viewRecycler?.visibility = View.VISIBLE
        binding?.notNotificationText?.visibility = View.GONE
    }

    /**
     * Does nothing when the host activity is not a ShelfActivity; openUrl below follows the same
     * rule.
     */
    fun openShelfItem(item: BookItem) {
        (activity as? ShelfActivity)?.openItem(item)
    }

    fun openUrl(url: String) {
        if (activity is ShelfActivity) {
            (activity as ShelfActivity).openUrl(url)
        }
    }

    override fun onPageStart() {
        // canScrollVertically(-1) is true when the list is not at its top. In that case it is
        // scrolled with smoothScrollToDefault; otherwise the page-start event becomes a back press
        // on the activity.
        if (binding?.viewRecycler?.canScrollVertically(-1) == true) {
            binding?.viewRecycler?.smoothScrollToDefault()
        } else {
            activity?.onBackPressed()
        }
    }
}
