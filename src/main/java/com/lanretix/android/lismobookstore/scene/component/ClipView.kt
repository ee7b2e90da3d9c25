/*
 * Draws its normal content and then, once setClipRect has supplied a rectangle, erases a rounded
 * rectangle from it with the CLEAR transfer mode, so that area shows whatever lies behind the
 * view.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class ClipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var rect: RectF? = null
    /**
     * Stays -1 until setClipRect is called; draw reads it only when rect is non-null, so this
     * default is never drawn.
     */
    private var radius = -1f
    fun setClipRect(rect: RectF, radius: Float) {
        this.rect = rect
        this.radius = radius
        requestLayout()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        rect?.let { rect ->
            setLayerType(LAYER_TYPE_HARDWARE, null)
            val paint = Paint()
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            canvas.drawRoundRect(rect, radius, radius, paint)
        }
    }
}
