/*
 * Builds a grid tile that shows only a title's thumbnail and reports taps on it to a
 * SectionListener. The constructor inflates and binds the layout and asks to fill the parent. The
 * adapter then calls setThumbnail and setOnClickListener.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.view

import app.titlelist.adapter.SectionListener
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanretix.android.lismobookstore.R
import app.binding.ThumbnailHolderBinding
import app.ui.loadImage
import app.ui.setOnSingleClickAction
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel

class TitleTileItemView : ConstraintLayout {
  private var binding: ThumbnailHolderBinding? = null

  constructor(context: Context) : this(context, null)
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    binding = inflate(context, R.layout.view_title_tile_item, this).let {
      ThumbnailHolderBinding.bind(it)
    }

    // These MATCH_PARENT params apply until a parent that adds the tile supplies its own.
    layoutParams = ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    )
  }

  fun setOnClickListener(viewModel: TitleCellViewModel, listener: SectionListener) {
    // A tap anywhere on the tile reports viewModel to listener.
    setOnSingleClickAction { listener.onSelected(viewModel) }
  }

  fun setThumbnail(url: String) {
    binding?.imageThumbnail?.loadImage(context, url)
  }
}
