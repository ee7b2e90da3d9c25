/*
 * Drives the bottom sheet that shows one title and its volumes: it loads the title and its items
 * from the use cases, filters and sorts them by the tab, the two check boxes and the stored sort
 * mode, and turns them into ItemCellViewModel cells that the fragment draws from itemCells. Cells
 * are built page by page. The first page replaces the list on the main thread, and the remaining
 * pages are built in chunks on a background thread and appended through onFirstPageLoaded and
 * showItemPage. listDisposables owns that build and is cleared whenever the list must be rebuilt,
 * which also stops the chunk loop; disposables owns every other request until onDestroy. Download
 * status changes, taps on volume cells and header buttons update itemCells in place and ask the
 * view to redraw. initialize must run before the other screen methods, since they read
 * collectionId, allItems and currentTitle that it fills.
 */
package com.lanretix.android.lismobookstore.scene.titledetail

import analytics.TimingLogger
import androidx.room.rxjava3.EmptyResultSetException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleSource
import app.model.BookItem
import app.model.DownloadItem
import org.chromium.base.ThreadUtils
import app.util.LogUtils
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import app.usecase.AddStarUseCase
import app.usecase.AddWishlistUseCase
import app.usecase.AddedStarChecker
import app.usecase.AnalyticsEvent
import app.usecase.DeleteStarUseCase
import app.usecase.DeleteWishlistUseCase
import app.usecase.DisplayCellUseCase
import app.usecase.DisplayTitleDetailUseCase
import app.usecase.DownloadItemStatus
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.ItemUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollListenerHelper
import app.usecase.SyncShelfListUseCase
import app.usecase.SyncTitleSeriesUseCase
import app.usecase.UpdateTimelineWhenReadingUseCase
import app.usecase2.PostNonBillingItemUseCase
import app.util.StorageUtil
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellButtonType
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.fragment.TitleDetailFragment
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import app.dialog.DialogAction
import app.titledetail.TitleDetailType
import app.cell.listener.ItemCellListener
import android.os.Bundle
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 作品詳細（巻一覧）画面のPresenter. The use cases come in the order TitleDetailFragment passes them.
 */
