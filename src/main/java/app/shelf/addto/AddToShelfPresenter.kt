/*
 * Adds a set of titles, given as collection id strings, to shelves chosen in a half-modal sheet.
 * setupTitleInfo stores the titles and loads every non-automatic shelf with its title count.
 * addToSelectedShelves, or a newly created shelf, then runs addShelfList. That method writes the
 * shelves locally in blocking batches of four on a new thread, then refreshes counts and
 * thumbnails, broadcasts the change, may sync, and sends each shelf to the server in batches of
 * twenty-five. Presenter subscriptions share one CompositeDisposable that onDetach disposes, and
 * the result consumers check it before touching the view.
 */
package app.shelf.addto

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import app.model.LockStatus
import app.model2.ShelfId
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DisplayNewCreateShelfUseCase
import app.usecase.DisplayTitleListEditUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.SyncShelfListUseCase as SyncShelfUseCase
import app.usecase.UpdateShelfUseCase
import app.util.LogUtils
import analytics.TimingLogger
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableOnSubscribe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.kotlin.toObservable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.shelf.dialog.NewShelfDialogFragment
import app.shelf.item.EditShelfItemViewModel
import app.shelf.item.ShelfItemType
import java.util.concurrent.TimeUnit
import org.chromium.base.ThreadUtils

/**
 * Holds the state of one sheet: the shown shelf items, the titles being added, and flags that
 * decide what a completed add does next. Results reach the view through
 * AndroidSchedulers.mainThread().
 */
