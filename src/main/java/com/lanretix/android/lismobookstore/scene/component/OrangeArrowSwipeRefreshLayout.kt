/*
 * A SwipeRefreshLayout that lets its pull-to-refresh logic see a move only when that step is steep
 * and the finger has travelled far enough vertically. It records the down point and the last move
 * point, and returns false early for any move that fails either test, so the child keeps
 * scrolling.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanretix.android.lismobookstore.R

/**
 * SwipeRefreshLayout を継承して少し改良したクラス
 *
 * onInterceptTouchEvent をオーバーライドして、
 * RecyclerView の縦スクロールと更新のためのプルダウンを区別できるのが特徴です。
 *
 * 縦スクロール中の更新動作を排除できます。
 *
 * 元のクラス: SwipeRefreshLayout
 *
 * コンストラクタで Default SwipeRefreshLayout color = R.color.swipe_refresh_layout_background を設定している
 *
 */
class OrangeArrowSwipeRefreshLayout(context: Context, attributeSet: AttributeSet?) :
    SwipeRefreshLayout(context, attributeSet) {

    private var lastPoint: PointF? = null
    private var startPoint: PointF? = null
    /**
     * 40dp converted to pixels; at density 3.0 this is 120px.
     */
    private val swipeThreshold = (40 * context.resources.displayMetrics.density)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                startPoint = PointF(ev.x, ev.y)
                lastPoint = PointF(ev.x, ev.y)
            }
            MotionEvent.ACTION_MOVE -> {
                lastPoint?.let {
                    val dx = Math.abs(ev.x - it.x)
                    val dy = Math.abs(ev.y - it.y)
                    val dSum = Math.abs(ev.y - startPoint!!.y)

                    lastPoint = PointF(ev.x, ev.y)

                    // dy/dx compares single steps, while dSum is the total since the down point. A
                    // step of dx=10, dy=15 gives 1.5 and is not intercepted; a step with dx=0
                    // gives Infinity and passes.
                    if (dy / dx <= 2 || dSum < swipeThreshold) {
                        return false
                    }
                } ?: run {
                    startPoint = PointF(ev.x, ev.y)
                    lastPoint = PointF(ev.x, ev.y)

                    return false
                }
            }
            else -> Unit
        }
        return super.onInterceptTouchEvent(ev)
    }

    init {
        setColorSchemeResources(R.color.swipe_refresh_layout_background)
    }
}
