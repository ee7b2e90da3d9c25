/*
 * Draws one timeline row by hosting a freshly built ItemCellViewHolder inside the
 * layout_first_item container, followed by a divider line. Each bind empties that container, adds
 * the new cell view and then the divider, and binds the single model in list mode. A model
 * carrying the measure_fps key also starts a timeline frame-rate measurement.
 */
package kddi.timeline

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.type.CellListType
import app.type.ItemDecorationType
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewHolder
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import com.lanretix.android.lismobookstore.scene.timeline.presenter.TimelinePresenter
import app.usecase.MeasureFpsUseCase
class TimelineCellViewHolder(view: View) : TimelineBaseViewHolder(view) {

    private fun addItemView(itemView: View?) {
        this.itemView.findViewById<LinearLayout>(R.id.layout_first_item)
            ?.addView(itemView)
    }

    /**
     * Appends a full-width divider whose height is the shelf_list_frame_width dimension, inset by
     * the start and end content margins; the casts hold because LinearLayout.LayoutParams extends
     * MarginLayoutParams.
     */
    private fun addShelfDividers() {
        val dividerView = View(itemView.context)
        val context = itemView.context

        dividerView.apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                context.resources.getDimensionPixelSize(R.dimen.shelf_list_frame_width)
            )
            setBackgroundResource(R.color.shelf_list_item_border_color)
            (layoutParams as ViewGroup.MarginLayoutParams).marginStart =
                context.resources.getDimensionPixelSize(R.dimen.garrano_common_list_content_margin_size)
            (layoutParams as ViewGroup.MarginLayoutParams).marginEnd =
                context.resources.getDimensionPixelSize(R.dimen.garrano_common_list_content_end_margin_size)
        }

        itemView.findViewById<LinearLayout>(R.id.layout_first_item)
            ?.addView(dividerView)
    }

    fun clearItemViews() {
        itemView.findViewById<LinearLayout>(R.id.layout_first_item)
            ?.removeAllViews()
    }

    fun bind(
        parent: ViewGroup,
        presenter: TimelinePresenter,
        model: ItemCellViewModel,
        measureFpsUseCase: MeasureFpsUseCase,
        onLoadFinished: (Boolean) -> Unit
    ) {
        // Clearing first keeps a recycled holder from stacking the previous cell and divider next
        // to the new ones.
        clearItemViews()
        val cellViewHolder = ItemCellViewHolder(parent, presenter)
        addItemView(cellViewHolder.itemView)
        addShelfDividers()
        cellViewHolder.bindViewModels(
            listOf(model),
            ItemDecorationType.NONE,
            CellListType.LIST,
            1,
            null,
            4,
            false,
            onLoadFinished
        )
        // Only the key's presence is tested; its value is ignored.
        if (model.map.containsKey("measure_fps")) {
            measureFpsUseCase.measure(MeasureFpsUseCase.FpsMeasureType.DISPLAY_TIMELINE)
        }
    }
}
