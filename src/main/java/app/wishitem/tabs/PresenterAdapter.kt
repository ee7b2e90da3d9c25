/*
 * Adapts a WishItemListPresenter to RecyclerView by passing item count, holder creation and
 * binding straight to it, so the adapter itself holds no state.
 */
package app.wishitem.tabs

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.wishlist.WishItemListPresenter

class PresenterAdapter(val presenter: WishItemListPresenter) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return presenter.getItemCount()
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        presenter.onBindViewHolder(holder, position)
    }

    /**
     * viewType is ignored, so every row gets whatever holder the presenter builds.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder = presenter.createViewHolder(parent)


}
