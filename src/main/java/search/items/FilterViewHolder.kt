/*
 * Shows the filter row of a search results list: a button that applies filters and a label that
 * summarizes the active filter and lets the user clear it. Both click handlers are set once, at
 * construction, and forward to the FilterListener. bind uses hasConditions to choose between two
 * states: the label shown with a count on the button, or the label hidden with the button reset to
 * its default look.
 */
package search.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.SearchResultFilterItemBinding
import app.model.SearchConditions
import app.model.SearchCriteria
import com.lanretix.android.lismobookstore.scene.component.FilterLabelView

class FilterViewHolder(val binding: SearchResultFilterItemBinding, val listener: FilterListener)
    : RecyclerView.ViewHolder(binding.root) {
    /**
     * Listeners are attached here rather than in bind, so rebinding the holder to another row
     * never stacks extra handlers.
     */
    init {
        with(binding) {
            filterSettingButtonView.setOnClickListener {
                listener.onApply()
            }
            filterLabelView.setOnClickListener(object : FilterLabelView.OnFilterClickListener {
                // A change click on the label clears the filter through onClear; it does not call
                // onApply.
                override fun onChangeClicked() {
                    listener.onClear()
                }

                override fun onSettingClicked() {
                }
            })
        }
    }

    /**
     * True when a filter object exists and any part differs from its empty state: a criteria type
     * other than FilterOptionNone, a non-empty category or flag set, or a keyword match other
     * than UNSPECIFIED. Null fields count as unset.
     */
    fun hasConditions(searchCriteria: SearchCriteria): Boolean {
        // No filter object means no conditions, so bind hides the label.
        val conditions = searchCriteria.searchFilter ?: return false
        // A null criteria type or FilterOptionNone falls through to the next checks.
        if (conditions.criteriaType.let { it != null && it !is SearchConditions.CriteriaType.FilterOptionNone }) {
            return true
        }
        if (conditions.categories?.isNotEmpty() == true) {
            return true
        }
        if (conditions.keywordMatch?.let { it != SearchConditions.KeywordMatch.UNSPECIFIED } == true) {
            return true
        }
        if (conditions.flags?.isNotEmpty() == true) {
            return true
        }
        return false
    }

    fun bind(searchCriteria: SearchCriteria) {
        if (hasConditions(searchCriteria)) {
            binding.filterLabelView.visibility = View.VISIBLE
            binding.filterLabelView.setChangedView()
            // searchFilter is non-null here because hasConditions returned true, so this block
            // always runs in this branch. The count that updateFilterLabel returns goes straight
            // to the button.
            searchCriteria.searchFilter?.let { conditions ->
                val conditionVariousValid = binding.filterLabelView.updateFilterLabel(conditions)
                binding.filterSettingButtonView.showFilterCount(conditionVariousValid)
            }
        } else {
            // GONE rather than INVISIBLE, so the hidden label takes no space in the row.
            binding.filterLabelView.visibility = View.GONE
            binding.filterSettingButtonView.showDefaultSetting()
        }
    }

    interface FilterListener {
        fun onApply()
        fun onClear()
    }
}
