package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellLabelType
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel

/**
 * Convert a recommended store entry into a cell with its prices, discount rate and promotion label.
 */
internal class RecommendStoreCellMapper(
	private val useCase: DisplayItemCellUseCase,
	private val store: GetRecommendResponse.Store,
	private val info: ProductItemInfo,
	private val params: Map<String, String>,
) : (Pair<ItemEntity, LicenseEntity?>) -> ItemCellViewModel {

	override fun invoke(value: Pair<ItemEntity, LicenseEntity?>): ItemCellViewModel {
		val (item, license) = value
		val buttonType = useCase.getStoreButtonType(
			store = store,
			recommendedItem = info,
			item = item,
			license = license,
		)
		// Prices arrive as strings, and missing or non-numeric ones become null. The cell shows
		// such a price as 0, but the discount rate receives the nulls unchanged, so
		// calculateDiscountRate decides how a missing price is handled.
		val promotionPrice = store.promotionPrice?.toIntOrNull()
		val oldPrice = store.price?.toIntOrNull()
		// Image and item id come from the store entry, while the title comes from info. The top
		// label falls back to Empty when getSaleRemainLabel returns null.
		return ItemCellViewModel.factory.createRecommendSale(
			imgUrl = store.imgUrl.orEmpty(),
			title = info.contentInfo?.itemName.orEmpty(),
			itemId = store.itemId?.let(::AId),
			onItemClicked = null,
			topLabel = useCase.displayCellUseCase.getSaleRemainLabel(
				promotionEndDt = useCase.toPromotionEndMillis(store.promotionEndDt),
				promotionStartDt = store.promotionStartDt,
				isPromotion = store.isPromotion,
			) ?: ItemCellLabelType.Empty(),
			oldPrice = ItemCellLabelType.Price(oldPrice ?: 0),
			newPrice = ItemCellLabelType.Price(promotionPrice ?: 0),
			rate = useCase.displayCellUseCase.calculateDiscountRate(
				oldPrice = oldPrice,
				price = promotionPrice,
			),
			buttonType = buttonType,
			allImpParams = params,
		)
	}
}
