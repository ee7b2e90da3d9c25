package app.usecase

import android.content.Context
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh.external.SyncMnhCommonRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh.external.SyncMnhRebuildRepositoryImpl

/**
 * Each instance builds its own SyncMnhAndDbUseCase, wired with the rebuild repository and a new
 * SyncShelfListUseCase that shares the given firebaseParam.
 */
class SyncMnhRebuildUseCase(context: Context, firebaseParam:FirebaseEventParameterRepositoryImpl) {
    private val syncMnhUseCase: SyncMnhAndDbUseCase
    private val performanceMonitoringRepository: PerformanceTracer

    init {
        syncMnhUseCase = SyncMnhAndDbUseCase(
            context,
            SyncMnhRebuildRepositoryImpl(context),
            SyncShelfListUseCase(firebaseParam),
            firebaseParam,
            SyncMnhCommonRepositoryImpl,
        )
        performanceMonitoringRepository = PerformanceMonitoringRepositoryImpl
    }

    /**
     * MNH/DB 再構築
     * @param callback
     */
    fun rebuildDb(callback: SyncMnhAndDbUseCase.RepairCallback) {
        performanceMonitoringRepository.startTrace(
            "SyncMnhRebuildUseCase#rebuildDb"
        )
        // The trace ends when execRepairDb returns. Any work it reports later through the callback
        // falls outside the timed span.
        syncMnhUseCase.execRepairDb(callback, isRebuild = true)
        performanceMonitoringRepository.stopTrace(
            "SyncMnhRebuildUseCase#rebuildDb"
        )
    }
}
