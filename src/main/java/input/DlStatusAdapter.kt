/*
 * Lists DlStatus choices as radio rows; which row is checked is asked of the presenter during
 * binding, and each holder receives this adapter so a click can rebind every row.
 */
package input

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.DlStatusItemBinding
import com.lanretix.android.lismobookstore.scene.input.DlStatusItemViewModel
import com.lanretix.android.lismobookstore.scene.input.DlStatusPresenter

class DlStatusAdapter(
    private val presenter: DlStatusPresenter,
) : RecyclerView.Adapter<DlStatusViewHolder>() {

    private val items = mutableListOf<DlStatusItemViewModel>()

    /**
     * Appends without clearing earlier items, then redraws every row.
     */
    fun appendItems(list: List<DlStatusItemViewModel>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: DlStatusViewHolder, position: Int) {
        // Passes itself so the holder can refresh the other rows after a selection changes.
        holder.bind(items[position], this)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): DlStatusViewHolder = DlStatusViewHolder(
        DlStatusItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
        presenter,
    )

    override fun getItemCount(): Int = items.size
}
