/*
 * Callbacks an item cell uses to report taps, long presses, selection, check toggles and detail
 * taps, each passing its ItemCellViewModel.
 */
package app.cell.listener

import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel

interface ItemCellListener{
    fun onItemClicked(item: ItemCellViewModel)
    fun onItemLongClicked(item: ItemCellViewModel)
    fun onItemSelected(item: ItemCellViewModel)
    fun onItemCheckChanged(item: ItemCellViewModel, isChecked: Boolean)
    fun onItemDetailClicked(item: ItemCellViewModel)
}
