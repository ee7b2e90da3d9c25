/*
 * Shows one page of recommended items in a vertical list and passes user, dialog and download
 * events to a WellaLioPresenter that holds the item data. The presenter is built lazily with all
 * its repositories and use cases and receives the fragment itself, while the RecommendAdapter is
 * built on the same presenter, so list and presenter share one item list. The public methods here,
 * such as resetList, notifyItemChanged and showItemDetail, redraw rows or open other screens on
 * request. Vertical scrolling stays off until setScrollEnabled(true), and the view binding is kept
 * across view recreation.
 */
package com.lanretix.android.lismobookstore.scene.wellaLio.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.WellaLioInfoBinding
import app.dialog.DialogAction
import app.model.BookItem
import app.recommend2.WellaLioPresenter
import app.model.ViewType
import app.ui.smoothScrollToDefault
import app.usecase.AddWishlistUseCase
import app.usecase.AnalyticsEvent
import app.usecase.DeleteWishlistUseCase
import app.usecase.DisplayCellUseCase
import app.usecase.DisplayWellaLioInfoUseCase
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
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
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
import com.lanretix.android.lismobookstore.fragment.ItemDetailFragment
import com.lanretix.android.lismobookstore.fragment.ItemDetailHalfModalFragment
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import wellaLio.RecommendAdapter

class WellaLioInfoFragment : BaseFragment() {

    /**
     * Read from resources in onViewCreated; 0 until then.
     */
    private var columnCount = 0
    /**
     * Kept after onDestroyView and reused by onCreateView, so the same views come back when the
     * page is shown again.
     */
    private var binding: WellaLioInfoBinding? = null
    /**
     * The list's layout manager reads this on every scroll check; false blocks vertical scrolling.
     */
    private var scrollEnabled = false
    /**
     * Only stored and returned, through setUpdating and isUpdating.
     */
    private var updating = false

