/*
 * Drives a tabbed list of next-volume items: it loads the category tabs, tracks which tab and
 * display type are active, and passes changes on to the hosting list fragment and the per-tab page
 * fragments. Categories are fetched on the IO scheduler, prefixed with an All tab, cached, and
 * then handed to the view on the main thread along with a tab index taken from the selection or
 * the current category. Tab state is carried across recreation by restoreState and
 * saveInstanceState. The tab scroll position is snapshotted with saveTabScrollPosition and
 * replayed with applyTabScrollPosition. Analytics events are sent for display type changes,
 * horizontal scrolls and button taps.
 */
package app.nextvolume

import android.os.Build
import android.os.Bundle
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.fragment.BaseScreenFragment
import com.lanretix.android.lismobookstore.scene.nextvolumeitemlist.view.NextVolumeItemInfoFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.model.NextVolumeDisplayType
import app.preference.PreferenceKeys
import app.repository.PreferenceRepository
import app.adapter.NextVolumeItemListFragment
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.GetCategoryUseCase
import app.util.LogUtils
import viewmodel.CurrentViewModel
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import app.viewmodel.SectionItemViewModel

class NextVolumeItemPresenter(
    private val view: NextVolumeItemListFragment,
    private val categoryUseCase: GetCategoryUseCase,
    private val preferenceRepository: PreferenceRepository,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) {
    /**
     * Null until it is set or restored; until then getDisplayType reports RECOMMENDED_NEW_BOOK.
     */
    private var displayType: NextVolumeDisplayType? = null
    private var currentPosition = CurrentViewModel()
    /**
     * Tab list from the last completed load, with the All tab at index 0; null before any load.
     */
    private var categories: List<SectionItemViewModel>? = null
    private var tabScrollPosition: Int? = null
    /**
     * Safe-search setting the cached categories were loaded with; refreshCategories reloads only
     * when the preference no longer matches it.
     */
    private var lastSafeSearch: Boolean? = null
    private val subscriptions = arrayListOf<Disposable>()
    /**
     * When set, refreshCategories opens this tab instead of looking up the current category.
     */
    private var selectedIndex: Int? = null

    fun getDisplayType(): NextVolumeDisplayType {
        return displayType ?: NextVolumeDisplayType.RECOMMENDED_NEW_BOOK
    }

    fun getCurrentPositionValue(): CurrentViewModel {
        return currentPosition
    }

    fun getCategoryCount(): Int {
        return categories?.size ?: 0
    }

    @Suppress("DEPRECATION")
    fun restoreState(savedInstanceState: Bundle?) {
        // Order of precedence is the saved bundle, then the value already held, then the fragment
        // arguments. A non-null bundle is read even without the key, because getInt then returns
        // 0, and missing arguments also read as 0.
        displayType = savedInstanceState?.getInt("content_type")?.let { NextVolumeDisplayType.fromValue(it) }
            ?: displayType
                    ?: NextVolumeDisplayType.fromValue(view.arguments?.getInt("content_type") ?: 0)
        view.updateSortLabel(getDisplayType())
        if (savedInstanceState != null) {
            currentPosition =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    savedInstanceState.getSerializable(
                        KEY_CURRENT_POSITION,
                        CurrentViewModel::class.java
                    ) as CurrentViewModel
                } else {
                    savedInstanceState.getSerializable(KEY_CURRENT_POSITION) as CurrentViewModel
                }
            tabScrollPosition = savedInstanceState.getInt(KEY_TAB_SCROLL_POSITION)
        }
    }

    fun disposeSubscriptions() {
        subscriptions.forEach { it.dispose() }
    }

    fun getVolumeFragments(): Map<Int, NextVolumeItemInfoFragment> {
        val map = mutableMapOf<Int, NextVolumeItemInfoFragment>()
        // Null or empty when this fragment has no parent or no page fragments have been created
        // yet.
        val fragments = view.parentFragment?.childFragmentManager?.fragments?.filterIsInstance<NextVolumeItemInfoFragment>()
        // page fragments are tagged "f" followed by their position
        categories?.forEachIndexed { index, _ ->
            fragments?.findLast { it.tag == "f$index" }?.let { map[index] = it }
        }
        // Only tabs whose page fragment currently exists appear. For three categories with pages 0
        // and 1 created, the map has keys 0 and 1.
        return map
    }

    fun setDisplayType(contentType: NextVolumeDisplayType) {
        displayType = contentType
    }

    fun applyDisplayType(contentType: NextVolumeDisplayType) {
        trackDisplayType(contentType)
        view.updateSortLabel(contentType)
        setDisplayType(contentType)
        val position = getCurrentPositionValue()
        // The cast gives null when the current tab has no info fragment, and then only the label
        // and the stored type change.
        val fragment = view.adapter.getFragmentAt(position.position) as? NextVolumeItemInfoFragment
        fragment?.setDisplayType(
            position.categoryId,
            getDisplayType(),
            force = false
        )
    }

    /**
     * Only the two new-book types produce an event.
     */
    private fun trackDisplayType(contentType: NextVolumeDisplayType) {
        when (contentType) {
            NextVolumeDisplayType.RECOMMENDED_NEW_BOOK -> {
                analyticsEventUseCase.sendEvent(AnalyticsEvent.Type.NEXT_VOLUME_RECOMMEND_NEW)
            }

            NextVolumeDisplayType.FOLLOWED_SERIES_NEW_BOOK -> {
                analyticsEventUseCase.sendEvent(AnalyticsEvent.Type.NEXT_VOLUME_FOLLOW_TITLE)
            }

            else -> {
                // no tracking for other types
            }
        }
    }

    fun setCurrentPosition(tabPosition: Int, categoryId: Int) {
        currentPosition.position = tabPosition
        currentPosition.categoryId = categoryId
    }

    fun refreshCategories() {
        // lastSafeSearch is null until a load finishes, so it differs from any Boolean the
        // preference returns, and the first call loads.
        if (lastSafeSearch != preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)) {
            // Read when the call is made, not when the asynchronous result arrives.
            val selectedLorvaNorIndex = selectedIndex ?: 0
            subscriptions += loadCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { list ->
                        view.setupTabs(
                            categoryList = list,
                            position = if (selectedIndex == null) {
                                // By the time this runs, categories already holds the new list,
                                // because loadCategories stores it before emitting. With tabs
                                // All(0), A(5) and B(9), current category 9 gives index 2.
                                // Category 7 gives -1, which takeIfValidIndex turns into 0.
                                categories?.indexOfFirst {
                                    it.categoryId?.value == currentPosition.categoryId
                                }?.takeIfValidIndex() ?: 0
                            } else {
                                selectedLorvaNorIndex.takeIfValidIndex()
                            }
                        )
                    }
                ) { LogUtils.printError(it) }
        }
    }

    // an index outside the loaded tabs falls back to the first tab and resets the scroll position
    private fun Int.takeIfValidIndex(): Int {
        // A null list rejects every index. Resetting tabScrollPosition makes
        // applyTabScrollPosition scroll the tab bar back to its start.
        return if (categories?.getOrNull(this) == null) {
            tabScrollPosition = 0
            0
        } else {
            this
        }
    }

    fun loadCategories(): Single<List<SectionItemViewModel>> {
        val safeSearchEnabled = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)
        val categoriesSingle = if (safeSearchEnabled) {
            categoryUseCase.getCategoryListSafeSearch()
        } else {
            categoryUseCase.getCategoryList()
        }
        // Prepends an All tab with CategoryId(0), so the loaded categories start at index 1.
        return categoriesSingle
            .map { category ->
                category.map {
                    SectionItemViewModel(
                        text = it.name,
                        categoryId = it.categoryId
                    )
                }
            }
            .map { list ->
                listOf(
                    SectionItemViewModel(
                        text = view.getString(R.string.bookapp_title_detail_tab_all),
                        categoryId = CategoryId(0)
                    )
                )
                    .plus(list)
                    .also {
                        // The list is cached inside map, so this runs only when the Single is
                        // subscribed and on the subscribing scheduler, which is the IO thread in
                        // refreshCategories. The flag is stored together with the list so that
                        // refreshCategories can tell when the list is stale.
                        categories = it
                        lastSafeSearch = safeSearchEnabled
                    }
            }
    }

    fun applyTabScrollPosition() {
        // Does nothing until a position has been restored or snapshotted.
        tabScrollPosition?.let {
            view.scrollPosition = it
        }
    }

    fun saveInstanceState(outState: Bundle) {
        // Only the scroll position is written here; restoreState reads it back under the same key.
        outState.putInt(KEY_TAB_SCROLL_POSITION, view.scrollPosition)
    }

    fun saveTabScrollPosition() {
        tabScrollPosition = view.scrollPosition
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    fun applySelectedIndex() {
        selectedIndex?.let {
            view.updateNeighborStates(it)
        }
    }

    /**
     * A missing follow_type reads as 0 before conversion. The selected tab is applied again only
     * when the followed-series list is shown and the event is an unfollow.
     */
    fun handleFollowType(arguments: Bundle) {
        // only the followed-series list reacts to an unfollow
        if (
            getDisplayType() == NextVolumeDisplayType.FOLLOWED_SERIES_NEW_BOOK &&
            BaseScreenFragment.FollowType.fromValue(
                arguments.getInt("follow_type", 0)
            ) == BaseScreenFragment.FollowType.UNFOLLOW
        ) {
            applySelectedIndex()
        }
    }

    fun trackHorizontalScroll() {
        val position = getCurrentPositionValue()
        val fragment = view.adapter.getFragmentAt(position.position) as? NextVolumeItemInfoFragment
        // A missing page fragment counts the same as a visible message, so the NO_ITEM event is
        // sent in both cases.
        if (fragment != null && !fragment.isMessageVisible()) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Type.NEXT_VOLUME_SCROLL_HORIZONTAL)
        } else {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Type.NEXT_VOLUME_NO_ITEM_SCROLL_HORIZONTAL)
        }
    }

    fun trackButtonType() {
        val position = getCurrentPositionValue()
        val fragment = view.adapter.getFragmentAt(position.position) as? NextVolumeItemInfoFragment
        // Uses the same item check as trackHorizontalScroll to pick between the two button events.
        if (fragment != null && !fragment.isMessageVisible()) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Type.NEXT_VOLUME_BUTTON_NEW_TYPE)
        } else {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.Type.NEXT_VOLUME_NO_ITEM_BUTTON_NEW_TYPE)
        }
    }

    companion object {
        /**
         * Bundle keys shared by restoreState and saveInstanceState.
         */
        private const val KEY_CURRENT_POSITION = "KEY_CURRENT_POSITION"
        private const val KEY_TAB_SCROLL_POSITION = "key_tab_scroll_position"
    }
}
