/*
 * Holds the rows of the notification list for a RecyclerView and binds each row through a
 * NotificationViewHolder, which reports clicks to the presenter. Both setItems and updateItemAt
 * replace the whole backing list. setItems redraws every row, while updateItemAt redraws only one
 * position.
 */
package app.infolist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.scene.info.NotificationInfoListPresenter
import com.lanretix.android.lismobookstore.scene.info.viewmodel.NotificationInfoListItemViewModel
import app.binding.NotificationInfoListItemBinding

class NotificationInfoListAdapter(
    private val presenter: NotificationInfoListPresenter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items: MutableList<NotificationInfoListItemViewModel> = mutableListOf()

    fun setItems(list: List<NotificationInfoListItemViewModel>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The view type comes from the row's itemType, and a position past the end of the list
        // gives 0. Every view type gets the same kind of holder.
        return if (items.getOrNull(position) != null) items[position].itemType else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return NotificationViewHolder(
            NotificationInfoListItemBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ),
                parent,
                false
            ), presenter
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (items.size < position) return
        when (holder) {
            is NotificationViewHolder -> holder.bind(items[position], position)

            else -> Unit
        }
    }
    /**
     * The whole list is replaced, but only the given position is rebound. Other rows keep showing
     * their old data until they are bound again, so the new list should differ only at that
     * position.
     */
    fun updateItemAt(list: List<NotificationInfoListItemViewModel>, position: Int) {
        items.clear()
        items.addAll(list)
        notifyItemChanged(position)
    }

}
