/*
 * Binds one category row's name and checkbox, and forwards user toggles to the presenter.
 */
package input

import androidx.recyclerview.widget.RecyclerView
import app.binding.CategoryItemBinding
import com.lanretix.android.lismobookstore.scene.input.CategoryItemViewModel

class CategoryViewHolder(
    private val binding: CategoryItemBinding,
    private val presenter: InputCategoryPresenter,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(viewModel: CategoryItemViewModel) = with(binding) {
        categoryName.text = viewModel.categoryName
        // Clearing the listener first keeps the isChecked assignment on a recycled row from
        // calling toggleCategory.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = viewModel.isSelected
        checkBox.setOnCheckedChangeListener { _, _ ->
            presenter.toggleCategory(viewModel)
        }
    }
}
