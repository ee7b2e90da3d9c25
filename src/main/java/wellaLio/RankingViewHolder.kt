/*
 * Inflates the ranking item-list layout without attaching it to the parent, since RecyclerView
 * attaches each holder's view itself.
 */
package wellaLio

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanretix.android.lismobookstore.R

class RankingViewHolder(
    parent: ViewGroup
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(
            R.layout.view_holder_recommend_itemlist_ranking,
            parent,
            false
        )
)
