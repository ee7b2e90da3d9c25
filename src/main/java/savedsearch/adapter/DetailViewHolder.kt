package savedsearch.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.loadImage
import app.ui.startBlinking
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.presenter.SavedSearchCriteriaListPresenter
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.viewmodel.SavedSearchCriteriaDetailItemViewModel
import com.lanretix.android.lismobookstore.scene.savedsearchcriterialist.viewmodel.SavedSearchCriteriaItemViewModel

/**
 * 保存された検索条件の横リストの1セル
 *
 * A cell shows one of three states: a title's thumbnail, a blinking placeholder while the
 * results load, or the trailing "see all" cell that opens the criteria's search result.
 */
class DetailViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater
        .from(parent.context)
        .inflate(R.layout.saved_search_criteria_detail_item, parent, false)
) {

    /** セルの表示状態 */
    enum class DetailState {
        /** サムネイル */
        THUMBNAIL,

        /** 読み込み中 */
        LOADING,

        /** すべて見る */
        ALL_READ
    }

    private val thumbnailImage: ImageView = itemView.findViewById(R.id.thumbnail_image)
    private val loadingView: View = itemView.findViewById(R.id.saved_search_criteria_detail_loading)
    private val allReadView: View = itemView.findViewById(R.id.saved_search_criteria_detail_all_read)

    /**
     * Binds the "see all" cell: outside edit mode a tap opens the search result of the row's
     * criteria and logs the watch-all event. A row without criteria does nothing.
     */
    fun bind(itemViewModel: SavedSearchCriteriaItemViewModel, presenter: SavedSearchCriteriaListPresenter) {
        itemView.setOnClickListener {
            if (!presenter.isEditMode()) {
                itemViewModel.searchCriteria?.let { criteria ->
                    presenter.onCriteriaClick(criteria)
                    presenter.sendWatchAllEvent()
                }
            }
        }
    }

    /**
     * Shows only the view of the given state. For THUMBNAIL the image at imageUrl is loaded and
     * onDisplayed, when given, is told whether it loaded.
     */
    fun setState(state: DetailState, imageUrl: String? = null, onDisplayed: ((Boolean) -> Unit)? = null) {
        loadingView.clearAnimation()
        // The thumbnail keeps its space so that the cell size does not change between states.
        thumbnailImage.visibility = if (state == DetailState.THUMBNAIL) View.VISIBLE else View.INVISIBLE
        loadingView.visibility = if (state == DetailState.LOADING) View.VISIBLE else View.GONE
        allReadView.visibility = if (state == DetailState.ALL_READ) View.VISIBLE else View.GONE
        when (state) {
            DetailState.THUMBNAIL -> {
                itemView.setOnClickListener(null)
                thumbnailImage.loadImage(itemView.context, imageUrl, completion = ThumbnailLoadCallback(onDisplayed, this))
            }

            DetailState.LOADING -> {
                itemView.setOnClickListener(null)
                loadingView.startBlinking()
            }

            DetailState.ALL_READ -> {
                // The click set by bind stays.
            }
        }
    }

    /** A tap on the thumbnail opens the title, outside edit mode only. */
    fun bindClickListener(detailItem: SavedSearchCriteriaDetailItemViewModel, presenter: SavedSearchCriteriaListPresenter) {
        val listener = DetailClickListener(presenter, detailItem)
        itemView.setOnClickListener { listener.onClick(it) }
    }
}
