/*
 * A WebView that forwards each scroll offset change, after the parent's handling, to one optional
 * listener along with itself and the new and old offsets.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class ObservableWebView : WebView {

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        WebView(context, attrs, defStyle)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        WebView(context, attrs, 0)
    }
    constructor(context: Context) : super(context) {
        WebView(context, null, 0)
    }

    /**
     * Null until setOnScrollViewListener is called; until then, scroll changes reach no listener.
     */
    private var scrollListener: WebViewScrollListener? = null

    override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int) {
        super.onScrollChanged(left, top, oldLeft, oldTop)
        scrollListener?.onScrollChanged(this, left, top, oldLeft, oldTop)
    }

    fun setOnScrollViewListener(webViewListener: WebViewScrollListener) {
        scrollListener = webViewListener
    }

    interface WebViewScrollListener{
        /**
         * Arguments follow View.onScrollChanged: the new left and top first, then the previous
         * left and top, in pixels.
         */
        fun onScrollChanged(
            view: ObservableWebView,
            l: Int,
            t: Int,
            oldl: Int,
            oldt: Int
        )
    }

}
