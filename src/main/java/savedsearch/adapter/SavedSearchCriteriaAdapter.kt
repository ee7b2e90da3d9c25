/*
 * RecyclerView adapter for saved search criteria that hands row count, view types, holder creation
 * and binding to the presenter. The ListAdapter base only supplies diffing through diffCallback.
 * Because getItemCount is overridden, the row count comes from the presenter, not from the
 * submitted list.
 */
package savedsearch.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.presenter.SavedSearchCriteriaListPresenter
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.viewmodel.SavedSearchCriteriaItemViewModel

class SavedSearchCriteriaAdapter(
    private val presenter: SavedSearchCriteriaListPresenter
) : ListAdapter<SavedSearchCriteriaItemViewModel, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<SavedSearchCriteriaItemViewModel>() {
            override fun areItemsTheSame(oldItem: SavedSearchCriteriaItemViewModel, newItem: SavedSearchCriteriaItemViewModel): Boolean {
                // Rows are the same item when their criteria ids match. If both rows have a null
                // searchCriteria, the comparison is null == null, so they count as the same item.
                return oldItem.searchCriteria?.criteriaId == newItem.searchCriteria?.criteriaId
            }
            // Any difference found by the model's equals makes DiffUtil rebind the row.
            override fun areContentsTheSame(oldItem: SavedSearchCriteriaItemViewModel, newItem: SavedSearchCriteriaItemViewModel): Boolean = oldItem == newItem
        }
    }

    override fun getItemCount(): Int = presenter.getCount()

    /**
     * The view type is the typeId of the presenter's row type for the position. createViewHolder must
     * accept every value this can return.
     */
    override fun getItemViewType(position: Int): Int = presenter.getViewType(position).typeId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        presenter.createViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        presenter.bindViewHolder(holder, position)
    }
}
