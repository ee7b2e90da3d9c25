/*
 * Builds the add-to-wishlist cell for a product returned by the store API. invoke defers the work
 * into Single.create, and the companion emitCell does the mapping and pushes the single result
 * into the emitter it is given. When contentInfo is absent, every label is Empty, the text fields
 * are empty strings, aId is null and the browser check receives null.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellLabelType
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter

class ProductItemCellSource(
    private val info: ProductItemInfo,
    private val dicuc: DisplayItemCellUseCase,
    private val map: Map<String, String>
) : () -> Single<ItemCellViewModel> {

    override fun invoke(): Single<ItemCellViewModel> {
        // Unlike Single.just, the cell is built again on each subscription. An exception thrown
        // while building reaches the subscriber as an error through Single.create.
        return Single.create { emitter ->
            emitCell(info, dicuc, map, emitter)
        }
    }

    companion object {
        /**
         * Calls onSuccess once and never calls onError itself. The deviceId passed to
         * isBrowserOnly is either exactly "Dl001" or null, because find returns only a device
         * whose id equals that literal, and it gives null when the list or contentInfo is missing.
         */
        fun emitCell(
            info: ProductItemInfo,
            dicuc: DisplayItemCellUseCase,
            map: Map<String, String>,
            emitter: SingleEmitter<ItemCellViewModel>
        ) {
            // contentInfoLabels runs only when contentInfo is present. The Triple order is the
            // left and right price slots and the license or discount label, as unpacked below.
            val labels = info.contentInfo
                ?.let { dicuc.contentInfoLabels(it) }
                ?: Triple(
                    ItemCellLabelType.Empty(),
                    ItemCellLabelType.Empty(),
                    ItemCellLabelType.Empty()
                )

            val rentalLabel = labels.first
            val workClassLabel = labels.second
            val unlimitedLabel = labels.third

            // itemId is always null here. An item without a download (Dl001) device entry can
            // only be read in the browser.
            emitter.onSuccess(
                ItemCellViewModel.createAddWishList(
                    thumbnailUrl = info.contentInfo?.thumbnailFileUri ?: "",
                    name = info.contentInfo?.itemName ?: "",
                    aId = info.contentInfo?.aid?.let(::AId),
                    itemId = null,
                    rentalLabel = rentalLabel,
                    workClassificationLabel = workClassLabel,
                    unlimitedLabel = unlimitedLabel,
                    isBrowserOnlyItem = dicuc.displayCellUseCase.isBrowserOnly(
                        info.contentInfo?.deviceInfoList?.find { it.deviceId == "Dl001" }?.deviceId
                    ),
                    supportedFileFormatMap = map
                )
            )
        }
    }
}
