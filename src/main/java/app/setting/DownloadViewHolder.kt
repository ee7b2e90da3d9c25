/*
 * Fills the download row of the settings list from one DownloadItem and routes the row's taps to
 * SettingPresenter. bind first detaches the shelf switch's listener, then sets the texts and
 * switch state from the item. It then takes one of two branches on isLogin: it either enables the
 * controls and wires them to the presenter's setting actions, or dims them and sends every tap to
 * the notice dialog. Switching the shelf toggle writes isMoveToShelf back into the item itself, so
 * a later bind of the same item shows the user's choice.
 */
package app.setting

import android.view.View
import app.binding.SettingDownloadBinding
import app.setting2.SettingPresenter
import com.lanretix.android.lismobookstore.R

/**
 * The download row of the settings list: where books are saved (with the free space), which
 * networks downloads use, and whether a download started from the store opens the shelf.
 */
class DownloadViewHolder(private val binding: SettingDownloadBinding, private val presenter: SettingPresenter) : SettingViewHolder(binding.root) {

    /**
     * The storage books are saved to. External is chosen only while an SD card is mounted.
     */
    enum class DownloadStorageLocation {
        Internal,
        External
    }

    // BindingItem
    data class DownloadItem(
        val isLogin: Boolean,
        var downloadStorageLocation: DownloadStorageLocation,
        var storageFreeSpace: String,
        var isDownloadOnWifi: Boolean,
        val isMountedSdCard: Boolean,
        var isMoveToShelf: Boolean
    ) : SettingItem {
        /**
         * Ties this item to the Download row, which has view type 3 and order 2.
         */
        override val type: SettingItemType = SettingItemType.Download
    }

    // アイテムのBind
    fun bind(value: DownloadItem) {
        // いったんイベントリスナーを解除する
        binding.moveShelfButton.setOnCheckedChangeListener(null)

        // 保存先
        binding.bookSaveStorageText.setText(
            if (value.downloadStorageLocation == DownloadStorageLocation.External) {
                R.string.garrano_setting_from_mnh_file_external_storage
            } else {
                R.string.garrano_setting_from_mnh_file_internal_storage
            }
        )
        // The item already carries the free space as display text, so it is shown unchanged.
        binding.bookSaveStorageFreeText.text = value.storageFreeSpace
        // The SD card line is shown only while a card is mounted.
        binding.sdCardText.visibility = if (value.isMountedSdCard) View.VISIBLE else View.GONE

        // 使用するネットワーク
        binding.useNetworkText.setText(
            if (value.isDownloadOnWifi) {
                // When isDownloadOnWifi is false, the text for all networks is shown.
                R.string.garrano_setting_detail_network_text_wifi
            } else {
                R.string.garrano_setting_detail_network_text_all
            }
        )

        // ストアからのダウンロード開始時に本棚を表示
        binding.moveShelfButton.isChecked = value.isMoveToShelf

        // Each branch sets every enabled state, click listener and clickable flag again, so a
        // reused row keeps nothing from its last bind.
        if (value.isLogin) {
            // ログイン後はダウンロード設定が可能
            binding.bookSaveText.isEnabled = true
            binding.bookSaveStorageText.isEnabled = true
            binding.bookSaveStorageArrow.setDimmed(true)
            binding.useNetworkText.isEnabled = true
            binding.useNetworkArrow.setDimmed(true)
            binding.moveShelfText.isEnabled = true
            binding.moveShelfButton.setSwitchDimmed(true)
            binding.moveShelfButton.isClickable = true
            // Cleared so that a listener left by a logged-out bind does not open the notice dialog
            // here.
            binding.downloadBootAppLayout.setOnClickListener(null)
            binding.bookSaveStorageLayout.setOnClickListener {
                presenter.chooseDownloadStorage()
            }
            binding.useNetworkLayout.setOnClickListener {
                presenter.openDownloadNetwork()
            }
            // Attached only after isChecked has been set above with no listener, so binding never
            // calls setStartAppDownload.
            binding.moveShelfButton.setOnCheckedChangeListener { _, isChecked ->
                value.isMoveToShelf = isChecked
                // The item is updated before the presenter is told, so a rebind from the same item
                // keeps the new state.
                presenter.setStartAppDownload(isChecked)
            }
        } else {
            // ログイン後以外は設定を変更できない
            binding.bookSaveText.isEnabled = false
            binding.bookSaveStorageText.isEnabled = false
            binding.bookSaveStorageArrow.setDimmed(false)
            binding.useNetworkText.isEnabled = false
            binding.useNetworkArrow.setDimmed(false)
            binding.moveShelfText.isEnabled = false
            binding.moveShelfButton.setSwitchDimmed(false)

            // それぞれのレイアウトに対してタップイベントを伝達するようにする
            binding.bookSaveStorageLayout.setOnClickListener {
                // While logged out, a tap on any of the three rows gives the same notice dialog.
                presenter.showNoticeDialog()
            }
            binding.useNetworkLayout.setOnClickListener {
                presenter.showNoticeDialog()
            }
            binding.downloadBootAppLayout.setOnClickListener {
                // This layout gets a listener only in this branch, and the logged-in branch clears
                // it.
                presenter.showNoticeDialog()
            }
            // スイッチ/チェックボタンに対するイベントを抑制する
            binding.moveShelfButton.isClickable = false
        }
    }
}
