/*
 * Drives the wishlist grid. It loads wishlist ids and item details, filters them for the selected
 * tab and the safe-search setting, and turns them into cell view models in cellViewModels, the
 * single list the adapter reads in rows of columnCount. updateArguments starts a load, showing a
 * placeholder grid first. loadWishList handles the first page and hands any remaining ids to
 * loadNextPages, which runs them through WishPageLoader with SyncSuccessHandler and
 * SyncErrorHandler. Heart toggles go through updateWishState one at a time, and every subscription
 * shares compositeDisposable.
 */
package app.wishlist

import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import app.type.CellListType
import app.type.CellSource
import app.type.ItemDecorationType
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewHolder
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel.Placeholder
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.wishitem.view.WishItemListSubFragment
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.cell.listener.ItemCellListener
import app.preference.PreferenceKeys
import app.repository.PreferenceRepository
import app.usecase.AddWishlistUseCase
import app.usecase.AnalyticsEvent
import app.usecase.AnalyticsEvent.AnalyticsEventType
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DeleteWishlistUseCase
import app.usecase.FetchItemDetailUseCase
import app.usecase.GetWishlistUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.MeasureFpsUseCase.FpsMeasureType
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerViewBinder as ScrollObserver
import app.usecase.WishlistUseCase
import app.util.LogUtils

