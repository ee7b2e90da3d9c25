/*
 * Hosts a tabbed pager of category pages, with RecommendTabPresenter holding the tab index,
 * tracking id and saved state while the fragment drives the views. The presenter is set up once in
 * onCreateView. setupPager attaches the pager adapter, rebuilds the tabs through a
 * TabLayoutMediator and installs a page callback that loads the selected page and its neighbours.
 * Lifecycle, dialog, download and selection events are passed on to the page fragments, most of
 * them only to the current page. Two flags, isTabSelecting and isPageScrolling, keep tab taps and
 * swipes apart until a 2-second timer clears them.
 */
package wellaLio

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager2.widget.ViewPager2

import app.binding.WellaLioBinding
import app.dialog.DialogAction
import app.model.ViewType
import app.recommend2.RecommendTabPresenter
import app.ui.setOnGlobalLayoutListener
import app.usecase.AnalyticsEvent
import app.usecase.DownloadItemStatus
import app.usecase.GetCategoryUseCase
import app.usecase.RecyclerScrollTracker
import categoryitem.CategoryItemViewModel

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.CategoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.fragment.BaseScreenFragment
import com.lanretix.android.lismobookstore.scene.component.CategoryCustomView
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.wellaLio.view.WellaLioInfoFragment
import com.lanretix.android.lismobookstore.scene.wellaLio.view.WellaLioPagerAdapter

/**
 * おすすめの本一覧画面
 */

