/*
 * Deletes or hides books in the local library. deleteItem removes a downloaded book's file, image
 * and license but keeps its record. The hide methods first register a book or a whole collection
 * on the hidden-book list through the server. When the response succeeds, hideItem also purges the
 * book's local data, updates its shelves and drops the title if nothing remains. Each public
 * method runs inside a named performance trace. The hide entry points also write call info to the
 * shared firebaseParam, which is then passed into the hidden-book request.
 */
package app.usecase

import app.model.BookItem
import app.constant.MemberStatus
import app.preference.PreferenceKeys
import app.repository.DirectoryTitleRepository
import app.repository.HiddenBookRepository
import app.repository.ItemRepository
import app.repository.LicenseRepository
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ShelfDao
import app.repository.ShelfRepository
import app.repository.StarDao
import app.repository.StorageFileManager
import app.repository.TimelineRepository
import app.repository.TitleRepository
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter

class DeleteItemUseCase(
    private val itemRepository: ItemRepository,
    private val titleRepository: TitleRepository,
    private val shelfRepository: ShelfDao,
    private val updateShelfRepository: ShelfRepository,
    private val directoryTitleRepository: DirectoryTitleRepository,
    private val fileRepository: StorageFileManager,
    private val licenceRepository: LicenseRepository,
    private val addHiddenBookRepository: HiddenBookRepository,
    private val preferenceRepository: PreferenceStore,
    private val timelineRepository: TimelineRepository,
    private val sqlStarRepository: StarDao,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
) {
    /**
     * The tracer is the PerformanceMonitoringRepositoryImpl object itself rather than a
     * constructor argument, so it cannot be swapped through the constructor.
     */
    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    /**
     * 指定したアイテムを削除する。
     *
     * @param itemId 削除する本のID
     * @return 削除処理の完了を通知するCompletable
     */
    fun deleteItem(itemId: ItemId): Completable {
        // The body runs only when the returned Completable is subscribed, inside the trace named
        // here.
        return performanceMonitoringRepository.monitorCompletable("DeleteItemUseCase#deleteItem") {
            Completable.create { emitter ->
                val item = itemRepository.queryItem(itemId) ?: run {
                    // A missing item ends with an error before any file or record is touched;
                    // return@create stops the rest of the lambda.
                    emitter.onError(IllegalStateException("Item not found."))
                    return@create
                }

                // ファイルと画像ファイルを削除
                val itemPath = fileRepository.convertSymbolicPathToActualPath(item.filePath)
                // Both deletions use the actual path resolved from the stored symbolic path, so
                // they must follow the conversion.
                fileRepository.deleteLocalItem(itemPath)
                fileRepository.deleteLocalImageURL(itemPath)

                // The timeline update below is awaited with blockingAwait. It therefore finishes
                // before the license is removed, or throws, and Completable.create passes that to
                // the emitter as an error.
                itemRepository.updateItem(item.itemId)

                // Timelineのダウンロード状態を更新
                timelineRepository.updateTimelineForDownloadStatus(item.aid.value).blockingAwait()

                // ライセンス情報の削除
                licenceRepository.deleteLicense(item.itemId)

                // Completion is signalled only after every step above returned without throwing.
                emitter.onComplete()
            }
        }
    }

    /**
    AIDからファイルパスの有無を確認し、その結果を返す
     */
    fun isItemFileAvailable(aid: AId): Single<Boolean> {
        // The item is looked up by the raw AID value. An empty or null filePath yields false, any
        // other path yields true, and a lookup error passes through unchanged.
        return itemRepository.queryAidMatchItem(aid.value).flatMap { entity ->
            Single.just(!entity.filePath.isNullOrEmpty())
        }
    }


    /**
     * The subscription flag takes priority over the magazine flag. For example, if both are true
     * the result is MEMBER_STATUS_SUBSCRIPTION, and if both are false it is
     * MEMBER_STATUS_NONE_SUBSCRIPTION.
     */
    private fun resolveMemberStatus(): MemberStatus {
        return if (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER)) {
            MemberStatus.MEMBER_STATUS_SUBSCRIPTION
        } else {
            if (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_MAGAZINE_SUBSCRIPTION_MEMBER)) {
                MemberStatus.MEMBER_STATUS_MAGAZINE
            } else {
                MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
            }
        }
    }

    /**
     * 指定したAIDの本を非表示にする
     *
     * @param aid 非表示にする本のAID
     * @return 非表示結果のステータスコード
     */
    fun hideItemByAid(aid: AId): Single<Int> {
        // The call info is set when the method is called, not when the Single is subscribed. All
        // three hide methods use methodName "hiddenItem" and differ only in the lines constant.
        firebaseParam.setCallMethod(
            className = "DeleteItemUseCase",
            methodName = "hiddenItem",
            lines = LINE_NUMBER_HIDE_BY_AID
        )
        // Each entry point has its own trace name: _1 for item ID, _2 for collection and _3 for
        // AID.
        return performanceMonitoringRepository.monitorSingle("DeleteItemUseCase#hiddenItem_3") {
            Single.create<BookItem> { emitter ->
                val item = itemRepository.queryItem(aid) ?: run {
                    // Without a matching item, hideItem is never called and no server request is
                    // made.
                    emitter.onError(IllegalStateException("Item not found."))
                    return@create
                }
                emitter.onSuccess(item)
            }.flatMap { item ->
                hideItem(item)
            }
        }
    }

    /**
     * 指定されたアイテムIDの本を非表示にする。
     *
     * @param itemId 非表示にする本のID
     * @return 非表示オペレーション結果
     */
    fun hideItemById(itemId: ItemId): Single<Int> {

        firebaseParam.setCallMethod(
            className = "DeleteItemUseCase",
            methodName = "hiddenItem",
            lines = LINE_NUMBER_HIDE_BY_ID
        )
        return performanceMonitoringRepository.monitorSingle("DeleteItemUseCase#hiddenItem_1") {
            Single.create<BookItem> { emitter ->
                val item = itemRepository.queryItem(itemId) ?: run {
                    emitter.onError(IllegalStateException("Item not found."))
                    return@create
                }
                emitter.onSuccess(item)
            }.flatMap { item ->
                hideItem(item)
            }
        }
    }


    /**
     * 指定されたアイテムの非表示処理を行う
     *
     * @param item 非表示にするアイテム
     * @return アイテムの非表示結果
     */
    private fun hideItem(item: BookItem): Single<Int> {
        // The server request comes first, so local data changes only after the book is accepted as
        // hidden.
        return addHiddenBookRepository.setHiddenBook(
            ApiServiceEntity.ProcessClass.ADD,
            item.aid,
            firebaseParam
        ).flatMap { response ->
            if (response.isSuccess) {
                val itemPath = fileRepository.convertSymbolicPathToActualPath(item.filePath)
                // Local file and image removal reuse the same resolved path as deleteItem.
                fileRepository.deleteLocalItem(itemPath)
                fileRepository.deleteLocalImageURL(itemPath)
                itemRepository.updateItem(item.itemId)
                itemRepository.updateToUnPurchase(item.itemId)
                licenceRepository.deleteLicense(item.itemId)
                // The timeline entry is deleted here, whereas deleteItem only refreshes its
                // download status.
                timelineRepository.deleteTimeline(item.aid.value)

                // 本が属する本棚の件数とサムネイルを更新
                for (shelfId in directoryTitleRepository.getShelfIdListByCollectionId(item.collectionId)) {
                    // Each shelf linked to the book's collection gets its count and thumbnail
                    // recomputed after the item changes above.
                    val shelfUuid = shelfRepository.getShelfUuid(shelfId)
                    updateShelfRepository.updateCountAndThumbnail(shelfId, shelfUuid)
                }

                // タイトルに残りのアイテムがなければタイトルごと削除
                if (itemRepository.queryItemCount(listOf(item.collectionId.value), 0, resolveMemberStatus()) == 0) {
                    titleRepository.deleteTitle(item.collectionId)
                    directoryTitleRepository.deleteDirectoryTitleRelation(item.collectionId)
                    // The star removal is awaited so it finishes before the collection's items are
                    // deleted and before the result code is emitted.
                    sqlStarRepository.removeStar(item.collectionId.value).blockingAwait()
                    itemRepository.deleteItem(item.collectionId)
                } else {
                    // When items remain, the title is kept and only its expired-item state is
                    // updated, with null as the first argument.
                    titleRepository.updateHasExpiredItem(null, item.collectionId)
                }
                // The server's result code becomes the value of the returned Single.
                Single.just(response.resultCode)
            } else {
                // On an unsuccessful response no local data has been changed; the response is
                // wrapped in a ServerApiException.
                Single.error<Int>(ServerApiException(response, 147456))
            }
        }
    }

    /**
     * 指定されたシリーズの本を非表示にする。
     * このメソッドは、シリーズIDに基づいて本を非表示にするためのAPIリクエストを行い、結果をStatusCodeとして返す。
     *
     * @param collectionId 非表示にするシリーズのID
     * @return 非表示処理の結果を返すSingleオブジェクト
     */
    fun hideItemsByCollection(collectionId: String): Single<Int> {
        firebaseParam.setCallMethod(
            className = "DeleteItemUseCase",
            methodName = "hiddenItem",
            lines = LINE_NUMBER_HIDE_BY_COLLECTION
        )
        return performanceMonitoringRepository.monitorSingle("DeleteItemUseCase#hiddenItem_2") {
            Single.create { emitter: SingleEmitter<Int> ->
                if (collectionId.isEmpty()) {
                    // An empty ID fails before a CollectionId is built or a request is sent.
                    emitter.onError(IllegalStateException("collectionId not found."))
                    return@create
                }
                val id = CollectionId(collectionId)
                // Hiding a collection only deletes its timeline entry locally; files, licenses and
                // shelves are not touched here. The request runs on the IO scheduler, and its
                // outcome is forwarded to this emitter.
                addHiddenBookRepository.setHiddenBook(ApiServiceEntity.ProcessClass.ADD, id, firebaseParam)
                    .subscribeOn(Schedulers.io()).subscribe(
                        { response ->
                            if (response.isSuccess) {
                                timelineRepository.deleteTimeline(id)
                                // The timeline entry is deleted before success is emitted, so
                                // subscribers see the result only afterwards.
                                emitter.onSuccess(response.resultCode)
                            } else {
                                emitter.onError(ServerApiException(response, 147456))
                            }
                        },
                        { error ->
                            emitter.onError(error)
                        }
                    )
            }
        }
    }

    /**
     * These values are passed as the lines argument of setCallMethod, one for each hide entry
     * point.
     */
    companion object {
        private const val LINE_NUMBER_HIDE_BY_ID = 86
        private const val LINE_NUMBER_HIDE_BY_COLLECTION = 106
        private const val LINE_NUMBER_HIDE_BY_AID = 138
    }
}
