/*
 * Feeds a RecyclerView of settings sections from a list of SettingItem values, with one holder
 * class per SettingItemType. Each item's type.viewType becomes the view type. onCreateViewHolder
 * maps that value back through SettingItemType.fromValue to inflate the matching binding.
 * onBindViewHolder hands the item to that holder's bind when its class matches. The update methods
 * change the first item of the relevant class in place and rebind only that row. All holders share
 * the one presenter.
 */
package app.setting

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.SettingAppInfoBinding
import app.binding.SettingDisplayBinding
import app.binding.SettingDownloadBinding
import app.binding.SettingLicenseHolderBinding
import app.binding.SettingNotifyHolderBinding
import app.binding.SettingOtherHolderBinding
import app.binding.ShelfSettingHolderBinding
import app.setting2.SettingPresenter

class SettingAdapter(private val presenter: SettingPresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 表示するデータ
    private val items = mutableListOf<SettingItem>()

    //  データを設定するメソッド
    fun setItems(newItems: List<SettingItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
        // This runs after every list replacement, so the presenter's sync timer is stopped each
        // time new items arrive.
        presenter.syncTimerStop()
    }

    // 次巻発売通知の状態を更新する
    fun updateNextVolumeNotify(isEnabled: Boolean) {
        // Finds the first Notify item, changes its flag and rebinds only that row. The return
        // exits the whole function from inside forEachIndexed, so later Notify items are
        // untouched; if there is no Notify item, nothing happens.
        items.forEachIndexed { index, item ->
            if (item is NotifyViewHolder.SettingNotifyItemType) {
                item.isNextVolumeNotify = isEnabled
                notifyItemChanged(index)
                return
            }
        }
    }

    // セール通知の状態を更新する
    fun updateSaleNotify(isEnabled: Boolean) {
        // Same first-match pattern as updateNextVolumeNotify.
        items.forEachIndexed { index, item ->
            if (item is NotifyViewHolder.SettingNotifyItemType) {
                item.isSaleNotify = isEnabled
                notifyItemChanged(index)
                return
            }
        }
    }

    // 新刊通知の状態を更新する
    fun updateStoreNotify(isEnabled: Boolean) {
        items.forEachIndexed { index, item ->
            if (item is NotifyViewHolder.SettingNotifyItemType) {
                item.isStoreNotify = isEnabled
                notifyItemChanged(index)
                return
            }
        }
    }

    // 本棚ロックの状態を更新する
    fun setPassCodeEnabled(isEnabled: Boolean) {
        // Like the notify updates, only the first shelf item is changed.
        items.forEachIndexed { index, item ->
            if (item is ShelfSettingViewHolder.SettingShelfItemType) {
                // Only the flag on the item changes here; what the rebound row shows is decided by
                // ShelfSettingViewHolder.bind.
                item.isShelfLock = isEnabled
                notifyItemChanged(index)
                return
            }
        }
    }

    // ダークモードの状態を更新する
    fun setDarkModeEnabled(isEnabled: Boolean) {
        items.forEachIndexed { index, item ->
            if (item is DisplayViewHolder.SettingDisplayItemType) {
                // Only isDarkMode changes. isDeviceDarkMode stays as it was, so the rebind keeps
                // the follow-device switch state and dimming.
                item.isDarkMode = isEnabled
                notifyItemChanged(index)
                return
            }
        }
    }

    // 通知設定(次巻発売・セール・新刊)をまとめて更新する
    fun setNotificationEnabled(isEnabled: Boolean) {
        // Example: false clears next-volume, sale and store notifications on the first Notify
        // item, with a single notifyItemChanged.
        items.forEachIndexed { index, item ->
            if (item is NotifyViewHolder.SettingNotifyItemType) {
                item.isNextVolumeNotify = isEnabled
                item.isSaleNotify = isEnabled
                item.isStoreNotify = isEnabled
                notifyItemChanged(index)
                return
            }
        }
    }

    // アイテム数を返す
    override fun getItemCount() = items.size

    // アイテムのタイプを返す
    override fun getItemViewType(position: Int): Int {
        return if (items.size > position) {
            items[position].type.viewType
        } else {
            // An out-of-range position gets view type 0 instead of throwing.
            0
        }
    }

    // 各行のコンテンツを設定
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (items.size < position) {
            return
        }
        // Each branch binds only when the item at this position is the holder's own data class;
        // otherwise the view is left as it was. The license holder needs no data.
        when (holder) {
            is ShelfSettingViewHolder -> {
                val item = items[position]
                if (item is ShelfSettingViewHolder.SettingShelfItemType) {
                    holder.bind(item)
                }
            }
            is DisplayViewHolder -> {
                val item = items[position]
                if (item is DisplayViewHolder.SettingDisplayItemType) {
                    holder.bind(item)
                }
            }
            is DownloadViewHolder -> {
                val item = items[position]
                if (item is DownloadViewHolder.DownloadItem) {
                    holder.bind(item)
                }
            }
            is NotifyViewHolder -> {
                val item = items[position]
                if (item is NotifyViewHolder.SettingNotifyItemType) {
                    holder.bind(item)
                }
            }
            is OtherViewHolder -> {
                val item = items[position]
                if (item is OtherViewHolder.SettingOtherItemType) {
                    holder.bind(item)
                }
            }
            is AppInfoViewHolder -> {
                val item = items[position]
                if (item is AppInfoViewHolder.SettingAppInfoItemType) {
                    holder.bind(item)
                }
            }
            is LicenseSettingViewHolder -> {
                if (items[position] is LicenseSettingViewHolder.SettingLicenseItemType) {
                    holder.bind()
                }
            }
        }
    }

    // 行データを生成して返す
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val settingType = SettingItemType.fromValue(viewType)
        // This when has no else branch, so it must name every SettingItemType constant to compile.
        return when (settingType) {
            SettingItemType.Shelf -> {
                // attachToParent is false because RecyclerView adds the holder's view to the
                // parent itself.
                val binding = ShelfSettingHolderBinding.inflate(layoutInflater, parent, false)
                ShelfSettingViewHolder(binding, presenter)
            }
            SettingItemType.Display -> {
                val binding = SettingDisplayBinding.inflate(layoutInflater, parent, false)
                DisplayViewHolder(binding, presenter)
            }
            SettingItemType.Download -> {
                val binding = SettingDownloadBinding.inflate(layoutInflater, parent, false)
                DownloadViewHolder(binding, presenter)
            }
            SettingItemType.Notify -> {
                val binding = SettingNotifyHolderBinding.inflate(layoutInflater, parent, false)
                NotifyViewHolder(binding, presenter)
            }
            SettingItemType.Other -> {
                val binding = SettingOtherHolderBinding.inflate(layoutInflater, parent, false)
                OtherViewHolder(binding, presenter)
            }
            SettingItemType.AppInfo -> {
                val binding = SettingAppInfoBinding.inflate(layoutInflater, parent, false)
                AppInfoViewHolder(binding, presenter)
            }
            SettingItemType.License -> {
                val binding = SettingLicenseHolderBinding.inflate(layoutInflater, parent, false)
                LicenseSettingViewHolder(binding, presenter)
            }
        }
    }
}
