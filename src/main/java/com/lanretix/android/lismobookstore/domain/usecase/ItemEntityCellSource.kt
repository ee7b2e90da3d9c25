/*
 * Turns one stored library item into an item-detail cell. invoke wraps an ItemCellViewModel built
 * from the entity's fields: absent text falls back to empty strings and absent ids to null. flag
 * decides whether the remove button shows, and map is handed to the cell as given.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.core.Single

class ItemEntityCellSource(
    private val entity: Entities.ItemEntity,
    private val dicuc: DisplayItemCellUseCase,
    private val flag: Boolean,
    private val map: Map<String, String>
) : () -> Single<ItemCellViewModel> {

    override fun invoke(): Single<ItemCellViewModel> {
        // Single.just takes a value that is already built, so the tag cleanup and cell
        // construction run when invoke is called, not when the Single is subscribed.
        return Single.just(
            ItemCellViewModel.createItemDetail(
                thumbnailUrl = entity.thumbnailFileUri ?: "",
                name = entity.contentsName ?: "",
                aId = entity.aid?.let(::AId),
                itemId = entity.itemId?.let { itemId ->
                    ItemId(itemId.toLong())
                },
                // Line break tags become newlines, then the remaining markup tags are dropped.
                description = dicuc.removeHtmlTags(
                    dicuc.convertLineBreaks(
                        entity.shortDescription
                    )
                ),
                isRemoveButtonVisible = flag,
                supportedFileFormatMap = map
            )
        )
    }
}
