/*
 * Binds the app-info settings row. It shows the version string and sends a tap on the confirm text
 * to the presenter's market page. The detail text and detail button are shown only when the item
 * reports a logged-in user.
 */
package app.setting

import android.view.View
import app.binding.SettingAppInfoBinding
import app.setting2.SettingPresenter
import app.ui.setOnSingleClickAction

class AppInfoViewHolder(private val binding: SettingAppInfoBinding, private val presenter: SettingPresenter) : SettingViewHolder(binding.root) {
    // BindingItem
    data class SettingAppInfoItemType(val isLogin: Boolean, val appVersion: String) : SettingItem {
        override val type: SettingItemType = SettingItemType.AppInfo
    }

    // アイテムのBind
    fun bind(value: SettingAppInfoItemType) {
        // バージョン名を設定
        binding.appVersionOutputText.text = value.appVersion

        // マーケットへのリンク
        binding.confirmText.setOnClickListener {
            // マーケットを表示する
            presenter.openMarketPage()
        }

        // Both branches set visibility explicitly, so a recycled holder never keeps the other
        // login state from an earlier bind.
        if (value.isLogin) {
            // ログイン後は設定情報を表示する

            // 詳細
            binding.showDetailButton.setOnSingleClickAction {
                presenter.showDetail()
            }
            binding.appInfoDetailText.visibility = View.VISIBLE
            binding.showDetailButton.visibility = View.VISIBLE
        } else {
            // ログイン前は非表示
            binding.appInfoDetailText.visibility = View.GONE
            binding.showDetailButton.visibility = View.GONE
        }
    }
}
