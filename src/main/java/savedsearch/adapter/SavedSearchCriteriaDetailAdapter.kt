/*
 * Nested adapter for the detail rows under one parent criteria row, chosen by parentPosition. Row
 * count and binding come from the presenter for that parent, and setParentPosition points an
 * existing instance at another parent.
 */
package savedsearch.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.presenter.SavedSearchCriteriaListPresenter
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.viewmodel.SavedSearchCriteriaDetailItemViewModel

class SavedSearchCriteriaDetailAdapter(
    private val presenter: SavedSearchCriteriaListPresenter,
    private var parentPosition: Int
) : ListAdapter<SavedSearchCriteriaDetailItemViewModel, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<SavedSearchCriteriaDetailItemViewModel>() {
            override fun areItemsTheSame(oldItem: SavedSearchCriteriaDetailItemViewModel, newItem: SavedSearchCriteriaDetailItemViewModel): Boolean =
                oldItem.collectionId == newItem.collectionId
            override fun areContentsTheSame(oldItem: SavedSearchCriteriaDetailItemViewModel, newItem: SavedSearchCriteriaDetailItemViewModel): Boolean =
                oldItem == newItem
        }
    }

    fun setParentPosition(position: Int) {
        parentPosition = position
    }

    /**
     * Shows one row more than the presenter's detail count: with 3 details the adapter has 4 rows,
     * positions 0 to 3, and all of them are bound through bindDetailViewHolder.
     */
    override fun getItemCount(): Int = presenter.getDetailCount(parentPosition) + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        presenter.createDetailViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // If the presenter has no criteria at parentPosition, the holder is left unbound and keeps
        // whatever it showed before.
        val item = presenter.getSavedSearchCriteria(parentPosition)
        item?.let {
            presenter.bindDetailViewHolder(holder, position, it)
        }
    }
}
