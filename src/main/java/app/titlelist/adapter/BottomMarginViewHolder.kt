/*
 * Row holder that inflates a fixed bottom-margin layout into the title list, with no binding or
 * behaviour of its own.
 */
package app.titlelist.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.R

class BottomMarginViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_title_list_bottom_margin, parent, false)
)
