/*
 * Runs the wish list screen: a TabLayout of categories above a ViewPager2 of sub-fragments, with a
 * lazily built WishItemPagerSource as presenter that receives lifecycle calls, saved state and
 * user events. setCategories wires it all together: the pager adapter, a TabLayoutMediator whose
 * tabs are CategoryCustomView instances, and a page-change callback that loads the selected page
 * and refreshes its neighbours. The flags tabSelectInProgress and pageDragging are shared by the
 * tab listener, the page callback and the tab-strip scroll listener; while one is set, the other
 * handlers stay quiet, and a delayed runnable clears both. Dialog and item-selection callbacks are
 * forwarded to the current page's sub-fragment.
 */
package app.wishitem.tabs

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.binding.WishitemListBinding
import app.dialog.DialogAction
import app.ui.setOnGlobalLayoutListener
import app.usecase.AnalyticsEvent
import app.usecase.GetCategoryUseCase
import app.usecase.RecyclerScrollTracker
import com.lanretix.android.lismobookstore.domain.entity.Category
import app.wishlist.WishItemPagerSource
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.CategoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.fragment.BaseScreenFragment
import com.lanretix.android.lismobookstore.scene.component.CategoryCustomView
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.wishitem.view.WishItemListPagerAdapter
import com.lanretix.android.lismobookstore.scene.wishitem.view.WishItemListSubFragment

/**
 * このFragmentは「お気に入り」画面の一番土台となるFragmentです。
 */
class WishItemListTabFragment : BaseScreenFragment(), DialogComponent.ButtonActionListener {

    companion object {
        /**
         * Attaches an empty Bundle, so arguments is non-null from the start.
         */
        fun create(): WishItemListTabFragment {
            return WishItemListTabFragment().apply {
                arguments = Bundle()
            }
        }
    }


    /**
     * Both are taken from the binding in onCreateView and are null before it runs.
     */
    var tabLayout: TabLayout? = null
    var viewPager: ViewPager2? = null

    /**
     * Rebuilt on every onCreateView and tied to the view lifecycle, so it never outlives the view
     * it serves.
     */
    private var pagerAdapter: WishItemListPagerAdapter? = null

    /**
     * Built on the first getPresenter() call, which onCreateView makes, and receives this fragment
     * as its first argument.
     */
    private val pagerSourceLazy = lazy {
        WishItemPagerSource(
            this,
            GetCategoryUseCase(
                CategoryRepositoryImpl
            ),
            PreferenceRepositoryImpl,
            RecyclerScrollTracker(
                AnalyticsEvent(
                    AnalyticsRepositoryImpl,
                    PreferenceRepositoryImpl
                )
            )
        )
    }

    /**
     * Stays false until the first updateSubFragment call that reaches a WishItemListSubFragment,
     * so only that first updateItemState call sees false.
     */
    private var initialLoadDone = false

    /**
     * Set by a tab selection; while true, onScrolled and onPageDragStarted are not sent to the
     * presenter.
     */
    private var tabSelectInProgress = false

    /**
     * Set when the user drags the pager; while true, tab selections are ignored, since the
     * mediator re-selects tabs as the pager moves.
     */
    private var pageDragging: Boolean = false

    /**
     * Inflated only when null, so a recreated view reuses the same view tree.
     */
    private var binding: WishitemListBinding? = null

    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    private var tabLayoutMediator: TabLayoutMediator? = null

    private var scrollListener: View.OnScrollChangeListener? = null

    /**
     * Posted by scheduleScrollIdle; clears both flags once one second has passed with no new tab
     * or drag event.
     */
    private var scrollIdleRunnable: Runnable = Runnable {
        tabSelectInProgress = false
        pageDragging = false
    }

    /**
     * Active only between addTabSelectedListener and removeTabSelectedListener.
     */
    private var tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (pageDragging) return
            getPresenter().onTabChanged()
            tabSelectInProgress = true
            scheduleScrollIdle()
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {}

        // A reselect is handled exactly like a new selection.
        override fun onTabReselected(tab: TabLayout.Tab?) {
            if (pageDragging) return
            getPresenter().onTabChanged()
            tabSelectInProgress = true
            scheduleScrollIdle()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Skip inflation when a binding already exists from an earlier view.
        if (null == binding) {
            binding = WishitemListBinding.inflate(inflater, container, false)
        }

        pagerAdapter = WishItemListPagerAdapter(
            getPresenter(),
            childFragmentManager,
            viewLifecycleOwner.lifecycle
        )

        tabLayout = binding?.tabLayout
        viewPager = binding?.wishlistPager
        // The pager does not save its own state; page state comes instead from
        // presenter.restoreState below.
        viewPager?.let { pager -> pager.isSaveEnabled = false }
        // restoreState must run before start, so start sees the restored state.
        getPresenter().also { presener ->
            presener.restoreState(savedInstanceState)
            presener.start()
        }

        return binding?.root
    }

