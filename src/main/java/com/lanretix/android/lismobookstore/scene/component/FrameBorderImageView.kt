/*
 * Draws a stroked rectangle around the image. For FIT_CENTER images it frames only the letterboxed
 * area the drawable occupies; otherwise it frames the whole view. The border color and width come
 * from styled attributes read in the two attribute constructors. With the Context-only constructor
 * they stay null, and onDraw draws no border. Each draw also stores the fitted image size in
 * srcWidth and srcHeight for other code to read.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Size
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.lanretix.android.lismobookstore.R

open class FrameBorderImageView: AppCompatImageView {

    private var borderColor: Int? = null
    private var borderWidth: Float? = null
    private var borderPaint: Paint = Paint()
    /**
     * Set on every bordered onDraw to the fitted drawable size, or to 0 when no fit could be
     * computed.
     */
    var srcWidth = 0
    var srcHeight = 0

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs){
        readBorderAttributes(attrs)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr){
        readBorderAttributes(attrs, defStyleAttr)
    }

    open fun readBorderAttributes(attrs: AttributeSet, defStyleAttr: Int = 0){
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FrameBorderImageView, defStyleAttr, 0)
        // Index 0: border color, index 1: border width
        borderColor = typedArray.getColor(0, 0)
        borderWidth = typedArray.getDimensionPixelSize(1, 0).toFloat()
        typedArray.recycle()
    }

    private fun calculateFitSize(imageView: ImageView): Size? {
        if (imageView.scaleType != ImageView.ScaleType.FIT_CENTER){
            return null
        }
        val drawable = imageView.drawable ?: return null
        val viewWidth = imageView.width
        val viewHeight = imageView.height
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight
        if(viewWidth == 0 || viewHeight == 0 ||
            drawableWidth <= 0 || drawableHeight <= 0 ){
            return null
        }
        // The aspect ratios are compared by cross-multiplying, which keeps the math in integers.
        // Example: a 300x300 view and a 100x200 drawable give 30000 <= 60000, so the image is
        // height-bound and fits at 150x300.
        val viewRatio = drawableWidth * viewHeight
        val drawableRatio = drawableHeight * viewWidth
        return if(viewRatio <= drawableRatio) {
            Size(drawableWidth * viewHeight / drawableHeight, viewHeight)
        } else{
            Size(viewWidth, drawableHeight * viewWidth / drawableWidth)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (borderColor == null || borderWidth == null) return
        val fitSize = calculateFitSize(this)
        srcWidth = fitSize?.width ?: 0
        srcHeight = fitSize?.height ?: 0
        val clipRect =  if (fitSize == null){
            Rect(0,0, width, height)
        } else{
            if (width == fitSize.width) {
                val blank = (height - fitSize.height) / 2
                Rect(0, blank, width, height - blank)
            }else{
                // Continuing the example, blank is (300 - 150) / 2 = 75, so the frame spans x 75
                // to 225; integer division drops an odd leftover pixel.
                val blank = (width - fitSize.width) / 2
                Rect(blank, 0, width - blank, height)
            }
        }
        // A stroke is centered on the rectangle's edges, so half its width falls outside the
        // framed area.
        borderPaint.style = Paint.Style.STROKE
        borderColor?.run { borderPaint.color = this }
        borderWidth?.run { borderPaint.strokeWidth = this }
        canvas.drawRect(clipRect, borderPaint)
    }
}
