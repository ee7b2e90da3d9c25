/*
 * Wraps each shelf edit row in a RadiusFrameLayout that holds a vertical LinearLayout with one
 * EditShelfItemView above a divider. The init block builds this hierarchy once per holder. bind
 * stores the view model, picks the corner style and the divider's visibility from the row's
 * position type, and binds the item view. The item view's drag callback goes through
 * DragListenerAdapter, so a drag start reports this holder to ItemDragCallback.
 */
package com.lanretix.android.lismobookstore.scene.shelf.edit

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.component.RadiusFrameLayout
import shelf.edit.EditShelfClickListener
import app.shelf.item.EditShelfItemViewModel
import app.shelf.item.ShelfItemType

class EditShelfViewHolder(parent: ViewGroup) :
  RecyclerView.ViewHolder(
    RadiusFrameLayout(parent.context).apply {
      layoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
      )
    }
  ) {

  fun interface ItemDragCallback {
    fun onItemDragStart(viewHolder: RecyclerView.ViewHolder)
  }

  // Turns the item view's callback, which has no arguments, into one that carries this holder.
  private class DragListenerAdapter(
    private val dragListener: ItemDragCallback,
    private val holder: EditShelfViewHolder
  ) : EditShelfItemView.DragListener {
    override fun onDragStart() {
      dragListener.onItemDragStart(holder)
    }
  }

  // Reading this before the first bind throws UninitializedPropertyAccessException.
  lateinit var viewModel: EditShelfItemViewModel

  // Although lazy, the view is created during construction, because init calls getItemView.
  private val itemViewLazy = lazy {
    EditShelfItemView(itemView.context)
  }

  private val listLayout = LinearLayout(parent.context).apply {
    layoutParams = LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )
    orientation = LinearLayout.VERTICAL
  }

  val dividerView by lazy {
    View(listLayout.context).apply {
      layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        listLayout.resources.getDimensionPixelSize(R.dimen.shelf_border_width)
      )
    }.apply {
      setBackgroundResource(R.color.edit_shelf_list_divider_color)
    }
  }

  // Adding the item view before the divider puts the divider below the item.
  init {
    (itemView as? ViewGroup)?.addView(listLayout)
    listLayout.addView(getItemView())
    listLayout.addView(dividerView)
  }

  fun getItemView() = itemViewLazy.value

  /** 背景と境界線の設定 */
  fun applyShelfPosition(itemType: ShelfItemType) {
    (itemView as? RadiusFrameLayout)?.setBackground(
      when (itemType) {
        // Any item type not listed here falls back to the style rounded at both top and bottom.
        ShelfItemType.ShelfTop -> RadiusFrameLayout.CornerStyle.TopOrange
        ShelfItemType.ShelfMiddle -> RadiusFrameLayout.CornerStyle.MiddleOrange
        ShelfItemType.ShelfBottom -> RadiusFrameLayout.CornerStyle.BottomOrange
        ShelfItemType.ShelfTopBottom -> RadiusFrameLayout.CornerStyle.TopBottomOrange
        else -> RadiusFrameLayout.CornerStyle.TopBottomOrange
      }
    )
    // For example, a top or middle row shows a divider below it, while a bottom row or a single
    // TopBottom row hides it with GONE, which takes up no height.
    dividerView.visibility = when (itemType) {
      // 下の境界線表示
      ShelfItemType.ShelfTop, ShelfItemType.ShelfMiddle -> View.VISIBLE
      // 下の境界線非表示
      else -> View.GONE
    }
  }

  fun bind(
    viewModel: EditShelfItemViewModel,
    clickListener: EditShelfClickListener,
    dragListener: ItemDragCallback
  ) {
    this.viewModel = viewModel
    applyShelfPosition(viewModel.itemType)
    getItemView().bind(
      viewModel,
      clickListener,
      DragListenerAdapter(dragListener, this)
    )
  }

  // Alpha is set on the outer itemView, so it fades the item and its divider together.
  fun setItemAlpha(alpha: Float) {
    itemView.alpha = alpha
  }
}
