/*
 * A single-line, bold, centred text label whose height, side padding and text size all come from
 * dimension resources. The one- and two-argument constructors delegate to the three-argument one,
 * so this styling is applied however the view is created. Text that does not fit is cut with an
 * ellipsis at the end.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.lanretix.android.lismobookstore.R

class AttributeLabelView : AppCompatTextView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // These params only hold until a parent or inflater sets its own, which replaces them
        // along with the resource height.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            resources.getDimensionPixelSize(R.dimen.view_attribute_label_height)
        )
        val padding = resources.getDimensionPixelSize(R.dimen.view_attribute_label_padding_side)
        setPadding(padding, 0, padding, 0)
        gravity = Gravity.CENTER
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 1
        // Pixel units are used because getDimension already returns pixels; a scaled unit would
        // apply density a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.garrano_common_item_status_text_size))
        typeface = Typeface.DEFAULT_BOLD
    }
}
