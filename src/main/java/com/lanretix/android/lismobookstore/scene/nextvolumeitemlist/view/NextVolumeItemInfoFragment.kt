/*
 * Hosts one next-volume page: a RecyclerView list driven by NextVolumeItemInfoPresenter, which is
 * built lazily with this fragment as its view and a set of use cases wired to repository objects.
 * Public methods such as showList, showMessage and notifyListChanged update what is shown.
 * setDisplayType, setItemLocked, setRefreshing and dispatchAction hand requests to the presenter.
 * Scrolling stays off until setScrollEnabled(true) or showList runs, because the layout manager
 * reads scrollEnabled on every check. The binding is inflated once and reused, and lifecycle
 * callbacks forward save, teardown and download events to the presenter.
 */
package com.lanretix.android.lismobookstore.scene.nextvolumeitemlist.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.PresenterAdapter
import app.binding.NextVolumeInfoBinding
import app.dialog.DialogAction
import app.model.BookItem
import app.nextvolume.NextVolumeItemInfoPresenter
import app.ui.smoothScrollTo
import app.usecase.AddWishlistUseCase
import app.usecase.AnalyticsEvent
import app.usecase.DeleteWishlistUseCase
import app.usecase.DisplayCellUseCase
import app.usecase.DisplayNextVolumeItemUseCase
import app.usecase.DownloadItemStatus
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.GetWishlistUseCase
import app.usecase.ItemUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.UpdateTimelineWhenReadingUseCase
import app.usecase2.PostNonBillingItemUseCase
import app.util.ErrorCodeMapper
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.AppResourceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiFollowTitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiRecommendRepositoryImpl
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
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import app.model.NextVolumeDisplayType

/**
 * Class for NextVolume list screen
 */
