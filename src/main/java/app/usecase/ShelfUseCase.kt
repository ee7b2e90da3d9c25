/*
 * Deletes one shelf and then brings local visibility flags and the server in line with the
 * deletion. deleteShelf reads the shelf row, deletes it and its title, category and keyword
 * relations, and then calls buildPrivateFlagUpdate to recompute which titles and items are private
 * across the remaining private shelves. After that it checks the pending directory-update table to
 * decide whether the server must also be told about the deletion, and finally pushes the pending
 * update list. resolveMemberStatus supplies the subscription level used when auto shelves re-run
 * their title queries.
 */
package app.usecase

import app.constant.MemberStatus
import app.preference.PreferenceKeys
import app.model.LockStatus
import app.model2.ShelfId
import app.repository.DirectoryCategoryRepository
import app.repository.DirectoryKeywordRepository
import app.repository.DirectoryTitleRepository
import app.repository.DirectoryUpdateDao
import app.repository.ItemRepository
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ShelfDao
import app.repository.ShelfSyncRepository
import app.repository.TitleRepository
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.SyncShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryCategoryRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryKeywordRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryTitleRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryUpdateRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import java.util.Optional

/**
 * Every repository defaults to its shared implementation, so tests can pass substitutes; only the
 * event-parameter object must be supplied by the caller.
 */
