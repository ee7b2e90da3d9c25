/*
 * Shows one read-type option as a name and a checkbox, and has the presenter toggle that option
 * when the box changes.
 */
package input

import androidx.recyclerview.widget.RecyclerView
import app.binding.ReadTypeItemBinding
import com.lanretix.android.lismobookstore.scene.input.ReadTypeFilterPresenter
import com.lanretix.android.lismobookstore.scene.input.ReadTypeItemViewModel

public class ReadTypeViewHolder(
    public val binding: ReadTypeItemBinding,
    public val presenter: ReadTypeFilterPresenter,
) : RecyclerView.ViewHolder(binding.root) {
     public fun bind(readTypeItemViewModel: ReadTypeItemViewModel) {
        val viewModelName = readTypeItemViewModel.name
        val viewModelChecked = readTypeItemViewModel.isChecked
        binding.readTypeName.text = viewModelName
        // Clearing the listener first means setting isChecked on a recycled row does not call
        // toggleReadType for the item it showed before.
        binding.checkBox.setOnCheckedChangeListener(null)
        binding.checkBox.isChecked = viewModelChecked
        // The new checked state is not passed on; the presenter only gets the bound view model.
        binding.checkBox.setOnCheckedChangeListener {
            _,
            isChecked,
            ->
            presenter.toggleReadType(readTypeItemViewModel)
        }
    }
}
