/*
 * Binds the shelf row, which holds a shelf-lock switch, an auto-sync switch, a manual sync button
 * and a passcode-change entry. When the user is logged in, these controls act through the
 * presenter, and the row shows either the last sync time or a progress indicator. When the user is
 * logged out, the switches and the sync button are made non-clickable, and tapping the lock, sync
 * or passcode layouts opens a notice dialog. The holder itself is the lock switch's listener,
 * while the sync switch uses a lambda.
 */
package app.setting

import android.view.View
import android.widget.CompoundButton
import app.binding.ShelfSettingHolderBinding
import app.setting2.SettingPresenter

class ShelfSettingViewHolder(val binding: ShelfSettingHolderBinding, val presenter: SettingPresenter) : SettingViewHolder(binding.root), CompoundButton.OnCheckedChangeListener {
    data class SettingShelfItemType(val isLogin: Boolean, var isShelfLock: Boolean, var isAutoSync: Boolean, var lastSyncTime: String, var isSyncProgress: Boolean) : SettingItem {
        override val type: SettingItemType = SettingItemType.Shelf
    }

    fun bind(data: SettingShelfItemType) {
        // Both switch listeners are removed first, so setting isChecked from the data below does
        // not call the presenter as if the user had toggled.
        binding.shelfLockButton.setOnCheckedChangeListener(null)
        binding.syncButton.setOnCheckedChangeListener(null)

        if (data.isLogin) {
            binding.shelfLockIcon.setDimmed(true)
            binding.shelfLockText.isEnabled = true
            binding.syncIcon.setDimmed(true)
            binding.syncText.isEnabled = true
            binding.syncManualButton.isEnabled = true
            binding.shelfLockPassCodeText.isEnabled = true
            binding.shelfLockPassCodeArrow.setDimmed(true)
            binding.shelfLockButton.setSwitchDimmed(true)
            binding.syncButton.setSwitchDimmed(true)
            // Clearing these layout listeners removes the notice-dialog handlers that a recycled
            // holder may keep from an earlier logged-out bind.
            binding.shelfLockLayout.setOnClickListener(null)
            binding.shelfSyncLayout.setOnClickListener(null)
            binding.shelfLockButton.isClickable = true
            binding.syncButton.isClickable = true
            binding.syncManualButton.isClickable = true

            binding.lastSyncText.text = data.lastSyncTime
            binding.shelfLockButton.isChecked = data.isShelfLock
            binding.syncButton.isChecked = data.isAutoSync

            // Listeners are attached only after the checked states are set, for the same reason as
            // the removal at the top of bind.
            binding.shelfLockButton.setOnCheckedChangeListener(this)
            binding.syncButton.setOnCheckedChangeListener { _, isChecked ->
                presenter.setAutoSyncEnabled(isChecked)
            }

            binding.shelfLockPassCodeChangeLayout.setOnClickListener {
                presenter.openChangePasscode()
            }
            binding.syncManualButton.setOnClickListener {
                presenter.syncShelf()
            }

            // Progress and last sync time share one spot, and exactly one of them is visible.
            if (data.isSyncProgress) {
                binding.syncProgress.visibility = View.VISIBLE
                binding.lastSyncText.visibility = View.GONE
            } else {
                binding.syncProgress.visibility = View.GONE
                binding.lastSyncText.visibility = View.VISIBLE
            }
        } else {
            binding.shelfLockIcon.setDimmed(false)
            binding.shelfLockText.isEnabled = false
            binding.syncIcon.setDimmed(false)
            binding.syncText.isEnabled = false
            binding.syncManualButton.isEnabled = false

            binding.shelfLockPassCodeText.isEnabled = false
            binding.shelfLockPassCodeArrow.setDimmed(false)

            binding.shelfLockButton.setSwitchDimmed(false)
            binding.syncButton.setSwitchDimmed(false)

            binding.shelfLockLayout.setOnClickListener {
                presenter.showNoticeDialog()
            }
            binding.shelfSyncLayout.setOnClickListener {
                presenter.showNoticeDialog()
            }
            binding.shelfLockPassCodeChangeLayout.setOnClickListener {
                presenter.showNoticeDialog()
            }

            // In this branch the switches stay detached from the listeners removed at the top, and
            // turning off clickability stops them from toggling.
            binding.shelfLockButton.isClickable = false
            binding.syncButton.isClickable = false
            binding.syncManualButton.isClickable = false
        }
    }

    // Forwards the toggle to the presenter, then resets the switch without re-triggering this listener
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // After the presenter call the switch is always forced back to off, so any checked state
        // shown later comes from data.isShelfLock on the next bind.
        presenter.setShelfUnlock(isChecked)
        binding.shelfLockButton.setOnCheckedChangeListener(null)
        binding.shelfLockButton.isChecked = false
        binding.shelfLockButton.setOnCheckedChangeListener(this)
    }
}
