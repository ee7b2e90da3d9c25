/*
 * Drives the timeline tab by handing nearly every lifecycle, download, dialog and click event to a
 * lazily built TimelinePresenter, which returns the view binding and calls back into the public
 * view operations here. The fragment owns only two pieces of state: the binding, valid from
 * onCreateView until onDestroyView, and pendingCoachMark, the coach mark currently shown or
 * waiting to be restored. The required order is that the presenter creates the binding,
 * onViewCreated attaches the recycler, and onDestroyView detaches it before the binding is
 * dropped. A pending coach mark is saved as its enum ordinal, read back in onCreate and shown
 * again in onResume.
 */
package com.lanretix.android.lismobookstore.fragment

import android.annotation.SuppressLint
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.basefragment.BaseMigrationFragment
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.FpsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.SavedSearchCriteriaListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiSavedSearchCriteriaRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiUpdatedTimelineRepositoryImpl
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
import com.lanretix.android.lismobookstore.scene.component.CoachMarkView
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.timeline.presenter.TimelinePresenter
import app.binding.GarranoTimelineBinding
import app.dialog.DialogAction
import app.model.NextVolumeDisplayType
import app.ui.smoothScrollTo
import app.ui.setOnGlobalLayoutListener
import app.ui.setOnSingleClickListener
import app.model.BookItem
import app.adapter.NextVolumeItemListFragment
import app.usecase.AnalyticsEvent
import app.usecase.DisplayCellUseCase
import app.usecase.DownloadItemStatus
import app.usecase.FetchItemDetailUseCase
import app.usecase.FetchSavedSearchCriteriaUseCase
import app.usecase.GetSavedSearchCriteriaUseCase
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.GetWishlistUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.ManageCoachMarkUseCase.CoachMarkId
import app.usecase.MeasureFpsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.TimelineUseCase
import app.usecase.UpdateTimelineWhenReadingUseCase

/**
 * Also acts as the CoachMarkView listener, so dismissals of coach marks built in showCoachMarkFor
 * come back to onCoachMarkDismissed.
 */
