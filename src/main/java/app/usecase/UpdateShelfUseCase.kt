/*
 * Applies a shelf edit to the local database, recomputes which title collections are private,
 * refreshes the shelf's count and thumbnail, and then syncs the shelf to the server. updateShelf
 * drives the chain: updateShelfToDbTask looks up the shelf uuid and calls updateShelfInDb, then
 * updatePrivateCollections runs, then updateCountAndThumbnail, then updateShelfToServer. Only
 * firebaseParam is passed in. Every repository field is assigned a shared object, so all instances
 * of this use case read and write the same stores. Private flags are recomputed after the shelf
 * row is written, so they reflect the edited shelf.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.SyncShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.UpdateShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryCategoryRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryKeywordRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryTitleRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryUpdateRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import app.model.LockStatus
import app.model2.ShelfId
import app.repository.DirectoryCategoryRepository
import app.repository.DirectoryKeywordRepository
import app.repository.DirectoryTitleRepository
import app.repository.DirectoryUpdateDao
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ShelfDao
import app.repository.ShelfRepository
import app.repository.ShelfSyncRepository
import app.repository.TitleRepository
import app.repository.ItemRepository
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import app.constant.MemberStatus
import app.preference.PreferenceKeys
import app.constant.ReadingStatus
/**
 * Only firebaseParam is injected, and the same instance is handed to every server call so those
 * calls report into one parameter object.
 */
