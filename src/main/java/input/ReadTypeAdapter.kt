/*
 * Shows read-type filter options in a RecyclerView list. Each row is bound by a ReadTypeViewHolder
 * that reports checkbox changes to a ReadTypeFilterPresenter.
 */
package input

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ReadTypeItemBinding
import com.lanretix.android.lismobookstore.scene.input.ReadTypeFilterPresenter
import com.lanretix.android.lismobookstore.scene.input.ReadTypeItemViewModel

public class ReadTypeAdapter(
    private val presenter: ReadTypeFilterPresenter
) : RecyclerView.Adapter<ReadTypeViewHolder>() {
    /**
     * Only addItems changes this list, and it only adds to it.
     */
    private val items: MutableList<ReadTypeItemViewModel> = mutableListOf()

    /**
     * Appends without clearing, so calling it twice with the same list shows each item twice.
     */
    public fun addItems(list: List<ReadTypeItemViewModel>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    public override fun onBindViewHolder(holder: ReadTypeViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReadTypeViewHolder {
        val binding = ReadTypeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ReadTypeViewHolder(binding, presenter)
    }

    public override fun getItemCount(): Int {
        return items.size
    }
}