class WishItemListPresenter(
    internal val view: WishItemListSubFragment,
    private val fetchItemDetailUseCase: FetchItemDetailUseCase,
    private val fetchWishlistUseCase: WishlistUseCase,
    private val getWishlistUseCase: GetWishlistUseCase,
    private val addWishlistUseCase: AddWishlistUseCase,
    private val deleteWishlistUseCase: DeleteWishlistUseCase,
    private val displayItemCellUseCase: DisplayItemCellUseCase,
    private val preferenceRepository: PreferenceRepository,
    private val measureFpsUseCase: MeasureFpsUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsUseCase: AnalyticsEvent,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) : ItemCellListener {
    /**
     * Read by the item filters while a load runs, so changing these fields mid-load changes which
     * later items pass.
     */
    var isAllTab = false
    var tabIndex = 0
    /**
     * When set, loads skip re-adding the fetched ids to the wishlist before fetching details.
     */
    private var isReloading = false
    /**
     * Set while a load is in flight. updateArguments and reloadIfIdle start no other load while it
     * is true.
     */
    private var isLoading = false
    /**
     * Aid of the item whose detail dialog was opened; deleteSelectedItem acts on it.
     */
    private var selectedAid: String? = null
    /**
     * Cleared while a heart update is running, so only one heart update is in flight at a time.
     */
    private var isReadyToUpdate = true
    /**
     * Holds either a placeholder grid or real cells. Several methods test for a Placeholder to
     * tell a first load from a later one.
     */
    var cellViewModels = mutableListOf<ItemCellViewModel>()
    private val compositeDisposable = CompositeDisposable()
    /**
     * Cells per grid row. Adapter positions are row indexes, not cell indexes.
     */
    private val columnCount: Int = view.resources.getInteger(R.integer.wish_list_column_count)
    /**
     * Passed to bound view holders; it finishes the FPS measurement started in onBindViewHolder.
     */
    private val onFirstBindCallback: (Boolean) -> Unit = { isLastItem: Boolean ->
        measureFpsUseCase.finish(FpsMeasureType.DISPLAY_WISH_LIST)
    }
    private val neverShowTutorialListener =
        CompoundButton.OnCheckedChangeListener { compoundButton, b ->
            onNeverShowTutorialChecked(compoundButton, b)
        }

    companion object

    private val scrollListener: ScrollObserver = object : ScrollObserver {
        override fun onScroll(recyclerView: RecyclerView) {
            this@WishItemListPresenter.onScrollEvent()
        }
    }

    fun attachScrollListener(recyclerView: RecyclerView?): Boolean {
        return analyticsEventUseCase.observeScroll(recyclerView, scrollListener)
    }

    fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is ItemCellViewHolder) {
            // With 3 columns, 7 cells give rows of 3, 3 and 1, so position 2 gets BOTTOM. A single
            // row gets TOP_BOTTOM.
            val rows = cellViewModels.chunked(columnCount)
            val row = rows.getOrNull(position) ?: return
            val decorationType = if (rows.size == 1) {
                ItemDecorationType.TOP_BOTTOM
            } else if (position == 0) {
                ItemDecorationType.TOP
            } else if (position == rows.size - 1) {
                ItemDecorationType.BOTTOM
            } else {
                ItemDecorationType.MIDDLE
            }
            viewHolder.bindViewModels(row, decorationType, CellListType.LIST, columnCount, null, 0, true, onFirstBindCallback)
            // The first loaded item carries the marker that starts the FPS measurement
            if (row.any { it.map.containsKey("measure_fps") }) {
                measureFpsUseCase.start(FpsMeasureType.DISPLAY_WISH_LIST)
                for (model in row) {
                    model.map.remove("measure_fps")
                }
            }
        }
    }

    fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ItemCellViewHolder(parent, this, true)
    }

    /**
     * Removes the heart of the item picked in the detail dialog and, on success, reloads the whole
     * list.
     */
    fun deleteSelectedItem() {
        selectedAid?.let {
            updateWishState(it, false, true)
        }
    }

    fun sendCancelEvent(): AnalyticsEventType {
        return analyticsEventUseCase.send(AnalyticsEventType.WISH_LIST_CANCEL)
    }

    fun sendDeleteEvent(): AnalyticsEventType {
        return analyticsEventUseCase.send(AnalyticsEventType.WISH_LIST_DELETE)
    }

    private fun onScrollEvent() {
        // Placeholders count as items here.
        val hasItems = cellViewModels.isNotEmpty()
        if (isAllTab && !hasItems) {
            analyticsEventUseCase.send(AnalyticsEventType.WISH_LIST_ALL_TAB_NO_ITEM_SCROLL)
        } else if (!hasItems) {
            analyticsEventUseCase.send(AnalyticsEventType.WISH_LIST_NO_ITEM_SCROLL)
        } else {
            analyticsEventUseCase.send(AnalyticsEventType.WISH_LIST_SCROLL)
        }
    }

    /**
     * Replaces the list with columnCount * 10 placeholders (30 for 3 columns) and locks scrolling.
     * The flag goes to each placeholder and is false for the empty and error states.
     */
    private fun fillPlaceholders(isLoading: Boolean = true) {
        view.setScrollEnabled(false)
        cellViewModels.clear()
        for (i in 0 until columnCount * 10) {
            cellViewModels.add(Placeholder.create(CellSource.WISH_LIST, isLoading))
        }
        notifyDataChanged()
    }

    private fun logMessage(isStart: Boolean, message: String = "") {
        LogUtils.logMessage("【負荷テスト】ほしい本リスト : ほしい本一覧表示 " + (if (isStart) "start" else "end") + message)
    }

    private fun logStart() {
        logMessage(true)
    }

    private fun logCount(count: Int?) {
        logMessage(false, ", count = $count")
    }

    /**
     * isQuiet only suppresses the API error dialog. remainingAids is filled inside the chain and
     * read by the success callback.
     */
    private fun loadWishList(isQuiet: Boolean) {
        isLoading = true
        val isSafeSearchEnabled =
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)
        var remainingAids: List<AId> = emptyList()
        // Also the moment against which AvailableItemFilter checks each item's sales status.
        val startTime = System.currentTimeMillis()

        // The first call yields a pair: the ids of the first page and the ids still to load.
        val disposable = fetchWishlistUseCase.fetchWishItemAIdsInAllCategory()
            .flatMap { aidList ->
                if (!isReloading) {
                    remainingAids = aidList.second
                    // addWishlists must complete before details are fetched, and a failure of
                    // either reaches the error callback.
                    addWishlistUseCase.addWishlists(aidList.first.map { it.value })
                        .andThen(fetchItemDetailUseCase.fetchItemsWithAidList(aidList.first))
                } else {
                    remainingAids = aidList.second
                    fetchItemDetailUseCase.fetchItemsWithAidList(aidList.first)
                }
            }
            .flatMapObservable(AvailableItemFilter(startTime, this, isSafeSearchEnabled))
            .flatMapSingle { displayItemCellUseCase.createWishListCell(it, buildCollectionExtras(it).toMutableMap()) }
            .collect({ mutableListOf<ItemCellViewModel>() }, FirstPageListAdder)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe({ list ->
                if (isAllTab) {
                    monitorPerformanceUseCase.stop(MonitorPerformanceUseCase.Screen.WISH_LIST)
                }
                // With nothing to show and nothing more to fetch, the empty message appears over
                // non-loading placeholders.
                if (list.isEmpty() && remainingAids.isEmpty()) {
                    fillPlaceholders(false)
                    if (isAllTab) view.showEmptyAllMessage() else view.showEmptyCategoryMessage()
                    isLoading = false
                } else {
                    list.firstOrNull()?.map?.put("measure_fps", "")
                    // Items of later pages are collected here while real items are already shown
                    var pending: MutableList<ItemCellViewModel>? = null
                    // A placeholder grid is replaced at once by a non-empty first page, and an
                    // empty first page leaves the placeholders for the first batch to replace.
                    // Real items already shown stay until SyncSuccessHandler swaps in pending.
                    if (cellViewModels.any { it is Placeholder }) {
                        if (list.isNotEmpty()) {
                            cellViewModels = list
                            view.showList()
                        }
                    } else {
                        pending = list
                    }
                    // Remaining ids are split into pages of 25, so 60 ids give pages of 25, 25 and
                    // 10. isLoading stays set while those pages load.
                    if (remainingAids.isNotEmpty()) {
                        loadNextPages(remainingAids.chunked(25), pending)
                    } else {
                        cellViewModels = list
                        isLoading = false
                    }
                }
                view.refreshAdapter()
                if (isAllTab) {
                    logCount(list.size)
                }
            }, { e ->
                monitorPerformanceUseCase.cancel(MonitorPerformanceUseCase.Screen.WISH_LIST)
                // On failure the performance monitor is cancelled and the grid falls back to
                // non-loading placeholders.
                isLoading = false
                if (!isQuiet) {
                    view.showApiErrorDialog(e, messageId = 1)
                }
                fillPlaceholders(false)
            })

        compositeDisposable.add(disposable)
    }

    private fun loadNextPages(aidPages: List<List<AId>>, pending: MutableList<ItemCellViewModel>?) {
        val isSafeSearchEnabled =
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED)
        // Builds one Single per page of ids. Each Single fetches the ids, optionally re-adds them
        // to the wishlist, fetches details, filters the items and builds cells. Nothing runs until
        // WishPageLoader subscribes.
        val singles = aidPages.map { aids ->
            fetchWishlistUseCase.fetchNextWishItemAIdsInAllCategory(aids)
                .flatMap { aidList: List<AId> ->
                    if (!isReloading) {
                        addWishlistUseCase.addWishlists(aidList.map { it.value })
                            .andThen(fetchItemDetailUseCase.fetchItemsWithAidList(aidList))
                    } else {
                        fetchItemDetailUseCase.fetchItemsWithAidList(aidList)
                    }
                }
                .flatMapObservable { (items, _) ->
                    Observable.fromIterable(items.filter { itemInfo ->
                        val assortTag: Int? = itemInfo.contentInfo?.assortTagCategoryId
                        // Items without a category are treated as restricted
                        val isRestricted = assortTag?.let { it in 9..13 } ?: true
                        // Uses the same tab and safe-search rule as AvailableItemFilter, reading
                        // the presenter's current tab fields.
                        val matchesTabFilter = if (tabIndex == 5) {
                            isAllTab || assortTag == 6 || assortTag == 7
                        } else {
                            isAllTab || assortTag == tabIndex
                        }
                        matchesTabFilter && !(isSafeSearchEnabled && isRestricted)
                    })
                }
                .flatMapSingle { displayItemCellUseCase.createWishListCell(it, buildCollectionExtras(it).toMutableMap()) }
                .collect({ mutableListOf<ItemCellViewModel>() }, ListAdder)
                .flatMap(ListToResultMapper)
                .subscribeOn(Schedulers.newThread())
        }

        val tag = WishItemListPresenter::class.java.simpleName
        val startTime = System.currentTimeMillis()
        // Read lazily by WishPageLoader through a lambda, because the variable is assigned only
        // after subscribe returns.
        var disposable: Disposable? = null
        // Pages run in batches of 2 that are posted to the UI thread. pending decides whether each
        // batch goes on screen or waits for the final swap.
        val single = Single.create(
            WishPageLoader(singles, compositeDisposable, { disposable }, 2, true, pending, this)
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
        // Offset and extra are 0, so the logged counts are the total cells and the number of page
        // requests.
        val subscription = single.subscribe(
            SyncSuccessHandler(tag, "getNextWishList", startTime, 0, null, 0, singles, compositeDisposable, pending, this),
            SyncErrorHandler(tag, "getNextWishList", startTime, compositeDisposable, this)
        )
        disposable = subscription
        compositeDisposable.add(subscription)
    }

    override fun onItemClicked(item: ItemCellViewModel) {

    }

    override fun onItemLongClicked(item: ItemCellViewModel) {
        val cautionResId = item.elements.firstOrNull { type -> type is ItemCellElement.Caution }?.let {
            (it as ItemCellElement.Caution).resId
        }
        // A cell carrying the list_tile_cell_caution element opens the detail dialog. Any other
        // long press opens the item's collection, using the collection id that
        // buildCollectionExtras stored.
        if (cautionResId == R.string.list_tile_cell_caution) {
            openItemDetail(item)
        } else {
            item.contentId?.value?.let { aid ->
                openCollection(aid, item.map["key_wishlist_collection_id"])
                analyticsEventUseCase.send(AnalyticsEventType.WISH_LIST_BOOK_IMAGE)
            }
        }
    }

    private fun openItemDetail(item: ItemCellViewModel) {
        selectedAid = item.contentId?.value ?: ""
        view.showDialog(DialogComponent.newInstance("N0025", item.itemName))
    }

    fun openCollection(aid: String, collectionId: String?) {
        view.openCollection(aid, collectionId ?: "")
    }

    fun updateWish(aid: String, isWish: Boolean) {
        LogUtils.logMessage("WishItemListSubPresenter : updateWish() aid = $aid, isWish = $isWish")
        // Reloads the whole list with the error dialog enabled; the arguments are only logged.
        loadWishList(false)
    }

    override fun onItemSelected(item: ItemCellViewModel) {
    }

    override fun onItemCheckChanged(item: ItemCellViewModel, isChecked: Boolean) {
        // Items without a content id get no update, but the tutorial check and the heart event
        // still run.
        item.contentId?.let {
            updateWishState(it.value, isChecked, false)
        }

        if (isChecked && manageCoachMarkUseCase.shouldShow(ManageCoachMarkUseCase.CoachMarkType.ADD_HEART)) {
            showHeartTutorial()
        }

        analyticsEventUseCase.send(AnalyticsEventType.WISH_LIST_HEART)
    }

    override fun onItemDetailClicked(item: ItemCellViewModel) {
    }

    fun getItemCount(): Int {
        // Row count for the adapter, so 7 cells in 3 columns give 3 rows.
        return cellViewModels.chunked(columnCount).size
    }

    fun getWishItems(): List<ItemCellViewModel> {
        return cellViewModels.filter { it !is Placeholder }
    }

    fun getWishItemCount(): Int {
        return getWishItems().size
    }

    /**
     * Builds the extras stored in the cell's map. Only a collection id is put there, and it is
     * read back on long press.
     */
    fun buildCollectionExtras(itemInfo: ProductItemInfo): Map<String, String> {
        val result = mutableMapOf<String, String>()
        itemInfo.collectionInfo?.collectionId?.let {
            result["key_wishlist_collection_id"] = it
        }
        return result
    }

    fun updateArguments(
        tabIndex: Int,
        isAllTab: Boolean,
        isReloading: Boolean,
        forceReload: Boolean
    ) {
        this.tabIndex = tabIndex
        this.isAllTab = isAllTab
        this.isReloading = isReloading
        // Loads only when no real item is shown and no load is running. Otherwise the existing
        // grid stays and scrolling is re-enabled. forceReload is passed as isQuiet.
        if (getWishItems().isEmpty() && !isLoading) {
            if (isAllTab) {
                // Performance monitoring and start logging cover only the all tab, matching the
                // stop and count logging in loadWishList.
                monitorPerformanceUseCase.start(MonitorPerformanceUseCase.Screen.WISH_LIST)
                logStart()
            }
            fillPlaceholders()
            loadWishList(forceReload)
        } else {
            view.setScrollEnabled(true)
        }
    }

    fun notifyDataChanged() {
        view.refreshAdapter()
    }

    fun disposeAll() {
        // A disposed CompositeDisposable disposes anything added later, so loads and updates
        // started after this call are cancelled at once.
        compositeDisposable.dispose()
        isLoading = false
    }

    fun onHeartTutorialClose(isNeverShow: Boolean, tabIndex: Int) {
        // Only tabs targeted by the heart coach mark record the close event or the never-show
        // choice.
        if (manageCoachMarkUseCase.isTarget(tabIndex, ManageCoachMarkUseCase.CoachMarkType.ADD_HEART)) {
            if (isNeverShow) {
                manageCoachMarkUseCase.disable(ManageCoachMarkUseCase.CoachMarkType.ADD_HEART)
            }
            analyticsEventUseCase.send(AnalyticsEventType.WISH_LIST_CLOSE_TUTORIAL)
        }
    }

    fun reloadIfIdle(useGzip: Boolean) {
        if (isLoading) return
        loadWishList(useGzip)
    }

    fun showHeartTutorial() {
        val dialog = DialogComponent.newInstance("N0041")
        dialog.setNeverShowCheckedListener(neverShowTutorialListener)
        view.showDialog(dialog, view)
    }

    /**
     * Runs after a successful add or delete. The reload happens only for deletions started from
     * the detail dialog.
     */
    private fun onUpdateFinished(neverShowTutorial: Boolean) {
        isReadyToUpdate = true
        if (neverShowTutorial) {
            // The reload clears isReloading, so the fetched ids are re-added to the wishlist.
            isReloading = false
            fillPlaceholders()
            loadWishList(false)
            selectedAid = null
        }
    }

    fun updateWishState(aid: String, isWish: Boolean, neverShowTutorial: Boolean) {
        // Ignored while another update runs. An aid that is not in the list returns before the
        // lock is taken.
        if (!isReadyToUpdate) return

        val model = cellViewModels.firstOrNull { it.contentId?.value == aid } ?: return
        isReadyToUpdate = false

        // The heart is set before the request finishes, and its row is refreshed right away.
        model.setHeart(isWish)
        scrollToItem(model)

        val completable: Completable = if (isWish) {
            analyticsUseCase.send("1030210022")
            addWishlistUseCase.addWishlist(aid)
        } else {
            deleteWishlistUseCase.deleteWishlist(aid)
        }

        val disposable = completable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onUpdateFinished(neverShowTutorial)
            }, {
                LogUtils.printError(it)
                isReadyToUpdate = true
            })

        compositeDisposable.add(disposable)
    }

    private fun scrollToItem(model: ItemCellViewModel) {
        // Row of the cell, so index 7 with 3 columns is row 2.
        val rowIndex = cellViewModels.indexOf(model) / columnCount
        view.refreshItem(rowIndex)
    }

    fun showEmptyState() {
        // Does nothing while real items are shown; a placeholder grid or an empty list gets the
        // empty message.
        if (cellViewModels.none { it is Placeholder } && cellViewModels.isNotEmpty()) return
        fillPlaceholders(false)
        if (isAllTab) view.showEmptyAllMessage() else view.showEmptyCategoryMessage()
        isLoading = false
    }

    private fun onNeverShowTutorialChecked(view: CompoundButton, isChecked: Boolean) {
        analyticsEventUseCase.send(AnalyticsEventType.WISH_LIST_NEVER_SHOW_DIALOG_TUTORIAL)
    }
}
