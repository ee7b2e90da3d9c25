/*
 * Keeps the user's dark-mode choice in two preference flags, an explicit dark-mode switch and a
 * follow-the-device switch, and pushes the resolved mode to DarkModeSettings. The save methods
 * write the flags so that enabling either one clears the other, then call updateDarkMode.
 * updateDarkMode maps the pair to one DarkModeType, and follow-device takes priority.
 * applyDarkMode replays the stored flags as a Completable. The two read methods are plain traced
 * preference lookups.
 */
package app.usecase

import android.os.Build
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.preference.PreferenceKeys
import io.reactivex.rxjava3.core.Completable
import app.model.DarkModeType
import app.repository.DarkModeSettings
import app.repository.PerformanceTracer
import app.repository.PreferenceStore

/**
 * ダークモードの切り替えや、ライトモードの切り替えのユースケース
 */
class DarkModeSwitchUseCase(
    private val preferenceRepository: PreferenceStore,
    private val darkModeRepository: DarkModeSettings
) {

    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun applyDarkMode(): Completable {
        // The block builds the Completable that monitorCompletable wraps under this trace name.
        return performanceMonitoringRepository.monitorCompletable("DarkModeSwitchUseCase#applyDarkMode") {
            // On API 28 and below nothing is applied. On newer versions the saved dark-mode
            // settings are applied here.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                // Android 9.0以前は何もしない
                Completable.complete()
            } else {
                // The mode is set when the block runs, not when the returned Completable is
                // subscribed, so subscribing does no further work.
                updateDarkMode(
                    isDarkModeEnabled = isDarkModeEnabled(),
                    isFollowDeviceSettings = isDarkModeFollowDeviceSettingsEnabled()
                )
                Completable.complete()
            }
        }
    }

    /**
     * ダークモードが設定されているかを取得する
     */
    fun isDarkModeEnabled(): Boolean {
        performanceMonitoringRepository.startTrace("DarkModeSwitchUseCase#loadDarkModeEnabled")
        val isDarkModeEnabled =
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_DARK_MODE_SETTING)
        performanceMonitoringRepository.stopTrace("DarkModeSwitchUseCase#loadDarkModeEnabled")
        return isDarkModeEnabled
    }

    /**
     * 端末のダークモード設定に従うを取得する
     */
    fun isDarkModeFollowDeviceSettingsEnabled(): Boolean {
        performanceMonitoringRepository.startTrace("DarkModeSwitchUseCase#loadDarkModeFollowDeviceSettingsEnabled")
        val isDarkModeFollowDeviceSettingsEnabled =
            preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_DARK_MODE_SETTING_FOLLOW_THE_DEVICE_SETTING)
        performanceMonitoringRepository.stopTrace("DarkModeSwitchUseCase#loadDarkModeFollowDeviceSettingsEnabled")
        return isDarkModeFollowDeviceSettingsEnabled
    }

    /**
     * ダークモードの設定を保存する
     */
    fun saveDarkModeEnabled(isEnabled: Boolean): Boolean {
        performanceMonitoringRepository.startTrace("DarkModeSwitchUseCase#saveDarkModeEnabled")
        // Writing the explicit flag also clears follow-device, so saveDarkModeEnabled(true) stores
        // (true, false) and applies DarkMode_On.
        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_KEY_DARK_MODE_SETTING, isEnabled)
        // ダークモードと端末のダークモード追従は排他的に利用される
        preferenceRepository.setPrefBoolean(
            PreferenceKeys.PREF_KEY_DARK_MODE_SETTING_FOLLOW_THE_DEVICE_SETTING,
            false
        )
        updateDarkMode(isDarkModeEnabled = isEnabled, isFollowDeviceSettings = false)
        performanceMonitoringRepository.stopTrace("DarkModeSwitchUseCase#saveDarkModeEnabled")
        // Always false: callers show it as the follow-device switch, which was just cleared.
        return false
    }

    /**
     * 端末のダークモード設定に従うの設定を保存する
     */
    fun saveDarkModeFollowDeviceSettingsEnabled(isEnabled: Boolean): Boolean {
        performanceMonitoringRepository.startTrace("DarkModeSwitchUseCase#saveDarkModeFollowDeviceSettingsEnabled")
        preferenceRepository.setPrefBoolean(
            PreferenceKeys.PREF_KEY_DARK_MODE_SETTING_FOLLOW_THE_DEVICE_SETTING,
            isEnabled
        )
        // ダークモードと端末のダークモード追従は排他的に利用される
        if (isEnabled) {
            // Only enabling follow-device clears the explicit flag. Disabling it leaves the
            // explicit flag as stored, so with a stored true the mode falls back to DarkMode_On.
            preferenceRepository.setPrefBoolean(
                PreferenceKeys.PREF_KEY_DARK_MODE_SETTING,
                false
            )
        }
        // Read back after the writes, so when follow-device was just enabled this is always false.
        val isDarkModeEnabled = isDarkModeEnabled()
        updateDarkMode(isDarkModeEnabled = isDarkModeEnabled, isFollowDeviceSettings = isEnabled)
        performanceMonitoringRepository.stopTrace("DarkModeSwitchUseCase#saveDarkModeFollowDeviceSettingsEnabled")
        return isDarkModeEnabled
    }

    /**
     * ダークモードを更新する
     */
    fun updateDarkMode(isDarkModeEnabled: Boolean, isFollowDeviceSettings: Boolean) {
        // ダークモードと端末のダークモード追従は排他的に利用される
        if (isFollowDeviceSettings) {
            // Follow-device wins even if the dark flag is also true, so (true, true) resolves to
            // Follow_Os.
            darkModeRepository.setDarkMode(DarkModeType.Follow_Os)
        } else if (isDarkModeEnabled) {
            darkModeRepository.setDarkMode(DarkModeType.DarkMode_On)
        } else {
            // Both flags false resolves to DarkMode_Off.
            darkModeRepository.setDarkMode(DarkModeType.DarkMode_Off)
        }
    }

}
