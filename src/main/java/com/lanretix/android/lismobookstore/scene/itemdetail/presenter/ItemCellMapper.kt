/*
 * Maps each ItemEntity to a Single of its detail cell view model by delegating to the presenter's
 * displayItemCellUseCase, passing the aid comparison as the second argument.
 */
package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.core.SingleSource

class ItemCellMapper(private val presenter: ItemDetailPresenter) : (ItemEntity) -> SingleSource<out ItemCellViewModel> {
    override fun invoke(item: ItemEntity): SingleSource<out ItemCellViewModel> {
        // The flag is true only for the item whose aid equals presenter.aid.
        return presenter.displayItemCellUseCase.createItemDetailCell(item, item.aid == presenter.aid)
    }
}
