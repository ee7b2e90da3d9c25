/*
 * Row holder for a read-finished book: it inflates the thumbnail-only layout and loads the cover.
 * On a tap it selects the book together with its collection, then runs the action that fits the
 * screen the list came from.
 */
package app.shelf.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.bookdetail.ReadFinishedPresenter
import app.readfinished.ReadFinishedItemViewModel
import app.ui.loadImage
import app.ui.setOnSingleClickAction
import com.lanretix.android.lismobookstore.R

class ThumbnailViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater
        .from(parent.context)
        .inflate(R.layout.readfinished_item_thumbnail_only, parent, false)
) {

    // Chooses the follow-up action by the id of the screen the list was opened from
    fun handleAction(presenter: ReadFinishedPresenter) {
        // With no source screen id, or an id other than the three below, a tap only selects the
        // item.
        presenter.getSourceScreenId()?.let {
            when (it) {
                "1030210066" ->
                    presenter.openSelectedItem()

                "1030210067" ->
                    presenter.openSelectedCollection()

                "1030210070" ->
                    presenter.openSelectedItemDetail()
            }
        }
    }

    fun bindClick(viewModel: ReadFinishedItemViewModel, presenter: ReadFinishedPresenter) {
        itemView.setOnSingleClickAction {
            // Selection runs first, so the action chosen in handleAction works on this row's id
            // and collection id.
            presenter.selectItem(viewModel.id.value, viewModel.collectionId.value)
            handleAction(presenter)
        }
    }

    fun loadThumbnail(thumbnailPath: String) {
        // If the cover_image view is missing, no image is loaded.
        itemView.findViewById<ImageView>(R.id.cover_image)
            ?.let { imageview ->
                imageview.loadImage(imageview.context, thumbnailPath)
            }
    }
}
