/*
 * Reads and writes the saved global menu position, and reports the login flag and the renewal
 * first-launch flag. It can also cancel the app start measurement. Every public method wraps
 * exactly one repository call between startTrace and stopTrace, using a "GlobalMenuUseCase#method"
 * name. Each call therefore produces one timed trace and keeps no state of its own.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AppStartAnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType
import app.preference.PrefIntKey.PREF_KEY_SELECT_GLOBAL_MENU_POSITION
import app.preference.PreferenceKeys.PREF_KEY_RENEWAL_FIRST_LAUNCH
import app.repository.AppStartTracer
import app.repository.LoginStateStore
import app.repository.PerformanceTracer
import app.repository.PreferenceRepository

/**
 * Domain Layer: グローバルメニュー関連のビジネスロジック
 */
class GlobalMenuUseCase(
    private val preferenceRepository: PreferenceRepository,
    private val loginRepository: LoginStateStore
) {
    /**
     * This field and appStartAnalytics are bound straight to singleton objects instead of coming
     * through the constructor.
     */
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    private val appStartAnalytics: AppStartTracer = AppStartAnalyticsRepositoryImpl

    /**
     * 前回選択されていたグローバルメニューのポジションを取得
     * @return グローバルメニューのポジション
     */
    fun getGlobalMenuPosition(): Int {
        performanceMonitor.startTrace("GlobalMenuUseCase#getGlobalMenuPosition")
        // Returns the raw int written by setGlobalMenuPosition. Turning it back into a
        // GlobalMenuType is left to the caller.
        val position = preferenceRepository.getPrefInt(PREF_KEY_SELECT_GLOBAL_MENU_POSITION)
        performanceMonitor.stopTrace("GlobalMenuUseCase#getGlobalMenuPosition")
        return position
    }

    /**
     * グローバルメニューのポジションを保存
     * @param globalMenuType グローバルメニューの種類
     */
    fun setGlobalMenuPosition(globalMenuType: GlobalMenuType) {
        performanceMonitor.startTrace("GlobalMenuUseCase#setGlobalMenuPosition")
        // Only the type's position number is stored, not the type itself. A saved value restores
        // the same menu only while that number stays unchanged.
        preferenceRepository.setPrefInt(PREF_KEY_SELECT_GLOBAL_MENU_POSITION, globalMenuType.position)
        performanceMonitor.stopTrace("GlobalMenuUseCase#setGlobalMenuPosition")
    }

    /**
     * ログイン状態を取得
     * @return ログインしている場合は true、未ログインの場合は false
     */
    fun isLogin(): Boolean {
        performanceMonitor.startTrace("GlobalMenuUseCase#isLogin")
        val result = loginRepository.isLoggedIn()
        performanceMonitor.stopTrace("GlobalMenuUseCase#isLogin")
        return result
    }

    /**
     * アプリのリニューアル後の初回起動かどうかを判定
     * @return リニューアル後の初回起動の場合は true、それ以外は false
     */
    fun isRenewalFirstLaunch(): Boolean {
        performanceMonitor.startTrace("GlobalMenuUseCase#isRenewalFirstLaunch")
        // This only reads the flag; nothing in this class sets or clears it.
        val isFirstLaunch = preferenceRepository.getPrefBoolean(PREF_KEY_RENEWAL_FIRST_LAUNCH)
        performanceMonitor.stopTrace("GlobalMenuUseCase#isRenewalFirstLaunch")
        return isFirstLaunch
    }

    /**
     * アプリ起動時間測定をキャンセル
     */
    fun cancelAppStartTrace() {
        performanceMonitor.startTrace("GlobalMenuUseCase#cancelAppStartTrace")
        // This is timed under this class's own trace name, which is separate from the app start
        // trace being cancelled.
        appStartAnalytics.cancelAppStartTrace()
        performanceMonitor.stopTrace("GlobalMenuUseCase#cancelAppStartTrace")
    }
}
