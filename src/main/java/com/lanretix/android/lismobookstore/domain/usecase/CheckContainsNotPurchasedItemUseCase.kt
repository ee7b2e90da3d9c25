package com.lanretix.android.lismobookstore.domain.usecase

import app.repository.ItemRepository
import app.repository.LockStatusStore
import app.repository.TitleRepository
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single

/**
 * タイトルに未購入の巻が含まれるかの判定
 *
 * An item on the shelf that was not bought (a free sample or a volume of an unlimited plan) is
 * kept with unPurchaseFlg 1. A title whose collection has such an item contains not purchased
 * items (YES); a title with none of them, or with no item at all, does not (NO).
 */
class CheckContainsNotPurchasedItemUseCase(
    private val lockStatusRepository: LockStatusStore,
    private val titleRepository: TitleRepository,
    private val itemRepository: ItemRepository
) {

    enum class Result {
        YES,
        NO
    }

    /** Emits the collection with its result. */
    fun execute(collectionId: CollectionId): Single<Pair<CollectionId, Result>> =
        itemRepository.queryCollectionMatchItem(collectionId.value)
            .map { items ->
                val result = if (items.any { it.unPurchaseFlg == 1 }) Result.YES else Result.NO
                collectionId to result
            }
}