class ShelfUseCase(
    private val syncShelfRepository: ShelfSyncRepository = SyncShelfRepositoryImpl,
    private val shelfRepository: ShelfDao = ShelfRepositoryImpl,
    private val titleRepository: TitleRepository = TitleRepositoryImpl,
    private val itemRepository: ItemRepository = ItemRepositoryImpl,
    private val directoryUpdateRepository: DirectoryUpdateDao = SqlDirectoryUpdateRepositoryImpl,
    private val directoryTitleRepository: DirectoryTitleRepository = SqlDirectoryTitleRelationRepositoryImpl,
    private val directoryCategoryRepository: DirectoryCategoryRepository =
        SqlDirectoryCategoryRelationRepositoryImpl,
    private val directoryKeywordRepository: DirectoryKeywordRepository =
        SqlDirectoryKeywordRelationRepositoryImpl,
    private val preferenceRepository: PreferenceStore = PreferenceRepositoryImpl,
    firebaseParam: FirebaseEventParameterRepositoryImpl,
) {
    /**
     * Not a constructor parameter, so the tracer cannot be replaced through the constructor.
     */
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    private val firebaseEventParameter = firebaseParam

    fun deleteShelf(shelfId: ShelfId): Completable {
        // The same event-parameter object is later handed to each server delete and to the final
        // update push.
        firebaseEventParameter.setCallMethod("DeleteShelfUseCase", "deleteShelf", 64)
        return performanceMonitoring.monitorCompletable("DeleteShelfUseCase#deleteShelf") {
            // Holds the shelf row captured before deletion, because the fallback branch below
            // needs its UUID and id after the row is gone.
            var deleteShelfEntity: Entities.ShelfEntity? = null
            Single.create { emitter: SingleEmitter<List<CollectionId>> ->
                val deleteCollectionId = directoryTitleRepository.getCollectionIdListByShelfId(shelfId)
                // Must run before deleteShelf on the next line; afterwards the row can no longer
                // be read.
                deleteShelfEntity = shelfRepository.getShelf(shelfId)
                shelfRepository.deleteShelf(shelfId)
                emitter.onSuccess(deleteCollectionId.orEmpty())
            }
                .flatMapCompletable {
                    // Each stage chained with andThen or flatMapCompletable starts only after the
                    // previous one completes, so the relation rows are removed before the private
                    // flags are recomputed.
                    Completable.create { directoryEmitter ->
                        directoryTitleRepository.deleteDirectoryTitleRelation(shelfId)
                        directoryCategoryRepository.deleteDirectoryCategoryRelation(shelfId)
                        directoryKeywordRepository.deleteDirectoryKeywordRelation(shelfId)
                        // Completing here lets buildPrivateFlagUpdate run without the deleted
                        // shelf, so its titles count as private only if another private shelf
                        // still holds them.
                        directoryEmitter.onComplete()
                    }
                }
                .andThen(buildPrivateFlagUpdate())
                .andThen(
                    Single.create { emitter: SingleEmitter<Optional<Entities.DirectoryUpdateEntity>> ->
                        emitter.onSuccess(
                            Optional.ofNullable(
                                directoryUpdateRepository.queryDirectoryUpdateByShelfId(shelfId)
                            )
                        )
                    }
                )
                .flatMapCompletable { optionalDirectoryUpdate: Optional<Entities.DirectoryUpdateEntity> ->
                    if (optionalDirectoryUpdate.isPresent) {
                        // The delete call may return null; that case is treated as an immediate
                        // completion.
                        if (optionalDirectoryUpdate.get().update_kind
                            == ApiServiceEntity.ProcessClass2.ADD.value.toInt()
                        ) {
                            // DirectoryUpdateにのみこの棚が存在
                            return@flatMapCompletable directoryUpdateRepository.delete(
                                listOf(optionalDirectoryUpdate.get())
                            ) ?: Completable.complete()
                        } else if (optionalDirectoryUpdate.get().update_kind
                            == ApiServiceEntity.ProcessClass2.UPDATE.value.toInt()
                        ) {
                            // A pending UPDATE row means the server already knows this shelf, so
                            // the pending row is dropped and a server delete follows, using an
                            // empty UUID or an id of -1 when those fields are null.
                            return@flatMapCompletable (directoryUpdateRepository.delete(
                                listOf(optionalDirectoryUpdate.get())
                            ) ?: Completable.complete())
                                .andThen(
                                    syncShelfRepository.deleteShelfOnServer(
                                        optionalDirectoryUpdate.get().shelf_uuid.orEmpty(),
                                        optionalDirectoryUpdate.get().id ?: -1,
                                        firebaseEventParameter
                                    ).ignoreElement()
                                )
                        } else {
                            // Any other update kind ends this stage with no local or server
                            // change.
                            return@flatMapCompletable Completable.complete()
                        }
                    } else {
                        // With no pending row, the shelf is taken to exist on the server, and the
                        // row captured before deletion identifies it.
                        val shelfEntity = deleteShelfEntity
                        if (shelfEntity != null) {
                            return@flatMapCompletable syncShelfRepository.deleteShelfOnServer(
                                shelfEntity.shelfUuid.orEmpty(),
                                shelfEntity.shelfId ?: -1,
                                firebaseEventParameter
                            ).ignoreElement()
                        } else {
                            // The shelf was in neither table, so the chain fails here and the
                            // final push to the server is skipped.
                            return@flatMapCompletable Completable.error(Throwable())
                        }
                    }
                }
                .andThen(
                    syncShelfRepository.sendShelfToServerInUpdateList(
                        firebaseEventParameter
                    )
                )
        }
    }

    /**
     * 棚の.lismo公開状態を更新
     */
    private fun buildPrivateFlagUpdate(): Completable {
        // Builds the set of collection ids that belong to at least one private shelf; all other
        // titles become public.
        return shelfRepository.getShelfList(0).flatMap { allShelfList ->
            // マニュアル棚のPrivate封印を確認してセットする
            val manualShelfList = allShelfList.filter { it.isPrivate && it.shelfType == Shelf.ShelfType.MANUAL }
            // Shelves that are not private, or are of any other type, contribute nothing.
            val autoShelfList = allShelfList.filter { it.isPrivate && it.shelfType == Shelf.ShelfType.AUTO }
            // アイテム一覧取得タスク(CollectionId)
            val getAllTaskCollectionList = mutableListOf<Single<List<CollectionId>>>()
            //  先にマニュアル棚の非公開をセットしていく
            manualShelfList.forEach {
                // For a manual shelf, membership is read straight from the directory title
                // relations.
                val task = Single.create<List<CollectionId>> { emitter ->
                    val deleteCollectionIdList = directoryTitleRepository.getCollectionIdListByShelfId(it.shelfId)
                    emitter.onSuccess(deleteCollectionIdList.orEmpty())
                }
                getAllTaskCollectionList.add(task)
            }
            autoShelfList.forEach {
                // For an auto shelf, membership is found by re-running its saved filters over
                // unlocked titles at the current member level.
                val task =
                    titleRepository.queryTitleList(
                        false, false, null,
                        it.shelfFilter?.shelfKeywordFilters,
                        it.shelfFilter?.shelfCategoryFilters,
                        it.shelfFilter?.readingStatusFilter,
                        it.shelfFilter?.downloadStatusFilter,
                        it.shelfFilter?.additionalFilter,
                        LockStatus.Unlock,
                        resolveMemberStatus()
                    ).map { it.map { it.collectionId } }
                getAllTaskCollectionList.add(task)
            }
            // Zipping an empty source list yields no list value, so this case returns an empty
            // list instead, which later makes every title public.
            if (getAllTaskCollectionList.isEmpty()) {
                return@flatMap Single.just(emptyList<CollectionId>())
            }
            // zip hands back an untyped array, so the lists are recovered by type, merged and
            // deduplicated. For example, manual [A, B] and auto [B, C] give [A, B, C].
            return@flatMap Single.zip(getAllTaskCollectionList) { allTaskCollectionList: Array<Any> ->
                allTaskCollectionList.filterIsInstance<List<CollectionId>>().flatten().distinct()
            }
        }.flatMapCompletable { privateCollectionList ->
            Completable.create { emitter ->
                //1.マニュアル棚・自動棚に登録されているコレクションIDを除いた、公開済みのものをUpdateする
                // Transactionは順番実行で
                val allDirectoryCollectionIdList =
                    titleRepository.getAllTitle().mapNotNull { it.collectionId }.map { CollectionId(it) }
                // Public ids are all distinct title ids minus the private ones. For example,
                // titles A, B, C, D with private [A, B, C] leave [D].
                val publicCollectionIdList = allDirectoryCollectionIdList.distinct() - privateCollectionList.toSet()
                //マニュアル棚・自動棚に登録されているCollectionIdを非公開に
                titleRepository.updatePrivateFlg(privateCollectionList, 1)
                // Titles and items receive the same flag for the same ids, with 1 marking them
                // private.
                itemRepository.updatePrivateFlg(privateCollectionList, 1)
                //すべての棚で非公開ではない場合は公開
                titleRepository.updatePrivateFlg(publicCollectionIdList, 0)
                // A flag of 0 marks the remaining ids public; the two id sets do not overlap, so
                // no id gets both flags.
                itemRepository.updatePrivateFlg(publicCollectionIdList, 0)
                // The completion is signalled only after all four updates have returned.
                emitter.onComplete()
            }
        }
    }

    /**
     * The subscription preference is checked first, so it wins when both preferences are true;
     * when neither is set, the status is non-subscription.
     */
    private fun resolveMemberStatus(): MemberStatus {
        return when {
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER) ->
                MemberStatus.MEMBER_STATUS_SUBSCRIPTION
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER) ->
                MemberStatus.MEMBER_STATUS_MAGAZINE
            else -> MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
        }
    }

    companion object
}
