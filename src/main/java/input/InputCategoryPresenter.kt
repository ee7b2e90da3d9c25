/*
 * Drives the category filter screen. bindCategories restores the selection from saved state or the
 * caller's list, then loads categories and shows them with a row marked selected when its id is in
 * the selection. Rows call toggleCategory to add or remove entries, and confirmSelection hands the
 * selection back sorted by categoryIndex before going back; saveState stores the same sorted list.
 * Toggles and scrolls send analytics events, and for SEARCH and SHELF launches a performance timer
 * runs from binding until the categories arrive.
 */
package input

import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.scene.input.CategoryItemViewModel
import com.lanretix.android.lismobookstore.scene.input.view.InputCategoryActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import logging.Logger
import app.usecase.AnalyticsEvent
import app.usecase.DisplayInputCategoryUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollListenerHelper
import app.usecase.RecyclerViewBinder

class InputCategoryPresenter(
    private val view: InputCategoryActivity,
    private val displayInputCategoryUseCase: DisplayInputCategoryUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEventUseCase: RecyclerScrollListenerHelper,
) {
    companion object {
        /**
         * Error handler for the category stream: failures are only logged, so no categories are
         * shown and the timer is not stopped.
         */
        private val LogErrorAction = { error: Throwable ->
            Logger.error(error)
        }

        /**
         * Bundle key under which saveState writes and bindCategories reads the sorted selection.
         */
        private const val KEY_SAVE_STATE = "key_input_category"
    }

    /**
     * Set at the end of bindCategories; until then it is null and screenId yields the non-SEARCH
     * value.
     */
    private var currentPattern: InputCategoryActivity.LaunchPattern? = null
    private val subscriptions: MutableList<Disposable> = mutableListOf()
    /**
     * Current selection in insertion order; sorting by categoryIndex happens only when the list
     * leaves the presenter.
     */
    private val selectedItems: MutableList<CategoryItemViewModel> = mutableListOf()

    /**
     * SEARCH gives one id; SHELF, any other pattern or an unset pattern gives the other.
     */
    val screenId: String
        get() = when (currentPattern) {
            InputCategoryActivity.LaunchPattern.SEARCH -> "1030210106"
            else -> "1030210058"
        }

    /**
     * Passed to the helper; each call sends the scroll filter event, whichever RecyclerView is
     * passed.
     */
    private val scrollListener: RecyclerViewBinder = object : RecyclerViewBinder {
        override fun bindRecyclerView(recyclerView: RecyclerView) {
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_SCROLL)
        }
    }

    /**
     * Both methods pass the nullable RecyclerView to the helper unchanged.
     */
    fun registerScrollListener(recyclerView: RecyclerView?) =
        analyticsEventUseCase.addScrollListener(recyclerView, scrollListener)

    fun removeScrollListener(recyclerView: RecyclerView?) =
        analyticsEventUseCase.unregisterRecyclerView(recyclerView)

    /**
     * Matches the item's categoryId against each ApiServiceEntity category value converted to Int;
     * an id that matches none returns early and sends nothing.
     */
    private fun trackCategoryFilter(item: CategoryItemViewModel) {
        analyticsEventUseCase.sendEvent(
            when (item.categoryId) {
                ApiServiceEntity.Category.BUSINESS.value.toInt() ->
                    AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_BUSINESS
                ApiServiceEntity.Category.HOBBIES.value.toInt() ->
                    AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_HOBBIES
                ApiServiceEntity.Category.NOVEL.value.toInt() ->
                    AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_NOVEL
                ApiServiceEntity.Category.MAGAZINE.value.toInt() ->
                    AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_MAGAZINE
                ApiServiceEntity.Category.LADIES_COMICS.value.toInt() ->
                    AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_COMIC_LADIES
                ApiServiceEntity.Category.MENS_COMICS.value.toInt() ->
                    AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_COMICS_MENS
                ApiServiceEntity.Category.LITE_NOVEL.value.toInt() ->
                    AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_LIGHT_NOVEL
                ApiServiceEntity.Category.BL.value.toInt() ->
                    AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_BL
                ApiServiceEntity.Category.MONTH.value.toInt() ->
                    AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_GRAVURE
                ApiServiceEntity.Category.ADULT_LADIES.value.toInt() ->
                    AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_ADULT_LADIES
                ApiServiceEntity.Category.ADULT_MENS.value.toInt() ->
                    AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_ADULT_MENS
                else -> return
            },
        )
    }

    /**
     * SEARCH and SHELF map to their performance screens; null or any other pattern yields null,
     * which skips both start and stop.
     */
    private fun toAnalyticsPattern(
        pattern: InputCategoryActivity.LaunchPattern?,
    ): MonitorPerformanceUseCase.Screen? = when (pattern) {
        InputCategoryActivity.LaunchPattern.SEARCH ->
            MonitorPerformanceUseCase.Screen.SEARCH_FILTER_CATEGORY
        InputCategoryActivity.LaunchPattern.SHELF ->
            MonitorPerformanceUseCase.Screen.TITLE_FILTER_CATEGORY
        else -> null
    }

    /**
     * Builds one row per category; isSelected is true when its id appears in selectedItems, so the
     * selection restored in bindCategories decides which boxes start checked.
     */
    private fun toCategoryItems(from: List<Category>): List<CategoryItemViewModel> = from.map {
        CategoryItemViewModel(
            categoryId = it.categoryId.value,
            categoryName = it.name,
            categoryIndex = it.order,
            isIncludedInSafeSearch = it.isIncludedInSafeSearch,
            isSelected = it.categoryId.value in selectedItems.map { item ->
                item.categoryId
            },
        )
    }

    /**
     * Sends the analytics event first, then flips membership by categoryId rather than by object
     * equality, so a restored copy of a row still matches.
     */
    fun toggleCategory(category: CategoryItemViewModel) {
        trackCategoryFilter(category)
        if (category.categoryId in selectedItems.map { it.categoryId }) {
            // Only one entry with this id is removed per toggle, even if duplicates were added.
            val removeItem = selectedItems.filter { it.categoryId == category.categoryId }
            removeItem.lastOrNull()?.let { selectedItems.remove(it) }
        } else {
            selectedItems.add(category)
        }
    }

    fun goBack() {
        view.onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Returns the selection sorted by categoryIndex, e.g. indices 3, 1, 2 become 1, 2, 3, then
     * leaves the screen through the back dispatcher.
     */
    fun confirmSelection() {
        view.setResultCategories(
            ArrayList(
                selectedItems.sortedWith(
                    compareBy(CategoryItemViewModel::categoryIndex),
                ),
            ),
        )
        view.onBackPressedDispatcher.onBackPressed()
    }

    fun bindCategories(
        selectedList: List<CategoryItemViewModel>,
        isShowAdult: Boolean,
        savedInstanceState: Bundle?,
        pattern: InputCategoryActivity.LaunchPattern?,
    ) {
        val analyticsPattern = toAnalyticsPattern(pattern)
        if (analyticsPattern != null) {
            monitorPerformanceUseCase.start(analyticsPattern)
        }
        // A null bundle means a fresh start, so the caller's list becomes the selection; otherwise
        // the saved list wins, falling back to selectedList if the key is missing.
        if (savedInstanceState == null) {
            selectedItems.addAll(selectedList)
        } else {
            // API 33 and later use the type-checked getParcelableArrayList; older versions use the
            // deprecated untyped form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                selectedItems.addAll(
                    savedInstanceState.getParcelableArrayList(
                        KEY_SAVE_STATE,
                        CategoryItemViewModel::class.java,
                    )
                        ?: selectedList,
                )
            } else {
                @Suppress("DEPRECATION")
                val viewModels = savedInstanceState.getParcelableArrayList<CategoryItemViewModel>(
                    KEY_SAVE_STATE,
                )
                selectedItems.addAll(viewModels ?: selectedList)
            }
        }
        // map runs on the io scheduler chosen by subscribeOn, so toCategoryItems reads
        // selectedItems off the main thread; results come back on the main thread.
        subscriptions += displayInputCategoryUseCase.getCategory(isShowAdult)
            .map {
                toCategoryItems(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    view.showCategories(it)
                    // Stops when the categories arrive.
                    if (analyticsPattern != null) {
                        monitorPerformanceUseCase.stop(analyticsPattern)
                    }
                },
                LogErrorAction,
            )
        currentPattern = pattern
    }

    /**
     * Stores a sorted copy so a recreated screen gets the same selection back through
     * bindCategories.
     */
    fun saveState(outState: Bundle) {
        outState.putParcelableArrayList(
            KEY_SAVE_STATE,
            ArrayList(selectedItems.sortedBy(CategoryItemViewModel::categoryIndex)),
        )
    }
}
