/*
 * Shows recommendation entries, each with a title and a show/hide switch whose bound state comes
 * from the item's isShow flag. Flipping a switch passes the row's data object and the new state to
 * updateRecommend. The adapter itself does not write isShow at that point.
 */
package app.setting

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.RecommendSettingBinding
import app.setting2.RecommendSettingPresenter

class RecommendSettingAdapter(val presenter: RecommendSettingPresenter): RecyclerView.Adapter<RecommendSettingAdapter.RecommendViewHolder>() {
    val items: MutableList<RecommendSettingData> = arrayListOf()

    data class RecommendSettingData(val item: RecommendItem, var isShow: Boolean)

    class RecommendViewHolder(
        val binding: RecommendSettingBinding,
        val presenter: RecommendSettingPresenter,
        val adapter: RecommendSettingAdapter
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(data: RecommendSettingData) {
            binding.recommendTitle.text = data.item.title
            // Recycled holders still carry the previous row's listener, so it is cleared before
            // isChecked is set. Otherwise setting the state would report a change against the
            // wrong item.
            binding.showButton.setOnCheckedChangeListener(null)
            binding.showButton.isChecked = data.isShow
            binding.showButton.setOnCheckedChangeListener { _, isChecked ->
                presenter.updateRecommend(data, isChecked)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addItems(list: List<RecommendSettingData>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecommendViewHolder, position: Int) {
        if (items.size < position) {
            return
        }
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder {
        val binding = RecommendSettingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RecommendViewHolder(binding, presenter, this)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
