/*
 * A FrameLayout that slides down by its own height while an attached RecyclerView scrolls, and
 * slides back when scrolling stops. ScrollStateListener turns scroll states into slideOut or
 * slideIn calls. These start one of two lazily built translationY animators, but only when the
 * view is visible and that animator is not already running.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 *  スクロール時にスライドアウト/インのアニメーションをするLayout
 *
 * 汎用的な作りになっているので、
 * 任意でどこにでも配置ができます(Bottom行(縦向き)や、CatalogTop画面(横向き)等)
 *
 * <pre>
 *  -----------------------
 *  |                     |
 *  |                     |
 *  |                     |
 *  -----------------------
 *  |                     |
 *  -----------------------
 * また、この''-----''の部分にこのLayoutの大きさ/位置を置いとく事で
 * スクロールした時に下に隠れる動作ができます
 * </pre>
 *
 */
@SuppressLint("ClickableViewAccessibility")
class SlideInOutAnimationLayout : FrameLayout {

    private val touchListener = OnTouchListener { view, motionEvent ->
        when(motionEvent.action) {
            MotionEvent.ACTION_MOVE -> slideOut()
            MotionEvent.ACTION_UP -> slideIn()
        }

        return@OnTouchListener false
    }

    /**
     * Height is read once, on first use, so the travel distance stays at the size the view had
     * then; a view that is not yet laid out gives 0.
     */
    private val slideInAnimator by lazy {
        ObjectAnimator.ofFloat(this, "translationY", height.toFloat(), 0f)
    }

    private val slideOutAnimator by lazy {
        ObjectAnimator.ofFloat(this, "translationY", 0f, height.toFloat())
    }

    /**
     * There is one listener per layout, and every RecyclerView passed to attachToRecyclerView
     * shares it.
     */
    private val scrollListener = ScrollStateListener(this)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)
    /**
     *  スクロールがIdle状態の時に実行される
     */
    private fun onScrollIdle() {
        slideIn()
    }

    /**
     *  スクロールがActive状態の時に実行される
     */
    private fun onScrollActive() {
        slideOut()
    }

    /**
     * スライドインのアニメーション設定
     *
     * @return  アニメーションオブジェクト
     */
    private fun getSlideInAnimation(): ObjectAnimator {
        return slideInAnimator
    }

    /**
     * スライドアウトのアニメーション設定
     *
     * @return  アニメーションオブジェクト
     */
    private fun getSlideOutAnimation(): ObjectAnimator {
        return slideOutAnimator
    }

    /**
     * Viewが違う場合この関数でRecyclerViewをつける
     *
     * @param recyclerView  RecyclerView
     */
    fun attachToRecyclerView(recyclerView: RecyclerView) {
        // Can be called for several RecyclerViews; nothing here removes the listener again.
        recyclerView.addOnScrollListener(scrollListener)
    }

    /**
     * 表示中かつアニメーション中でなければスライドインする
     */
    fun slideIn() {
        // There is no translationY check here, so the animator starts from its full height offset
        // whenever it is not already running.
        if (visibility == View.VISIBLE && !getSlideInAnimation().isRunning) {
            getSlideInAnimation().start()
        }
    }

    /**
     * 表示中かつ隠れていなければスライドアウトする
     */
    fun slideOut() {
        // Requiring translationY == 0f means it only starts from the fully shown position; mid
        // slide-in, or when already hidden, it does nothing.
        if (visibility == View.VISIBLE && !getSlideOutAnimation().isRunning && translationY == 0f) {
            getSlideOutAnimation().start()
        }
    }

    class ScrollStateListener(private val layout: SlideInOutAnimationLayout) : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            // DRAGGING and SETTLING both map to slideOut. A drag followed by a fling calls it
            // twice, and the second call does nothing because the animator is running or the view
            // has moved off 0.
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> layout.onScrollIdle()
                else -> layout.onScrollActive()
            }
        }
    }
}
