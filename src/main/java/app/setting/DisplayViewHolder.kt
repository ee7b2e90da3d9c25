/*
 * Binds the display settings row (manual dark mode, follow-device dark mode and safe search) from
 * a SettingDisplayItemType. It clears the switch listeners, writes the widget states from the
 * item, then attaches new listeners, so the isChecked writes made during binding do not call back
 * into the presenter. While the device setting is followed, the manual dark-mode switch is dimmed
 * and disabled. Safe search is editable only when the item marks it mutable, and for logged-out
 * users a tap on its layout opens the notice dialog.
 */
package app.setting

import android.view.View
import app.binding.SettingDisplayBinding
import app.setting2.SettingPresenter

class DisplayViewHolder(private val binding: SettingDisplayBinding, private val presenter: SettingPresenter) : SettingViewHolder(binding.root) {
    // BindingItem
    data class SettingDisplayItemType(
        val isLogin: Boolean,
        var isDisplayDarkMode: Boolean,
        var isDarkMode: Boolean,
        val isDeviceDarkMode: Boolean,
        var isSafeSearch: Boolean,
        var isSafeSearchMutable: Boolean
    ) : SettingItem {
        override val type: SettingItemType = SettingItemType.Display
    }

    // アイテムのBind
    fun bind(value: SettingDisplayItemType) {
        // いったんイベントリスナーを解除する
        binding.safeSearchButton.setOnCheckedChangeListener(null)
        // Clearing these first keeps the isChecked writes below from calling toggleDarkMode or
        // setSafeSearchEnabled.
        binding.darkModeButton.setOnCheckedChangeListener(null)

        // 表示設定
        if (!value.isDisplayDarkMode) {
            // 非表示にする
            binding.darkModeLayout.visibility = View.GONE
        } else {
            binding.darkModeLayout.visibility = View.VISIBLE
        }

        // ダークモード
        binding.darkModeButton.isChecked = value.isDarkMode

        // ダークモード
        binding.darkModeIcon.setDimmed(!value.isDeviceDarkMode)
        // Example: isDeviceDarkMode true gives setDimmed(false), so the icon drops to 0.5 alpha
        // and the text and manual switch are disabled.
        binding.darkModeText.isEnabled = !value.isDeviceDarkMode
        binding.darkModeButton.setSwitchDimmed(!value.isDeviceDarkMode)
        binding.darkModeButton.isEnabled = !value.isDeviceDarkMode

        // デバイスの設定に従う
        binding.deviceButton.isChecked = value.isDeviceDarkMode

        // セーフサーチ
        binding.safeSearchButton.isChecked = value.isSafeSearch

        // ダークモード
        bindDarkModeListener()
        // デバイスの設定に従う
        binding.deviceButton.setOnCheckedChangeListener { button, isChecked ->
            // ユーザーの操作による変更のみ処理する
            if (button.isPressed) {
                // This runs only on a real press, which skips the isChecked write made during
                // bind, because deviceButton's listener is not cleared first.
                presenter.applyDarkMode(isChecked)
                if (isChecked) {
                    // The dark-mode listener is detached so that copying the presenter's current
                    // isDarkMode into the switch does not call toggleDarkMode. It is bound again
                    // afterwards.
                    binding.darkModeButton.setOnCheckedChangeListener(null)
                    binding.darkModeIcon.let {
                        val isDark = presenter.isDarkMode()
                        it.setDimmed(false)
                        binding.darkModeText.isEnabled = false
                        binding.darkModeButton.setSwitchDimmed(false)
                        binding.darkModeButton.isEnabled = false
                        binding.darkModeButton.isChecked = isDark
                    }
                    bindDarkModeListener()
                } else {
                    // Turning follow-device off restores full alpha and enables the manual switch,
                    // but leaves its checked state unchanged.
                    binding.darkModeIcon.setDimmed(true)
                    binding.darkModeText.isEnabled = true
                    binding.darkModeButton.setSwitchDimmed(true)
                    binding.darkModeButton.isEnabled = true
                }
            }
        }

        // セーフサーチ
        if (value.isSafeSearchMutable) {
            binding.safeSearchImage.setDimmed(true)
            binding.safeSearchText.isEnabled = true
            binding.safeSearchButton.setSwitchDimmed(true)
            binding.safeSearchButton.setOnCheckedChangeListener { _, isChecked ->
                presenter.setSafeSearchEnabled(isChecked)
            }
        } else {
            // No listener is attached in this branch, and setSwitchDimmed(false) also disables the
            // switch, so no change reaches the presenter.
            binding.safeSearchImage.setDimmed(false)
            binding.safeSearchText.isEnabled = false
            binding.safeSearchButton.setSwitchDimmed(false)
        }
        if (!value.isLogin) {
            // ログイン後以外は設定を変更できない
            binding.safeSearchLayout.setOnClickListener {
                presenter.showNoticeDialog()
            }

            // スイッチ/チェックボタンに対するイベントを抑制する
            binding.safeSearchButton.isClickable = false
        } else {
            binding.safeSearchLayout.setOnClickListener(null)
            binding.safeSearchButton.isClickable = true
        }
    }

    /**
     * The boolean returned by toggleDarkMode is written into deviceButton. deviceButton's own
     * listener ignores that write because the button is not pressed.
     */
    private fun bindDarkModeListener() {
        // ダークモード
        binding.darkModeButton.setOnCheckedChangeListener { _, isChecked ->
            // デバイスのダークモード設定を変更
            binding.deviceButton.isChecked = presenter.toggleDarkMode(isChecked)
        }
    }
}
