/*
 * Binds one saved criteria or history word row. It sets the row text and attaches tap and delete
 * listeners that report the section kind and the position given at bind time.
 */
package app.searchcriteria.view

import android.view.View
import app.binding.SearchListWordBinding
import com.lanretix.android.lismobookstore.R
import app.model.SearchCriteriaKind

class SearchWordViewHolder(private val binding: SearchListWordBinding) :
    SearchCriteriaViewHolder(binding.root) {
    interface SearchWordListener {
        fun onItemTapped(kind: SearchCriteriaKind, position: Int)
        fun onItemRemoved(kind: SearchCriteriaKind, position: Int)
    }

    fun bindSearchWord(text: String) {
        binding.textSearchWord.text = text
    }

    /**
     * The position is captured when bound, so after items shift the row must be rebound or the
     * listener reports a stale index.
     */
    fun bindItemListener(listener: SearchWordListener, kind: SearchCriteriaKind, position: Int) {
        itemView.setOnClickListener {
            listener.onItemTapped(kind, position)
        }
    }

    fun bindRemoveListener(listener: SearchWordListener, kind: SearchCriteriaKind, position: Int) {
        binding.deleteButtonContainer.setOnClickListener {
            listener.onItemRemoved(kind, position)
        }
    }

    /**
     * Applies tablet-specific layout adjustments to the ViewHolder.
     */
    fun bindTabletLayout() {
        // Only ever sets the separator VISIBLE; on other devices it keeps its layout default.
        if(itemView.context.resources.getBoolean(R.bool.is_tablet)){
            binding.separateLine.visibility = View.VISIBLE
        }
    }
}
