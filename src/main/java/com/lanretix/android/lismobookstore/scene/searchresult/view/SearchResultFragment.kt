/*
 * The search result screen. It hosts two result lists and the display-control bar, and it shows
 * the dialogs and filter screens that SearchResultPresenter asks for. The presenter is built
 * lazily with all its use cases and does the searching, paging, row creation and binding; this
 * fragment keeps one ListAdapter per target and passes each adapter call to the presenter with
 * that target. A scroll listener asks the presenter for the next page of non-shelf lists until
 * setEndOfList marks them finished. Filter screens answer through activity-result launchers that
 * pass the choice back to presenter.applyFilter.
 */
package com.lanretix.android.lismobookstore.scene.searchresult.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.SearchResultFragmentBinding
import app.model.SearchConditions
import app.model.SearchCriteria
import app.usecase.AddSavedSearchCriteriaUseCase
import app.usecase.AnalyticsEvent
import app.usecase.DisplayCellUseCase
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.GetSavedSearchCriteriaUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.ShelfSearchUseCase
import app.usecase.StoreSearchUseCase
import app.search.analytics.SearchResultPresenter
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.SavedSearchCriteriaListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.AppResourceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.NetworkRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiSavedSearchCriteriaRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiStoreSearchRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.CategoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.FpsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.CheckContainsNotPurchasedItemUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DisplaySearchResultUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DisplayTitleCellUseCase
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.fragment.TitleDetailFragment
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.scene.component.FilterSettingView
import com.lanretix.android.lismobookstore.scene.input.CategoryItemViewModel
import com.lanretix.android.lismobookstore.scene.input.view.InputCategoryActivity
import com.lanretix.android.lismobookstore.scene.searchresult.filter.SearchFilterAdditionalFilterActivity
import com.lanretix.android.lismobookstore.scene.searchresult.filter.SearchFilterSelectPriceRangeActivity
import com.lanretix.android.lismobookstore.scene.searchresult.filter.SearchFilterUnlimitedActivity
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import scene.search.model.SearchDisplayOrder
import scene.search.model.SearchDisplayTarget
import scene.search.model.SelectTabTarget
import search.items.SearchItem
import sort.ShelfSortOrder
import sort.SortDialogType
import sort.StoreSortOrder

/**
 * 検索結果画面。
 *
 * The left list shows the store results, the right list the shelf (logged in) or free
 * (logged out) results; only the list of the selected target is visible. Rows are made and
 * bound by SearchResultPresenter, which keeps one view model per target.
 */
class SearchResultFragment : BaseFragment() {

    /**
     * 表示するエラーの種類。
     */
    enum class ErrorType {
        /** 検索結果の取得失敗 */
        GetResponse,

        /** 検索条件の保存失敗 */
        AddSavedSearchFailed
    }

    /**
     * Argument keys written by newInstance and read in the presenter initializer and in
     * onViewCreated.
     */
    companion object {
        private const val ARG_SEARCH_CRITERIA = "arg_search_criteria"
        private const val ARG_SELECT_TAB_TARGET = "arg_select_tab_target"

        /**
         * @param searchCriteria 検索条件
         * @param selectTabTarget 最初に開くタブ
         */
        fun newInstance(
            searchCriteria: SearchCriteria,
            selectTabTarget: SelectTabTarget = SelectTabTarget.LEFT
        ): SearchResultFragment = SearchResultFragment().apply {
            // The criteria travel as Serializable, and the tab as its ordinal, which onViewCreated
            // hands to the presenter.
            arguments = Bundle().apply {
                putSerializable(ARG_SEARCH_CRITERIA, searchCriteria)
                putInt(ARG_SELECT_TAB_TARGET, selectTabTarget.ordinal)
            }
        }
    }

    /**
     * Fixed identifiers reported to BaseFragment. The event screen id comes from the presenter's
     * current target.
     */
    override fun getPageName(): String = "SearchResult"

    override fun getDefaultScreenId(): String = "1030210026"

    override fun getEventScreenId(): String = presenter.getTargetScreenId()

    private var binding: SearchResultFragmentBinding? = null

    private var sortDialog: AlertDialog? = null

    /**
     * Written by showProgress and hideProgress. Nothing in this class reads it back.
     */
    private var progressShown = false

    /** 表示対象ごとの、最後まで読み込んだかどうか */
    private val endOfList = mutableMapOf<SearchDisplayTarget, Boolean>()

    /**
     * One adapter per target that has a list set up. Targets without an entry have their
     * submitItems calls ignored.
     */
    private val adapters = mutableMapOf<SearchDisplayTarget, SearchResultAdapter>()

