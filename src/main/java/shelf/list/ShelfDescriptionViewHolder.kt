/*
 * Holds a shelf_description_view row that is inflated into the parent and bound to no data.
 */
package shelf.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.R

class ShelfDescriptionViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.shelf_description_view, parent, false)
)
