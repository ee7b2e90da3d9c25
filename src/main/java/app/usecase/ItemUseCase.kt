/*
 * Exposes item lookups from ItemRepository as RxJava Singles, each built inside the injected
 * tracer's monitorSingle under its own trace name. Lookups by AId, by collection, by a list of
 * collection IDs or by a list of aid strings pass the repository Single through. They change only
 * the argument or result shape. queryItemById is different: its repository call returns a nullable
 * value directly, so it is wrapped in Single.create and a missing item becomes an error.
 */
package app.usecase

import app.model.BookItem
import app.repository.ItemRepository
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import io.reactivex.rxjava3.core.Single

class ItemUseCase(
    private val itemRepository: ItemRepository,
    private val performanceMonitoringRepository: PerformanceTracer
) {

    /**
     * aidによる書籍情報を取得
     * @param aid 書籍情報を取得するのに使用する Aid オブジェクト
     **/
    fun getTargetItem(aid: AId): Single<Entities.ItemEntity> {
        return performanceMonitoringRepository.monitorSingle("ItemUseCase#getTargetItem") {
            itemRepository.getTargetItemByAid(aid)
        }
    }

    /**
     * collection_id紐づく書籍情報を取得
     * @param collectionId コレクションID
     **/
    fun getTargetItemsByCollection(collectionId: CollectionId): Single<List<Entities.ItemEntity>> {
        return performanceMonitoringRepository.monitorSingle("ItemUseCase#getTargetItemList_2") {
            // Converts whatever collection the repository emits into a List to match the declared
            // return type.
            itemRepository.getTargetItemList(collectionId).map { it.toList() }
        }
    }

    /**
     * collectionIdListでそれに紐づくItemをまとめて返す
     */
    fun getTargetItemListByCollectionId(collectionIdList: List<CollectionId>): Single<List<Entities.ItemEntity>> {
        return performanceMonitoringRepository.monitorSingle("ItemUseCase#getTargetItemList_3") {
            // The repository takes raw values, so each CollectionId is unwrapped first.
            itemRepository.getTargetItemListByCollectionId(collectionIdList.map { it.value })
        }
    }

    /**
     * Aidリストで一致するItemをまとめて返す
     */
    fun getTargetItemListByAidList(aidList: List<String>): Single<List<Entities.ItemEntity>> {
        return performanceMonitoringRepository.monitorSingle("ItemUseCase#getTargetItemList_4") {
            itemRepository.queryAidMatchItemList(aidList)
        }
    }

    /**
     * Aidで一致するItemを返す
     */
    fun queryItemByAid(aid: AId): Single<BookItem> {
        return performanceMonitoringRepository.monitorSingle("item_v1テーブル検索") {
            itemRepository.queryItemByAId(aid)
        }
    }
    /**
     * 書籍情報をIDで取得する
     *
     * @param itemId 書籍ID
     *
     * @return 書籍情報
     */
    fun queryItemById(itemId: ItemId): Single<BookItem> {
        return performanceMonitoringRepository.monitorSingle("ItemUseCase#queryItem_2") {
            // Single.create defers the repository query until subscription, so the lookup runs at
            // subscribe time, not when queryItemById is called.
            Single.create {
                val result = itemRepository.queryItem(itemId)
                if (result != null) {
                    it.onSuccess(result)
                } else {
                    // A null result fails the Single with a RuntimeException naming the ItemId, so
                    // callers handle onError rather than an empty value.
                    it.onError(RuntimeException("ItemId ${itemId} Not Found"))
                }
            }
        }
    }
}
