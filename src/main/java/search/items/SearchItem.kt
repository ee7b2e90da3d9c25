package search.items

import app.model.SearchConditions
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import scene.search.model.FilterViewModel
import scene.search.model.DescriptionViewModel

sealed class SearchItem {

    data class TitleCell(val viewModel: TitleCellViewModel) : SearchItem()

    /** [conditions]: the filter applied, which the row shows. */
    data class FilterItem(val viewModel: FilterViewModel, val conditions: SearchConditions? = null) : SearchItem()

    data class Description(val viewModel: DescriptionViewModel) : SearchItem()

    /**
     * Description compares only the row type, so two of these with the same type are equal whatever
     * else their view models hold. FilterItem compares the row type and the filter applied, so the
     * row is bound again when the filter changes. TitleCell compares the whole view model.
     */
    override fun equals(other: Any?): Boolean {
        return when(this) {
            is TitleCell -> other is TitleCell && this.viewModel == other.viewModel
            is FilterItem -> other is FilterItem && this.viewModel.type == other.viewModel.type && this.conditions == other.conditions
            is Description -> other is Description && this.viewModel.type == other.viewModel.type
        }
    }

    override fun hashCode(): Int {
        return when(this) {
            is TitleCell -> this.viewModel.hashCode()
            is FilterItem -> 31 * this.viewModel.type.hashCode() + this.conditions.hashCode()
            is Description -> this.viewModel.type.hashCode()
        }
    }

    /**
     * Identity check: titles match by collectionId, the other kinds by the row type. A title with the
     * same collectionId but changed content counts as the same item.
     */
    fun isSameItem(other: SearchItem): Boolean {
        return when(this) {
            is TitleCell -> other is TitleCell && this.viewModel.collectionId == other.viewModel.collectionId
            is FilterItem -> other is FilterItem && this.viewModel.type == other.viewModel.type
            is Description -> other is Description && this.viewModel.type == other.viewModel.type
        }
    }
}
