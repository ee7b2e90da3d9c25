/*
 * A ScrollView that reports each scroll position change to one optional listener, passing the view
 * itself along with the new and previous offsets.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * 表示中のScrollView、Scrollを検知出来るViewを作成
 * ※ 継承元でOnScrollChangedListenerは使っていないので上書きしても動作に影響なし
 */
class ObservableScrollView : ScrollView {

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        ScrollView(context, attrs, defStyle)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        ScrollView(context, attrs, 0)
    }
    constructor(context: Context) : super(context) {
        ScrollView(context, null, 0)
    }

    /**
     * スクロール時の通知リスナー
     */
    private var scrollListener: ScrollViewScrollListener? = null

    /**
     * 座標が変わる度にクールバックされる
     *
     * @param left  現在より左側(隠れた側)の横スクロール量
     * @param top   現在より上側(隠れた側)の縦スクロール量
     * @param oldLeft 実行前のleft
     * @param oldTop 実行前のtop
     */
    override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int) {
        // The listener is called only after the parent's own handling of the change has run.
        super.onScrollChanged(left, top, oldLeft, oldTop)

        // With no listener set, the change is handled only by ScrollView.
        scrollListener?.onScrollChanged(this, left, top, oldLeft, oldTop)
    }

    /**
     * 取得してきたScrollViewScrollListenerを設定
     *
     * @param scrollViewListener    ScrollViewScrollListener
     */
    fun setOnScrollViewListener(scrollViewListener: ScrollViewScrollListener) {
        // Replaces any earlier listener; only one is kept, and nothing here clears it.
        this.scrollListener = scrollViewListener
    }

    /**
     *  画面表示中(現在画面に見えているScrollView)を取得するためのインターフェース
     */
    interface ScrollViewScrollListener {
        /**
         * Receives the view, then the new (x, y) and previous (oldx, oldy) scroll offsets in
         * pixels, in the same order as onScrollChanged.
         */
        fun onScrollChanged(
            view: ObservableScrollView?,
            x: Int,
            y: Int,
            oldx: Int,
            oldy: Int
        )
    }
}
