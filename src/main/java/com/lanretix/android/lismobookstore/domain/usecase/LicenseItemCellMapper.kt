/*
 * Maps an optional stored item and license pair to a ranking recommendation cell for the product
 * info given at construction. The title, thumbnail and id come from the product's content info,
 * and the rank comes from the constructor.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellButtonType
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel

/**
 * Combine the item entity with the matching license entity and convert them to a cell with a rank.
 */
internal class LicenseItemCellMapper(
	private val useCase: DisplayItemCellUseCase,
	private val info: ProductItemInfo,
	private val hasButton: Boolean,
	private val ranking: Int,
	private val params: Map<String, String>,
) : (Pair<ItemEntity?, LicenseEntity?>) -> ItemCellViewModel {

	override fun invoke(value: Pair<ItemEntity?, LicenseEntity?>): ItemCellViewModel {
		val (item, license) = value
		// Both labels are derived from the product info alone. The item and license from the pair
		// only affect the button.
		val labels = useCase.productLabels(info)
		return ItemCellViewModel.factory.createRecommendRanking(
			imgUrl = info.contentInfo?.thumbnailFileUri.orEmpty(),
			title = info.contentInfo?.itemName.orEmpty(),
			itemId = info.contentInfo?.aid?.let(::AId),
			onItemClicked = null,
			topLabel = labels.first,
			bottomLabel = labels.second,
			rank = ranking,
			buttonType = if (!hasButton) ItemCellButtonType.Empty() else {
				// When hasButton is false the cell gets an Empty button and the use case is not
				// consulted. Otherwise the button is chosen from the info, the item and the
				// license together.
				useCase.productButtonType(
					response = info,
					item = item,
					license = license,
				)
			},
			allImpParams = params,
		)
	}
}
