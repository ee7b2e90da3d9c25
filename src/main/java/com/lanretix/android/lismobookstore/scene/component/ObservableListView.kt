/*
 * Reports list scrolling as a vertical pixel offset computed from the first visible row, not the
 * view's own scroll values. Callbacks are held back for a short window after each report.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * Custom ListView with observable onScrollChanged
 * -- The 100-millisecond delay to prevent scrolling changing too often
 * -- onListViewListener definition
 */
class ObservableListView : ListView {
    private var listViewListener: OnListScrollListener? = null

    var smoothing: Boolean = false

    private var lastScrollY: Int = 0
    private var isScrollPending = false

    interface OnListScrollListener {
        fun onScroll(
            view: ObservableListView?, left: Int, top: Int, oldLeft: Int, oldTop: Int
        )
    }

    fun setOnListViewListener(listViewListener: OnListScrollListener) {
        this.listViewListener = listViewListener
    }

    override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int) {
        super.onScrollChanged(left, top, oldLeft, oldTop)

        val child = getChildAt(0)
        // The offset is firstVisiblePosition times the first child's height, minus that child's
        // top. With position 3, height 100 and top -20, the offset is 320. An empty list gives 0
        // and no callback.
        val newY = if (child == null) 0 else firstVisiblePosition * child.height - child.top

        if (child != null && !isScrollPending) {
            if (listViewListener != null) {
                // oldTop is the offset saved when the previous window closed, not the previous
                // event's value.
                listViewListener!!.onScroll(this, left, newY, oldLeft, lastScrollY)
            }
            // The posted action runs on the first child's queue; it stores this offset as the next
            // oldTop and reopens reporting.
            isScrollPending = true
            // 100-millisecond delay to prevent scrolling changing too often
            child.postDelayed({
                lastScrollY = newY
                isScrollPending = false
            }, 100)
        }
    }

    constructor(context: Context) : super(context) {
        ListView(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        ListView(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        ListView(context, attrs, defStyleAttr)
    }
}
