/*
 * Reads three notification settings from PreferenceStore synchronously, each read wrapped between
 * startTrace and stopTrace under one shared name. Two settings are stored as booleans. The store
 * notification flag is an int read through PrefIntKey and counts as enabled only when it equals 1.
 * The tracer is a fixed object rather than an injected one.
 */
package app.usecase

import app.preference.PreferenceKeys
import app.preference.PrefIntKey as ReproPreferenceKeys
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

/**
 * 通知設定の表示
 *
 * 通知設定のダイアログ表示
 */

class DisplayNotificationSettingUseCase(
    private val preferenceRepository: PreferenceStore
) {
    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    /**
     * 通知設定のアラートダイアログを表示するか確認する
     * @return boolean trueの場合、アラートダイアログ表示 / falseの場合は、アラートダイアログを表示しない
     */
    fun isShowNotificationSettingAlert(): Boolean {
        // startTrace and stopTrace must get the same name to close the trace. If getPrefBoolean
        // throws, stopTrace is not reached.
        performanceMonitoringRepository.startTrace("DisplayNotificationSettingUseCase#isShowNoticationSetting")
        val isAlertEnabled = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_NOTIFICATION_SETTING_ALERT)
        performanceMonitoringRepository.stopTrace("DisplayNotificationSettingUseCase#isShowNoticationSetting")
        return isAlertEnabled
    }

    /**
     * おすすめのお知らせ機能の設定状態を取得
     *
     * 通知ONの場合、trueを返す。OFFの場合、falseを返す
     * @return boolean trueの場合、通知ON / falseの場合、通知OFF
     */
    fun isRecommendNotifyEnabled(): Boolean {
        performanceMonitoringRepository.startTrace("DisplayNotificationSettingUseCase#isNextVolumeNotify")
        // The value comes from PREF_NAME_NOTIFY_RECOMMEND, while the trace is named
        // isNextVolumeNotify. Renaming one does not change the other.
        val isRecommend = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND)
        performanceMonitoringRepository.stopTrace("DisplayNotificationSettingUseCase#isNextVolumeNotify")
        return isRecommend
    }

    /**
     * ストアのお知らせ機能の設定状態を取得
     *
     * 通知ONの場合、trueを返す。OFFの場合、falseを返す
     * @return boolean trueの場合、通知ON / falseの場合、通知OFF
     */
    fun isStoreNotifyEnabled(): Boolean {
        performanceMonitoringRepository.startTrace("DisplayNotificationSettingUseCase#isStoreNotify")
        // Any stored int other than 1, such as 0 or 2, yields false.
        val isNotify = preferenceRepository.getPrefInt(ReproPreferenceKeys.PREF_NAME_NOTIFY_RECOMMEND_REPRO) == 1
        performanceMonitoringRepository.stopTrace("DisplayNotificationSettingUseCase#isStoreNotify")
        return isNotify
    }
}
