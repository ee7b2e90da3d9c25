/*
 * Drives the search criteria input screen's list and its keyword box. loadLists fills the
 * saved-criteria and history sections from background streams, and onInputChanged fills the
 * suggestions. Each result calls refresh, which rebuilds the flat rows list and asks the fragment
 * to redraw. The RecyclerView adapter reads only rows, through getSearchItemCount,
 * getSearchItemViewType, createSearchViewHolder and bindSearchViewHolder. The view holders call
 * back into the listener methods for taps, removals, footer toggles and suggestions. Expand states
 * and the typed keyword go into the Bundle in saveState and come back in initialize.
 */
package com.lanretix.android.lismobookstore.scene.searchCriteriaInput.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.SearchCriteriaInputBinding
import app.binding.SearchListFooterBinding
import app.binding.SearchListHeaderBinding
import app.binding.SearchListWordBinding
import app.binding.SearchSuggestBinding
import app.model.SearchCriteria
import app.model.SearchCriteriaKind
import app.searchcriteria.view.EmptySearchCriteriaViewHolder
import app.searchcriteria.view.SearchCriteriaHeaderViewHolder
import app.searchcriteria.view.SearchCriteriaInputAdapter
import app.searchcriteria.view.SearchCriteriaTitleViewHolder
import app.searchcriteria.view.SearchCriteriaViewHolder
import app.searchcriteria.view.SearchWordViewHolder
import app.searchcriteria.view.SuggestWordViewHolder
import app.searchlist.CriteriaRecordItems
import app.searchlist.CriteriaSearchItems
import app.searchlist.SuggestWordItems
import app.state.ExpandState
import app.usecase.AddSearchHistoryUseCase
import app.usecase.AnalyticsEvent
import app.usecase.DeleteSavedSearchCriteriaUseCase
import app.usecase.DeleteSearchHistoryUseCase
import app.usecase.DisplaySearchHistoryUseCase
import app.usecase.DisplaySearchSuggestUseCase
import app.usecase.FetchSavedSearchCriteriaUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.RecyclerScrollListenerHelper
import app.usecase.RecyclerViewBinder
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.SavedSearchCriteriaListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiSavedSearchCriteriaRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiSearchSuggestRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlSearchHistoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.SearchCriteriaInputFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import scene.search.model.SelectTabTarget

/**
 * 検索条件入力画面のプレゼンター。
 *
 * While the keyword box is empty the list shows the saved search criteria (logged-in users)
 * and the search history, each section with its title row and, when it can be expanded, a
 * footer row that expands or collapses it. While a keyword is being typed the list shows the
 * search suggestions for it instead.
 */
