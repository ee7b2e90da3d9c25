package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel

/**
 * Labels come from recommendStoreLabels (the sale's remaining time and completion), and the button
 * from productButtonType, which is not given store. Both differ from the other recommend mappers.
 * The name drops the "limited-time free" tags the store puts in front of free items.
 */
class RecommendItemCellMapper(
    private val dicuc: DisplayItemCellUseCase,
    private val store: GetRecommendResponse.Store,
    private val info: ProductItemInfo,
    private val map: Map<String, String>
) : (Pair<Entities.ItemEntity?, Entities.LicenseEntity?>) -> ItemCellViewModel {
    override fun invoke(pair: Pair<Entities.ItemEntity?, Entities.LicenseEntity?>): ItemCellViewModel {
        val item = pair.first
        val license = pair.second
        val labels = dicuc.recommendStoreLabels(store)
        val button = dicuc.productButtonType(info, item, license)

        return ItemCellViewModel.createRecommendFree(
            thumbnailUrl = store.imgUrl ?: "",
            name = dicuc.removeLimitedTimeTags(info.contentInfo?.itemName),
            aId = store.itemId?.let(::AId),
            itemId = null,
            rentalLabel = labels.first,
            workClassificationLabel = labels.second,
            button = button,
            supportedFileFormatMap = map
        )
    }
}
