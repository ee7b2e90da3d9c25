package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellLabelType
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import app.util.CalendarUtil

/**
 * Builds a sale cell from the sale entity. The item list only supplies the one-shot flag from its
 * first element, and an empty list gives false.
 */
class SaleItemCellMapper(
    private val sale: Entities.SaleEntity,
    private val dicuc: DisplayItemCellUseCase,
    private val map: Map<String, String>
) : (List<Entities.ItemEntity>) -> ItemCellViewModel {

    override fun invoke(itemList: List<Entities.ItemEntity>): ItemCellViewModel {
        // An absent or unparsable end date becomes 0 before getSaleRemainLabel. A null label is
        // replaced by Empty below.
        val saleDate = CalendarUtil.parseDateString(sale.endDate ?: "")
            ?.timeInMillis ?: 0L
        val saleLabel = dicuc.displayCellUseCase
            .getSaleRemainLabel(saleDate)
        val itemEntity = itemList.firstOrNull()

        // Missing price, discounted price and discount rate each default to 0. aId comes from the
        // sale; the browser-only check reads the stored item, and a sale item not in the library
        // counts as downloadable.
        return ItemCellViewModel.createInfoSale(
            thumbnailUrl = sale.imageUrl ?: "",
            name = sale.contentsName ?: "",
            aId = sale.aid?.let(::AId),
            itemId = null,
            isOneShot = itemEntity?.privateFlg == 1,
            saleLabel = saleLabel ?: ItemCellLabelType.Empty(),
            price = ItemCellLabelType.Price(sale.price ?: 0),
            discountedPrice = ItemCellLabelType.Price(sale.discountedPrice ?: 0),
            saleRate = sale.discountRate ?: 0,
            isNew = sale.isNew == 1,
            isBrowserOnlyItem = itemEntity != null && dicuc.displayCellUseCase.isBrowserOnly(itemEntity.deviceId),
            supportedFileFormatMap = map
        )
    }
}
