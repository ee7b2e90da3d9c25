/*
 * Adapts AddWishListViewModel to RecyclerView by passing the row count, view types, holder
 * creation and binding straight to it. The adapter keeps no state of its own, so each refresh
 * shows whatever the view model holds.
 */
package ui.wishlist

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class WishlistAdapter(val presenter: AddWishListViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int {
        return presenter.itemCount()
    }

    override fun getItemViewType(position: Int): Int {
        return presenter.itemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        presenter.bindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return presenter.createViewHolder(parent, viewType)
    }


}
