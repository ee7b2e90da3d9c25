/*
 * Forwards every scroll position change to one optional listener after the parent has handled it,
 * with no throttling.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

class ObservableNestedScrollView : NestedScrollView {
    private var nestedScrollViewListener: OnNestedScrollListener? = null

    interface OnNestedScrollListener {
        fun onNestedScroll(
            scrollView: ObservableNestedScrollView?,
            x: Int, y: Int, oldX: Int, oldY: Int
        )
    }

    fun setOnNestedScrollViewListener(nestedScrollViewListener: OnNestedScrollListener) {
        // Only one listener is kept, and setting another replaces it.
        this.nestedScrollViewListener = nestedScrollViewListener
    }

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)

        // The listener receives this view with the new and previous scroll offsets in pixels.
        nestedScrollViewListener?.onNestedScroll(this, x, y, oldX, oldY)
    }

    constructor(context: Context) : super(context) {
        NestedScrollView(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        NestedScrollView(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        NestedScrollView(context, attrs, defStyleAttr)
    }
}
