/*
 * Adapts IxriVexPresenter to RecyclerView by delegating the count, holder creation and binding, so
 * the adapter keeps no data of its own. viewType is ignored, so every row uses one holder factory.
 */
package app.ixrivex

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ixrivex.presenter.IxriVexPresenter

class PlayEndAdapter(
    private val presenter: IxriVexPresenter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return presenter.itemCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return presenter.onCreateViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        presenter.onBindViewHolder(holder, position)
    }
}
