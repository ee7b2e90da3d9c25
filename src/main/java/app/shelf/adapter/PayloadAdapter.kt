/*
 * Feeds a RecyclerView from ReadFinishedRecommendPresenter, which supplies the page count, creates
 * the holders and binds them, with a single view type.
 */
package app.shelf.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.bookdetail.ReadFinishedRecommendPresenter

class PayloadAdapter(
    val presenter: ReadFinishedRecommendPresenter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return presenter.getPageCount()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return presenter.createViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Empty payloads mean a full rebind; otherwise the presenter applies only the listed
        // changes to the holder already showing this position.
        if (payloads.isEmpty()) {
            presenter.bindViewHolder(holder, position)
        } else {
            presenter.bindViewHolderWithPayloads(holder, position, payloads)
        }
    }

    /**
     * Used when RecyclerView binds without payloads, and does the same full bind as the
     * empty-payload case.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        presenter.bindViewHolder(holder, position)
    }
}
