/*
 * A horizontal bar with two target tabs, a result count and a sort-order button. Callers drive it
 * only through update, which stores the mode, target and order and sets each child's visibility
 * and text. The init block builds the four TextViews in a fixed left-to-right order and calls
 * update once with NONE, so the bar starts hidden. Clicks read the stored state: the right tab's
 * target comes from the current viewMode, and the order button passes the stored order to the
 * listener.
 */
package com.lanretix.android.lismobookstore.scene.searchresult.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.lanretix.android.lismobookstore.R
import scene.search.model.SearchDisplayOrder
import scene.search.model.SearchDisplayTarget
import sort.ShelfSortOrder
import sort.StoreSortOrder

/**
 * 検索結果画面の下部の表示切替。左右の表示対象タブ、件数、並び順ボタンを並べる。
 *
 * The tabs are STORE on the left and SHELF (logged in) or FREE (logged out) on the right; the
 * view mode decides which of them and whether the order button is shown. A tap on a tab or on
 * the order button goes to the listener.
 */
class SearchResultDisplayControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * 表示モード。
     * ORDER_BUTTON_STORE_SHELF_TAB: ストア・本棚タブと並び順ボタン（ログイン時）
     * ORDER_BUTTON_STORE_FREE_TAB: ストア・無料タブと並び順ボタン（未ログイン時）
     * ORDER_BUTTON: 並び順ボタンのみ（通信できず本棚だけを表示するとき）
     * NONE: 何も表示しない
     */
    enum class ViewMode {
        /**
         * Both tab modes show both tabs. ORDER_BUTTON hides the tabs, and NONE also hides the
         * count and the order button.
         */
        ORDER_BUTTON_STORE_SHELF_TAB,
        ORDER_BUTTON_STORE_FREE_TAB,
        ORDER_BUTTON,
        NONE
    }

    interface Listener {
        /** 並び順ボタンのタップ。表示中の並び順を渡す */
        fun onSortOrderChanged(sortOrder: SearchDisplayOrder)

        /** 表示対象タブのタップ */
        fun onTabClicked(searchTarget: SearchDisplayTarget)
    }

    /**
     * Can stay null, in which case taps are ignored.
     */
    var listener: Listener? = null

    /**
     * Changed only through update. rightTarget reads it when the right tab is tapped.
     */
    var viewMode: ViewMode = ViewMode.NONE
        private set

    var displayTarget: SearchDisplayTarget = SearchDisplayTarget.STORE
        private set

    /**
     * Set by update. A null value hides the order button and makes its tap do nothing.
     */
    private var order: SearchDisplayOrder? = null

    private val leftTab: TextView
    private val rightTab: TextView
    private val countText: TextView
    private val orderButton: TextView

    /**
     * The children must be created before the update call at the end, which needs all four
     * TextViews.
     */
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = resources.getDimensionPixelSize(R.dimen.search_result_display_control_padding)
        setPadding(padding, padding, padding, padding)

        leftTab = createText(R.id.search_result_display_control_left_tab).apply {
            setText(R.string.search_result_display_control_tab_store)
            setOnClickListener { listener?.onTabClicked(SearchDisplayTarget.STORE) }
        }
        rightTab = createText(R.id.search_result_display_control_right_tab).apply {
            // The target is read at tap time, so it follows the latest mode given to update.
            setOnClickListener { listener?.onTabClicked(rightTarget()) }
        }
        countText = createText(R.id.search_result_display_control_count).apply {
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }
        // The click sends the order shown when it was last set. The clicked view is not used.
        orderButton = createText(R.id.search_result_display_control_order).apply {
            setOnClickListener { view ->
                order?.let { listener?.onSortOrderChanged(it) }
            }
        }
        addView(leftTab, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(rightTab, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Width 0 with weight 1 makes the count take the free space, which pushes the order button
        // to the right edge.
        addView(countText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(orderButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Starts in NONE: tabs, count and order button are all hidden until the first real update.
        update(ViewMode.NONE, 0, null, SearchDisplayTarget.STORE, true)
    }

    /**
     * Each child gets its id and horizontal padding only. The vertical padding comes from the bar
     * itself.
     */
    private fun createText(id: Int) = TextView(context).apply {
        this.id = id
        val padding = resources.getDimensionPixelSize(R.dimen.search_result_display_control_padding)
        setPadding(padding, 0, padding, 0)
    }

    /**
     * Any mode other than the free-tab mode gives SHELF, including ORDER_BUTTON and NONE.
     */
    private fun rightTarget() =
        if (viewMode == ViewMode.ORDER_BUTTON_STORE_FREE_TAB) SearchDisplayTarget.FREE else SearchDisplayTarget.SHELF

    /**
     * 表示を更新する。
     *
     * @param mode 表示モード
     * @param totalItemCount 表示対象の総件数
     * @param order 表示対象の並び順。null は並び順ボタンを出さない
     * @param target 選択中の表示対象
     * @param endOfList 件数が確定している（読み込み中でない）
     */
    fun update(
        mode: ViewMode,
        totalItemCount: Int,
        order: SearchDisplayOrder?,
        target: SearchDisplayTarget,
        endOfList: Boolean
    ) {
        // The state is stored before the views change, so click handlers and rightTarget see the
        // new values.
        viewMode = mode
        displayTarget = target
        this.order = order

        val showTabs = mode == ViewMode.ORDER_BUTTON_STORE_SHELF_TAB || mode == ViewMode.ORDER_BUTTON_STORE_FREE_TAB
        leftTab.visibility = if (showTabs) View.VISIBLE else View.GONE
        rightTab.visibility = if (showTabs) View.VISIBLE else View.GONE
        // The label is set even when the tabs are hidden, so they are ready if a later update
        // shows them.
        rightTab.setText(
            if (mode == ViewMode.ORDER_BUTTON_STORE_FREE_TAB) R.string.search_result_display_control_tab_free
            else R.string.search_result_display_control_tab_shelf
        )
        leftTab.isSelected = target == SearchDisplayTarget.STORE
        // Any target other than STORE, such as SHELF or FREE, selects the right tab.
        rightTab.isSelected = target != SearchDisplayTarget.STORE

        val showOrder = mode != ViewMode.NONE && order != null
        orderButton.visibility = if (showOrder) View.VISIBLE else View.GONE
        // With a null order the label is not touched. The button is hidden then, so the old text
        // does not show.
        order?.let { orderButton.setText(orderLabel(it)) }

        countText.visibility = if (mode == ViewMode.NONE) View.GONE else View.VISIBLE
        // While loading with no results yet, such as count 0 and endOfList false, the count is
        // blank rather than a formatted 0. A finished list with 0 results shows the formatted 0.
        countText.text = if (endOfList || totalItemCount > 0) {
            resources.getString(R.string.search_result_display_control_count, totalItemCount)
        } else {
            ""
        }
    }

    /**
     * Maps every store and shelf order to its label. Each when has to cover every constant, so a
     * new sort order needs a label here.
     */
    @StringRes
    private fun orderLabel(order: SearchDisplayOrder): Int = when (order) {
        is SearchDisplayOrder.Store -> when (order.order) {
            StoreSortOrder.POPULARITY -> R.string.search_result_order_popularity
            StoreSortOrder.NEWLY_ARRIVED -> R.string.search_result_order_newly_arrived
        }

        is SearchDisplayOrder.Shelf -> when (order.order) {
            ShelfSortOrder.TITLE -> R.string.search_result_order_title
            ShelfSortOrder.AUTHOR -> R.string.search_result_order_author
            ShelfSortOrder.CATEGORY -> R.string.search_result_order_category
            ShelfSortOrder.DISTRIBUTION_DATE -> R.string.search_result_order_distribution_date
            ShelfSortOrder.READ_DATE -> R.string.search_result_order_read_date
            ShelfSortOrder.PURCHASE_DATE -> R.string.search_result_order_purchase_date
        }
    }
}
