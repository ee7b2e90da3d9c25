/*
 * Serializable state for editing a shelf's title list: shelf type, sort order, display format,
 * items and two optional filter settings. A pending newFilterSetting takes priority over the
 * shelf's own setting, both when choosing the active setting and when reporting the filter state.
 */
package app.shelf.model

import app.viewmodel.DisplayChangeState
import app.viewmodel.DisplayFormat
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf.ShelfType
import sort.SortOrder
import java.io.Serializable

data class TitleListEditViewModel(
        val shelfType: ShelfType = ShelfType.MANUAL,
        val order: SortOrder = SortOrder.TITLE,
        val titleDisplayFormat: DisplayFormat = DisplayFormat.List,
        val itemList: ArrayList<Any> = arrayListOf(),
        var titleItemEditViewModelList: List<Entities.SimpleTitleEntity> = listOf(),
        /**
         * Current [FilterSetting]. Maybe null.
         */
        private val shelfFilterSetting: FilterSetting? = null,
        private val newFilterSetting: FilterSetting? = null
) : Serializable {

    /**
     * AUTO shelves count as filtered even when neither setting is present.
     */
    fun hasFilterSetting() = (newFilterSetting != null) || (shelfFilterSetting != null) || shelfType == ShelfType.AUTO

    /**
     * Returns true in exactly the cases handled below, so checking hasFilterSetting first avoids
     * the exception in the else branch.
     */
    fun getFilterState() = when {
        newFilterSetting != null -> DisplayChangeState.Changed
        shelfFilterSetting != null -> DisplayChangeState.Normal
        shelfType == ShelfType.AUTO -> DisplayChangeState.Normal
        else -> throw Exception()
    }

    /**
     * Null only when neither setting is present, which includes an AUTO shelf with no settings.
     */
    fun getActiveFilterSetting() = newFilterSetting ?: shelfFilterSetting

    fun getNewFilterSetting() = newFilterSetting
}
