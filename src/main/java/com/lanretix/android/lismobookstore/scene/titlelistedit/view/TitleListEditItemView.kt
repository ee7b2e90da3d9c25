/*
 * Row view for the title edit list that inflates its layout into itself and exposes setters for
 * title, authors, thumbnail and check state. When the isSkeleton attribute is true, the text
 * fields get placeholder backgrounds and fixed widths, and the thumbnail gets a placeholder color.
 * A click anywhere on the row notifies the edit listener with the bound item and flips the
 * checkbox.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lanretix.android.lismobookstore.R
import app.binding.DownloadItemBinding
import app.model.Author
import app.shelf.model.SerializableMarker
import app.ui.loadImage
import listener.OnEditItemClickListener

class TitleListEditItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    private var binding: DownloadItemBinding? = null

    init {
        binding = DownloadItemBinding.bind(inflate(context, R.layout.view_edit_title_list_item, this))
        clipToPadding = false
        clipChildren = false

        // The typed array is recycled in finally, so it is released even if applying the skeleton
        // style throws.
        with(context.theme.obtainStyledAttributes(attrs, R.styleable.TitleListItemView, 0, 0)) {
            try {
                val isSkeleton = getBoolean(R.styleable.TitleListItemView_isSkeleton, false)

                if (isSkeleton) {
                    applySkeletonStyle()
                }
            } finally {
                recycle()
            }
        }
    }

    /**
     * Fixed widths give the empty title and author views visible placeholder shapes before data
     * arrives.
     */
    private fun applySkeletonStyle() {
        binding?.run {
            // タイトル名
            textTitleName?.background = ContextCompat.getDrawable(context, R.drawable.title_skeleton_background)
            textTitleName?.layoutParams?.width = resources.getDimensionPixelSize(R.dimen.description_skeleton_title_name_width)

            // サムネイル
            imageThumbnail?.setBackgroundColor(ContextCompat.getColor(context, R.color.shelf_skeleton_color))

            // 作家名
            textAuthorName?.background = ContextCompat.getDrawable(context, R.drawable.title_skeleton_background)
            textAuthorName?.layoutParams?.width = resources.getDimensionPixelSize(R.dimen.description_skeleton_author_name_width)
        }
    }

    fun setTitle(title: String) {
        binding?.textTitleName?.text = title
    }

    fun setAuthor(author: Author) {
        val names = author.nameParts

        binding?.run {
            // With several name parts, only the first two are shown, joined by a space, and the
            // label is formatted with the total count. For parts [A, B, C], the row shows "A B"
            // and the label gets 3.
            if (names.size > 1) {
                textOtherAuthor?.visibility = View.VISIBLE

                textOtherAuthor?.text =
                    resources.getString(R.string.title_list_author_other, names.size)

                textAuthorName?.text = names.subList(0, 2).joinToString(" ")

            } else {
                textOtherAuthor?.visibility = View.GONE

                textAuthorName?.text = names.joinToString(" ")
            }
        }
    }

    fun setThumbnail(url: String) {
        binding?.run {
            imageThumbnail?.loadImage(context, url)
        }
    }

    fun setCheck(isCheck: Boolean) {
        binding?.imageCheck?.isChecked = isCheck
    }

    /**
     * Overloads the View method with two parameters, and the body registers an ordinary click
     * handler on the whole row.
     */
    fun setOnClickListener(
            editViewModel: SerializableMarker,
            listener: OnEditItemClickListener
    ) {
        setOnClickListener {
            listener.onEditItemClick(editViewModel)
            // The checkbox is flipped after the listener call, so the listener runs while the box
            // still shows its old state.
            binding?.imageCheck?.isChecked = !(binding?.imageCheck?.isChecked)!!
        }
    }

}
