/*
 * Stores and reads one show/hide flag per recommendation item, keyed by that item's prefKey. It
 * takes no constructor arguments; its repositories are fixed singleton objects. Each call is timed
 * under a "RecommendSettingUseCase#method" trace.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.repository.LockStatusStore
import app.repository.PerformanceTracer
import app.repository.PreferenceRepository
import app.setting.RecommendItem

/**
 * Domain Layer: おすすめ表示設定（アプリ内設定）
 */
class RecommendSettingUseCase {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    /**
     * These are fixed singletons, so they cannot be replaced without editing the class.
     */
    private val preferenceRepository: PreferenceRepository = PreferenceRepositoryImpl
    private val lockStatusRepository: LockStatusStore = LockStatusRepositoryImpl

    /**
     * レコメンド設定を保存する
     *
     * @param recommendItem レコメンド設定アイテム
     * @param isShow 表示フラグ true＝表示
     */
    fun setRecommendSetting(recommendItem: RecommendItem, isShow: Boolean) {
        performanceMonitor.startTrace("RecommendSettingUseCase#setRecommendSetting")
        // Setting and getting use the same prefKey, so a get after a set returns isShow. Items
        // that share a prefKey would share one flag.
        preferenceRepository.setPrefBoolean(recommendItem.prefKey, isShow)
        performanceMonitor.stopTrace("RecommendSettingUseCase#setRecommendSetting")
    }

    /**
     * レコメンド設定を取得する
     *
     * @param recommendItem レコメンド設定アイテム
     * @return true: 表示 | false: 非表示
     */
    fun getRecommendSetting(recommendItem: RecommendItem): Boolean {
        performanceMonitor.startTrace("RecommendSettingUseCase#getRecommendSetting")
        val result = preferenceRepository.getPrefBoolean(recommendItem.prefKey)
        performanceMonitor.stopTrace("RecommendSettingUseCase#getRecommendSetting")
        return result
    }
}
