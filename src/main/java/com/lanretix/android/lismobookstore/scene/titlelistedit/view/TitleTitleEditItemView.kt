/*
 * Tile variant of the edit item that shows only a thumbnail and a checkbox and fills the parent's
 * width.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanretix.android.lismobookstore.R
import app.binding.BookTileBinding
import app.shelf.model.SerializableMarker
import app.ui.loadImage
import listener.OnEditItemClickListener

class TitleTitleEditItemView  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    private var binding: BookTileBinding? = null

    init {
        binding = BookTileBinding.bind(inflate(context, R.layout.view_edit_title_title_item, this))
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Adds 40 px above and below the content.
        setPadding(0, 40, 0, 40)
    }

    fun setThumbnail(url: String) {
        binding?.run {
            imageThumbnail?.loadImage(context, url)
        }
    }

    fun setCheck(isCheck: Boolean) {
        binding?.imageCheck?.isChecked = isCheck
    }

    fun setOnClickListener(
            editViewModel: SerializableMarker,
            listener: OnEditItemClickListener
    ) {
        binding?.run {
            // Unlike the list row, only the checkbox is clickable here; it notifies the listener
            // and then flips its own checked state.
            imageCheck?.setOnClickListener {
                listener.onEditItemClick(editViewModel)
                binding?.imageCheck?.isChecked = !(binding?.imageCheck?.isChecked)!!
            }
        }

    }
}