    /** The next-page listener that setUpList last added to each list. */
    private val pageScrollListeners = mutableMapOf<RecyclerView, RecyclerView.OnScrollListener>()

    /*
     * The filter screens answer through these launchers; only RESULT_OK with data reaches the
     * presenter, so a cancelled screen leaves the filter as it was. The result keys are the ones
     * each screen writes.
     */
    private val priceRangeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data ?: return@registerForActivityResult
        // Only a Serializable of the expected type is applied. A wrong type or a missing extra
        // leaves the price filter as it was.
        if (result.resultCode == Activity.RESULT_OK) {
            @Suppress("DEPRECATION")
            val priceRange = data.getSerializableExtra("extra_result_serializable_price_range") as? SearchConditions.CriteriaType
            priceRange?.let { presenter.applyFilter(filterPriceRange = it) }
        }
    }

    /**
     * A missing "category" list becomes an empty list, which is still applied as a filter with no
     * categories.
     */
    private val categoryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data ?: return@registerForActivityResult
        if (result.resultCode == Activity.RESULT_OK) {
            @Suppress("DEPRECATION")
            val selected = data.getParcelableArrayListExtra<CategoryItemViewModel>("category") ?: arrayListOf()
            presenter.applyFilter(filterCategoryList = selected.map {
                // Each returned view model is turned back into a Category from its id, name, index
                // and safe-search flag.
                Category(CategoryId(it.categoryId), it.categoryName, it.categoryIndex, it.isIncludedInSafeSearch)
            })
        }
    }

    private val unlimitedLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data ?: return@registerForActivityResult
        if (result.resultCode == Activity.RESULT_OK) {
            // A missing extra gives -1, and getOrNull turns that or any ordinal outside the range
            // into null, so nothing is applied.
            SearchConditions.KeywordMatch.entries.getOrNull(data.getIntExtra("extra_result_int_selected_unlimited", -1))?.let {
                presenter.applyFilter(filterUnlimitedOnly = it)
            }
        }
    }

    private val additionalFilterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data ?: return@registerForActivityResult
        if (result.resultCode == Activity.RESULT_OK) {
            // Ordinals that match no ConditionFlag are dropped. A missing array applies an empty
            // set.
            val ordinals = data.getIntArrayExtra("extra_result_int_array_extra_condition") ?: intArrayOf()
            presenter.applyFilter(
                filterAdditionalFilter = ordinals.toList().mapNotNull { SearchConditions.ConditionFlag.entries.getOrNull(it) }.toSet()
            )
        }
    }

    /**
     * Built on first use, after the fragment has its arguments. newInstance must have been used,
     * or requireArguments throws.
     */
    val presenter: SearchResultPresenter by lazy {
        // One event-parameter repository is shared by the store search and the save-criteria use
        // cases.
        val firebaseParam = FirebaseEventParameterRepositoryImpl(this)
        val checkContainsNotPurchasedItemUseCase = CheckContainsNotPurchasedItemUseCase(
            LockStatusRepositoryImpl, TitleRepositoryImpl, ItemRepositoryImpl
        )
        // The same AnalyticsEvent is passed to the presenter directly and wrapped in
        // RecyclerScrollTracker.
        val analyticsEvent = AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl)
        @Suppress("DEPRECATION")
        val criteria = requireArguments().getSerializable(ARG_SEARCH_CRITERIA) as SearchCriteria
        SearchResultPresenter(
            view = this,
            searchCriteria = criteria,
            displaySearchResultUseCase = DisplaySearchResultUseCase(
                checkContainsNotPurchasedItemUseCase,
                CategoryRepositoryImpl,
                LoginRepositoryImpl,
                LockStatusRepositoryImpl,
                AppResourceRepositoryImpl,
                PreferenceRepositoryImpl
            ),
            displayTitleCellUseCase = DisplayTitleCellUseCase(
                DisplayCellUseCase(ItemRepositoryImpl, LicenseRepositoryImpl, TitleRepositoryImpl, PreferenceRepositoryImpl),
                SqlStarRepositoryImpl,
                CategoryRepositoryImpl,
                ItemRepositoryImpl,
                checkContainsNotPurchasedItemUseCase
            ),
            storeSearchUseCase = StoreSearchUseCase(
                ApiStoreSearchRepositoryImpl, NetworkRepositoryImpl, PreferenceRepositoryImpl, firebaseParam
            ),
            shelfSearchUseCase = ShelfSearchUseCase(TitleRepositoryImpl, LockStatusRepositoryImpl),
            getSavedSearchCriteriaUseCase = GetSavedSearchCriteriaUseCase(SavedSearchCriteriaListRepositoryImpl),
            addSavedSearchCriteriaUseCase = AddSavedSearchCriteriaUseCase(
                ApiSavedSearchCriteriaRepositoryImpl,
                SavedSearchCriteriaListRepositoryImpl,
                NetworkRepositoryImpl,
                PerformanceMonitoringRepositoryImpl,
                firebaseParam
            ),
            measureFpsUseCase = MeasureFpsUseCase(FpsRepositoryImpl, AnalyticsRepositoryImpl),
            firebaseAnalyticsUseCase = FirebaseAnalyticsUseCase(AnalyticsRepositoryImpl),
            monitorPerformanceUseCase = MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            manageCoachMarkUseCase = ManageCoachMarkUseCase(
                PreferenceRepositoryImpl, LoginRepositoryImpl, LockStatusRepositoryImpl
            ),
            analyticsUseCase = analyticsEvent,
            analyticsEventUseCase = RecyclerScrollTracker(analyticsEvent)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SearchResultFragmentBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        // Both lists must have adapters before presenter.onViewCreated, so that the items it
        // submits reach them.
        setUpList(binding.leftRecyclerView, SearchDisplayTarget.STORE)
        // The right list is the shelf when logged in and the free results otherwise.
        setUpList(binding.rightRecyclerView, rightTarget())
        // The presenter gets the bar's tab and sort-order taps.
        binding.viewDisplayControl.listener = presenter
        binding.saveSearchCriteria.setOnClickListener {
            presenter.logDialogSearchCriteriaSave()
            presenter.saveSearchCriteria()
        }
        // Hidden at first. The presenter shows it through showSaveSearchCriteriaButton.
        binding.saveSearchCriteria.visibility = View.GONE
        presenter.onViewCreated(savedInstanceState, requireArguments().getInt(ARG_SELECT_TAB_TARGET, 0))
        // Only the list of the presenter's current target is made visible.
        selectTab(presenter.getCurrentTarget())
    }

    override fun onResume() {
        super.onResume()
        // On resume the presenter decides whether to search again.
        presenter.reloadIfNeeded()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.saveState(outState)
    }

    /**
     * Tears down in order: dialog, running loads, then adapters and listeners tied to the old
     * views. With binding null, later presenter calls that use it do nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        sortDialog?.dismiss()
        sortDialog = null
        presenter.cancelAllLoads()
        adapters.clear()
        pageScrollListeners.clear()
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    /**
     * Follows the login state reported by the presenter's displaySearch when the lists are set up.
     */
    private fun rightTarget(): SearchDisplayTarget =
        if (presenter.displaySearch.isLoggedIn()) SearchDisplayTarget.SHELF else SearchDisplayTarget.FREE

    /**
     * Also called again by setLoggedIn for the right list. The adapter entry and scroll listener
     * for the new target replace the old ones.
     */
    private fun setUpList(recyclerView: RecyclerView, target: SearchDisplayTarget) {
        val columnCount = presenter.columnCount
        // More than one column uses a grid with presenter.columnCount spans. Otherwise it uses a
        // plain vertical list.
        recyclerView.layoutManager = if (columnCount > 1) GridLayoutManager(context, columnCount) else LinearLayoutManager(context)
        val adapter = SearchResultAdapter(target)
        adapters[target] = adapter
        recyclerView.adapter = adapter
        val pageScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Near the end of a store list the next page is asked for, until the list ends.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && endOfList[target] != true &&
                    target != SearchDisplayTarget.SHELF
                ) {
                    // Needs a downward scroll, the bottom reached, the target not marked ended (a
                    // missing entry counts as not ended) and a target other than SHELF. Shelf
                    // lists never page.
                    presenter.loadNextPage()
                }
            }
        }
        // A list set up again drops the listener of its earlier target.
        pageScrollListeners.put(recyclerView, pageScrollListener)?.let { recyclerView.removeOnScrollListener(it) }
        // The presenter registers the same list for its own scroll handling.
        recyclerView.addOnScrollListener(pageScrollListener)
        presenter.registerScrollListener(recyclerView)
    }

    /**
     * Every target other than STORE maps to the right list.
     */
    private fun recyclerViewFor(target: SearchDisplayTarget): RecyclerView? =
        if (target == SearchDisplayTarget.STORE) binding?.leftRecyclerView else binding?.rightRecyclerView

    /**
     * 検索結果の行を表示する。行の生成と紐づけは presenter が行う。
     */
    private inner class SearchResultAdapter(
        private val target: SearchDisplayTarget
    ) : ListAdapter<SearchItem, RecyclerView.ViewHolder>(SearchResultDiffCallback()) {

        /**
         * View types, holders and bindings all come from the presenter with this adapter's target.
         * The adapter itself keeps only the item list.
         */
        override fun getItemViewType(position: Int): Int = presenter.getItemType(position, target)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            presenter.onCreateViewHolder(parent, viewType)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            presenter.onBindViewHolder(holder, position, target)
        }
    }

    /* ---------------------------------------------------------------------------------------
     * Called by the presenter
     * ------------------------------------------------------------------------------------- */

    fun submitItems(items: List<SearchItem>, target: SearchDisplayTarget) {
        // Diffed by ListAdapter. A target with no adapter, such as after onDestroyView, drops the
        // list.
        adapters[target]?.submitList(items)
    }

    fun showCurrentItems() {
        // Rebinds every row of every list without a new item list, for changes the diff cannot
        // see.
        adapters.values.forEach { it.notifyDataSetChanged() }
    }

    fun setEndOfList(target: SearchDisplayTarget, ended: Boolean) {
        // Read by the page scroll listener. true stops further next-page requests for that target.
        endOfList[target] = ended
    }

    fun selectTab(target: SearchDisplayTarget) {
        val binding = binding ?: return
        // Only one list is visible at a time. Any target other than STORE shows the right list.
        binding.leftRecyclerView.visibility = if (target == SearchDisplayTarget.STORE) View.VISIBLE else View.GONE
        binding.rightRecyclerView.visibility = if (target == SearchDisplayTarget.STORE) View.GONE else View.VISIBLE
    }

    fun notifyDisplayTarget(target: SearchDisplayTarget) {
        selectTab(target)
    }

    fun updateToolbar() {
        refreshHeader()
    }

    fun scrollToTop(target: SearchDisplayTarget) {
        // Does nothing once the view is gone.
        recyclerViewFor(target)?.scrollToPosition(0)
    }

    fun updateDisplayControlView(
        mode: SearchResultDisplayControlView.ViewMode,
        totalItemCount: Int,
        order: SearchDisplayOrder,
        target: SearchDisplayTarget,
        endOfList: Boolean
    ) {
        binding?.viewDisplayControl?.update(mode, totalItemCount, order, target, endOfList)
    }

    fun setSearchWord(word: String) {
        // The search word is shown as the activity title.
        activity?.title = word
    }

    fun setLoggedIn(isLoggedIn: Boolean) {
        // The right list changes between shelf and free with the login state.
        val target = if (isLoggedIn) SearchDisplayTarget.SHELF else SearchDisplayTarget.FREE
        val binding = binding ?: return
        // The right list is rebuilt only when it has no adapter for the new target. Both
        // right-side adapters are dropped first, so the old one no longer receives items.
        if (adapters[target] == null) {
            adapters.remove(SearchDisplayTarget.SHELF)
            adapters.remove(SearchDisplayTarget.FREE)
            setUpList(binding.rightRecyclerView, target)
        }
    }

    fun showTitleDetail(collectionId: String) {
        showBottomSheetDialog(TitleDetailFragment.newInstance(collectionId, isSearchStore = true))
    }

    fun onShelfResultLoaded() {
        scrollToTop(SearchDisplayTarget.SHELF)
    }

    fun onSyncCompleted() {
        showCurrentItems()
    }

    /**
     * Builds labels in the order of each sort order's position field. position is the preselected
     * index in that order.
     */
    fun showSortDialog(position: Int, type: SortDialogType) {
        val context = context ?: return
        val labels = when (type) {
            SortDialogType.SEARCH_RESULT_STORE_ORDER -> StoreSortOrder.values().sortedBy { it.position }.map {
                getString(if (it == StoreSortOrder.POPULARITY) R.string.search_result_order_popularity else R.string.search_result_order_newly_arrived)
            }

            SortDialogType.SEARCH_RESULT_SHELF_ORDER -> ShelfSortOrder.values().sortedBy { it.position }.map {
                getString(
                    when (it) {
                        ShelfSortOrder.TITLE -> R.string.search_result_order_title
                        ShelfSortOrder.AUTHOR -> R.string.search_result_order_author
                        ShelfSortOrder.CATEGORY -> R.string.search_result_order_category
                        ShelfSortOrder.DISTRIBUTION_DATE -> R.string.search_result_order_distribution_date
                        ShelfSortOrder.READ_DATE -> R.string.search_result_order_read_date
                        ShelfSortOrder.PURCHASE_DATE -> R.string.search_result_order_purchase_date
                    }
                )
            }
        }
        // The open event is logged before the dialog appears. An earlier dialog is dismissed, so
        // only one is open.
        presenter.logSort()
        sortDialog?.dismiss()
        // Picking a row sends its index to the presenter under "result_new_order_position".
        // Cancelling only logs the close.
        sortDialog = AlertDialog.Builder(context)
            .setSingleChoiceItems(labels.toTypedArray(), position) { _, which ->
                presenter.onSortResult(Bundle().apply { putInt("result_new_order_position", which) })
            }
            .setOnCancelListener { presenter.logDialogClose() }
            .show()
    }

    fun dismissSortDialog() {
        sortDialog?.dismiss()
        sortDialog = null
    }

    fun showSaveSearchCriteriaButton() {
        // The slide-in runs only when the button becomes visible, so repeated calls do not replay
        // it.
        binding?.saveSearchCriteria?.let {
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
                it.slideIn()
            }
        }
    }

    fun hideSaveSearchCriteriaButton() {
        binding?.saveSearchCriteria?.visibility = View.GONE
    }

    fun onSearchCriteriaSaved() {
        showSnackbar(getString(R.string.search_result_search_criteria_saved))
    }

    fun showProgress() {
        progressShown = true
    }

    fun hideProgress() {
        progressShown = false
        dismissLoading()
    }

    /**
     * Every error goes to the API error dialog. The type is not used here.
     */
    fun showError(error: Throwable, type: ErrorType) {
        showApiErrorDialog(error)
    }

    fun handleServerApiException(e: ServerApiException) {
        showApiErrorDialog(e)
    }

    /**
     * Passes the dialog to BaseFragment's showDialog with this fragment as the second argument.
     */
    fun showDialog(dialog: DialogComponent) {
        showDialog(dialog, this)
    }

    /**
     * Always false, so the presenter never sees a coach mark as showing here.
     */
    fun isCoachMarkShowing(): Boolean = false

    fun showCoachMark(target: ManageCoachMarkUseCase.Target, option: Any?, hasFilter: Boolean) {
        // The coach marks are drawn by the hosting activity; nothing is drawn here.
    }

    /** The conditions open in the main screen's filter drawer, whose rows and buttons answer the presenter. */
    fun showFilterSetting(count: Int, items: List<Any>, hasFilter: Boolean) {
        // The filter count is kept in the bar's tag while the drawer is open. dismissFilterSetting
        // clears it.
        binding?.viewDisplayControl?.tag = count
        (activity as? ShelfActivity)?.openFilterSetting(
            FilterSettingView.TitleType.TITLE_FILTER, FilterSettingView.LaunchPattern.FILTER, false, null, count,
            items.filterIsInstance<FilterSettingView.FilterItem>(), presenter
        )
    }

    fun showPriceRangeFilterDialog(priceRange: SearchConditions.CriteriaType) {
        // The picked range comes back through priceRangeLauncher.
        priceRangeLauncher.launch(SearchFilterSelectPriceRangeActivity.createIntent(requireContext(), priceRange))
    }

    /**
     * @param categories 選択中のカテゴリ
     * @param isSafeSearch true hides the categories left out of safe search
     */
    fun showCategoryFilterDialog(categories: List<Category>, isSafeSearch: Boolean) {
        // The current categories are passed in as the preselected entries. The choice comes back
        // through categoryLauncher.
        val selected = categories.map {
            CategoryItemViewModel(it.categoryId.value, it.name, it.order, it.isIncludedInSafeSearch, true)
        }
        categoryLauncher.launch(
            InputCategoryActivity.newIntent(requireContext(), selected, InputCategoryActivity.LaunchPattern.SEARCH, isSafeSearch)
        )
    }

    /**
     * The answer is an ordinal that unlimitedLauncher turns back into a KeywordMatch.
     */
    fun showUnlimitedFilterDialog(unlimited: SearchConditions.KeywordMatch?) {
        unlimitedLauncher.launch(SearchFilterUnlimitedActivity.createIntent(requireContext(), unlimited))
    }

    fun showAdditionalFilterDialog(additionalFilters: Set<SearchConditions.ConditionFlag>?) {
        // The chosen flags come back as ordinals through additionalFilterLauncher.
        additionalFilterLauncher.launch(SearchFilterAdditionalFilterActivity.newIntent(requireContext(), additionalFilters))
    }

    fun dismissFilterSetting() {
        // Closes the drawer only when the host activity is a ShelfActivity. The tag is cleared in
        // every case.
        binding?.viewDisplayControl?.tag = null
        (activity as? ShelfActivity)?.closeDrawer()
    }
}
