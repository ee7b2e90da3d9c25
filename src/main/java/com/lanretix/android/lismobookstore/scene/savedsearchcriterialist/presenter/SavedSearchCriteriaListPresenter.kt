/*
 * Drives a saved-search-criteria list screen: it loads saved criteria through use cases on
 * background schedulers, keeps them as item view models in one mutable list, and pushes that list
 * to the fragment after each change. Loading runs in stages. loadSavedCriteria fetches from the
 * API, loadCriteriaItems reads the stored list and rebuilds or reuses items, and
 * loadCriteriaDetails runs one collection search per skeleton item to fill its horizontal
 * thumbnails. The adapters call createViewHolder, bindViewHolder and the detail methods, which all
 * read that same list. An edit mode lets the user select and delete items after a dialog and then
 * reloads, and each mode keeps its own scroll limits, swapped on every switch.
 */
package com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.presenter

import savedsearch.adapter.DetailViewHolder
import savedsearch.adapter.SavedSearchCriteriaDetailAdapter
import savedsearch.adapter.SavedSearchCriteriaDetailViewHolder
import savedsearch.adapter.SavedSearchCriteriaViewHolder
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.SavedSearchCriteriaListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.NetworkRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiSavedSearchCriteriaRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiStoreSearchRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.view.SavedSearchCriteriaListFragment
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.viewmodel.SavedSearchCriteriaDetailItemViewModel
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.viewmodel.SavedSearchCriteriaItemViewModel
import app.binding.SavedSearchCriteriaItemBinding
import app.binding.SavedSearchCriteriaNotExistsBinding
import app.dialog.DialogAction
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.model.SearchConditions
import app.model.SearchCriteria
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DeleteSavedSearchCriteriaUseCase
import app.usecase.GetSavedSearchCriteriaUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.FetchSavedSearchCriteriaUseCase as SavedSearchCriteriaUseCase
import app.usecase.StoreSearchUseCase
import app.util.ErrorCodeMapper
import app.util.LogUtils
import savedsearch.CriteriaType
import java.math.BigDecimal

/**
 * 保存された検索条件一覧のプレゼンター
 */
