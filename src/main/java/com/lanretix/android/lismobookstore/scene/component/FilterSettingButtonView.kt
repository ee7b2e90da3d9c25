/*
 * A compact filter button with two looks that reuse the same label and icon. The default look
 * shows the setting text in bold on a transparent background. The count look shows a number on a
 * badge background with a different icon. Each show method sets the text, color, background, size,
 * typeface and icon, so switching between them leaves nothing of the previous look behind.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import app.binding.FilterSettingButtonBinding
import com.lanretix.android.lismobookstore.R

class FilterSettingButtonView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

    private val binding =
        FilterSettingButtonBinding.inflate(LayoutInflater.from(context), this)

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    fun showDefaultSetting() {
        binding.filterLabelView.text = resources.getString(R.string.filter_setting_button_view_text)
        binding.filterLabelView.setTextColor(
            ContextCompat.getColor(
                context, R.color.filter_setting_button_view_setting_filter_text
            )
        )
        binding.filterLabelView.setBackgroundColor(
            ContextCompat.getColor(
                context, android.R.color.transparent
            )
        )
        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        binding.filterLabelView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.filter_setting_button_view_text_size)
        )
        binding.filterLabelView.typeface = Typeface.DEFAULT_BOLD
        binding.iconSetting.setImageDrawable(
            ContextCompat.getDrawable(
                context, R.drawable.filter_group_2070
            )
        )

    }

    /**
     * The count is shown as given, so 0 displays the digit 0 rather than switching back to the
     * default look; callers choose which method to call.
     */
    fun showFilterCount(filterCount: Int) {
        binding.filterLabelView.text = filterCount.toString()
        binding.filterLabelView.setTextColor(
            ContextCompat.getColor(
                context, R.color.filter_setting_button_view_setting_count_text
            )
        )
        binding.filterLabelView.setBackgroundResource(R.drawable.filter_setting_view_filter_count_background)
        binding.filterLabelView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimension(R.dimen.filter_setting_button_view_count_text_size)
        )
        binding.filterLabelView.typeface = Typeface.DEFAULT
        binding.iconSetting.setImageDrawable(
            ContextCompat.getDrawable(
                context, R.drawable.filter_change_group_2070
            )
        )
    }

}
