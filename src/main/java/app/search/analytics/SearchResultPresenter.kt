package app.search.analytics

import search.items.NoResultViewHolder
import search.items.FilterViewHolder
import search.items.SearchItem
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.ListStyle
import app.list.ListPosition
import app.list.ListType
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSearchResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.usecase.DisplaySearchResultUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DisplayTitleCellUseCase
import com.lanretix.android.lismobookstore.fragment.FilterDialogFragment
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewHolder
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import com.lanretix.android.lismobookstore.scene.component.FilterSettingItemView
import com.lanretix.android.lismobookstore.scene.component.FilterSettingView
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.searchresult.view.SearchResultDisplayControlView
import com.lanretix.android.lismobookstore.scene.searchresult.view.SearchResultFragment
import app.binding.SearchResultDescriptionBinding
import app.binding.SearchResultFilterItemBinding
import app.model.SearchConditions
import app.model.LockStatus
import app.model.SearchCriteria
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.toObservable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.math.BigDecimal
import logging.Logger
import rxutil.RxUtil
import sort.ShelfSortOrder
import sort.SortDialogType
import sort.StoreSortOrder
import sort.SortOrder
import app.cell.listener.TitleCellListener
import app.usecase.AddSavedSearchCriteriaUseCase
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.AnalyticsEvent as AnalyticsUseCase
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.GetSavedSearchCriteriaUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerViewBinder as ScrollEventListener
import app.usecase.ShelfSearchUseCase
import app.usecase.StoreSearchUseCase
import scene.search.model.DescriptionViewModel
import scene.search.model.FilterViewModel
import scene.search.model.SearchDisplayOrder
import scene.search.model.SearchDisplayTarget
import scene.search.model.SearchResultItemType
import scene.search.model.SearchResultViewModel
import scene.search.model.SelectTabTarget

/**
 * Listens to the display control bar, the filter row, title cells and the filter setting panel,
 * and also serves the fragment's adapter through onCreateViewHolder, onBindViewHolder and
 * getItemType. The scroll helper, analytics event type and scroll listener are imported under
 * aliases, and the code refers to them only by those aliases.
 */
