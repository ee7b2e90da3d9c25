/*
 * Shared supertype of the timeline row holders, adding nothing to RecyclerView.ViewHolder.
 */
package kddi.timeline

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class TimelineBaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