class TitleDetailPresenter(
    private val view: TitleDetailFragment,
    private val displayTitleDetailUseCase: DisplayTitleDetailUseCase,
    private val addWishlistUseCase: AddWishlistUseCase,
    private val deleteWishlistUseCase: DeleteWishlistUseCase,
    private val displayItemCellUseCase: DisplayItemCellUseCase,
    private val displayCellUseCase: DisplayCellUseCase,
    private val addedStarChecker: AddedStarChecker,
    private val addStarUseCase: AddStarUseCase,
    private val deleteStarUseCase: DeleteStarUseCase,
    private val syncTitleSeriesUseCase: SyncTitleSeriesUseCase,
    private val downloadUseCase: DownloadUseCase,
    private val postNonBillingItemUseCase: PostNonBillingItemUseCase,
    private val itemUseCase: ItemUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val syncShelfListUseCase: SyncShelfListUseCase,
    private val getShelfLockStatusUseCase: GetShelfLockStatusUseCase,
    private val updateTimelineWhenReadingUseCase: UpdateTimelineWhenReadingUseCase,
    private val analyticsEvent: AnalyticsEvent,
    private val recyclerScrollTracker: RecyclerScrollListenerHelper
) : TitleDetailContract.Presenter, ItemCellListener {

    /** 表示中の巻セル */
    override val itemCells: MutableList<ItemCellViewModel> = mutableListOf()

    /** ダウンロードに失敗した本のaid。セルを作り直しても失敗表示を保つ */
    private val errorItemIds: MutableSet<String> = mutableSetOf()

    /** 表示中の作品。巻セルのラベルに使う */
    private var currentTitle: Entities.TitleEntity? = null

    private val ignoreError: (Throwable) -> Unit = {}

    private val ignoreSyncError: (Throwable) -> Unit = {}

    private val logError: (Throwable) -> Unit = { LogUtils.printError(it) }

    private val logLoadError: (Throwable) -> Unit = { LogUtils.printError(it) }

    private val logSyncError: (Throwable) -> Unit = { LogUtils.printError(it) }

    private val logSortError: (Throwable) -> Unit = { LogUtils.printError(it) }

    private val logUpdateError: (Throwable) -> Unit = { LogUtils.printError(it) }

    private val logDeleteError: (Throwable) -> Unit = { LogUtils.printError(it) }

    private val logWarning: (Throwable) -> Unit = { LogUtils.printError(it) }

    // A sync that is already running is not reported as an error.
    private val logAutoSyncError: (Throwable?) -> Unit = { e ->
        if (e == null || e.message != "auto sync is executing") {
            LogUtils.printError(e!!)
        }
    }

    private val withItemCount: (List<Entities.ItemEntity>) -> SingleSource<out Pair<List<Entities.ItemEntity>, Int>> =
        { res -> Single.just(res to res.size) }

    private val addItemCell: (MutableList<ItemCellViewModel>, ItemCellViewModel) -> Unit =
        { list, model -> list.add(model) }

    private fun completeWithError(emitter: CompletableEmitter): (Throwable) -> Unit = { emitter.onError(it) }

    private fun completeWithSyncError(emitter: CompletableEmitter): (Throwable) -> Unit = { emitter.onError(it) }

    private fun emitItemCells(emitter: SingleEmitter<Pair<List<ItemCellViewModel>, Int>>): (List<ItemCellViewModel>) -> Unit =
        { list -> emitter.onSuccess(list to list.size) }

    private fun emitItemCellsError(emitter: SingleEmitter<Pair<List<ItemCellViewModel>, Int>>): (Throwable) -> Unit =
        { emitter.onError(it) }

    private fun hasItemId(id: String): (ItemCellViewModel) -> Boolean = { it.aId?.value == id }

    private fun withLicenses(
        item: Entities.ItemEntity
    ): (List<Entities.LicenseEntity>) -> Pair<Entities.ItemEntity, List<Entities.LicenseEntity>> =
        { item to it }

    /**
     * Returns the function loadItemCells maps each item through. The extras from
     * buildCellAttributes and the current title go to the use case, so currentTitle has to be set
     * before cells are built; initialize sets it before it calls loadItemCells.
     */
    private fun toItemCell(option: Boolean): (Entities.ItemEntity) -> SingleSource<out ItemCellViewModel> = { item ->
        val attributes = buildCellAttributes(item)
        displayItemCellUseCase.createTitleDetailCell(item, currentTitle, option, attributes)
    }

    private fun downloadUnlessDone(book: BookItem): (Boolean) -> CompletableSource = { isDone ->
        if (isDone) Completable.complete() else downloadUseCase.addDownloadListByAids(listOf(book.aid))
    }

    /**
     * A null orgSalesFrom counts as 0 on either side: a=5, b=null compares 5 with 0.
     */
    private fun thenBySalesFrom(comparator: Comparator<Entities.ItemEntity>): Comparator<Entities.ItemEntity> =
        comparator.thenComparator { a, b ->
            (a.orgSalesFrom ?: 0L).compareTo(b.orgSalesFrom ?: 0L)
        }

    // Items inside their unlimited period come first.
    private fun thenByUnlimited(comparator: Comparator<Entities.ItemEntity>): Comparator<Entities.ItemEntity> =
        comparator.thenComparator { a, b ->
            displayCellUseCase.isUnlimitedPeriodValid(b.unlimitedFrom, b.unlimitedTo)
                .compareTo(displayCellUseCase.isUnlimitedPeriodValid(a.unlimitedFrom, a.unlimitedTo))
        }

    private fun doDownloadItem(download: Single<BookItem>): Disposable =
        download.subscribe(
            { },
            { LogUtils.printError(Throwable("TitleDetailPresenter#doDownloadItem", it)) }
        )

    private fun syncSingleList(
        singles: List<Single<Pair<List<ItemCellViewModel>, Int>>>,
        disposables: CompositeDisposable,
        screenName: String,
        sessionName: String,
        chunkSize: Int,
        onUiThread: Boolean,
        observeScheduler: Scheduler,
        subscribeScheduler: Scheduler,
        startTime: Long,
        loadedCount: Int,
        totalCount: Int?,
        requestCount: Int
    ) {
        var syncDisposable: Disposable? = null
        syncDisposable = Single.create<Pair<List<Int>, String>> { emitter ->
            try {
                val current = syncDisposable
                val loaded = mutableListOf<Pair<List<ItemCellViewModel>, Int>>()
                val counts = mutableListOf<Int>()
                var index = 0
                while (true) {
                    // Each chunk is zipped and awaited before the next one starts.
                    val chunk = singles.chunked(chunkSize).getOrNull(index) ?: break
                    val results = Single.zip(chunk) { values: Array<Any> ->
                        values.filterIsInstance<Pair<List<ItemCellViewModel>, Int>>()
                    }.blockingGet()!!
                    val pages = results.map { it.first }
                    if (onUiThread) {
                        ThreadUtils.runOnUiThread {
                            if (current != null && !current.isDisposed()) {
                                val cells = pages.flatten()
                                updateItemCells(cells)
                                onItemCellsLoaded(cells)
                            }
                        }
                    } else {
                        val cells = pages.flatten()
                        updateItemCells(cells)
                        onItemCellsLoaded(cells)
                    }
                    loaded.addAll(results)
                    counts.add(results.sumOf { it.second })
                    index++
                    if (disposables.size() == 0) break
                }
                emitter.onSuccess(loaded.map { it.second } to counts.joinToString(","))
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }.observeOn(observeScheduler).subscribeOn(subscribeScheduler).subscribe(
            { result ->
                TimingLogger.logComplete(
                    screenName, sessionName, "syncSingleList()", startTime, System.currentTimeMillis(),
                    loadedCount + result.first.sum(), totalCount, result.second, requestCount + singles.size
                )
                disposables.isDisposed()
            },
            { e ->
                TimingLogger.logError(screenName, sessionName, "syncSingleList()", startTime, System.currentTimeMillis())
                if (!disposables.isDisposed()) {
                    LogUtils.logMessage(e.toString())
                }
            }
        )
        // The loop also stops after any chunk once disposables.size() returns 0.
        disposables.add(syncDisposable)
    }

    /**
     * Returns the subscriber of the first page. Its first call replaces itemCells with that page.
     * When more pages remain, it starts one background job that zips them CHUNK_SIZE at a time,
     * waits for each chunk with blockingGet and shows its pages before starting the next chunk.
     * The job's handle goes into disposables, and once that container is cleared its size() is 0
     * and the loop stops after its current chunk.
     */
    private fun onFirstPageLoaded(
        singles: List<Single<Pair<List<ItemCellViewModel>, Int>>>,
        disposables: CompositeDisposable,
        screenName: String,
        sessionName: String,
        chunkSize: Int,
        onUiThread: Boolean,
        observeScheduler: Scheduler,
        subscribeScheduler: Scheduler,
        startTime: Long,
        syncTargets: List<String>
    ): (Pair<List<ItemCellViewModel>, Int>) -> Unit {
        // Captured by the first call and by every posted page: it is false only until the first
        // page has been shown, so only that page clears the list and every later one is appended.
        var isAppended = false
        return { result ->
            showItemPage(listOf(result.first), isAppended, syncTargets)
            isAppended = true
            // With 45 volumes and PAGE_SIZE 20 there are three pages; loadItemCells passes the
            // last two here, so the job runs a single chunk of two. With one page only, the list
            // is already complete and the sync is marked done at once.
            if (singles.isNotEmpty()) {
                // The first page's cell count, logged both as the starting loaded count and as the
                // total.
                val count = result.second
                var syncDisposable: Disposable? = null
                syncDisposable = Single.create<Pair<List<Int>, String>> { emitter ->
                    try {
                        val loaded = mutableListOf<Pair<List<ItemCellViewModel>, Int>>()
                        val counts = mutableListOf<Int>()
                        var index = 0
                        while (true) {
                            // Each chunk is zipped and awaited before the next one starts.
                            val chunk = singles.chunked(chunkSize).getOrNull(index) ?: break
                            // Single.zip over a list of sources hands the results over as an
                            // array, so filterIsInstance restores their type; blockingGet rethrows
                            // a failed page, which reaches the catch below and ends the job
                            // through onError.
                            val results = Single.zip(chunk) { values: Array<Any> ->
                                values.filterIsInstance<Pair<List<ItemCellViewModel>, Int>>()
                            }.blockingGet()!!
                            val pages = results.map { it.first }
                            if (onUiThread) {
                                // Posted through observeScheduler, which also delivers the result
                                // below, so each page is shown before the result ends the handle.
                                observeScheduler.scheduleDirect {
                                    // The handle is read when the post runs: the page is drawn
                                    // only if the handle has been assigned and is not disposed, so
                                    // a build whose handle was cleared draws nothing more.
                                    if (syncDisposable?.isDisposed() == false) {
                                        showItemPage(pages, isAppended, syncTargets)
                                        isAppended = true
                                    }
                                }
                            } else {
                                // Without onUiThread the pages are shown directly on the subscribe
                                // thread.
                                showItemPage(pages, isAppended, syncTargets)
                                isAppended = true
                            }
                            loaded.addAll(results)
                            counts.add(results.sumOf { it.second })
                            index++
                            if (disposables.size() == 0) break
                        }
                        // The first part lists the per-page counts, whose sum goes into the log;
                        // the second joins the per-chunk sums. With 85 volumes the remaining pages
                        // of 20, 20, 20 and 5 cells give "40,25".
                        emitter.onSuccess(loaded.map { it.second } to counts.joinToString(","))
                    } catch (e: Throwable) {
                        emitter.onError(e)
                    }
                }.observeOn(observeScheduler).subscribeOn(subscribeScheduler).subscribe(
                    { syncResult ->
                        TimingLogger.logComplete(
                            screenName, sessionName, "syncSingleList()", startTime, System.currentTimeMillis(),
                            count + syncResult.first.sum(), count, syncResult.second, 1 + singles.size
                        )
                        // Completion is reported only when disposables.isDisposed() returns false.
                        if (!disposables.isDisposed()) {
                            completeSync(syncTargets)
                        }
                    },
                    {
                        // A failed chunk leaves the pages already shown in place: the page state
                        // is redrawn and the collections are marked as waiting again, so they are
                        // not reported as synced.
                        TimingLogger.logError(
                            screenName, sessionName, "syncSingleList()", startTime, System.currentTimeMillis()
                        )
                        if (!disposables.isDisposed()) {
                            refreshPageState()
                            restoreSelection(syncTargets)
                        }
                    }
                )
                // Added after subscribe has returned. Clearing listDisposables later disposes this
                // handle and, through size() becoming 0, ends the loop.
                disposables.add(syncDisposable)
            } else {
                // Nothing beyond the first page, so the title's collections are marked synced
                // right away.
                completeSync(syncTargets)
            }
        }
    }

    // The first page replaces the cells, later pages are appended.
    private fun showItemPage(pages: List<List<ItemCellViewModel>>, isAppended: Boolean, syncTargets: List<String>) {
        val start = itemCells.size
        // restoreSelection runs before the list is cleared, so the collection counts as waiting
        // until completeSync or the error path of onFirstPageLoaded settles it.
        if (!isAppended) {
            restoreSelection(syncTargets)
            itemCells.clear()
            itemCells.addAll(pages.flatten())
            // errorItemIds outlives rebuilds, so new cells for a volume whose download failed show
            // ERROR again; only the first cell with that aid is marked.
            for (id in errorItemIds) {
                itemCells.firstOrNull { it.aId?.value == id }?.downloadState = DownloadItem.DownloadState.ERROR
            }
            view.notifyContentChanged()
        } else {
            itemCells.addAll(pages.flatten())
            for (id in errorItemIds) {
                itemCells.firstOrNull { it.aId?.value == id }?.downloadState = DownloadItem.DownloadState.ERROR
            }
            view.notifyContentChanged()
        }
        refreshPageState()
    }

    /**
     * The extras of a volume cell: its collection id, when the item has one.
     */
    private fun buildCellAttributes(item: Entities.ItemEntity): MutableMap<String, String> {
        val attributes = mutableMapOf<String, String>()
        // An item without a collection id gets an empty map.
        item.collectionId?.let { attributes[KEY_COLLECTION_ID] = it }
        return attributes
    }

    /**
     * Puts cells built by the chunk loop into the list: a cell whose aid is already shown replaces
     * that cell, any other is appended.
     */
    private fun updateItemCells(cells: List<ItemCellViewModel>) {
        for (cell in cells) {
            val index = itemCells.indexOfFirst { it.aId != null && it.aId == cell.aId }
            if (index >= 0) itemCells[index] = cell else itemCells.add(cell)
        }
    }

    /**
     * After a chunk is in the list: failed downloads are marked again on the new cells, then the
     * list and the page state are redrawn.
     */
    private fun onItemCellsLoaded(cells: List<ItemCellViewModel>) {
        for (cell in cells) {
            if (cell.aId?.value in errorItemIds) {
                cell.downloadState = DownloadItem.DownloadState.ERROR
            }
        }
        view.notifyContentChanged()
        refreshPageState()
    }

    /**
     * The sync of these collections finished: they no longer wait for an item update.
     */
    private fun completeSync(collectionIds: List<String>) {
        // Every occurrence of the passed ids is removed: with A and B stored and [A] passed, only
        // B stays. Ids that are not stored are ignored.
        displayTitleDetailUseCase.setItemUpdateCollectionIds(
            displayTitleDetailUseCase.getItemUpdateCollectionIds() - collectionIds.toSet()
        )
    }

    /**
     * Marks these collections as waiting for an item update again, so a sync that did not finish is
     * run again the next time the screen opens.
     */
    private fun restoreSelection(collectionIds: List<String>) {
        // Keeps whatever is stored and adds the passed ids to it.
        displayTitleDetailUseCase.setItemUpdateCollectionIds(
            displayTitleDetailUseCase.getItemUpdateCollectionIds() + collectionIds
        )
    }

    /**
     * Shows the grid when there are cells, the list and the empty view otherwise.
     */
    override fun refreshPageState() {
        if (itemCells.isEmpty()) {
            view.showListView()
            view.showEmptyView()
        } else {
            view.hideEmptyView()
            view.showGridView()
        }
    }

    /**
     * ダウンロード状態の変化を巻セルに反映する. Progress moves the cell to DOWNLOAD, a failure marks
     * it (and remembers its aid), a finished download turns its button into a read button.
     */
    fun onDownloadStatusChanged(
        downloadItemStatus: DownloadItemStatus,
        downloadProgressRate: Int?,
        aid: String?,
        filePath: String?
    ) {
        // A volume that is not in itemCells changes nothing, errorItemIds included. A null aid
        // matches the first cell whose aId is null.
        val cell = itemCells.firstOrNull { it.aId?.value == aid } ?: return
        when (downloadItemStatus) {
            DownloadItemStatus.DOWNLOADING -> {
                errorItemIds.remove(aid)
                cell.downloadState = DownloadItem.DownloadState.DOWNLOAD
                // A missing rate shows as 0 progress.
                cell.downloadProgress = downloadProgressRate ?: 0
            }
            DownloadItemStatus.COMPLETE -> {
                errorItemIds.remove(aid)
                // Only the button changes, and downloadState keeps its last value. The storage
                // type of filePath picks ReadExternal for external storage and Read for any other
                // type.
                cell.buttonType = when (displayCellUseCase.getDownloadedStorageType(filePath)) {
                    StorageUtil.DownloadStorageType.DOWNLOADED_EXTERNAL -> ItemCellButtonType.ReadExternal()
                    else -> ItemCellButtonType.Read()
                }
            }
            DownloadItemStatus.ERROR -> {
                aid?.let { errorItemIds.add(it) }
                cell.downloadState = DownloadItem.DownloadState.ERROR
            }
            else -> return
        }
        // Reached only by the three handled statuses; any other status returns without a redraw.
        view.notifyContentChanged()
    }

    // ---- screen (TitleDetailFragment) ----

    /** 表示中の作品のコレクションIDと、開いた本棚フォルダ */
    private var collectionId: String = ""
    /**
     * The shelf folder the sheet was opened from, handed on unchanged to openDirectoryDialog; null
     * when there is none.
     */
    private var directoryId: Int? = null

    /** 作品の巻（フィルタ前） */
    private var allItems: List<Entities.ItemEntity> = emptyList()

    /** お気に入り(スター)に入っているか。読み込み前は null */
    private var isStarred: Boolean? = null

    /**
     * A placeholder until initialize reads the saved or the stored tab.
     */
    private var selectedTab: TitleDetailType = TitleDetailType.All

    /**
     * Holds the title load and the star, download and wishlist requests. It is disposed only in
     * onDestroy, so these requests outlive a cleared list build.
     */
    private val disposables = CompositeDisposable()

    /** 一覧作成中の処理。タブやフィルタを変えると作り直す */
    private val listDisposables = CompositeDisposable()

    /**
     * Empty until initialize has run.
     */
    fun getCollectionId(): String = collectionId

    fun isStar(): Boolean? = isStarred

    /** A starred title that holds a volume whose period has ended. */
    fun isExpiredStar(): Boolean? = isStarred?.let { it && currentTitle?.hasExpiredItem == 1 }

    /** The tab to open on: everything from the store search, otherwise the tab chosen last time. */
    fun getInitialTabId(isSearchStore: Boolean): Int =
        if (isSearchStore) TitleDetailType.All.id else displayTitleDetailUseCase.getSelectTabPosition()

    /**
     * Shows the shelf button before any data arrives. The error path of initialize hides it, and
     * onRetryClick shows it again.
     */
    fun onCreate() {
        view.showShelfAddButton()
    }

    /**
     * Loads the title and its volumes, then shows the header, the filters and the cells of the
     * selected tab. A saved tab wins over the stored one.
     */
    fun initialize(collectionId: String, directoryId: Int?, savedInstanceState: Bundle?) {
        // Set first, because every handler, retry included, reads these values.
        this.collectionId = collectionId
        this.directoryId = directoryId
        // A non-null bundle always supplies a tab, since getInt falls back to 0 when the key is
        // missing; only a start without saved state reads the stored position.
        selectedTab = TitleDetailType.fromId(
            savedInstanceState?.getInt(KEY_SELECTED_TAB) ?: displayTitleDetailUseCase.getSelectTabPosition()
        )
        // Both queries must succeed. The star check runs in the zip's combiner, so isStarred is
        // set before the main-thread subscriber draws the header. Either query failing goes to the
        // error branch.
        disposables.add(
            Single.zip(
                displayTitleDetailUseCase.getTitle(collectionId),
                displayTitleDetailUseCase.getItemList(collectionId)
            ) { title, items -> isStarred = addedStarChecker.hasAddedStar(collectionId); title to items }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (title, items) ->
                    currentTitle = title
                    // allItems keeps every volume; tabs and filters only narrow what shownItems
                    // returns from it.
                    allItems = items
                    // The header is drawn before the cells are built because it reads isStarred
                    // and allItems for the counts.
                    showHeader(title)
                    loadItemCells()
                }, { e ->
                    logLoadError(e)
                    // The title shown before is gone from the shelf (its last volume deleted from the
                    // app in a volume's detail): the sheet closes instead of coming back empty.
                    if (e is EmptyResultSetException && currentTitle != null) return@subscribe view.closeDialog()
                    // A failed first load, or any other error, swaps the content for the status
                    // view; onRetryClick undoes this.
                    view.hideShelfAddButton()
                    view.showStatusView()
                })
        )
    }

    private fun showHeader(title: Entities.TitleEntity) {
        // A missing name or author shows as empty text.
        view.setTitle(title.titleName ?: "")
        view.setAuthor(title.author ?: "")
        // A null star state, meaning not yet known, draws as unchecked.
        view.setCheckedState(isStarred == true)
        view.setStarChecked(displayTitleDetailUseCase.getShowDlOnly())
        view.setExpiredStarChecked(displayTitleDetailUseCase.getShowUnreadOrReading())
        // Any stored mode other than SORT_DESC draws the ascending icon.
        if (displayTitleDetailUseCase.getSortMode() == SORT_DESC) view.showSortDescIcon() else view.showSortAscIcon()
        // The counts come from allItems, not from the filtered list. With 10 volumes, of which 3
        // have readType READ_TYPE_READ and 4 have a file path, the tabs read 10, 7 and 4.
        view.updateTabCounts(
            allItems.size.toString(),
            allItems.count { isUnDone(it) }.toString(),
            allItems.count { isDownloaded(it) }.toString()
        )
    }

    /**
     * A null readType counts as not read.
     */
    private fun isUnDone(item: Entities.ItemEntity) = item.readType != READ_TYPE_READ

    /**
     * A null or empty filePath counts as not on the device.
     */
    private fun isDownloaded(item: Entities.ItemEntity) = !item.filePath.isNullOrEmpty()

    /** The volumes the tab and the two check boxes let through, in the chosen order. */
    private fun shownItems(): List<Entities.ItemEntity> {
        val dlOnly = displayTitleDetailUseCase.getShowDlOnly()
        val unreadOnly = displayTitleDetailUseCase.getShowUnreadOrReading()
        // A null collectionIndex sorts as 0, so such volumes come before those with a positive
        // index when the order is ascending.
        var comparator: Comparator<Entities.ItemEntity> = compareBy { it.collectionIndex ?: 0 }
        // reversed() flips only the index order. The tie-breakers added below keep their own
        // direction: among equal indices, volumes in their unlimited period come first, then those
        // with the earlier orgSalesFrom.
        if (displayTitleDetailUseCase.getSortMode() == SORT_DESC) comparator = comparator.reversed()
        // The tab and both check boxes must all let a volume through. On the UnDone tab with the
        // downloaded box checked, only unread volumes that have a file are shown.
        return allItems
            .filter {
                when (selectedTab) {
                    TitleDetailType.All -> true
                    TitleDetailType.UnDone -> isUnDone(it)
                    TitleDetailType.BookHave -> isDownloaded(it)
                }
            }
            .filter { !dlOnly || isDownloaded(it) }
            .filter { !unreadOnly || isUnDone(it) }
            .sortedWith(thenBySalesFrom(thenByUnlimited(comparator)))
    }

    /**
     * Builds the cells page by page: the first page replaces the list, the others are appended as
     * they finish (onFirstPageLoaded).
     */
    private fun loadItemCells() {
        // Clearing first disposes the previous build, and its chunk loop sees size() 0 and stops,
        // so pages of the old build are no longer drawn once their handle is disposed.
        listDisposables.clear()
        // Each page is a Single of its cells and their count, built item by item in order by
        // concatMapSingle; 45 volumes give pages of 20, 20 and 5 cells.
        val pages = shownItems().chunked(PAGE_SIZE).map { page ->
            Observable.fromIterable(page)
                .concatMapSingle { item -> Single.wrap(toItemCell(true)(item)) }
                .toList()
                .map { cells -> cells.toList() to cells.size }
        }
        // No volume passes the filters: the old cells are dropped and the empty view is shown.
        // Neither completeSync nor restoreSelection runs on this path.
        if (pages.isEmpty()) {
            itemCells.clear()
            view.notifyContentChanged()
            refreshPageState()
            return
        }
        // Only the first page is built on the io scheduler. The others go to onFirstPageLoaded,
        // which builds them on a new thread in chunks of CHUNK_SIZE pages and posts each chunk to
        // the main thread. The title's own collectionId is the only sync target.
        val onLoaded = onFirstPageLoaded(
            pages.drop(1), listDisposables, "TitleDetailPresenter", "loadItemCells", CHUNK_SIZE, true,
            AndroidSchedulers.mainThread(), Schedulers.newThread(), System.currentTimeMillis(), listOf(collectionId)
        )
        // A failed first page is only logged; itemCells was not cleared, so the previous cells
        // stay until the next rebuild.
        listDisposables.add(
            pages.first()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onLoaded, logLoadError)
        )
    }

    /**
     * The tab is stored at once, so getInitialTabId returns it next time unless the sheet is
     * opened from the store search.
     */
    fun selectTab(type: TitleDetailType) {
        selectedTab = type
        displayTitleDetailUseCase.setSelectTabPosition(type.id)
        loadItemCells()
    }

    fun onSortClick() {
        // Toggles the order: ascending becomes descending and descending becomes ascending. Any
        // other stored value also becomes descending.
        val desc = displayTitleDetailUseCase.getSortMode() != SORT_DESC
        displayTitleDetailUseCase.setSortMode(if (desc) SORT_DESC else SORT_ASC)
        if (desc) view.showSortDescIcon() else view.showSortAscIcon()
        loadItemCells()
    }

    fun onDownloadedOnlyCheckedChanged(isChecked: Boolean) {
        // Stored before the rebuild, because shownItems reads the setting back from the use case.
        displayTitleDetailUseCase.setShowDlOnly(isChecked)
        loadItemCells()
    }

    fun onUnreadReadingCheckedChanged(isChecked: Boolean) {
        // Stored first for the same reason: shownItems reads it from the use case.
        displayTitleDetailUseCase.setShowUnreadOrReading(isChecked)
        loadItemCells()
    }

    /** お気に入り(スター)の付け外し */
    fun onStarClick() {
        // Before initialize has set a collection, there is nothing to star.
        if (collectionId.isEmpty()) return
        // An unknown state (null) is treated as not starred, so the tap adds the star.
        val star = isStarred != true
        disposables.add(
            (if (star) addStarUseCase.addStar(collectionId) else deleteStarUseCase.deleteStar(collectionId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The state and the check box change only after the request succeeds. A
                    // failure is logged, and both keep their old value.
                    isStarred = star
                    view.setCheckedState(star)
                }, logUpdateError)
        )
    }

    /** 一括ダウンロード: every bought volume that is not on the device yet. */
    fun onDownloadAllClick() {
        // Only volumes with unPurchaseFlg 1, no file path and a non-null aid are queued. They are
        // taken from allItems, so the current tab and filters do not narrow the set.
        val aids = allItems.filter { it.unPurchaseFlg == 1 && !isDownloaded(it) }.mapNotNull { it.aid }
        // With nothing to queue, no request is made.
        if (aids.isEmpty()) return
        // The cells are not changed here; only onDownloadStatusChanged and onItemSelected change
        // their download state.
        disposables.add(
            downloadUseCase.addDownloadListByAids(aids.map { AId(it) })
                .subscribeOn(Schedulers.io())
                .subscribe({}, logError)
        )
    }

    fun onRetryClick() {
        view.hideStatusView()
        view.showShelfAddButton()
        // Passing null makes initialize take the stored tab rather than the one shown before the
        // error.
        initialize(collectionId, directoryId, null)
    }

    /** 購入: the detail of the first volume not bought yet. */
    fun onPurchaseClick() {
        // Prefers the first volume in the current order whose unPurchaseFlg is not 1. When the
        // filters hide all such volumes, the first one in allItems is taken instead. A found
        // volume without an aid does nothing.
        val item = shownItems().firstOrNull { it.unPurchaseFlg != 1 } ?: allItems.firstOrNull { it.unPurchaseFlg != 1 } ?: return
        view.openDirectoryDialog(item.aid ?: return, collectionId, directoryId, false)
    }

    /** 本棚に追加 */
    fun onShelfAddClick() {
        // An unloaded title passes an empty name, and a null isExpiredStar() counts as false.
        view.navigateToCollection(collectionId, currentTitle?.titleName ?: "", isExpiredStar() == true)
    }

    fun onArrowClicked() {
        view.closeDialog()
    }

    /** While the sheet is dragged, the volume list does not take nested scrolls (position 0). */
    fun onSheetSlide() {
        view.updateScrollingEnabled(0)
    }

    /**
     * The volume list itself scrolls, so the sheet is at its top: the list takes nested scrolls
     * again (any position at or below the list container enables them).
     */
    fun onListScrollStateChanged() {
        view.updateScrollingEnabled(Int.MAX_VALUE)
    }

    /** The sheet is shown again: the list and the page state are drawn from the current cells. */
    fun refreshDisplay() {
        view.notifyContentChanged()
        refreshPageState()
    }

    /** The sheet was hidden: the cells are dropped, the next open builds them anew. */
    fun resetDisplay() {
        // Disposing the build first keeps a running chunk from drawing into the list after it is
        // emptied. errorItemIds is kept, so failures show again on the next build.
        listDisposables.clear()
        itemCells.clear()
        view.notifyContentChanged()
    }

    /** A DOWNLOAD answer starts the download of every bought volume not on the device. */
    fun onDialogButtonClick(button: DialogComponent.DialogButton, isChecked: Boolean, requestCode: Int, action: DialogAction?) {
        // The two checks are independent, so one click can both start the downloads and disable
        // the coach mark.
        if (action == DialogAction.DOWNLOAD) {
            onDownloadAllClick()
        }
        // isTargetDialog decides whether requestCode belongs to the confirm-download dialog; the
        // mark is disabled only when the box is also checked.
        if (isChecked && manageCoachMarkUseCase.isTargetDialog(requestCode, ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)) {
            manageCoachMarkUseCase.disable(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)
        }
    }

    // ---- volume cells (TitleDetailAdapter) ----

    private fun itemOf(cell: ItemCellViewModel): Entities.ItemEntity? =
        allItems.firstOrNull { it.aid != null && it.aid == cell.aId?.value }

    /** A failed download of a volume: it is tried again. */
    override fun onItemClicked(item: ItemCellViewModel) {
        // Delegates to onItemSelected, so a click on the cell sends the same download request as
        // its button.
        onItemSelected(item)
    }

    /** A volume: its item detail. */
    override fun onItemLongClicked(item: ItemCellViewModel) {
        // A cell without an aid ignores the long press.
        val aid = item.aId?.value ?: return
        view.openDirectoryDialog(aid, collectionId, directoryId, false)
    }

    /** The download button of a volume. */
    override fun onItemSelected(item: ItemCellViewModel) {
        // Without an aid, no request is made.
        val aid = item.aId ?: return
        // The failure mark is dropped and the cell shows DOWNLOAD before the request starts. A
        // failed request is only logged, and the cell keeps DOWNLOAD until onDownloadStatusChanged
        // reports another state.
        errorItemIds.remove(aid.value)
        item.downloadState = DownloadItem.DownloadState.DOWNLOAD
        view.notifyContentChanged()
        disposables.add(
            downloadUseCase.addDownloadListByAids(listOf(aid))
                .subscribeOn(Schedulers.io())
                .subscribe({}, logError)
        )
    }

    /** The heart of a volume: it goes into or out of the wishlist. */
    override fun onItemCheckChanged(item: ItemCellViewModel, isChecked: Boolean) {
        val aid = item.aId?.value ?: return
        // The heart changes before the request, and a failed request is logged without turning it
        // back.
        item.isWishlisted = isChecked
        view.notifyContentChanged()
        disposables.add(
            (if (isChecked) addWishlistUseCase.addWishlist(aid) else deleteWishlistUseCase.deleteWishlist(aid))
                .subscribeOn(Schedulers.io())
                .subscribe({}, logUpdateError)
        )
    }

    /** The read button of a volume: the book opens. */
    override fun onItemDetailClicked(item: ItemCellViewModel) {
        // The entity is found in allItems by aid. A cell whose volume is no longer there, or whose
        // entity convertItem turns into null, opens nothing.
        val entity = itemOf(item) ?: return
        displayTitleDetailUseCase.convertItem(entity)?.let { view.openItem(it) }
    }

    fun onSaveInstanceState(outState: Bundle) {
        // initialize reads this back through KEY_SELECTED_TAB.
        outState.putInt(KEY_SELECTED_TAB, selectedTab.id)
    }

    fun onDestroyView() {
        // clear() disposes the running build and stops its chunk loop, but leaves listDisposables
        // usable for a new view.
        listDisposables.clear()
    }

    fun onDestroy() {
        // After dispose(), anything added is disposed at once, so onDestroy has to be the last
        // call. The listeners in onFirstPageLoaded check isDisposed before touching the sync
        // state.
        listDisposables.dispose()
        disposables.dispose()
    }

    private companion object {
        /** 巻セルの extras に入れるコレクションIDのキー */
        const val KEY_COLLECTION_ID = "key_title_detail_collection_id"
        /**
         * The Bundle key shared by onSaveInstanceState and initialize for the selected tab.
         */
        const val KEY_SELECTED_TAB = "key_title_detail_selected_tab"

        /** DisplayTitleDetailUseCase の並び順 */
        const val SORT_ASC = 0
        /**
         * shownItems reverses the index order only for this value, and onSortClick writes only
         * this value or SORT_ASC.
         */
        const val SORT_DESC = 1

        /** item_v1.read_type: 読了 */
        const val READ_TYPE_READ = 2

        /** Cells built per page, and pages built per step after the first. */
        const val PAGE_SIZE = 20
        /**
         * After the first page, pages are built two at a time. With 85 volumes, the remaining four
         * pages are built in two chunks: 20 and 20 cells, then 20 and 5.
         */
        const val CHUNK_SIZE = 2
    }
}
