/*
 * Builds one shelf-list row from the include_shelf_item layout and offers setters that fill it: up
 * to four cover thumbnails, the shelf name, a type label, a lock icon, purchase and item counts,
 * and a filter label. Each setter looks up its child views by id on every call. setSkeletonView
 * blinks placeholders, which setShelfName and the type-label setters hide again. Clicks go to
 * ShelfListPresenter with the row's EditShelfItemViewModel.
 */
package com.lanretix.android.lismobookstore.scene.shelf.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.shelf.presenter.ShelfListPresenter
import app.ui.loadImageDefault
import app.ui.startBlinking
import app.shelf.item.EditShelfItemViewModel

class ShelfItemView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this as root puts the layout's views directly under this ConstraintLayout, so
     * the findViewById calls below can reach them.
     */
    init {
        inflate(context, R.layout.include_shelf_item, this)

        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(
            resources.getDimensionPixelSize(R.dimen.shelf_list_item_padding_start),
            resources.getDimensionPixelSize(R.dimen.shelf_list_item_padding_top),
            resources.getDimensionPixelSize(R.dimen.shelf_list_item_padding_end),
            resources.getDimensionPixelSize(R.dimen.shelf_list_item_padding_bottom)
        )
    }

    fun loadImage(view: ImageView, url: String?) {
        view.loadImageDefault(view.context, url)
    }

    /**
     * Fills four fixed cover slots from the first four URLs. A shorter or null list passes null to
     * the slots it doesn't reach: with two URLs, slots 0 and 1 get them and slots 2 and 3 get
     * null. URLs after the fourth are ignored, and slots missing from the layout are skipped.
     */
    fun setThumbnail(thumbnails: List<String>?) {
        val thumbnail0 = if (!thumbnails.isNullOrEmpty()) thumbnails[0] else null
        findViewById<ImageView>(R.id.cover_image_0)?.let { loadImage(it, thumbnail0) }

        val thumbnail1 = if (!thumbnails.isNullOrEmpty() && thumbnails.size >= 2) thumbnails[1] else null
        findViewById<ImageView>(R.id.cover_image_1)?.let { loadImage(it, thumbnail1) }

        val thumbnail2 = if (!thumbnails.isNullOrEmpty() && thumbnails.size >= 3) thumbnails[2] else null
        findViewById<ImageView>(R.id.cover_image_2)?.let { loadImage(it, thumbnail2) }

        val thumbnail3 = if (!thumbnails.isNullOrEmpty() && thumbnails.size >= 4) thumbnails[3] else null
        findViewById<ImageView>(R.id.cover_image_3)?.let { loadImage(it, thumbnail3) }
    }

    fun setShelfName(name: String?) {
        // Lookups without a safe call expect the view to be in the layout, so a missing id throws
        // here; the skeleton lookup allows the view to be absent.
        findViewById<TextView>(R.id.shelf_name).text = name
        findViewById<View>(R.id.shelf_name_skeleton)?.visibility = View.GONE
    }

    /**
     * The three label setters differ only in their string resource, and each goes through
     * setShelfTypeLabel, which also clears the skeleton.
     */
    fun setShelfTypeAutoLabel() {
        setShelfTypeLabel(R.string.shelf_type_auto)
    }

    fun setShelfTypeLockAutoLabel() {
        setShelfTypeLabel(R.string.shelf_type_lock_auto)
    }

    fun setShelfTypeLockCustomLabel() {
        setShelfTypeLabel(R.string.shelf_type_lock_custom)
    }

    fun hideShelfTypeLabel() {
        findViewById<View>(R.id.shelf_type).visibility = View.GONE
        findViewById<View>(R.id.shelf_type_skeleton)?.visibility = View.GONE
    }

    fun showLockIcon() {
        findViewById<View>(R.id.shelf_lock_icon).visibility = View.VISIBLE
    }

    fun hideLockIcon() {
        findViewById<View>(R.id.shelf_lock_icon).visibility = View.GONE
    }

    fun setPurchaseCount(count: Int) {
        findViewById<View>(R.id.shelf_purchase_count).visibility = View.VISIBLE
        findViewById<View>(R.id.shelf_purchase_count_icon).visibility = View.VISIBLE
        findViewById<TextView>(R.id.shelf_purchase_count).text = "$count"
    }

    /**
     * INVISIBLE keeps the space of the count in the layout, unlike hideFilterLabel, whose GONE
     * collapses its views.
     */
    fun hidePurchaseCount() {
        findViewById<View>(R.id.shelf_purchase_count).visibility = View.INVISIBLE
        findViewById<View>(R.id.shelf_purchase_count_icon).visibility = View.INVISIBLE
    }

    /**
     * Star and all-item counts share one count TextView and differ only in which icon shows, so
     * the last of the two setters called decides the mode.
     */
    fun setStarItemCount(count: Int) {
        findViewById<View>(R.id.shelf_star_icon).visibility = View.VISIBLE
        findViewById<View>(R.id.shelf_item_count_icon).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.shelf_item_count).apply {
            visibility = View.VISIBLE
            text = "$count"
        }
    }

    fun hideItemCount() {
        findViewById<View>(R.id.shelf_star_icon).visibility = View.INVISIBLE
        findViewById<View>(R.id.shelf_item_count_icon).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.shelf_item_count).visibility = View.INVISIBLE
    }

    fun setAllItemCount(count: Int) {
        findViewById<View>(R.id.shelf_star_icon).visibility = View.INVISIBLE
        findViewById<View>(R.id.shelf_item_count_icon).visibility = View.VISIBLE
        findViewById<TextView>(R.id.shelf_item_count).apply {
            visibility = View.VISIBLE
            text = "$count"
        }
    }

    fun setFilterLabel(label: String) {
        findViewById<View>(R.id.filter_label_icon).visibility = View.VISIBLE
        findViewById<TextView>(R.id.filter_label).apply {
            visibility = View.VISIBLE
            text = label
        }
    }

    fun hideFilterLabel() {
        findViewById<View>(R.id.filter_label).visibility = View.GONE
        findViewById<View>(R.id.filter_label_icon).visibility = View.GONE
    }

    /**
     * Puts the row in its loading state. The purchase icon removed here comes back only through
     * setPurchaseCount.
     */
    fun setSkeletonView() {
        findViewById<View>(R.id.shelf_cover_image)?.startBlinking()

        findViewById<View>(R.id.shelf_purchase_count_icon)?.visibility = View.GONE
        findViewById<View>(R.id.shelf_name_skeleton)?.apply {
            visibility = View.VISIBLE
            animation
            startBlinking()
        }
        findViewById<View>(R.id.shelf_type_skeleton)?.apply {
            visibility = View.VISIBLE
            startBlinking()
        }
    }

    /**
     * Each call replaces the row's click listener, so only the last view model and presenter
     * passed receive onShelfClick.
     */
    fun setOnClickListener(viewModel: EditShelfItemViewModel, presenter: ShelfListPresenter) {
        setOnClickListener { presenter.onShelfClick(viewModel) }
    }

    private fun setShelfTypeLabel(@StringRes labelId: Int) {
        findViewById<TextView>(R.id.shelf_type).apply {
            visibility = View.VISIBLE
            setText(labelId)
        }
        findViewById<View>(R.id.shelf_type_skeleton)?.visibility = View.GONE
    }
}
