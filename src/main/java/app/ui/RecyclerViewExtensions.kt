/*
 * Scroll helpers for RecyclerView: a callback when scrolling settles at the bottom of a list that
 * can scroll, and a smooth scroll to an adapter position whose speed comes from the list's total
 * vertical scroll range.
 */
package app.ui

import android.util.DisplayMetrics
import android.view.animation.AccelerateInterpolator
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.setOnScrollBottomListener(onScrollBottom: (RecyclerView) -> Unit) =
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        // This runs on every scroll state change, such as dragging, settling or idle, so the
        // callback can fire more than once for a single gesture at the bottom.
        override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
            super.onScrollStateChanged(view, newState)

            // If the scroller is at the bottom AND it's scrollable
            if (!view.canScrollVertically(1) && view.canScrollVertically(-1)) {
                onScrollBottom(view)
            }
        }
    })

fun RecyclerView.smoothScrollTo(position: Int = 0, millisecondsPerInch: Int = 300, snapPreference: Int = LinearSmoothScroller.SNAP_TO_START) {
    val smoothScroller = object : LinearSmoothScroller(context) {
        var interimJumped = false
        override fun getVerticalSnapPreference(): Int = snapPreference
        override fun getHorizontalSnapPreference(): Int = snapPreference
        // Milliseconds per pixel come from the vertical scroll range. Below 10000 px a fixed 50 is
        // spread over the range, so 5000 px gives 0.01. Otherwise millisecondsPerInch is divided
        // by the range, so 300 over 20000 gives 0.015. The display metrics are unused.
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            if (this@smoothScrollTo.computeVerticalScrollRange() < 10000) {
                return 50f / this@smoothScrollTo.computeVerticalScrollRange()
            }
            return millisecondsPerInch.toFloat() / this@smoothScrollTo.computeVerticalScrollRange()
        }
        // This is used while the target view is not laid out yet. The first interim step runs at
        // double duration with an accelerating interpolator, and every later one jumps straight to
        // the target position.
        override fun updateActionForInterimTarget(action: Action?) {
            action?.let {
                if (interimJumped) action.jumpTo(targetPosition)
                else {
                    super.updateActionForInterimTarget(action)
                    action.duration *= 2
                    action.interpolator = AccelerateInterpolator(1f)

                    interimJumped = true
                }
            }
        }
    }
    smoothScroller.targetPosition = position
    // Without a layout manager nothing scrolls.
    layoutManager?.let { it.startSmoothScroll(smoothScroller) }
}

/**
 * Scrolls back to the first row with smoothScrollTo's defaults: 300 ms per inch, snapped to the
 * start.
 */
fun RecyclerView.smoothScrollToDefault() = smoothScrollTo()
