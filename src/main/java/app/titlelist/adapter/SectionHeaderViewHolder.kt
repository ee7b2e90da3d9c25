/*
 * Section header row showing a label and a filter-settings button whose clicks go to an optional
 * listener; the owner hides the button, shows its default state or shows a filter count.
 */
package app.titlelist.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.TitleListSectionBinding

class SectionHeaderViewHolder(
    parent : ViewGroup,
    listener: OnHeaderClickListener? = null,
    private val binding: TitleListSectionBinding = TitleListSectionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
) : RecyclerView.ViewHolder(binding.root)
{
    interface OnHeaderClickListener {
        fun onHeaderClick()
    }

    init {
        // The listener is null-checked on each click, so a header built without one keeps a
        // clickable button that does nothing.
        binding.filterSettingButton.setOnClickListener { listener?.onHeaderClick() }
    }

    fun hide() {
        // INVISIBLE keeps the button's space, so the header layout does not shift.
        binding.filterSettingButton.visibility = View.INVISIBLE
    }

    fun setSection(section: String)
    {
        binding.sectionLabelView.text = section
    }

    fun show() {
        binding.filterSettingButton.visibility = View.VISIBLE
        binding.filterSettingButton.showDefaultSetting()
    }

    /**
     * This also makes the button visible, so it undoes an earlier hide.
     */
    fun setCount(count: Int) {
        binding.filterSettingButton.visibility = View.VISIBLE
        binding.filterSettingButton.showFilterCount(count)
    }
}