class SearchCriteriaInputPresenter(
    private val ui: SearchCriteriaInputFragment,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val recyclerScrollTracker: RecyclerScrollListenerHelper,
    private val eventParameters: FirebaseEventParameterRepositoryImpl
) : SearchWordViewHolder.SearchWordListener,
    SearchCriteriaHeaderViewHolder.HeaderActionListener,
    SuggestWordViewHolder.SuggestWordListener {

    /** リストの行の種類 */
    private enum class RowType {
        /**
         * The adapter uses the ordinal of each constant as its view type. getSearchItemViewType
         * and createSearchViewHolder must both read this same enum.
         */
        SAVED_TITLE,
        SAVED_WORD,
        SAVED_FOOTER,
        HISTORY_TITLE,
        HISTORY_WORD,
        HISTORY_FOOTER,
        SUGGEST,
        EMPTY
    }

    /** 行の種類と、その種類のリストでの位置 */
    private data class Row(val type: RowType, val index: Int = 0)

    /**
     * The use cases are built once from the repository objects and live as long as the presenter.
     */
    private val displaySearchHistoryUseCase =
        DisplaySearchHistoryUseCase(SqlSearchHistoryRepositoryImpl, LockStatusRepositoryImpl, PreferenceRepositoryImpl)
    private val addSearchHistoryUseCase = AddSearchHistoryUseCase(SqlSearchHistoryRepositoryImpl)
    private val deleteSearchHistoryUseCase = DeleteSearchHistoryUseCase(SqlSearchHistoryRepositoryImpl)
    private val displaySearchSuggestUseCase =
        DisplaySearchSuggestUseCase(ApiSearchSuggestRepositoryImpl, PreferenceRepositoryImpl, eventParameters)
    private val fetchSavedSearchCriteriaUseCase = FetchSavedSearchCriteriaUseCase(
        ApiSavedSearchCriteriaRepositoryImpl, SavedSearchCriteriaListRepositoryImpl,
        PerformanceMonitoringRepositoryImpl, eventParameters
    )
    private val deleteSavedSearchCriteriaUseCase = DeleteSavedSearchCriteriaUseCase(
        ApiSavedSearchCriteriaRepositoryImpl, SavedSearchCriteriaListRepositoryImpl,
        PerformanceMonitoringRepositoryImpl, eventParameters
    )

    /**
     * Holds the list loads, deletions and history writes. onDestroyed clears it, which disposes
     * them all and leaves the container usable.
     */
    private val disposables = CompositeDisposable()
    /**
     * Only the latest suggestion request is kept here, so the next keyword or onStopped can cancel
     * it on its own.
     */
    private var suggestDisposable: Disposable? = null

    /**
     * The section item holders are mutated in place. They are never replaced, so their expandState
     * survives each reload of their lists.
     */
    private val savedItems = CriteriaSearchItems(listOf())
    private val historyItems = CriteriaRecordItems(listOf())
    private val suggestItems = SuggestWordItems(listOf())

    /** 入力中のキーワード。空のあいだは保存条件と履歴を出す */
    private var inputText: String = ""

    /**
     * Passed on to every search result that this screen opens.
     */
    private var selectTabTarget: SelectTabTarget = SelectTabTarget.LEFT

    /**
     * The flat row list that the adapter reads. It changes only in rebuildRows, so positions stay
     * stable between refreshes.
     */
    private var rows: List<Row> = listOf()

    /**
     * Set only between bindRecycler and unbindRecycler.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Sends the vertical scroll analytics event whenever recyclerScrollTracker calls it for the
     * list registered in bindRecycler.
     */
    private val scrollBinder = object : RecyclerViewBinder {
        override fun bindRecyclerView(recyclerView: RecyclerView) {
            recyclerScrollTracker.send(AnalyticsEvent.AnalyticsEventName.SAVED_SEARCH_CRITERIA_VERTICAL_SCROLL)
        }
    }

    /* --------------------------------------------------------------------------------------
     * Lifecycle
     * ------------------------------------------------------------------------------------ */

    fun initialize(savedInstanceState: Bundle?, selectTabTarget: SelectTabTarget) {
        // Applied whether or not there is saved state, so a restored screen still uses the
        // caller's tab.
        this.selectTabTarget = selectTabTarget
        // Only a recreated screen restores the keyword and expand states. A fresh one keeps the
        // defaults: an empty keyword and the first ExpandState constant.
        savedInstanceState?.let { bundle ->
            inputText = bundle.getString(KEY_INPUT_TEXT, "")
            // Reads the ordinal that saveState wrote. A missing key gives 0, the first ExpandState
            // constant.
            savedItems.expandState = ExpandState.values()[bundle.getInt(KEY_SAVED_EXPAND, 0)]
            historyItems.expandState = ExpandState.values()[bundle.getInt(KEY_HISTORY_EXPAND, 0)]
        }
    }

    /**
     * The savedInstanceState parameter is not used. The binding is inflated without attaching it
     * to the container.
     */
    fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): SearchCriteriaInputBinding? =
        SearchCriteriaInputBinding.inflate(inflater, container, false)

    /**
     * A null list is ignored, so the stored recyclerView stays as it was.
     */
    fun bindRecycler(recyclerView: RecyclerView?) {
        recyclerView ?: return
        this.recyclerView = recyclerView
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // The adapter is built with this presenter and asks it for every count, view type and
        // binding.
        recyclerView.adapter = SearchCriteriaInputAdapter(this)
        recyclerScrollTracker.addScrollListener(recyclerView, scrollBinder)
    }

    /**
     * Undoes bindRecycler. It unregisters the scroll tracking and removes the adapter, which holds
     * this presenter.
     */
    fun unbindRecycler(recyclerView: RecyclerView?) {
        recyclerScrollTracker.unregisterRecyclerView(recyclerView)
        recyclerView?.adapter = null
        this.recyclerView = null
    }

    /**
     * Rows are built before any data arrives, so the first draw shows the EMPTY row or suggestions
     * for a restored keyword.
     */
    fun onViewReady(savedInstanceState: Bundle?) {
        rebuildRows()
        loadLists()
    }

    fun onResumed() {
        // Lists reload on every resume, so deletions or additions made on other screens show up.
        loadLists()
        if (manageCoachMarkUseCase.shouldShow(ManageCoachMarkUseCase.CoachMarkId.INPUT_SEARCH)) {
            showCoachMark(ManageCoachMarkUseCase.CoachMarkId.INPUT_SEARCH)
        }
    }

    fun onStopped() {
        // Stopping cancels only the suggestion request. List loads in disposables keep running
        // until onDestroyed.
        suggestDisposable?.dispose()
    }

    fun onDestroyed() {
        // clear() disposes the loads without closing the container. The suggestion request is held
        // apart, so it is disposed separately.
        disposables.clear()
        suggestDisposable?.dispose()
    }

    /**
     * Expand states are stored as ordinals, which initialize turns back into constants.
     */
    fun saveState(outState: Bundle) {
        outState.putString(KEY_INPUT_TEXT, inputText)
        outState.putInt(KEY_SAVED_EXPAND, savedItems.expandState.ordinal)
        outState.putInt(KEY_HISTORY_EXPAND, historyItems.expandState.ordinal)
    }

    /* --------------------------------------------------------------------------------------
     * Coach mark
     * ------------------------------------------------------------------------------------ */

    fun showCoachMark(target: ManageCoachMarkUseCase.CoachMarkId) {
        // The second argument is true when the coach mark use case reports the app as not
        // unlocked.
        ui.showCoachMark(target, !manageCoachMarkUseCase.isUnlocked())
    }

    /**
     * Recording the mark as shown makes shouldShow in onResumed false on later resumes, as far as
     * the use case keeps that state.
     */
    fun onCoachMarkClosed() {
        manageCoachMarkUseCase.markShown(ManageCoachMarkUseCase.CoachMarkId.INPUT_SEARCH)
    }

    /* --------------------------------------------------------------------------------------
     * Loading
     * ------------------------------------------------------------------------------------ */

    /**
     * 保存した検索条件（ログイン時のみ）と検索履歴を読み込む。どちらかが失敗しても他方は表示する。
     */
    private fun loadLists() {
        // History is read on the io scheduler and applied on the main thread. A failure is only
        // logged, and the previous history list stays shown.
        disposables.add(
            displaySearchHistoryUseCase.getAllSearchHistoryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    historyItems.searchCriteriaRecordList = list
                    // Each list refreshes by itself as it arrives, so one slow or failing source
                    // does not hold back the other.
                    refresh()
                }, { LogUtils.printError(it) })
        )
        // Saved criteria are fetched only for a logged-in user.
        if (manageCoachMarkUseCase.isLoggedIn()) {
            disposables.add(
                fetchSavedSearchCriteriaUseCase.fetchCriteriaList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ list ->
                        savedItems.searchCriteriaList = list
                        refresh()
                    }, { LogUtils.printError(it) })
            )
        } else {
            // Without login the saved section is emptied without calling refresh, so it disappears
            // at the next rebuild.
            savedItems.searchCriteriaList = listOf()
        }
    }

    /**
     * Always rebuild before notifying, so the adapter never reads rows that no longer match the
     * item lists.
     */
    private fun refresh() {
        rebuildRows()
        ui.refreshAdapter()
    }

    /**
     * Rebuilds the flat row list from the current keyword and the three item holders. It never
     * leaves the list empty.
     */
    private fun rebuildRows() {
        val list = ArrayList<Row>()
        // A non-empty keyword shows only suggestion rows, one per suggestion, with index 0..n-1.
        if (inputText.isNotEmpty()) {
            for (i in 0 until suggestItems.getItemCount()) list.add(Row(RowType.SUGGEST, i))
        } else {
            // Saved criteria: title, the shown criteria, then the footer.
            val savedCount = savedItems.getItemCount()
            // The saved count is treated as including the title and footer rows. A savedCount of 5
            // gives the title, SAVED_WORD rows 0..2, then the footer.
            if (savedCount > 0) {
                list.add(Row(RowType.SAVED_TITLE))
                for (i in 0 until savedCount - 2) list.add(Row(RowType.SAVED_WORD, i))
                list.add(Row(RowType.SAVED_FOOTER))
            }
            // History: title and the shown records, and a footer when the list can be expanded.
            val historyCount = historyItems.getItemCount()
            // History has a footer only when hasExpandToggle is true. A historyCount of 4 then
            // gives the title, 2 word rows and the footer; without a footer it gives the title and
            // 3 word rows.
            if (historyCount > 0) {
                val hasFooter = historyItems.hasExpandToggle()
                list.add(Row(RowType.HISTORY_TITLE))
                for (i in 0 until historyCount - if (hasFooter) 2 else 1) list.add(Row(RowType.HISTORY_WORD, i))
                if (hasFooter) list.add(Row(RowType.HISTORY_FOOTER))
            }
        }
        // Nothing to show in either mode still leaves one EMPTY row, so the adapter always has a
        // position 0.
        if (list.isEmpty()) list.add(Row(RowType.EMPTY))
        rows = list
    }

    /* --------------------------------------------------------------------------------------
     * Adapter
     * ------------------------------------------------------------------------------------ */

    fun getSearchItemCount(): Int = rows.size

    /**
     * A position outside rows falls back to the EMPTY type, so this call cannot throw on a stale
     * position.
     */
    fun getSearchItemViewType(position: Int): Int = (rows.getOrNull(position)?.type ?: RowType.EMPTY).ordinal

    fun createSearchViewHolder(parent: ViewGroup, viewType: Int): SearchCriteriaViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Turns the view type back into a RowType by ordinal. Title, word and footer holders are
        // shared by the saved and history sections.
        return when (RowType.values()[viewType]) {
            RowType.SAVED_TITLE, RowType.HISTORY_TITLE ->
                SearchCriteriaTitleViewHolder(SearchListHeaderBinding.inflate(inflater, parent, false))

            RowType.SAVED_WORD, RowType.HISTORY_WORD ->
                SearchWordViewHolder(SearchListWordBinding.inflate(inflater, parent, false))

            RowType.SAVED_FOOTER, RowType.HISTORY_FOOTER ->
                SearchCriteriaHeaderViewHolder(SearchListFooterBinding.inflate(inflater, parent, false))

            RowType.SUGGEST -> SuggestWordViewHolder(SearchSuggestBinding.inflate(inflater, parent, false))

            // The EMPTY row is a plain View with nothing bound to it.
            RowType.EMPTY -> EmptySearchCriteriaViewHolder(View(parent.context))
        }
    }

    fun bindSearchViewHolder(holder: SearchCriteriaViewHolder, position: Int) {
        // A stale position past the end of rows binds nothing.
        val row = rows.getOrNull(position) ?: return
        // Each branch casts the holder with as?. A holder of the wrong class is skipped and never
        // throws.
        when (row.type) {
            RowType.SAVED_TITLE -> (holder as? SearchCriteriaTitleViewHolder)?.bindSavedSearchCriteriaTitle()
            // The history title is told whether the section can expand, which is the same check
            // rebuildRows uses for the footer.
            RowType.HISTORY_TITLE -> (holder as? SearchCriteriaTitleViewHolder)?.bindSearchHistoryTitle(historyItems.hasExpandToggle())
            // row.index is the position within the section's own list, not the adapter position.
            // The tap and remove callbacks get that same index back.
            RowType.SAVED_WORD -> (holder as? SearchWordViewHolder)?.bindWord(savedItems.getItemText(row.index), SearchCriteriaKind.SavedSearchCriteria, row.index)
            RowType.HISTORY_WORD -> (holder as? SearchWordViewHolder)?.bindWord(historyItems.getItemText(row.index), SearchCriteriaKind.SearchHistory, row.index)
            RowType.SAVED_FOOTER -> (holder as? SearchCriteriaHeaderViewHolder)?.bindFooter(savedItems.expandState, SearchCriteriaKind.SavedSearchCriteria)
            RowType.HISTORY_FOOTER -> (holder as? SearchCriteriaHeaderViewHolder)?.bindFooter(historyItems.expandState, SearchCriteriaKind.SearchHistory)
            // The suggestion's position is handed to the holder, so onSuggestSelected can read the
            // text back from suggestItems.
            RowType.SUGGEST -> (holder as? SuggestWordViewHolder)?.let {
                it.bindSuggestWord(suggestItems.getItemText(row.index))
                it.bindSuggestListener(this, row.index)
            }

            RowType.EMPTY -> Unit
        }
    }

    /**
     * Every word row gets its text, a tap listener, a remove listener and the tablet layout. The
     * two listeners carry the section kind and the index within that section.
     */
    private fun SearchWordViewHolder.bindWord(text: String, kind: SearchCriteriaKind, index: Int) {
        bindSearchWord(text)
        bindItemListener(this@SearchCriteriaInputPresenter, kind, index)
        bindRemoveListener(this@SearchCriteriaInputPresenter, kind, index)
        bindTabletLayout()
    }

    /**
     * The footer shows the section's current expand state, and a click on it comes back to
     * onHeaderActionClick with the section kind.
     */
    private fun SearchCriteriaHeaderViewHolder.bindFooter(state: ExpandState, kind: SearchCriteriaKind) {
        bindHeaderState(state, kind)
        bindHeaderClick(this@SearchCriteriaInputPresenter, kind)
    }

    /* --------------------------------------------------------------------------------------
     * Row actions
     * ------------------------------------------------------------------------------------ */

    override fun onItemTapped(kind: SearchCriteriaKind, position: Int) {
        // The kind picks which section the index refers to. An analytics event goes out before the
        // criteria are looked up.
        val criteria = when (kind) {
            SearchCriteriaKind.SavedSearchCriteria -> {
                recyclerScrollTracker.send(AnalyticsEvent.AnalyticsEventName.SAVED_SEARCH_CRITERIA_HEADER)
                savedItems.getItem(position)
            }

            SearchCriteriaKind.SearchHistory -> {
                recyclerScrollTracker.send(AnalyticsEvent.AnalyticsEventName.SAVED_SEARCH_CRITERIA_ITEM)
                historyItems.getItem(position)
            }
        }
        // The tapped criteria opens the result screen on the tab given to initialize.
        ui.openSearchResult(criteria, selectTabTarget)
    }

    override fun onItemRemoved(kind: SearchCriteriaKind, position: Int) {
        // Nothing is deleted here. The fragment's dialog takes kind and position, and the actual
        // deletion happens in deleteItem.
        ui.showDeleteDialog(kind, position)
    }

    override fun onHeaderActionClick(searchCriteriaKind: SearchCriteriaKind) {
        val items = when (searchCriteriaKind) {
            SearchCriteriaKind.SavedSearchCriteria -> savedItems
            SearchCriteriaKind.SearchHistory -> historyItems
        }
        // Toggles the state: COLLAPSED becomes EXPANDED, and any other state becomes COLLAPSED.
        // The refresh then rebuilds rows with the new item count.
        items.expandState = if (items.expandState == ExpandState.COLLAPSED) ExpandState.EXPANDED else ExpandState.COLLAPSED
        recyclerScrollTracker.send(AnalyticsEvent.AnalyticsEventName.SAVED_SEARCH_CRITERIA_WATCH_ALL)
        refresh()
    }

    override fun onSuggestSelected(position: Int) {
        // A chosen suggestion goes through the same path as a typed search, so it is recorded in
        // the history too.
        submitSearch(suggestItems.getItemText(position))
    }

    /**
     * The index is looked up against the current section list. If the list has changed so that the
     * index no longer exists, the call returns without deleting.
     */
    fun deleteItem(kind: SearchCriteriaKind, index: Int) {
        val completable = when (kind) {
            SearchCriteriaKind.SavedSearchCriteria -> {
                val criteria = savedItems.searchCriteriaList.getOrNull(index) ?: return
                deleteSavedSearchCriteriaUseCase.deleteCriteria(criteria)
            }

            SearchCriteriaKind.SearchHistory -> {
                val record = historyItems.searchCriteriaRecordList.getOrNull(index) ?: return
                deleteSearchHistoryUseCase.deleteSearchHistory(record)
            }
        }
        // After a successful deletion both lists are reloaded from their sources. The local lists
        // are not edited. A failure is only logged.
        disposables.add(
            completable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loadLists() }, { LogUtils.printError(it) })
        )
    }

    fun onDeleteConfirmed() {
        recyclerScrollTracker.send(AnalyticsEvent.AnalyticsEventName.EDIT_SAVED_SEARCH_CRITERIA_DIALOG_DELETE)
    }

    fun onDeleteCanceled() {
        recyclerScrollTracker.send(AnalyticsEvent.AnalyticsEventName.EDIT_SAVED_SEARCH_CRITERIA_DIALOG_CANCEL)
    }

    /* --------------------------------------------------------------------------------------
     * Keyword input
     * ------------------------------------------------------------------------------------ */

    /**
     * キーワードで検索する。前後の空白を除き、空なら何もしない。検索語は履歴に残す。
     */
    fun submitSearch(text: String) {
        // Surrounding spaces are trimmed before the check, so "  " counts as empty and opens
        // nothing.
        val word = text.trim()
        if (word.isEmpty()) return
        // The history write is fire-and-forget. The result screen opens at once, and a failed
        // write is only logged.
        disposables.add(
            addSearchHistoryUseCase.addSearchHistory(word)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { LogUtils.printError(it) })
        )
        // A keyword search carries no filter and no saved date.
        ui.openSearchResult(SearchCriteria(searchWord = word, searchFilter = null, savedDatetime = null), selectTabTarget)
    }

    /**
     * 入力中のキーワードの候補を取得する。前の取得は取り消す。
     */
    fun onInputChanged(text: String) {
        // The trimmed text decides the mode. An input of only spaces switches the list back to
        // saved criteria and history.
        inputText = text.trim()
        // Cancels the request for the previous keyword. Typing "ab" and then "abc" means a late
        // answer for "ab" can no longer replace the suggestions for "abc".
        suggestDisposable?.dispose()
        // Clearing the keyword also clears the old suggestions, so they do not flash back on the
        // next non-empty keyword.
        if (inputText.isEmpty()) {
            suggestItems.suggestWordList = listOf()
            refresh()
            return
        }
        suggestDisposable = displaySearchSuggestUseCase.getSearchSuggest(inputText)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                suggestItems.suggestWordList = list
                refresh()
            }, { LogUtils.printError(it) })
    }

    /**
     * Only gaining focus scrolls the list to the top. Losing it does nothing.
     */
    fun onSearchFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            ui.scrollToTop()
        }
    }

    /**
     * Bundle keys shared by saveState and initialize.
     */
    companion object {
        private const val KEY_INPUT_TEXT = "key_search_criteria_input_text"
        private const val KEY_SAVED_EXPAND = "key_search_criteria_saved_expand"
        private const val KEY_HISTORY_EXPAND = "key_search_criteria_history_expand"
    }
}
