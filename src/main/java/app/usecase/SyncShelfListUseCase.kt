package app.usecase

import app.preference.LastSyncPreferenceKeys
import app.preference.PrefKeys
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ReadHistoryRepository
import app.repository.ShelfDao
import app.repository.ShelfSyncRepository
import app.repository.TitleRepository
import app.repository.ViewerController
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.repositoryimplementation.BroadcastRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.SyncShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlReadRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * 本棚同期
 *
 * Brings the shelf in line with the server, in this order:
 * 1. the shelves: the app's shelves are written to the database, the server's shelves are read
 *    into it, and the database is sent back (ShelfSyncSubscriber);
 * 2. the purchase history since the last sync, page by page, each page's items fetched in detail
 *    (SyncItemDetailsFunction, RepeatOffsetSyncFunction);
 * 3. the unlimited-plan history since the last sync, the same way (SyncUnlimitedItemDetailsFunction,
 *    RepeatOffsetSyncDated);
 * 4. for TITLE_AND_ITEM, the details of every collection on the shelf again (CollectionCountSync,
 *    RepeatOffsetToSingleSync);
 * 5. the items still without an aid (AidListItemsSync, RepeatOffsetSyncByCollection);
 * 6. the reading statuses changed since the purchase history was last read (every book's when it
 *    is read from the beginning; ReadStatusUseCase.readStatusSince), and the titles built again
 *    from them (read type, last read);
 * 7. the stars (お気に入り), sent and then read back from the server (SyncAllStarUseCase).
 * A first boot or a rebuilt shelf reads both histories from the beginning; the other modes from
 * the dates saved after the last successful read. Steps 2 to 7 record their error
 * (*SyncExceptionRecorder) and let the next step run; a failed shelf step fails the sync.
 *
 * One sync runs at a time in the process: the state is shared by every instance, so a second
 * call while one runs completes at once. The screens also know this class as SyncShelfUseCase.
 */
class SyncShelfListUseCase(internal val firebaseParam: FirebaseEventParameterRepositoryImpl) {

    enum class SyncMode {
        /** 初回起動 (アプリの初回の本棚表示) */
        FIRST_BOOT,

        /** 通常の起動 */
        NORMAL_BOOT,

        /** 週に一度の起動 */
        WEEKLY_BOOT,

        /** 本棚の再構築後 */
        REBUILD_SHELF,

        /** ユーザー操作 */
        MANUAL
    }

    /** The mode under the name the title list uses. */
    object SyncType {
        val MANUAL = SyncMode.MANUAL
    }

    enum class SyncTarget {
        /** 本棚と購入・読み放題の履歴 */
        TITLE,

        /** それに加えて、本棚のすべての作品の詳細 */
        TITLE_AND_ITEM
    }

    /**
     * The state of the sync, one for the process.
     */
    class SyncState {
        @Volatile
        var isExecuting: Boolean = false
            private set

        /** The first error of the last sync, or null when it had none. */
        @Volatile
        var syncException: Throwable? = null
            private set

        @Volatile
        var isCancelled: Boolean = false

        /** Set when a change on the shelf asks for a sync at the next chance. */
        @Volatile
        var isSyncRequired: Boolean = false

        /** Whether a sync has finished since the process started. */
        @Volatile
        var isCompleted: Boolean = false

        fun setExecuting(executing: Boolean) {
            isExecuting = executing
        }

        fun setSyncException(throwable: Throwable?) {
            if (throwable == null || syncException == null) syncException = throwable
        }
    }

    internal val syncRepository: ShelfSyncRepository = SyncShelfRepositoryImpl
    internal val shelfRepository: ShelfDao = ShelfRepositoryImpl
    internal val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl
    internal val syncItemDetailUseCase = SyncItemDetailUseCase(firebaseParam)
    internal val syncNotifier: ViewerController = BroadcastRepositoryImpl
    private val readHistoryRepository: ReadHistoryRepository = SqlReadRepositoryImpl
    private val titleRepository: TitleRepository = TitleRepositoryImpl
    private val titleSeriesUseCase = SyncTitleSeriesUseCase(firebaseParam)
    private val syncAllStarUseCase = SyncAllStarUseCase(
        RetryStarUseCase(SqlStarRepositoryImpl, ApiStarRepositoryImpl, firebaseParam),
        SqlStarRepositoryImpl, ApiStarRepositoryImpl, firebaseParam
    )
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /** The database the item sync writes to; null lets the repositories use their own. */
    internal val dao: Dao? = null

    internal val syncState: SyncState
        get() = STATE

