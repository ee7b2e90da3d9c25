/*
 * Binds the title row of a search criteria section. It sets the section's string resource as the
 * title and toggles binding.topSpace, which the saved criteria title always shows and the history
 * title shows only when isMoreShown is true.
 */
package app.searchcriteria.view

import android.view.View
import app.binding.SearchListHeaderBinding
import com.lanretix.android.lismobookstore.R

class SearchCriteriaTitleViewHolder(private val binding: SearchListHeaderBinding) :
    SearchCriteriaViewHolder(binding.root) {

    private fun setTitle(title: String) {
        binding.textSearchListTitle.text = title
    }

    /**
     * Shows the "more" button.
     */
    private fun showMoreButton() {
        binding.topSpace.visibility = View.VISIBLE
    }

    /**
     * Hides the "more" button.
     */
    private fun hideMoreButton() {
        // GONE removes topSpace from the layout entirely, unlike INVISIBLE, so the title moves up.
        binding.topSpace.visibility = View.GONE
    }

    /**
     * Populate title for saved search criteria section.
     */
    fun bindSavedSearchCriteriaTitle() {
        val text =
            itemView.context.getString(R.string.garrano_saved_search_criteria_title)
        setTitle(text)
        showMoreButton()
    }

    /**
     * Populate title for search history section.
     */
    fun bindSearchHistoryTitle(isMoreShown: Boolean) {
        val text =
            itemView.context.getString(R.string.garrano_search_history_title)
        setTitle(text)
        if (isMoreShown) {
            showMoreButton()
        } else {
            hideMoreButton()
        }
    }
}