class TimelineFragment :
    BaseMigrationFragment(),
    CoachMarkView.CoachMarkListener {

    /**
     * Built on first access, which is presenter.onCreate in onCreate; requireContext in the
     * DownloadUseCase argument throws if that first access happens while the fragment is not
     * attached.
     */
    val presenter: TimelinePresenter by lazy {
        // FirebaseEventParameterRepositoryImpl(this) is constructed once per argument position, so
        // several use cases each receive their own instance bound to this fragment.
        TimelinePresenter(
            this,
            DisplayItemCellUseCase(
                DisplayCellUseCase(
                    ItemRepositoryImpl,
                    LicenseRepositoryImpl,
                    TitleRepositoryImpl,
                    PreferenceRepositoryImpl
                ),
                ReadStatusRepositoryImpl,
                GetWishlistUseCase(
                    SqlWishlistRepositoryImpl
                ),
                GetShelfLockStatusUseCase(
                    LockStatusRepositoryImpl
                ),
            ),
            DownloadUseCase(
                requireContext(),
                FirebaseEventParameterRepositoryImpl(this),
            ),
            GetSavedSearchCriteriaUseCase(
                SavedSearchCriteriaListRepositoryImpl
            ),
            FetchSavedSearchCriteriaUseCase(
                ApiSavedSearchCriteriaRepositoryImpl,
                SavedSearchCriteriaListRepositoryImpl,
                PerformanceMonitoringRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            ),
            FetchItemDetailUseCase(
                FirebaseEventParameterRepositoryImpl(this),
            ),
            UpdateTimelineWhenReadingUseCase(
                SqlTimelineRepositoryImpl,
                ApiUpdatedTimelineRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this),
            ),
            MeasureFpsUseCase(
                FpsRepositoryImpl,
                AnalyticsRepositoryImpl,
            ),
            ManageCoachMarkUseCase(
                PreferenceRepositoryImpl,
                LoginRepositoryImpl,
                LockStatusRepositoryImpl,
            ),
            MonitorPerformanceUseCase(
                PerformanceMonitoringRepositoryImpl,
            ),
            FirebaseEventParameterRepositoryImpl(this),
            RecyclerScrollTracker(
                AnalyticsEvent(
                    AnalyticsRepositoryImpl,
                    PreferenceRepositoryImpl
                )
            ),
            TimelineUseCase(SqlTimelineRepositoryImpl, ApiUpdatedTimelineRepositoryImpl, LoginRepositoryImpl, FirebaseEventParameterRepositoryImpl(this)),
        )
    }

    companion object {
        /**
         * Bundle key for the ordinal of pendingCoachMark; onSaveInstanceState writes it and
         * onCreate reads it.
         */
        private const val KEY_COACH_MARK_VIEW = "key_coach_mark_view"
    }

    /**
     * Non-null from the moment showCoachMark displays a coach mark, or from restoration in
     * onCreate, until onCoachMarkDismissed clears it; hasCoachMark reports exactly this.
     */
    var pendingCoachMark: CoachMarkId? = null
    /**
     * Owned by the presenter's onCreateView result and nulled in onDestroyView, so every use goes
     * through a safe call and becomes a no-op while no view exists.
     */
    var binding: GarranoTimelineBinding? = null

    /* ================================================================ */
    /* Lifecycle                                                        */
    /* ================================================================ */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.takeIf { it.containsKey(KEY_COACH_MARK_VIEW) }?.let {
            // getOrNull turns an ordinal outside the current enum into null instead of throwing,
            // so a stale saved value with ordinal 5 and only 3 constants just leaves no coach mark
            // pending.
            pendingCoachMark = CoachMarkId.values().getOrNull(it.getInt(KEY_COACH_MARK_VIEW))
        }
        presenter.onCreate()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The presenter inflates the layout, and onViewCreated then relies on this binding to
        // attach the recycler.
        binding = presenter.onCreateView(inflater, container, savedInstanceState)
        val view = binding?.root
        // Bound to viewLifecycleOwner, so the listener is removed with the view and registered
        // again on each view recreation.
        childFragmentManager.setFragmentResultListener(
            "request_key_item_detail_half",
            viewLifecycleOwner
        ) { requestKey, result ->
            onItemDetailResult(requestKey, result)
        }
        binding?.run {
            // Posting delays the FPS measurement start until the root has been attached and the
            // current UI message has finished.
            root.post {
                onScrollTimelineRequested()
            }
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Must run before binding is nulled below, because the recycler reference comes from the
        // binding.
        presenter.detachRecyclerView(binding?.viewRecyclerTimeline)
        presenter.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
        // Re-shows a coach mark that was on screen before recreation or before the fragment was
        // paused.
        pendingCoachMark?.let(presenter::restoreCoachMark)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        pendingCoachMark?.let {
            // Only the ordinal is stored; onCreate maps it back with getOrNull.
            outState.putInt(KEY_COACH_MARK_VIEW, it.ordinal)
        }
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachRecyclerView(binding?.viewRecyclerTimeline)
    }

    /* ================================================================ */
    /* BaseFragment contract                                            */
    /* ================================================================ */

    override fun getDefaultScreenId(): String {
        return "1030210071"
    }

    override fun getEventScreenId(): String {
        return getDefaultScreenId()
    }

    override fun onPageStart() {
        val recycler = binding?.viewRecyclerTimeline
        // canScrollVertically(-1) is true only when the list is not at its top, so a list already
        // at the top gets no scroll call.
        if (recycler?.canScrollVertically(-1) == true) {
            recycler.smoothScrollTo()
        }
    }

    override fun getPageName(): String {
        return "TimelineFragment"
    }

    override fun isTabBarVisible(): Boolean = true

    fun isTablet(): Boolean {
        return resources.getBoolean(R.bool.is_tablet)
    }

    fun onEmptyEvent() {
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        presenter.onFirstLoad()
    }

    override fun onContentReady() {
        super.onContentReady()
        presenter.onContentReady()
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
        // The presenter receives every value except itemId, which only the base class handler
        // sees.
        presenter.onDownloadStatusChanged(
            downloadItemStatus,
            downloadProgressRate,
            aid,
            filePath
        )
    }

    override fun hasCoachMark(): Boolean {
        return pendingCoachMark != null
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isCheck: Boolean,
        requestId: Int,
        action: DialogAction?,
        bundle: Bundle?
    ) {
        super.onDialogButtonClick(button, isCheck, requestId, action, bundle)
        presenter.onDialogButtonClicked(isCheck, requestId, action)
    }

    override fun startMigration() {
        presenter.startMigration()
    }

    /* ================================================================ */
    /* CoachMarkView.CoachMarkListener                                   */
    /* ================================================================ */

    override fun onCoachMarkDismissed(isTrial: Boolean) {
        // Returns at once when nothing is pending, so a second dismissal is ignored; the id is
        // read before the field is cleared so the presenter still gets it.
        val coachMarkViewId = pendingCoachMark ?: return
        (activity as? ShelfActivity)?.hideCoachMark()
        pendingCoachMark = null
        presenter.onCoachMarkDismissed(isTrial, coachMarkViewId)
    }

    /* ================================================================ */
    /* View operations                                                   */
    /* ================================================================ */

    fun onRefresh() {
        presenter.refresh()
    }

    fun refreshTimeline() {
        resetScrollRate()
    }

    fun resetRecyclerView() {
        // Clearing the pool first makes notifyDataSetChanged build fresh holders instead of
        // rebinding cached ones.
        binding?.viewRecyclerTimeline?.let { recycler ->
            recycler.recycledViewPool.clear()
        }
        binding?.viewRecyclerTimeline?.adapter?.notifyDataSetChanged()
    }

    fun notifyItemChangedAt(itemIndex: Int) {
        // itemIndex is an adapter position; nothing happens if the view or adapter is gone.
        binding?.viewRecyclerTimeline?.adapter?.notifyItemChanged(itemIndex)
    }

    fun openCollectionDetail(aid: String, collectionId: String) {
        val hfm =
            ItemDetailHalfModalFragment.create(aid, collectionId, null)
        showBottomSheetDialog(hfm, null)
    }

    fun setCountText(countText: String) {
        binding?.textGroupingCount?.text = countText
    }

    fun showFollowedSeriesNewBook() {
        showFragment(
            NextVolumeItemListFragment.newInstance(NextVolumeDisplayType.FOLLOWED_SERIES_NEW_BOOK),
            true,
        )
    }

    fun openItemDetail(item: BookItem) {
        (activity as? ShelfActivity)?.showItemDetail(item)
    }

    fun openUrl(url: String) {
        (activity as? ShelfActivity)?.openUrl(url)
    }

    fun showCoachMarkFor(target: CoachMarkId) {
        // A missing drawer layout gives width and height 0, and the post below is then skipped, so
        // nothing is shown and pendingCoachMark stays unchanged.
        val drawerLayout = activity?.findViewById<View>(R.id.drawer_layout)
        val screenWidth = drawerLayout?.width ?: 0
        val screenHeight = drawerLayout?.height ?: 0
        val screenWidthDp = screenWidth.toFloat()
        // This is a third of the drawer's pixel width; for a 1080 px wide drawer it is 360, so
        // anchorX becomes 720.
        val coachMarkLayoutWidth = screenWidthDp * 1.25f / 3.75f
        val anchorX = screenWidthDp - coachMarkLayoutWidth
        // With density 3, the anchor sits 81 px above the bottom edge and the highlight radius is
        // 129 px, giving a square running horizontally from 591 to 849 around anchorX 720.
        val anchorY = screenHeight - dpToPx(27)
        val highlightRadius = dpToPx(43)
        val coachMarkView =
            CoachMarkView(requireContext()).apply {
                setUp(
                    target.title,
                    target.message,
                    target.buttonText,
                    this@TimelineFragment,
                )
                setCoachMarkPositionToBottom(dpToPx(100))
                // Places the balloon offset 23 dp short of the layout width, which is 360 - 69 =
                // 291 px in the example above.
                setSpeechBalloonOffset(
                    (coachMarkLayoutWidth - dpToPx(23)).toInt()
                )
                setHighlightArea(
                    RectF(
                        anchorX - highlightRadius,
                        anchorY - highlightRadius,
                        anchorX + highlightRadius,
                        anchorY + highlightRadius,
                    ),
                    200f,
                )
            }
        // Posting on the drawer layout puts the overlay and pendingCoachMark after the current UI
        // work rather than setting them synchronously.
        drawerLayout?.post {
            showCoachMark(target, coachMarkView)
        }
    }

    @SuppressLint("CheckResult")
    fun setupLoginLayout(view: View) {
        view.findViewById<View>(R.id.layout_login).visibility = View.VISIBLE
        view.findViewById<View>(R.id.layout_login).setOnClickListener(::onLoginLayoutClick)
    }

    /**
     * Does nothing when the fragment has no view; otherwise the scroll is posted to the view's
     * queue.
     */
    fun scrollToPositionDeferred(index: Int) {
        view?.post {
            scrollRecyclerToPosition(index)
        }
    }

    /* ================================================================ */
    /* Private helpers                                                   */
    /* ================================================================ */

    private fun dpToPx(dp: Int): Float {
        // Multiplies by the screen density without rounding, so 27 dp at density 2.625 yields
        // 70.875 px.
        return dp * resources.displayMetrics.density
    }

    private fun scrollRecyclerToPosition(index: Int) {
        val recycler = binding?.viewRecyclerTimeline ?: return
        // Hands the scroll to the setOnGlobalLayoutListener extension, so it runs from a layout
        // callback rather than at once; it is skipped when the binding is gone.
        recycler.setOnGlobalLayoutListener { recycler.smoothScrollTo(index) }
    }

    private fun onItemDetailResult(requestKey: String, result: Bundle) {
        presenter.onItemDetailResult()
    }

    private fun onScrollTimelineRequested() {
        startFpsMeasurement(
            binding?.viewRecyclerTimeline,
            MeasureFpsUseCase.DisplayEvent.SCROLL_TIMELINE,
        )
    }

    private fun showCoachMark(target: CoachMarkId, coachMarkView: CoachMarkView) {
        (activity as? ShelfActivity)?.showCoachMark(coachMarkView)
        // Marks the coach mark as pending only once it is actually handed to the activity, which
        // makes hasCoachMark and onSaveInstanceState reflect it.
        pendingCoachMark = target
        coachMarkView.setOnSingleClickListener(::onCoachMarkClick)
    }

    private fun onCoachMarkClick(view: View) {
        presenter.onCoachMarkClicked()
    }

    private fun onLoginLayoutClick(view: View) {
        // The login flow and the presenter notification both run only while the fragment is
        // attached to an activity.
        activity?.let {
            startLogin(this)
            presenter.onLoginClicked()
        }
    }
}
