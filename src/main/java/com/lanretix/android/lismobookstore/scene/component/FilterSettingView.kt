package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.binding.FilterSettingBinding
import com.lanretix.android.lismobookstore.R

/**
 * 絞り込み設定のパネル(本棚画面のドロワー)。
 *
 * Lists the conditions as rows; tapping a row, "clear" or "apply" goes to the InputListener given
 * to setup.
 */
class FilterSettingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /** The panel's title: the condition of an AUTO shelf, or a filter over the titles. */
    enum class TitleType { AUTO_SHELF_CONDITION, TITLE_FILTER }

    /** What the panel edits: an AUTO shelf's condition, or the filter of the list shown. */
    enum class LaunchPattern { AUTO_SHELF, FILTER }

    /** One condition row: its name, how its value shows, and the value text. */
    data class FilterItem(val titleResId: Int, val valueType: FilterSettingItemView.ValueType, val value: String?)

    interface InputListener {
        fun onFilterSettingItemClick(titleResId: Int)
        fun onFilterClearClick()
        fun onFilterApplyClick()
    }

    private val binding = FilterSettingBinding.inflate(LayoutInflater.from(context), this)

    private var listener: InputListener? = null

    init {
        orientation = VERTICAL
        binding.clearButton.setOnClickListener { listener?.onFilterClearClick() }
        binding.filterSettingButton.setOnClickListener { listener?.onFilterApplyClick() }
    }

    /**
     * Fills the panel. isStarShelf drops the shelf name from the subtitle; itemCount is the number
     * of conditions set, shown beside the title when above 0.
     */
    fun setup(
        titleType: TitleType,
        launchPattern: LaunchPattern,
        isStarShelf: Boolean,
        shelfName: String?,
        itemCount: Int,
        filterSettingItemList: List<FilterItem>,
        inputListener: InputListener,
    ) {
        listener = inputListener
        binding.titleView.setText(
            when (titleType) {
                TitleType.AUTO_SHELF_CONDITION -> R.string.filter_setting_title_auto_shelf_condition
                TitleType.TITLE_FILTER -> R.string.filter_setting_title_title_filter
            }
        )
        binding.subTitleView.text = if (isStarShelf) "" else shelfName.orEmpty()
        binding.settingCountView.text = itemCount.toString()
        binding.settingCountView.visibility = if (itemCount > 0) View.VISIBLE else View.GONE
        binding.filterSettingButton.setText(
            if (launchPattern == LaunchPattern.AUTO_SHELF) R.string.filter_setting_save else R.string.filter_setting_apply
        )
        binding.filterSettingViewGroup.removeAllViews()
        filterSettingItemList.forEach { item ->
            val row = FilterSettingItemView(context)
            row.setItem(item.titleResId, item.valueType, item.value)
            row.setOnClickListener { listener?.onFilterSettingItemClick(item.titleResId) }
            binding.filterSettingViewGroup.addView(row)
        }
    }

    fun hide() {
        visibility = View.GONE
    }

    /** Drops the rows and the listener. */
    fun clear() {
        binding.filterSettingViewGroup.removeAllViews()
        listener = null
    }
}
