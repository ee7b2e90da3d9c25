/*
 * Builds a TabLayout tab whose custom view is a bold, centered TextView, sized from a dimension
 * resource and colored from a state list, with both the label and the tab view enabled according
 * to the item's isEnable.
 */
package app.ui

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.lanretix.android.lismobookstore.R
import app.viewmodel.SectionItemViewModel

fun TabLayout.createTab(item: SectionItemViewModel) = newTab().also {
    it.customView = TextView(context).apply {
        text = item.text
        typeface = Typeface.DEFAULT_BOLD
        // The size is set in COMPLEX_UNIT_PX because getDimensionPixelSize has already converted
        // the dimension to pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(com.lanretix.android.lismobookstore.R.dimen.section_index_view_tab_text_size).toFloat())
        setTextColor(ContextCompat.getColorStateList(context, R.color.section_view_text_color))
        isEnabled = item.isEnable
        gravity = Gravity.CENTER
    }
    it.view.isEnabled = item.isEnable
}
