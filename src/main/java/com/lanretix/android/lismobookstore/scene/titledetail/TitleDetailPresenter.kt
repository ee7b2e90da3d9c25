package com.lanretix.android.lismobookstore.scene.titledetail

import analytics.TimingLogger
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

class TitleDetailPresenter : TitleDetailContract.Presenter {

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

    /**
     * Pairs the list with its own size, so three items give (items, 3).
     */
    private val withItemCount: (List<Entities.ItemEntity>) -> SingleSource<out Pair<List<Entities.ItemEntity>, Int>> =
        { res -> Single.just(res to res.size) }

    private val addItemCell: (MutableList<ItemCellViewModel>, ItemCellViewModel) -> Unit =
        { list, model -> list.add(model) }

    private fun completeWithError(emitter: CompletableEmitter): (Throwable) -> Unit = { emitter.onError(it) }

    private fun completeWithSyncError(emitter: CompletableEmitter): (Throwable) -> Unit = { emitter.onError(it) }

    /**
     * Emits the cells together with their count, so a page of 20 cells emits (cells, 20).
     */
    private fun emitItemCells(emitter: SingleEmitter<Pair<List<ItemCellViewModel>, Int>>): (List<ItemCellViewModel>) -> Unit =
        { list -> emitter.onSuccess(list to list.size) }

    private fun emitItemCellsError(emitter: SingleEmitter<Pair<List<ItemCellViewModel>, Int>>): (Throwable) -> Unit =
        { emitter.onError(it) }

    /**
     * A cell whose aId is null never matches any id.
     */
    private fun hasItemId(id: String): (ItemCellViewModel) -> Boolean = { it.aId?.value == id }

    private fun withLicenses(
        item: Entities.ItemEntity
    ): (List<Entities.LicenseEntity>) -> Pair<Entities.ItemEntity, List<Entities.LicenseEntity>> =
        { item to it }

    private fun toItemCell(option: Boolean): (Entities.ItemEntity) -> SingleSource<out ItemCellViewModel> = { item ->
        val attributes = buildCellAttributes(item)
        cellFactory.createCell(item, cellSettings, option, attributes)
    }

    /**
     * An item already done completes at once, with no download request.
     */
    private fun downloadUnlessDone(book: BookItem): (Boolean) -> CompletableSource = { isDone ->
        if (isDone) Completable.complete() else downloadRepository.requestDownload(book.aId.value, downloadOption())
    }

    /**
     * A null orgSalesFrom on a makes the pair equal, while a null on b counts as 0: a=5, b=null
     * compares 5 with 0.
     */
    private fun thenBySalesFrom(comparator: Comparator<Entities.ItemEntity>): Comparator<Entities.ItemEntity> =
        comparator.thenComparator { a, b ->
            a.orgSalesFrom?.let { it.compareTo(b.orgSalesFrom ?: 0L) } ?: 0
        }

    // Items inside their unlimited period come first.
    private fun thenByUnlimited(comparator: Comparator<Entities.ItemEntity>): Comparator<Entities.ItemEntity> =
        comparator.thenComparator { a, b ->
            isUnlimitedPeriod(b.unlimitedFrom, b.unlimitedTo)
                .compareTo(isUnlimitedPeriod(a.unlimitedFrom, a.unlimitedTo))
        }

    /**
     * Success is ignored; a failure is recorded wrapped in a Throwable named after this method.
     */
    private fun doDownloadItem(download: Single<BookItem>): Disposable =
        download.subscribe(
            { },
            { LogUtils.printError(Throwable("TitleDetailPresenter#doDownloadItem", it)) }
        )

    /**
     * Runs the remaining singles in chunks of chunkSize and shows each chunk's cells before the
     * next one starts. Seven singles with chunkSize 3 run as 3, 3 and 1.
     */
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
        // Declared before it is assigned so the block can read the handle. The block reads it
        // once, when it starts, and it may still be null then.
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
                            // A chunk that finishes after disposal is not applied on the UI
                            // thread.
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
                    // Holds one total per chunk; three pages counting 20, 20 and 5 add 45.
                    counts.add(results.sumOf { it.second })
                    index++
                    if (disposables.size() == 0) break
                }
                // Emits each page's count plus the chunk totals joined by commas, such as "60,45".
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
     * Returns the callback for the first page. Its first call replaces the cells, and every later
     * page is appended.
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
        // Shared by every call of the returned callback and by the chunk loop. Once it is true it
        // never goes back to false.
        var isAppended = false
        return { result ->
            showItemPage(listOf(result.first), isAppended, syncTargets)
            isAppended = true
            // With no further singles, the sync completes on the first page alone.
            if (singles.isNotEmpty()) {
                // The first page's count is the base of the loaded total and is also logged as the
                // total. The request count adds 1 for that page.
                val count = result.second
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
                                        showItemPage(pages, isAppended, syncTargets)
                                        isAppended = true
                                    }
                                }
                            } else {
                                showItemPage(pages, isAppended, syncTargets)
                                isAppended = true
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
                    { syncResult ->
                        TimingLogger.logComplete(
                            screenName, sessionName, "syncSingleList()", startTime, System.currentTimeMillis(),
                            count + syncResult.first.sum(), count, syncResult.second, 1 + singles.size
                        )
                        // Completion is reported only when disposables.isDisposed() returns false.
                        if (!disposables.isDisposed()) {
                            completeSync(syncTargets)
                            view.notifySyncCompleted(syncResult())
                        }
                    },
                    {
                        TimingLogger.logError(
                            screenName, sessionName, "syncSingleList()", startTime, System.currentTimeMillis()
                        )
                        // On failure the page state is refreshed and the selection restored, but
                        // no completion is reported.
                        if (!disposables.isDisposed()) {
                            refreshPageState()
                            restoreSelection(syncTargets)
                        }
                    }
                )
                disposables.add(syncDisposable)
            } else {
                completeSync(syncTargets)
                view.notifySyncCompleted(syncResult())
            }
        }
    }

    // The first page replaces the cells, later pages are appended.
    private fun showItemPage(pages: List<List<ItemCellViewModel>>, isAppended: Boolean, syncTargets: List<String>) {
        // Taken before the add so the insert range starts at the old size: 20 cells plus a page of
        // 10 give (20, 30).
        val start = itemCells.size
        if (!isAppended) {
            // The selection is restored before the old cells are dropped.
            restoreSelection(syncTargets)
            itemCells.clear()
            itemCells.addAll(pages.flatten())
            // New cells lose their download state, so error ids are applied again. Only the first
            // cell with each id is marked.
            for (id in errorItemIds) {
                itemCells.firstOrNull { it.aId?.value == id }?.downloadState = DownloadItem.DownloadState.ERROR
            }
            view.notifyItemCellsChanged()
        } else {
            itemCells.addAll(pages.flatten())
            for (id in errorItemIds) {
                itemCells.firstOrNull { it.aId?.value == id }?.downloadState = DownloadItem.DownloadState.ERROR
            }
            view.notifyItemCellsInserted(start, itemCells.size)
        }
        // Runs after both a replace and an append.
        refreshPageState()
    }
}
