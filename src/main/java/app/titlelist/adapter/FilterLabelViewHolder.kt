/*
 * Wraps a FilterLabelView created in code as a full-width list row of fixed height; the owner
 * binds a FilterSetting and switches the row between its normal and changed looks.
 */
package app.titlelist.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.scene.component.FilterLabelView

class FilterLabelViewHolder : RecyclerView.ViewHolder
{
    // itemView is the FilterLabelView passed to the super constructor, so this cast always holds.
    private val labelView : FilterLabelView = itemView as FilterLabelView

    constructor(parent : ViewGroup, listener : FilterLabelView.OnFilterClickListener): super(FilterLabelView(parent.context))
    {
        // Width -1 is MATCH_PARENT; the height comes from the filter_label_view_height dimension.
        labelView.layoutParams =
                parent.resources.getDimensionPixelSize(R.dimen.filter_label_view_height)
                        .let { height -> ViewGroup.LayoutParams(-1, height) }
        labelView.setOnClickListener(listener)
    }

    fun showChangedState()
    {
        labelView.setChangedView()
    }

    fun bindLabel(filterSetting: FilterSetting)
    {
        labelView.setLabel(filterSetting)
    }

    fun showNormalState()
    {
        labelView.setNormalView()
    }
}
