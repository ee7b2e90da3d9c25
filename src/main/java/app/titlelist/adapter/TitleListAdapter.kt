/*
 * RecyclerView adapter that keeps no state and forwards the item count, view types, holder
 * creation and binding to TitleListPresenter, so the presenter alone decides what the list shows
 * and how each row is built.
 */
package app.titlelist.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.lanretix.android.lismobookstore.scene.titlelist.presenter.TitleListPresenter

class TitleListAdapter(val presenter : TitleListPresenter) : RecyclerView.Adapter<ViewHolder>()
{
    override fun getItemCount(): Int
    {
        return this.presenter.getItemCount()
    }

    override fun getItemViewType(position: Int): Int
    {
        return this.presenter.getItemViewType(position)
    }
    /**
     * The presenter receives the position as it is at bind time; the annotation silences lint's
     * warning about holding on to it.
     */
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int)
    {
        this.presenter.onBindViewHolder( holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        return this.presenter.onCreateViewHolder(parent, viewType)
    }
}
