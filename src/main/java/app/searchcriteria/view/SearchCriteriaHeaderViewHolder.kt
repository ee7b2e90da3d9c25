/*
 * Draws the expand and collapse icons of a search criteria section footer and forwards taps on it.
 * bindHeaderState picks the icon visibility from the ExpandState and the section kind. For saved
 * criteria it also reads the current saved list size from the repository on each bind.
 * bindHeaderClick reports only the section kind, so the listener decides what the tap toggles.
 */
package app.searchcriteria.view

import android.view.View
import app.binding.SearchListFooterBinding
import com.lanretix.android.lismobookstore.data.repositoryimplementation.SavedSearchCriteriaListRepositoryImpl
import app.state.ExpandState
import app.model.SearchCriteriaKind

class SearchCriteriaHeaderViewHolder(
    private val binding: SearchListFooterBinding
) : SearchCriteriaViewHolder(binding.root) {
    companion object

    /**
     * Receives the kind captured at bind time, so one listener can serve both sections.
     */
    interface HeaderActionListener {
        fun onHeaderActionClick(searchCriteriaKind: SearchCriteriaKind)
    }

    /**
     * Binds header UI according to expand state.
     */
    fun bindHeaderState(
        expandState: ExpandState,
        searchCriteriaKind: SearchCriteriaKind
    ) {
        // States other than COLLAPSED and EXPANDED leave the icons untouched, so a recycled row
        // keeps whatever it showed last.
        when (expandState) {
            ExpandState.COLLAPSED -> {
                showCollapsedState(searchCriteriaKind)
            }

            ExpandState.EXPANDED -> {
                showExpandedState(searchCriteriaKind)
            }

            else -> Unit
        }
    }

    /**
     * Binds header click and forwards the interaction to the listener.
     */
    fun bindHeaderClick(
        listener: HeaderActionListener,
        searchCriteriaKind: SearchCriteriaKind
    ) {
        // The whole row is the click target, not just the icons.
        itemView.setOnClickListener {
            listener.onHeaderActionClick(searchCriteriaKind)
        }
    }

    /**
     * Updates the footer UI to show the collapsed state.
     */
    private fun showCollapsedState(kind: SearchCriteriaKind) {
        when (kind) {
            SearchCriteriaKind.SavedSearchCriteria -> {
                // blockingGet waits on the calling thread for the list. With 3 or fewer saved
                // items the expand icon is INVISIBLE, so it keeps its space but is not drawn; with
                // 4 items it becomes VISIBLE.
                if (SavedSearchCriteriaListRepositoryImpl.getSavedSearchCriteriaList().blockingGet().size <= 3) {
                    binding.toExpandIcon.visibility = View.INVISIBLE
                    binding.toCollapseIcon.visibility = View.GONE
                } else {
                    binding.toExpandIcon.visibility = View.VISIBLE
                    binding.toCollapseIcon.visibility = View.GONE
                }
            }
            // History ignores the item count and always offers expand.
            SearchCriteriaKind.SearchHistory -> {
                binding.toExpandIcon.visibility = View.VISIBLE
                binding.toCollapseIcon.visibility = View.GONE
            }
            else -> Unit
        }
    }

    /**
     * Updates the footer UI to show the expanded state.
     */
    private fun showExpandedState(kind: SearchCriteriaKind) {
        when (kind) {
            SearchCriteriaKind.SavedSearchCriteria -> {
                // Uses the same threshold as the collapsed case: with 3 or fewer items the
                // collapse icon keeps its space but stays hidden, and with more it is shown.
                if (SavedSearchCriteriaListRepositoryImpl.getSavedSearchCriteriaList().blockingGet().size <= 3) {
                    binding.toExpandIcon.visibility = View.GONE
                    binding.toCollapseIcon.visibility = View.INVISIBLE
                } else {
                    binding.toExpandIcon.visibility = View.GONE
                    binding.toCollapseIcon.visibility = View.VISIBLE
                }
            }

            SearchCriteriaKind.SearchHistory -> {
                binding.toExpandIcon.visibility = View.GONE
                binding.toCollapseIcon.visibility = View.VISIBLE
            }

            else -> Unit
        }
    }
}
