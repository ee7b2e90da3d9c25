/*
 * Scales the view's layout width and height by the ratio of the screen width to a reference width,
 * so sizes set for one screen width grow or shrink with the device. The reference comes from the
 * AdjustImageView attributes and is turned into pixels by loadAttributes. setLayoutParams
 * multiplies each positive dimension by screen width divided by that reference. It remembers the
 * last params object and the values it produced, so the same params passed back unchanged are not
 * scaled a second time.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.ViewGroup
import app.util.DisplayUtils
import com.lanretix.android.lismobookstore.R

class AdjustImageView : FrameBorderImageView {
    /**
     * Reference width in pixels; it stays 0 when the view is built from code without attributes,
     * and 0 turns scaling off entirely.
     */
    private var scaleFactor = 0.0f
    private var scaledParams: ViewGroup.LayoutParams? = null
    private var scaledWidth = 0
    private var scaledHeight = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        loadAttributes(attrs, defStyle)
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        if (scaleFactor > 0.0f) {
            // When the context is not an Activity or no size is returned, the width is 0 and the
            // params pass through unscaled.
            val size = DisplayUtils.getSizeWithoutInsets(context as? Activity) ?: Point(0, 0)
            if (size.x > 0) {
                if (params != null) {
                    // Only positive widths are scaled, so MATCH_PARENT and WRAP_CONTENT (both
                    // negative) are left alone, as is a zero width.
                    if (params.width > 0 && !(params === scaledParams && params.width == scaledWidth)) {
                        params.width = scaleSize(params.width, size.x)
                    }
                }
                if (params != null) {
                    if (params.height > 0 && !(params === scaledParams && params.height == scaledHeight)) {
                        params.height = scaleSize(params.height, size.x)
                    }
                    // Recorded after scaling, so a later call with this same object and these same
                    // values is recognised as already scaled.
                    scaledParams = params
                    scaledWidth = params.width
                    scaledHeight = params.height
                }
            }
        }
        super.setLayoutParams(params)
    }

    private fun scaleSize(size: Int, realWidth: Int): Int {
        // Example: reference 375 at density 2 gives scaleFactor 750; on a 1080 px wide screen, 100
        // becomes 100 × 1080 / 750 = 144.
        return (size.toFloat() * realWidth / scaleFactor).toInt()
    }

    private fun loadAttributes(attrs: AttributeSet, defStyle: Int = 0) {
        val styledAttrs =
            context.obtainStyledAttributes(attrs, R.styleable.AdjustImageView, defStyle, 0)
        scaleFactor =
            styledAttrs.getInt(0, 375) * context.resources.displayMetrics.density
        styledAttrs.recycle()
    }
}
