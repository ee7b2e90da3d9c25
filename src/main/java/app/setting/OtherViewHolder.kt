/*
 * Binds the miscellaneous settings row. Help always opens through the presenter. The recommend
 * entry opens its editor only for logged-in users; otherwise it is dimmed and a tap shows the
 * notice dialog.
 */
package app.setting

import app.binding.SettingOtherHolderBinding
import app.setting2.SettingPresenter

class OtherViewHolder(private val binding: SettingOtherHolderBinding, private val presenter: SettingPresenter) : SettingViewHolder(binding.root) {
    // BindingItem
    data class SettingOtherItemType(val isLogin: Boolean) : SettingItem {
        override val type: SettingItemType = SettingItemType.Other
    }

    // アイテムのBind
    fun bind(value: SettingOtherItemType) {
        // ヘルプページ
        binding.helpLayout.setOnClickListener {
            presenter.openHelp()
        }
        if (value.isLogin) {
            // ログイン後はすすめられた本の設定が可能

            // すすめられた本
            binding.recommendText.isEnabled = true
            binding.recommendArrow.setDimmed(true)
            // Each branch replaces the recommend layout listener, so a recycled holder never keeps
            // the other login state's action.
            binding.recommendLayout.setOnClickListener {
                presenter.openEditRecommend()
            }
        } else {
            // ログインするまでは編集不可(眺めのみ)

            // すすめられた本
            binding.recommendText.isEnabled = false
            binding.recommendArrow.setDimmed(false)
            // それぞれのレイアウトに対してタップイベントを伝達するようにする
            binding.recommendLayout.setOnClickListener {
                presenter.showNoticeDialog()
            }
        }
    }
}
