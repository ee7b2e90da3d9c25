/*
 * Shows one shelf row inside a RadiusFrameLayout. Inside the frame, a vertical LinearLayout stacks
 * a ShelfItemView above a thin divider. The presenter builds the row through the show and hide
 * methods, most of which pass straight to ShelfItemView. applyViewType then sets the row's corner
 * shape, its bottom margin and whether the divider shows, based on where the row sits in its
 * group.
 */
package shelf.list

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.component.RadiusFrameLayout
import com.lanretix.android.lismobookstore.scene.shelf.presenter.ShelfListPresenter
import com.lanretix.android.lismobookstore.scene.shelf.view.ShelfItemView
import app.shelf.item.EditShelfItemViewModel
import app.shelf.item.ShelfItemType

/**
 * FrameLayout margin params are set here so that applyViewType can later cast them to
 * MarginLayoutParams and change the bottom margin.
 */
class ShelfViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    RadiusFrameLayout(parent.context).apply {
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
) {
    private val shelfItemView: ShelfItemView = ShelfItemView(parent.context)

    // Property initializers and init blocks run in the order they are written. So the container
    // exists before the first init block adds it, and the divider is added below shelfItemView.
    private val container: LinearLayout = LinearLayout(itemView.context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        orientation = LinearLayout.VERTICAL
    }

    init {
        (itemView as? ViewGroup)?.addView(container)
        container.addView(shelfItemView)
    }

    // This is assigned in the init block at the end of the class. It must be declared before that
    // block runs.
    private val divider: View

    fun hideItemCount() {
        shelfItemView.hideItemCount()
    }

    fun hideFilterLabel() {
        shelfItemView.hideFilterLabel()
    }

    fun hideLockIcon() {
        shelfItemView.hideLockIcon()
    }

    fun hidePurchaseCount() {
        shelfItemView.hidePurchaseCount()
    }

    fun hideShelfTypeLabel() {
        shelfItemView.hideShelfTypeLabel()
    }

    fun showAllItemCount(allItemCount: Int) {
        shelfItemView.setAllItemCount(allItemCount)
    }

    // The "all" shelf gets its name from a string resource instead of from data.
    fun showAllShelfName() {
        val name = itemView.context.resources.getString(R.string.shelf_type_all)
        shelfItemView.setShelfName(name)
    }

    fun setFilterLabel(bookTypeList: String) {
        shelfItemView.setFilterLabel(bookTypeList)
    }

    fun bindClickListener(
        shelfItemViewModel: EditShelfItemViewModel,
        presenter: ShelfListPresenter
    ) {
        shelfItemView.setOnClickListener(shelfItemViewModel, presenter)
    }

    fun showPurchaseCount(purchaseCount: Int) {

        shelfItemView.setPurchaseCount(purchaseCount)
    }

    fun showShelfName(name: String?) {
        shelfItemView.setShelfName(name)
    }

    fun showAutoLabel() {
        shelfItemView.setShelfTypeAutoLabel()
    }

    fun showLockAutoLabel() {
        shelfItemView.setShelfTypeLockAutoLabel()
    }

    fun showLockCustomLabel() {
        shelfItemView.setShelfTypeLockCustomLabel()
    }

    fun showSkeleton() {
        shelfItemView.setSkeletonView()
    }

    fun showStarItemCount(bookCount: Int) {
        shelfItemView.setStarItemCount(bookCount)
    }

    fun showStarShelfName() {
        val name = itemView.context.resources.getString(R.string.shelf_type_star)
        shelfItemView.setShelfName(name)
    }

    fun showThumbnails(urls: List<String>?) {
        shelfItemView.setThumbnail(urls)
    }

    // Corner style follows the row's position. For example, ShelfTop rounds only the top, and
    // ShelfTopBottom, used for a single-row group, rounds both ends. Any other type falls back to
    // TopBottom.
    fun applyViewType(viewType: ShelfItemType) {
        (itemView as? RadiusFrameLayout)?.let { frameLayout ->
            val cornerStyle = when (viewType) {
                ShelfItemType.ShelfTop -> RadiusFrameLayout.CornerStyle.Top
                ShelfItemType.ShelfMiddle -> RadiusFrameLayout.CornerStyle.Middle
                ShelfItemType.ShelfBottom -> RadiusFrameLayout.CornerStyle.Bottom
                ShelfItemType.ShelfTopBottom -> RadiusFrameLayout.CornerStyle.TopBottom
                else -> RadiusFrameLayout.CornerStyle.TopBottom
            }
            frameLayout.setBackground(cornerStyle)

            // Only rows that end a group get the bottom margin, which separates them from the next
            // group.
            if (viewType == ShelfItemType.ShelfBottom || viewType == ShelfItemType.ShelfTopBottom) {
                val marginBottom = frameLayout.context.resources.getDimensionPixelSize(R.dimen.shelf_list_margin_bottom)
                val layoutParams = frameLayout.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(0, 0, 0, marginBottom)
            }
        }
        // The divider shows only for Top and Middle rows, since another row follows them in the
        // same group. Rows that end a group hide it with GONE, so it takes up no space.
        when (viewType) {
            ShelfItemType.ShelfTop,
            ShelfItemType.ShelfMiddle -> {
                divider.visibility = View.VISIBLE
            }

            else -> {
                divider.visibility = View.GONE
            }
        }
    }

    fun showLockIcon() {
        shelfItemView.showLockIcon()
    }

    init {
        // The divider is as tall as the frame width dimension, so it looks like the frame's border
        // continuing between rows.
        val dividerHeight = itemView.context.resources.getDimensionPixelSize(R.dimen.shelf_list_frame_width)


        divider = View(itemView.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dividerHeight
            )
            setBackgroundResource(R.color.shelf_list_item_border_color)
        }
        container.addView(divider)
    }
}
