/*
 * Renders a one-line text summary of the active filters in two visual modes: a normal mode that
 * shows the change-filter control, and a changed mode that shows a close button with other colors.
 * updateFilterLabel builds the summary from search conditions and returns how many conditions it
 * counted, while setLabel builds it from a shelf filter setting. Both write the joined labels into
 * the same text view through a prefix format string. Clicks on the two controls are routed to a
 * single listener interface.
 */
package com.lanretix.android.lismobookstore.scene.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import app.binding.FilterLabelViewBinding
import app.model.SearchConditions
import app.model2.AdditionalFilter
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import app.constant.ReadingStatus

class FilterLabelView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

    /**
     * onSettingClicked fires from the change-filter view and onChangeClicked from the close
     * button.
     */
    interface OnFilterClickListener {
        fun onSettingClicked()
        fun onChangeClicked()
    }

    private val binding =
        FilterLabelViewBinding.inflate(LayoutInflater.from(context), this)

    init {
        // The width fills the parent and the height wraps the label; the side padding below is the
        // only inset.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        orientation = HORIZONTAL
        val sidePadding =
            context.resources.getDimensionPixelSize(R.dimen.filter_label_view_padding_side)
        setPadding(sidePadding, 0, sidePadding, 0)
    }

    /**
     * setNormalView and setChangedView each set the same four properties, so calling one fully
     * undoes the other.
     */
    fun setNormalView() {
        binding.changeFilterView.visibility = VISIBLE
        binding.closeButton.visibility = GONE
        binding.labelView.setTextColor(
            ContextCompat.getColor(
                context, R.color.filter_label_view_text_color
            )
        )
        this.setBackgroundColor(
            ContextCompat.getColor(
                context, R.color.filter_label_view_background_color
            )
        )
    }

    fun setChangedView() {
        binding.changeFilterView.visibility = GONE
        binding.closeButton.visibility = VISIBLE
        binding.labelView.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.filter_label_view_setting_change_text_color
            )
        )
        this.setBackgroundColor(
            ContextCompat.getColor(
                context, R.color.filter_label_view_setting_change_background
            )
        )
    }

    /**
     * The count can differ from the words shown, because a category or flag with an empty label is
     * still counted but is filtered out before joining. Example: two categories, one flag,
     * criteriaType FilterOptionNone and keywordMatch CONTAINS return 4.
     */
    fun updateFilterLabel(filter: SearchConditions): Int {
        val labelList = mutableListOf<String>()
        var conditionCount = 0
        filter.categories?.also { categoryNames ->
            categoryNames.forEach{
                labelList.add(it.name)
                conditionCount++
            }
        }
        filter.flags?.also { conditionFlags ->
            conditionFlags.forEach{
                labelList.add(it.getLabel(context))
                conditionCount++
            }
        }
        // FilterOptionNone is the one criteria value that adds neither a label nor a count.
        filter.criteriaType?.also {
            if (it is SearchConditions.CriteriaType.FilterOptionNone){
            }else{
                labelList.add(it.getLabel(context))
                conditionCount++
            }
        }
        // Only CONTAINS and UNLIMITED_ONLY contribute; any other keyword match value is left out
        // of both the label and the count.
        filter.keywordMatch?.also {
            if (it == SearchConditions.KeywordMatch.CONTAINS || it == SearchConditions.KeywordMatch.UNLIMITED_ONLY){
                labelList.add(it.getLabel(context, true))
                conditionCount++
            }
        }

        // Labels are joined with single spaces in the order they were added: categories, flags,
        // criteria, then keyword match.
        val labelText = labelList.filter{ it.isNotEmpty() }.joinToString(separator = " ")
        binding.labelView.text = context.getString(
            R.string.filter_label_view_filter_setting_search_prefix,
            labelText
        )
        return conditionCount
    }

    fun setLabel(filterSetting: FilterSetting?) {
        // A null setting still produces the prefix text, formatted with an empty label.
        val labelText = if (filterSetting != null) {
            val labelList = mutableListOf<String?>()
            // Sections are appended in a fixed order: reading statuses sorted by code, download
            // status, additional filters, shelf categories sorted by id value, then keywords in
            // their given order.
            labelList.addAll(
                filterSetting.readingStatusFilter.sortedBy { it.code }.map {
                    when (it) {
                        ReadingStatus.NOT_YET_READ -> context.getString(R.string.reading_status_not_yet_read)
                        ReadingStatus.READING -> context.getString(R.string.reading_status_reading)
                        ReadingStatus.READ -> context.getString(R.string.reading_status_read)
                    }
                }
            )
            labelList.add(
                when (filterSetting.downloadStatusFilter) {
                    Shelf.DownloadFilter.DOWNLOADED -> context.getString(R.string.download_status_downloaded)
                    // NONE adds a null entry, which filterNotNull removes before joining, so no
                    // word appears for it.
                    Shelf.DownloadFilter.NONE -> null
                    Shelf.DownloadFilter.NOT_YET_DOWNLOAD -> context.getString(R.string.download_status_not_yet_download)
                }
            )
            filterSetting.additionalFilter.run {
                labelList.addAll(mutableListOf<String>().apply {
                    // The three additional filters are checked independently and appended in this
                    // fixed order.
                    if (hasFilter(AdditionalFilter.AdditionalFilterType.WITHOUT_EXPIRED)) {
                        add(context.getString(R.string.additional_filter_without_expired))
                    }
                    if (hasFilter(AdditionalFilter.AdditionalFilterType.UNLIMITED)) {
                        add(context.getString(R.string.additional_filter_unlimited))
                    }
                    if (hasFilter(AdditionalFilter.AdditionalFilterType.COMPLETED)) {
                        add(context.getString(R.string.additional_filter_completed))
                    }
                })
            }

            labelList.addAll(
                filterSetting.shelfCategoryFilters.sortedBy { it.categoryId.value }.map {
                    return@map it.name
                }
            )
            labelList.addAll(
                filterSetting.shelfKeywordFilters.map {
                    it.keyword
                }
            )
            labelList.filterNotNull().joinToString(" ")
        } else {
            ""
        }
        binding.labelView.text =
            resources.getString(
                R.string.filter_label_view_filter_setting_prefix,
                labelText
            )
    }

    /**
     * This overload takes the filter listener and wires it to the two child controls; the view
     * itself gets no click handler here.
     */
    fun setOnClickListener(listener: OnFilterClickListener) {
        binding.changeFilterView.setOnClickListener { listener.onSettingClicked() }
        binding.closeButton.setOnClickListener { listener.onChangeClicked() }
    }

}
