/*
 * Drives the category tab pager. It loads the category list, using the safe-search or the normal
 * variant according to the preference, puts an all tab first, sorts the rest by order, and passes
 * the list and a start tab to the view. It remembers the loaded categories, the safe-search value
 * they were loaded with, the tab scroll position and the tab index. loadItemsIfNeeded skips
 * reloading while that safe-search value is unchanged. initialize is expected to come first, and
 * release ends running loads and unregisters the tab listener.
 */
package app.recommend2

import android.os.Bundle
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.scene.wellaLio.view.WellaLioInfoFragment
import app.repository.PreferenceRepository
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.GetCategoryUseCase
import categoryitem.CategoryItemViewModel
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Single
import app.preference.PreferenceKeys
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.model.ViewType
import io.reactivex.rxjava3.disposables.Disposable
import wellaLio.WellaLioFragment

class RecommendTabPresenter(
    private val view: WellaLioFragment,
    private val categoryUseCase: GetCategoryUseCase,
    private val preferenceRepository: PreferenceRepository,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) {

    /**
     * Holds loads started by loadItemsIfNeeded; release disposes and clears them.
     */
    private val subscriptions = mutableListOf<Disposable>()
    private var categories: List<CategoryItemViewModel>? = null
    private var scrollPosition: Int? = null
    private var tabIndex: Int? = null
    private var viewType: ViewType = ViewType.FOR_YOU
    private var categoryId: Int? = null
    /**
     * Safe-search value the current categories were loaded with; null means nothing is loaded yet
     * or a load was cut short, which forces the next loadItemsIfNeeded to load again.
     */
    private var safeSearchEnabled: Boolean? = null

    /**
     * Each read sends the event through the use case and returns the value the use case returns.
     */
    val tabCategoryEventType: AnalyticsEvent.AnalyticsEventName
        get() = analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.RECOMMEND_LIST_TAB_CATEGORY)

    val scrollEventType: AnalyticsEvent.AnalyticsEventName
        get() = analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.RECOMMEND_LIST_SCROLL)

    val categoryCount: Int
        get() = categories?.size ?: 0

    fun isHorizontalScrollEnabled(): Boolean =
        analyticsEventUseCase.trackScroll(AnalyticsEvent.AnalyticsEventName.RECOMMEND_LIST_SCROLL_HORIZONTAL)

    fun setTabIndex(index: Int) {
        tabIndex = index
    }

    fun saveScrollPosition() {
        scrollPosition = view.getTabScrollX()
    }

    fun saveState(outState: Bundle) {
        // Saves the view's live scroll offset, not the remembered scrollPosition.
        outState.putInt(KEY_TAB_SCROLL_POSITION, view.getTabScrollX())
    }

    fun restoreScrollPosition() {
        view.registerTabListener()
        scrollPosition?.let(view::setTabScrollX)
    }

    fun applyTabIndex() {
        tabIndex?.let(view::loadAdjacentPages)
    }

    fun release() {
        // A load still running is ended here; loadItemsIfNeeded starts it again with the next view.
        if (subscriptions.any { !it.isDisposed }) safeSearchEnabled = null
        subscriptions.forEach { it.dispose() }
        subscriptions.clear()
        view.unregisterTabListener()
    }

    fun getRecommendFragmentsByTab(): Map<Int, WellaLioInfoFragment> {
        val fragments = linkedMapOf<Int, WellaLioInfoFragment>()
        // Child fragments are read only while the view is added; otherwise the result is an empty
        // map.
        val fragmentManager = view.takeIf { it.isAdded }?.childFragmentManager
        val childFragments = fragmentManager?.fragments?.filterIsInstance<WellaLioInfoFragment>()

        categories?.forEachIndexed { index, _ ->
            val fragment = childFragments?.lastOrNull { it.tag == "f$index" }
            if (fragment is WellaLioInfoFragment) {
                fragments[index] = fragment
            }
        }

        return fragments
    }

    fun initialize(
        viewType: ViewType,
        categoryId: Int?,
        savedInstanceState: Bundle?
    ) {
        // A restored bundle without the key gives 0 from getInt.
        if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getInt(KEY_TAB_SCROLL_POSITION)
        }
        this.viewType = viewType
        this.categoryId = categoryId
    }

    fun loadItemsIfNeeded() {
        val currentSafeSearch = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)
        // Returns early when categories were already loaded with the current setting, e.g. loaded
        // with true while the preference is still true.
        if (safeSearchEnabled != null && currentSafeSearch == safeSearchEnabled) {
            return
        }

        // Read when the load starts, not when it finishes.
        val fallbackIndex = tabIndex ?: 0
        subscriptions.add(
            loadCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ categoryList ->
                    val targetIndex = if (tabIndex == null) {
                        // Without a stored tab, the start is the tab whose id equals categoryId,
                        // else the all tab at 0; e.g. id 7 at position 3 gives 3. categories
                        // already holds the new list because loadCategories sets it before
                        // emitting.
                        categories?.indexOfFirst { category ->
                            category.categoryId.value == categoryId
                        }?.takeIf { it >= 0 } ?: 0
                    } else {
                        val currentCategories = categories
                        // A stored index past the new list, e.g. 5 with 4 tabs, falls back to 0
                        // and resets the saved scroll.
                        if (currentCategories?.getOrNull(fallbackIndex) == null) {
                            scrollPosition = 0
                            0
                        } else {
                            fallbackIndex
                        }
                    }
                    view.setupPager(
                        categoryList,
                        viewType,
                        targetIndex
                    )
                }, CategoryLoadErrorLogger)
        )
    }

    /**
     * Fixed page id per view type; both ranking types share one id.
     */
    val trackingPageId: String
        get() = when (viewType) {
            ViewType.FOR_YOU -> "1030210014"
            ViewType.FREE -> "1030210020"
            ViewType.SALE -> "1030210021"
            ViewType.RANKING_BOX,
            ViewType.FREE_RANKING -> "1030210023"
            ViewType.UNLIMITED_BOX -> "1030210024"
        }

    /**
     * The preference is read once here, so the stored safeSearchEnabled matches the list that was
     * actually requested.
     */
    fun loadCategories(): Single<List<CategoryItemViewModel>> {
        val useSafeSearch = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)
        return (if (useSafeSearch) categoryUseCase.getCategoryListSafeSearch() else categoryUseCase.getCategoryList())
            .map(CategoryMapper)
            .map { categoryList ->
                val title = view.getString(R.string.bookapp_title_detail_tab_all)
                // The all tab has id 0 and index 0 and always comes first, ahead of the sorted
                // categories.
                val defaultCategory = CategoryItemViewModel(
                    text = title,
                    categoryId = CategoryId(0),
                    index = 0
                )
                (listOf(defaultCategory) + categoryList.sortedWith(CategoryOrderComparator())).also {
                    // Presenter state is written as the list is produced, before the subscriber
                    // gets it.
                    categories = it
                    safeSearchEnabled = useSafeSearch
                }
            }
    }

    companion object {
        private const val KEY_TAB_SCROLL_POSITION = "key_tab_scroll_position"
    }
}
