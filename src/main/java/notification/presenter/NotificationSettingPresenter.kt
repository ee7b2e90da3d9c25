/*
 * Connects the notification settings screen to the stored sound and vibration settings.
 * loadSettings reads both values into the screen's two switches inside a performance trace. Each
 * switch change stores the new value and sends an analytics event.
 */
package notification.presenter

import com.lanretix.android.lismobookstore.scene.setting.notification.NotificationSettingActivity
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.UpdateNotificationSettingUseCase

class NotificationSettingPresenter(
    private val view: NotificationSettingActivity,
    private val useCase: UpdateNotificationSettingUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) {

    fun loadSettings() {
        monitorPerformanceUseCase.startTrace(MonitorPerformanceUseCase.Screen.NOTIFICATION_SETTING)
        val soundSetting = useCase.getSoundSetting()
        // Sound maps to the primary switch and vibration to the secondary one.
        view.setPrimarySwitchChecked(soundSetting)
        val vibrationSetting = useCase.getVibrationSetting()
        view.setSecondarySwitchChecked(vibrationSetting)
        // Listeners are bound only after both switches hold their stored values.
        view.bindListeners()
        monitorPerformanceUseCase.stopTrace(MonitorPerformanceUseCase.Screen.NOTIFICATION_SETTING)
    }

    fun onSoundSwitchChanged(isOn: Boolean) {
        useCase.setSoundSetting(isOn)
        // The event type is the same whether the switch was turned on or off; isOn is not sent.
        analyticsEventUseCase.sendEvent(AnalyticsEvent.Type.SETTING_SWITCH_SOUND)
    }

    fun onVibrationSwitchChanged(isOn: Boolean) {
        useCase.setVibrationSetting(isOn)
        analyticsEventUseCase.sendEvent(AnalyticsEvent.Type.SETTING_SWITCH_VIBRATION)
    }
}
