/*
 * Connects the sale list to RecyclerView by passing item counts, holder creation and binding to
 * the presenter. viewType is ignored, so every row goes through the same createViewHolder call.
 */
package app.sale

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import sale.SaleInfoPresenter

class SaleListAdapter(
    private val presenter: SaleInfoPresenter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return presenter.getItemCount()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return presenter.createViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        presenter.bindViewHolder(holder, position)
    }

}
