/*
 * Feeds the read-finished list from ReadFinishedPresenter, which supplies the count, the view
 * type, the holders and the binding. The view type the presenter returns for a position is handed
 * back to its createViewHolder, so the two must agree on the same type values.
 */
package app.shelf.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.bookdetail.ReadFinishedPresenter

class ReadFinishedAdapter(
    val presenter: ReadFinishedPresenter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return presenter.getReadFinishedItemCount()
    }

    override fun getItemViewType(position: Int): Int {
        return presenter.getReadFinishedItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return presenter.createViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        presenter.bindViewHolder(holder, position)
    }
}
