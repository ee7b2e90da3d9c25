/*
 * Binds the notification settings row from a SettingNotifyItemType. Switch listeners are cleared
 * and the switch states are written from the item. The login flag then selects one of two complete
 * states. Logged-in users get full-alpha, enabled widgets whose switches and layouts call the
 * presenter. Logged-out users get dimmed, disabled widgets, and every layout tap opens the notice
 * dialog. isSaleNotify is carried in the item but is not read here.
 */
package app.setting

import app.binding.SettingNotifyHolderBinding
import app.setting2.SettingPresenter

class NotifyViewHolder(private val binding: SettingNotifyHolderBinding, private val presenter: SettingPresenter) : SettingViewHolder(binding.root) {
    // BindingItem
    data class SettingNotifyItemType(
            val isLogin: Boolean,
            var isNextVolumeNotify: Boolean,
            var isSaleNotify: Boolean,
            var isStoreNotify: Boolean
    ) : SettingItem {
        override val type: SettingItemType = SettingItemType.Notify
    }

    // アイテムのBind
    fun bind(value: SettingNotifyItemType) {
        // いったんイベントリスナーを解除する
        binding.nextVolumeNotifyButton.setOnCheckedChangeListener(null)
        // This runs before the isChecked writes, so restoring state from the item does not call
        // setNotificationNew or setNotificationStore.
        binding.storeNotifyButton.setOnCheckedChangeListener(null)

        // 次巻発売通知
        binding.nextVolumeNotifyButton.isChecked = value.isNextVolumeNotify

        // 新刊通知
        binding.storeNotifyButton.isChecked = value.isStoreNotify

        // Each branch sets every property the other one touches, so a recycled holder does not
        // carry over the previous login state.
        if (value.isLogin) {
            // ログイン後は通知設定が可能
            binding.nextVolumeNotifyText.isEnabled = true
            binding.nextVolumeNotifyButton.setSwitchDimmed(true)
            binding.storeNotifyText.isEnabled = true
            binding.storeNotifyButton.setSwitchDimmed(true)
            binding.editSeriesText.isEnabled = true
            binding.editSeriesArrow.setDimmed(true)
            binding.changeSettingText.isEnabled = true
            binding.changeSettingArrow.setDimmed(true)
            binding.nextVolumeNotifyButton.isClickable = true
            binding.storeNotifyButton.isClickable = true
            // Null listeners here remove the notice-dialog handlers that a logged-out bind may
            // have left on these layouts.
            binding.nextVolumeNotifyLayout.setOnClickListener(null)
            binding.storeNotifyLayout.setOnClickListener(null)

            // 次巻発売通知
            binding.nextVolumeNotifyButton.setOnCheckedChangeListener { _, isChecked ->
                presenter.setNotificationNew(isChecked)
            }
            // 新刊通知
            binding.storeNotifyButton.setOnCheckedChangeListener { _, isChecked ->
                presenter.setNotificationStore(isChecked)
            }
            // シリーズ編集
            binding.editSeriesLayout.setOnClickListener {
                presenter.openEditFollowTitle()
            }
            // 通知設定変更
            binding.changeSettingLayout.setOnClickListener {
                presenter.openNotificationSoundSettings()
            }
        } else {
            // ログイン後以外は設定を変更できない

            // 通知設定の文言(次巻発売通知)
            binding.nextVolumeNotifyText.isEnabled = false
            binding.nextVolumeNotifyButton.setSwitchDimmed(false)
            // 通知設定の文言(新刊通知)
            binding.storeNotifyText.isEnabled = false
            binding.storeNotifyButton.setSwitchDimmed(false)
            // シリーズ編集の文言
            binding.editSeriesText.isEnabled = false
            binding.editSeriesArrow.setDimmed(false)
            // 通知設定変更矢印
            binding.changeSettingText.isEnabled = false
            binding.changeSettingArrow.setDimmed(false)

            // それぞれのレイアウトに対してタップイベントを伝達するようにする
            binding.nextVolumeNotifyLayout.setOnClickListener {
                presenter.showNoticeDialog()
            }
            binding.storeNotifyLayout.setOnClickListener {
                presenter.showNoticeDialog()
            }
            binding.editSeriesLayout.setOnClickListener {
                presenter.showNoticeDialog()
            }
            binding.changeSettingLayout.setOnClickListener {
                presenter.showNoticeDialog()
            }
            // スイッチ/チェックボタンに対するイベントを抑制する
            binding.nextVolumeNotifyButton.isClickable = false
            // The switch listeners stay null from the start of bind, and non-clickable switches do
            // not take touches, so taps reach the layout handlers that show the notice dialog.
            binding.storeNotifyButton.isClickable = false
        }
    }
}