    /**
     * Builds the presenter the first time viewModel is read; the fragment must be attached by
     * then, as requireContext() throws otherwise.
     */
    private val viewModelLazy = lazy {
        val recommendItemRepository = ApiWellaLioRepositoryImpl
        val itemRepository = ItemRepositoryImpl
        val preferenceRepository = PreferenceRepositoryImpl
        val lockStatusRepository = LockStatusRepositoryImpl
        val loginRepository = LoginRepositoryImpl
        val packageRepository = PackageRepositoryImpl(context)
        // Each use case gets its own FirebaseEventParameterRepositoryImpl built on this fragment
        // rather than sharing one.
        val eventParameterRepository = FirebaseEventParameterRepositoryImpl(this)
        val displayHeaderItemUseCase = DisplayWellaLioInfoUseCase(
            recommendItemRepository, itemRepository, preferenceRepository, lockStatusRepository, loginRepository, packageRepository, eventParameterRepository)

        val wishListRepository = SqlWishlistRepositoryImpl
        val getWishlistUseCase = GetWishlistUseCase(wishListRepository)

        val apiWishlistRepository = ApiWishListRepositoryImpl
        val userAttributeRepository = UserAttributeRepositoryImpl
        val addWishUseCaseEventParameterRepository = FirebaseEventParameterRepositoryImpl(this)
        val addWishlistUseCase = AddWishlistUseCase(
            apiWishlistRepository,
            wishListRepository,
            userAttributeRepository,
            addWishUseCaseEventParameterRepository
        )

        val deleteWishUseCaseEventParameterRepository = FirebaseEventParameterRepositoryImpl(this)
        val deleteWishlistUseCase = DeleteWishlistUseCase(
            apiWishlistRepository,
            wishListRepository,
            userAttributeRepository,
            deleteWishUseCaseEventParameterRepository
        )

        val displayCellUseCase =
            DisplayCellUseCase(itemRepository, LicenseRepositoryImpl, TitleRepositoryImpl, preferenceRepository)
        val readStatus = ReadStatusRepositoryImpl
        // The item-cell use case gets a second GetWishlistUseCase on the same wishlist repository
        // instead of reusing getWishlistUseCase.
        val displayItemUseCase = DisplayItemCellUseCase(displayCellUseCase, readStatus, GetWishlistUseCase(wishListRepository), GetShelfLockStatusUseCase(lockStatusRepository))
        val performanceMonitoringRepository = PerformanceMonitoringRepositoryImpl
        val itemUseCase = ItemUseCase(itemRepository, performanceMonitoringRepository)
        val downEventParameterRepository = FirebaseEventParameterRepositoryImpl(this)
        val postNonBillingItemUseCase = PostNonBillingItemUseCase(downEventParameterRepository)
        val downEventParameterRepositories = FirebaseEventParameterRepositoryImpl(this)
        val downloadUseCase = DownloadUseCase(requireContext(), downEventParameterRepositories)
        val updateTimelineWhenReading = UpdateTimelineWhenReadingUseCase(
            SqlTimelineRepositoryImpl, ApiUpdatedTimelineRepositoryImpl, FirebaseEventParameterRepositoryImpl(this))
        val manageCoachMarkUseCase = ManageCoachMarkUseCase(preferenceRepository, loginRepository, lockStatusRepository)
        val monitorPerformanceUseCase = MonitorPerformanceUseCase(performanceMonitoringRepository)
        val analyticsEvent = AnalyticsEvent(AnalyticsRepositoryImpl, preferenceRepository)
        // Scroll tracking receives its own AnalyticsEvent, separate from the one passed for other
        // events.
        WellaLioPresenter(
            this,
            displayHeaderItemUseCase,
            getWishlistUseCase,
            addWishlistUseCase,
            deleteWishlistUseCase,
            displayItemUseCase,
            itemUseCase,
            postNonBillingItemUseCase,
            downloadUseCase,
            updateTimelineWhenReading,
            manageCoachMarkUseCase,
            monitorPerformanceUseCase,
            analyticsEvent,
            RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, preferenceRepository)),
            preferenceRepository
        )
    }

    /**
     * Every read goes through the lazy, so the first access anywhere in the fragment constructs
     * the presenter.
     */
    private val viewModel: WellaLioPresenter
        get() = viewModelLazy.value

    /**
     * Built on first read, in onViewCreated or resetList, on top of the presenter.
     */
    private val adapter: RecommendAdapter by lazy {
        RecommendAdapter(viewModel)
    }

    /**
     * Read straight from the presenter on each access, so it always matches what the adapter
     * shows.
     */
    val items: List<ItemCellViewModel>
        get() {
            return viewModel.getItemList()
        }

    /**
     * When the page is shown: a list scrolled away from the top (it can still scroll up) is
     * scrolled back and nothing reloads; only a list already at the top reloads its items.
     */
    override fun onPageStart() {
        if (binding?.viewRecycler?.canScrollVertically(-1) == true) {
            binding?.viewRecycler?.smoothScrollToDefault()
            return
        }
        refreshViewModel()
    }

    override fun getPageName(): String {
        return "WellaLioInfoFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated only once; a recreated view returns the retained binding's root.
        if (binding == null) {
            binding = WellaLioInfoBinding.inflate(inflater, container, false)
        }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Presenter subscriptions end with the view, while the binding itself is kept for the next
        // onCreateView.
        viewModel.clearSubscriptions()
        // Runs only while a binding exists and hands its list to the presenter's canScrollDown.
        binding?.viewRecycler?.let { viewModel.canScrollDown(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        columnCount =
            resources.getInteger(R.integer.recommend_itemList_display_format_list_column_count)
        // Scrolling follows scrollEnabled at the moment of each check, so toggling the flag takes
        // effect without a new layout manager.
        val layoutManager: RecyclerView.LayoutManager =
            object : LinearLayoutManager(requireContext()) {
                override fun canScrollVertically(): Boolean {
                    return scrollEnabled
                }
            }
        // Without an item animator, rows changed through notifyItemChanged redraw in place with no
        // animation.
        binding?.viewRecycler?.itemAnimator = null
        binding?.viewRecycler?.layoutManager = layoutManager
        binding?.viewRecycler?.adapter = adapter
        // The presenter attaches its scroll listener to the list; it receives null if there is no
        // binding.
        viewModel.addScrollListener(binding?.viewRecycler)
    }

    override fun getDefaultScreenId(): String {
        return viewModel.getTrackingPageId()
    }

    override fun onDownloadStatusChanged(
        downloadItemStatus: DownloadItemStatus,
        itemId: Long?,
        downloadProgressRate: Int?,
        aid: String?,
        filePath: String?
    ) {
        super.onDownloadStatusChanged(downloadItemStatus, itemId, downloadProgressRate, aid, filePath)
        // The presenter gets the status without itemId, which only the base class receives.
        viewModel.onDownloadStatusChanged(downloadItemStatus, downloadProgressRate, aid, filePath)
    }

    fun dispatchResult(
        isPositive: Boolean,
        requestCode: Int,
        action: DialogAction?,
        extras: Bundle?
    ) {
        // Each known request code goes to exactly one presenter handler; 73512278 also passes the
        // code on, as 73512372 does.
        when (requestCode) {
            73512278 -> {
                viewModel.onConfirmDownloadEvent(isPositive, requestCode, action)
            }

            73512277 -> {
                viewModel.onLifecycleStop(action)
            }

            73512334 -> {
                viewModel.onBrowserDialogResult(isPositive, action)
            }

            73512493 -> {
                viewModel.onReadOnBrowser(action)
            }

            73512372 -> {
                viewModel.onHeartAdded(isPositive, requestCode)
            }

            73512519 -> {
                viewModel.onLifecycleDownload(action)
            }

            else -> {
                val errorId = ErrorCodeMapper.extractErrorId(extras)
                // Any other code only matters when the extras carry error id 14, which reloads the
                // items; another id, or none, leaves the page as it is.
                if (errorId != null && errorId == 14) {
                    refreshViewModel()
                }
            }
        }
    }

    fun getColumnCount(): Int {
        return columnCount
    }

    /**
     * Hidden again by resetList.
     */
    fun showEmptyArea() {
        binding?.viewEmptyArea?.visibility = View.VISIBLE
    }

    fun openCollection(aid: String, collectionId: String) {
        this.showBottomSheetDialog(
            ItemDetailHalfModalFragment.create(aid, collectionId, null), null
        )
    }

    /**
     * Clearing the recycled pool keeps old view holders from being reused, then every row is
     * redrawn from the presenter's list.
     */
    fun resetList() {
        binding?.viewRecycler?.recycledViewPool?.clear()
        binding?.viewEmptyArea?.visibility = View.GONE
        adapter.notifyDataSetChanged()
    }

    fun scrollToTop() {
        // Jumps without animation, unlike the smooth scroll in onPageStart.
        binding?.viewRecycler?.scrollToPosition(0)
    }

    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    /**
     * Only a ShelfActivity host can open the url; under any other host nothing happens.
     */
    fun openUrl(url: String) {
        val activity = activity
        if (activity is ShelfActivity) {
            activity.openUrl(url)
        }
    }

    /**
     * Opens the store's item detail of the aid; a null collection id is passed as "" (none), as
     * ItemDetailFragment reads a missing one. Does nothing unless the fragment is hosted by
     * ShelfActivity.
     */
    fun showItemDetail(aid: String, collectionId: String?) {
        val activity = activity
        if (activity is ShelfActivity) {
            activity.showFragment(ItemDetailFragment.newInstance(aid, collectionId.orEmpty(), null, false), true, null)
        }
    }

    /**
     * Opens the book in the reader. Does nothing unless the fragment is hosted by ShelfActivity.
     */
    fun startViewer(item: BookItem) {
        val activity = activity
        if (activity is ShelfActivity) {
            activity.openBook(item)
        }
    }

    /**
     * Opens the detail through ShelfActivity; under any other host nothing happens.
     */
    fun openItem(item: BookItem) {
        val activity = activity
        if (activity is ShelfActivity) {
            activity.showItemDetail(item)
        }
    }

    fun resetDownloadButton(aid: String) {
        viewModel.resetDownloadButton(aid)
    }

    fun isUpdating(): Boolean {
        return updating
    }

    fun setUpdating(updating: Boolean) {
        this.updating = updating
    }

    fun setScrollEnabled(scrollEnabled: Boolean) {
        this.scrollEnabled = scrollEnabled
    }

    fun setItemSelected(aid: String, favorite: Boolean) {
        viewModel.updateHeart(aid, favorite)
    }

    fun notifyItemChanged(position: Int) {
        binding?.viewRecycler?.adapter?.notifyItemChanged(position)
    }

    /**
     * The whole list goes as one payload object, so the adapter finds it as a single entry of its
     * payload list.
     */
    fun notifyItemChangedWithPayloads(position: Int, payloads: List<Any?>) {
        binding?.viewRecycler?.adapter?.notifyItemChanged(position, payloads)
    }

    /**
     * Only the presenter's view type changes; the row is not redrawn here.
     */
    fun updateItemViewType(position: Int, viewType: ViewType) {
        viewModel.setViewType(position, viewType)
    }

    fun refreshViewModel() {
        viewModel.reloadCurrentItems()
    }

    override fun isLoginRequired(): Boolean {
        return true
    }

    override fun getEventScreenId(): String {
        return viewModel.getTrackingPageId()
    }

    companion object Factory {
        /**
         * The fragment starts with an empty argument bundle.
         */
        fun create(): WellaLioInfoFragment {
            return WellaLioInfoFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    /**
     * Posting to the root runs after pending layout, so the list has its size before the scroll
     * share is measured; without a binding nothing is posted.
     */
    fun scheduleTrackScreenView() {
        binding?.root?.post {
            // The first screen's share of the list counts for the scroll rate, then the screen
            // event goes out under the presenter's page id (getEventScreenId).
            binding?.viewRecycler?.let { updateRecyclerScrollRate(it, null) }
            sendScreenEvent()
        }
    }
}
