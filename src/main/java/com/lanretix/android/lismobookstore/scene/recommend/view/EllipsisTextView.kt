/*
 * Shortens its own text with an ellipsis whenever it is laid out or given new text, once the text
 * needs more lines than maxLines. applyEllipsis adds up the widths of the visible lines, takes off
 * the width of "…", and lets TextUtils.ellipsize cut the text to that total, in the middle unless
 * an ellipsize mode is set.
 */
package com.lanretix.android.lismobookstore.scene.recommend.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class EllipsisTextView : AppCompatTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
        attrs,
        defStyleAttr
    )

    fun applyEllipsis() {
        // Only runs when the laid-out text needs more lines than maxLines allows.
        if (maxLines < lineCount) {
            var textWidth = 0f
            for (i in 0 until maxLines) {
                val endsWithCarriageReturn = text[layout.getLineVisibleEnd(i)] == '\n'
                // A line break at the end of the last visible line also takes up room
                if (i == maxLines - 1 && endsWithCarriageReturn) {
                    val boundsArray = FloatArray(1)
                    layout.paint.getTextWidths("\n", boundsArray)
                    textWidth += boundsArray[0]
                }
                // getLineMax is the drawn width of the line, so the sum is the room the visible
                // lines give the text end to end.
                textWidth += layout.getLineMax(i)
            }
            val ellipsisWidth = paint.measureText("…")
            // For example, lines of 300 and 280 px with a 20 px "…" leave 560 px for the text
            // itself.
            textWidth -= ellipsisWidth
            val ellipsize = ellipsize
            text = if (ellipsize == null) {
                // Assigning text goes back through setText, which calls applyEllipsis again on the
                // shortened text.
                TextUtils.ellipsize(text, paint, textWidth, TextUtils.TruncateAt.MIDDLE)
            } else TextUtils.ellipsize(text, paint, textWidth, ellipsize)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        applyEllipsis()
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        applyEllipsis()
    }
}
