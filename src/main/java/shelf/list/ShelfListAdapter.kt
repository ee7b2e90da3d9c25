/*
 * Hands every adapter callback to ShelfListPresenter, so the presenter decides the row count, view
 * types, holder creation and binding.
 */
package shelf.list

import android.view.ViewGroup
import com.lanretix.android.lismobookstore.scene.shelf.presenter.ShelfListPresenter

internal class ShelfListAdapter(val presenter: ShelfListPresenter) :
    androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = presenter.getViewModelCount()

    /**
     * The view type comes from the shelf type at that position, and onCreateViewHolder later
     * receives that same number.
     */
    override fun getItemViewType(position: Int) = presenter.getShelfTypeAt(position).viewType()

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        presenter.bindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return presenter.onCreateViewHolder(parent, viewType)
    }
}