class WellaLioFragment : BaseScreenFragment(),
    DialogComponent.ButtonActionListener {

    companion object {
        private const val KEY_VIEW_TYPE = "VIEW_TYPE"
        private const val KEY_CATEGORY_ID = "CATEGORY_ID"

        /**
         * The view type is stored by ordinal and read back with ViewType.fromOrdinal. The category
         * id is written only when non-null, so an absent key is how a null id is passed to
         * onCreateView.
         */
        fun newInstance(
            viewType: ViewType,
            categoryId: Int?
        ): WellaLioFragment {
            return WellaLioFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_VIEW_TYPE, viewType.ordinal)
                    categoryId?.let { putInt(KEY_CATEGORY_ID, it) }
                }
            }
        }
    }

    /**
     * Not cleared in onDestroyView, so a recreated view reuses this binding and skips the one-time
     * setup in onCreateView.
     */
    private var binding: WellaLioBinding? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null
    private var pagerAdapter: WellaLioPagerAdapter? = null
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    private var tabLayoutMediator: TabLayoutMediator? = null
    /**
     * Set by a tab tap and cleared by resetFlagsTask. While it is true, pager scroll-state changes
     * skip the drag handling.
     */
    private var isTabSelecting = false
    /**
     * Set on any pager scroll-state change and cleared by resetFlagsTask. While it is true, tab
     * selection callbacks return early, and the tab strip's scroll listener does nothing.
     */
    private var isPageScrolling = false
    private var scrollChangeListener: View.OnScrollChangeListener? = null
    /**
     * Built on first access, with this fragment as its view, so the repositories are wired only
     * when a lifecycle or tab call first needs the presenter.
     */
    private val tabPresenter: RecommendTabPresenter by lazy {
        RecommendTabPresenter(
            view = this@WellaLioFragment,
            categoryUseCase = GetCategoryUseCase(
                CategoryRepositoryImpl
            ),
            preferenceRepository = PreferenceRepositoryImpl,
            analyticsEventUseCase = RecyclerScrollTracker(
                analyticsUseCase = AnalyticsEvent(
                    AnalyticsRepositoryImpl,
                    PreferenceRepositoryImpl
                )
            )
        )
    }

    /**
     * Added and removed through registerTabListener and unregisterTabListener. Selecting and
     * reselecting a tab are handled the same way.
     */
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (isPageScrolling) return
            tabPresenter.tabCategoryEventType
            isTabSelecting = true
            restartResetTimer()
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
            if (isPageScrolling) return
            tabPresenter.tabCategoryEventType
            isTabSelecting = true
            restartResetTimer()
        }
    }

    /**
     * Cancels any pending reset before posting a new one, so both flags clear 2000 ms after the
     * latest tab or drag event, not the first one. Without a binding it returns at once, and the
     * flags stay set.
     */
    private fun restartResetTimer() {
        val binding = binding ?: return
        binding.root.removeCallbacks(resetFlagsTask)
        binding.root.postDelayed(resetFlagsTask, 2000L)
    }

    private val resetFlagsTask = Runnable {
        isTabSelecting = false
        isPageScrolling = false
    }

    /**
     * Passes the start on to the page at the current index, or to page 0 when there is no pager.
     */
    override fun onPageStart() {
        super.onPageStart()
        val fragment = pagerAdapter?.getFragmentAt(
            (viewPager?.currentItem ?: 0)
        )
        if (fragment is WellaLioInfoFragment) {
            fragment.onPageStart()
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
            downloadItemStatus, itemId, downloadProgressRate, aid, filePath
        )
        // Walks all child fragments rather than only the current page, so pages the pager holds
        // offscreen also receive the status.
        for (fragment in childFragmentManager.fragments) {
            if (fragment is WellaLioInfoFragment) {
                fragment.onDownloadStatusChanged(
                    downloadItemStatus, itemId, downloadProgressRate, aid, filePath
                )
            }
        }
    }

    override fun getEventScreenId(): String = getDefaultScreenId()

    /**
     * Read from the presenter on each call; getEventScreenId returns the same value.
     */
    override fun getDefaultScreenId(): String {
        return tabPresenter.trackingPageId
    }

    override fun getPageName(): String = "WellaLioFragment"

    override fun isLoginRequired(): Boolean = true
    override fun isStatusBarTransparent(): Boolean = true

    override fun isFullScreen(): Boolean = true

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        tabPresenter.saveState(outState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Setup runs only while no binding exists. A later view creation returns the kept root,
        // and only loadItemsIfNeeded runs again.
        if (binding == null) {
            // View setup
            binding = WellaLioBinding.inflate(inflater, container, false)
            this.pagerAdapter = WellaLioPagerAdapter(
                presenter = tabPresenter,
                fragmentManager = childFragmentManager,
                lifecycle = lifecycle
            )
            tabLayout = binding?.tabRecomendLayout
            viewPager = binding?.viewRecomendPager
            // Stops the pager from saving its own state; this fragment saves state through
            // tabPresenter.saveState instead.
            viewPager?.setSaveEnabled(false)
            // Falls back to ordinal 0 when there are no arguments.
            val viewType = ViewType.fromOrdinal(arguments?.getInt(KEY_VIEW_TYPE) ?: 0)
            // Bundle.getInt returns 0 for a missing key, so the key is checked first to keep an
            // absent id null.
            val categoryId = arguments?.takeIf { it.containsKey(KEY_CATEGORY_ID) }?.getInt(KEY_CATEGORY_ID)
            setTitle(viewType.getTitle(requireContext()))
            // Presenter setup
            tabPresenter.initialize(
                viewType = viewType,
                categoryId = categoryId,
                savedInstanceState = savedInstanceState
            )
        }
        tabPresenter.loadItemsIfNeeded()
        return binding?.root
    }

    /**
     * Only the presenter is released here; the binding and adapter stay in place for the next
     * onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        tabPresenter.release()
    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        flag: Boolean,
        index: Int,
        action: DialogAction?,
        bundle: Bundle?
    ) {
        // Only the page at the current index (0 without a pager) receives the dialog result.
        val fragment = pagerAdapter?.getFragmentAt(viewPager?.currentItem ?: 0)
        if (fragment is WellaLioInfoFragment) {
            fragment.dispatchResult(flag, index, action, bundle)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the current page is told it is hidden; other pages are not notified.
        viewPager?.let {
            val index = it.currentItem
            val fragment = pagerAdapter?.getFragmentAt(index)
            when (fragment) {
                is BaseFragment -> {
                    fragment.onVisibilityChanged(isShown = false)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The scroll position is saved before the current page is told it is hidden.
        tabPresenter.saveScrollPosition()
        viewPager?.let {
            val index = it.currentItem
            val fragment = pagerAdapter?.getFragmentAt(index)
            when (fragment) {
                is BaseFragment -> {
                    fragment.onVisibilityChanged(isShown = false)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        tabPresenter.applyTabIndex()
    }

    /**
     * Clears the updating mark on every page the adapter holds, then sets it on the given
     * fragment, so at most one of the adapter's pages is left marked. With 3 pages, activating
     * page 1 sets pages 0 and 2 to false and page 1 to true.
     */
    fun activateFragment(fragment: WellaLioInfoFragment) {
        val adapter = pagerAdapter ?: return
        val count = adapter.itemCount
        for (index in 0 until count) {
            val item = adapter.getFragmentAt(index)
            if (item is WellaLioInfoFragment) {
                item.setUpdating(false)
            }
        }

        fragment.setUpdating(true)
    }

    fun setTitle(title: String) {
        binding?.viewTitle?.text = title
    }

    fun registerTabListener() {
        tabLayout?.addOnTabSelectedListener(tabSelectedListener)
    }

    fun unregisterTabListener() {
        tabLayout?.removeOnTabSelectedListener(tabSelectedListener)
    }

    fun updateTabSelection(position: Int) {
        val tabLayout = tabLayout ?: return
        // Returns while the tab strip has no children. Only the tab whose index equals position is
        // marked selected: for position 2 of 4 tabs, tab 2 gets true and every other tab gets
        // false.
        if (tabLayout.childCount == 0) return
        val tabCount = tabLayout.tabCount
        for (index in 0..tabCount) {
            val item = tabLayout.getTabAt(index)
            val tag = item?.customView
            val tab = tag as? CategoryCustomView
            tab?.updateSelection(
                select = position == index
            )
        }
    }

    /**
     * Each tab is built from categoryList[position], so the list must have at least as many
     * entries as the pager adapter has pages.
     */
    fun setupPager(
        categoryList: List<CategoryItemViewModel>,
        viewType: ViewType,
        initialPage: Int,
    ) {
        // Page change listener
        viewPager?.adapter = pagerAdapter
        // Keeps every page alive: 5 pages give a limit of 5. With no pages, the pager default is
        // used, because 0 is not a valid limit.
        viewPager?.offscreenPageLimit = pagerAdapter?.itemCount?.takeIf { it > 0 } ?: ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
        // Removes the previous callback so that a repeated setupPager does not register two
        // callbacks.
        pageChangeCallback?.let {
            viewPager?.unregisterOnPageChangeCallback(it)
        }
        // Runs after this method returns, so pageChangeCallback here is the new object assigned
        // further below, not the one just unregistered.
        viewPager?.post {
            pageChangeCallback?.let {
                viewPager?.registerOnPageChangeCallback(it)
            }
            viewPager?.setCurrentItem(initialPage, false)
            val firstCategoryId = categoryList.firstOrNull()?.categoryId
            // setCurrentItem does not fire onPageSelected when the pager is already on that page,
            // so page 0 is selected by hand when the list is not empty.
            if (firstCategoryId != null && initialPage == 0) {
                pageChangeCallback?.onPageSelected(0)
            }
        }

        // Tab selected listener
        val tabLayout = tabLayout
        val viewPager = viewPager
        // Clears the old tabs and detaches the old mediator before attaching a new one. Because
        // autoRefresh is false, the tabs are not rebuilt when the adapter changes, so setupPager
        // must run again for that.
        if (tabLayout != null && viewPager != null) {
            tabLayout.removeAllTabs()
            tabLayoutMediator?.detach()
            tabLayoutMediator = TabLayoutMediator(
                tabLayout,
                viewPager,
                false,
                true,
                { tabItem, position ->
                    val item2: CategoryItemViewModel = categoryList[position]
                    // With 3 categories, tab 0 gets isFirst, tab 2 gets isLast, and tab 1 gets
                    // neither.
                    val tabView = CategoryCustomView(
                        context = requireContext(),
                        isFirst = position == 0,
                        isLast = position == categoryList.size - 1
                    )
                    tabView.setText(item2.text)
                    tabView.tag = item2.text
                    tabItem.setCustomView(tabView)

                    // 最後のタブのレイアウト後にスクロール位置を復元する
                    if (position == categoryList.size - 1) {
                        tabView.setOnGlobalLayoutListener {
                            this.tabPresenter.restoreScrollPosition()
                        }
                    }
                }
            ).also { it.attach() }
        }

        // Setup ViewPager2 listener
        this.pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // update selection in tab
                this@WellaLioFragment.updateTabSelection(position)
                // The selected page is loaded with flag false, which makes it the active page. Its
                // neighbours are loaded with flag true, which leaves them inactive.
                this@WellaLioFragment.loadPage(position, viewType, categoryList, false)
                // With 3 pages and position 0, only page 1 is loaded as a neighbour; with position
                // 2, only page 1 is loaded.
                if (position > 0) {
                    this@WellaLioFragment.loadPage(position - 1, viewType, categoryList, true)
                }
                if (position < (pagerAdapter?.itemCount ?: 0) - 1) {
                    this@WellaLioFragment.loadPage(position + 1, viewType, categoryList, true)
                }
                tabPresenter.setTabIndex(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Set for every state, including idle, so tab callbacks are ignored until the
                // reset timer runs.
                isPageScrolling = true
                if (isTabSelecting) return
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    tabPresenter.scrollEventType
                    restartResetTimer()
                }
            }
        }

        // Register horizontal scroll listener on tab layout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (scrollChangeListener == null) {
                scrollChangeListener = View.OnScrollChangeListener { _, _, _, _, _ ->
                    if (!isTabSelecting && !isPageScrolling) {
                        tabPresenter.isHorizontalScrollEnabled()
                    }
                }
            }
            tabLayout?.setOnScrollChangeListener(scrollChangeListener)
        }
    }

    fun setTabScrollX(scrollX: Int) {
        this.tabLayout?.scrollX = scrollX
    }

    fun getTabScrollX(): Int {
        return this.tabLayout?.scrollX ?: 0
    }

    /**
     * Updates the page fragment at the given position.
     */
    fun loadPage(position: Int, viewType: ViewType, categoryItems: List<CategoryItemViewModel>, flag: Boolean) {
        val fragment = pagerAdapter?.getFragmentAt(position)
        if (fragment is WellaLioInfoFragment) {
            if (!flag) {
                activateFragment(fragment)
            }
            val item = categoryItems.getOrNull(position) ?: return
            // A position past the list returns early.
            fragment.updateItemViewType(item.categoryId.value, viewType)
        }
    }

    /**
     * Same neighbour pattern as onPageSelected, but each page's view model is refreshed instead of
     * its view type being updated.
     */
    fun loadAdjacentPages(position: Int) {
        notifyFragmentVisible(position, false)
        if (position > 0) notifyFragmentVisible(position - 1, true)
        if (position < (pagerAdapter?.itemCount ?: 0) - 1) notifyFragmentVisible(position + 1, true)
    }

    override fun onStateRestored(bundle: Bundle) {
        super.onStateRestored(bundle)
        tabPresenter.applyTabIndex()
    }

    /**
     * Passing false activates the page before it is refreshed; passing true only refreshes it. A
     * position with no WellaLioInfoFragment is ignored.
     */
    private fun notifyFragmentVisible(index: Int, isVisible: Boolean) {
        when (val fragment = pagerAdapter?.getFragmentAt(index)) {
            is WellaLioInfoFragment -> {
                if (!isVisible) {
                    activateFragment(fragment)
                }
                fragment.refreshViewModel()
            }
        }
    }

    override fun updateAidState(aid: String, isSelected: Boolean) {
        // Only the page at the current index (0 without a pager) is updated.
        val fragment = pagerAdapter?.getFragmentAt(viewPager?.currentItem ?: 0)
        if (fragment is WellaLioInfoFragment) {
            fragment.setItemSelected(aid, isSelected)
        }
    }

    fun setCurrentAid(aid: String) {
        val fragment = pagerAdapter?.getFragmentAt(viewPager?.currentItem ?: 0)
        if (fragment is WellaLioInfoFragment) {
            fragment.resetDownloadButton(aid)
        }
    }
}
