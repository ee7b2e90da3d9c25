/*
 * Shows the list that appears after a book is finished, backed by a presenter built from many use
 * cases, and carries out the screen-side actions that presenter requests. `onCreateView` wires a
 * `RecyclerView` to a `PayloadAdapter` fed by the presenter, then reads the title and aid
 * arguments. The presenter calls back into the internal methods to refresh rows, toggle scrolling,
 * set the subtitle, open the item detail modal or hand an item to the host activity. Download
 * status events and dialog button clicks are forwarded to the presenter. Data is loaded on resume,
 * and the presenter is disposed only when the fragment itself is destroyed.
 */
package com.lanretix.android.lismobookstore.scene.readfinished.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.R
import app.bookdetail.ReadFinishedRecommendPresenter
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWellaLioRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiUpdatedTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ReadStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlWishlistRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.fragment.ItemDetailHalfModalFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity
import app.binding.ReadFinishedRecommendBinding
import app.model.BookItem
import app.shelf.adapter.PayloadAdapter
import app.ui.smoothScrollToDefault
import app.usecase.AddWishlistUseCase
import app.usecase.AnalyticsEvent
import app.usecase.DeleteWishlistUseCase
import app.usecase.DisplayCellUseCase
import app.usecase.DisplayWellaLioInfoUseCase
import app.usecase.DownloadItemStatus
import app.usecase.GetRecommendOtherItemUseCase
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.GetWishlistUseCase
import app.usecase.ItemUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.UpdateTimelineWhenReadingUseCase
import app.usecase2.PostNonBillingItemUseCase
import app.dialog.DialogAction

/**
 * Implements `ButtonActionListener` so dialog button clicks come back here and are routed through
 * `handleMenuAction`.
 */
