package app.wishlist

import android.os.Bundle
import app.preference.PreferenceKeys
import app.repository.PreferenceRepository
import app.usecase.AnalyticsEvent
import app.usecase.GetCategoryUseCase
import app.usecase.RecyclerScrollListenerHelper
import app.util.LogUtils
import app.wishitem.tabs.WishItemListTabFragment
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.scene.wishitem.view.WishItemListSubFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 「お気に入り」画面のタブ（カテゴリ）とページを管理する。
 *
 * The first tab is the "all" tab (category id 0); the categories of the shelf follow it, only
 * the safe-search ones while safe search is on. Each page is a WishItemListSubFragment created
 * by WishItemListPagerAdapter.
 */
class WishItemPagerSource(
    private val view: WishItemListTabFragment,
    private val getCategoryUseCase: GetCategoryUseCase,
    private val preferenceRepository: PreferenceRepository,
    private val scrollTracker: RecyclerScrollListenerHelper
) {
    private val disposables = CompositeDisposable()

    /** タブに並べるカテゴリ（先頭は「すべて」） */
    private var categories: List<Category> = listOf()

    /** 表示中のページ */
    private var currentPage = 0

    /** 表示中のページのカテゴリID */
    private var currentCategoryId = 0

    private var isStarted = false

    fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState ?: return
        currentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE, 0)
        currentCategoryId = savedInstanceState.getInt(KEY_CURRENT_CATEGORY_ID, 0)
    }

    fun saveState(outState: Bundle) {
        outState.putInt(KEY_CURRENT_PAGE, currentPage)
        outState.putInt(KEY_CURRENT_CATEGORY_ID, currentCategoryId)
    }

    /**
     * カテゴリを読み込んでタブを作る。表示中のページは読み込み後も同じカテゴリのページにする。
     */
    fun start() {
        isStarted = true
        disposables.clear()
        val single = if (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)) {
            getCategoryUseCase.getCategoryListSafeSearch()
        } else {
            getCategoryUseCase.getCategoryList()
        }
        disposables.add(
            single
                .map { list -> listOf(allCategory()) + list.sortedBy { it.order } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    showCategories(list)
                }, { error ->
                    LogUtils.printError(error)
                    // Without the shelf categories only the "all" tab is shown.
                    showCategories(listOf(allCategory()))
                })
        )
    }

    fun stop() {
        isStarted = false
        disposables.clear()
        view.removeTabSelectedListener()
    }

    fun pause() {
        // Nothing is loading between pages; the sub pages keep their own state.
    }

    fun resume() {
        // A safe-search change while away changes the tabs, so they are built again.
        if (isStarted && categories.isNotEmpty()) {
            start()
        }
    }

    private fun showCategories(list: List<Category>) {
        categories = list
        // Same category as before if it is still there, otherwise the saved position.
        val index = list.indexOfFirst { it.categoryId.value == currentCategoryId }
        val initialPage = if (index >= 0) index else currentPage.coerceIn(0, list.size - 1)
        view.setCategories(list, initialPage)
    }

    fun getCount(): Int = categories.size

    /**
     * The page fragments the pager holds, keyed by page position.
     */
    fun getFragments(): MutableMap<Int, WishItemListSubFragment> {
        val pages = view.childFragmentManager.fragments.filterIsInstance<WishItemListSubFragment>()
        val map = mutableMapOf<Int, WishItemListSubFragment>()
        pages.take(getCount()).forEachIndexed { index, fragment -> map[index] = fragment }
        return map
    }

    fun updateTabPage(position: Int, categoryId: Int) {
        currentPage = position
        currentCategoryId = categoryId
    }

    fun onPageSelected(position: Int) {
        currentPage = position
        categories.getOrNull(position)?.let { currentCategoryId = it.categoryId.value }
    }

    fun onTabChanged() {
        scrollTracker.trackScroll(AnalyticsEvent.AnalyticsEventName.WISH_LIST_SCROLL)
    }

    fun onScrolled() {
        scrollTracker.trackScroll(AnalyticsEvent.AnalyticsEventName.WISH_LIST_SCROLL)
    }

    fun onPageDragStarted() {
        scrollTracker.trackScroll(AnalyticsEvent.AnalyticsEventName.WISH_LIST_SCROLL)
    }

    /**
     * The last tab has been laid out: the tab strip is shown from its start.
     */
    fun onLayoutReady() {
        view.tabLayout?.scrollTo(0, 0)
    }

    private fun allCategory() = Category(CategoryId(ALL_CATEGORY_ID), view.getString(com.lanretix.android.lismobookstore.R.string.wishlist_tab_all), 0, true)

    companion object {
        /** 「すべて」タブのカテゴリID */
        const val ALL_CATEGORY_ID = 0
        private const val KEY_CURRENT_PAGE = "key_wish_item_current_page"
        private const val KEY_CURRENT_CATEGORY_ID = "key_wish_item_current_category_id"
    }
}
