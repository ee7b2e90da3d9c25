/*
 * Shows storage choices as single-select radio rows. The presenter, not the adapter, records which
 * type is selected. A click reports the row's type to the presenter and then rebinds the whole
 * list, so every button picks up the new selection.
 */
package app.setting

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.StorageSettingBinding
import app.setting2.SettingFileSavePresenter

class FileSaveAdapter(val presenter: SettingFileSavePresenter): RecyclerView.Adapter<FileSaveAdapter.FileSaveViewHolder>() {
    val items: MutableList<FileSaveData> = arrayListOf()

    data class FileSaveData(val storageText: String, val type: Int)

    class FileSaveViewHolder(val binding: StorageSettingBinding, val presenter: SettingFileSavePresenter, val adapter: FileSaveAdapter) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(data: FileSaveData) {
            binding.storageText.text = data.storageText
            binding.radioButton.isChecked = presenter.isSelectedType(data.type)
            binding.radioButton.setOnClickListener {
                presenter.onClickFileSaveItem(data.type)
                // Rebinding every row makes each radio button ask isSelectedType again, so the
                // previously checked row clears once the presenter holds the new type.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Swaps the contents without notifying the view, so a refresh has to follow separately.
     */
    fun replaceItems(list: List<FileSaveData>) {
        items.clear()
        items.addAll(list)
    }

    override fun onBindViewHolder(holder: FileSaveViewHolder, position: Int) {
        if (items.size < position) {
            return
        }
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileSaveViewHolder {
        val binding = StorageSettingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FileSaveViewHolder(binding, presenter, this)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
