/*
 * Builds one row of a title list that shows a thumbnail, title, author, purchase count, a sold-out
 * label and a favorite star. The constructor inflates and binds the layout, then reads styled
 * attributes that can turn the row into a skeleton placeholder. Callers then fill the row through
 * the setters and connect taps through setOnClickListener. Every setter works through the binding
 * set in the constructor.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.view

import app.titlelist.adapter.SectionListener
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.lanretix.android.lismobookstore.R
import app.binding.BookListItemBinding
import app.model.Author
import app.ui.loadImage
import app.ui.setOnSingleClickAction
import app.ui.startBlinking
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel

class TitleListItemView : LinearLayout {
  private var binding: BookListItemBinding? = null

  constructor(context: Context) : this(context, null)
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    // With this view passed as parent, inflate attaches the layout here and returns this view, so
    // bind finds the child views inside it.
    binding = inflate(context, R.layout.view_title_list_item, this).let {
      BookListItemBinding.bind(it)
    }

    orientation = VERTICAL
    // Turning clipping off lets child content draw past the padding and the view's own bounds.
    clipToPadding = false
    clipChildren = false

    // recycle sits in finally so the TypedArray is returned even if reading an attribute throws.
    context.theme.obtainStyledAttributes(attrs, R.styleable.TitleListItemView, 0, 0).apply {
      try {
        // Attribute at index 1 enables the skeleton, the one at index 0 its blinking animation
        if (getBoolean(1, false)) {
          showSkeleton(getBoolean(0, true))
        }
      } finally {
        recycle()
      }
    }
  }

  /**
   * Gives the title, author, count, thumbnail and star placeholder drawables or colors, with fixed
   * widths taken from dimension resources. When isAnimation is true, each of those views also
   * blinks. Nothing in this class restores the normal look afterwards.
   */
  fun showSkeleton(isAnimation: Boolean) {
    binding?.textTitleName?.background =
      ContextCompat.getDrawable(context, R.drawable.title_skeleton_background)
    binding?.textTitleName?.layoutParams?.width =
      resources.getDimensionPixelSize(R.dimen.description_skeleton_title_name_width)
    binding?.imageThumbnail?.setBackgroundColor(
      ContextCompat.getColor(context, R.color.shelf_skeleton_color)
    )
    binding?.textAuthorName?.background =
      ContextCompat.getDrawable(context, R.drawable.title_skeleton_background)
    binding?.textAuthorName?.layoutParams?.width =
      resources.getDimensionPixelSize(R.dimen.description_skeleton_author_name_width)
    binding?.textCount?.setBackgroundColor(
      ContextCompat.getColor(context, R.color.shelf_skeleton_color)
    )
    binding?.textCount?.layoutParams?.width =
      resources.getDimensionPixelSize(R.dimen.description_skeleton_count_width)
    binding?.imageStar?.setImageDrawable(
      ContextCompat.getDrawable(context, R.drawable.star_skeleton_polygon_9)
    )
    binding?.textCount?.setBackgroundColor(
      ContextCompat.getColor(context, R.color.shelf_skeleton_color)
    )
    if (true == isAnimation) {
      binding?.textTitleName?.startBlinking()
      binding?.imageThumbnail?.startBlinking()
      binding?.textAuthorName?.startBlinking()
      binding?.textCount?.startBlinking()
      binding?.imageStar?.startBlinking()
      binding?.textCount?.startBlinking()
    }
  }

  /**
   * Tapping the star reports the view model to the listener and then flips the star's checked
   * state. Tapping the row reports the same view model but leaves the star unchanged.
   */
  fun setOnClickListener(viewModel: TitleCellViewModel, listener: SectionListener) {
    binding?.imageStar?.setOnClickListener {
      listener.onSelected(viewModel)
      binding?.imageStar?.let {
        it.isChecked = !it.isChecked
      }
    }
    setOnSingleClickAction { listener.onSelected(viewModel) }
  }

  fun setTitle(title: String) {
    binding?.textTitleName?.text = title
  }

  fun setLabel(soldOut: Boolean) {
    // A sold-out title shows the expired label, and any other title clears the label with an empty
    // string.
    binding?.textLabel?.text =
      if (true == soldOut) resources.getString(R.string.title_label_has_expired_item) else ""
  }

  /**
   * For nameParts ["A","B","C"], the other-author text is formatted with 3 and the name line shows
   * "A B". A single part is shown alone and the other-author text is hidden. An empty list leaves
   * the name empty.
   */
  fun setAuthor(author: Author) {
    val authors = author.nameParts
    if (authors.size > 1) {
      binding?.textOtherAuthor?.visibility = View.VISIBLE
      binding?.textOtherAuthor?.text =
        resources.getString(R.string.title_list_author_other, authors.size)
      binding?.textAuthorName?.text = authors.subList(0, 2).joinToString(" ")
    } else {
      binding?.textOtherAuthor?.visibility = View.GONE
      binding?.textAuthorName?.text = authors.joinToString(" ")
    }
  }

  fun setFavorite(favorite: Boolean) {
    binding?.imageStar?.isChecked = favorite
  }

  fun setThumbnail(url: String) {
    binding?.imageThumbnail?.loadImage(context, url)
  }

  fun setPurchaseItemCount(purchaseItemCount: Int) {
    // 1000 or more shows the fixed over-999 string, while 999 is formatted into the unit string.
    if (purchaseItemCount > 999) {
      binding?.textCount?.text = resources.getString(R.string.title_list_purchase_count_over_999)
    } else {
      binding?.textCount?.text = resources.getString(R.string.title_list_purchase_count_unit, purchaseItemCount)
    }
  }
}
