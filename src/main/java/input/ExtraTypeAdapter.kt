/*
 * Shows ExtraType rows in a RecyclerView; view models are appended in order, and each holder
 * shares the presenter so checkbox changes go straight to it.
 */
package input

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ExtraTypeItemBinding
import com.lanretix.android.lismobookstore.scene.input.ExtraTypeItemViewModel
import com.lanretix.android.lismobookstore.scene.input.ExtraTypePresenter

class ExtraTypeAdapter(private val presenter: ExtraTypePresenter) :
    RecyclerView.Adapter<ExtraTypeViewHolder>() {

    private val items = mutableListOf<ExtraTypeItemViewModel>()

    /**
     * Keeps earlier items, so the list only grows; notifyDataSetChanged rebinds all rows with no
     * per-item animations.
     */
    fun appendItems(list: List<ExtraTypeItemViewModel>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ExtraTypeViewHolder(
        ExtraTypeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
        presenter,
    )

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ExtraTypeViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
