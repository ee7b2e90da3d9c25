/*
 * Binds one DlStatus row; the radio state is read from the presenter rather than from the view
 * model, so the presenter's selection decides which row is checked.
 */
package input

import androidx.recyclerview.widget.RecyclerView
import app.binding.DlStatusItemBinding
import com.lanretix.android.lismobookstore.scene.input.DlStatusItemViewModel
import com.lanretix.android.lismobookstore.scene.input.DlStatusPresenter

class DlStatusViewHolder(
    private val binding: DlStatusItemBinding,
    private val presenter: DlStatusPresenter,
) : RecyclerView.ViewHolder(binding.root) {
    fun bind(dlStatusItemViewModel: DlStatusItemViewModel, adapter: DlStatusAdapter) =
        with(binding) {
            dlStatusName.text = dlStatusItemViewModel.statusName
            radioButton.isChecked = presenter.isSelectedStatus(dlStatusItemViewModel)
            // A click stores the choice and then redraws all rows, so every radio is re-read from
            // the presenter.
            radioButton.setOnClickListener {
                presenter.setSelectedDlStatus(dlStatusItemViewModel)
                adapter.notifyDataSetChanged()
            }
        }
}
