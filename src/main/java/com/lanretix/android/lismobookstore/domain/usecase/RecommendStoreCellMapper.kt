package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel

/**
 * Builds a read-finished cell. Image, title and aId come from store rather than from the item
 * entity or info, and itemId is always null.
 */
class RecommendStoreCellMapper(
    private val dicuc: DisplayItemCellUseCase,
    private val store: GetRecommendResponse.Store,
    private val info: ProductItemInfo,
    private val map: Map<String, String>
) : (Pair<Entities.ItemEntity, Entities.LicenseEntity?>) -> ItemCellViewModel {
    override fun invoke(pair: Pair<Entities.ItemEntity, Entities.LicenseEntity?>): ItemCellViewModel {
        val item = pair.first
        val license = pair.second
        val labels = dicuc.createStoreLabels(store)
        // The button depends on store, info, the item and its license. A null license is passed
        // through unchanged.
        val button = dicuc.createStoreButtonType(store, info, item, license)

        return ItemCellViewModel.createReadFinished(
            thumbnailUrl = store.imgUrl ?: "",
            name = store.title ?: "",
            aId = store.itemId?.let(::AId),
            itemId = null,
            rentalLabel = labels.first,
            workClassificationLabel = labels.second,
            button = button,
            supportedFileFormatMap = map
        )
    }
}
