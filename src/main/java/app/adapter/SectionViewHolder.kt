/*
 * A RecyclerView holder for a section row; bindSection writes the given name into the row's label
 * view.
 */
package app.adapter

import androidx.recyclerview.widget.RecyclerView
import app.binding.NextVolumeSectionBinding

/**
 * セクション用のViewHolder
 */
class SectionViewHolder(
    private val binding: NextVolumeSectionBinding
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * セクション名を表示する
     */
    fun bindSection(section: String) {
        binding.sectionLabelView.text = section
    }
}
