/*
 * Runs the screen where a series' items are added to or removed from the wishlist: it loads the
 * series and its pages of items, keeps the cells, and answers the adapter's and the cells' calls.
 * load fetches the title detail and then the first page, whose cells SyncListHandler puts into
 * items at once, while ListSyncSubscriber zips the later pages two at a time on an io thread and
 * appends them. Each append calls notifyChanged, which queues a recount of wishlist entries on the
 * recounts subject, so counts run one after another and end in the title row. Checks change the
 * cells first and are turned back if the wishlist request fails. onDestroy clears every
 * subscription, the recount queue included.
 */
package ui.wishlist

import analytics.TimingLogger
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ViewHolderAddWishListTitleDetailBinding
import app.binding.WishListButtonsBinding
import app.cell.listener.ItemCellListener
import app.dialog.DialogAction
import app.type.CellListType
import app.type.ItemDecorationType
import app.usecase.AddWishlistUseCase
import app.usecase.AnalyticsEvent
import app.usecase.DeleteWishlistUseCase
import app.usecase.DisplayItemListAddWishListUseCase
import app.usecase.GetWishlistUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.RecyclerScrollListenerHelper
import app.usecase.RecyclerViewBinder
import app.util.ErrorCodeMapper
import android.os.Bundle
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.scene.addwishlist.ItemListAddWishListActivity
import com.lanretix.android.lismobookstore.scene.addwishlist.TitleDetailViewModel
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewHolder
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.toObservable
import io.reactivex.rxjava3.schedulers.Schedulers
import androidx.room.rxjava3.EmptyResultSetException
import app.model.SyncOperation
import app.usecase.MonitorPerformanceUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.jvm.internal.Ref
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * 作品一覧からほしい本に追加する画面の処理.
 *
 * The list shows the series (title, authors, how many of its items are in the wishlist), the
 * add-all and remove-all buttons, then one cell per item that is not already owned, checked when the
 * item is in the wishlist. Items are loaded PAGE_SIZE at a time, the first page at once and the
 * others as they arrive.
 */