class SavedSearchCriteriaListPresenter(
    private val context: Context,
    private val view: SavedSearchCriteriaListFragment,
    private val measureFpsUseCase: MeasureFpsUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase,
    firebaseParam: FirebaseEventParameterRepositoryImpl
) {

    // 保存された検索条件一覧の取得UseCase
    private val savedSearchCriteriaUseCase = SavedSearchCriteriaUseCase(
        ApiSavedSearchCriteriaRepositoryImpl,
        SavedSearchCriteriaListRepositoryImpl,
        PerformanceMonitoringRepositoryImpl,
        firebaseParam
    )

    // 保存された検索条件の取得UseCase
    private val savedSearchCriteriaListUseCase = GetSavedSearchCriteriaUseCase(
        SavedSearchCriteriaListRepositoryImpl
    )

    // 検索UseCase
    private val searchStoreUseCase = StoreSearchUseCase(
        ApiStoreSearchRepositoryImpl,
        NetworkRepositoryImpl,
        PreferenceRepositoryImpl,
        firebaseParam
    )

    // 保存された検索条件の削除UseCase
    private val saveSearchCriteriaUseCase = DeleteSavedSearchCriteriaUseCase(
        ApiSavedSearchCriteriaRepositoryImpl,
        SavedSearchCriteriaListRepositoryImpl,
        PerformanceMonitoringRepositoryImpl,
        firebaseParam
    )

    // 保存された検索条件一覧のリスト
    private var savedSearchCriteriaNews: MutableList<SavedSearchCriteriaItemViewModel>? = null

    // 保存された検索条件のCompositeDisposable
    private val disposables = CompositeDisposable()
    // 先頭アイテムのFPS計測を開始したかどうか
    private var tipsFlag = false

    // 復元用の選択済み検索条件
    private var selectedItems: ArrayList<SearchCriteria>? = null

    /**
     * Scroll limit and enabled flag kept separately for normal and edit mode. switchScrollState
     * saves the outgoing mode's values from the view and applies the incoming mode's, so each mode
     * keeps its own state across toggles. They stay zero and false until the first switch stores
     * real values.
     */
    private var normalScrollEnable: Boolean = false
    private var editScrollEnable: Boolean = false
    private var normalMaxScroll: BigDecimal = BigDecimal.ZERO
    private var editMaxScroll: BigDecimal = BigDecimal.ZERO

    /**
     * 画像表示のFPS計測の終了
     */
    private val imageVisibilityCallback = { _: Boolean ->
        measureFpsUseCase.stopMeasure(MeasureFpsUseCase.DisplayEvent.DISPLAY_SAVE_SEARCH_IMAGE)
    }

    /**
     * Chooses the row layout from the view type id. The exists type gets the item binding that
     * holds a nested horizontal list, and the not-exists type gets the smaller binding. Any other
     * id throws IllegalArgumentException, so only the two CriteriaType ids may reach this method.
     */
    fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = when (viewType) {
            CriteriaType.CriteriaExists.typeId -> {
                // attachToRoot is false because RecyclerView attaches the row view itself.
                // Attaching it here as well would make the view already have a parent.
                val binding = SavedSearchCriteriaItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                SavedSearchCriteriaDetailViewHolder(binding)
            }
            CriteriaType.CriteriaNotExists.typeId -> {
                val binding = SavedSearchCriteriaNotExistsBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                SavedSearchCriteriaViewHolder(binding)
            }
            else -> throw IllegalArgumentException("invalid view type")
        }
        return viewHolder
    }

    /**
     * 詳細リスト用ViewHolderを生成
     */
    fun createDetailViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // The detail holder builds its own view from the parent. Together with
        // bindDetailViewHolder it forms the presenter side of the nested thumbnail lists.
        return DetailViewHolder(parent)
    }

    /**
     * チェックされている検索条件を削除する
     */
    fun deleteCheckedCriteria() {
        // The fragment returns to the shelf before the request starts. For that reason both
        // callbacks below check isAdded before touching the list view, while progress is hidden in
        // either outcome.
        view.returnToShelf()

        // Only selected items that carry a criteria are collected, and items without one are
        // skipped. A null list sends no request, but an empty selection still sends one with an
        // empty list.
        savedSearchCriteriaNews?.let { newsList ->
            val list = ArrayList<SearchCriteria>()
            newsList.forEach { och ->
                if (och.isSelected) {
                    och.searchCriteria?.let {
                        list.add(it)
                    }
                }
            }

            // Not added to disposables, so leaving the screen does not cancel the delete; a
            // fragment that is no longer added is not updated.
            saveSearchCriteriaUseCase.deleteCriteriaList(list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // On success, finishDeleteMode leaves edit mode, shows placeholders and
                        // reloads the stored list, which refreshes what is shown.
                        view.hideShelfProgress()

                        // 表示更新
                        if (view.isAdded) finishDeleteMode()
                    },
                    { throwable ->
                        view.hideShelfProgress()
                        // The error is shown only while the fragment is still attached. The
                        // progress indicator has already been hidden above either way.
                        if (view.isAdded) view.showApiErrorDialog(throwable)
                    }
                )
        }
    }

    /**
     * すべて見るイベント
     */
    fun sendWatchAllEvent(): AnalyticsEvent.AnalyticsEventName {
        // Each send method logs one fixed event name and returns whatever the log call returns, so
        // callers receive an AnalyticsEventName.
        return analyticsEventUseCase.log(AnalyticsEvent.AnalyticsEventName.SAVED_SEARCH_CRITERIA_WATCH_ALL)
    }

    /**
     * 編集画面イベント:チェック
     */
    fun sendEditCheckEvent(): AnalyticsEvent.AnalyticsEventName {
        return analyticsEventUseCase.log(AnalyticsEvent.AnalyticsEventName.EDIT_SAVED_SEARCH_CRITERIA_CHECK)
    }

    /**
     * 編集画面イベント:保存された検索条件削除
     */
    fun sendEditDeleteEvent(): AnalyticsEvent.AnalyticsEventName {
        return analyticsEventUseCase.log(AnalyticsEvent.AnalyticsEventName.EDIT_SAVED_SEARCH_CRITERIA_DELETE_SAVED_CRITERIA)
    }

    /**
     * 保存された検索条件名ヘッダーイベント
     */
    fun sendHeaderEvent(): AnalyticsEvent.AnalyticsEventName {
        return analyticsEventUseCase.log(AnalyticsEvent.AnalyticsEventName.SAVED_SEARCH_CRITERIA_HEADER)
    }

    /**
     * 編集ボタンイベント
     */
    fun sendEditEvent(): AnalyticsEvent.AnalyticsEventName {
        return analyticsEventUseCase.log(AnalyticsEvent.AnalyticsEventName.SAVED_SEARCH_CRITERIA_EDIT)
    }

    /**
     * 縦スクロールイベント
     */
    fun logScrollVerticalEvent() {
        // Edit mode is read from the fragment, not stored here, so the event chosen follows the
        // view's current state.
        if (isEditMode()) {
            // 編集画面イベント/保存された検索条件一覧/縦のスクロール
            analyticsEventUseCase.log(AnalyticsEvent.AnalyticsEventName.EDIT_SAVED_SEARCH_CRITERIA_VERTICAL_SCROLL)
        } else {
            // 保存された検索条件一覧/縦のスクロール
            analyticsEventUseCase.log(AnalyticsEvent.AnalyticsEventName.SAVED_SEARCH_CRITERIA_VERTICAL_SCROLL)
        }
    }

    /**
     * 保存された検索条件一覧のアイテム数
     */
    fun getCount(): Int {
        // Returns zero before the first fill, while the list is still null.
        return savedSearchCriteriaNews?.size ?: 0
    }

    /**
     * 選択された保存された検索条件一覧のアイテム数
     */
    fun getCheckCount(): Int {
        // Counts items with isSelected set, ignoring the index. For example, three items with only
        // the second selected give 1, and a null list gives 0.
        return savedSearchCriteriaNews?.filterIndexed { _, savedSearchCriteria ->
            savedSearchCriteria.isSelected
        }?.size ?: 0
    }

    /**
     * 保存された検索条件の詳細件数
     */
    fun getDetailCount(position: Int): Int {
        // While the list is set, the position must be in range because get throws otherwise. A
        // null list or a null detail list gives 0.
        return savedSearchCriteriaNews?.get(position)?.detailList?.size ?: 0
    }

    /**
     * 保存された検索条件一覧の取得
     */
    fun getSavedSearchCriteria(position: Int): SavedSearchCriteriaItemViewModel? {
        // Unlike getDetailCount, an out-of-range position here yields null instead of throwing.
        return savedSearchCriteriaNews?.getOrNull(position)
    }

    /**
     * 保存された検索条件一覧の取得
     */
    fun getSavedNewsList(): List<SavedSearchCriteriaItemViewModel> {
        // toList returns a copy, so later edits to the presenter's list don't change what the
        // caller holds. A null list becomes an empty list.
        return savedSearchCriteriaNews?.toList() ?: emptyList()
    }

    /**
     * 保存された検索条件の有無の取得
     */
    fun getViewType(position: Int): CriteriaType {
        // With no list yet, every position reports not-exists. Otherwise the item's own viewType
        // is returned, and a null viewType falls back to not-exists.
        if (savedSearchCriteriaNews == null) {
            return CriteriaType.CriteriaNotExists
        }
        return if (savedSearchCriteriaNews?.get(position)?.viewType == CriteriaType.CriteriaExists) {
            CriteriaType.CriteriaExists
        } else {
            savedSearchCriteriaNews?.get(position)?.viewType ?: CriteriaType.CriteriaNotExists
        }
    }

    /**
     * 編集画面かどうかの取得
     */
    fun isEditMode(): Boolean {
        return view.isEditMode()
    }

    /**
     * Builds, but does not start, one search for a single criteria. It passes IntRange(1, maxCount
     * - 1), which is 1..11 for maxCount 12, and applies the result on the main thread to the item
     * whose id equals index. That item leaves skeleton state and gets either one thumbnail view
     * model per result entry with the exists type, or an empty list with the not-exists type. It
     * is re-selected if its criteria is in the restore set.
     */
    private fun loadCriteriaDetail(
        searchCriteria: SearchCriteria, index: Int, maxCount: Int
    ): Completable {
        return searchStoreUseCase.searchCollection(
            searchCriteria,
            IntRange(1, maxCount - 1),
            null
        ).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable {
                // Items are matched by id, not by list position. If the list was replaced
                // meanwhile and no item has this id, the safe calls below turn every update into a
                // no-op.
                val news = savedSearchCriteriaNews?.find { item -> item.id == index }
                news?.isSkeleton = false
                news?.isShowListNone = false
                news?.isAnimation = false

                // Only the second element of the search result is read, and an empty entry list
                // switches the row to the not-exists layout.
                if (it.second.searchResultEntryList.isNotEmpty()) {
                    val list = ArrayList<SavedSearchCriteriaDetailItemViewModel>()
                    it.second.searchResultEntryList.forEach { collection ->
                        list.add(
                            SavedSearchCriteriaDetailItemViewModel(
                                collection.collectionId,
                                collection.title,
                                collection.imgUrl
                            )
                        )
                    }
                    news?.viewType = CriteriaType.CriteriaExists
                    news?.detailList = list
                } else {
                    news?.viewType = CriteriaType.CriteriaNotExists
                    news?.detailList = ArrayList()
                }
                // 復元用の選択済み検索条件に含まれていれば選択状態に戻す
                selectedItems?.let { items ->
                    items.find { selected ->
                        selected.criteriaId == news?.searchCriteria?.criteriaId
                    }?.let { existedCriteria ->
                        news?.isSelected = true
                        // A restored criteria is removed once matched, so the restore set shrinks
                        // as details arrive and cannot select the same item again on a later load.
                        items.remove(existedCriteria)
                    }
                }
                // The list is pushed to the fragment after each single detail result, so
                // thumbnails appear item by item rather than after all searches finish.
                updateFragmentList()
                // Completes without a value, so the merge in loadCriteriaDetails can tell when
                // every search is done.
                return@flatMapCompletable Completable.complete()
            }
    }

    /**
     * 保存された検索条件の内容の読み込みを行う
     */
    fun loadCriteriaDetails() {
        // A boolean resource decides the result count per criteria: 36 on tablets and 12 on
        // phones.
        val isTablet = view.resources.getBoolean(R.bool.is_tablet)
        val maxCount = if (isTablet) 36 else 12
        // Only items that have a criteria and are still skeletons get a search, so items that are
        // already filled are not searched again.
        val detailLoads = savedSearchCriteriaNews?.mapNotNull { item ->
            if (item.searchCriteria != null && item.isSkeleton) {
                loadCriteriaDetail(item.searchCriteria, item.id, maxCount)
            } else {
                null
            }
        }
        // merge runs all searches at once. Success fires after the last one completes, and an
        // empty list completes immediately. The first error disposes the remaining searches and
        // shows the network error dialog.
        val disposable = Completable.merge(detailLoads!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    // After all details are in, the header is enabled unless the first item is the
                    // empty-list row. An empty list skips this block.
                    savedSearchCriteriaNews?.getOrNull(0)?.let {
                        view.setHeaderEnabled(!it.isShowListNone)

                        // 編集画面の場合、選択数を再度表示
                        updateCheckedCount()
                    }
                }) { throwable: Throwable ->
                LogUtils.printError(throwable)
                showNetworkError(throwable)
            }
        disposables.add(disposable)
    }

    /**
     * Outside edit mode this returns an empty list even if items still have isSelected set. In
     * edit mode it collects the criteria of the selected items in list order.
     */
    fun getSelectedItems(): ArrayList<SearchCriteria> {
        val items = ArrayList<SearchCriteria>()
        if (isEditMode()) {
            savedSearchCriteriaNews?.let { news ->
                news.forEach { item ->
                    if (item.isSelected) {
                        item.searchCriteria?.let {
                            items.add(it)
                        }
                    }
                }
            }
        }
        return items
    }

    /**
     * 編集モードへ切り替え
     */
    fun enterEditMode() {
        // Performance monitoring brackets the whole switch. Every item is marked as editing before
        // the list is resubmitted, so rows rebind with their selection controls.
        monitorPerformanceUseCase.startMonitoring(MonitorPerformanceUseCase.Screen.EDIT_SAVED_SEARCH_CRITERIA)
        savedSearchCriteriaNews?.forEach {
            it.isEditMode = true
        }
        view.enterEditModeIfNeeded()

        updateFragmentList()

        updateCheckedCount()

        // false means edit: the normal-mode scroll limits are saved and the edit-mode ones
        // applied.
        switchScrollState(false)
        monitorPerformanceUseCase.stopMonitoring(MonitorPerformanceUseCase.Screen.EDIT_SAVED_SEARCH_CRITERIA)
    }

    /**
     * 検索結果画面の表示
     */
    fun onCriteriaClick(searchCriteria: SearchCriteria) {
        // The search query shown in the view is set before navigating to the result screen.
        view.setSearchQuery(searchCriteria.searchWord)
        view.openSearchResult(searchCriteria)
    }

    /**
     * コレクションの詳細表示
     */
    fun onDetailClick(viewModel: SavedSearchCriteriaDetailItemViewModel) {
        // Navigation happens before the item event is logged.
        view.openCollectionDetail(viewModel)

        analyticsEventUseCase.log(AnalyticsEvent.AnalyticsEventName.SAVED_SEARCH_CRITERIA_ITEM)
    }

    /**
     * 通常画面へ切り替え
     */
    fun exitEditMode() {
        // In edit mode this clears every selection and edit flag and restores the normal header
        // and scroll state. Outside edit mode it only asks the view for the confirmation dialog.
        if (isEditMode()) { // 編集画面
            savedSearchCriteriaNews?.forEach {
                it.isSelected = false
                it.isEditMode = false
            }
            // ヘッダーを更新
            view.showNormalHeader()
            updateFragmentList()
            switchScrollState(true)
        } else {
            view.showConfirmDialog()
        }
    }

    /**
     * 本棚の検索状態をリセット
     */
    fun refreshShelf() {
        // Only a ShelfActivity host is reset. Another host type, or no activity at all, fails the
        // is check and is ignored.
        val activity = view.activity
        if (activity is ShelfActivity) {
            activity.resetSearchState()
        }
    }

    /**
     * Disposableの破棄
     */
    fun disposeAll() {
        // Cancels every load still held by the composite. RxJava disposes any disposable added
        // after this call at once, so loads started later deliver nothing.
        disposables.dispose()
    }

    /**
     * ダイアログの結果処理
     */
    fun onDialogResult(requestCode: Int, dialogAction: DialogAction?, data: Bundle?) {
        // For the delete dialog's request code, delete and cancel each log their own event, and
        // only delete removes criteria. Any other action does nothing.
        when (requestCode) {
            // 削除確認ダイアログ
            73512304 -> {
                if (dialogAction == DialogAction.DELETE) {
                    // 編集画面イベント/ダイアログ/削除する
                    analyticsEventUseCase.log(AnalyticsEvent.AnalyticsEventName.EDIT_SAVED_SEARCH_CRITERIA_DIALOG_DELETE)

                    deleteCheckedCriteria()
                }
                if (dialogAction == DialogAction.CANCEL) {
                    // 編集画面イベント/ダイアログ/キャンセル
                    analyticsEventUseCase.log(AnalyticsEvent.AnalyticsEventName.EDIT_SAVED_SEARCH_CRITERIA_DIALOG_CANCEL)
                }
            }
            else -> {
                // Any other request code is checked against the network-error message id carried
                // in the result bundle, and closing that dialog opens the confirmation dialog.
                if (ErrorCodeMapper.extractErrorId(data)
                    == R.string.dialog_message_confirm_network_error
                ) {
                    if (dialogAction == DialogAction.CLOSE) {
                        view.showConfirmDialog()
                    }
                }
            }
        }
    }

    /**
     * 編集モード変更時の処理
     */
    fun onEditModeChanged(isEditMode: Boolean) {
        // The bottom bar is shown outside edit mode and hidden in it.
        if (!isEditMode) {
            view.setBottomBarVisible(true)
        } else {
            view.setBottomBarVisible(false)
        }
    }

    /**
     * 編集モード状態を保存
     */
    fun saveEditModeState(outState: Bundle, isEditMode: Boolean) {
        // Written under IS_EDIT_MODE so that restoreEditMode can read it back.
        outState.putBoolean(IS_EDIT_MODE, isEditMode)
    }

    /**
     * 編集バーを非表示にする
     */
    fun hideEditBar() {
        // Shows the bottom bar, which is the same state onEditModeChanged(false) sets.
        view.setBottomBarVisible(true)
    }

    /**
     * 編集モード状態を復元
     */
    fun restoreEditMode(savedInstanceState: Bundle?): Boolean {
        // A null bundle means normal mode, and a missing key also reads false.
        val isEditMode = savedInstanceState?.getBoolean(IS_EDIT_MODE) ?: false

        // 初期化
        if (savedSearchCriteriaNews.isNullOrEmpty()) {
            fillPlaceholderItems()
        }
        updateCheckedCount()

        return isEditMode
    }

    private fun switchScrollState(isNormal: Boolean) {
        if (isNormal) {
            // Each mode reports its own fixed screen id to tracking before the scroll state is
            // swapped.
            view.trackScreen("1030210017")
        } else {
            view.trackScreen("1030210015")
        }

        // 現在のスクロール状態を保存し、切り替え先の状態を復元する
        if (isNormal) {
            // The view's current limits belong to the mode being left. For example, when switching
            // to edit while the view reports (120, true), those values are stored as normal and
            // editMaxScroll and editScrollEnable are applied. These are zero and false until edit
            // mode has been left once.
            val scrollInfo = view.getMaxScrollState()
            editMaxScroll = scrollInfo.first
            editScrollEnable = scrollInfo.second
            view.setMaxScrollState(normalMaxScroll, normalScrollEnable)
        } else {
            val scrollInfo = view.getMaxScrollState()
            normalMaxScroll = scrollInfo.first
            normalScrollEnable = scrollInfo.second
            view.setMaxScrollState(editMaxScroll, editScrollEnable)
        }
    }

    /**
     * Set from outside. Passing false lets the row-0 FPS measurement in bindViewHolder start again
     * on the next bind with content.
     */
    fun updateTipsFlag(flag: Boolean) {
        tipsFlag = flag
    }

    /**
     * Stores the given list itself, and loadCriteriaDetail removes entries from it as they are
     * matched.
     */
    fun restoreSelectedItems(list: ArrayList<SearchCriteria>) {
        selectedItems = list
    }

    /**
     * ネットワークエラーダイアログを表示
     */
    private fun showNetworkError(throwable: Throwable) {
        // The network-error string serves as both message and id. onDialogResult compares the id
        // it extracts from a dialog result with this same resource.
        view.showApiErrorDialog(
            throwable,
            messageStringId = R.string.dialog_message_confirm_network_error,
            buttonStringId = R.string.dialog_button_ok,
            messageId = R.string.dialog_message_confirm_network_error
        )
    }

    /**
     * 保存された検索条件の取得
     */
    fun loadSavedCriteria() {
        // First loading step. On success monitoring stops and loadCriteriaItems reads the stored
        // list, and the fetched value itself is not used here. On failure monitoring is cancelled,
        // the error dialog shows and the list becomes non-skeleton placeholders with selecting
        // turned off.
        monitorPerformanceUseCase.startMonitoring(MonitorPerformanceUseCase.Screen.SAVED_SEARCH_CRITERIA)
        val single = savedSearchCriteriaUseCase.fetchCriteriaList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val disposable = single.subscribe({
            monitorPerformanceUseCase.stopMonitoring(MonitorPerformanceUseCase.Screen.SAVED_SEARCH_CRITERIA)

            loadCriteriaItems()
        }) {
            monitorPerformanceUseCase.cancelMonitoring(MonitorPerformanceUseCase.Screen.SAVED_SEARCH_CRITERIA)
            showNetworkError(it)
            fillPlaceholderItems(false)
            view.setSelecting(false)
        }
        disposables.add(disposable)
    }

    /**
     * 保存された検索条件の内容の読み込みを行う
     */
    fun loadCriteriaItems() {
        // Reads the stored criteria list. An empty result shows non-skeleton placeholders with
        // animations off and scrolls to the top.
        val single = savedSearchCriteriaListUseCase.getAllCriteriaList()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        val disposable = single.subscribe({
            if (it.isEmpty()) {
                fillPlaceholderItems(false)
                // Only the first placeholder carries the empty-list flag, and loadCriteriaDetails
                // and bindViewHolder read it from there.
                savedSearchCriteriaNews?.get(0)?.isShowListNone = true
                savedSearchCriteriaNews?.forEach { item ->
                    item.isAnimation = false
                }
                view.scrollToPosition(0)
                view.setSelecting(false)
            } else {
                // When every current item is a skeleton, the list object is cleared and refilled
                // in place. Otherwise a new list is built that reuses matching items, so their
                // loaded details and selection survive.
                if (savedSearchCriteriaNews != null && savedSearchCriteriaNews?.all { item -> item.isSkeleton } == true) {
                    // すべてスケルトンの場合、リストを作り直す
                    savedSearchCriteriaNews?.clear()

                    // These ten loading detail entries form one list object shared by every new
                    // item until its search assigns its own detailList.
                    val isExistsList = ArrayList<SavedSearchCriteriaDetailItemViewModel>()
                    for (j in 0..9) {
                        isExistsList.add(SavedSearchCriteriaDetailItemViewModel(null, "", "", true))
                    }
                    // Each item's id is its index, which loadCriteriaDetail uses to find the item
                    // and scrollToPosition uses as a position.
                    it.forEachIndexed { index, item ->
                        savedSearchCriteriaNews?.add(
                            SavedSearchCriteriaItemViewModel(
                                item,
                                isExistsList,
                                index
                            )
                        )
                    }

                    // 指定された検索条件の位置までスクロール
                    savedSearchCriteriaNews?.find { item ->
                        item.searchCriteria?.criteriaId?.value == view.getSearchCriteriaId()?.value
                    }?.let { item ->
                        view.scrollToPosition(item.id)
                        // scroll完了後nullにする
                        view.setSearchCriteriaId(null)
                    }

                    // Turning selecting on also enables horizontal scrolling of the nested lists,
                    // through canScrollHorizontally in bindViewHolder.
                    view.setSelecting(true)
                } else { // 何かセットされている場合、すべてを更新
                    val items = ArrayList<SavedSearchCriteriaItemViewModel>()

                    val isExistsList = ArrayList<SavedSearchCriteriaDetailItemViewModel>()
                    for (j in 0..9) {
                        isExistsList.add(
                            SavedSearchCriteriaDetailItemViewModel(
                                null,
                                "",
                                "",
                                true
                            )
                        )
                    }
                    // Each stored criteria reuses the first existing item for which isSameSearch
                    // is true, and that item's id is reset to the new index. For example, an item
                    // at 4 moves to 2 after two earlier entries are gone. Unmatched criteria get
                    // new items built with the shared loading details.
                    it.forEachIndexed { index, criteria ->
                        // 既存のアイテムがあれば状態を保持して再利用
                        val exist = savedSearchCriteriaNews?.find { item ->
                            item.searchCriteria?.let { saved ->
                                criteria.isSameSearch(saved)
                            } ?: false
                        }

                        val item = exist?.apply {
                            id = index
                        } ?: SavedSearchCriteriaItemViewModel(criteria, isExistsList, index)

                        items.add(item)
                    }
                    // The list object is replaced here, whereas the other branch mutates it in
                    // place.
                    savedSearchCriteriaNews = items
                }

                // 画面の更新
                updateFragmentList()

                // Starts searches only for items still in skeleton state.
                loadCriteriaDetails()
            }
        }) {
            // Same fallback as the empty case, but with the network error dialog and no empty-list
            // flag.
            showNetworkError(it)
            fillPlaceholderItems(false)
            view.setSelecting(false)
            LogUtils.printError(it)
        }
        disposables.add(disposable)
    }

    /**
     * 画面の更新
     */
    fun updateFragmentList() {
        // Passes the presenter's own list object each time, or an empty list when none exists.
        view.submitCriteriaList(savedSearchCriteriaNews ?: emptyList())
    }

    /**
     * 削除完了後の処理
     */
    private fun finishDeleteMode() {
        // Whether every item was selected is captured before exitEditMode clears the selections.
        // With 5 items and 5 selected it is true, and the list scrolls to the top.
        val isAllChecked = savedSearchCriteriaNews != null &&
            getCheckCount() == savedSearchCriteriaNews!!.size
        exitEditMode()

        if (isAllChecked) {
            view.scrollToPosition(0)
        }
        fillPlaceholderItems()
        loadCriteriaItems()
    }

    /**
     * 選択数を更新
     */
    fun updateCheckedCount() {
        // Sends the current selection count, for example 0 right after exitEditMode.
        view.updateSelectedCount(getCheckCount())
    }

    /**
     * RecyclerView.Viewのバインド
     */
    fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // While the list is set, get throws for a position past its end. A null list binds
        // nothing.
        savedSearchCriteriaNews?.get(position)?.let { news ->
            if (!tipsFlag) {
                // FPS measurement starts once, on the first bind of row 0 with real content.
                // Skeleton binds of row 0 do not start it, and tipsFlag blocks repeats until it is
                // reset through updateTipsFlag.
                if (position == 0) {
                    if (!news.isSkeleton) {
                        measureFpsUseCase.startMeasure(MeasureFpsUseCase.DisplayEvent.DISPLAY_SAVE_SEARCH_CRITERIA)
                        measureFpsUseCase.startMeasure(MeasureFpsUseCase.DisplayEvent.DISPLAY_SAVE_SEARCH_IMAGE)

                        tipsFlag = true
                    }
                }
            }
            // The title is the search word followed by each category name, the keyword-match label
            // unless unspecified, each flag label, and the narrowing label unless it is
            // FilterOptionNone, all separated by spaces. For example, word "cats" with one
            // category "Novels" and nothing else gives "cats Novels".
            var criteriaName = ""
            if (news.searchCriteria != null) {
                news.searchCriteria?.also { criteria ->
                    criteriaName = criteria.searchWord
                    criteria.searchFilter?.let { option ->
                        // カテゴリー
                        option.categories?.also { categories ->
                            categories.forEach { category ->
                                criteriaName += " ${category.name}"
                            }
                        }
                        // キーワード判定方式
                        if (option.keywordMatch != SearchConditions.KeywordMatch.UNSPECIFIED) {
                            criteriaName += " ${
                                option.keywordMatch.getLabel(
                                    context,
                                    true
                                )
                            }"
                        }
                        // 条件フラグ
                        option.flags?.forEach {
                            val originName = it.getLabel(context)
                            criteriaName += " $originName"
                        }
                        // 絞り込み条件
                        option.criteriaType?.let {
                            if (it !is SearchConditions.CriteriaType.FilterOptionNone) {
                                val originName = it.getLabel(context)
                                criteriaName += " $originName"
                            }
                        }
                    }
                }
            }

            when (viewHolder) {
                is SavedSearchCriteriaDetailViewHolder -> {
                    val recyclerView =
                        viewHolder.itemView.findViewById<RecyclerView>(R.id.view_recycler_sub)
                    // A layout manager is created on every bind but installed only when the nested
                    // list has no adapter yet. Its horizontal scrolling follows
                    // view.isSelecting(), and predictive item animations are off.
                    val linearLayoutManager: LinearLayoutManager = object : LinearLayoutManager(
                        recyclerView.context
                    ) {
                        override fun canScrollHorizontally(): Boolean {
                            return view.isSelecting()
                        }

                        override fun supportsPredictiveItemAnimations(): Boolean {
                            return false
                        }
                    }
                    news.isSkeleton.also { isSkeleton ->
                        viewHolder.setTouchBlocked(isSkeleton)

                        // The first bind creates the adapter with this row's position. Later binds
                        // of a recycled row point the existing adapter at the new parent position
                        // and submit the new details.
                        if (recyclerView.adapter == null) {
                            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                            recyclerView.layoutManager = linearLayoutManager
                            recyclerView.adapter = SavedSearchCriteriaDetailAdapter(
                                this, position
                            )
                            (recyclerView.adapter as? SavedSearchCriteriaDetailAdapter)?.submitList(
                                news.detailList
                            )
                        } else {
                            (recyclerView.adapter as? SavedSearchCriteriaDetailAdapter)?.also {
                                it.setParentPosition(position)
                                it.submitList(news.detailList)
                            }
                        }
                        // 一旦すべてのScrollListenerを解除してから再登録
                        recyclerView.clearOnScrollListeners()

                        // Clearing first keeps rebinds from stacking listeners, and the new
                        // listener is added on a later pass of the view's message queue.
                        recyclerView.post {
                            // 横スクロールイベントを設定
                            recyclerView.addOnScrollListener(ScrollListener(this))
                        }

                        // The empty-list row calls setSkeletonVisible(true) and
                        // bindSkeleton(false), while other skeleton rows do the reverse and pass
                        // isAnimation. In both cases the title is blank and click listeners are
                        // removed.
                        if (isSkeleton) {
                            if (news.isShowListNone) {
                                viewHolder.setSkeletonVisible(true)
                                viewHolder.bindSkeleton(false)
                            } else {
                                viewHolder.setSkeletonVisible(false)
                                viewHolder.bindSkeleton(true, news.isAnimation)
                            }
                            viewHolder.bindCriteriaName("")
                            viewHolder.clearListeners() // skeleton時にクリック不可化
                        } else {
                            // A loaded row shows its title, ends the row-0 FPS measurement started
                            // above, and gets click listeners.
                            viewHolder.setSkeletonVisible(false)
                            viewHolder.bindSkeleton(false)
                            viewHolder.bindCriteriaName(criteriaName)
                            if (position == 0) {
                                measureFpsUseCase.stopMeasure(MeasureFpsUseCase.DisplayEvent.DISPLAY_SAVE_SEARCH_CRITERIA)
                            }

                            viewHolder.bindClickListeners(news, this)
                        }
                        // Selection controls and action visibility are set for skeleton and loaded
                        // rows alike.
                        viewHolder.setSelectionMode(isEditMode(), news.isSelected)
                        viewHolder.setActionVisible(isEditMode())
                    }
                }
                is SavedSearchCriteriaViewHolder -> {
                    // Rows of the not-exists type have no nested list and always show the title
                    // and take clicks, whether or not they are skeletons.
                    viewHolder.bindCriteriaName(criteriaName)

                    if (position == 0) {
                        measureFpsUseCase.stopMeasure(MeasureFpsUseCase.DisplayEvent.DISPLAY_SAVE_SEARCH_CRITERIA)
                    }

                    viewHolder.bindSelection(isEditMode(), news.isSelected)

                    viewHolder.bindClickListener(news, this)
                }
            }
        }
    }

    /**
     * 詳細リスト用ViewHolderのバインド
     */
    fun bindDetailViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int,
        itemViewModel: SavedSearchCriteriaItemViewModel
    ) {
        // Positions run from 0 to detailList.size, with one extra see-all cell bound to the whole
        // item. With three details, positions 0 to 2 are thumbnails and 3 is see-all. A null
        // detail list binds nothing.
        if (viewHolder !is DetailViewHolder) return
        val detailList = itemViewModel.detailList

        if (detailList != null && position == detailList.size) {
            // 末尾は「すべて見る」表示
            viewHolder.bind(
                itemViewModel,
                this
            )
            viewHolder.setState(DetailViewHolder.DetailState.ALL_READ)
            return
        }
        if (detailList != null &&
            position < detailList.size) {
            // Entries with isAnimation set show the loading state and get no click listener.
            // Others show their cover, and only position 0 passes the callback, which ends the
            // image FPS measurement whatever Boolean it receives.
            detailList[position].also { detailItem ->
                if (detailItem.isAnimation) {
                    viewHolder.setState(DetailViewHolder.DetailState.LOADING)
                } else {
                    viewHolder.setState(
                        DetailViewHolder.DetailState.THUMBNAIL,
                        detailItem.coverImageUrl,
                        if (position == 0) (imageVisibilityCallback) else null
                    )
                    viewHolder.bindClickListener(
                        detailItem,
                        this
                    )
                }
            }
        }
    }

    /**
     * プレースホルダーのアイテムでリストを埋める
     */
    private fun fillPlaceholderItems(isSkeleton: Boolean = true) {
        // Selecting and the header are turned off first. The existing list object is cleared and
        // reused when present, so the fragment keeps the same object.
        view.setSelecting(false)
        // ヘッダー部分も同時にDisabledしておく
        view.setHeaderEnabled(false)

        if (savedSearchCriteriaNews == null) {
            savedSearchCriteriaNews = ArrayList()
        } else {
            savedSearchCriteriaNews!!.clear()
        }

        val isExistsList = ArrayList<SavedSearchCriteriaDetailItemViewModel>()
        // Ten shared detail entries and twenty items are built, all skeleton or all not per the
        // argument, before the list is submitted.
        for (i in 0..9) {
            isExistsList.add(SavedSearchCriteriaDetailItemViewModel(null, "", "", isSkeleton))
        }
        for (i in 0..19) {
            savedSearchCriteriaNews?.add(
                SavedSearchCriteriaItemViewModel(isExistsList, isSkeleton)
            )
        }
        updateFragmentList()
    }

    /**
     * Logs the horizontal scroll event when a drag starts on a nested list that is already
     * scrolled away from its start. canScrollHorizontally(-1) is false at the leftmost position,
     * so a drag from there logs nothing.
     */
    inner class ScrollListener(private val presenter: SavedSearchCriteriaListPresenter) :
        RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // 横のスクロール
            if (recyclerView.canScrollHorizontally(-1) &&
                newState == RecyclerView.SCROLL_STATE_DRAGGING
            ) {
                presenter.analyticsEventUseCase.log(
                    AnalyticsEvent.AnalyticsEventName.SAVED_SEARCH_CRITERIA_SCROLL_HORIZONTAL
                )
            }
        }
    }

    companion object {
        /**
         * Bundle key shared by saveEditModeState and restoreEditMode.
         */
        private const val IS_EDIT_MODE = "is_edit_mode"
    }
}
