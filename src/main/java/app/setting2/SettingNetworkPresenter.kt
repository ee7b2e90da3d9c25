/*
 * Presenter for the download-network setting. It offers two options: "all" tagged false and "wifi"
 * tagged true. loadNetworkSetting fills isAllNetwork from isOnlyWifiNetwork, and isNetworkSelected
 * compares that field with each option's flag. A selection writes the flag through
 * setWifiOnlyDownload and logs a matching analytics event.
 */
package app.setting2

import app.setting.NetworkSettingAdapter
import app.usecase.AnalyticsEvent.AnalyticsEventName
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DisplayLocalSettingUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.MonitorPerformanceUseCase.Screen
import app.usecase.UpdateLocalSettingUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.fragment.SettingNetworkFragment

/**
 * ダウンロード通信設定のPresenter
 */
class SettingNetworkPresenter(
    private val view: SettingNetworkFragment,
    private val displayLocalSettingUseCase: DisplayLocalSettingUseCase,
    private val updateLocalSettingUseCase: UpdateLocalSettingUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsUseCase: AnalyticsEventUseCase
) {
    private var isAllNetwork = false

    fun buildNetworkOptions(): List<NetworkSettingAdapter.NetworkSettingData> {
        // The performance trace covers only building these two entries.
        monitorPerformanceUseCase.startScreen(Screen.SELECT_DOWNLOAD_NETWORK)
        val networkList = mutableListOf<NetworkSettingAdapter.NetworkSettingData>()
        // The Boolean argument is the value isNetworkSelected compares against the field: false
        // for this row and true for the wifi row.
        networkList.add(NetworkSettingAdapter.NetworkSettingData(view.getString(R.string.garrano_setting_detail_network_text_all), false))
        networkList.add(NetworkSettingAdapter.NetworkSettingData(view.getString(R.string.garrano_setting_detail_network_text_wifi), true))
        monitorPerformanceUseCase.endScreen(Screen.SELECT_DOWNLOAD_NETWORK)
        return networkList
    }

    internal fun isNetworkSelected(isAllNetwork: Boolean): Boolean {
        return this.isAllNetwork == isAllNetwork
    }

    internal fun dismissDialog() {
        view.backToSettings()
    }

    internal fun onNetworkSelected(isAllNetwork: Boolean) {
        // The field is updated before saving, so the next isNetworkSelected call reflects the new
        // choice without reloading.
        this.isAllNetwork = isAllNetwork
        updateLocalSettingUseCase.setWifiOnlyDownload(isAllNetwork)
        if (isAllNetwork) {
            analyticsUseCase.logEvent(AnalyticsEventName.SETTING_ALL_NETWORK)
        } else {
            analyticsUseCase.logEvent(AnalyticsEventName.SETTING_ONLY_WIFI)
        }
    }

    internal fun loadNetworkSetting() {
        // Must run before the list binds, or both rows are compared against the default false.
        isAllNetwork = displayLocalSettingUseCase.isOnlyWifiNetwork()
    }
}
