/*
 * Rows are inflated from view_holder_kddi_info_item, and binding each SynapseAppItem is handed to
 * NotificationListPresenter.
 */
package partnerinfo

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lanretix.android.lismobookstore.R
import com.sybedor.synapse.kddi.android.library.SynapseAppItem
import com.sybedor.synapse.kddi.android.library.SynapseListAdapter
import notificationlist.NotificationListPresenter

/**
 * 情報リスト用アダプタ。
 */
class PartnerInfoAdapter(
    activity: Activity,
    listener: SynapseListAdapter.Listener,
    private val presenter: NotificationListPresenter,
) : SynapseListAdapter<PartnerInfoViewHolder>(activity, listener) {

    /**
     * The presenter receives each holder together with the item it must show.
     */
    override fun onBindViewHolder(viewHolder: PartnerInfoViewHolder, synapseAppItem: SynapseAppItem) {
        presenter.bindViewHolder(viewHolder, synapseAppItem)
    }

    override fun onCreateViewHolder(context: Context?, parent: ViewGroup?): PartnerInfoViewHolder {
        // Passing parent gives the row its layout params, while false leaves attaching the row to
        // the list.
        val view = LayoutInflater.from(context).inflate(R.layout.view_holder_kddi_info_item, parent, false)
        return PartnerInfoViewHolder(view)
    }
}
