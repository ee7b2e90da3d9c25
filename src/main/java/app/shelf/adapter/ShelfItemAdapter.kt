/*
 * Works like the read-finished adapter but for shelf items: count and view type come from the
 * presenter's shelf methods. Holder creation and binding use the presenter's shared
 * createViewHolder and bindViewHolder, which must therefore handle the shelf view types as well.
 */
package app.shelf.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.bookdetail.ReadFinishedPresenter

class ShelfItemAdapter(
    val presenter: ReadFinishedPresenter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return presenter.getShelfItemCount()
    }

    override fun getItemViewType(position: Int): Int {
        return presenter.getShelfItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return presenter.createViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        presenter.bindViewHolder(holder, position)
    }
}