    /**
     * 本棚を同期する
     *
     * @param isRetryNeeded a failed sync is tried once more
     * @param startPage unused by the sync itself; the screens pass the page they show
     * @param isLogin a logged-out user has nothing to sync, and the Completable completes at once
     */
    fun syncShelfList(
        syncMode: SyncMode,
        syncTarget: SyncTarget,
        isRetryNeeded: Boolean = false,
        startPage: Int? = null,
        isLogin: Boolean = true
    ): Completable = Completable.defer {
        // A guest (no session) has no shelf on the server.
        if (!isLogin || preferenceRepository.getPrefString(PrefKeys.PREF_NAME_SESSION_ID).isEmpty() || !tryStartSync()) {
            Completable.complete()
        } else {
            val sync = runSync(syncMode, syncTarget)
            if (isRetryNeeded) sync.retry(1) else sync
        }
    }

    fun sync(syncMode: SyncMode, syncTarget: SyncTarget, isRetryNeeded: Boolean = false): Completable =
        syncShelfList(syncMode, syncTarget, isRetryNeeded)

    fun synchronizeShelf(syncMode: SyncMode, syncTarget: SyncTarget, isRetryNeeded: Boolean = false): Completable =
        syncShelfList(syncMode, syncTarget, isRetryNeeded)

    fun execute(syncMode: SyncMode, syncTarget: SyncTarget, isRetryNeeded: Boolean = false): Completable =
        syncShelfList(syncMode, syncTarget, isRetryNeeded)

    fun syncShelf(syncMode: SyncMode, syncTarget: SyncTarget, isRetryNeeded: Boolean = false): Completable =
        syncShelfList(syncMode, syncTarget, isRetryNeeded)

    fun syncShelfToServer(syncMode: SyncMode, syncTarget: SyncTarget, isRetryNeeded: Boolean = false): Completable =
        syncShelfList(syncMode, syncTarget, isRetryNeeded)

    /** Marks the sync as running unless one already runs; false when one does. */
    private fun tryStartSync(): Boolean = synchronized(STATE) {
        if (syncState.isExecuting) {
            false
        } else {
            syncState.setExecuting(true)
            true
        }
    }

    fun isSyncing(): Boolean = syncState.isExecuting

    fun isAutoSyncing(): Boolean = syncState.isExecuting

    /** Whether a sync has finished, with or without errors, since the process started. */
    fun isAutoSyncCompleted(): Boolean = syncState.isCompleted && !syncState.isExecuting

    fun getSyncError(): Throwable? = syncState.syncException

    fun getLastError(): Throwable? = syncState.syncException

    fun isSyncRequired(): Boolean = syncState.isSyncRequired

    fun setSyncRequired(isSyncRequired: Boolean) {
        syncState.isSyncRequired = isSyncRequired
    }

