/*
 * Lists network options as radio rows keyed by a Boolean value, and the presenter decides which
 * one is checked. Tapping a row sends its value to onNetworkSelected and then rebinds every row.
 * The buttons therefore mirror the presenter's choice rather than their own click state.
 */
package app.setting

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.SettingNetworkHolderBinding
import app.setting2.SettingNetworkPresenter

class NetworkSettingAdapter(val presenter: SettingNetworkPresenter): RecyclerView.Adapter<NetworkSettingAdapter.NetworkViewHolder>() {
    val items: MutableList<NetworkSettingData> = arrayListOf()

    /**
     * value is both what the click sends to the presenter and what isNetworkSelected is asked
     * about when binding.
     */
    data class NetworkSettingData(val networkText: String, val value: Boolean)

    class NetworkViewHolder(
        val binding: SettingNetworkHolderBinding,
        val presenter: SettingNetworkPresenter,
        val adapter: NetworkSettingAdapter
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(data: NetworkSettingData) {
            binding.networkText.text = data.networkText
            binding.radioButton.isChecked = presenter.isNetworkSelected(data.value)
            binding.radioButton.setOnClickListener {
                presenter.onNetworkSelected(data.value)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Replaces the contents without notifying the view, so a later notify is needed before the
     * rows change.
     */
    fun replaceItems(list: List<NetworkSettingData>) {
        items.clear()
        items.addAll(list)
    }

    override fun onBindViewHolder(holder: NetworkViewHolder, position: Int) {
        if (items.size < position) {
            return
        }
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NetworkViewHolder {
        val binding = SettingNetworkHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NetworkViewHolder(binding, presenter, this)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
