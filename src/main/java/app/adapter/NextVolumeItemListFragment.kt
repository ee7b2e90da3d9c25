/*
 * Hosts a pager of category pages, each supplied by NextVolumeAdapter, and forwards selection,
 * display type, lock and dialog events to whichever NextVolumeItemInfoFragment is at a given
 * position. The presenter is created on first use and receives this fragment as a constructor
 * argument. onCreateView inflates the binding only once and asks the presenter to refresh
 * categories. setupTabs then attaches the adapter, a TabLayoutMediator and a page-change callback.
 * The tab strip's scroll listener and the page callback share the scrollLocked and pageDragging
 * flags, which limit horizontal-scroll tracking to one event per window until a three-second timer
 * clears both flags.
 */
package app.adapter

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResultListener
import androidx.viewpager2.widget.ViewPager2
import app.binding.NextvolumeItemListBinding
import app.dialog.DialogAction
import app.model.NextVolumeDisplayType
import order.OrderViewScreenType
import app.nextvolume.NextVolumeItemPresenter
import app.ui.setOnGlobalLayoutListener
import app.ui.setOnSingleClickAction
import app.usecase.AnalyticsEvent
import app.usecase.GetCategoryUseCase
import app.usecase.RecyclerScrollTracker
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.CategoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.fragment.BaseScreenFragment
import com.lanretix.android.lismobookstore.scene.common.view.CommonSelectOrderView
import com.lanretix.android.lismobookstore.scene.component.CategoryCustomView
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.nextvolumeitemlist.view.NextVolumeAdapter
import com.lanretix.android.lismobookstore.scene.nextvolumeitemlist.view.NextVolumeItemInfoFragment
import java.util.concurrent.TimeUnit
import app.viewmodel.SectionItemViewModel

/**
 * 続巻作品シリーズ一覧画面
 */
class NextVolumeItemListFragment : BaseScreenFragment(), DialogComponent.ButtonActionListener {
    /**
     * Built lazily on first access, so nothing here runs before the fragment first touches
     * viewModel. The same PreferenceRepositoryImpl object is passed to the presenter and to
     * AnalyticsEvent.
     */
    private val viewModel: NextVolumeItemPresenter by lazy {
        val preferenceStore = PreferenceRepositoryImpl
        NextVolumeItemPresenter(
            this,
            GetCategoryUseCase(CategoryRepositoryImpl),
            preferenceStore,
            RecyclerScrollTracker(
                AnalyticsEvent(
                    AnalyticsRepositoryImpl,
                    preferenceStore
                )
            )
        )
    }

    /**
     * Once set, this is never cleared, so later onCreateView calls reuse the same view tree
     * instead of inflating again.
     */
    private var binding: NextvolumeItemListBinding? = null

    /**
     * Assigned only inside the first onCreateView, so onPause, onDestroy and the forwarding
     * methods must not run before the view is created.
     */
    lateinit var adapter: NextVolumeAdapter
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    private var tabLayoutMediator: TabLayoutMediator? = null

    /**
     * True after a tab-strip scroll has been tracked; it blocks further tracking until resetTask
     * runs.
     */
    private var scrollLocked = false
    /**
     * Set on any pager scroll-state change, so tab-strip scrolls that happen while pages are
     * moving are not tracked.
     */
    private var pageDragging = false

    private val resetTask =
        Runnable {
            scrollLocked = false
            pageDragging = false
        }

    /**
     * Reads and writes the tab strip's horizontal offset; it reads 0, and writes are ignored, when
     * there is no tab layout.
     */
    var scrollPosition: Int
        get() = tabLayout?.scrollX ?: 0
        set(value) { tabLayout?.scrollX = value }

    private var scrollListener: View.OnScrollChangeListener? = null

    override fun isToolbarVisible() = true

    override fun getEventScreenId() = getScreenId()

    override fun isBottomNavVisible() = true

    override fun supportsBackStack() = true

    override fun getScreenId() = "1030210018"

    override fun getFragmentName() = "NextVolumeItemListFragment"

    /**
     * 画面生成時に呼ばれる
     */
    @Suppress("LongMethod")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        if (binding == null) {
            binding = NextvolumeItemListBinding.inflate(inflater, container, false)

            adapter = NextVolumeAdapter(viewModel, parentFragmentManager, this.lifecycle)

            tabLayout = binding?.tabNextvolumeLayout
            viewPager = binding?.viewNextvolumePager
            // The pager does not save or restore its own state, so the page shown comes only from
            // the presenter's restored state and the position passed to setupTabs.
            viewPager?.isSaveEnabled = false

            // State is restored only together with the first inflation, not when an existing
            // binding is reused.
            viewModel.restoreState(savedInstanceState)
        }

