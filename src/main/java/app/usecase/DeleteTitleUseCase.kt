/*
 * Removes titles and their items from the device and works out which titles or items have expired,
 * with each public call except the item count wrapped in a named performance trace. Hiding a title
 * first asks the server to add it to the hidden list. It then deletes each item's files, license
 * and timeline entry. Last, it removes the title row, its directory relations and its star, and
 * refreshes the shelves that held it. Several steps block inside the chain with blockingGet and
 * blockingAwait, so the streams hold the subscribing thread until those calls finish.
 */
package app.usecase

import app.model2.TitleId
import app.repository.DirectoryTitleRepository
import app.repository.HiddenBookRepository
import app.repository.ItemRepository
import app.repository.LicenseRepository
import app.repository.PerformanceTracer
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
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.ArrayList

class DeleteTitleUseCase(
    private val itemRepository: ItemRepository,
    private val fileRepository: StorageFileManager,
    private val addHiddenBookRepository: HiddenBookRepository,
    private val licenceRepository: LicenseRepository,
    private val titleRepository: TitleRepository,
    private val shelfRepository: ShelfDao,
    private val updateShelfRepository: ShelfRepository,
    private val timelineRepository: TimelineRepository,
    private val directoryTitleRelationRepository: DirectoryTitleRepository,
    private val sqlStarRepository: StarDao,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * The tracer is a fixed object rather than a constructor argument, so it cannot be swapped
     * through the constructor.
     */
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    /**
     * hide a title on the server and remove its items from local storage
     * @param collectionId: id of title which want to hide
     */
    fun hideTitle(collectionId: CollectionId): Completable {
        // Records the calling class and method as event parameters before the trace starts, and
        // the same firebaseParam object goes into the hidden-book request below.
        firebaseParam.setCallMethod(
            CLASS_NAME,
            "hiddenTitle",
            85)
        return performanceMonitoringRepository.monitorCompletable("$CLASS_NAME#hiddenTitle") {
            return@monitorCompletable itemRepository.getTargetItemList(collectionId = collectionId)
                .flatMapCompletable { itemList ->
                    if (itemList.isEmpty()) {
                        // An empty item list completes without a server call, so the title row,
                        // star and shelf counts are left as they are.
                        return@flatMapCompletable Completable.complete()
                    }
                    try {
                        // blockingGet waits for the server reply inside the mapper, and anything
                        // it throws is caught below and emitted as the stream's error.
                        val response =
                            addHiddenBookRepository.setHiddenBook(ApiServiceEntity.ProcessClass.ADD,
                                collectionId, firebaseParam).blockingGet()
                        // A failed response ends the stream before any local file or row is
                        // touched.
                        if (!response.isSuccess) {
                            return@flatMapCompletable Completable.error(
                                ServerApiException(
                                    response,
                                    147456
                                )
                            )
                        }
                        // items without a collection id are skipped
                        itemList.forEach { itemEntity ->
                            val collectionIdFromItem = itemEntity.collectionId
                            if (collectionIdFromItem == null) {
                                // Returning from forEach only skips this item and moves to the
                                // next one.
                                return@forEach
                            }
                            // delete file local and file cache
                            itemEntity.filePath?.let {
                                val actualPath = fileRepository.convertSymbolicPathToActualPath(it)
                                fileRepository.deleteLocalItem(actualPath)
                                fileRepository.deleteLocalImageURL(actualPath)
                            }
                            // delete the item, license  and timeline
                            if (itemEntity.itemId != null) {
                                val id = ItemId(itemEntity.itemId!!.toInt().toLong())
                                // The license is removed only for items that carry an itemId.
                                licenceRepository.deleteLicense(id)
                            }
                            if (itemEntity.aid != null)
                                timelineRepository.deleteTimeline(itemEntity.aid)
                            itemRepository.deleteItem(collectionId)

                        }
                    } catch (t: Exception) {
                        // The first exception in the server call or the per-item deletions stops
                        // the loop. Deletions already done stay done, and the title, relation and
                        // star steps below are not run.
                        return@flatMapCompletable Completable.error(t)
                    }

                    titleRepository.deleteTitle(collectionId = collectionId)
                    directoryTitleRelationRepository.deleteDirectoryTitleRelation(collectionId)
                    // If star removal fails, the error thrown from the mapper becomes the stream's
                    // error, and the shelf refresh is skipped.
                    sqlStarRepository.removeStar(collectionId.value).blockingAwait()
                    // update shelf
                    val needRefreshShelf =
                        directoryTitleRelationRepository.getShelfIdListByCollectionId(collectionId)
                    // Each shelf id is resolved to its uuid, and then the shelf's count and
                    // thumbnail are recalculated.
                    needRefreshShelf.forEach {
                        val shelfId = shelfRepository.getShelfUuid(it)
                        updateShelfRepository.updateCountAndThumbnail(it, shelfId)
                    }

                    Completable.complete()
                }
        }
    }

    /**
     * Returns the expiry keys and the total number of expired items. For example, if title 1 has 3
     * items that are all unavailable and title 2 has 4 items with 1 unavailable, the result is one
     * collection key plus one aid key, with a count of 4.
     */
    fun getExpiredList(titleIdList: List<Int>): Single<Pair<List<ExpiredItemKey>, Int>> {
        return performanceMonitoringRepository.monitorSingle("$CLASS_NAME#getExpiredList") {
            buildExpiredList(titleIdList)
        }
    }

    private fun buildExpiredList(titleIdList: List<Int>): Single<Pair<List<ExpiredItemKey>, Int>> {
        return Observable.fromIterable(titleIdList)
            .flatMapSingle { titleId ->
                val allItems = titleId.run {
                    itemRepository.queryByTitleId(TitleId(titleId))
                }
                // Null rows are dropped here but still count in allItems.size, so a title with a
                // null row is never reported as fully expired.
                val validItems = allItems.filterNotNull().filter { !it.isAvailable }
                // every item of the title is expired, so the whole collection is reported
                if (validItems.isNotEmpty() && validItems.size == allItems.size) {
                    Single.just(
                        listOf(
                            ExpiredItemKey.ExpiredCollectionId(
                                validItems.firstOrNull()?.collectionId?.value ?: ""
                            )
                        ) to validItems.size
                    )
                } else {
                    // Partial expiry reports each unavailable item by its aid. A title with no
                    // unavailable items adds an empty list and a count of zero.
                    Single.just(
                        validItems.map { ExpiredItemKey.ExpiredAid(aid = it.aid.value) } to
                            validItems.size
                    )
                }
            }
            .collect({ ArrayList<Pair<List<ExpiredItemKey>, Int>>() }, { list, pair -> list.add(pair) })
            .map { list ->
                list.flatMap { it.first } to list.sumOf { it.second }
            }
    }

    /**
     * delete the local files and licenses of all items belonging to a title
     * and update those items in the local db
     * @param titleId: id of title which want to delete
     */
    fun deleteTitle(titleId: TitleId): Completable {
        return performanceMonitoringRepository.monitorCompletable("$CLASS_NAME#deleteTitle") {
            // The query and deletions run on each subscription, and an exception thrown inside
            // create reaches the subscriber as an error.
            Completable.create { emitter ->
                itemRepository.queryByTitleId(titleId)
                    .forEach {
                        // Null rows are skipped. For the others, the item row is updated before
                        // its license is deleted.
                        it?.let { item ->
                            val actualPath =
                                fileRepository.convertSymbolicPathToActualPath(item.filePath)
                            fileRepository.deleteLocalItem(actualPath)
                            fileRepository.deleteLocalImageURL(actualPath)
                            itemRepository.updateItem(item.itemId)
                            licenceRepository.deleteLicense(item.itemId)
                        }
                    }
                emitter.onComplete()
            }
        }
    }

    /**
     * Counts only items with a non-empty file path. For example, 5 items of which 2 have empty
     * paths gives 3.
     */
    fun countItemsByTitleIds(titleIdArray: IntArray): Single<Int> {
        return itemRepository.getTargetItemListByTitleId(titleIdArray.toList())
            .map { itemList -> itemList.count { it.filePath.isNotEmpty() } }
    }

    /**
     * Keys an expired entry either by aid for single items or by collection id when a whole title
     * has expired.
     */
    sealed class ExpiredItemKey {
        data class ExpiredAid(val aid: String) : ExpiredItemKey()

        data class ExpiredCollectionId(val collectionId: String) : ExpiredItemKey()
    }

    companion object {
        /**
         * Used as the prefix of trace names, as in "DeleteTitleUseCase#deleteTitle", and as the
         * class name in event parameters.
         */
        private const val CLASS_NAME: String = "DeleteTitleUseCase"
    }
}
