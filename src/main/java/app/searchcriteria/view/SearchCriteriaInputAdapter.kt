package app.searchcriteria.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.scene.searchCriteriaInput.presenter.SearchCriteriaInputPresenter

/**
 * Adapter for displaying saved search criteria and search history in search criteria input screen.
 * Only responsible for displaying layout based on logic in presenter.
 */
class SearchCriteriaInputAdapter(
    private val presenter: SearchCriteriaInputPresenter
) : RecyclerView.Adapter<SearchCriteriaViewHolder>() {

    /**
     * Every callback delegates to the presenter, so item count, view types and binding must stay
     * consistent there.
     */
    override fun onBindViewHolder(holder: SearchCriteriaViewHolder, position: Int) {
        presenter.bindSearchViewHolder(holder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchCriteriaViewHolder {
        return presenter.createSearchViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return presenter.getSearchItemCount()
    }

    /**
     * The value returned here comes back to createSearchViewHolder as viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return presenter.getSearchItemViewType(position)
    }

}
