/*
 * Binds one ExtraType row: its name, its checkbox from isSelected, and a listener that forwards
 * each user change to the presenter's toggleItem.
 */
package input

import androidx.recyclerview.widget.RecyclerView
import app.binding.ExtraTypeItemBinding
import com.lanretix.android.lismobookstore.scene.input.ExtraTypeItemViewModel
import com.lanretix.android.lismobookstore.scene.input.ExtraTypePresenter

class ExtraTypeViewHolder(
    private val binding: ExtraTypeItemBinding,
    private val presenter: ExtraTypePresenter,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(extraTypeItemViewModel: ExtraTypeItemViewModel) = with(binding) {
        extraTypeName.text = extraTypeItemViewModel.name
        // Removing the old listener first stops the isChecked assignment below from toggling a
        // recycled row's item.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = extraTypeItemViewModel.isSelected
        checkBox.setOnCheckedChangeListener { _, _ ->
            presenter.toggleItem(extraTypeItemViewModel)
        }
    }
}
