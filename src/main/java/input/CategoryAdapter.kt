/*
 * Shows category rows in a RecyclerView; view models are appended in order, and every holder gets
 * the same presenter for checkbox toggles.
 */
package input

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.CategoryItemBinding
import com.lanretix.android.lismobookstore.scene.input.CategoryItemViewModel

class CategoryAdapter(private val presenter: InputCategoryPresenter) :
    RecyclerView.Adapter<CategoryViewHolder>() {

    private val items = mutableListOf<CategoryItemViewModel>()

    /**
     * Adds after existing items without clearing, so a repeated call duplicates rows; every
     * visible row is then rebound.
     */
    fun appendItems(list: List<CategoryItemViewModel>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CategoryViewHolder(
        CategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
        presenter,
    )

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
