/*
 * Binds one wish-list row that wraps a book item view. bind fills in the title, thumbnail and
 * author names, and bindCount sets the count text on the same inner view. On tablets the inner
 * view is widened to a fixed dimension when the holder is created.
 */
package ui.wishlist

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.BookItemViewBinding
import app.binding.ViewHolderAddWishListTitleDetailBinding
import app.ui.loadImage
import com.lanretix.android.lismobookstore.R

class WishListItemViewHolder(val binding: ViewHolderAddWishListTitleDetailBinding)
    : RecyclerView.ViewHolder(binding.root) {

    val listItemContentBinding = BookItemViewBinding.bind(binding.titleDetailView.root)

    init {
        if (binding.root.resources.getBoolean(R.bool.is_tablet)) {
            binding.titleDetailView.root.layoutParams.width =
                itemView.resources.getDimensionPixelSize(R.dimen.item_list_add_wish_list_width)
        }
    }

    fun bind(title: String, authorList: List<String>, thumbnailUrl: String?) {
        BookItemViewBinding.bind(binding.titleDetailView.root).apply {
            textItemTitle.text = title
            thumbnailImage.loadImage(itemView.context, thumbnailUrl)
            // Show at most the first two authors
            val authorName = if (authorList.size > 1) {
                // For ["A","B","C"] the name text becomes "A B"; an empty list gives an empty
                // string.
                authorList.subList(0, 2)
            } else {
                authorList
            }.joinToString(" ")
            textAuthorName.text = authorName
            // The other label appears whenever there is more than one author and is formatted with
            // the full count, so ["A","B","C"] passes 3.
            if (authorList.size > 1) {
                textAuthorOther.visibility = View.VISIBLE
                textAuthorOther.text = itemView.resources.getString(
                    R.string.item_list_add_wish_list_author_other, authorList.size
                )
            } else {
                textAuthorOther.visibility = View.GONE
            }
        }
    }

    /**
     * Both numbers go straight into the format string, with no range check here.
     */
    fun bindCount(count: Int, total: Int) {
        listItemContentBinding.textWishListCount.text = itemView.resources.getString(
            R.string.item_list_add_wish_list_count_text, count, total
        )
    }
}