    override fun onViewCreated(
        view: View,
        bundle: Bundle?,
    ) {
        super.onViewCreated(view, bundle)
        // View.setOnScrollChangeListener needs API 23, so below that tab-strip scrolls are not
        // reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null == scrollListener) {
                scrollListener = View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                    onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY)
                }
            }
            // The listener sits on the tab strip, so it fires on horizontal scrolling of the tabs.
            binding?.tabLayout?.setOnScrollChangeListener(scrollListener)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with start in onCreateView.
        getPresenter().stop()
    }

    override fun onPause() {
        super.onPause()
        getPresenter().pause()
        // Hides the menu of the current page's fragment while paused.
        viewPager?.let { pager ->
            val index = pager.currentItem
            (pagerAdapter?.getFragmentAt(index) as? BaseFragment)?.setMenuVisibility(false)
        }
    }

    override fun onResume() {
        super.onResume()
        getPresenter().resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewPager?.let { pager ->
            val index = pager.currentItem
            (pagerAdapter?.getFragmentAt(index) as? BaseFragment)?.setMenuVisibility(true)
        }
    }

    /**
     * Whatever the presenter writes here is read back by restoreState in onCreateView.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        getPresenter().saveState(outState)
    }

    /**
     * Goes only to the current page, page 0 when the pager is null, and only if it is a
     * WishItemListSubFragment.
     */
    override fun onItemSelectionChanged(aid: String, selected: Boolean) {
        val fragment: Fragment? = pagerAdapter?.getFragmentAt(viewPager?.currentItem ?: 0)
        if (fragment is WishItemListSubFragment) {
            fragment.setItemSelected(aid, selected)
            return
        }

    }

    override fun onDialogButtonClick(
        button: DialogComponent.DialogButton,
        isVisible: Boolean,
        page: Int,
        action: DialogAction?,
        bundle: Bundle?,
    ) {
        val fragment: Fragment? = pagerAdapter?.getFragmentAt(viewPager?.currentItem ?: 0)
        if (fragment is WishItemListSubFragment) {
            fragment.onDialogButtonClick(button, isVisible, page, action, bundle)
            return
        }

    }

    /**
     * Called by the mediator for each position. The first and last flags let the view style the
     * ends; with 3 categories, position 0 gets first=true and position 2 gets last=true. The
     * category name is also stored as the view's tag.
     */
    private fun bindTabView(categories: List<Category>, tab: TabLayout.Tab, position: Int) {
        val ctx = requireContext()

        val tabView = CategoryCustomView(
            ctx,
            position == 0,
            position == categories.size - 1
        )
        categories[position].let { data ->
            tabView.setText(data.name)
            tabView.tag = data.name
        }
        tab.setCustomView(tabView)

        // The last tab's layout is taken as the whole strip being laid out, and that is when the
        // presenter gets onLayoutReady.
        if (position == categories.size - 1) {
            tabView.setOnGlobalLayoutListener {
                getPresenter().onLayoutReady()
            }
        }
    }

    /**
     * Returns without doing anything when the position has no category. A categoryId of 0 marks
     * the first tab. With refreshOnly, presenter.updateTabPage is skipped and the page only
     * refreshes its state.
     */
    private fun updateSubFragment(position: Int, categories: List<Category>, refreshOnly: Boolean) {
        val subFragment = pagerAdapter?.getFragmentAt(position)
        if (subFragment is WishItemListSubFragment) {
            val category = categories.getOrNull(position) ?: return
            val categoryId = category.categoryId.value
            val isFirstTab = categoryId == 0
            if (!refreshOnly) {
                getPresenter().updateTabPage(position, categoryId)
            }
            subFragment.updateItemState(categoryId, isFirstTab, initialLoadDone, refreshOnly)
            initialLoadDone = true
        }
    }

    /**
     * Turns edit mode on or off in the sub-fragment at this position, if it is a
     * WishItemListSubFragment.
     */
    private fun setSubFragmentFlag(position: Int, flag: Boolean) {
        val subFragment = pagerAdapter?.getFragmentAt(position)
        if (subFragment is WishItemListSubFragment) {
            subFragment.setEditMode(flag)
        }
    }

    /**
     * Debounce: removing the pending runnable first means the flags reset one second after the
     * last event, not the first. With no view, nothing is posted and the flags keep their values.
     */
    private fun scheduleScrollIdle() {
        view?.removeCallbacks(scrollIdleRunnable)
        view?.postDelayed(scrollIdleRunnable, 1_000)
    }

    /**
     * Only scrolls the user makes on the strip reach onScrolled; scrolls caused by a tab selection
     * or a page drag are dropped.
     */
    private fun onScrollChanged(
        root: View,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int,
    ) {
        if (tabSelectInProgress || pageDragging) return
        getPresenter().onScrolled()
    }

    /**
     * No children means the tabs are not built yet. Indexes without a tab or without a
     * CategoryCustomView are skipped, and only the tab at the given position is marked selected.
     */
    private fun updateTabSelection(position: Int) {
        val layout = tabLayout ?: return
        if (layout.childCount == 0) return
        for (i in 0..layout.tabCount) {
            val tab = layout.getTabAt(i) ?: continue
            if (tab.customView !is CategoryCustomView) continue
            (tab.customView as CategoryCustomView).updateSelection(i == position)
        }
    }

    /**
     * Jumps straight to the page without a smooth scroll.
     */
    private fun selectPageWithoutAnimation(position: Int) {
        viewPager?.setCurrentItem(position, false)
    }

    fun setTabScrollX(x: Int) {
        tabLayout?.scrollX = x
    }

    /**
     * Returns 0 when the tab layout does not exist.
     */
    fun getTabScrollX() = tabLayout?.scrollX ?: 0

    /**
     * False before the adapter exists; otherwise true when the page at this position has a
     * non-zero item count.
     */
    fun hasPage(position: Int): Boolean {
        val adapter = pagerAdapter ?: return false
        return adapter.getItemCountAt(position) != 0
    }

    fun getPresenter() = pagerSourceLazy.value

    /**
     * The current page leaves edit mode while its neighbours enter it. For index 2, page 2 gets
     * false and pages 1 and 3 get true; for index 0, only page 1 gets true.
     */
    fun updateSubFragmentFlags(index: Int) {
        setSubFragmentFlag(index, false)
        if (index > 0) setSubFragmentFlag(index - 1, true)
        if (index < (pagerAdapter?.itemCount ?: -1)) setSubFragmentFlag(index + 1, true)
    }

    /**
     * Scrolls the current page's list back to the top.
     */
    override fun refreshCurrentPage() {
        val fragment = pagerAdapter?.getFragmentAt(viewPager?.currentItem ?: 0)
        if (fragment is WishItemListSubFragment) (fragment as? WishItemListSubFragment)?.scrollToTop()
    }

    override fun isPageRefreshable() = true

    override fun getScreenName() = "WishItemListFragment"

    /**
     * getEventScreenId returns this same value.
     */
    override fun getScreenId(): String {
        return "1030210022"
    }

    fun addTabSelectedListener() {
        tabLayout?.addOnTabSelectedListener(tabSelectedListener)
    }

    override fun isTrackingEnabled(): Boolean {
        return true
    }

    override fun getEventScreenId(): String {
        return getScreenId()
    }

    override fun isSwipeEnabled() = true

    /**
     * Can be called again with new categories: the old callback and mediator are detached and tabs
     * cleared before new ones are attached. The offscreen limit equals the page count, so every
     * page stays alive and getFragmentAt can reach neighbours.
     */
    fun setCategories(categoryList: List<Category>, initialPage: Int) {
        viewPager?.setAdapter(pagerAdapter)
        viewPager?.offscreenPageLimit = pagerAdapter?.itemCount ?: 0
        pageChangeCallback?.let { callback ->
            viewPager?.unregisterOnPageChangeCallback(callback)
        }
        // Posted, so it runs after this method returns; by then the new callback is registered and
        // receives onPageSelected for the initial page.
        viewPager?.post {
            selectPageWithoutAnimation(initialPage)
        }
        val layout = tabLayout
        val pager = viewPager

        if (layout != null && pager != null) {
            // autoRefresh false means tabs are rebuilt only here, not when the adapter's data
            // changes; smoothScroll true animates tab taps.
            tabLayoutMediator?.detach()
            layout.removeAllTabs()
            // タブレイアウトを設定
            tabLayoutMediator = TabLayoutMediator(
                layout,
                pager,
                false,
                true
            ) { tab, position ->
                bindTabView(categoryList, tab, position)
            }
            tabLayoutMediator?.attach()
        }

        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // A drag marks pageDragging and restarts the idle timer, so tab selections made by
                // the mediator during the swipe are ignored.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    pageDragging = true
                    scheduleScrollIdle()
                }
                // A drag that starts during a tab selection is not reported.
                if (!tabSelectInProgress && state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    getPresenter().onPageDragStarted()
                }
            }

            // The selected page is updated first, so on first load it gets initialLoadDone false.
            // Its neighbours are then refreshed only; for position 0, pages 0 and 1 are touched.
            // The presenter is notified last.
            override fun onPageSelected(position: Int) {
                updateTabSelection(position)
                updateSubFragment(position, categoryList, false)
                if (position > 0) {
                    updateSubFragment(
                        position - 1,
                        categoryList,
                        true
                    )
                }
                if (position < (pagerAdapter?.itemCount ?: -1)) {
                    updateSubFragment(
                        position + 1,
                        categoryList,
                        true
                    )
                }
                getPresenter().onPageSelected(position)
            }
        }
        pageChangeCallback?.let { callback ->
            viewPager?.registerOnPageChangeCallback(callback)
        }
    }

    /**
     * Removes the listener added by addTabSelectedListener.
     */
    fun removeTabSelectedListener() {
        tabLayout?.removeOnTabSelectedListener(tabSelectedListener)
    }

}
