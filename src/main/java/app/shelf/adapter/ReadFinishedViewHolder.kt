/*
 * Row holder for a same-author book in the read-finished list: it inflates the thumbnail-only
 * cover layout, loads a cover image and, on a tap, selects the book and opens its detail through
 * ReadFinishedPresenter.
 */
package app.shelf.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.bookdetail.ReadFinishedPresenter
import app.readfinished.ReadFinishedSameAuthorItemViewModel
import app.ui.loadImage
import app.ui.setOnSingleClickAction
import com.lanretix.android.lismobookstore.R

/**
 * attachToRoot is false because RecyclerView adds the view to the parent itself.
 */
class ReadFinishedViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater
        .from(parent.context)
        .inflate(R.layout.readfinished_item_thumbnail_only, parent, false)
) {

    fun bindClick(viewModel: ReadFinishedSameAuthorItemViewModel, presenter: ReadFinishedPresenter) {
        itemView.setOnSingleClickAction {
            // Only an empty string is passed as the collection id, and selection happens before
            // the detail is opened.
            presenter.selectItem(viewModel.id, "")
            presenter.openSelectedItemDetail()
        }
    }

    fun loadThumbnail(thumbnailPath: String) {

            // If the layout has no cover_image view, nothing is loaded.
            itemView.findViewById<ImageView>(R.id.cover_image)
            ?.let { imageview ->
                imageview.loadImage(imageview.context, thumbnailPath)
            }
    }
}
