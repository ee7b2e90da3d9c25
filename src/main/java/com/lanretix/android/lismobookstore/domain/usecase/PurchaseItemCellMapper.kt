package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellButtonType
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel

/**
 * Combine the item entity with the matching license entity and convert them to a cell whose labels depend on the item.
 */
internal class PurchaseItemCellMapper(
	private val useCase: DisplayItemCellUseCase,
	private val info: ProductItemInfo,
	private val hasButton: Boolean,
	private val params: Map<String, String>,
) : (Pair<ItemEntity?, LicenseEntity?>) -> ItemCellViewModel {

	override fun invoke(value: Pair<ItemEntity?, LicenseEntity?>): ItemCellViewModel {
		val (item, license) = value
		// The labels (the plan's remaining time and completion) are derived from info and the
		// stored item. The license from the pair is used only for the button.
		val labels = useCase.unlimitedLabels(
			response = info,
			item = item,
		)
		return ItemCellViewModel.factory.createRecommendUnlimited(
			imgUrl = info.contentInfo?.thumbnailFileUri.orEmpty(),
			title = info.contentInfo?.itemName.orEmpty(),
			itemId = info.contentInfo?.aid?.let(::AId),
			onItemClicked = null,
			topLabel = labels.first,
			bottomLabel = labels.second,
			buttonType = if (!hasButton) ItemCellButtonType.Empty() else {
				// This is reached only when hasButton is true. With no button, the license plays
				// no part in the cell.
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