class SearchResultPresenter(
    view: SearchResultFragment,
    searchCriteria: SearchCriteria,
    displaySearchResultUseCase: DisplaySearchResultUseCase,
    val displayTitleCellUseCase: DisplayTitleCellUseCase,
    val storeSearchUseCase: StoreSearchUseCase,
    val shelfSearchUseCase: ShelfSearchUseCase,
    val getSavedSearchCriteriaUseCase: GetSavedSearchCriteriaUseCase,
    val addSavedSearchCriteriaUseCase: AddSavedSearchCriteriaUseCase,
    val measureFpsUseCase: MeasureFpsUseCase,
    val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase,
    val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    analyticsUseCase: AnalyticsUseCase,
    analyticsEventUseCase: AnalyticsEventUseCase
) : SearchResultDisplayControlView.Listener, FilterViewHolder.FilterListener, TitleCellListener, FilterSettingView.InputListener {

    val fragment = view
    var criteria = searchCriteria
    val displaySearch = displaySearchResultUseCase
    val analytics = analyticsUseCase
    val analyticsEvent = analyticsEventUseCase
    /**
     * Cells per grid row. bindCell groups items into rows of this size, and placeholder lists hold
     * columnCount × 20 cells, for example 60 cells for 3 columns.
     */
    val columnCount = view.resources.getInteger(R.integer.search_result_column_count)

    /**
     * The starting mode depends on login: logged-in users get the store/shelf tab layout and
     * others the store/free layout. loadShelf may later switch it to ORDER_BUTTON or NONE, and
     * saveState writes it to the bundle.
     */
    var viewMode = if (displaySearch.isLoggedIn()) {
        SearchResultDisplayControlView.ViewMode.ORDER_BUTTON_STORE_SHELF_TAB
    } else {
        SearchResultDisplayControlView.ViewMode.ORDER_BUTTON_STORE_FREE_TAB
    }
    /**
     * One model per tab. Store and free start sorted by popularity and shelf by purchase date.
     * applyFilter and reloadIfNeeded replace these objects outright, and getViewModelFor always
     * returns the current one.
     */
    var storeViewModel = SearchResultViewModel(SearchDisplayOrder.Store(StoreSortOrder.POPULARITY))
    var freeViewModel = SearchResultViewModel(SearchDisplayOrder.Store(StoreSortOrder.POPULARITY))
    var shelfViewModel = SearchResultViewModel(SearchDisplayOrder.Shelf(ShelfSortOrder.PURCHASE_DATE))
    /**
     * The tab on screen. Methods that take no explicit target act on this tab.
     */
    var displayTarget = SearchDisplayTarget.STORE
    /**
     * Store loads and shelf queries; cleared by every search.
     */
    val disposables = CompositeDisposable()
    /**
     * Only the save request; cleared at destroy.
     */
    private val saveDisposables = CompositeDisposable()
    /**
     * Holds the chunked shelf cell building that createShelfTabItems starts. loadShelf clears it
     * before each shelf query, and cancelAllLoads and onDestroy clear it as well; search does not
     * clear it.
     */
    val shelfDisposables = CompositeDisposable()
    /**
     * Baselines for reloadIfNeeded. lockState keeps the lock status and lastLoggedIn keeps the
     * result of isSafeSearchEnabled from the last check. Both are set at the end of onViewCreated
     * and after a reset in reloadIfNeeded. If either value differs from the current one, every tab
     * is reset and the shown tab reloads.
     */
    var lockState: LockStatus = LockStatus.Lock
    var lastLoggedIn: Boolean = true

    /**
     * The last store-type order chosen in the sort dialog on STORE or FREE. onTabClicked copies it
     * onto the other store-type tab, so both tabs share one sort. It stays null until the first
     * store-type sort.
     */
    var lastOrder: SearchDisplayOrder? = null

    /**
     * Read back from the bundle; when true, restoreFilterSetting reopens the filter setting panel.
     */
    var showDrawer = false

    /**
     * Set only after a successful save and cleared by every filter change. updateSaveButton shows
     * the save button on STORE only while this flag is false.
     */
    var isSearchCriteriaSaved = false

    /**
     * Passed to every title cell that bindCell binds. Whatever boolean the cell reports, it stops
     * the FPS measurement that bindCell may have started.
     */
    val onLoginChange: (Boolean) -> Unit = {
        measureFpsUseCase.stopMeasure(MeasureFpsUseCase.Target.DISPLAY_SEARCH_RESULT)
    }

    /**
     * registerScrollListener attaches this listener to the list, and each onScrolled call sends
     * one vertical-scroll analytics event.
     */
    val scrollListener: ScrollEventListener = object : ScrollEventListener {
        override fun onScrolled(recyclerView: RecyclerView) {
            analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_VERTICAL_SCROLL)
        }
    }

    companion object

    /**
     * saveSearchCriteria's error handler matches this type and shows a fixed message dialog for
     * it.
     */
    class SaveSearchCriteriaException : Throwable()

    /**
     * Removes the placeholder cells and keeps the real title cells in their order.
     * showStoreListItems calls it before appending a follow-on page, so earlier pages stay on
     * screen.
     */
    fun removeLoadingCellsFor(searchTarget: SearchDisplayTarget) {
        val viewModel = getViewModelFor(searchTarget)
        /**
         * A fresh ArrayList is assigned because showStoreListItems appends to items afterwards.
         */
        viewModel.items = ArrayList(viewModel.items.filter { it !is TitleCellViewModel.AnimatedTitleCellViewModel })
    }

    /**
     * Builds one shelf cell from a local title entity. createShelfTabItems calls it once per
     * entity, in order.
     */
    fun mapTitleEntity(shelfEntity: Entities.SearchResultTitleEntity): Single<TitleCellViewModel> {
        return displayTitleCellUseCase.createSearchResultCell(shelfEntity)
    }

    /**
     * Disposes every subscription held in disposables, both store page loads and the shelf query.
     * The CompositeDisposable can still take new subscriptions afterwards.
     */
    fun cancelPendingLoads() {
        disposables.clear()
    }

    /**
     * Reads back the state that saveState wrote. A null bundle leaves every field at its
     * constructor value. The int and boolean keys fall back to 0 and false when absent.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.run {
            storeViewModel.totalHits = getInt("key_store_total_hits")
            freeViewModel.totalHits = getInt("key_free_total_hits")
            shelfViewModel.totalHits = getInt("key_shelf_total_hits")
            showDrawer = getBoolean("key_show_drawer")
            // API 33 added the typed getSerializable overload, and older releases use the untyped
            // call with a cast. In both branches the target, view mode, criteria and the three
            // orders are cast as non-null, so a bundle missing those keys throws. Descriptions and
            // filters may come back null.
            if (Build.VERSION.SDK_INT >= 33) {
                displayTarget = getSerializable("key_display_target", SearchDisplayTarget::class.java) as SearchDisplayTarget
                viewMode = getSerializable(
                    "key_display_control_view_mode",
                    SearchResultDisplayControlView.ViewMode::class.java
                ) as SearchResultDisplayControlView.ViewMode
                criteria = getSerializable("key_search_criteria", SearchCriteria::class.java) as SearchCriteria
                storeViewModel.order = getSerializable("key_store_order", SearchDisplayOrder::class.java) as SearchDisplayOrder
                freeViewModel.order = getSerializable("key_free_order", SearchDisplayOrder::class.java) as SearchDisplayOrder
                shelfViewModel.order = getSerializable("key_shelf_order", SearchDisplayOrder::class.java) as SearchDisplayOrder
                storeViewModel.description = getSerializable("key_store_description_view_model", DescriptionViewModel::class.java)
                freeViewModel.description = getSerializable("key_free_description_view_model", DescriptionViewModel::class.java)
                shelfViewModel.description = getSerializable("key_shelf_description_view_model", DescriptionViewModel::class.java)
                storeViewModel.filter = getSerializable("key_store_filter_view_model", FilterViewModel::class.java)
                freeViewModel.filter = getSerializable("key_free_filter_view_model", FilterViewModel::class.java)
                shelfViewModel.filter = getSerializable("key_shelf_filter_view_model", FilterViewModel::class.java)
            } else {
                displayTarget = this.getSerializable("key_display_target") as SearchDisplayTarget
                viewMode = this.getSerializable("key_display_control_view_mode") as SearchResultDisplayControlView.ViewMode
                criteria = this.getSerializable("key_search_criteria") as SearchCriteria
                storeViewModel.order = this.getSerializable("key_store_order") as SearchDisplayOrder
                freeViewModel.order = this.getSerializable("key_free_order") as SearchDisplayOrder
                shelfViewModel.order = this.getSerializable("key_shelf_order") as SearchDisplayOrder
                storeViewModel.description = this.getSerializable("key_store_description_view_model") as? DescriptionViewModel
                freeViewModel.description = this.getSerializable("key_free_description_view_model") as? DescriptionViewModel
                shelfViewModel.description = this.getSerializable("key_shelf_description_view_model") as? DescriptionViewModel
                storeViewModel.filter = this.getSerializable("key_store_filter_view_model") as? FilterViewModel
                freeViewModel.filter = this.getSerializable("key_free_filter_view_model") as? FilterViewModel
                shelfViewModel.filter = this.getSerializable("key_shelf_filter_view_model") as? FilterViewModel
            }
        }
    }

    /**
     * Writes the display target, view mode and criteria, plus each tab's order, total hits,
     * description and filter. Title cells are not written, so after a restore onViewCreated
     * reloads the shown tab when it holds no real cells.
     */
    fun saveState(outState: Bundle) {
        outState.run {
            putSerializable("key_display_target", displayTarget)
            putSerializable("key_display_control_view_mode", viewMode)
            putSerializable("key_search_criteria", criteria)
            putSerializable("key_store_order", storeViewModel.order)
            putSerializable("key_free_order", freeViewModel.order)
            putSerializable("key_shelf_order", shelfViewModel.order)
            putInt("key_store_total_hits", storeViewModel.totalHits)
            putInt("key_free_total_hits", freeViewModel.totalHits)
            putInt("key_shelf_total_hits", shelfViewModel.totalHits)
            putSerializable("key_store_description_view_model", storeViewModel.description)
            putSerializable("key_free_description_view_model", freeViewModel.description)
            putSerializable("key_shelf_description_view_model", shelfViewModel.description)
            putSerializable("key_store_filter_view_model", storeViewModel.filter)
            putSerializable("key_free_filter_view_model", freeViewModel.filter)
            putSerializable("key_shelf_filter_view_model", shelfViewModel.filter)
            val activity = fragment.activity
            // The drawer flag is written only when the host is ShelfActivity; in other hosts
            // restoreState reads false.
            if (activity is ShelfActivity) {
                putBoolean("key_show_drawer", activity.isDrawerOpen())
            }
        }
    }

    /**
     * Handles the sort dialog result. The chosen position arrives under result_new_order_position
     * and is read as a store order or a shelf order, matching the kind of order the current tab
     * already has. The matching analytics event is sent before the new order is built.
     */
    fun onSortResult(bundle: Bundle) {
        val viewParam = getViewModelFor(displayTarget)
        val oldOrder = viewParam.order
        val newOrder = when (oldOrder) {
            is SearchDisplayOrder.Store -> {
                val newSortType = StoreSortOrder.fromPosition(bundle.getInt("result_new_order_position"))
                logStoreSortEvent(displayTarget, newSortType)
                SearchDisplayOrder.Store(newSortType)
            }

            is SearchDisplayOrder.Shelf -> {
                val newSortType = ShelfSortOrder.fromPosition(bundle.getInt("result_new_order_position"))
                logShelfSortEvent(newSortType)
                SearchDisplayOrder.Shelf(newSortType)
            }
        }

        // Only store-type orders are remembered; onTabClicked applies them when switching
        // between STORE and FREE.
        if (displayTarget != SearchDisplayTarget.SHELF) {
            lastOrder = newOrder
        }
        // totalHits is set to zero, so the control bar shows 0 until the reload's response sets it
        // again. The list scrolls to the top before reload replaces the cells with placeholders.
        getViewModelFor(displayTarget).order = newOrder
        getViewModelFor(displayTarget).totalHits = 0
        fragment.dismissSortDialog()
        fragment.scrollToTop(displayTarget)

        updateDisplayControl(viewMode)
        reload(displayTarget)
    }

    /**
     * Any argument left null keeps the value already in criteria, so a dialog can change one
     * condition alone. For example, applyFilter(filterPriceRange = x) keeps the old categories,
     * keyword match and flags. The keyword match falls back to UNSPECIFIED when neither the
     * argument nor criteria has one.
     */
    fun applyFilter(
        filterPriceRange: SearchConditions.CriteriaType? = null,
        filterCategoryList: List<Category>? = null,
        filterUnlimitedOnly: SearchConditions.KeywordMatch? = null,
        filterAdditionalFilter: Set<SearchConditions.ConditionFlag>? = null
    ) {
        val oldCriteria = criteria
        val safeSearchStatus = getSafeSearchState()
        val updatedPriceRange = filterPriceRange ?: oldCriteria.searchFilter?.criteriaType
        val updatedCategoryList = filterCategoryList ?: oldCriteria.searchFilter?.categories
        // With safe search on, only categories allowed under safe search are kept
        val updatedCategoryListWithSafeFilter = updatedCategoryList?.filter {
            // Example: with safe search ON, categories A (included in safe search) and B (not
            // included) leave [A]; with OFF both stay. A null list stays null.
            safeSearchStatus == SearchConditions.AdultFilter.OFF || it.isIncludedInSafeSearch
        }?.let { ArrayList(it) }
        val updatedUnlimitedOnly = filterUnlimitedOnly ?: oldCriteria.searchFilter?.keywordMatch ?: SearchConditions.KeywordMatch.UNSPECIFIED
        val updatedAdditionalFilter = filterAdditionalFilter ?: oldCriteria.searchFilter?.flags
        // The adult filter always takes the current setting, never the value stored in the old
        // criteria.
        val updatedFilterInfoModel = SearchConditions(
            adultFilter = safeSearchStatus,
            criteriaType = updatedPriceRange,
            categories = updatedCategoryListWithSafeFilter,
            keywordMatch = updatedUnlimitedOnly,
            flags = updatedAdditionalFilter
        )
        // updateFilter rebuilds criteria with only the word, so the criteria id and saved date are new.
        updateFilter(updatedFilterInfoModel)

        // The store and free models are rebuilt without cells but keep their sort orders, and the
        // shelf model is left alone. Only the shown tab reloads now; onTabClicked reloads another
        // tab once it is opened and holds no real cells.
        storeViewModel = SearchResultViewModel(storeViewModel.order)
        freeViewModel = SearchResultViewModel(freeViewModel.order)

        reload(displayTarget)
        // The filter setting panel reopens with the new conditions. The save button can appear
        // again on STORE because the new criteria has not been saved.
        showFilter(criteria.searchFilter)
        isSearchCriteriaSaved = false
        updateSaveButton(displayTarget)
    }

    /**
     * Binds one grid row. Items are chunked into rows of columnCount, and the adapter position is
     * moved past the header rows that showItems put first. Example: with columnCount 2, five items
     * give rows [2, 2, 1]; with both filter and description present, position 2 is row 0 (TOP) and
     * position 4 is row 2 (BOTTOM). A position past the last row binds nothing.
     */
    fun bindCell(holder: TitleCellViewHolder, position: Int, searchTarget: SearchDisplayTarget) {
        val viewParam = getViewModelFor(searchTarget)
        val itemCollection = viewParam.items.chunked(columnCount)
        // The filter and description rows come before the title rows
        val itemIndex =
            position - (if (viewParam.filter == null && viewParam.description == null) 0 else if (viewParam.filter != null && viewParam.description != null) 2 else 1)
        val item = itemCollection.getOrNull(itemIndex) ?: return

        // A lone row is both top and bottom. Otherwise the first row is TOP, the last is BOTTOM
        // and the rest are MIDDLE.
        holder.bind(
            item,
            if (itemCollection.size == 1) {
                ListPosition.TOP_BOTTOM
            } else if (itemIndex == 0) {
                ListPosition.TOP
            } else if (itemIndex == itemCollection.size - 1) {
                ListPosition.BOTTOM
            } else {
                ListPosition.MIDDLE
            },
            ListStyle.LIST,
            columnCount,
            onLoginChange
        )
        // createStoreCells puts the measure_fps marker on the first store cell. Binding any row
        // while a marker is present starts the measurement, then the markers are removed so later
        // binds do not start it again.
        val originalCollection = viewParam.items
        if (originalCollection.isNotEmpty()) {
            val hasMeasureAttribute = originalCollection.any { originalDatum ->
                originalDatum.extras.containsKey("measure_fps")
            }

            if (hasMeasureAttribute) {
                measureFpsUseCase.startMeasure(MeasureFpsUseCase.Target.DISPLAY_SEARCH_RESULT)
                viewParam.items.forEach { datum ->
                    datum.extras.remove("measure_fps")
                }
            }
        }
    }

    /**
     * Bookmark, download and selection changes from cells are not acted on by this screen.
     */
    override fun onTitleBookmarkChanged(bookmark: Boolean, viewModel: TitleCellViewModel) {
        // Ignore
    }

    override fun onTitleDownloadChanged(downloaded: Boolean, viewModel: TitleCellViewModel) {
        // Ignore
    }

    override fun onTitleSelectionChanged(selected: Boolean, viewModel: TitleCellViewModel) {
        // Ignore
    }

    /**
     * Taps on placeholder cells are ignored. A real cell opens title detail by its collection id
     * and sends an analytics event.
     */
    override fun onTitleClicked(viewModel: TitleCellViewModel) {
        if (viewModel !is TitleCellViewModel.AnimatedTitleCellViewModel) {
            fragment.showTitleDetail(viewModel.collectionId.value)
            analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_SEARCH_TARGET)
        }
    }

    /**
     * Closes the filter panel and reloads the shown tab with criteria as it already stands; this
     * method does not change criteria.
     */
    override fun onFilterApplyClick() {
        fragment.dismissFilterSetting()
        reload(displayTarget)
        isSearchCriteriaSaved = false
        updateSaveButton(displayTarget)
        analyticsEvent.send(AnalyticsUseCase.Event.FILTER_SEARCH_RESULT_FILTER_THIS_CRITERIA)
    }

    /**
     * Starts a load of one page for the given tab. searchRange is 1-based and inclusive, for
     * example 1..100 for the first page. isScroll marks a follow-on page, so earlier cells are
     * kept. activityState and smoothScroll matter only for the shelf.
     */
    fun search(
        searchTarget: SearchDisplayTarget,
        searchRange: IntRange,
        activityState: Boolean = false,
        isScroll: Boolean = false,
        smoothScroll: Boolean = true
    ) {
        // This clears every subscription in disposables, including a pending shelf load, so only
        // the latest search can update a view model. Shelf cell building lives in
        // shelfDisposables and is cleared by loadShelf itself.
        cancelPendingLoads()
        val viewParam = getViewModelFor(searchTarget)

        // Only STORE writes the load-test start line; FREE uses the same loadStore path without
        // it.
        when (searchTarget) {
            SearchDisplayTarget.STORE -> {
                logSearchStart()
                loadStore(searchTarget, viewParam, searchRange, isScroll)
            }

            SearchDisplayTarget.FREE -> {
                loadStore(searchTarget, viewParam, searchRange, isScroll)
            }

            SearchDisplayTarget.SHELF -> {
                loadShelf(viewParam, activityState, smoothScroll)
            }
        }
    }

    /**
     * Requests the next page of at most 100 titles, starting after the cells already held.
     * Example: 100 items and 250 hits ask for 101..200, then 200 items ask for 201..250. Once the
     * item count reaches totalHits, nothing is requested.
     */
    fun loadNextPage() {
        val viewParam = getViewModelFor(displayTarget)
        val startOffset = viewParam.items.size
        val endMax = Math.min(startOffset + 100, viewParam.totalHits)

        if (startOffset < endMax) {
            search(displayTarget, IntRange(startOffset + 1, endMax), activityState = false, isScroll = true)
        }
    }

    /**
     * Loads the shelf tab from local data in one query, with no paging. With smoothScroll true the
     * tab is first reset to placeholders; with false the current cells stay until the new list is
     * built.
     */
    fun loadShelf(vm: SearchResultViewModel, activityState: Boolean, smoothScroll: Boolean) {
        monitorPerformanceUseCase.startTrace(MonitorPerformanceUseCase.Trace.SEARCH_RESULT_SHELF)
        // Shelf cell building left over from an earlier load is disposed first, so it cannot keep
        // writing into the model.
        shelfDisposables.clear()
        vm.totalHits = 0
        if (smoothScroll) {
            resetViewModel(SearchDisplayTarget.SHELF)
        }
        // Each emission's title list is filtered, and toList gathers all emissions before the
        // mapper runs on the main thread.
        val disposable = searchShelf()
            .map { pair ->
                // Private titles are hidden while the lock is on
                if (displaySearch.getLockStatus() == LockStatus.Lock) {
                    pair.second.filter { it.privateFlg == 0 }
                } else {
                    pair.second
                }
            }
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            // Counts the titles; an empty or offline shelf gets its description row
            .map(SearchResultListMapper(vm, this, !storeSearchUseCase.isNetworkConnected()))
            .subscribe({ list ->
                if (list.isEmpty()) {
                    // An empty result fills the tab with columnCount × 20 placeholder cells, for
                    // example 60 for 3 columns, and marks the list ended. The trace stops here
                    // because no chunk building follows.
                    monitorPerformanceUseCase.stopTrace(MonitorPerformanceUseCase.Trace.SEARCH_RESULT_SHELF)
                    vm.items = ArrayList<TitleCellViewModel>().apply {
                        repeat(columnCount * 20) {
                            add(TitleCellViewModel.AnimatedTitleCellViewModel.createWithMap(ListType.SEARCH_SHELF, false))
                        }
                    }
                    showItems(vm.items.toList(), true, SearchDisplayTarget.SHELF)
                } else {
                    // When activityState is true, the fragment's shelf-loaded callback is skipped.
                    if (!activityState) {
                        fragment.onShelfResultLoaded()
                    }
                    createShelfTabItems(vm, list)
                }
                // In the offline modes ORDER_BUTTON and NONE, the mode stays as it is and chooses
                // the description row. ORDER_BUTTON gives the no-network message for a shelf with
                // results, and NONE gives the no-network, no-results message. In the two tab modes
                // the direction reverses: the mapper's description chooses the mode, and without
                // such a description login picks the shelf or free tab layout.
                if (viewMode != SearchResultDisplayControlView.ViewMode.ORDER_BUTTON_STORE_SHELF_TAB &&
                    viewMode != SearchResultDisplayControlView.ViewMode.ORDER_BUTTON_STORE_FREE_TAB
                ) {
                    vm.description = when (viewMode) {
                        SearchResultDisplayControlView.ViewMode.ORDER_BUTTON ->
                            DescriptionViewModel(SearchResultItemType.DESCRIPTION_NO_NETWORK_HAS_SHELF_RESULT)

                        SearchResultDisplayControlView.ViewMode.NONE ->
                            DescriptionViewModel(SearchResultItemType.DESCRIPTION_NO_NETWORK_NO_SHELF_RESULT)

                        else -> null
                    }
                } else {
                    var newViewMode = SearchResultDisplayControlView.ViewMode.ORDER_BUTTON_STORE_SHELF_TAB
                    if (vm.description?.type == SearchResultItemType.DESCRIPTION_NO_NETWORK_HAS_SHELF_RESULT) {
                        newViewMode = SearchResultDisplayControlView.ViewMode.ORDER_BUTTON
                    } else if (vm.description?.type == SearchResultItemType.DESCRIPTION_NO_NETWORK_NO_SHELF_RESULT) {
                        newViewMode = SearchResultDisplayControlView.ViewMode.NONE
                    } else if (!displaySearch.isLoggedIn()) {
                        newViewMode = SearchResultDisplayControlView.ViewMode.ORDER_BUTTON_STORE_FREE_TAB
                    }
                    viewMode = newViewMode
                }
                updateDisplayControl(viewMode)
            }, {
                // On failure only the trace is cancelled, and whatever cells were on screen stay.
                monitorPerformanceUseCase.cancelTrace(MonitorPerformanceUseCase.Trace.SEARCH_RESULT_SHELF)
            })
        // The query goes into disposables rather than shelfDisposables, so the next search cancels
        // it.
        disposables.add(disposable)
    }

    /**
     * Turns the boolean safe-search setting into the filter enum that every request carries.
     */
    fun getSafeSearchState(): SearchConditions.AdultFilter {
        return if (displaySearch.isSafeSearchEnabled()) {
            SearchConditions.AdultFilter.ON
        } else {
            SearchConditions.AdultFilter.OFF
        }
    }

    /**
     * With reset true, the tab's cells become placeholders and its filter and description rows go
     * back to their defaults before page 1..100 is requested. With reset false the current cells
     * stay visible, and for the shelf loadShelf also skips its own reset, because smoothScroll
     * follows reset.
     */
    fun reload(searchTarget: SearchDisplayTarget, reset: Boolean = true) {
        if (reset) {
            resetViewModel(target = searchTarget)
        }
        search(searchTarget, IntRange(1, 100), smoothScroll = reset)
    }

    /**
     * If neither the safe-search flag nor the lock status differs from its baseline, only the
     * shelf tab is refreshed, without placeholders. Otherwise the adult filter in criteria is
     * renewed while its id and saved date are kept. All three models then go back to their default
     * orders, the baselines are renewed and the shown tab reloads.
     */
    fun reloadIfNeeded() {
        if (displaySearch.isSafeSearchEnabled() == lastLoggedIn && lockState == displaySearch.getLockStatus()) {
            if (displayTarget == SearchDisplayTarget.SHELF) {
                reload(searchTarget = displayTarget, reset = false)
            }
        } else {
            val filterInfoModel = criteria.searchFilter
            // Without a filter, criteria stays unchanged, since each request adds the current
            // safe-search state anyway.
            if (filterInfoModel != null) {
                criteria = SearchCriteria(
                    criteriaId = criteria.criteriaId,
                    searchWord = criteria.searchWord,
                    searchFilter = SearchConditions(
                        adultFilter = getSafeSearchState(),
                        criteriaType = filterInfoModel.criteriaType,
                        categories = filterInfoModel.categories,
                        keywordMatch = filterInfoModel.keywordMatch,
                        flags = filterInfoModel.flags
                    ),
                    savedDatetime = criteria.savedDatetime
                )
            }

            storeViewModel = SearchResultViewModel(SearchDisplayOrder.Store(StoreSortOrder.POPULARITY))
            freeViewModel = SearchResultViewModel(SearchDisplayOrder.Store(StoreSortOrder.POPULARITY))
            shelfViewModel = SearchResultViewModel(SearchDisplayOrder.Shelf(ShelfSortOrder.PURCHASE_DATE))
            lockState = displaySearch.getLockStatus()
            lastLoggedIn = displaySearch.isSafeSearchEnabled()
            reload(displayTarget)
        }
        // Both branches check for coach marks on STORE and FREE, but never on SHELF.
        if (displayTarget != SearchDisplayTarget.SHELF) {
            showCoachMarkIfNeeded()
        }
    }

    /**
     * Shows at most one coach mark per call, and none while one is already on screen.
     */
    fun showCoachMarkIfNeeded() {
        when {
            fragment.isCoachMarkShowing() -> {
                // ignore
            }

            // Coach marks show only while the network is connected. Logged-in users get SEARCH_1
            // before SEARCH_2, and logged-out users get SEARCH_YET_LOGIN. Each is marked shown as
            // soon as it is shown.
            storeSearchUseCase.isNetworkConnected() -> {
                if (manageCoachMarkUseCase.isLoggedIn() && manageCoachMarkUseCase.shouldShow(ManageCoachMarkUseCase.Target.SEARCH_1)) {
                    showCoachMarkTarget(ManageCoachMarkUseCase.Target.SEARCH_1)
                    manageCoachMarkUseCase.markShown(ManageCoachMarkUseCase.Target.SEARCH_1)
                } else if (manageCoachMarkUseCase.isLoggedIn() && manageCoachMarkUseCase.shouldShow(ManageCoachMarkUseCase.Target.SEARCH_2)) {
                    showCoachMarkTarget(ManageCoachMarkUseCase.Target.SEARCH_2)
                    manageCoachMarkUseCase.markShown(ManageCoachMarkUseCase.Target.SEARCH_2)
                } else if (!manageCoachMarkUseCase.isLoggedIn() && manageCoachMarkUseCase.shouldShow(ManageCoachMarkUseCase.Target.SEARCH_YET_LOGIN)) {
                    showCoachMarkTarget(ManageCoachMarkUseCase.Target.SEARCH_YET_LOGIN)
                    manageCoachMarkUseCase.markShown(ManageCoachMarkUseCase.Target.SEARCH_YET_LOGIN)
                }
            }
        }
    }

    /**
     * Opens the sort dialog preselected at the current order's position, with the dialog type
     * matching the kind of order. The choice comes back through onSortResult.
     */
    override fun onSortOrderChanged(sortOrder: SearchDisplayOrder) {
        val sortOptionId: Int
        val sortOptionType: SortDialogType

        when (sortOrder) {
            is SearchDisplayOrder.Store -> {
                sortOptionId = sortOrder.order.position
                sortOptionType = SortDialogType.SEARCH_RESULT_STORE_ORDER
            }

            is SearchDisplayOrder.Shelf -> {
                sortOptionId = sortOrder.order.position
                sortOptionType = SortDialogType.SEARCH_RESULT_SHELF_ORDER
            }
        }

        fragment.showSortDialog(sortOptionId, sortOptionType)
    }

    /**
     * Four events cover the two store orders, split by whether the tab is FREE. onSortResult
     * passes the current tab, which is STORE or FREE whenever the order is a store order.
     */
    fun logStoreSortEvent(searchTarget: SearchDisplayTarget, sortOrder: StoreSortOrder) {
        when (sortOrder) {
            StoreSortOrder.POPULARITY -> {
                if (searchTarget == SearchDisplayTarget.FREE) {
                    analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_FREE_SORT_POPULARITY)
                } else {
                    analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_SORT_POPULARITY)
                }
            }

            StoreSortOrder.NEWLY_ARRIVED -> {
                if (searchTarget == SearchDisplayTarget.FREE) {
                    analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_FREE_SORT_NEW)
                } else {
                    analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_SORT_NEW)
                }
            }
        }
    }

    /**
     * Sends one analytics event for each shelf sort order.
     */
    fun logShelfSortEvent(sortOrder: ShelfSortOrder) {
        when (sortOrder) {
            ShelfSortOrder.TITLE -> {
                analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_SORT_TITLE)
            }

            ShelfSortOrder.AUTHOR -> {
                analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_SORT_AUTHOR)
            }

            ShelfSortOrder.DISTRIBUTION_DATE -> {
                analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_SORT_PUBLISH_DATE)
            }

            ShelfSortOrder.READ_DATE -> {
                analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_SORT_READ_DATE)
            }

            ShelfSortOrder.PURCHASE_DATE -> {
                analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_SORT_PURCHASE_DATE)
            }

            ShelfSortOrder.CATEGORY -> {
                analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_SORT_CATEGORY)
            }
        }
    }

    fun sendScrollEvent(scrollAmount: BigDecimal, screenId: String) {
        analytics.sendScrollEvent(scrollAmount, screenId)
    }

    /**
     * Returns whatever addScrollListener reports after attaching scrollListener to the list.
     */
    fun registerScrollListener(recyclerView: RecyclerView): Boolean {
        return analyticsEvent.addScrollListener(recyclerView, scrollListener)
    }

    /**
     * The filter row is bound to the whole current criteria.
     */
    fun bindFilterHolder(viewHolder: FilterViewHolder) {
        viewHolder.bind(criteria)
    }

    /**
     * Clearing from the filter row removes every condition, reloads the shown tab and lets the
     * criteria be saved again. Unlike onFilterClearClick, it does not reopen the filter setting
     * panel.
     */
    override fun onClear() {
        updateFilter(null)
        reload(displayTarget)
        isSearchCriteriaSaved = false
        updateSaveButton(displayTarget)
        analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_CLOSE_TUTORIAL)
    }

    /**
     * The filter row's setting button opens the filter setting with the current conditions.
     */
    override fun onApply() {
        showFilter(criteria.searchFilter)
    }

    /**
     * Cancels page loads and shelf cell building, but leaves a save in progress running.
     */
    fun cancelAllLoads() {
        cancelPendingLoads()
        shelfDisposables.clear()
    }

    fun refreshDisplayTarget() {
        fragment.notifyDisplayTarget(displayTarget)
    }

    /**
     * Switches the shown tab and refreshes the toolbar and control bar without loading anything;
     * onTabClicked adds the loading decisions.
     */
    fun onTabSelected(target: SearchDisplayTarget) {
        displayTarget = target
        fragment.selectTab(target)
        updateDisplayControl(viewMode)
        fragment.updateToolbar()
    }

    /**
     * On STORE or FREE, a lastOrder that differs from the tab's order is copied onto it and the
     * tab reloads. After the switch, a tab without real cells reloads with placeholders, the shelf
     * always refreshes in place, and a store-type tab that took a new order reloads. Example:
     * sorting STORE by newly arrived and then opening FREE, which is still sorted by popularity,
     * gives FREE the new order and reloads it.
     */
    override fun onTabClicked(searchTarget: SearchDisplayTarget) {
        var reloadFlag = false
        if (searchTarget != SearchDisplayTarget.SHELF) {
            lastOrder?.run {
                if (getViewModelFor(searchTarget).order != this) {
                    getViewModelFor(searchTarget).order = this
                    reload(searchTarget)
                    reloadFlag = true
                }
            }
        }
        onTabSelected(searchTarget)
        updateSaveButton(searchTarget)
        if (getNonLoadingItems(getViewModelFor(searchTarget)).isEmpty()) {
            reload(searchTarget)
        } else if (searchTarget == SearchDisplayTarget.SHELF) {
            reload(searchTarget, reset = false)
        } else {
            if (reloadFlag) {
                reload(searchTarget)
            }
        }
        analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_TAB_SEARCH_TARGET)
    }

    fun getCurrentTarget(): SearchDisplayTarget {
        return displayTarget
    }

    /**
     * Clears every condition, reopens the filter setting panel in its empty state, reloads the
     * shown tab and lets the criteria be saved again.
     */
    override fun onFilterClearClick() {
        updateFilter(filter = null)
        showFilter(criteria.searchFilter)
        reload(displayTarget)
        isSearchCriteriaSaved = false
        updateSaveButton(displayTarget)
        analyticsEvent.send(AnalyticsUseCase.Event.FILTER_SEARCH_RESULT_CLEAR)
    }

    /**
     * When a dialog closes, the filter setting panel reopens with the current conditions, unless a
     * FilterDialogFragment is still among the child fragments.
     */
    fun onDialogDismissed() {
        val fragments = fragment.childFragmentManager.fragments
        if (fragments.firstOrNull { it is FilterDialogFragment } != null) {
            return
        }
        showFilter(criteria.searchFilter)
    }

    fun logDialogClose(): AnalyticsUseCase.Event {
        return analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_CLOSE_DIALOG)
    }

    fun logDialogSearchCriteriaSave(): AnalyticsUseCase.Event {
        return analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_SAVE_SEARCH_CRITERIA)
    }

    fun logSort(): AnalyticsUseCase.Event {
        return analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_SORT)
    }

    /**
     * Returns a fixed screen id that depends on login state.
     */
    fun getFilterScreenId(): String {
        return if (displaySearch.isLoggedIn()) "1030210027"
        else "1030210090"
    }

    /**
     * Runs one page request for STORE or FREE; any other target throws. Only the first page is
     * traced. On success the mapper updates the model and the hits become cells in chunks. On
     * failure the placeholders are removed, the remaining cells are shown as the end of the list,
     * and the error is reported.
     */
    fun loadStore(searchTarget: SearchDisplayTarget, vm: SearchResultViewModel, searchRange: IntRange, isScroll: Boolean) {
        val searchSingle = when (searchTarget) {
            SearchDisplayTarget.STORE -> searchStore(searchRange)
            SearchDisplayTarget.FREE -> searchFree(searchRange)
            else -> throw IllegalArgumentException()
        }
        val trace = when (searchTarget) {
            SearchDisplayTarget.STORE -> MonitorPerformanceUseCase.Trace.SEARCH_RESULT_STORE
            SearchDisplayTarget.FREE -> MonitorPerformanceUseCase.Trace.SEARCH_RESULT_FREE
            else -> null
        }

        // Performance is traced only for the first page
        if (searchRange.start == 1 && trace != null) {
            monitorPerformanceUseCase.startTrace(trace)
        }

        // SearchResponseMapper sets totalHits and, with no hits, the no-result description on the
        // main thread before the cells are shown.
        val disposable = searchSingle
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(SearchResponseMapper(vm, searchTarget, this))
            .subscribe({ hits ->
                if (searchRange.start == 1 && trace != null) {
                    monitorPerformanceUseCase.stopTrace(trace)
                }
                showStoreListItems(searchTarget, vm, hits, isScroll)
                // No hits builds no cells: the placeholders give way to the description row.
                if (vm.totalHits == 0) {
                    vm.items = ArrayList()
                    showItems(vm.items, true, searchTarget)
                }
                // The control bar is refreshed after each page with the totalHits the mapper set.
                updateDisplayControl(viewMode)
            }, {
                if (searchRange.start == 1 && trace != null) {
                    monitorPerformanceUseCase.cancelTrace(trace)
                }
                // A failed follow-on page keeps the earlier pages; only the placeholders are
                // removed.
                vm.items = ArrayList(getNonLoadingItems(vm))
                showItems(vm.items, true, searchTarget)
                // A ServerApiException goes to the fragment whether it was thrown directly or
                // wrapped once as the cause; any other error shows the generic response error.
                val cause = it.cause
                if (it is ServerApiException) {
                    fragment.handleServerApiException(it)
                } else if (cause is ServerApiException) {
                    fragment.handleServerApiException(cause)
                } else {
                    fragment.showError(it, SearchResultFragment.ErrorType.GetResponse)
                }
            })
        disposables.add(disposable)
    }

    /**
     * With STORE or FREE shown and no settings changed, the tab reloads here. reloadIfNeeded then
     * reloads if settings changed, or refreshes the shelf if it is shown, so every case reloads
     * the shown tab once.
     */
    fun onRetry() {
        if (displayTarget != SearchDisplayTarget.SHELF &&
            displaySearch.isSafeSearchEnabled() == lastLoggedIn && lockState == displaySearch.getLockStatus()
        ) {
            reload(displayTarget)
        }
        reloadIfNeeded()
    }

    /**
     * Reopens the filter setting panel when the drawer was open at the time state was saved.
     */
    fun restoreFilterSetting() {
        if (showDrawer) {
            showFilter(criteria.searchFilter)
        }
    }

    /**
     * Opens the dialog for the tapped filter row, filled from criteria, and sends its analytics
     * event; an unknown resource id does nothing. The category dialog receives true when safe
     * search is on or cannot be changed.
     */
    override fun onFilterSettingItemClick(resId: Int) {
        val isSafeSearchEnabled = displaySearch.isSafeSearchEnabled()
        when (resId) {
            R.string.search_result_filter_setting_item_price_range -> {
                // With no price range set, the dialog opens at FilterOptionNone.
                fragment.showPriceRangeFilterDialog(criteria.searchFilter?.criteriaType ?: SearchConditions.CriteriaType.FilterOptionNone)
                analyticsEvent.send(AnalyticsUseCase.Event.FILTER_SEARCH_RESULT_PRICE)
            }

            R.string.search_result_filter_setting_item_category -> {
                val safeFilterSwitch = displaySearch.isSafeSearchMutable()
                fragment.showCategoryFilterDialog(
                    criteria.searchFilter?.categories ?: listOf(),
                    isSafeSearchEnabled || !safeFilterSwitch
                )
                analyticsEvent.send(AnalyticsUseCase.Event.FILTER_SEARCH_RESULT_CATEGORY)
            }

            R.string.search_result_filter_unlimited_header_title -> {
                fragment.showUnlimitedFilterDialog(criteria.searchFilter?.keywordMatch)
                analyticsEvent.send(AnalyticsUseCase.Event.FILTER_SEARCH_RESULT_UNLIMITED)
            }

            R.string.search_result_filter_setting_item_additional_filter -> {
                fragment.showAdditionalFilterDialog(criteria.searchFilter?.flags)
                analyticsEvent.send(AnalyticsUseCase.Event.FILTER_SEARCH_RESULT_ADDITIONAL)
            }
        }
    }

    /**
     * Writes the load-test end line. showStoreListItems passes the number of 25-title chunks.
     */
    fun logSearchEnd(total: Int?) {
        logLoadTest(isStart = false, ", count = $total")
    }

    /**
     * Writes a debug line with a start or end marker and an optional suffix.
     */
    private fun logLoadTest(isStart: Boolean, message: String = "") {
        Logger.debug("【負荷テスト】検索結果(ストア) : 検索結果 ${if (isStart) "start" else "end"}$message")
    }

    private fun logSearchStart() {
        logLoadTest(true)
    }

    /**
     * Returns a fixed screen id for the shown tab.
     */
    fun getTargetScreenId(): String {
        return when (displayTarget) {
            SearchDisplayTarget.STORE -> {
                "1030210026"
            }

            SearchDisplayTarget.FREE -> {
                "1030210090"
            }

            SearchDisplayTarget.SHELF -> {
                "1030210027"
            }
        }
    }

    /**
     * Shows again a coach mark saved in the bundle under key_coach_mark_view, where -1 means
     * absent. The show is posted to the view's message queue, so it runs later on the main thread.
     * The key is then removed so the same bundle cannot show it twice. A null view skips the show
     * but still removes the key.
     */
    fun restoreCoachMark(savedInstanceState: Bundle?, view: View?) {
        val mode = ManageCoachMarkUseCase.CoachMarkId.fromValue(savedInstanceState?.getInt("key_coach_mark_view", -1))
        if (mode != null) {
            if (view != null) {
                view.post {
                    fragment.showCoachMark(mode, manageCoachMarkUseCase.coachMarkOption(), hasFilter())
                }
            }
            savedInstanceState?.remove("key_coach_mark_view")
        }
    }

    /**
     * Builds the adapter rows in the order filter, description, titles. getItemType and bindCell
     * count the same header rows, so these three must change together. hasEnded is passed to
     * setEndOfList for the tab.
     */
    fun showItems(contentList: List<TitleCellViewModel>, hasEnded: Boolean, displayTarget: SearchDisplayTarget) {
        fragment.setEndOfList(displayTarget, hasEnded)
        val cellModelList = ArrayList<SearchItem>()
        val viewModel = getViewModelFor(displayTarget)
        viewModel.filter?.also { filterViewModel ->
            cellModelList.add(SearchItem.FilterItem(filterViewModel, criteria.searchFilter))
        }
        viewModel.description?.also { descriptionViewModel ->
            cellModelList.add(SearchItem.Description(descriptionViewModel))
        }
        contentList.forEach {
            cellModelList.add(SearchItem.TitleCell(it))
        }
        fragment.submitItems(cellModelList, displayTarget)
    }

    /**
     * Fills the filter setting panel with one row each for price, category, keyword match and
     * extra flags, each marked VALUE or NO_VALUE, and a count of chosen conditions. The count adds
     * 1 for a price, one per category, 1 for a keyword match other than UNSPECIFIED and one per
     * flag. For example, a bounded price, two categories, UNLIMITED_ONLY and one flag give 5. The
     * last argument tells whether criteria has a filter object at all.
     */
    fun showFilter(filterModel: SearchConditions?) {
        val filterSettingList = ArrayList<FilterSettingView.FilterItem>()

        val currentPriceRange = filterModel?.criteriaType
        // A free price range counts as a chosen value; only a missing range or FilterOptionNone is
        // NO_VALUE.
        val priceRangeValueType = if (currentPriceRange == null || currentPriceRange is SearchConditions.CriteriaType.FilterOptionNone) {
            FilterSettingItemView.ValueType.NO_VALUE
        } else {
            FilterSettingItemView.ValueType.VALUE
        }
        val priceRangeValueText = when (val priceRange = filterModel?.criteriaType) {
            is SearchConditions.CriteriaType.FreePriceRange -> displaySearch.getString(R.string.search_result_filter_price_range_free)
            is SearchConditions.CriteriaType.BoundedPriceRange -> {
                // A bounded range picks its text by which ends are set: min only uses the from
                // format, max only the to format, equal ends a single price, and different ends
                // the from-to format. Neither end set gives an empty string.
                when {
                    priceRange.max == null && priceRange.min != null ->
                        displaySearch.getFormattedString(R.string.search_result_filter_price_from_range, priceRange.min)

                    priceRange.max != null && priceRange.min == null ->
                        displaySearch.getFormattedString(R.string.search_result_filter_price_to_range, priceRange.max)

                    priceRange.max != null && priceRange.min != null -> {
                        if (priceRange.max == priceRange.min) {
                            displaySearch.getFormattedString(R.string.search_result_filter_price_unit_yen, priceRange.min)
                        } else {
                            displaySearch.getFormattedString(
                                R.string.search_result_filter_price_range_from_to,
                                priceRange.min,
                                priceRange.max
                            )
                        }
                    }

                    else -> ""
                }
            }

            is SearchConditions.CriteriaType.FilterOptionNone -> displaySearch.getString(R.string.search_result_filter_price_range_not_specified)
            null -> displaySearch.getString(R.string.search_result_filter_setting_item_no_value)
        }

        filterSettingList.add(
            FilterSettingView.FilterItem(
                titleResId = R.string.search_result_filter_setting_item_price_range,
                valueType = priceRangeValueType,
                value = priceRangeValueText
            )
        )
        val priceRangeValueCount = if (priceRangeValueType == FilterSettingItemView.ValueType.VALUE) 1 else 0

        // An empty category list counts as no value, the same as null.
        val categoryValueType = if (!filterModel?.categories.isNullOrEmpty()) {
            FilterSettingItemView.ValueType.VALUE
        } else {
            FilterSettingItemView.ValueType.NO_VALUE
        }
        val categoryValueText = if (filterModel != null && !filterModel.categories.isNullOrEmpty()) {
            // Category names are joined with single spaces.
            filterModel.categories.joinToString(" ") { it.name }
        } else {
            displaySearch.getString(R.string.title_filter_setting_item_no_value)
        }

        filterSettingList.add(
            FilterSettingView.FilterItem(
                titleResId = R.string.search_result_filter_setting_item_category,
                valueType = categoryValueType,
                value = categoryValueText
            )
        )
        // priceCount is the running total of price and categories, and the later counts are added
        // onto it.
        val categoryValueCount =
            if (categoryValueType == FilterSettingItemView.ValueType.VALUE && filterModel?.categories != null) {
                filterModel.categories.size
            } else {
                0
            }

        val priceCount = priceRangeValueCount + categoryValueCount

        val unlimitedValueType = if (filterModel?.keywordMatch != null && filterModel.keywordMatch != SearchConditions.KeywordMatch.UNSPECIFIED) {
            FilterSettingItemView.ValueType.VALUE
        } else {
            FilterSettingItemView.ValueType.NO_VALUE
        }
        // The label always comes from the keyword match, using UNSPECIFIED when absent, even when
        // the row is NO_VALUE.
        val unlimited = filterModel?.keywordMatch ?: SearchConditions.KeywordMatch.UNSPECIFIED
        val unlimitedValueText = unlimited.getLabel(fragment.requireContext(), false)

        filterSettingList.add(
            FilterSettingView.FilterItem(
                titleResId = R.string.search_result_filter_unlimited_header_title,
                valueType = unlimitedValueType,
                value = unlimitedValueText
            )
        )
        val unlimitedCount = priceCount + if (unlimitedValueType == FilterSettingItemView.ValueType.VALUE) 1 else 0

        val additionalContentValueType = if (filterModel?.flags.isNullOrEmpty()) {
            FilterSettingItemView.ValueType.NO_VALUE
        } else {
            FilterSettingItemView.ValueType.VALUE
        }
        // Flag names are joined with spaces; a null or empty set shows the no-value text.
        val additionalContentValueText = filterModel?.flags?.map { additionalFilter ->
            displaySearch.getString(
                when (additionalFilter) {
                    SearchConditions.ConditionFlag.COMPLETED -> R.string.search_result_filter_additional_content_complete
                    SearchConditions.ConditionFlag.SAMPLE -> R.string.search_result_filter_additional_content_sample
                    SearchConditions.ConditionFlag.NEWLY_ARRIVED -> R.string.search_result_filter_additional_content_new
                    SearchConditions.ConditionFlag.ON_SALE -> R.string.search_result_filter_additional_content_sale
                }
            )
        }?.let {
            if (it.isNotEmpty()) {
                it.joinToString(" ")
            } else {
                displaySearch.getString(R.string.title_filter_setting_item_no_value)
            }
        } ?: displaySearch.getString(R.string.title_filter_setting_item_no_value)

        filterSettingList.add(
            FilterSettingView.FilterItem(
                titleResId = R.string.search_result_filter_setting_item_additional_filter,
                valueType = additionalContentValueType,
                value = additionalContentValueText
            )
        )
        val additionalCount =
            if (additionalContentValueType == FilterSettingItemView.ValueType.VALUE && filterModel?.flags != null) {
                filterModel.flags.size
            } else {
                0
            }

        fragment.showFilterSetting(
            unlimitedCount + additionalCount,
            filterSettingList,
            filterModel != null
        )
        // Screen-name analytics are sent only while the fragment has an activity.
        fragment.activity?.run {
            firebaseAnalyticsUseCase.sendScreenName(this, "1030210091", "FilterSettingView")
        }
    }

    /**
     * Returns the live model for a tab. Because applyFilter and reloadIfNeeded replace models, a
     * later call may return a different object.
     */
    fun getViewModelFor(target: SearchDisplayTarget): SearchResultViewModel {
        return when (target) {
            SearchDisplayTarget.STORE -> {
                storeViewModel
            }

            SearchDisplayTarget.FREE -> {
                freeViewModel
            }

            SearchDisplayTarget.SHELF -> {
                shelfViewModel
            }
        }
    }

    /**
     * Returns the view type for an adapter position, matching the row order that showItems builds.
     * Example: with only a filter row, position 0 is the filter type and every later position is
     * ITEM; with no header rows, every position is ITEM.
     */
    fun getItemType(position: Int, displayTarget: SearchDisplayTarget): Int {
        val viewParam = getViewModelFor(displayTarget)
        return if (viewParam.filter != null && viewParam.description != null) {
            when (position) {
                0 -> viewParam.filter!!.type.viewType
                1 -> viewParam.description!!.type.viewType
                else -> SearchResultItemType.ITEM.viewType
            }
        } else if (viewParam.filter == null && viewParam.description != null) {
            when (position) {
                0 -> viewParam.description!!.type.viewType
                else -> SearchResultItemType.ITEM.viewType
            }
        } else if (viewParam.filter != null) {
            when (position) {
                0 -> viewParam.filter!!.type.viewType
                else -> SearchResultItemType.ITEM.viewType
            }
        } else {
            SearchResultItemType.ITEM.viewType
        }
    }

    /**
     * Returns only the real title cells; an empty result is how callers tell that a tab still
     * needs loading.
     */
    fun getNonLoadingItems(viewModel: SearchResultViewModel): List<TitleCellViewModel> {
        return viewModel.items.filter { it !is TitleCellViewModel.AnimatedTitleCellViewModel }
    }

    /**
     * Puts a tab into its loading state. Store-type tabs get a fresh filter row and no
     * description, and the shelf gets neither. The items become columnCount × 20 placeholders,
     * each numbered by index in its count extra, and are shown with the list not marked ended.
     */
    fun resetViewModel(target: SearchDisplayTarget) {
        val vm = getViewModelFor(target)
        if (target != SearchDisplayTarget.SHELF) {
            vm.filter = FilterViewModel()
            vm.description = null
        } else {
            vm.filter = null
            vm.description = null
        }
        vm.items = ArrayList<TitleCellViewModel>().apply {
            repeat(columnCount * 20) {
                add(
                    TitleCellViewModel.AnimatedTitleCellViewModel.createWithMap(
                        ListType.SEARCH_SHELF,
                        true,
                        mutableMapOf("count" to it.toString())
                    )
                )
            }
        }
        val shelfList = vm.items.toList()
        showItems(shelfList, false, target)
    }

    /**
     * FREE uses the criteria from toFreeSearchCriteria with its own order and passes true as the
     * last search argument. freeViewModel's order must be a Store order, or the cast throws.
     */
    fun searchFree(searchRange: IntRange): Single<Pair<SearchCriteria, GetSearchResponse>> {
        val baseSearchCriteria = toFreeSearchCriteria(criteria)
        val order = freeViewModel.order as SearchDisplayOrder.Store
        val sortOption = toStoreSortOption(order)

        return storeSearchUseCase.searchCollectionStore(baseSearchCriteria, searchRange, sortOption, true)
    }

    /**
     * Queries the shelf with the same criteria shape as searchStore and the shelf order mapped to
     * SortOrder. shelfViewModel's order must be a Shelf order, or the cast throws.
     */
    fun searchShelf(): io.reactivex.rxjava3.core.Observable<Pair<SearchCriteria, List<Entities.SearchResultTitleEntity>>> {
        val baseSearchCriteria = SearchCriteria(
            criteriaId = criteria.criteriaId,
            searchWord = criteria.searchWord,
            searchFilter = (criteria.searchFilter ?: SearchConditions()).copy(adultFilter = getSafeSearchState()),
            savedDatetime = null
        )
        val order = shelfViewModel.order as SearchDisplayOrder.Shelf
        val sortOption = toShelfSortOption(order)

        return shelfSearchUseCase.searchCollection(baseSearchCriteria, sortOption)
    }

    fun searchStore(searchRange: IntRange): Single<Pair<SearchCriteria, GetSearchResponse>> {
        // The saved date is null on every request, and the filter is rebuilt with the current
        // safe-search state.
        val baseSearchCriteria = SearchCriteria(
            criteriaId = criteria.criteriaId,
            searchWord = criteria.searchWord,
            searchFilter = (criteria.searchFilter ?: SearchConditions()).copy(adultFilter = getSafeSearchState()),
            savedDatetime = null
        )
        // storeViewModel's order must be a Store order, or the cast throws.
        val order = storeViewModel.order as SearchDisplayOrder.Store
        val sortOption = toStoreSortOption(order)

        return storeSearchUseCase.searchCollectionStore(baseSearchCriteria, searchRange, sortOption)
    }

    /**
     * Clears all three disposable sets, which also ends a pending save.
     */
    fun onDestroy() {
        cancelPendingLoads()
        shelfDisposables.clear()
        saveDisposables.clear()
    }

    fun toStoreSortOption(sortOrder: SearchDisplayOrder.Store): StoreSortOrder {
        return sortOrder.order
    }

    /**
     * Maps each shelf order to its query sort order one to one. Because the when is exhaustive, a
     * new ShelfSortOrder value needs a branch here.
     */
    fun toShelfSortOption(sortOrder: SearchDisplayOrder.Shelf): SortOrder {
        return when (sortOrder.order) {
            ShelfSortOrder.TITLE -> SortOrder.TITLE
            ShelfSortOrder.AUTHOR -> SortOrder.AUTHOR
            ShelfSortOrder.CATEGORY -> SortOrder.CATEGORY
            ShelfSortOrder.DISTRIBUTION_DATE -> SortOrder.DISTRIBUTION_DATE
            ShelfSortOrder.READ_DATE -> SortOrder.READ_DATE
            ShelfSortOrder.PURCHASE_DATE -> SortOrder.PURCHASE_DATE
        }
    }

    /**
     * Builds store cells one at a time and blocks on each with blockingGet. showStoreListItems
     * calls it inside the Single.create bodies that it gives subscribeSequentially with
     * Schedulers.newThread() as the subscribe scheduler.
     */
    fun createStoreCells(book: List<GetSearchResponse.Hits>, isFirstItem: Boolean): List<TitleCellViewModel> {
        return book.mapIndexed { index, hit ->
            displayTitleCellUseCase.createHitsAlternateCell(
                hit,
                // The first cell carries a marker that starts the FPS measurement when it is bound
                if (index == 0 && isFirstItem) {
                    mutableMapOf("measure_fps" to "")
                } else {
                    null
                }
            ).blockingGet()
        }
    }

    /**
     * Does the same as createStoreCells for FREE, using createHitsCell and adding no FPS marker.
     */
    fun createFreeCells(store: List<GetSearchResponse.Hits>): List<TitleCellViewModel> {
        return store.map {
            displayTitleCellUseCase.createHitsCell(it).blockingGet()
        }
    }

    /**
     * Builds shelf cells in chunks of columnCount × 2 entities, one chunk at a time and in order;
     * for example, 3 columns and 14 titles give chunks of 6, 6 and 2. If the model held
     * placeholders, the first finished chunk replaces them at once. On completion the model
     * receives every built cell and the shelf trace stops.
     */
    fun createShelfTabItems(viewModel: SearchResultViewModel, list: List<Entities.SearchResultTitleEntity>) {
        val cellSources = list.chunked(columnCount * 2).map { entities ->
            entities.toObservable()
                .concatMapSingle { entity -> mapTitleEntity(entity) }
                .toList()
                .map { cells -> cells to cells.size }
        }
        var isFirstChunkShown = false
        // Decided before any chunk arrives. A reload with reset false keeps real cells, so they
        // stay on screen until every chunk is built.
        val hasNoLoadingCell = viewModel.items.none { it is TitleCellViewModel.AnimatedTitleCellViewModel }
        val cells = ArrayList<TitleCellViewModel>()
        RxUtil.subscribeSequentially(
            singles = cellSources,
            disposables = shelfDisposables,
            callClassName = SearchResultPresenter::class.java.simpleName,
            callMethodName = "createShelfTabItem",
            maxThread = 1,
            ordered = true,
            observeScheduler = AndroidSchedulers.mainThread(),
            subscribeScheduler = Schedulers.newThread(),
            onNext = { (chunkCells, _) ->
                cells.addAll(chunkCells)
                if (!hasNoLoadingCell && !isFirstChunkShown) {
                    isFirstChunkShown = true
                    viewModel.items = ArrayList(cells)
                    showItems(viewModel.items, false, SearchDisplayTarget.SHELF)
                }
            },
            onComplete = {
                viewModel.items = ArrayList(cells)
                showItems(viewModel.items, false, SearchDisplayTarget.SHELF)
                monitorPerformanceUseCase.stopTrace(MonitorPerformanceUseCase.Trace.SEARCH_RESULT_SHELF)
            },
            onError = {
                monitorPerformanceUseCase.cancelTrace(MonitorPerformanceUseCase.Trace.SEARCH_RESULT_SHELF)
            }
        )
    }

    /**
     * Turns a page of hits into cells and shows the list again after each chunk on the main
     * thread. For a first page the model is emptied when the first chunk arrives, so the
     * placeholders stay until then. For a scroll page only the placeholders are removed and the
     * new cells are appended.
     */
    fun showStoreListItems(
        searchTarget: SearchDisplayTarget,
        viewModel: SearchResultViewModel,
        hits: List<GetSearchResponse.Hits>,
        isScroll: Boolean
    ) {
        // Only the first store chunk puts the FPS marker on its first cell.
        var isFpsFirstItem = true
        // Cells are created in chunks of 25 titles so that the list fills in step by step
        val cellSources = hits.chunked(25).map { chunk ->
            Single.create<Pair<List<TitleCellViewModel>, Int>> { emitter ->
                if (searchTarget == SearchDisplayTarget.STORE) {
                    emitter.onSuccess(createStoreCells(chunk, isFpsFirstItem) to chunk.size)
                    isFpsFirstItem = false
                } else {
                    emitter.onSuccess(createFreeCells(chunk) to chunk.size)
                }
            }
        }
        var isFirstChunk = true
        // The chunk work is added to disposables, so a new search cancels any chunks not yet
        // built.
        RxUtil.subscribeSequentially(
            singles = cellSources,
            disposables = disposables,
            callClassName = SearchResultPresenter::class.java.simpleName,
            callMethodName = "showStoreListItem",
            maxThread = 1,
            ordered = true,
            observeScheduler = AndroidSchedulers.mainThread(),
            subscribeScheduler = Schedulers.newThread(),
            onNext = { (chunkCells, _) ->
                if (isFirstChunk) {
                    isFirstChunk = false
                    if (isScroll) {
                        removeLoadingCellsFor(searchTarget)
                    } else {
                        viewModel.items = ArrayList()
                    }
                }
                viewModel.items.addAll(chunkCells)
                showItems(viewModel.items, false, searchTarget)
            },
            onComplete = {
                logSearchEnd(cellSources.size)
            },
            onError = { }
        )
    }

    fun toFreeSearchCriteria(criteria: SearchCriteria): SearchCriteria {
        // Free results always use the Free price range, whatever price filter was chosen. The
        // criteria id and saved date are not carried over.
        val filterInfo = criteria.searchFilter?.let {
            SearchConditions(
                adultFilter = getSafeSearchState(),
                criteriaType = SearchConditions.CriteriaType.FreePriceRange,
                categories = it.categories,
                keywordMatch = it.keywordMatch,
                flags = it.flags
            )
        } ?: SearchConditions(
            adultFilter = getSafeSearchState(),
            criteriaType = SearchConditions.CriteriaType.FreePriceRange,
            categories = null,
            keywordMatch = SearchConditions.KeywordMatch.UNSPECIFIED,
            flags = null
        )
        return SearchCriteria(searchWord = criteria.searchWord, searchFilter = filterInfo, savedDatetime = null)
    }

    /**
     * Closing SEARCH_1 leads straight into SEARCH_2 and marks it shown. The other known marks only
     * send their close event, and any other target is ignored.
     */
    fun onCoachMarkClosed(mode: ManageCoachMarkUseCase.Target) {
        when (mode) {
            ManageCoachMarkUseCase.Target.SEARCH_1 -> {
                showCoachMarkTarget(ManageCoachMarkUseCase.Target.SEARCH_2)
                manageCoachMarkUseCase.markShown(ManageCoachMarkUseCase.Target.SEARCH_2)
                analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_1_CLOSE_TUTORIAL)
            }

            ManageCoachMarkUseCase.Target.SEARCH_2 -> {
                analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_2_CLOSE_TUTORIAL)
            }

            ManageCoachMarkUseCase.Target.SEARCH_YET_LOGIN -> {
                analyticsEvent.send(AnalyticsUseCase.Event.SEARCH_RESULT_YET_LOGIN_CLOSE_TUTORIAL)
            }

            else -> {
                // Ignore
            }
        }
    }

    /**
     * Description rows need no binding; only filter and title holders are bound.
     */
    fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int,
        displayTarget: SearchDisplayTarget
    ) {
        if (viewHolder is FilterViewHolder) {
            bindFilterHolder(viewHolder)
        } else if (viewHolder is TitleCellViewHolder) {
            bindCell(viewHolder, position, displayTarget)
        }
    }

    /**
     * Maps a view type from getItemType to a holder. The four description types share one layout,
     * FILTER and ITEM have their own, and any other value throws.
     */
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemType = SearchResultItemType.from(viewType)
        return when (itemType) {
            SearchResultItemType.DESCRIPTION_NO_NETWORK_HAS_SHELF_RESULT,
            SearchResultItemType.DESCRIPTION_NO_NETWORK_NO_SHELF_RESULT,
            SearchResultItemType.DESCRIPTION_NO_STORE_RESULT,
            SearchResultItemType.DESCRIPTION_NOT_LOGIN_NO_NETWORK_RESULT -> {
                val binding = SearchResultDescriptionBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                NoResultViewHolder(binding, itemType)
            }

            SearchResultItemType.FILTER -> {
                val binding = SearchResultFilterItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                FilterViewHolder(binding, this)
            }

            SearchResultItemType.ITEM -> {
                TitleCellViewHolder(parent, this, true)
            }

            else -> {
                throw Exception("viewType is invalid $viewType, ${itemType?.name}")
            }
        }
    }

    /**
     * True when criteria narrows the results by any price (bounded or free), a category, a keyword
     * match of UNLIMITED_ONLY or CONTAINS, or an extra flag. The coach mark calls receive this
     * value.
     */
    fun hasFilter(): Boolean {
        val filterInfo = criteria.searchFilter
        return filterInfo?.criteriaType is SearchConditions.CriteriaType.BoundedPriceRange ||
            filterInfo?.criteriaType == SearchConditions.CriteriaType.FreePriceRange ||
            !filterInfo?.categories.isNullOrEmpty() ||
            filterInfo?.keywordMatch == SearchConditions.KeywordMatch.UNLIMITED_ONLY ||
            filterInfo?.keywordMatch == SearchConditions.KeywordMatch.CONTAINS ||
            !filterInfo?.flags.isNullOrEmpty()
    }

    /**
     * Saves criteria while the progress indicator shows. The saved list is fetched first and its
     * content ignored; only its success lets the add run. The saved date is stamped on the
     * criteria object itself when this method runs, before either request starts. After a
     * successful save the button hides and stays hidden until a filter change.
     */
    fun saveSearchCriteria() {
        fragment.showProgress()
        val disposable = getSavedSearchCriteriaUseCase.getAllCriteriaList()
            .flatMapCompletable { Completable.complete() }
            .andThen(addSavedSearchCriteriaUseCase.addCriteria(criteria.apply { updateSavedDatetime(System.currentTimeMillis()) }))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                fragment.onSearchCriteriaSaved()
                fragment.hideProgress()
                fragment.hideSaveSearchCriteriaButton()
                isSearchCriteriaSaved = true
            }, { e ->
                if (e is SaveSearchCriteriaException) {
                    val dialog = DialogComponent.newInstance("N0065")
                    fragment.showDialog(dialog)
                } else if (e is ServerApiException) {
                    fragment.handleServerApiException(e)
                } else {
                    val cause = e.cause
                    if (cause != null && cause is ServerApiException) {
                        fragment.handleServerApiException(cause)
                    } else {
                        fragment.showError(e, SearchResultFragment.ErrorType.AddSavedSearchFailed)
                    }
                }
                fragment.hideProgress()
            })
        // Held apart from disposables, so a later search does not end this request.
        saveDisposables.add(disposable)
    }

    fun showCoachMarkTarget(mode: ManageCoachMarkUseCase.Target) {
        fragment.showCoachMark(mode, manageCoachMarkUseCase.coachMarkOption(), hasFilter())
    }

    /**
     * Refreshes the control bar, taking count, order and target from the shown tab by default. The
     * offline modes ORDER_BUTTON and NONE also hide the save button; other modes leave it as
     * updateSaveButton set it.
     */
    fun updateDisplayControl(
        controlViewMode: SearchResultDisplayControlView.ViewMode,
        searchResultViewModel: SearchResultViewModel = getViewModelFor(displayTarget),
        totalItemCount: Int = searchResultViewModel.totalHits,
        order: SearchDisplayOrder = searchResultViewModel.order,
        searchTarget: SearchDisplayTarget = displayTarget,
        endOfList: Boolean = false
    ) {
        fragment.updateDisplayControlView(controlViewMode, totalItemCount, order, searchTarget, endOfList)
        when (controlViewMode) {
            SearchResultDisplayControlView.ViewMode.ORDER_BUTTON -> {
                fragment.hideSaveSearchCriteriaButton()
            }

            SearchResultDisplayControlView.ViewMode.NONE -> {
                fragment.hideSaveSearchCriteriaButton()
            }

            else -> {
                // Ignore
            }
        }
    }

    /**
     * Rebinds a recreated view without reading a bundle. The current items are shown again when
     * real cells exist; otherwise the shown tab reloads.
     */
    fun onViewRecreated() {
        fragment.setSearchWord(criteria.searchWord)
        fragment.setLoggedIn(displaySearch.isLoggedIn())
        updateDisplayControl(viewMode, endOfList = true)
        if (getNonLoadingItems(getViewModelFor(displayTarget)).isEmpty()) {
            reload(displayTarget)
        } else {
            fragment.showCurrentItems()
        }
        updateSaveButton(displayTarget)
    }

    /**
     * Runs first-time setup. A tab position other than LEFT opens SHELF when logged in and FREE
     * otherwise, but a saved bundle then overrides displayTarget in restoreState. The lock and
     * safe-search baselines are recorded last, after the first reload has started.
     */
    fun onViewCreated(savedInstanceState: Bundle?, tabPosition: Int) {
        if (tabPosition != SelectTabTarget.LEFT.ordinal) {
            onTabSelected(if (displaySearch.isLoggedIn()) SearchDisplayTarget.SHELF else SearchDisplayTarget.FREE)
        }
        restoreState(savedInstanceState)
        fragment.setSearchWord(criteria.searchWord)
        fragment.setLoggedIn(displaySearch.isLoggedIn())
        updateDisplayControl(viewMode, endOfList = true)
        if (getNonLoadingItems(getViewModelFor(displayTarget)).isEmpty()) {
            reload(displayTarget)
        }
        updateSaveButton(displayTarget)
        lockState = displaySearch.getLockStatus()
        lastLoggedIn = displaySearch.isSafeSearchEnabled()
    }

    /**
     * Only logged-in users on STORE can see the save button, and only while the criteria is
     * unsaved. In the saved STORE case this call leaves the button as it is.
     */
    fun updateSaveButton(target: SearchDisplayTarget) {
        if (!displaySearch.isLoggedIn()) {
            fragment.hideSaveSearchCriteriaButton()
        } else if (target == SearchDisplayTarget.STORE) {
            if (!isSearchCriteriaSaved) {
                fragment.showSaveSearchCriteriaButton()
            }
        } else {
            fragment.hideSaveSearchCriteriaButton()
        }
    }

    /**
     * A null filter clears every condition.
     */
    fun updateFilter(filter: SearchConditions?) {
        criteria = SearchCriteria(
            searchWord = criteria.searchWord,
            searchFilter = filter,
            savedDatetime = null
        )
    }
}
