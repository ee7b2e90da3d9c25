/*
 * Runs the book-data sync steps as RxJava Completables and Singles. syncItemDetail fetches item
 * details through the sync service, then rebuilds the title row of each returned collection id, at
 * most four at a time on the io scheduler. setupShelfItem first refreshes the counts and
 * thumbnails of manual shelves, then queries titles matching the filters of auto shelves and
 * updates the private flag on those titles and items. Reading-status sync is delegated to a
 * ReadStatusUseCase built over the same preference store, item repository and caller-supplied
 * firebaseParam. Every other collaborator is assigned in a field initializer.
 */
package app.usecase

import android.annotation.SuppressLint
import app.model.LockStatus
import app.model.Title
import app.model2.ShelfId
import app.constant.MemberStatus
import app.preference.PreferenceKeys
import app.repository.ItemRepository
import app.repository.ItemSyncService
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ShelfDao
import app.repository.ShelfRepository
import app.repository.TitleRepository
import app.util.LogUtils.logMessage
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.SyncItemDetailRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.SyncItemDetailRepositoryImpl.SaveBookInfoListener
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.UpdateShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRetryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ReadStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import analytics.TimingLogger
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Date

internal class SyncItemDetailUseCase(
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {

    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl
    private val syncItemDetailRepository: ItemSyncService =
        SyncItemDetailRepositoryImpl
    private val shelfRepository: ShelfDao =
        ShelfRepositoryImpl
    private val titleRepository: TitleRepository =
        TitleRepositoryImpl
    private val itemRepository: ItemRepository =
        ItemRepositoryImpl
    private val updateShelfRepository: ShelfRepository =
        UpdateShelfRepositoryImpl
    private val preferenceRepository: PreferenceStore =
        PreferenceRepositoryImpl
    /**
     * Declared below itemRepository and preferenceRepository because Kotlin runs property
     * initializers top to bottom; placed above them, those references would still be null when
     * passed in. Both the retry use case and the outer one receive the same firebaseParam.
     */
    private val autoShelfUseCase = ReadStatusUseCase(
        RetryReadStatusUseCase(
            ReadStatusRepositoryImpl,
            itemRepository,
            ItemRetryRepositoryImpl,
            preferenceRepository,
            firebaseParam
        ),
        ReadStatusRepositoryImpl,
        itemRepository,
        preferenceRepository,
        firebaseParam
    )
    /**
     * One instance serves every rebuild task, and up to four of those tasks can run at once on io
     * threads.
     */
    private val titleRebuilder = SetupTitleTableUseCase()

    /**
     * Subscription is checked first, so if both preferences are true the result is
     * MEMBER_STATUS_SUBSCRIPTION; if neither is, it is MEMBER_STATUS_NONE_SUBSCRIPTION.
     */
    private fun getMemberStatus(): MemberStatus {
        return when {
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER) ->
                MemberStatus.MEMBER_STATUS_SUBSCRIPTION
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER) ->
                MemberStatus.MEMBER_STATUS_MAGAZINE
            else -> MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
        }
    }

    fun allTitleImageRefresh() {
        syncItemDetailRepository.allTitleImageRefresh()
    }

    /**
     * andThen subscribes the auto-shelf part only after every manual shelf has been processed, and
     * an error in the first part skips the auto-shelf part entirely.
     */
    fun setupShelfItem(): Completable =
        performanceMonitoringRepository.monitorCompletable("SyncItemDetailUseCase#setupShelfItem") {
            // Refresh count and thumbnail of every manual shelf
            Completable.create { emitter ->
                shelfRepository.getShelfListByType(Shelf.ShelfType.MANUAL).forEach {
                    // A manual shelf missing either its id or its uuid is skipped rather than
                    // failing the loop; an exception thrown inside Completable.create reaches the
                    // subscriber as onError.
                    val shelfId = it.shelfId ?: return@forEach
                    val shelfUuid = it.shelfUuid ?: return@forEach
                    updateShelfRepository.updateCountAndThumbnail(ShelfId(shelfId), shelfUuid)
                }
                emitter.onComplete()
            }
                .andThen(
                    // Collect the collection ids of the titles in private auto shelves
                    shelfRepository.getShelfList(Shelf.ShelfType.AUTO, 1)
                        .flatMap { shelfList ->
                            logMessage("[sync item private_flg in auto shelf] got private auto shelf.")
                            // One query Single per auto shelf, each built from that shelf's own
                            // filters (null filter fields when the shelf has no filter) and always
                            // restricted to unlocked titles.
                            val taskList = mutableListOf<Single<List<Title>>>()
                            shelfList.forEach { shelf ->
                                val filterSetting = shelf.shelfFilter
                                taskList += titleRepository.queryTitleList(
                                    referStarTitle = false,
                                    referShelf = false,
                                    shelfId = null,
                                    keywordList = filterSetting?.shelfKeywordFilters,
                                    categoryList = filterSetting?.shelfCategoryFilters,
                                    readingStatus = filterSetting?.readingStatusFilter,
                                    downloadFilter = filterSetting?.downloadStatusFilter,
                                    additionalFilter = filterSetting?.additionalFilter,
                                    lockStatus = LockStatus.Unlock,
                                    memberStatus = getMemberStatus()
                                )
                            }

                            // RxJava's Single.zip signals an error for an empty source list
                            // instead of emitting, so with no matching shelves an empty id list is
                            // emitted and the update step still runs.
                            if (taskList.isEmpty().not()) {
                                Single.zip<List<Title>, List<CollectionId>>(taskList) { allTaskTitleList ->
                                    logMessage("[sync item private_flg in auto shelf] got title from private auto shelf.")
                                    // zip hands the results over as an array of Any, so
                                    // filterIsInstance restores the list type. For example,
                                    // shelves returning titles with ids [A, B] and [B, C] yield
                                    // [A, B, C].
                                    allTaskTitleList
                                        .filterIsInstance<List<Title>>()
                                        .flatten()
                                        .distinctBy { title ->
                                            // 重複排除するためcollectionIdで distinctBy
                                            title.collectionId
                                        }
                                        .map {
                                            it.collectionId
                                        }
                                }
                            } else {
                                Single.just(emptyList())
                            }
                        }
                        .flatMapCompletable { collectionIds ->
                            Completable.create {
                                logMessage("[sync item private_flg in auto shelf] start update private_flg at item in auto shelf.")
                                // Titles are updated before items, both with the same id list;
                                // this also runs when that list is empty.
                                titleRepository.updatePrivateFlg(collectionIds, 1)
                                itemRepository.updatePrivateFlg(collectionIds, 1)
                                logMessage("[sync item private_flg in auto shelf] end update private_flg at item in auto shelf.")
                                it.onComplete()
                            }
                        }
                )
        }

    /**
     * Passes a null Dao, whereas syncItemDetail forwards whatever Dao its caller supplied.
     */
    fun rebuildTitle(collectionIdSet: Set<CollectionId>): Completable =
        createTitleRebuildTask(collectionIdSet, null)

    @SuppressLint("CheckResult")
    fun syncItemDetail(
        aidList: List<AId>,
        isFullSync: Boolean = false,
        isSyncRetry: Boolean = false,
        saveBookInfoListener: SaveBookInfoListener? = null,
        syncDao: Dao? = null
    ): Completable {
        // Runs when syncItemDetail is called, not when the returned Completable is subscribed.
        firebaseParam.setCallMethod("SyncItemDetailUseCase", "syncItemDetail", 89)
        return performanceMonitoringRepository.monitorCompletable("SyncItemDetailUseCase#syncItemDetail") {
            // The collection ids emitted by the sync are rebuilt only after the Single succeeds;
            // if the sync fails, no title is rebuilt.
            syncItemDetailRepository.syncItemDetail(
                aidList.toList(),
                isFullSync,
                isSyncRetry,
                saveBookInfoListener,
                syncDao,
                firebaseParam
            )
                .flatMapCompletable {
                    createTitleRebuildTask(it, syncDao)
                }
        }
    }

    @SuppressLint("CheckResult")
    fun syncItemDetailNoneTitleSetup(
        aidList: List<AId>,
        isFullSync: Boolean = false,
        isSyncRetry: Boolean = false,
        saveBookInfoListener: SaveBookInfoListener? = null,
        syncDao: Dao? = null
    ): Single<Set<CollectionId>> {
        firebaseParam.setCallMethod("SyncItemDetailUseCase", "syncItemDetailNoneTitleSetup", 118)

        // Performs the same sync as syncItemDetail but returns the collection ids instead of
        // rebuilding titles, so the caller can rebuild them later, for example through
        // rebuildTitle.
        return performanceMonitoringRepository.monitorSingle("SyncItemDetailUseCase#syncItemDetailNoneTitleSetup") {
            syncItemDetailRepository.syncItemDetail(
                aidList.toList(),
                isFullSync,
                isSyncRetry,
                saveBookInfoListener,
                syncDao,
                firebaseParam
            )
        }
    }

    fun readStatusSincePassedZeroTime(): Completable {
        // Date(0) is the Unix epoch, so this asks for every reading-status change, not only recent
        // ones.
        return autoShelfUseCase.readStatusSince(Date(0))
    }

    /** The reading statuses changed on the server since [startDate], stored on the volumes. */
    fun readStatusSince(startDate: Date): Completable = autoShelfUseCase.readStatusSince(startDate)

    /**
     * Each Completable is lazy: setupTitleByTitleId runs only when the task is subscribed, and
     * subscribeOn(io) lets several tasks run in parallel. An empty set gives an empty list, which
     * completes at once and logs a count of 0.
     */
    private fun createTitleRebuildTask(
        collectionIds: Set<CollectionId>,
        syncDao: Dao?
    ): Completable =
        collectionIds.fold(mutableListOf<Completable>()) { emitterList, collectionId ->
            emitterList.apply {
                this.add(
                    Completable.create {
                        titleRebuilder.setupTitleByTitleId(collectionId, syncDao)
                        it.onComplete()
                    }.subscribeOn(Schedulers.io())
                )
            }
        }.runTitleRebuildTasks("taskSetupTitle")

    /**
     * Runs the tasks at most TITLE_REBUILD_THREADS at a time; the first failure ends the
     * Completable. How long all of them took is logged.
     */
    private fun List<Completable>.runTitleRebuildTasks(callMethodName: String): Completable {
        val tasks = this
        // A one-element array serves as a mutable holder the lambdas can write to. The start time
        // is taken at subscription, not when the Completable is built, and a second subscription
        // overwrites it.
        val startTime = LongArray(1)
        // With delayErrors set to false, the first failing task cancels the ones still running and
        // ends the stream; at most TITLE_REBUILD_THREADS tasks are subscribed at once.
        return Flowable.fromIterable(tasks)
            .flatMapCompletable({ it }, false, TITLE_REBUILD_THREADS)
            .doOnSubscribe { startTime[0] = System.currentTimeMillis() }
            .doOnComplete {
                // totalDataCount is the number of tasks, which equals the number of collection ids
                // passed to createTitleRebuildTask.
                TimingLogger.logComplete(
                    "SyncItemDetailUseCase", callMethodName, "syncCompleteListOnComplete()",
                    startTime[0], System.currentTimeMillis(), totalDataCount = tasks.size
                )
            }
            .doOnError {
                TimingLogger.logError(
                    "syncCompleteListOnComplete()", callMethodName, "SyncItemDetailUseCase",
                    startTime[0], System.currentTimeMillis()
                )
            }
    }

    companion object {
        /** Titles rebuilt at the same time. */
        private const val TITLE_REBUILD_THREADS = 4
    }
}