        // Runs on every view creation, including when the cached binding is reused.
        viewModel.refreshCategories()

        return binding?.root
    }

    /**
     * 画面生成後の初期設定
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the same request key that showOrderDialog passes to the order dialog; the returned
        // int position is mapped back to a display type.
        setFragmentResultListener("request_key_next_volume_order_view") { _, bundle ->
            val result =
                NextVolumeDisplayType.fromPosition(
                    bundle.getInt("result_new_order_position")
                )
            viewModel.applyDisplayType(result)
        }
        // ソート切替ビュー
        binding?.viewChangeDisplayType?.setOnSingleClickAction {
            showOrderDialog(viewModel.getDisplayType())
            viewModel.trackButtonType()
        }

        // タブのスクロール検出
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The listener is created once and reused across view recreations.
            // View.setOnScrollChangeListener exists only from API 23, hence the version check.
            scrollListener =
                scrollListener ?: View.OnScrollChangeListener { scrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
                    onScrollChanged(scrollView, scrollX, scrollY, oldScrollX, oldScrollY)
                }
            binding?.tabNextvolumeLayout?.setOnScrollChangeListener(scrollListener)
        }
    }

    /**
     * コンポーネントがフォーカス（再表示）された時の処理
     */
    override fun onResume() {
        super.onResume()
        viewModel.applySelectedIndex()
    }

    /**
     * 画面バックグラウンド化
     */
    override fun onPause() {
        super.onPause()
        // The tab scroll offset is saved here, and bindTabItem reapplies it after layout.
        viewModel.saveTabScrollPosition()

        // Hides the current page's menu while paused; onDestroy turns it back on.
        viewPager?.currentItem?.let {
            (adapter.getFragmentAt(it) as? BaseFragment)?.setMenuVisibility(false)
        }
    }

    /**
     * 画面非表示化
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.disposeSubscriptions()
    }

    /**
     * 画面破棄
     */
    override fun onDestroy() {
        viewPager?.currentItem?.let {
            (adapter.getFragmentAt(it) as? BaseFragment)?.setMenuVisibility(true)
        }
        super.onDestroy()
    }

    /**
     * 画面の状態を保存する
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same "content_type" key as the newInstance arguments and stores the enum
        // ordinal.
        outState.putInt("content_type", viewModel.getDisplayType().ordinal)
        outState.putSerializable("KEY_CURRENT_POSITION", viewModel.getCurrentPositionValue())
        super.onSaveInstanceState(outState)
        viewModel.saveInstanceState(outState)
    }

    /**
     * 既存のインスタンスに情報を再注入する
     */
    override fun restoreState(originalState: Bundle) {
        super.restoreState(originalState)
        viewModel.handleFollowType(originalState)
    }

    /**
     * 表示中の子画面へ通知する
     */
    override fun onPageStart() {
        super.onPageStart()
        // Falls back to page 0 when there is no pager.
        val fragment = adapter.getFragmentAt(viewPager?.currentItem ?: 0)

        if (fragment is NextVolumeItemInfoFragment) {
            fragment.onPageStart()
        }
    }

    /**
     * カテゴリのタブをViewPagerに設定する
     */
    fun setupTabs(categoryList: List<SectionItemViewModel>, position: Int){
        // The adapter is attached again on every call, so setupTabs can be called repeatedly with
        // a new category list.
        viewPager?.adapter = adapter

        // 全ページを保持する
        if(adapter.itemCount > 0){
            // A limit equal to the item count keeps every page alive. A count of 0 is skipped
            // because ViewPager2 rejects limits below 1, other than its default value.
            viewPager?.offscreenPageLimit = adapter.itemCount
        }

        pageChangeCallback?.let{
            // Removes the callback from the previous setupTabs call so that callbacks do not stack
            // up.
            viewPager?.unregisterOnPageChangeCallback(it)
        }

        // Selection is deferred to a later message so that it happens after the new adapter has
        // been set; the jump is not animated.
        viewPager?.post {
            selectPage(position)
        }

        // Local copies allow the nullable properties to be smart-cast inside the block.
        val tabLayout = tabLayout
        val viewPager = viewPager
        if (tabLayout != null && viewPager != null) {
            tabLayout.removeAllTabs()
            tabLayoutMediator?.detach()
            // autoRefresh is false, so the tabs are not rebuilt when adapter data changes and
            // setupTabs must be called again. Any old mediator is detached first so that only one
            // drives the tab layout.
            tabLayoutMediator = TabLayoutMediator(tabLayout, viewPager, false, true) { tab, position ->
                bindTabItem(categoryList, tab, position)
            }.also { it.attach() }

        }

        pageChangeCallback =
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // Every state change, including IDLE, marks the pager as dragging. The reset
                    // timer starts only when paging settles and no tab scroll holds the lock.
                    pageDragging = true
                    if (!scrollLocked &&
                        state == ViewPager2.SCROLL_STATE_IDLE
                    ) {
                        restartResetTimer()
                    }
                }

                // Loads the selected page unlocked and its neighbours locked. For example,
                // position 0 of 3 loads page 0 unlocked and page 1 locked, while position 2 of 3
                // loads page 2 unlocked and page 1 locked.
                override fun onPageSelected(position: Int) {
                    viewModel.setSelectedIndex(position)
                    highlightTab(position)
                    loadPageItem(position, categoryList, false)
                    if (position > 0) {
                        loadPageItem(position - 1, categoryList, true)
                    }
                    if (position < adapter.itemCount - 1) {
                        loadPageItem(position + 1, categoryList, true)
                    }
                }
            }

        pageChangeCallback?.let { viewPager?.registerOnPageChangeCallback(it) }
    }

    private fun bindTabItem(categoryList: List<SectionItemViewModel>, tab: TabLayout.Tab, position: Int) {
        val isFirstItem = position == 0
        val isLastItem = position == categoryList.size - 1
        // The first and last flags tell the custom view whether it sits at either end of the
        // strip.
        val customView = CategoryCustomView(requireContext(), isFirstItem, isLastItem)
        val categoryItem = categoryList[position]
        customView.setText(categoryItem.text)
        customView.tag = categoryItem.text
        tab.customView = customView

        // Only the last tab registers the layout listener, so the saved scroll offset is applied
        // once the final tab view has been laid out.
        if(position == categoryList.size - 1){
            customView.setOnGlobalLayoutListener {
                viewModel.applyTabScrollPosition()
            }
        }
    }

    /**
     * 指定番目のタブをViewPagerにロードする
     */
    private fun loadPageItem(position: Int, categoryList: List<SectionItemViewModel>, lockFlag: Boolean) {
        val fragment = adapter.getFragmentAt(position)
        // Positions whose fragment is not an info page, or that fall outside categoryList, are
        // ignored.
        if (fragment is NextVolumeItemInfoFragment) {
            val item = categoryList.getOrNull(position) ?: return
            // Only the unlocked, selected page updates the presenter's current position. A null
            // categoryId is passed as 0.
            if (!lockFlag) {
                viewModel.setCurrentPosition(position, item.categoryId?.value ?: 0)
            }
            fragment.setDisplayType(item.categoryId?.value ?: 0, viewModel.getDisplayType(), lockFlag)
        }
    }

    /**
     * タブの横スクロールを検出して計測する
     */
    private fun onScrollChanged(
        v: View,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // Only the first tab-strip scroll in each window is tracked, and only when the pager is
        // not moving.
        if (!scrollLocked && !pageDragging) {
            viewModel.trackHorizontalScroll()
            scrollLocked = true
            restartResetTimer()
        }
    }

    /**
     * スクロールイベントの検出フラグをリセットするタイマーを再起動する
     */
    private fun restartResetTimer() {
        // Removing the pending task first makes this restart the three-second countdown rather
        // than queue a second reset. Without a view, nothing is posted and both flags stay set.
        view?.let {
            it.removeCallbacks(resetTask)
            it.postDelayed(resetTask, TimeUnit.SECONDS.toMillis(3))
        }
    }

    /**
     * 選択されたタブに合わせてラベルの見た目を更新する
     */
    fun highlightTab(position: Int) {
        val tabLayout = tabLayout ?: return
        // Returns early when the tab layout has no child views.
        if (tabLayout.childCount == 0) return  // 子要素がない場合は処理しない
        // The tab at the given position is marked selected and every other tab unselected; tabs
        // without a CategoryCustomView are skipped.
        for (i in 0..tabLayout.tabCount) {
            val customView = tabLayout.getTabAt(i)?.customView as? CategoryCustomView
            customView?.updateSelection(position == i)
        }
    }

    /**
     * 表示中の子画面に選択されたAidを渡す
     */
    fun setSelectedAid(aid: String) {
        // Forwards only to the page currently shown, defaulting to page 0 when there is no pager.
        val fragment = adapter.getFragmentAt(viewPager?.currentItem ?: 0)

        if (fragment is NextVolumeItemInfoFragment) {
            fragment.onAidSelected(aid)
        }
    }

    /**
     * 表示順の切り替え用ダイアログを表示する
     */
    private fun showOrderDialog(currentDisplayType: NextVolumeDisplayType) {
        // The request key must match the key registered in onViewCreated, or the chosen order
        // never reaches applyDisplayType.
        val dialog =
            CommonSelectOrderView
                .newInstance(
                    "request_key_next_volume_order_view",
                    OrderViewScreenType.NEXT_VOLUME_ORDER,
                    currentDisplayType.getOrderValue()
                )
        showBottomSheetDialog(dialog)
    }

    /**
     * 表示順の種類に応じてソート表示と内部状態を更新する
     */
    fun updateSortLabel(newType: NextVolumeDisplayType) {
        // Only these two types change the label and the presenter; any other value leaves both
        // unchanged.
        when (newType) {
            NextVolumeDisplayType.FOLLOWED_SERIES_NEW_BOOK -> {
                binding?.textDisplayTypeText?.text = getString(R.string.garrano_nextvolume_itemlist_sort_list_followed_series)
                viewModel.setDisplayType(NextVolumeDisplayType.FOLLOWED_SERIES_NEW_BOOK)
            }
            NextVolumeDisplayType.RECOMMENDED_NEW_BOOK -> {
                binding?.textDisplayTypeText?.text = getString(R.string.garrano_nextvolume_itemlist_sort_list_recommended)
                viewModel.setDisplayType(NextVolumeDisplayType.RECOMMENDED_NEW_BOOK)
            }
            else -> {}
        }
    }

    /**
     * 指定位置のページを表示する
     */
    private fun selectPage(position: Int) {
        viewPager?.setCurrentItem(position, false)
    }

    /**
     * 現在表示中の子画面にダイアログ操作を委譲する
     */
    override fun onDialogButtonClick(
        buttonType: DialogComponent.DialogButton,
        isRightButton: Boolean,
        requestCode: Int,
        viewType: DialogAction?,
        bundle: Bundle?
    ) {
        // Dialog button events go only to the page currently shown, and only when it is an info
        // page.
        val fragment = adapter.getFragmentAt(viewPager?.currentItem ?: 0)

        if (fragment is NextVolumeItemInfoFragment) {
            fragment.dispatchAction(isRightButton, requestCode, viewType, bundle)
        }
    }

    /**
     * 表示中の子画面に指定Aidのロック状態を渡す
     */
    override fun updateItemState(aid: String, isLock: Boolean) {
        val fragment = adapter.getFragmentAt(viewPager?.currentItem ?: 0)

        if (fragment is NextVolumeItemInfoFragment) {
            fragment.setItemLocked(aid, isLock)
        }
    }

    /**
     * 指定位置の子画面のロック状態を設定する
     */
    fun setItemLocked(position: Int, isLock: Boolean){
        // Positions whose fragment is not an info page are ignored.
        val fragment = adapter.getFragmentAt(position)

        if (fragment is NextVolumeItemInfoFragment) {
            fragment.setItemLocked(isLock)
        }
    }

    /**
     * 現在位置と隣接タブのロック状態を同時に設定する
     */
    fun updateNeighborStates(position: Int) {
        // Unlocks the given page and locks its existing neighbours. For example, position 0 with 3
        // pages unlocks page 0 and locks page 1.
        setItemLocked(position, false)
        if (position > 0) setItemLocked(position - 1, true)
        if (position < adapter.itemCount - 1) setItemLocked(position + 1, true)
    }

    companion object {
        fun newInstance(type: NextVolumeDisplayType?): NextVolumeItemListFragment {
            val args =
                Bundle().apply {
                    // A null type leaves the arguments empty, so no content type is stored.
                    if (type != null) putInt("content_type", type.ordinal)
                }
            return NextVolumeItemListFragment().apply {
                arguments = args
            }
        }
    }
}