class UpdateShelfUseCase(
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
) {
    /**
     * These are bound to fixed objects rather than constructor parameters, so they cannot be
     * swapped per instance.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    private val syncShelfRepository: ShelfSyncRepository = SyncShelfRepositoryImpl
    private val shelfRepository: ShelfDao = ShelfRepositoryImpl
    private val titleRepository: TitleRepository = TitleRepositoryImpl
    private val itemRepository: ItemRepository = ItemRepositoryImpl
    private val updateShelfRepository: ShelfRepository = UpdateShelfRepositoryImpl
    private val sqlDirectoryUpdateRepository: DirectoryUpdateDao = SqlDirectoryUpdateRepositoryImpl
    private val sqlDirectoryTitleRelationRepository: DirectoryTitleRepository = SqlDirectoryTitleRelationRepositoryImpl
    private val sqlDirectoryCategoryRelationRepository: DirectoryCategoryRepository = SqlDirectoryCategoryRelationRepositoryImpl
    private val sqlDirectoryKeywordRelationRepository: DirectoryKeywordRepository = SqlDirectoryKeywordRelationRepositoryImpl
    private val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl
    private val tracker: SetupTitleTableUseCase = SetupTitleTableUseCase()

    /**
     * Turns the selected statuses into a bitmask for the directory filter column: NOT_YET_READ=1,
     * READING=2, READ=4, so [NOT_YET_READ, READ] gives 5. An empty array gives 0. The values are
     * added, not OR-ed, so the result is a valid mask only when each status appears at most once.
     */
    private fun sumReadingStatus(readingStatusArr: Array<ReadingStatus>): Int {
        var sum: Int = 0
        readingStatusArr.forEach { readingStatus ->
            sum += when (readingStatus) {
                ReadingStatus.NOT_YET_READ -> 1
                ReadingStatus.READING -> 2
                ReadingStatus.READ -> 4
            }
        }
        return sum
    }

    /**
     * The subscription flag is checked first, so a user with both flags set counts as
     * MEMBER_STATUS_SUBSCRIPTION.
     */
    private fun getMemberStatus(): MemberStatus {
        return if (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER)) {
            MemberStatus.MEMBER_STATUS_SUBSCRIPTION
        } else if (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)) {
            MemberStatus.MEMBER_STATUS_MAGAZINE
        } else {
            MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
        }
    }

    /**
     * A collection is private when it belongs to any private (hidden while locked) manual or auto
     * shelf. Every other known collection is public, so each title and item ends up with flag 1 or
     * flag 0.
     */
    fun updatePrivateCollections(): Completable {
        // The whole pipeline is lazy: nothing reads or writes until the returned Completable is
        // subscribed.
        return shelfRepository.getShelfList(0).flatMap { allShelfList ->

            val manualShelfList = allShelfList.filter { record ->
                record.isPrivate && record.shelfType == Shelf.ShelfType.MANUAL
            }

            // Auto shelves have no stored membership, so their collections are recomputed by
            // querying titles with the shelf's own filters. A null shelfFilter passes null for
            // every filter argument.
            val autoShelfList = allShelfList.filter { record ->
                record.isPrivate && record.shelfType == Shelf.ShelfType.AUTO
            }

            // Holds one Single per private shelf; each yields that shelf's collection ids.
            val allTaskCollectionList = mutableListOf<Single<List<CollectionId>>>()

            // create single for manualShelfList
            manualShelfList.forEach { record ->
                allTaskCollectionList.add(
                    Single.create { emitter ->
                        val collectionIds =
                            sqlDirectoryTitleRelationRepository.getCollectionIdListByShelfId(record.shelfId)
                        /**
                         * A null result from the relation table counts as a shelf with no
                         * collections rather than an error.
                         */
                        emitter.onSuccess(collectionIds ?: emptyList())
                    }
                )
            }

            // create single for autoShelfList
            autoShelfList.forEach { record ->
                allTaskCollectionList.add(
                    titleRepository.queryTitleList(
                        referStarTitle = false,
                        referShelf = false,
                        shelfId = null,
                        keywordList = record.shelfFilter?.shelfKeywordFilters,
                        categoryList = record.shelfFilter?.shelfCategoryFilters,
                        readingStatus = record.shelfFilter?.readingStatusFilter,
                        downloadFilter = record.shelfFilter?.downloadStatusFilter,
                        additionalFilter = record.shelfFilter?.additionalFilter,
                        lockStatus = LockStatus.Unlock,
                        memberStatus = getMemberStatus()
                    ).map { titleList ->
                        titleList.map { it.collectionId }
                    }
                )
            }

            // convert allTaskCollectionList to a single of privateCollectionList
            if (allTaskCollectionList.isEmpty()) {
                // With no private shelves there is nothing to zip, so an empty list is emitted
                // directly and every collection below becomes public.
                Single.just(emptyList())
            } else {
                // zip hands back the results as untyped values, which filterIsInstance restores to
                // lists. distinct drops a collection that sits on several private shelves:
                // A=[c1,c2] and B=[c2,c3] give [c1,c2,c3].
                Single.zip(allTaskCollectionList) { allTaskCollectionList ->
                    allTaskCollectionList.filterIsInstance<List<CollectionId>>()
                        .flatten()
                        .distinct()
                }
            }
        }.flatMapCompletable { privateCollectionList ->
            Completable.create { emitter ->
                // generate publicCollectionList
                val allCollectionIds = titleRepository.getAllTitle().mapNotNull { it.collectionId }.map { CollectionId(it) } // nullを除外してCollectionIdのリストを取得
                // Public means every collection id found on a title, minus the private ones. All
                // of [c1..c4] minus private [c1,c2,c3] leaves [c4], so a collection that left its
                // last private shelf is reset to 0.
                val publicCollectionList = allCollectionIds.distinct().minus(privateCollectionList.toSet())

                // Titles and items get the same flag for each collection so the two tables agree.
                // The private and public lists are disjoint, so the order of these four writes
                // does not change the result.
                titleRepository.updatePrivateFlg(privateCollectionList, 1)
                itemRepository.updatePrivateFlg(privateCollectionList, 1)
                titleRepository.updatePrivateFlg(publicCollectionList, 0)
                itemRepository.updatePrivateFlg(publicCollectionList, 0)
                emitter.onComplete()
            }
        }
    }

    /**
     * Delegates straight to the repository with no tracing or threading of its own.
     */
    fun updateCountAndThumbnail(updateShelfId: ShelfId, thumbnailUrl: String?) {
        updateShelfRepository.updateCountAndThumbnail(updateShelfId, thumbnailUrl)
    }


    fun updateShelf(
        shelfId: ShelfId? = null,
        shelfName: String? = null,
        shelfOrder: Int? = null,
        lockStatus: LockStatus? = null,
        shelfType: Shelf.ShelfType? = null,
        filterSetting: FilterSetting? = null,
        collectionList: List<CollectionId>? = null,
        isDeleteCollection: Boolean? = null,

    ): Completable {
        // The whole chain runs inside a trace named after this method, so its timing includes the
        // later server sync.
        return performanceMonitoringRepository.monitorCompletable("UpdateShelfUseCase#updateShelf") {
            // Steps run strictly in order: DB write, then private-flag recalculation, then the
            // count/thumbnail update as a side effect on completion, then the server sync.
            // pair.first is the id returned by the DB write. Any failure stops the later steps.
            updateShelfToDbTask(
                shelfId,
                shelfName,
                shelfOrder,
                lockStatus,
                shelfType,
                filterSetting,
                collectionList,
                isDeleteCollection
            ).flatMapCompletable { pair ->
                updatePrivateCollections()
                    .doOnComplete { updateCountAndThumbnail(pair.first, pair.second) }
                    .andThen(updateShelfToServer(pair.first))
            }
        }
    }

    /**
     * Wraps the synchronous DB update in a Single so it runs only on subscription. It emits the
     * updated shelf id together with the uuid read before the update.
     */
    fun updateShelfToDbTask(
        shelfId: ShelfId? = null,
        shelfName: String? = null,
        shelfOrder: Int? = null,
        lockStatus: LockStatus? = null,
        shelfType: Shelf.ShelfType? = null,
        filterSetting: FilterSetting? = null,
        collectionList: List<CollectionId>? = null,
        isDeleteCollection: Boolean? = null,
    ): Single<Pair<ShelfId, String?>> {
        return performanceMonitoringRepository.monitorSingle("UpdateShelfUseCase#updateShelfToDbTask") {
            Single.create { emitter ->
                val shelfUuid = shelfId?.let { shelfRepository.getShelf(it)?.shelfUuid }
                val updateShelfId = updateShelfInDb(
                    shelfId = shelfId,
                    shelfUuid = shelfUuid,
                    shelfName = shelfName,
                    shelfOrder = shelfOrder,
                    lockStatus = lockStatus,
                    shelfType = shelfType,
                    collectionList = collectionList,
                    isDeleteCollection = isDeleteCollection,
                    filterSetting = filterSetting
                )
                // shelfUuid is the value read before updateShelfInDb ran, not re-read afterwards.
                emitter.onSuccess(Pair(updateShelfId, shelfUuid))
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread. Every argument is optional, and a null value is
     * passed through as null to createShelfEntity.
     */
    fun updateShelfInDb(
        shelfId: ShelfId? = null,
        shelfUuid: String? = null,
        shelfName: String? = null,
        shelfOrder: Int? = null,
        lockStatus: LockStatus? = null,
        shelfType: Shelf.ShelfType? = null,
        collectionList: List<CollectionId>? = null,
        isDeleteCollection: Boolean? = null,
        filterLabel: String? = null,
        filterSetting: FilterSetting? = null,
    ): ShelfId {
        // start trace.
        performanceMonitoringRepository.startTrace(
            "UpdateShelfUseCase#updateShelfInDb"
        )

        // Filter columns are derived values: the reading-status list becomes a bitmask via
        // sumReadingStatus, and the extra filter is the sum of each additional filter's value, so
        // values 1 and 4 store 5. updateShelfToDbTask never passes filterLabel, so on that path
        // directoryFilterLabel is null.
        val updateShelfEntity = updateShelfRepository.createShelfEntity(
            shelfId = shelfId?.value,
            shelfUuid = shelfUuid,
            shelfName = shelfName,
            shelfOrder = shelfOrder,
            privateFlg = lockStatus?.value,
            directoryFilterLabel = filterLabel,
            directoryFilterReadType = filterSetting?.readingStatusFilter?.let { sumReadingStatus(it) },
            directoryFilterDlStatus = filterSetting?.downloadStatusFilter?.value,
            directoryFilterExtra = filterSetting?.additionalFilter?.filters?.sumOf { it.value },
            directoryKind = shelfType?.value
        )
        // The relation writes below key on this returned id rather than on the shelfId argument,
        // so they must come after this call.
        val updateShelfId = updateShelfRepository.updateShelfToDb(updateShelfEntity)

        // Collection relations are written only for non-AUTO shelves that come with a list. AUTO
        // shelves get their membership from filters, as updatePrivateCollections shows.
        // isDeleteCollection is passed on unchanged.
        if (shelfType != Shelf.ShelfType.AUTO && collectionList != null) {
            sqlDirectoryTitleRelationRepository.updateDirectoryCollectionToDb(
                shelfId = updateShelfId,
                collectionList = collectionList,
                isDeleteCollection = isDeleteCollection
            )
        }
        // カテゴリーフィルター
        filterSetting?.shelfCategoryFilters?.let { categories ->
            sqlDirectoryCategoryRelationRepository.updateDirectoryCategoryToDb(
                updateShelfId,
                categories.map { it.categoryId }
            )
        }
        // As with categories, a null keyword list skips the write entirely instead of clearing
        // stored keywords.
        filterSetting?.shelfKeywordFilters?.let { keywords ->
            sqlDirectoryKeywordRelationRepository.updateDirectoryKeywordToDb(
                updateShelfId,
                keywords
            )
        }
        // end trace.
        performanceMonitoringRepository.stopTrace(
            "UpdateShelfUseCase#updateShelfInDb"
        )
        return updateShelfId
    }

    /**
     * Records the caller on firebaseParam before building the Completable. It first syncs this
     * shelf as an UPDATE, then sends the repository's pending update list.
     */
    fun updateShelfToServer(updateShelfId: ShelfId): Completable {
        firebaseParam.setCallMethod("UpdateShelfUseCase", "updateShelfToServer", 150)
        return performanceMonitoringRepository.monitorCompletable("UpdateShelfUseCase#updateShelfToServer") {
            syncShelfToServer(
                updateShelfId,
                ApiServiceEntity.ProcessClass2.UPDATE
            ).andThen(sendShelfToServerCompletable)
        }
    }

    /**
     * The processClass decides the update kind the repository uses. The shared firebaseParam is
     * forwarded so the repository can report against it.
     */
    fun syncShelfToServer(shelfId: ShelfId, processClass: ApiServiceEntity.ProcessClass2): Completable {
        firebaseParam.setCallMethod("UpdateShelfUseCase", "syncShelfToServer", 316)
        return performanceMonitoringRepository.monitorCompletable("UpdateShelfUseCase#syncShelfToServer") {
            syncShelfRepository.syncShelfDbToServer(
                shelfId = shelfId,
                updateKind = processClass,
                firebaseParam = firebaseParam
            )
        }
    }

    /**
     * A getter rather than a stored value, so each access asks the repository for a new
     * Completable at the moment the sync chain is built.
     */
    private val sendShelfToServerCompletable: Completable
        get() {
            return syncShelfRepository.sendShelfToServerInUpdateList(firebaseParam)
        }

    companion object
}
