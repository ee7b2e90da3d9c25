/*
 * Runs a repair of the local database through SyncMnhAndDbUseCase, timing the call with a named
 * trace. Building the use case wires in a repair repository, a shelf sync use case, the Firebase
 * parameters and a shared common repository.
 */
package app.usecase

import android.content.Context
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh.SyncMnhRepairRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh.external.SyncMnhCommonRepositoryImpl

class SyncMnhRepairUseCase(context: Context, firebaseParam: FirebaseEventParameterRepositoryImpl) {
    /**
     * Built once per instance, so every repairDb call reuses the same repositories.
     */
    private val syncUseCase: SyncMnhAndDbUseCase = SyncMnhAndDbUseCase(context,
            SyncMnhRepairRepositoryImpl(context),
            SyncShelfListUseCase(firebaseParam),
            firebaseParam,
            SyncMnhCommonRepositoryImpl
    )

    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun repairDb(callback: SyncMnhAndDbUseCase.RepairCallback, isForced: Boolean
    ) {
        // The trace covers only the time until execRepairDb returns. If it reports its result later
        // through callback, that work falls outside the trace.
        performanceMonitor.startTrace("SyncMnhRepairUseCase#repairDb")
        // Always runs as a repair, never a rebuild. isForced is passed on as isFirstErrorReturn.
        syncUseCase.execRepairDb(callback, isRebuild = false, isFirstErrorReturn = isForced)
        performanceMonitor.stopTrace("SyncMnhRepairUseCase#repairDb")
    }

}