class ReadFinishedRecommendFragment : BaseFragment(), DialogComponent.ButtonActionListener {
    companion object {
        /**
         * Stores the title and aid under "CONTENTS_NAME" and "AID", which `onCreateView` reads
         * back by the same keys, so both sides must change together.
         */
        fun createInstance(title: String, aid: String): ReadFinishedRecommendFragment {
            val fragment = ReadFinishedRecommendFragment()
            val bundle = Bundle().apply {
                putString("CONTENTS_NAME", title)
                putString("AID", aid)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Non-null only between `onCreateView` and `onDestroyView`; every use goes through `?.` so
     * calls made after the view is gone do nothing.
     */
    private var binding: ReadFinishedRecommendBinding? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Stays 0 until `onViewCreated` loads it from resources, so `getColumnCount` returns 0 if
     * called before then.
     */
    private var columnCount = 0
    private var contentsName: String? = null
    private var aid: String? = null
    /**
     * Starts false, so the list cannot scroll vertically until the presenter calls
     * `setScrollEnabled(true)`.
     */
    private var scrollEnabled = false

    /**
     * Built lazily on first access, which is `PayloadAdapter(viewModel)` in `onCreateView`, so
     * `requireContext()` and `context` are available by then; each use case gets its own
     * `FirebaseEventParameterRepositoryImpl(this)`.
     */
    private val viewModel: ReadFinishedRecommendPresenter by lazy {
        ReadFinishedRecommendPresenter(
            view = this,

            getRecommendOtherItemUseCase = GetRecommendOtherItemUseCase(
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            addWishlistUseCase = AddWishlistUseCase(
                apiWishlistRepository = ApiWishListRepositoryImpl,
                sqlWishlistRepository = SqlWishlistRepositoryImpl,
                userAttributeRepository = UserAttributeRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            deleteWishlistUseCase = DeleteWishlistUseCase(
                apiWishlistRepository = ApiWishListRepositoryImpl,
                sqlWishlistRepository = SqlWishlistRepositoryImpl,
                userAttributeRepository = UserAttributeRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            postNonBillingItemUseCase = PostNonBillingItemUseCase(
                firebaseEventParameterRepository = FirebaseEventParameterRepositoryImpl(this)
            ),
            displayItemCellUseCase = DisplayItemCellUseCase(
                displayCellUseCase = DisplayCellUseCase(
                    itemRepository = ItemRepositoryImpl,
                    licenseRepository = LicenseRepositoryImpl,
                    titleRepository = TitleRepositoryImpl,
                    preferenceRepository = PreferenceRepositoryImpl
                ),
                readStatusRepository = ReadStatusRepositoryImpl,
                getWishlistUseCase = GetWishlistUseCase(
                    sqlWishlistRepository = SqlWishlistRepositoryImpl
                ),
                getLockStatusUseCase = GetShelfLockStatusUseCase(
                    lockStatusRepository = LockStatusRepositoryImpl
                )
            ),
            itemUseCase = ItemUseCase(
                itemRepository = ItemRepositoryImpl,
                performanceMonitoringRepository = PerformanceMonitoringRepositoryImpl
            ),
            displayWellaLioInfoUseCase = DisplayWellaLioInfoUseCase(
                apiRecommendRepository = ApiWellaLioRepositoryImpl,
                itemRepository = ItemRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl,
                lockStatusRepository = LockStatusRepositoryImpl,
                loginRepository = LoginRepositoryImpl,
                packageRepository = PackageRepositoryImpl(context),
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            downloadUseCase = DownloadUseCase(
                context = requireContext(),
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            updateTimelineWhenReadingUseCase = UpdateTimelineWhenReadingUseCase(
                timelineRepository = SqlTimelineRepositoryImpl,
                updatedTimelineRepository = ApiUpdatedTimelineRepositoryImpl,
                firebaseParam = FirebaseEventParameterRepositoryImpl(this)
            ),
            manageCoachMarkUseCase = ManageCoachMarkUseCase(
                preferenceRepository = PreferenceRepositoryImpl,
                loginRepository = LoginRepositoryImpl,
                lockStatusRepository = LockStatusRepositoryImpl
            ),
            monitorPerformanceUseCase = MonitorPerformanceUseCase(
                performanceMonitoringRepository = PerformanceMonitoringRepositoryImpl
            ),
            analyticsUseCase = AnalyticsEvent(
                analyticsRepository = AnalyticsRepositoryImpl,
                preferenceRepository = PreferenceRepositoryImpl
            )
        )
    }

    /**
     * `canScrollVertically(-1)` asks whether the list can still move toward its top, so a first
     * call scrolls back up and a call made while already at the top leaves the screen.
     */
    override fun onPageStart() {
        if (binding?.viewRecycler?.canScrollVertically(-1) == true) {
            // まだスクロール出来るならトップまで戻る
            binding?.viewRecycler?.smoothScrollToDefault()
        } else {
            // もう上にいけないなら画面遷移
            parentFragmentManager.popBackStack()
        }
    }

    override fun getPageName(): String {
        return "ReadFinishedRecommendFragment"
    }

    override fun getDefaultScreenId(): String {
        return "1030210105"
    }

    /**
     * Event tracking reuses the default screen id, so changing `getDefaultScreenId` changes both.
     */
    override fun getEventScreenId(): String {
        return getDefaultScreenId()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // root itself.
        binding = ReadFinishedRecommendBinding.inflate(inflater, container, false).apply {
            leftButton.setOnClickListener(::handleBackClick)
            recyclerView = viewRecycler
        }

        // The anonymous layout manager reads `scrollEnabled` on every scroll check, so
        // `setScrollEnabled` takes effect without rebuilding the list.
        val layoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean {
                return scrollEnabled
            }
        }
        recyclerView?.apply {
            this.layoutManager = layoutManager
            adapter = PayloadAdapter(viewModel)
            // With no item animator, the frequent `notifyItemChanged` calls (for example from
            // download progress) redraw rows without change animations.
            itemAnimator = null
        }

        // Registered on `childFragmentManager` because `showItemDetailDialog` shows the modal
        // there, and bound to `viewLifecycleOwner` so the listener is removed with the view.
        childFragmentManager.setFragmentResultListener("request_key_item_detail_half", viewLifecycleOwner,
            ::onItemDetailResult)

        // Read on each view creation, so the values are restored whenever the view is rebuilt from
        // the same arguments.
        arguments?.run {
            contentsName = getString("CONTENTS_NAME")
            aid = getString("AID")
        }
        return binding?.root
    }

    /**
     * The presenter outlives view recreation, so it is disposed here rather than in
     * `onDestroyView`.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops view references; later `binding?.` calls in `onPageStart`, `postScrollToTop` and
        // `setSubTitle` become no-ops.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, and the presenter decides whether any data still needs loading.
        viewModel.loadIfEmpty()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read from an integer resource, so the value can differ by device configuration.
        columnCount = resources.getInteger(R.integer.read_finished_recommend_display_format_list_column_count)
    }

    internal fun getContentsName(): String? {
        return contentsName
    }

    internal fun getViewModel(): ReadFinishedRecommendPresenter {
        return viewModel
    }

    internal fun getColumnCount(): Int {
        return columnCount
    }

    /**
     * Redraws every row, for changes the presenter cannot narrow to one position.
     */
    internal fun refreshAdapter() {
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    internal fun refreshItem(position: Int) {
        recyclerView?.adapter?.notifyItemChanged(position)
    }

    /**
     * The whole list is passed as one payload object, so the adapter receives it as a single
     * element of its payloads.
     */
    internal fun refreshItemWithPayloads(position: Int, payloads: List<Any>) {
        recyclerView?.adapter?.notifyItemChanged(position, payloads)
    }

    override fun onDownloadStatusChanged(
        downloadItemStatus: DownloadItemStatus,
        itemId: Long?,
        downloadProgressRate: Int?,
        aid: String?,
        filePath: String?
    ) {
        // The base class handles the event first, then the presenter updates its rows for the same
        // status, item id, progress and aid.
        super.onDownloadStatusChanged(downloadItemStatus, itemId, downloadProgressRate, aid, filePath)
        viewModel.onDownloadStatusUpdated(downloadItemStatus, itemId, downloadProgressRate, aid, filePath)
    }

    override fun onDialogButtonClick(
        buttonType: DialogComponent.DialogButton,
        cancelable: Boolean,
        tag: Int,
        messageId: DialogAction?,
        data: Bundle?
    ) {
        // `buttonType` and `data` are not used; the dialog tag selects the action and `cancelable`
        // is passed on as the checkbox flag.
        handleMenuAction(cancelable, tag, messageId)
    }

    // Dispatches the dialog messages this screen handles; returns false for any other message
    internal fun handleMenuAction(isChecked: Boolean, messageId: Int, messageType: DialogAction?): Boolean {
        // Routing depends only on these exact tag values; each matched tag calls one presenter
        // method and returns true.
        when (messageId) {
            73512278 -> {
                viewModel.onDownloadDialogPositiveClick(isChecked, messageId, messageType)
                return true
            }

            73512519 -> {
                // Uses the same presenter method as the case above, but always passes false
                // instead of the caller's flag.
                viewModel.onDownloadDialogPositiveClick(false, messageId, messageType)
                return true
            }

            73512277 -> {
                viewModel.onDialogNegativeClick(messageType)
                return true
            }

            73512334 -> {
                viewModel.onBrowserDialogPositiveClick(isChecked, messageType)
                return true
            }

            73512493 -> {
                viewModel.onDialogPositiveClick(messageType)
                return true
            }
        }
        // Unmatched tags fall through to false; `onDialogButtonClick` ignores this result.
        return false
    }

    internal fun getAid(): String? {
        return aid
    }

    /**
     * The request key and bundle are ignored, so any result from the item detail modal triggers a
     * full presenter refresh.
     */
    private fun onItemDetailResult(requestKey: String, bundle: Bundle) {
        viewModel.onRefresh()
    }

    /**
     * The `as?` cast makes this a no-op when the host activity is not a `ReaderJSActivity`.
     */
    internal fun openUrl(url: String) {
        (activity as? ReaderJSActivity)?.openUrlInBrowser(url)
    }

    /**
     * Only forwards the aid to the presenter, which marks that item as downloadable.
     */
    internal fun loadItem(aid: String) {
        viewModel.markItemAsDownloadable(aid)
    }

    /**
     * Ends the host activity, passing 104 and the item id as a string; if the host is another
     * activity type, nothing happens.
     */
    internal fun sendItemToReader(item: BookItem) {
        (activity as? ReaderJSActivity)?.finishWithParameter(104, item.itemId.value.toString())
    }

    /**
     * Posting defers the jump until after pending layout work, so the scroll lands after the
     * adapter has applied new data.
     */
    internal fun postScrollToTop() {
        binding?.root?.post(::scrollRecyclerView)
    }

    internal fun setSubTitle(subTitle: String) {
        // Looked up on the inflated root each time, and skipped when the view is already
        // destroyed.
        binding?.root?.findViewById<TextView>(R.id.sub_title_view)?.text = subTitle
    }

    /**
     * Only stores the flag; the custom layout manager picks it up on its next scroll check.
     */
    internal fun setScrollEnabled(scrollEnabled: Boolean) {
        this.scrollEnabled = scrollEnabled
    }

    /**
     * Leaves the screen by popping the back stack, the same step `onPageStart` takes once the list
     * is at the top.
     */
    private fun handleBackClick(view: View) {
        // 戻る
        parentFragmentManager.popBackStack()
    }

    /**
     * Shown through `childFragmentManager` so its result reaches the listener registered in
     * `onCreateView`.
     */
    internal fun showItemDetailDialog(aid: String, collectionId: String) {
        ItemDetailHalfModalFragment.create(aid, collectionId, null)
            .show(childFragmentManager, null)
    }

    /**
     * Jumps straight to the first row without animation, unlike the smooth scroll used in
     * `onPageStart`.
     */
    private fun scrollRecyclerView() {
        recyclerView?.scrollToPosition(0)
    }

}
