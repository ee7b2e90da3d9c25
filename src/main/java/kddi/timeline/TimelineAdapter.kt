/*
 * Feeds a RecyclerView entirely from a TimelinePresenter: item count, view type, holder creation
 * and binding are each forwarded unchanged, so the presenter alone decides which rows exist and
 * which holder draws each one.
 */
package kddi.timeline

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.scene.timeline.presenter.TimelinePresenter

internal class TimelineAdapter(private val presenter: TimelinePresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = presenter.getItemCount()

    override fun getItemViewType(position: Int): Int = presenter.getItemViewType(position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        presenter.onBindViewHolder(holder, position)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = presenter.onCreateViewHolder(parent, viewType)
}
