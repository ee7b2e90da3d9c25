/*
 * View holder for a criteria row without a nested list. It shows the criteria name and, in edit
 * mode, a selection indicator. A tap anywhere on the row toggles the model's selection in any
 * mode.
 */
package savedsearch.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binding.SavedSearchCriteriaNotExistsBinding
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.presenter.SavedSearchCriteriaListPresenter
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.viewmodel.SavedSearchCriteriaItemViewModel

class SavedSearchCriteriaViewHolder(
    private val binding: SavedSearchCriteriaNotExistsBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Leaving edit mode only hides the indicator; its selected state is left as it was.
     */
    fun bindSelection(isEditMode: Boolean, isSelected: Boolean) {
        if (isEditMode) {
            binding.checkedImageNotExistsCheck.isSelected = isSelected
            binding.checkedImageNotExistsCheck.visibility = View.VISIBLE
        } else {
            binding.checkedImageNotExistsCheck.visibility = View.GONE
        }
    }

    fun bindCriteriaName(name: String) {
        itemView.findViewById<TextView>(R.id.criteria).text = name
    }

    fun bindClickListener(viewModel: SavedSearchCriteriaItemViewModel, presenter: SavedSearchCriteriaListPresenter) {
        itemView.setOnClickListener {
            toggleSelection(viewModel, presenter)
        }
    }

    /**
     * The model is flipped before the presenter refreshes the list and the checked count. Unlike
     * the row with a nested list, no edit-check event is sent here.
     */
    private fun toggleSelection(model: SavedSearchCriteriaItemViewModel, presenter: SavedSearchCriteriaListPresenter) {
        model.isSelected = !model.isSelected
        presenter.updateFragmentList()
        presenter.updateCheckedCount()
    }
}
