/*
 * Holds the search-criteria text view for one row and puts the optional click listener on the
 * whole row.
 */
package app.recommend.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binding.RecommendSearchCriteriaBinding

class RecommendSearchViewHolder(binding: RecommendSearchCriteriaBinding, clickListener: View.OnClickListener?) : RecyclerView.ViewHolder(binding.root) {
    var searchText: TextView = binding.recommendSearchText

    init {
        clickListener?.let {
            // A null listener leaves the row without a click handler.
            binding.root.setOnClickListener(it)
        }
    }
}
