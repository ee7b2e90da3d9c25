/*
 * Settings row that opens the two license screens through the presenter. Its item type carries
 * only a login flag and reports the License type.
 */
package app.setting

import app.binding.SettingLicenseHolderBinding
import app.setting2.SettingPresenter

class LicenseSettingViewHolder(val binding: SettingLicenseHolderBinding, val presenter: SettingPresenter) :
    SettingViewHolder(binding.root) {
    data class SettingLicenseItemType(val isLogin: Boolean) : SettingItem {
        override val type: SettingItemType = SettingItemType.License
    }

    fun bind() {
        binding.openLicenseLayout.setOnClickListener {
            presenter.openOssLicense()
        }
        binding.viewerLicenseLayout.setOnClickListener {
            presenter.openDrmLicense()
        }
    }
}
