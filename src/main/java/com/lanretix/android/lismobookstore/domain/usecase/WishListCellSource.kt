package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellLabelType
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import app.model.BrowserStatus
import app.type.CellSource
import enums.ItemNameOmission
import io.reactivex.rxjava3.core.Single

/**
 * Builds one wish list cell from a product info: the prices and the license or discount label of
 * its download (Dl001) device, the completion label of its series and the heart button, which is
 * the expired heart once the item's distribution has ended. Without contentInfo the texts are
 * empty and every label is Empty.
 */
class WishListCellSource(
    private val info: ProductItemInfo,
    private val dicuc: DisplayItemCellUseCase,
    private val map: Map<String, String>?
) : () -> Single<ItemCellViewModel> {

    override fun invoke(): Single<ItemCellViewModel> {
        return Single.fromCallable {
            val contentInfo = info.contentInfo
            val (leftPrice, rightPrice, label) = contentInfo?.let { dicuc.contentInfoLabels(it) }
                ?: Triple(ItemCellLabelType.Empty(), ItemCellLabelType.Empty(), ItemCellLabelType.Empty())
            val isComplete = dicuc.displayCellUseCase.isCompletedFlag(info.collectionInfo?.isCompleted)
            val isBrowserOnly = dicuc.displayCellUseCase.isBrowserOnly(
                contentInfo?.deviceInfoList?.find { it.deviceId == "Dl001" }?.deviceId
            )
            ItemCellViewModel(
                CellSource.WISH_LIST,
                contentInfo?.thumbnailFileUri ?: "",
                contentInfo?.itemName ?: "",
                ItemNameOmission.MAX_TWO_OMISSION_END,
                contentInfo?.aid?.let(::AId),
                null,
                listOf(
                    ItemCellElement.LeftPlaneText(leftPrice),
                    ItemCellElement.RightPlaneText(rightPrice),
                    ItemCellElement.LeftLabelText(label),
                    ItemCellElement.RightLabelText(dicuc.completeLabel(isComplete)),
                    ItemCellElement.Button(dicuc.heartButtonForProduct(info)),
                    ItemCellElement.Selected(false),
                ),
                map ?: emptyMap(),
                if (isBrowserOnly) BrowserStatus.ReadOnBrowserStatus.Browser else null,
            )
        }
    }
}
