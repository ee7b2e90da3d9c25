/*
 * Is a text view that reports each layout pass to one optional listener, called right after the
 * parent's layout finishes so size and line data can be read.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

@Suppress("unused")
/**
 * [onLayout] のhookが必要な場合について onLayoutListener は利用できる。
 */
class LayoutTextView : AppCompatTextView {
    private var onLayoutListener: OnLayoutListener? = null

    interface OnLayoutListener {
        fun onLayout(view: LayoutTextView?)
    }

    /**
     * Passing null removes the listener, and a new one replaces the old.
     */
    fun setOnLayoutListener(listener: OnLayoutListener?) {
        onLayoutListener = listener
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (onLayoutListener != null) {
            onLayoutListener!!.onLayout(this)
        }
    }
}
