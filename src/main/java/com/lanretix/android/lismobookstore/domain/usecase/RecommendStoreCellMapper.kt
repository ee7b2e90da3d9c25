/*
 * Maps a recommended store entry, plus the locally stored item and license the caller looked up,
 * into a cell. The outer class builds the read-finished cell, with labels from recommendLabels.
 * The nested Sale builds the sale cell, with prices, a discount rate and a remaining-time label.
 * Both get the button from recommendDownloadButtonType using the same store, info, item and
 * license.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellLabelType

class RecommendStoreCellMapper(
    private val dicuc: DisplayItemCellUseCase,
    private val store: GetRecommendResponse.Store,
    private val info: ProductItemInfo,
    private val map: Map<String, String>
) : (Pair<Entities.ItemEntity?, Entities.LicenseEntity?>) -> ItemCellViewModel {
    override fun invoke(pair: Pair<Entities.ItemEntity?, Entities.LicenseEntity?>): ItemCellViewModel {
        val item = pair.first
        val license = pair.second
        val labels = dicuc.recommendLabels(store)
        // The button depends on store, info, the stored item and its license. A missing item or
        // license is passed through as null.
        val button = dicuc.recommendDownloadButtonType(store, info, item, license)

        // The name comes from store.title here, not from info as in RecommendContentCellMapper, so
        // this cell still has a name when contentInfo is missing.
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

    /**
     * Convert a recommended store entry into a cell with its prices, discount rate and promotion label.
     * The sale cell of the same store entry; the outer class builds the read-finished cell.
     */
    internal class Sale(
        private val useCase: DisplayItemCellUseCase,
        private val store: GetRecommendResponse.Store,
        private val info: ProductItemInfo,
        private val params: Map<String, String>,
    ) : (Pair<ItemEntity?, LicenseEntity?>) -> ItemCellViewModel {

        /**
         * Named arguments pass the same store, info, item and license that the outer class passes
         * positionally.
         */
        override fun invoke(value: Pair<ItemEntity?, LicenseEntity?>): ItemCellViewModel {
            val (item, license) = value
            val buttonType = useCase.recommendDownloadButtonType(
                recommendResponse = store,
                itemInfo = info,
                item = item,
                license = license,
            )
            // Prices arrive as strings, and toIntOrNull yields null for a missing, empty or
            // non-integer value such as "12.5". Example: price "1200" and promotionPrice "900"
            // give 1200 and 900.
            val promotionPrice = store.promotionPrice?.toIntOrNull()
            val oldPrice = store.price?.toIntOrNull()
            // A null price is shown as Price(0), but calculateDiscountRate receives the raw
            // nullable values, so it sees the missing price rather than 0. A null remaining-time
            // label falls back to Empty.
            return ItemCellViewModel.factory.createRecommendSale(
                imgUrl = store.imgUrl.orEmpty(),
                title = info.contentInfo?.itemName.orEmpty(),
                itemId = store.itemId?.let(::AId),
                onItemClicked = null,
                topLabel = useCase.displayCellUseCase.getSaleRemainLabel(
                    useCase.parseDate(store.promotionEndDt),
                    store.promotionStartDt,
                    store.isPromotion,
                ) ?: ItemCellLabelType.Empty(),
                oldPrice = ItemCellLabelType.Price(oldPrice ?: 0),
                newPrice = ItemCellLabelType.Price(promotionPrice ?: 0),
                rate = useCase.displayCellUseCase.calculateDiscountRate(
                    oldPrice,
                    promotionPrice,
                ),
                buttonType = buttonType,
                allImpParams = params,
            )
        }
    }
}
