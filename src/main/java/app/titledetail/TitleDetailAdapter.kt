package app.titledetail

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.type.CellListType
import app.type.ItemDecorationType
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewHolder
import com.lanretix.android.lismobookstore.scene.titledetail.TitleDetailPresenter
import titledetail.TitleDetailTab

/**
 * The title's volumes on the title detail sheet, one list cell a row, in the order of the
 * presenter's itemCells. It holds no data of its own, so the sheet's notify calls redraw what the
 * presenter has now. The presenter handles the taps on the cells (it is the cells' listener).
 */
class TitleDetailAdapter(val presenter: TitleDetailPresenter) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return presenter.itemCells.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemCellViewHolder(parent, presenter)
    }

    /**
     * The first row gets the top decoration and the last the bottom one; a single row gets both.
     * A position past the end (the list shrank before the redraw) binds nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cell = presenter.itemCells.getOrNull(position) ?: return
        val count = presenter.itemCells.size
        val decorationType = when {
            count == 1 -> ItemDecorationType.TOP_BOTTOM
            position == 0 -> ItemDecorationType.TOP
            position == count - 1 -> ItemDecorationType.BOTTOM
            else -> ItemDecorationType.MIDDLE
        }
        (holder as? ItemCellViewHolder)?.bindViewModels(
            listOf(cell), decorationType, CellListType.LIST, 1, TitleDetailTab.ALL
        )
    }
}
