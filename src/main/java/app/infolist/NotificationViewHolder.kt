/*
 * Binds one notification row. The background color and unread icon follow readStatus, and the
 * title and reception time fill the text views. A tap reports the row and its position to the
 * presenter and repaints the row as read at once.
 */
package app.infolist

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.info.NotificationInfoListPresenter
import com.lanretix.android.lismobookstore.scene.info.viewmodel.NotificationInfoListItemViewModel
import app.binding.NotificationInfoListItemBinding

class NotificationViewHolder(
    private val binding: NotificationInfoListItemBinding,
    private val presenter: NotificationInfoListPresenter
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(viewModel: NotificationInfoListItemViewModel, position: Int) {
        // A readStatus of 1 is drawn as unread, with the orange background and a visible icon. Any
        // other value, such as 0 or 2, is drawn as read.
        if (viewModel.readStatus == 1) {
            binding.content.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.common_info_cell_orange_color
                )
            )
            binding.unreadIcon.visibility = View.VISIBLE
        } else {
            binding.content.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.common_default_color
                )
            )
            binding.unreadIcon.visibility = View.GONE
        }
        binding.notificationTitle.text = viewModel.notificationTitle
        binding.notificationReception.text = viewModel.notificationReceptionTime
        // The listener is replaced on every bind, so it carries the view model and position last
        // bound to this holder. The row is repainted right here instead of waiting for the adapter
        // to rebind it.
        binding.content.setOnClickListener {
            presenter.onItemClicked(viewModel, position)
            binding.content.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.common_default_color
                )
            )
            binding.unreadIcon.visibility = View.GONE
        }
    }

}
