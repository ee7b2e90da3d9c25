/*
 * Renders a shelf-style timeline row the same way as TimelineCellViewHolder: a new
 * ItemCellViewHolder is created on every bind, its view is placed into layout_first_item, and a
 * divider is appended after it. The single model is bound in list mode with no decoration, and
 * completion is reported through onImageLoaded; a measure_fps key in the model's map triggers a
 * timeline FPS measurement.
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
class TimelineShelfCellViewHolder(view: View): TimelineBaseViewHolder(view) {

    private fun addItemView(itemView: View?) {
        this.itemView.findViewById<LinearLayout>(R.id.layout_first_item)?.addView(itemView)
    }

    private fun addShelfDividers() {
        // Divider view spanning the parent's width, with shelf_list_frame_width as its height and
        // the content margins as its start and end insets.
        val flurry = View(itemView.context)
        flurry.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                itemView.context.resources.getDimensionPixelSize(R.dimen.shelf_list_frame_width)
            )
        flurry.setBackgroundResource(R.color.shelf_list_item_border_color)
        (flurry.layoutParams as ViewGroup.MarginLayoutParams).marginStart =
            itemView.context.resources.getDimensionPixelSize(R.dimen.garrano_common_list_content_margin_size)
        (flurry.layoutParams as ViewGroup.MarginLayoutParams).marginEnd =
            itemView.context.resources.getDimensionPixelSize(R.dimen.garrano_common_list_content_end_margin_size)
        itemView.findViewById<LinearLayout>(R.id.layout_first_item)?.addView(flurry)
    }

    /**
     * Private here, so only bind empties the container; a layout without layout_first_item makes
     * it do nothing.
     */
    private fun clearItemViews() {
        itemView.findViewById<LinearLayout>(R.id.layout_first_item)?.removeAllViews()
    }

    fun bind(parent: ViewGroup,
             timelinePresenter: TimelinePresenter,
             itemCellViewModel: ItemCellViewModel,
             measureFpsUseCase: MeasureFpsUseCase,
             onImageLoaded: (Boolean) -> Unit) {
        clearItemViews()
        val shelfCellViewHolder = ItemCellViewHolder(parent,timelinePresenter)
        addItemView(shelfCellViewHolder.itemView)
        // Added after the cell view, so it follows the cell in the container's child order.
        addShelfDividers()
        shelfCellViewHolder.bindViewModels(
            listOf(itemCellViewModel),
            ItemDecorationType.NONE,
            CellListType.LIST,
            1,
            null,
            4,
            false,
            onImageLoaded)
        if (itemCellViewModel.map.containsKey("measure_fps")) {
            measureFpsUseCase.measure(MeasureFpsUseCase.FpsMeasureType.DISPLAY_TIMELINE)
        }
    }

}