class AddWishListViewModel(
    val view: ItemListAddWishListActivity,
    private val displayItemListAddWishListUseCase: DisplayItemListAddWishListUseCase,
    private val getWishlistUseCase: GetWishlistUseCase,
    private val addWishlistUseCase: AddWishlistUseCase,
    private val deleteWishlistUseCase: DeleteWishlistUseCase,
    private val displayItemCellUseCase: DisplayItemCellUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEvent: AnalyticsEvent,
    private val collectionId: CollectionId,
    private val recyclerScrollTracker: RecyclerScrollListenerHelper
) : ItemCellListener, WishlistViewHolder.Listener {


    /**
     * Turns the first page's filtered item list into one emission per item, in list order.
     */
    private class ProductItemFlattener : (List<ProductItemInfo>) -> ObservableSource<out ProductItemInfo> {
        override fun invoke(items: List<ProductItemInfo>): ObservableSource<out ProductItemInfo> {
            return Observable.fromIterable(items)
        }
    }

    /**
     * Collect step for the first page: each cell is added in the order concatMapSingle delivers
     * it, so cells keep the page's order.
     */
    private object ItemCellAppender : (MutableList<ItemCellViewModel>, ItemCellViewModel) ->Unit {
        override fun invoke(list: MutableList<ItemCellViewModel> , model: ItemCellViewModel) {
            list.add(model)
        }
    }



    /**
     * Same flattening as ProductItemFlattener; pageOf picks it for pages after the first.
     */
    private class LaterPageProductItemFlattener : (List<ProductItemInfo>) -> ObservableSource<out ProductItemInfo> {
        override fun invoke(items: List<ProductItemInfo>): ObservableSource<out ProductItemInfo> {
            return Observable.fromIterable(items)
        }
    }


    /**
     * Same appending as ItemCellAppender; pageOf picks it for pages after the first.
     */
    private object LaterPageItemCellAppender : (MutableList<ItemCellViewModel>, ItemCellViewModel) ->Unit {
        override fun invoke(list: MutableList<ItemCellViewModel> , model: ItemCellViewModel) {
            list.add(model)
        }
    }



    /**
     * リストとその件数をペアにして Single で返す。
     */
    private class ItemCellListToSingle
        : (List<ItemCellViewModel>) -> SingleSource<out Pair<List<ItemCellViewModel>, Int>> {
        // The count is the number of cells built for the page, which later steps sum and log.
        override fun invoke(cells: List<ItemCellViewModel>): SingleSource<out Pair<List<ItemCellViewModel>, Int>> {
            return Single.just(Pair(cells, cells.size))
        }
    }

    /**
     * Loads the pages after the first, chunk by chunk. Each chunk waits in blockingGet, so this
     * runs on the scheduler given to subscribeOn, which is io in load. Here offset is the chunk
     * size, not a position in the list.
     */
    private class ListSyncSubscriber(
        private val ids: List<SingleSource<Pair<List<ItemCellViewModel>, Int>>>,
        private val disposable: CompositeDisposable?,
        private val subscriptionRef: Ref.ObjectRef<Disposable?>,
        private val offset: Int,
        private val fromCache: Boolean,
        private val vm: AddWishListViewModel
    ) : SingleOnSubscribe<Pair<List<Int>, String>> {

        /**
         * The main-thread part of one chunk on the fromCache path. It holds the chunk's pages and
         * the subscription read from subscriptionRef when the update was posted.
         */
        private class SyncListUiUpdate(
            private val disposable: Disposable?,
            private val items: List<List<ItemCellViewModel>>,
            private val vm: AddWishListViewModel
        ) : Runnable {

            override fun run() {
                // Runs only when the subscription is known and not disposed. A reference not yet
                // assigned (null) makes the check false, and the chunk's cells are then skipped.
                if (disposable?.isDisposed == false) {
                    // Until the first page arrives, items can still hold the last load's cells;
                    // they are replaced here, and later chunks append.
                    if (!vm.isLoaded()) {
                        vm.items.clear()
                    }
                    vm.items.addAll(items.flatten())
                    vm.setHasData(true)
                    vm.view.setListVisible(true)
                    // itemIds is a set, so an aid seen twice is kept once and notifyChanged counts
                    // it once.
                    vm.setItemIds(items.flatten().mapNotNull { model -> model.contentId?.value })
                    // Queues a recount over every aid added so far, not only this chunk's.
                    vm.notifyChanged()
                    vm.view.refreshAdapter()
                }
            }
        }

        /**
         * Zips the sources chunk by chunk and adds each chunk's items to the list, either on the UI
         * thread or directly. Stops early once the composite disposable has been emptied, then emits
         * the count of every source together with the per-chunk totals joined by commas.
         */
        override fun subscribe(emitter: SingleEmitter<Pair<List<Int>, String>>) {
            // Any failure, whether a failed page inside zip or chunked given a size below 1,
            // reaches the emitter as an error instead of escaping the Single.
            try {
                // Every page result across all chunks, in order.
                val viewModels = ArrayList<Pair<List<ItemCellViewModel>, Int>>()
                // One total per chunk: the sum of its pages' cell counts.
                val perRequestCount = ArrayList<Int>()
                // With chunk size 2 and later pages p1, p2, p3, this gives [[p1, p2], [p3]].
                val chunkedIds = ids.chunked(offset)
                var i = 0
                while (true) {
                    // getOrNull ends the loop after the last chunk. An empty ids list gives no
                    // chunks and emits empty results.
                    val chunk = chunkedIds.getOrNull(i) ?: break
                    // zip subscribes to all of the chunk's pages and waits here until every one
                    // has a result; the results come back in chunk order. If one page fails,
                    // blockingGet throws and the catch reports it.
                    @Suppress("UNCHECKED_CAST")
                    val chunkResults = Single.zip(chunk) { values ->
                        values.map { it as Pair<List<ItemCellViewModel>, Int> }
                    }.blockingGet()!!
                    // One cell list per page of the chunk; they are flattened when added.
                    val models = chunkResults.map { it.first }
                    if (fromCache) {
                        // Posts the update to the UI thread without waiting for it, through the
                        // scheduler that delivers the result, so it runs first; the other branch
                        // changes vm directly on the current thread.
                        AndroidSchedulers.mainThread().scheduleDirect { SyncListUiUpdate(subscriptionRef.element, models, vm).run() }
                    } else {
                        // The same updates as SyncListUiUpdate, made on the current thread with no
                        // disposal check.
                        if (!vm.isLoaded()) {
                            vm.items.clear()
                        }
                        vm.items.addAll(models.flatten())
                        vm.setHasData(true)
                        vm.view.setListVisible(true)
                        vm.setItemIds(models.flatten().mapNotNull { model -> model.contentId?.value })
                        vm.notifyChanged()
                        vm.view.refreshAdapter()
                    }
                    viewModels.addAll(chunkResults)
                    // Pages of 25 and 20 cells in one chunk add 45.
                    perRequestCount.add(chunkResults.sumOf { it.second })
                    // The check after this stops the loop once the composite is empty, as after
                    // onDestroy clears it. A null composite never stops the loop early.
                    i++
                    if (disposable != null && disposable.size() == 0) break
                }
                val pair = Pair(viewModels, perRequestCount)
                val recordList = pair.first
                // One entry per page, in order, holding its cell count: pages of 25, 25 and 10
                // give [25, 25, 10].
                val lastServerIds = List(recordList.size) { index ->
                    recordList[index].second
                }
                // Emits those counts together with the chunk totals joined by commas; with chunk
                // size 2 in the example that string is "50,10".
                emitter.onSuccess(Pair(lastServerIds, pair.second.joinToString(",")))
            } catch (ex: Throwable) {
                // Cells from earlier chunks stay in items; only the loop stops.
                emitter.onError(ex)
            }
        }
    }

    /**
     * Success step of the later-pages load: it logs the timing, then ends the loading. As
     * SyncListHandler builds it, offset is the first page's cell count, count is that same value,
     * and total is 1.
     */
    private class SyncSuccessHandler(
        private val ids: List<SingleSource<Pair<List<ItemCellViewModel>, Int>>>,
        private val logTag: String,
        private val logName: String,
        private val startTime: Long,
        private val offset: Int,
        private val count: Int?,
        private val total: Int,
        private val vm: AddWishListViewModel,
        private val disposable: CompositeDisposable
    ) : (Pair<List<Int>, String>) -> Unit {
        override fun invoke(p: Pair<List<Int>, String>) {
            // The logged item total is offset plus the later page counts. For a 60-item series
            // that is 25 + (25 + 10) = 60, and ids.size + total is the page count, 2 + 1 = 3.
            TimingLogger.logComplete(
                logTag,
                logName,
                "syncSingleList()",
                startTime,
                System.currentTimeMillis(),
                offset + p.first.sum(),
                count,
                p.second,
                ids.size + total
            )
            // Skipped once the composite itself is disposed.
            if (!disposable.isDisposed) {
                vm.finishLoading()
                vm.monitorPerformanceUseCase.stop(MonitorPerformanceUseCase.Screen.ADD_WISH_LIST)
            }
        }
    }

    /**
     * Error step of the later-pages load. Cells from pages already added stay on screen.
     */
    private class SyncErrorHandler(
        private val logTag: String,
        private val logName: String,
        private val startTime: Long,
        private val disposable: CompositeDisposable,
        private val vm: AddWishListViewModel
    ) : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            TimingLogger.logError(logTag, logName, "syncSingleList()", startTime, System.currentTimeMillis())
            // hasData can already be true from the first page, so onResume does not load again
            // after this error.
            if (!disposable.isDisposed) {
                vm.loading = false
                vm.monitorPerformanceUseCase.cancel(MonitorPerformanceUseCase.Screen.ADD_WISH_LIST)
                vm.view.showError(e, ERROR_MESSAGE_ID)
            }
        }
    }

    /**
     * Takes the first page and starts the rest. ids are the later pages, offset is the chunk size
     * for ListSyncSubscriber, and fromCache chooses whether its list updates are posted to the
     * main thread.
     */
    private class SyncListHandler(
        private val ids: List<SingleSource<Pair<List<ItemCellViewModel>, Int>>>,
        private val disposable: CompositeDisposable,
        private val logTag: String,
        private val logName: String,
        private val offset: Int,
        private val fromCache: Boolean,
        private val subscribeOn: Scheduler,
        private val observeOn: Scheduler,
        private val startTime: Long,
        private val vm: AddWishListViewModel
    ) : (Pair<List<ItemCellViewModel>, Int>) -> Unit {
        override fun invoke(pair: Pair<List<ItemCellViewModel>, Int>) {
            // Wrapped in a list so the steps below match the chunk updates in ListSyncSubscriber.
            val items = listOf(pair.first)

            // hasData is false after load, so the previous load's cells are dropped here, when the
            // first page arrives, and not when loading starts.
            if (!vm.isLoaded()) {
                vm.items.clear()
            }
            vm.items.addAll(items.flatten())
            vm.setHasData(true)
            vm.view.setListVisible(true)
            vm.setItemIds(items.flatten().mapNotNull { model -> model.contentId?.value })
            // Queues the first recount; the title count is set when it completes.
            vm.notifyChanged()
            vm.view.refreshAdapter()

            // When there are later pages, loading ends in SyncSuccessHandler or SyncErrorHandler.
            // With none, it ends right away below.
            if (ids.isNotEmpty()) {
                val throughputMax = pair.second
                val requestSize: Int? = pair.second
                // Filled in once subscribed; the UI updates read it when they run.
                val subscriptionRef = Ref.ObjectRef<Disposable?>()
                // The subscription is stored in the reference once subscribe returns.
                // ListSyncSubscriber receives the reference, not its value, so updates posted
                // later see the assignment.
                subscriptionRef.element = Single.create(ListSyncSubscriber(ids, disposable, subscriptionRef, offset, fromCache, vm))
                        .subscribeOn(subscribeOn)
                        .observeOn(observeOn)
                    .subscribe(
                        SyncSuccessHandler(
                            ids,
                            logTag,
                            logName,
                            startTime,
                            throughputMax,
                            requestSize,
                            1,
                            vm,
                            disposable
                        ),
                        SyncErrorHandler(logTag, logName, startTime, disposable, vm)
                    )
                // Added to the composite so that onDestroy's clear disposes it.
                subscriptionRef.element?.let { disposable.add(it) }
            } else {
                // There are no later pages, as for a series of at most PAGE_SIZE items, so loading
                // ends with the first page.
                vm.finishLoading()
                vm.monitorPerformanceUseCase.stop(MonitorPerformanceUseCase.Screen.ADD_WISH_LIST)
            }
        }
    }

    /**
     * notifyChanged uses this once per aid. It adds 1 to pending when the aid's wishlist entry has
     * the Add operation; any other operation adds nothing.
     */
    private class WishlistEntryCompletable(private val vm: AddWishListViewModel) : (Entities.WishlistEntity) -> CompletableSource {
        override fun invoke(entity: Entities.WishlistEntity): CompletableSource {
            return Completable.create { emitter ->
                if (entity.operation == SyncOperation.Add.code) {
                    vm.adjustPending(1)
                }
                emitter.onComplete()
            }
        }
    }

    /**
     * A missing wishlist row for an aid is not an error for the count: that aid adds nothing and
     * the recount goes on.
     */
    private object EmptyResultMatcher : (Throwable) -> Boolean {
        override fun invoke(error: Throwable): Boolean {
            return error is EmptyResultSetException
        }
    }

    /**
     * Logs a failed recount. The error is then dropped, so the recounts stream keeps running for
     * later counts.
     */
    private object ErrorLogger : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            LogUtils.printError(e)
        }
    }

    /** 作品セル（購入済みでない作品） */
    val items: MutableList<ItemCellViewModel> = mutableListOf()

    /** The series shown in the first row; null until it is loaded. */
    private var titleDetail: TitleDetailViewModel? = null

    /** Set once the first page is in items: later pages are appended. */
    private var hasData = false

    /**
     * Stops load from running twice. It is cleared when loading ends, when it fails, and in
     * onDestroy.
     */
    private var loading = false

    /** The aids of the cells shown. */
    private val itemIds = LinkedHashSet<String>()

    /** The items of the series in the wishlist (its Add entries), counted by notifyChanged. */
    private var pending = 0

    /**
     * Holds every subscription of the screen, the recount queue included; clear in onDestroy
     * disposes them all.
     */
    private val disposables = CompositeDisposable()

    /** The counts to run; each starts once the one before it has ended. */
    private val recounts = PublishSubject.create<Completable>()

    /**
     * This must follow the recounts declaration, because initializers run in order.
     * concatMapCompletable subscribes each queued count only after the one before it completes, so
     * two counts never reset and add to pending at the same time.
     */
    init {
        disposables.add(recounts.concatMapCompletable { it }.subscribe())
    }

    /**
     * Each scroll rebinds the title row.
     */
    private val scrollBinder = object : RecyclerViewBinder {
        override fun onScrolled(recyclerView: RecyclerView) {
            view.notifyItemChangedAt(ROW_TITLE)
        }
    }

    fun isLoaded(): Boolean = hasData

    fun setHasData(hasData: Boolean) {
        this.hasData = hasData
    }

    /**
     * Only adds, never removes; load clears the set before each load.
     */
    fun setItemIds(ids: List<String>) {
        itemIds.addAll(ids)
    }

    /**
     * Synchronized on the view model, the same lock notifyChanged takes to reset pending, because
     * the count steps run on io threads.
     */
    @Synchronized
    fun adjustPending(delta: Int) {
        pending += delta
    }

    /** Counts again the items of the series in the wishlist and shows it in the title row. */
    fun notifyChanged() {
        // A snapshot: aids added while this count runs go into the next count.
        val ids = itemIds.toList()
        // Each call queues a full recount. pending is set to 0, then each aid's entry is checked
        // in turn. With aids A, B and C, where A and C have Add entries and B has no row, the
        // title count becomes 2.
        recounts.onNext(
            Completable.fromAction { synchronized(this) { pending = 0 } }
                .andThen(ids.toObservable()
                .concatMapCompletable { aid ->
                    getWishlistUseCase.getWishlist(aid)
                        .flatMapCompletable(WishlistEntryCompletable(this))
                        .onErrorComplete(EmptyResultMatcher)
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // Runs on the main thread. Nothing is set while the title detail is still
                    // null.
                    titleDetail?.count = pending
                    view.notifyItemChangedAt(ROW_TITLE)
                }
                .doOnError(ErrorLogger)
                .onErrorComplete()
        )
    }

    /** Loading ended: the list can scroll and its scroll is followed. */
    fun finishLoading() {
        loading = false
        view.setListVisible(true)
        view.scheduleRecyclerViewInit()
    }

    /* ---------------------------------------------------------------------------------------
     * Loading
     * ------------------------------------------------------------------------------------- */

    private fun load() {
        // A load already running is not started again.
        if (loading) return
        loading = true
        // With hasData false, the first page replaces the old cells when it arrives; until then
        // they stay.
        hasData = false
        itemIds.clear()
        monitorPerformanceUseCase.start(MonitorPerformanceUseCase.Screen.ADD_WISH_LIST)
        val startTime = System.currentTimeMillis()
        disposables.add(
            displayItemListAddWishListUseCase.fetchTitleDetail(collectionId)
                .flatMap { detail ->
                    titleDetail = detail
                    // Offsets of the later pages. For all = 60 this gives 25 and 50; for all of 25
                    // or less it is empty, and only page 0 is loaded. These Singles are subscribed
                    // later, by the zip in ListSyncSubscriber.
                    val rest = (PAGE_SIZE until detail.all step PAGE_SIZE).map { offset -> pageOf(offset, true) }
                    // Pairs the first page with the later pages' Singles for the subscriber below.
                    pageOf(0, false).map { it to rest }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (firstPage, rest) ->
                    SyncListHandler(
                        rest, disposables, TAG, "fetchItemList", 2, true,
                        Schedulers.io(), AndroidSchedulers.mainThread(), startTime, this
                    ).invoke(firstPage)
                }, { error ->
                    loading = false
                    // The title detail or the first page failed. hasData stays false, so onResume
                    // loads again.
                    monitorPerformanceUseCase.cancel(MonitorPerformanceUseCase.Screen.ADD_WISH_LIST)
                    view.showError(error, ERROR_MESSAGE_ID)
                })
        )
    }

    /**
     * The cells of the items at offset that are not owned, each checked when in the wishlist,
     * with their number.
     */
    private fun pageOf(offset: Int, isLaterPage: Boolean): Single<Pair<List<ItemCellViewModel>, Int>> =
        displayItemListAddWishListUseCase.fetchCollection(collectionId, PAGE_SIZE, offset)
            .flatMap { displayItemListAddWishListUseCase.filterItems(it) }
            .flatMapObservable(if (isLaterPage) LaterPageProductItemFlattener() else ProductItemFlattener())
            .concatMapSingle { info ->
                displayItemCellUseCase.createAddWishListCell(info).map { cell ->
                    cell.contentId?.value?.let { setSelected(cell, getWishlistUseCase.hasWishlist(it)) }
                    // A cell with no contentId keeps the selection it was created with.
                    cell
                }
            }
            .collect({ mutableListOf<ItemCellViewModel>() }, if (isLaterPage) LaterPageItemCellAppender else ItemCellAppender)
            .flatMap(ItemCellListToSingle())

    /* ---------------------------------------------------------------------------------------
     * Screen
     * ------------------------------------------------------------------------------------- */

    fun attachRecyclerView(recyclerView: RecyclerView) {
        // The scroll listener is registered before the first load.
        recyclerScrollTracker.addScrollListener(recyclerView, scrollBinder)
        // Returns at once if a load is already running.
        load()
    }

    fun detachRecyclerView(recyclerView: RecyclerView) {
        recyclerScrollTracker.removeScrollListener(recyclerView)
    }

    /** Loads again when the screen comes back without its list (a failed load). */
    fun onResume() {
        if (!hasData) load()
    }

    fun onDestroy() {
        // clear disposes the load, the later pages, the wishlist requests and the recount queue,
        // but leaves the composite usable. notifyChanged after this queues counts that nothing
        // runs.
        disposables.clear()
        loading = false
    }

    /** The header (back) closes the screen. */
    fun onHeaderClick() {
        view.closeScreen()
    }

    /**
     * The heart tutorial: a ticked box keeps it from showing again. An error dialog with error id 1
     * closes the screen.
     */
    fun onDialogButtonClick(checked: Boolean, requestCode: Int, action: DialogAction?, messageData: Bundle?) {
        // A result from the heart tutorial dialog is handled only here and never closes the
        // screen.
        if (manageCoachMarkUseCase.isResult(requestCode, ManageCoachMarkUseCase.CoachMarkType.ADD_HEART)) {
            if (checked) manageCoachMarkUseCase.disable(ManageCoachMarkUseCase.CoachMarkType.ADD_HEART)
        } else if (ErrorCodeMapper.extractErrorId(messageData) == 1 || action == DialogAction.CLOSE) {
            // Reached for an error dialog whose messageData carries error id 1, or for any CLOSE
            // action.
            view.closeScreen()
        }
    }

    /* ---------------------------------------------------------------------------------------
     * List: the title row, the buttons row, then the cells
     * ------------------------------------------------------------------------------------- */

    fun itemCount(): Int = if (titleDetail == null) 0 else HEADER_ROWS + items.size

    /**
     * Rows 0 and 1 are fixed; every other position is a cell. itemCount reports 0 rows until
     * titleDetail is loaded, so no row shows before then.
     */
    fun itemViewType(position: Int): Int = when (position) {
        ROW_TITLE -> VIEW_TYPE_TITLE
        ROW_BUTTONS -> VIEW_TYPE_BUTTONS
        else -> VIEW_TYPE_CELL
    }

    /**
     * Cell holders get this view model as their ItemCellListener, and the buttons holder gets it
     * as its Listener.
     */
    fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_TITLE -> WishListItemViewHolder(ViewHolderAddWishListTitleDetailBinding.inflate(inflater, parent, false))
            VIEW_TYPE_BUTTONS -> WishlistViewHolder(WishListButtonsBinding.inflate(inflater, parent, false), this)
            else -> ItemCellViewHolder(parent, this)
        }
    }

    /**
     * The buttons row enables add-all only when data is loaded and some cell is unchecked, and
     * remove-all only when data is loaded and some cell is checked.
     */
    fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is WishListItemViewHolder -> titleDetail?.let {
                holder.bind(it.title, it.authorList, it.thumbnail)
                // count is the number from the last recount in notifyChanged, shown against all.
                holder.bindCount(it.count, it.all)
            }
            is WishlistViewHolder -> holder.setButtonsEnabled(
                hasData, items.any { !isSelected(it) }, items.any { isSelected(it) }
            )
            is ItemCellViewHolder -> items.getOrNull(position - HEADER_ROWS)?.let { cell ->
                val index = position - HEADER_ROWS
                // With 3 cells, positions 2, 3 and 4 give index 0 TOP, 1 MIDDLE and 2 BOTTOM; a
                // single cell gets TOP_BOTTOM.
                val decoration = when {
                    items.size == 1 -> ItemDecorationType.TOP_BOTTOM
                    index == 0 -> ItemDecorationType.TOP
                    index == items.size - 1 -> ItemDecorationType.BOTTOM
                    else -> ItemDecorationType.MIDDLE
                }
                holder.bindViewModels(listOf(cell), decoration, CellListType.LIST, 1)
            }
        }
    }

    /* ---------------------------------------------------------------------------------------
     * Wishlist
     * ------------------------------------------------------------------------------------- */

    private fun isSelected(cell: ItemCellViewModel): Boolean =
        cell.elements.any { it is ItemCellElement.Selected && it.isSelected }

    /**
     * Sets every Selected element of the cell. A cell with none is left unchanged, and isSelected
     * stays false for it.
     */
    private fun setSelected(cell: ItemCellViewModel, selected: Boolean) {
        cell.elements.filterIsInstance<ItemCellElement.Selected>().forEach { it.isSelected = selected }
    }

    /** Adds the aids to the wishlist or removes them, then shows the new state and count. */
    private fun updateWishlist(aids: List<String>, add: Boolean) {
        // Nothing to send, as for add-all when every cell is already checked.
        if (aids.isEmpty()) return
        // The cells change before the request is sent; the error branch below turns them back.
        items.filter { it.contentId?.value in aids }.forEach { setSelected(it, add) }
        view.refreshAdapter()
        // The tutorial dialog shows only for adds, before the request is sent.
        if (add && manageCoachMarkUseCase.shouldShow(ManageCoachMarkUseCase.CoachMarkType.ADD_HEART)) {
            view.showMessageDialog(DialogComponent.newInstance("N0041"))
        }
        val request = if (add) {
            // The analytics event is sent for adds only, before the result is known.
            analyticsEvent.sendAddWishlist(view.getEventScreenId())
            addWishlistUseCase.addWishlists(aids)
        } else {
            deleteWishlistUseCase.deleteWishlists(aids)
        }
        // On success the count is worked out again from the wishlist entries, not from aids.
        disposables.add(
            request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ notifyChanged() }, { error ->
                    // The request failed: the cells go back to their state and the error is shown.
                    items.filter { it.contentId?.value in aids }.forEach { setSelected(it, !add) }
                    view.refreshAdapter()
                    view.showError(error, ERROR_MESSAGE_ID)
                })
        )
    }

    override fun onItemCheckChanged(item: ItemCellViewModel, isChecked: Boolean) {
        // A cell with no contentId does nothing.
        item.contentId?.value?.let { updateWishlist(listOf(it), isChecked) }
    }

    /** A tap on the cell turns its check over. */
    override fun onItemClicked(item: ItemCellViewModel) = onItemCheckChanged(item, !isSelected(item))

    /**
     * Long click, selection and detail taps all toggle the check, the same as a click.
     */
    override fun onItemLongClicked(item: ItemCellViewModel) = onItemClicked(item)

    override fun onItemSelected(item: ItemCellViewModel) = onItemClicked(item)

    override fun onItemDetailClicked(item: ItemCellViewModel) = onItemClicked(item)

    /** 全て追加 */
    override fun onPrimary() {
        // Only unchecked cells with an aid are sent, so a failure turns exactly those cells back
        // to unchecked.
        updateWishlist(items.filter { !isSelected(it) }.mapNotNull { it.contentId?.value }, true)
    }

    /** 全て解除 */
    override fun onSecondary() {
        // Only checked cells are sent, so a failure sets exactly those cells back to checked.
        updateWishlist(items.filter { isSelected(it) }.mapNotNull { it.contentId?.value }, false)
    }

    companion object {
        private const val TAG = "AddWishListViewModel"
        /**
         * The page length for fetchCollection and the step between page offsets.
         */
        private const val PAGE_SIZE = 25
        /**
         * The title and buttons rows come before the first cell, so a cell's position is its index
         * + HEADER_ROWS.
         */
        private const val HEADER_ROWS = 2
        private const val ROW_TITLE = 0
        private const val ROW_BUTTONS = 1
        private const val VIEW_TYPE_TITLE = 0
        private const val VIEW_TYPE_BUTTONS = 1
        private const val VIEW_TYPE_CELL = 2
        /** The error code the load and wishlist errors are shown with. */
        private const val ERROR_MESSAGE_ID = 11018
    }
}
