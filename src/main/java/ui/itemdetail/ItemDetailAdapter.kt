/*
 * Forwards every RecyclerView callback to ItemDetailPresenter, which supplies the row count and
 * creates and binds holders; the adapter keeps no data of its own and ignores viewType.
 */
package ui.itemdetail

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.scene.itemdetail.presenter.ItemDetailPresenter

class ItemDetailAdapter(val presenter: ItemDetailPresenter) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return presenter.getItemCount()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        presenter.bindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return presenter.createViewHolder(parent)
    }

}
