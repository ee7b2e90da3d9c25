/*
 * Draws its own text instead of calling the parent's onDraw. The first line holds as many
 * characters as fit between the paddings. Any remainder becomes a second line, which is shortened
 * from the front with an ellipsis until it fits. Before each draw, the view's color, size,
 * boldness and alignment are copied onto its private paint.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.util.LogUtils

/** テキストを2行まで描画し、2行目がはみ出す場合は先頭を「…」で省略するTextView */
class MaxTwoLinesTextView : AppCompatTextView {
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        this.initialize(context, attrs, defStyle)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.initialize(context, attrs, 0)
    }

    constructor(context: Context) : super(context) {
        this.initialize(context, null, 0)
    }

    private fun initialize(context: Context?, attrs: AttributeSet?, defStyle: Int) {
        LogUtils.logMessage("MaxTwoLinesTextView : initialize() context = $context, attrs = $attrs, defStyle = $defStyle")
    }

    override fun onDraw(canvas: Canvas) {
        val text = text.toString()

        val leftPadding = paddingLeft.toFloat()
        val rightPadding = paddingRight.toFloat()

        val availableWidth = (width - leftPadding - rightPadding)

        if (text != "") {
            textPaint.color = textColors.defaultColor
            textPaint.textSize = textSize
            val (align, x) = when (textAlignment) {
                // A centred line is anchored at half the full width, not half the width inside the
                // paddings.
                TEXT_ALIGNMENT_CENTER -> Pair(Paint.Align.CENTER, width.toFloat() / 2)
                TEXT_ALIGNMENT_VIEW_START -> Pair(Paint.Align.LEFT, leftPadding)
                TEXT_ALIGNMENT_VIEW_END, TEXT_ALIGNMENT_TEXT_END -> Pair(
                    Paint.Align.RIGHT, width - rightPadding
                )
                else -> Pair(Paint.Align.LEFT, leftPadding)
            }
            textPaint.textAlign = align
            textPaint.isFakeBoldText = typeface?.isBold == true
            // breakCount is how many leading characters fit in availableWidth, and the rest, if
            // any, becomes the second line.
            val breakCount = textPaint.breakText(text.toCharArray(), 0, text.length, availableWidth, null)
            val line1 = text.substring(0, breakCount)
            var line2: String? = null
            val line1YPadding = baseline
            var line2YPadding = 0
            if (breakCount < text.length) {
                var rest = text.substring(breakCount)
                var hasKerning = false
                // The first pass replaces the first character with the ellipsis. Each later pass
                // drops the ellipsis and one more character and then adds the ellipsis back, so
                // "abcdef" becomes "…bcdef" and then "…cdef". The loop stops once the text fits
                // or, after the first pass, when one character remains.
                while ((!hasKerning || rest.length > 1) && availableWidth < textPaint.measureText(rest)) {
                    if (hasKerning) {
                        rest = "…" + rest.substring(2)
                    } else {
                        rest = "…" + rest.substring(1)
                    }
                    hasKerning = true
                }
                line2 = rest
                line2YPadding = baseline
            }
            canvas.drawText(line1, x, line1YPadding.toFloat(), textPaint)
            if (line2 != null) {
                // The second line sits one text size below the first line's baseline.
                canvas.drawText(line2, x, textPaint.textSize + line2YPadding, textPaint)
            }
        }
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
}