    /**
     * 週次の同期が必要か: the last weekly sync is a week old or more (or has never run).
     */
    fun isWeeklyBoot(): Boolean {
        val lastWeekly = preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_KEY_LAST_AUTO_SYNCHRONIZED_DATE)
        return System.currentTimeMillis() - lastWeekly >= WEEK_MILLIS
    }

    fun isWeeklySyncDue(): Boolean = isWeeklyBoot()

    /** The running sync stops before its next step; the step under way finishes. */
    fun cancelSync() {
        if (syncState.isExecuting) syncState.isCancelled = true
    }

    fun cancelAll() = cancelSync()

    fun stopAutoSync() = cancelSync()

    /** Forgets the error and the cancel request of the last sync. */
    fun reset() {
        syncState.setSyncException(null)
        syncState.isCancelled = false
    }

    private fun runSync(syncMode: SyncMode, syncTarget: SyncTarget): Completable {
        val fromBeginning = syncMode == SyncMode.FIRST_BOOT || syncMode == SyncMode.REBUILD_SHELF
        val purchasedFrom = if (fromBeginning) Date(0) else
            Date(preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_PURCHASED_HISTORY))
        val unlimitedFrom = if (fromBeginning) Date(0) else
            Date(preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_UNLIMITED_HISTORY))
        val startedAt = Date()
        LogUtils.logMessage("SyncShelfListUseCase#syncShelfList() mode=$syncMode target=$syncTarget")

        val traceName = if (fromBeginning) "SyncShelfListUseCase#syncShelfFirstTime" else "SyncShelfListUseCase#syncShelfListNormal"
        return performanceMonitoringRepository.monitorCompletable(traceName) { runSteps(syncMode, syncTarget, purchasedFrom, unlimitedFrom, startedAt) }
    }

    private fun runSteps(
        syncMode: SyncMode,
        syncTarget: SyncTarget,
        purchasedFrom: Date,
        unlimitedFrom: Date,
        startedAt: Date
    ): Completable {
        return Completable.fromAction {
            syncState.setExecuting(true)
            syncState.isCancelled = false
            syncState.setSyncException(null)
        }
            .andThen(syncShelves(forceSync = syncMode == SyncMode.FIRST_BOOT))
            .andThen(step {
                syncPurchasedHistory(purchasedFrom)
                    .doOnComplete { saveDate(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_PURCHASED_HISTORY, startedAt) }
                    .onErrorComplete { PurchasedHistorySyncExceptionRecorder(this).invoke(it) }
            })
            .andThen(step {
                syncUnlimitedHistory(unlimitedFrom)
                    .doOnComplete { saveDate(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_UNLIMITED_HISTORY, startedAt) }
                    .onErrorComplete { UnlimitedHistorySyncExceptionRecorder(this).invoke(it) }
            })
            .andThen(step {
                if (syncTarget == SyncTarget.TITLE_AND_ITEM) {
                    syncAllCollections(isAll = true).onErrorComplete { CollectionsSyncExceptionRecorder(this).invoke(it) }
                } else {
                    Completable.complete()
                }
            })
            .andThen(step {
                syncItemsWithoutAid().onErrorComplete { ItemsWithoutAidSyncExceptionRecorder(this).invoke(it) }
            })
            .andThen(step {
                // The reading statuses changed since the purchase history was last read (all of them
                // when it is read from the beginning).
                syncItemDetailUseCase.readStatusSince(purchasedFrom)
                    // The titles, built before, take their volumes' reading status.
                    .andThen(Completable.defer { syncItemDetailUseCase.rebuildTitle(titleRepository.getAllTitle().mapNotNull { it.collectionId }.map { CollectionId(it) }.toSet()) })
                    .onErrorComplete { ReadStatusSyncExceptionRecorder(this).invoke(it) }
            })
            .andThen(step {
                syncAllStarUseCase.syncAllStar().onErrorComplete { StarSyncExceptionRecorder(this).invoke(it) }
            })
            .doOnComplete {
                if (syncMode == SyncMode.WEEKLY_BOOT) {
                    saveDate(LastSyncPreferenceKeys.PREF_KEY_LAST_AUTO_SYNCHRONIZED_DATE, startedAt)
                }
            }
            .doOnError { syncState.setSyncException(it) }
            .doFinally {
                syncState.setExecuting(false)
                syncState.isCompleted = true
                syncState.isSyncRequired = false
                syncNotifier.notifyAutoSyncFinished()
            }
    }

    /** A step that is skipped once the sync is cancelled. */
    private fun step(build: () -> Completable): Completable = Completable.defer {
        if (syncState.isCancelled) Completable.complete() else build()
    }

    /** The shelves, app to database and server to database and back. */
    private fun syncShelves(forceSync: Boolean): Completable = Completable.create { emitter ->
        val disposables = CompositeDisposable()
        emitter.setDisposable(disposables)
        syncRepository.syncShelfAppToDb()
            .subscribeOn(Schedulers.io())
            .subscribe(
                { shelfAppList -> ShelfSyncSubscriber(this, forceSync, disposables, emitter).invoke(shelfAppList) },
                { throwable -> ShelfSyncErrorHandler(this, disposables, emitter).invoke(throwable) }
            )
            .let(disposables::add)
    }

    private fun syncPurchasedHistory(from: Date): Completable {
        val startTime = Ref.LongRef().apply { element = System.currentTimeMillis() }
        return syncDatedItemDetails(from, 0)
            .flatMap { SyncItemDetailsFunction(this).invoke(it) }
            .flatMapCompletable {
                RepeatOffsetSyncFunction(PAGE_SIZE, THREAD_COUNT, LOG_CATEGORY, "syncPurchasedHistory", startTime, this, from).invoke(it)
            }
    }

    private fun syncUnlimitedHistory(from: Date): Completable {
        val startTime = Ref.LongRef().apply { element = System.currentTimeMillis() }
        return syncDatedItemDetailsByOffset(from, 0)
            .flatMap { SyncUnlimitedItemDetailsFunction(this).invoke(it) }
            .flatMapCompletable {
                RepeatOffsetSyncDated(PAGE_SIZE, THREAD_COUNT, LOG_CATEGORY, "syncUnlimitedHistory", startTime, this, from).invoke(it)
            }
    }

    /** Every collection on the shelf (isAll) or only those on a shelf or starred. */
    private fun syncAllCollections(isAll: Boolean): Completable {
        val startTime = Ref.LongRef().apply { element = System.currentTimeMillis() }
        val count = if (isAll) syncRepository.getSyncTargetAllDbCount() else syncRepository.getSyncTargetStarAndDirectoryDbCount()
        return count
            .flatMap { CollectionCountSync(isAll, this).invoke(it) }
            .flatMapCompletable {
                RepeatOffsetToSingleSync(PAGE_SIZE, THREAD_COUNT, LOG_CATEGORY, "syncAllCollections", startTime, this, isAll, this).invoke(it)
            }
    }

    private fun syncItemsWithoutAid(): Completable {
        val startTime = Ref.LongRef().apply { element = System.currentTimeMillis() }
        return syncRepository.getSyncCollectionIdNullAid(0)
            .flatMapCompletable { AidListItemsSync(this).invoke(it) }
            .andThen(syncRepository.getSyncCollectionIdNullAidCount())
            .flatMapCompletable {
                RepeatOffsetSyncByCollection(PAGE_SIZE, THREAD_COUNT, LOG_CATEGORY, "syncItemsWithoutAid", startTime, this).invoke(it)
            }
    }

    /** One page of the purchase history: its aids and the total count. */
    internal fun syncDatedItemDetails(date: Date, offset: Int): Single<Pair<List<AId>, Int>> =
        syncRepository.fetchPurchasedHistory(date, offset, firebaseParam).flatMap { PurchasedHistoryMapper(it) }

    /** One page of the unlimited-plan history: its aids and the total count. */
    internal fun syncDatedItemDetailsByOffset(date: Date, offset: Int): Single<Pair<List<AId>, Int>> =
        syncRepository.syncUnlimitedList(date, offset, firebaseParam).flatMap { UnlimitedResultMapper(it) }

    /**
     * The details of the given collections and items, with the other volumes of their series.
     */
    internal fun syncItemDetailsByIds(collectionIds: List<CollectionId>?, aids: List<AId>?): Completable {
        if (collectionIds.isNullOrEmpty() && aids.isNullOrEmpty()) return Completable.complete()
        return titleSeriesUseCase.getTitleSeries(collectionIdList = collectionIds, aidList = aids)
            .flatMapCompletable { SeriesAidFilter(null, this).invoke(it) }
    }

    /**
     * Like syncItemDetailsByIds, but the titles are not rebuilt: the collections to rebuild are
     * emitted instead.
     */
    internal fun syncCollectionIdSet(collectionIds: List<CollectionId>?, aids: List<AId>?): Single<Set<CollectionId>> {
        if (collectionIds.isNullOrEmpty() && aids.isNullOrEmpty()) return Single.just(setOf())
        return titleSeriesUseCase.getTitleSeries(collectionIdList = collectionIds, aidList = aids)
            .flatMap { SeriesAidCollectionFilter(null, this).invoke(it) }
    }

    /**
     * 閲覧履歴を送信する
     *
     * Sends the reading history kept on the device (one row per reading session) to the server,
     * 25 rows a request, and deletes each request's rows once it was sent. With no history nothing
     * is sent; a failed request keeps its rows and the later ones for the next time, and fails the
     * Completable.
     */
    fun sendPlayHistory(): Completable =
        performanceMonitoringRepository.monitorCompletable("SyncShelfListUseCase#syncContentsPlayHistory") {
            readHistoryRepository.queryAllRead()
                .flatMapCompletable { histories ->
                    Completable.concat(
                        histories.chunked(PLAY_HISTORY_CHUNK_SIZE).map { chunk ->
                            readHistoryRepository.postRead(chunk.size, chunk, firebaseParam)
                                .andThen(Completable.defer {
                                    readHistoryRepository.removeReadList(chunk.mapNotNull { it.playStartDatetime })
                                })
                        }
                    )
                }
        }

    /** Refreshes the cover images of every title after a rebuild. */
    internal fun refreshAll() {
        syncItemDetailUseCase.allTitleImageRefresh()
    }

    internal fun saveLastSyncDate(date: Date) {
        saveDate(LastSyncPreferenceKeys.PREF_KEY_LAST_SYNC_DATE_FOR_SHELF, date)
    }

    private fun saveDate(key: LastSyncPreferenceKeys, date: Date) {
        preferenceRepository.setPrefLong(key, date.time)
    }

    companion object {
        /** The page size of the history APIs. */
        private const val PAGE_SIZE = 25
        /** Reading history rows sent in one request. */
        private const val PLAY_HISTORY_CHUNK_SIZE = 25
        /** Pages fetched at the same time. */
        private const val THREAD_COUNT = 4
        private const val LOG_CATEGORY = "SyncShelfListUseCase"
        private val WEEK_MILLIS = TimeUnit.DAYS.toMillis(7)

        private val STATE = SyncState()
    }
}