class NextVolumeItemInfoFragment : BaseFragment() {
    /**
     * Read by the custom layout manager on every vertical-scroll check, so vertical scrolling
     * stays blocked until setScrollEnabled(true) or showList sets this.
     */
    private var scrollEnabled: Boolean = false
    /**
     * Lazy, so the presenter is not built until the view first assigns this adapter in
     * onViewCreated.
     */
    private val adapter by lazy { PresenterAdapter(presenter) }
    /**
     * Starts true; showMessage sets it back to true, and showList sets it to false.
     */
    private var messageVisible: Boolean = true
    /**
     * Kept for the fragment's whole life: onCreateView only inflates while it is null, so a
     * recreated view reuses the same root.
     */
    private var _binding: NextVolumeInfoBinding? = null
    /**
     * Set in onViewCreated and cleared by resetFlagsTask about 3000 ms later.
     */
    private var viewReady = false
    /**
     * Set by setItemLocked(Boolean) and, like viewReady, cleared by resetFlagsTask.
     */
    private var tapLocked = false
    /**
     * Lazy because the repositories need context, and requireContext throws while the fragment is
     * unattached. Each use case gets its own FirebaseEventParameterRepositoryImpl instance.
     * AnalyticsEvent is also built twice, once on its own and once inside RecyclerScrollTracker.
     */
    private val presenter by lazy {
        NextVolumeItemInfoPresenter(
            this,
            DisplayNextVolumeItemUseCase(
                ApiRecommendRepositoryImpl,
                ApiFollowTitleRepositoryImpl,
                PreferenceRepositoryImpl,
                LockStatusRepositoryImpl,
                AppResourceRepositoryImpl,
                PackageRepositoryImpl(context),
                LoginRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            ),
            GetWishlistUseCase(SqlWishlistRepositoryImpl),
            AddWishlistUseCase(
                ApiWishListRepositoryImpl,
                SqlWishlistRepositoryImpl,
                UserAttributeRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            ),
            DeleteWishlistUseCase(
                ApiWishListRepositoryImpl,
                SqlWishlistRepositoryImpl,
                UserAttributeRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            ),
            DisplayItemCellUseCase(
                DisplayCellUseCase(
                    ItemRepositoryImpl,
                    LicenseRepositoryImpl,
                    TitleRepositoryImpl,
                    PreferenceRepositoryImpl
                ),
                ReadStatusRepositoryImpl,
                GetWishlistUseCase(SqlWishlistRepositoryImpl),
                GetShelfLockStatusUseCase(LockStatusRepositoryImpl)
            ),
            ItemUseCase(ItemRepositoryImpl, PerformanceMonitoringRepositoryImpl),
            PostNonBillingItemUseCase(
                FirebaseEventParameterRepositoryImpl(
                    this
                )
            ),
            DownloadUseCase(
                requireContext(),
                FirebaseEventParameterRepositoryImpl(this),
            ),
            UpdateTimelineWhenReadingUseCase(
                SqlTimelineRepositoryImpl,
                ApiUpdatedTimelineRepositoryImpl,
                FirebaseEventParameterRepositoryImpl(this)
            ),
            ManageCoachMarkUseCase(
                PreferenceRepositoryImpl,
                LoginRepositoryImpl,
                LockStatusRepositoryImpl
            ),
            MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl),
            RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)),
            PreferenceRepositoryImpl
        )
    }

    override fun getEventScreenId(): String {
        return "1030210018"
    }

    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun isLoginRequired(): Boolean {
        return true
    }

    override fun getPageName(): String {
        return ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating only when null means a second onCreateView call returns the same root view.
        if (_binding == null) {
            _binding = NextVolumeInfoBinding.inflate(inflater, container, false)
        }
        return _binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subscriptions are disposed first. The recycler is then still reachable for
        // isScrolledToEnd, because _binding is not cleared here.
        presenter.clearDisposables()
        presenter.isScrolledToEnd(_binding?.viewRecycler)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after super, so the presenter adds its own keys to the same bundle the fragment
        // saves.
        presenter.saveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The override reads scrollEnabled on each call, so toggling the flag takes effect without
        // replacing the layout manager.
        _binding?.viewRecycler?.layoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean {
                return scrollEnabled
            }
        }
        _binding?.viewRecycler?.adapter = adapter
        // The adapter is attached before the presenter's scroll listener, so the listener sees a
        // populated recycler.
        presenter.attachScrollListener(_binding?.viewRecycler)
        viewReady = true
        // Marks the view ready now and schedules the flags to clear roughly 3 s later.
        scheduleFlagReset()
    }

    // Clears the view flags once the delay set in scheduleFlagReset has passed
    private val resetFlagsTask = Runnable {
        viewReady = false
        tapLocked = false
    }

    private fun scheduleFlagReset() {
        // Removing the pending task first makes repeated calls restart the 3000 ms window rather
        // than queue several resets. If there is no view, nothing is scheduled.
        view?.removeCallbacks(resetFlagsTask)
        view?.postDelayed(resetFlagsTask, 3000)
    }

    private fun reportPosition(position: Int) {
        // Passes the recycler, this page's event screen id and the position to the inherited
        // observeScroll.
        observeScroll(_binding?.viewRecycler, getEventScreenId(), position)
    }

    override fun getDefaultScreenId(): String {
        return ""
    }

    fun getItems(): List<ItemCellViewModel> {
        return presenter.getAllViewModels()
    }

    fun isMessageVisible(): Boolean {
        return messageVisible
    }

    fun notifyListChanged() {
        // Goes through the recycler's current adapter, so nothing happens when the binding or
        // adapter is absent.
        _binding?.viewRecycler?.adapter?.notifyDataSetChanged()
    }

    fun setRefreshing(visible: Boolean) {
        // Forwards the flag unchanged as retryLoad's argument.
        presenter.retryLoad(visible)
    }

    override fun onPageStart() {
        // canScrollVertically(-1) is true only when the list is not at its top. In that case the
        // page scrolls back instead of restarting. At the top, or with no binding, the presenter
        // starts the page.
        if (_binding?.viewRecycler?.canScrollVertically(-1) == true) {
            _binding?.viewRecycler?.smoothScrollTo()
        } else {
            presenter.startPage()
        }
    }

    override fun onDownloadStatusChanged(downloadItemStatus: DownloadItemStatus, itemId: Long?, downloadProgressRate: Int?, aid: String?, filePath: String?) {
        super.onDownloadStatusChanged(downloadItemStatus, itemId, downloadProgressRate, aid, filePath)
        // The itemId parameter is not passed on; the presenter gets only status, progress, aid and
        // path.
        presenter.onDownloadStatusChanged(downloadItemStatus, downloadProgressRate, aid, filePath)
    }

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    fun showMessage(text: String) {
        _binding?.emptyText?.text = text
        // Only shows the empty area; the recycler's visibility is left as it was until showList
        // hides the message.
        _binding?.viewEmptyArea?.visibility = View.VISIBLE
        messageVisible = true
    }

    /**
     * A neighbouring tab (locked) or the current one (not locked) after the followed series
     * changed: the tap lock follows, and the page loads again keeping its list until done.
     */
    fun setItemLocked(locked: Boolean) {
        tapLocked = locked
        presenter.retryLoad(true)
    }

    fun setItemLocked(aid: String, locked: Boolean) {
        // Updates the heart state for this aid, then reloads with false, unlike the one-argument
        // overload, which passes true.
        presenter.updateHeartForCollection(aid, locked)
        presenter.retryLoad(false)
    }

    companion object Factory {
        fun createInstance(): NextVolumeItemInfoFragment {
            // An empty Bundle makes arguments non-null for anything that reads them later.
            return NextVolumeItemInfoFragment().apply { arguments = Bundle() }
        }
    }

    fun setDisplayType(
        position: Int,
        displayType: NextVolumeDisplayType,
        force: Boolean,
        skipRefresh: Boolean = false
    ) {
        // skipRefresh defaults to false, so callers omitting it let the presenter refresh after
        // switching.
        presenter.switchDisplayType(position, displayType, force, skipRefresh)
    }

    fun showList() {
        // Enables scrolling, swaps the empty area for the list, clears messageVisible and redraws
        // through the lazy adapter directly.
        setScrollEnabled(true)
        _binding?.viewEmptyArea?.visibility = View.GONE
        _binding?.viewRecycler?.visibility = View.VISIBLE
        messageVisible = false
        adapter.notifyDataSetChanged()
    }

    fun openItem(item: BookItem) {
        val act = activity
        // The local copy lets the smart cast hold. A host that is not ShelfActivity makes this a
        // no-op, and openUrl behaves the same way.
        if (act is ShelfActivity) {
            act.showItemDetail(item)
        }
    }

    fun openUrl(url: String) {
        val act = activity
        if (act is ShelfActivity) {
            act.openUrl(url)
        }
    }

    // Routes a dialog result to the presenter by its request code
    fun dispatchAction(
        positive: Boolean,
        requestCode: Int,
        action: DialogAction?,
        args: Bundle?
    ) {
        // Two codes lead to onDownloadEvent: 73512278 passes the dialog's positive flag, while
        // 73512519 always passes live = false.
        when (requestCode) {
            73512277 -> presenter.onStopEvent(action)
            73512278 ->
                presenter.onDownloadEvent(action, positive, requestCode)
            73512394 ->
                presenter.onHeartTutorialClosed(positive, requestCode)
            73512334 ->
                presenter.onReadOnBrowserEvent(positive, action)
            73512493 -> presenter.onBrowserReturn(action)
            73512519 ->
                presenter.onDownloadEvent(action, live = false, requestCode = requestCode)
            else -> {
                // Unlisted request codes reach the presenter only when the error id extracted from
                // args equals 1; every other result is dropped.
                if (ErrorCodeMapper.extractErrorId(args) == 1) {
                    presenter.onCloseEvent(action)
                }
            }
        }
    }
    fun onAidSelected(aid: String) {
        // Hands the chosen aid to the presenter to set up that item's download button.
        presenter.setItemDownloadButton(aid)
    }

    fun reportPositionLater(position: Int) {
        // Posting defers the report until the view's queue runs, after pending layout. Without a
        // view, nothing is reported.
        view?.post {
            reportPosition(position)
        }
    }

    fun openCollection(aid: String, collectionId: String) {
        // Shows the half-modal detail for this aid and collection as a bottom sheet, passing null
        // for the remaining arguments.
        showBottomSheetDialog(ItemDetailHalfModalFragment.create(aid, collectionId, null), null)
    }
}
