package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.lanretix.android.lismobookstore.R

/**
 * 角丸の枠を背景に持つ FrameLayout。The rows of a grouped list take the corners of their place in
 * the group: the first row is rounded at the top, the last at the bottom, a lone row on all
 * sides; the orange styles draw the frame in the accent colour.
 */
class RadiusFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    enum class CornerStyle(val roundTop: Boolean, val roundBottom: Boolean, val isOrange: Boolean) {
        Top(true, false, false),
        Middle(false, false, false),
        Bottom(false, true, false),
        TopBottom(true, true, false),
        TopOrange(true, false, true),
        MiddleOrange(false, false, true),
        BottomOrange(false, true, true),
        TopBottomOrange(true, true, true),
    }

    init {
        setBackground(CornerStyle.TopBottom)
    }

    fun setBackground(style: CornerStyle) {
        val radius = resources.getDimension(R.dimen.radius_frame_corner_radius)
        val top = if (style.roundTop) radius else 0f
        val bottom = if (style.roundBottom) radius else 0f
        val frameColor = if (style.isOrange) R.color.common_color_au_orange else R.color.shelf_list_item_border_color
        background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.common_default_color))
            setStroke(resources.getDimensionPixelSize(R.dimen.shelf_list_frame_width), ContextCompat.getColor(context, frameColor))
            // Clockwise from the top left, two values (x, y) per corner.
            cornerRadii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
        }
    }
}
