/*
 * Bridges a RecyclerView to a NextVolumeItemInfoPresenter by passing row count, view type, holder
 * creation and binding straight to the presenter, so the adapter keeps no state of its own.
 */
package app.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.nextvolume.NextVolumeItemInfoPresenter

class PresenterAdapter(private val presenter: NextVolumeItemInfoPresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = presenter.getTotalRowCount()
    override fun getItemViewType(position: Int) = presenter.getViewType(position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = presenter.bindViewHolder(holder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = presenter.createViewHolder(parent, viewType)
}
