/*
 * Builds the recommend-for-you cell for one recommended store entry, given the item and license
 * the caller found in local storage, either of which may be null.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel

class RecommendContentCellMapper(
    private val dicuc: DisplayItemCellUseCase,
    private val store: GetRecommendResponse.Store,
    private val info: ProductItemInfo,
    private val map: Map<String, String>
) : (Pair<Entities.ItemEntity?, Entities.LicenseEntity?>) -> ItemCellViewModel {
    override fun invoke(pair: Pair<Entities.ItemEntity?, Entities.LicenseEntity?>): ItemCellViewModel {
        val item = pair.first
        val license = pair.second
        // Only the first two values of recommendLabels are used; RecommendStoreCellMapper makes
        // the same call.
        val labels = dicuc.recommendLabels(store)
        // Labels come from store, while the button also weighs info, the stored item and its
        // license, each of which may be missing.
        val button = dicuc.recommendDownloadButtonType(store, info, item, license)

        // Thumbnail and aId come from store but the name comes from info, so a missing contentInfo
        // gives an empty name even when store has a title. itemId is always null.
        return ItemCellViewModel.createRecommendForYou(
            thumbnailUrl = store.imgUrl ?: "",
            name = info.contentInfo?.itemName ?: "",
            aId = store.itemId?.let(::AId),
            itemId = null,
            rentalLabel = labels.first,
            workClassificationLabel = labels.second,
            button = button,
            supportedFileFormatMap = map
        )
    }
}