class AddToShelfPresenter(
    private val view: TitleEditHalfModalFragment,
    private val displayTitleListEditUseCase: DisplayTitleListEditUseCase,
    private val updateShelfUseCase: UpdateShelfUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val syncShelfUseCase: SyncShelfUseCase,
    private val displayNewCreateShelfUseCase: DisplayNewCreateShelfUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase,
) {

    /**
     * Shelves as shown in the sheet, with automatic shelves left out. loadShelves replaces its
     * contents, addShelfList edits its items in place, and the same list is handed to the view
     * each time.
     */
    private val shelfItems = mutableListOf<EditShelfItemViewModel>()
    /**
     * Owns the presenter-level subscriptions. After onDetach disposes it, anything added later is
     * disposed at once. Its size() then reports 0, which stops the batch loop, and the consumers
     * skip their view work.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set by setupTitleInfo. Each add converts these strings to CollectionId, while the lock-state
     * broadcast sends them as they are.
     */
    private var collectionIds: Array<String> = emptyArray()
    private var titleName: String = ""
    private var otherName: String = ""
    /**
     * When true, a successful add also starts a manual sync; syncShelfData clears it, so the sync
     * runs only once.
     */
    private var notTitleDb: Boolean = false
    private var syncStarted = false
    private var shelfType: Shelf.ShelfType? = null  // nullable

    /**
     * Set only after a completed add, so that onDetach restores the layout height.
     */
    private var shouldRefresh = false

    /**
     * Builds one local update Single for each non-null shelf id. It marks the matching shown items
     * as unselected and as already holding the titles, and redraws the list with the buttons
     * disabled. It then runs the updates through ShelfBatchSubscriber on a new thread.
     * syncPairList is filled with (shelf id, uuid) pairs on the main thread; the success consumer
     * later uses these pairs for the count, thumbnail, lock and server steps.
     */
    private fun addShelfList(
        pairList: List<Pair<ShelfId?, LockStatus?>>,
        updateCollectionIds: List<CollectionId>,
    ) {
        // Entries with a null shelf id are dropped, so there can be fewer Singles than pairs.
        val singles = pairList.mapNotNull { pair ->
            pair.first?.let { shelfId ->
                val targetShelf = updateShelfUseCase.updateShelfToDbTask(
                    shelfId,
                    lockStatus = pair.second,
                    collectionList = updateCollectionIds,
                    isDeleteCollection = false
                )
                // Tags each updated shelf with 1 so that batch sums count the shelves updated. A
                // shelf without a uuid yet carries "".
                targetShelf.map { (updatedId, uuid) -> Pair(updatedId, uuid ?: "") to 1 }
            }
        }
        val syncPairList = mutableListOf<Pair<ShelfId, String>>()
        view.clearShelfList()
        val mappedList = pairList
            .map { item -> item.first }
        mappedList.forEach { shelfId ->
            shelfItems.firstOrNull { item -> item.shelfId?.value == shelfId?.value }?.apply {
                isSelected = false
                collectionIds = (collectionIds + updateCollectionIds).distinct()
            }
        }
        // The redraw happens before any update runs, so the sheet shows the new state while the
        // database work is still pending.
        view.populateShelfList(shelfItems, true)
        view.setButtonsEnabled(false)
        val singleList = singles
        // Logs only when shelfType is set; see logShelfState.
        logShelfStart()
        val logName = AddToShelfPresenter::class.java.simpleName
        val scheduler = AndroidSchedulers.mainThread()
        // The blocking batch loop runs on this fresh thread, so its blockingGet calls never wait
        // on the main thread.
        val timingLogger = Schedulers.newThread()
        val startTime = System.currentTimeMillis()
        // This is read later through a lambda, because subscribe returns the Disposable only after
        // the batch thread may already have started.
        var subscription: Disposable? = null
        // Batch size is 4. Ten shelves run as batches of 4, 4 and 2, and the consumer gets ten
        // tags of 1 and the count string "4,4,2". With offset 0, size null and extra 0, the timing
        // log reports 10 processed out of 10.
        val disposable = Single.create(
            ShelfBatchSubscriber(singleList, disposables, { subscription }, 4, true, syncPairList)
        )
            .observeOn(scheduler)
            .subscribeOn(timingLogger)
            .subscribe(
                ShelfSuccessConsumer(
                    logName,
                    "addShelfList",
                    startTime,
                    0,
                    null,
                    0,
                    singleList,
                    disposables,
                    this,
                    updateCollectionIds,
                    syncPairList,
                    pairList
                ),
                ShelfErrorConsumer(logName, "addShelfList", startTime, disposables, this)
            )
        subscription = disposable
        // Holding it in the shared composite lets onDetach cancel it, and keeps the composite
        // non-empty while the batch loop checks its size.
        disposables.add(disposable)
    }

    /**
     * Hides the progress indicator about 500 ms later, on the main thread. The subscription lives
     * only in the local variable, so onDetach does not cancel it. The isAdded check keeps the code
     * from touching a detached fragment.
     */
    fun hideProgressAfterDelay() {
        var hideDelay: Disposable? = null
        // Hides the progress on the first tick, then stops the interval
        hideDelay = Observable.interval(500L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (view.isAdded) {
                        view.hideProgress()
                    }
                    hideDelay?.dispose()
                },
                { throwable -> LogUtils.printError(throwable) }
            )
    }

    /**
     * Tracks the add event for the screen recorded as pending in TitleEditHalfModalFragment. The
     * two numeric names share one event, and any other name sends nothing. The name is then reset
     * to "", so a repeated call tracks nothing.
     */
    fun trackAddSelected() {
        when (TitleEditHalfModalFragment.getPendingTitleName()) {
            "1030210035" -> {
                analyticsEventUseCase.track(AnalyticsEvent.AnalyticsEventType.ITEM_DETAIL_HALF_MODAL_ADD_SELECTED_SHELF)
            }
            "1030210036" -> {
                analyticsEventUseCase.track(AnalyticsEvent.AnalyticsEventType.ITEM_DETAIL_HALF_MODAL_ADD_SELECTED_SHELF)
            }
            "TitleListEditFragment" -> {
                analyticsEventUseCase.track(AnalyticsEvent.AnalyticsEventType.EDIT_TITLE_LIST_ADD_SELECTED_SHELF)
            }
        }
        TitleEditHalfModalFragment.setPendingTitleName("")
    }

    /**
     * Same dispatch as trackAddSelected, but with cancel events; the list-edit screen has its own
     * series-cancel event.
     */
    private fun trackCancel() {
        when (TitleEditHalfModalFragment.getPendingTitleName()) {
            "1030210035" -> {
                analyticsEventUseCase.track(AnalyticsEvent.AnalyticsEventType.ITEM_DETAIL_HALF_MODAL_CANCEL)
            }
            "1030210036" -> {
                analyticsEventUseCase.track(AnalyticsEvent.AnalyticsEventType.ITEM_DETAIL_HALF_MODAL_CANCEL)
            }
            "TitleListEditFragment" -> {
                analyticsEventUseCase.track(AnalyticsEvent.AnalyticsEventType.EDIT_TITLE_LIST_SELECTED_SERIES_CANCEL)
            }
        }
        TitleEditHalfModalFragment.setPendingTitleName("")
    }

    /**
     * Reloads the shelves off the main thread and rebuilds the list. The lock status taken from
     * isShowUnLockView decides how mapShelfItems counts titles. On failure the error is only
     * logged and the old list stays.
     */
    fun loadShelves(shouldRefreshShelves: Boolean = false) {
        monitorPerformanceUseCase.start(MonitorPerformanceUseCase.Screen.ADD_SHELF_SELECTED_TITLE_HALF_MODAL)
        val lockingStatus =
            if (displayTitleListEditUseCase.isShowUnLockView()) LockStatus.Unlock else LockStatus.Lock
        // mapShelfItems runs once per shelf on the io thread, so its two use-case calls per shelf
        // stay off the main thread.
        val subscription = displayTitleListEditUseCase.getShelfList()
            .flatMapObservable { shelves ->
                shelves.toObservable().map { shelf -> mapShelfItems(shelf, lockingStatus) }
            }
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { items ->
                    monitorPerformanceUseCase.end(MonitorPerformanceUseCase.Screen.ADD_SHELF_SELECTED_TITLE_HALF_MODAL)
                    shelfItems.clear()
                    // Automatic shelves are never offered as targets. The list is replaced as a
                    // whole, and the buttons start disabled until updateAddButtonState runs.
                    shelfItems.addAll(items.filter { shelf ->
                        shelf.shelfType != Shelf.ShelfType.AUTO
                    })
                    view.clearShelfList()
                    view.populateShelfList(shelfItems, shouldRefreshShelves)
                    view.setButtonsEnabled(false)
                },
                { throwable -> LogUtils.printError(throwable) }
            )
        disposables.add(subscription)
    }

    /**
     * Builds one middle-type row. The row carries the shelf's collection ids, which
     * containsAllCollections reads later, and its title count under the given lock status.
     */
    private fun mapShelfItems(shelf: Shelf, lockingStatus: LockStatus): EditShelfItemViewModel {
        val collectionIdList = displayTitleListEditUseCase.getDirectoryTitleRelation(shelf.shelfId)
        // A shelf with no titles shows a count of 0.
        val count = collectionIdList.map { id -> id.value }.let { ids ->
            displayTitleListEditUseCase.queryTitleCount(ids, lockingStatus)
        }
        return EditShelfItemViewModel(shelf, ShelfItemType.ShelfMiddle, lockingStatus, count).also {
            it.collectionIds = collectionIdList
        }
    }

    /**
     * Hides the progress indicator and logs the throwable when there is one. The success path
     * calls it with no argument, just to hide progress.
     */
    private fun onError(throwable: Throwable? = null) {
        view.hideProgress()
        throwable?.let(LogUtils::printError)
    }

    /**
     * True when the shelf already holds every title being added, compared by string value. For
     * collectionIds [a, b], an item holding only a gives false. While no ids are set, every item
     * gives true.
     */
    fun containsAllCollections(item: EditShelfItemViewModel): Boolean {
        for (id in collectionIds) {
            val collection = item.collectionIds.firstOrNull { it.value == id }
            if (collection == null) {
                return false
            }
        }
        return true
    }

    /**
     * Adds the titles to every selected shelf, with Lock for a private shelf and Unlock for any
     * other. The add runs asynchronously, so tracking happens as soon as it starts.
     */
    fun addToSelectedShelves() {
        view.showProgress()
        val selectedPairs = shelfItems
            .filter { it.isSelected }
            .map { it.shelfId to if (it.isPrivate) LockStatus.Lock else LockStatus.Unlock }
        val collectionIdList = collectionIds.map { CollectionId(it) }
        addShelfList(selectedPairs, collectionIdList)
        trackAddSelected()
    }

    fun cancelAddDialog() {
        view.dismiss()
        trackCancel()
    }

    /**
     * Offers the create-shelf dialog only while fewer than 99 shelves exist. A count of 99 or
     * more, or a null count, shows the coded dialog instead. Errors are only logged as text.
     */
    fun checkShelfCount() {
        val singleSource = displayNewCreateShelfUseCase.getDirectoryCount()
        val subscription = singleSource.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe({ count ->
                if (count != null && count < 99) {
                    view.showNewShelfDialog()
                } else {
                    view.showDialog(DialogComponent.build("N0064"))
                }
            }, { throwable -> LogUtils.logMessage(throwable.toString()) })
        disposables.add(subscription)
    }

    /**
     * Enabled while at least one shown shelf is selected; with an empty list it stays disabled.
     */
    fun updateAddButtonState() {
        val hasSelection = shelfItems.any { it.isSelected }
        view.setButtonsEnabled(hasSelection)
    }

    /**
     * Must run before any add, since both add paths take their titles from collectionIds. The
     * title text is set only when at least one name is non-empty.
     */
    fun setupTitleInfo(
        collectionIdArray: Array<String>,
        titleName: String,
        otherName: String,
        waitUpdateNotTitleDb: Boolean,
        shelfType: Shelf.ShelfType?,
    ) {
        collectionIds = collectionIdArray
        this.titleName = titleName
        this.otherName = otherName
        this.notTitleDb = waitUpdateNotTitleDb
        this.shelfType = shelfType
        if (titleName.isNotEmpty() || this.otherName.isNotEmpty()) {
            view.setTitleText(titleName, otherName)
        }
        loadShelves()
    }


    /**
     * Disposing first makes any pending consumer skip its view work. The height reset runs only
     * when an add completed during the sheet's life.
     */
    fun onDetach() {
        disposables.dispose()
        if (shouldRefresh) {
            view.resetLayoutHeight()
        }
    }

    fun onNewShelfCreated(result: Bundle) {
        // The new-shelf dialog (NewShelfDialogFragment) answers after each save, with the new shelf's id or,
        // when the save failed, without one.
        @Suppress("DEPRECATION")
        val newShelfId = result.getSerializable(NewShelfDialogFragment.KEY_SHELF_ID) as? ShelfId
        // Without an id the list is only reloaded, with the new shelf unselected.
        if (newShelfId != null) {
            // The new shelf gets the titles right away, with no lock status. If the shelf is not
            // yet in shelfItems, the unselect step in addShelfList changes nothing.
            view.showProgress()
            val collectionIdList = collectionIds.map { CollectionId(it) }
            addShelfList(
                listOf(newShelfId to null),
                collectionIdList
            )
        } else {
            loadShelves(shouldRefreshShelves = true)
        }
    }

    /**
     * Grows the layout by the height of the add-shelf section; onSyncEnd passes 0 to undo it.
     */
    fun onSyncStarted() {
        val addHeight = view.getShelfAddHeight()
        view.adjustLayoutHeight(addHeight)
        syncStarted = true
    }

    /**
     * Once sync progress begins, the add section is hidden and the title shown; onSyncEnd hides
     * the title again.
     */
    fun onSyncProgressStart() {
        view.hideShelfAddSection()
        view.setTitleVisible(true)
    }

    fun onSyncEnd() {
        view.adjustLayoutHeight(0)
        syncStarted = false
        view.setTitleVisible(false)
    }

    /**
     * The caller passes the number of titles added, so 3 gives ", count = 3".
     */
    private fun logShelfCount(count: Int?) {
        logShelfState(isStart = false, ", count = $count")
    }

    /**
     * The prefix is chosen by shelfType; a null or other type returns from the when and logs
     * nothing. The line ends with start or end plus the optional extra.
     */
    private fun logShelfState(isStart: Boolean, extra: String = "") {
        val title = when (shelfType) {
            Shelf.ShelfType.MANUAL -> "【負荷テスト】手動本棚内シリーズ一覧編集"
            Shelf.ShelfType.AUTO -> "【負荷テスト】自動本棚内シリーズ一覧編集"
            Shelf.ShelfType.ALL -> "【負荷テスト】すべての本棚内シリーズ一覧編集"
            Shelf.ShelfType.STAR -> "【負荷テスト】☆付き本棚内シリーズ一覧編集"
            else -> return
        }
        val state = if (isStart) "start" else "end"
        val log = "$title : 別本棚へ追加 $state$extra"
        LogUtils.logMessage(log)
    }

    private fun logShelfStart() {
        logShelfState(isStart = true)
    }

    /**
     * Sends each collected shelf to the server as one Completable per shelf, merged in batches of
     * 25 by RegisterShelfSubscriber. The local composite serves both as the stop signal and as the
     * reference that gates errors on the UI thread. When the chain ends either way, the callbacks
     * dispose it, provided the subscription is already set.
     */
    private fun registerShelves(pairList: List<Pair<ShelfId, String>>) {
        val completableList = pairList.map { pair ->
            Completable.create { emitter ->
                updateShelfToServerOrError(pair, emitter)
            }.subscribeOn(Schedulers.newThread())
        }
        // Kept apart from the presenter's composite, so onDetach does not stop server
        // registration.
        val localDisposables = CompositeDisposable()
        var subscription: Disposable? = null
        val disposable = Completable.create(
            RegisterShelfSubscriber(
                completableList,
                25,
                true,
                localDisposables,
                AddToShelfPresenter::class.java.simpleName,
                "registerServer",
                localDisposables
            )
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe({
                val current = subscription
                if (current != null && !current.isDisposed) {
                    localDisposables.dispose()
                }
            }, {
                val current = subscription
                if (current != null && !current.isDisposed) {
                    localDisposables.dispose()
                }
            })
        subscription = disposable
        localDisposables.add(disposable)
    }

    /**
     * Turns one server update into a single terminal event on the emitter. The error comes out as
     * a value rather than being thrown, so the merge sees a normal onError.
     */
    private fun updateShelfToServerOrError(
        pair: Pair<ShelfId, String>,
        emitter: CompletableEmitter,
    ) {
        // Blocks the subscribing thread until the server update finishes. A null error means
        // success.
        val error = updateShelfUseCase.updateShelfToServer(pair.first).materialize<Unit>().blockingGet().error
        if (error != null) {
            emitter.onError(error)
        } else {
            emitter.onComplete()
        }
    }

    /**
     * Broadcasts locally whether any updated shelf is private. The flag turns true at the first id
     * that matches a private shelf, and ids missing from the fresh list count as not private.
     * Nothing is sent while the fragment has no context.
     */
    private fun updateShelfLockState(list: List<ShelfId>) {
        val shelvesSingle = displayTitleListEditUseCase.getShelfList()
        shelvesSingle.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe({ shelves ->
                var isShelfLock = false
                for (shelfId in list) {
                    val matchedShelf = shelves.firstOrNull { it.shelfId == shelfId }
                    if (matchedShelf?.isPrivate == true) {
                        isShelfLock = true
                        break
                    }
                }
                view.context?.let { context ->
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                        Intent("ACTION_UPDATE_SHELF").apply {
                            putExtra(
                                "KEY_COLLECTION_ID_ARRAY",
                                collectionIds
                            )
                            putExtra(
                                "KEY_IS_SHELF_LOCK",
                                isShelfLock
                            )
                        }
                    )
                }
            }, { throwable ->
                LogUtils.printError(throwable)
            }).let { disposables.add(it) }
    }

    /**
     * Starts a manual sync of titles and items, ignoring the result. Clearing notTitleDb first
     * stops a later add from syncing again.
     */
    fun syncShelfData() {
        notTitleDb = false
        val subscription = syncShelfUseCase.syncShelfToServer(
            SyncShelfUseCase.SyncMode.MANUAL,
            SyncShelfUseCase.SyncTarget.TITLE_AND_ITEM,
            true
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ }, { err ->
                // A sync that is already running is not an error worth logging
                if (err?.message != "auto sync is executing") {
                    LogUtils.printError(err)
                }
            })
        disposables.add(subscription)
    }

    /**
     * Runs the shelf updates in batches and collects the updated shelves.
     * Stops early once the given disposables have been cleared.
     */
    private class ShelfBatchSubscriber(
        private val singleList: List<Single<Pair<Pair<ShelfId, String>, Int>>>,
        private val param: CompositeDisposable?,
        private val subscriptionRef: () -> Disposable?,
        private val tag: Int,
        private val fromMain: Boolean,
        private val resultList: MutableList<Pair<ShelfId, String>>,
    ) : SingleOnSubscribe<Pair<List<Int>, String>> {
        /**
         * Runs the batches one after another on the subscribing thread. Each batch is zipped and
         * awaited with blockingGet, so its Singles run together while later batches wait. An empty
         * list emits an empty tag list and an empty count string. A failed Single ends the loop
         * through onError, and earlier batches stay applied.
         */
        override fun subscribe(emitter: SingleEmitter<Pair<List<Int>, String>>) {
            try {
                val results = mutableListOf<Pair<Pair<ShelfId, String>, Int>>()
                val counts = mutableListOf<Int>()
                var index = 0
                while (true) {
                    val batch = singleList.chunked(tag).getOrNull(index) ?: break
                    @Suppress("UNCHECKED_CAST")
                    val zipped = Single.zip(batch) { array ->
                        array.filterIsInstance<Pair<*, *>>()
                    }.blockingGet() as List<Pair<Pair<ShelfId, String>, Int>>
                    val shelfPairs = zipped.map { it.first }
                    if (fromMain) {
                        // Results are collected on the UI thread, and only while the outer
                        // subscription is present and live. They are posted through the
                        // main-thread scheduler that delivers the result, so they come before it:
                        // a plain UI-thread post waits behind a pending layout pass, the result
                        // would go first and end the subscription, and no shelf would reach the
                        // server. The subscription is read there, where it is set once subscribe
                        // returns (this thread may start before that).
                        AndroidSchedulers.mainThread().scheduleDirect {
                            val subscription = subscriptionRef()
                            if (subscription != null && !subscription.isDisposed) {
                                resultList.addAll(shelfPairs)
                            }
                        }
                    } else {
                        resultList.addAll(shelfPairs)
                    }
                    results.addAll(zipped)
                    // Each shelf's tag is 1, so this adds the number of shelves in the batch, for
                    // example 4 for a full batch.
                    counts.add(zipped.sumOf { it.second })
                    // The size check that follows runs after each batch, so the batch in flight
                    // always finishes. A disposed composite reports size 0 and ends the loop.
                    index++
                    if (param != null && param.size() == 0) break
                }
                emitter.onSuccess(results.map { it.second } to counts.joinToString(","))
            } catch (t: Throwable) {
                emitter.onError(t)
            }
        }
    }

    /**
     * Completes an add on the main thread. It logs the timing and then, unless the presenter was
     * detached, reloads the list and refreshes private collections. It then updates the count and
     * thumbnail of each collected shelf and runs the follow-up steps in order, ending with
     * sendResult. The add broadcast goes out at once, before the refresh finishes, and lists every
     * requested non-null shelf id.
     */
    private class ShelfSuccessConsumer(
        private val logName: String,
        private val methodName: String,
        private val startTime: Long,
        private val offset: Int,
        private val size: Int?,
        private val extra: Int,
        private val singleList: List<Any>,
        private val disposables: CompositeDisposable,
        private val presenter: AddToShelfPresenter,
        private val collectionIds: List<CollectionId>,
        private val mappedList: MutableList<Pair<ShelfId, String>>,
        private val list: List<Pair<ShelfId?, LockStatus?>>,
    ) : Consumer<Pair<List<Int>, String>> {
        override fun accept(result: Pair<List<Int>, String>) {
            TimingLogger.logComplete(
                logName,
                methodName,
                "syncSingleList()",
                startTime,
                System.currentTimeMillis(),
                offset + result.first.sum(),
                size,
                result.second,
                extra + singleList.size
            )
            if (!disposables.isDisposed) {
                // Passes the number of titles added, not the number of shelves.
                presenter.logShelfCount(collectionIds.size)
                presenter.loadShelves(true)
                // doOnComplete sits before observeOn, so the count and thumbnail calls are made on
                // the new thread before the main-thread steps run.
                val subscription = presenter.updateShelfUseCase.updatePrivateCollections()
                    .doOnComplete {
                        mappedList.forEach { (shelfId, value) ->
                            presenter.updateShelfUseCase.updateCountAndThumbnail(shelfId, value)
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe({
                        presenter.onError()
                        presenter.shouldRefresh = true
                        if (presenter.notTitleDb) {
                            presenter.syncShelfData()
                        }
                        // Both steps use only the pairs ShelfBatchSubscriber collected. With none,
                        // the lock flag is false and the server step completes without work.
                        presenter.updateShelfLockState(mappedList.map { it.first })
                        presenter.registerShelves(mappedList)
                        // The screen that opened the sheet (the title list edit) hears that titles
                        // were added.
                        presenter.view.sendResult()
                    }, { throwable ->
                        presenter.onError(throwable)
                    })
                presenter.disposables.add(subscription)
                val context = presenter.view.context
                if (context != null) {
                    val instance = LocalBroadcastManager.getInstance(context)
                    val intent = Intent("ACTION_ADD_BOOK_TO_SHELF")
                    // ShelfId values are Ints here; entries without an id are left out.
                    intent.putExtra("KEY_SHELF_ID_ARRAY", list.mapNotNull { it.first?.value }.toIntArray())
                    instance.sendBroadcast(intent)
                }
            }
        }
    }

    /**
     * Handles a failed batch run. It logs the timing error and, unless detached, hides progress
     * and reloads the list, so fresh data replaces the items addShelfList edited in advance.
     * Shelves from earlier batches stay updated, and none are sent to the server.
     */
    private class ShelfErrorConsumer(
        private val logName: String,
        private val methodName: String,
        private val startTime: Long,
        private val disposables: CompositeDisposable,
        private val presenter: AddToShelfPresenter,
    ) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            TimingLogger.logError(
                logName,
                methodName,
                "syncSingleList()",
                startTime,
                System.currentTimeMillis()
            )
            if (!disposables.isDisposed) {
                presenter.onError(throwable)
                presenter.loadShelves(true)
            }
        }
    }

    private class RegisterShelfSubscriber(
        private val completableList: List<Completable>,
        private val batchSize: Int,
        private val runOnUi: Boolean,
        private val localDisposables: CompositeDisposable?,
        private val logName: String,
        private val methodName: String,
        private val disposableRef: Disposable?,
    ) : CompletableOnSubscribe {
        /**
         * Runs the server updates in merged batches of batchSize, blocking on each one; 60 shelves
         * give batches of 25, 25 and 10. The do-while always runs the first batch. It then
         * continues while localDisposables is null or non-empty and no batch has failed.
         * onComplete is called only when every batch succeeded.
         */
        override fun subscribe(emitter: CompletableEmitter) {
            val startTime = System.currentTimeMillis()
            var index = 0
            var hasError = false
            try {
                do {
                    val batches = completableList.chunked(batchSize)
                    val batch = batches.getOrNull(index) ?: break
                    val completable = Completable.merge(batch)
                    // Completable.merge ends at the first failure in a batch, and materialize
                    // turns that failure into a value so blockingGet returns.
                    val error = completable.materialize<Unit>().blockingGet().error
                    if (error != null) {
                        hasError = true
                    }
                    // A runnable is posted for every batch, and for a successful batch it does
                    // nothing. Without runOnUi, the error is emitted on this thread.
                    if (runOnUi) {
                        ThreadUtils.runOnUiThread(
                            RegisterShelfErrorRunnable(
                                disposableRef,
                                error,
                                emitter
                            )
                        )
                    } else if (error != null) {
                        emitter.onError(error)
                    }
                    index++
                } while ((localDisposables == null || localDisposables.size() != 0) && !hasError)
                // Logged whether or not a batch failed, with the total number of shelves as the
                // data count.
                TimingLogger.logComplete(
                    logName,
                    methodName,
                    "syncCompleteListOnComplete()",
                    startTime,
                    System.currentTimeMillis(),
                    totalDataCount = completableList.size
                )
                if (!hasError) {
                    emitter.onComplete()
                }
            } catch (t: Throwable) {
                TimingLogger.logError(
                    logName,
                    methodName,
                    "syncCompleteListOnComplete()",
                    startTime,
                    System.currentTimeMillis()
                )
                emitter.onError(t)
            }
        }
    }

    /**
     * Emits the batch error on the UI thread only while the disposable reference is live; a null
     * reference or a null error emits nothing.
     */
    private class RegisterShelfErrorRunnable(
        private val disposableRef: Disposable?,
        private val error: Throwable?,
        private val emitter: CompletableEmitter,
    ) : Runnable {
        override fun run() {
            if (disposableRef != null && !disposableRef.isDisposed) {
                error?.let { emitter.onError(it) }
            }
        }
    }
}
