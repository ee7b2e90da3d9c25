/*
 * Shows a nullable list of SearchCriteriaModel as RecyclerView rows, each inflated into a
 * RecommendSearchViewHolder that shares one clickListener. Binding sets the row text, stores the
 * model on the row view, pads each row by position, and wraps the bind of position 0 in a
 * measurement from measureFpsUseCase.
 */
package app.recommend.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.R
import app.binding.RecommendSearchCriteriaBinding
import app.recommend.SearchCriteriaModel
import app.usecase.MeasureFpsUseCase
import app.usecase.MeasureFpsUseCase.DisplayEvent
class RecommendAdapter(
    var items: List<SearchCriteriaModel>?,
    val clickListener: View.OnClickListener?,
    private val measureFpsUseCase: MeasureFpsUseCase
) :
    RecyclerView.Adapter<RecommendSearchViewHolder>() {

    override fun onBindViewHolder(holder: RecommendSearchViewHolder, position: Int) {
        // A null list binds nothing, and the size check skips a stale position, leaving the
        // holder's earlier content.
        items?.run {
            if (size > position) {
                // Start and stop bracket only the bind of position 0, so each rebind of the first
                // row starts a new measurement.
                if (position == 0) {
                    measureFpsUseCase.startMeasure(DisplayEvent.DISPLAY_RECOMMEND_SAVED_SEARCH)
                }
                // The tag is set on itemView, the view the holder gives clickListener.
                this[position].let { item ->
                    holder.itemView.tag = item
                    holder.searchText.text = item.text
                }
                if (position == 0) {
                    measureFpsUseCase.stopMeasure(DisplayEvent.DISPLAY_RECOMMEND_SAVED_SEARCH)
                }
                val sideNormalMargin = holder.itemView.resources.getDimensionPixelSize(R.dimen.recommend_card_normal_edge_padding)
                val edgeNormalMargin = holder.itemView.resources.getDimensionPixelSize(R.dimen.recommend_card_normal_edge_padding)
                val edgeGapMargin = holder.itemView.resources.getDimensionPixelSize(R.dimen.recommend_card_search_normal_gap_padding)
                // The first matching branch wins, so a single row gets position-0 padding; with
                // three rows, 0 gets side/gap, 1 gap/gap, 2 gap/edge.
                when (position) {
                    0 -> holder.itemView.setPadding(sideNormalMargin, 0, edgeGapMargin, 0)
                    itemCount - 1 -> holder.itemView.setPadding(
                        edgeGapMargin,
                        0,
                        edgeNormalMargin,
                        0
                    )
                    else -> holder.itemView.setPadding(edgeGapMargin, 0, edgeGapMargin, 0)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendSearchViewHolder {
        val binding =
            RecommendSearchCriteriaBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RecommendSearchViewHolder(binding, clickListener)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return items?.size ?: 0
    }
}
