/*
 * Builds one row of the shelf edit list by inflating a layout into itself and filling it from an
 * EditShelfItemViewModel in bind. bind sets the name, a type label chosen from shelfType and
 * isLocked, and three thumbnails. It also installs two handlers: the settings button passes the
 * view model to EditShelfClickListener, and touching the drag handle calls DragListener. Each bind
 * call overwrites every one of these views and listeners, so the same row can be bound again to
 * another view model.
 */
package com.lanretix.android.lismobookstore.scene.shelf.edit

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import shelf.edit.EditShelfClickListener
import app.ui.loadImage
import app.ui.setOnSingleClickAction
import app.shelf.item.EditShelfItemViewModel

/**
 * アイテムのView
 */
class EditShelfItemView(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  init {
    // Passing this as the root attaches the inflated layout directly as children of this
    // FrameLayout.
    inflate(context, R.layout.include_edit_shelf_item, this)
    layoutParams = LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )
  }

  fun interface DragListener {
    fun onDragStart()
  }

  fun bind(
    viewModel: EditShelfItemViewModel,
    clickListener: EditShelfClickListener,
    dragListener: DragListener
  ) {
    // 棚の名前
    findViewById<TextView>(R.id.shelf_name_view).text = viewModel.shelfName

    // 棚のタイプ（自動登録は常に表示、手動登録はロック時のみ表示、それ以外は空文字）
    findViewById<TextView>(R.id.shelf_type_view).also {
      // For example, a locked AUTO shelf gets the lock-auto label, and an unlocked MANUAL shelf
      // gets null.
      val textResId = when (viewModel.shelfType) {
        Shelf.ShelfType.AUTO -> {
          if (viewModel.isLocked) R.string.shelf_type_lock_auto else R.string.shelf_type_auto
        }

        Shelf.ShelfType.MANUAL -> {
          if (viewModel.isLocked) R.string.shelf_type_lock_custom else null
        }

        else -> null
      }

      if (textResId != null) {
        it.setText(textResId)
      } else {
        // Setting empty text clears a label that an earlier bind may have left on a reused row.
        it.text = ""
      }
    }

    // サムネイル
    findViewById<ImageView?>(R.id.edit_shelf_list_thumbnail_left)?.loadImage(
      context,
      viewModel.thumbnailUrl(0)
    )
    // Thumbnail indexes 0, 1 and 2 go to the left, center and right slots, and the safe call skips
    // a slot whose view is not in the layout.
    findViewById<ImageView?>(R.id.edit_shelf_list_thumbnail_center)?.loadImage(
      context,
      viewModel.thumbnailUrl(1)
    )
    findViewById<ImageView?>(R.id.edit_shelf_list_thumbnail_right)?.loadImage(
      context,
      viewModel.thumbnailUrl(2)
    )

    // 設定ボタン
    findViewById<View>(R.id.setting_button).also {
      it.setOnSingleClickAction { clickListener.onEditShelfClick(viewModel) }
    }

    // ドラッグメニュー
    findViewById<View>(R.id.drag_order_view).also {
      // The listener runs for every touch event on the handle, so onDragStart can be called more
      // than once per gesture. Returning true consumes the events, and performClick keeps click
      // handling, such as accessibility, working.
      it.setOnTouchListener { v, _ ->
        dragListener.onDragStart()
        v.performClick()
        true
      }
    }
  }
}
