package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.binding.FilterSettingItemBinding
import com.lanretix.android.lismobookstore.R

/**
 * 絞り込み条件の1行: the condition's name and its value. A condition without a value shows the
 * value in the inactive colour.
 */
class FilterSettingItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /** NO_VALUE: nothing chosen; VALUE: the choice as text; VALUE_CIRCLE: a count in a circle. */
    enum class ValueType { NO_VALUE, VALUE, VALUE_CIRCLE }

    private val binding = FilterSettingItemBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = HORIZONTAL
    }

    fun setItem(titleResId: Int, valueType: ValueType, value: String?) {
        binding.settingTextView.setText(titleResId)
        binding.settingValueView.text = value
        val color = if (valueType == ValueType.NO_VALUE) {
            R.color.filter_setting_item_view_inactive_text_color
        } else {
            R.color.common_main_text_color
        }
        binding.settingValueView.setTextColor(ContextCompat.getColor(context, color))
    }
}
