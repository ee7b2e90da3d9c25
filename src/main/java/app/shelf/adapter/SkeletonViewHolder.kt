/*
 * Placeholder row that uses the same thumbnail-only layout and fills its cover view with the
 * skeleton colour, then sets it blinking.
 */
package app.shelf.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.startBlinking
import com.lanretix.android.lismobookstore.R

class SkeletonViewHolder(
    parent: ViewGroup
) : RecyclerView.ViewHolder(
    LayoutInflater
        .from(parent.context)
        .inflate(R.layout.readfinished_item_thumbnail_only, parent, false)
) {

    fun showSkeleton() {
        // Both calls are null-safe, so a layout without cover_image shows nothing and does not
        // throw.
        val coverView = itemView.findViewById<ImageView>(R.id.cover_image)
        coverView?.setBackgroundColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.shelf_skeleton_color
            )
        )

        coverView?.startBlinking()
    }
}
