/*
 * Clears the log directory through LogCleaner, then calls LogUtils.startFileLogging on the same
 * directory, all inside a performance trace.
 */
package app.usecase

import app.repository.LogCleaner
import app.repository.PerformanceTracer
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import java.io.File

class CleanLogUseCase(
    private val cleanLogRepository: LogCleaner) {
    
    private val performanceMonitoring: PerformanceTracer = PerformanceMonitoringRepositoryImpl
    
    private fun emitter(it: CompletableEmitter) {
        it.onComplete()
    }
    
    /**
     * Calls LogUtils.startFileLogging for logDir and returns a Completable that completes as soon
     * as it is subscribed.
     */
    private fun deleteLogDirAndEmit(logDir: File): Completable {
        LogUtils.startFileLogging(logDir)
        return Completable.create(this::emitter)
    }
    
    /**
     * ログの削除
     */
    fun cleanLog(logDir: File): Completable {
        return performanceMonitoring.monitorCompletable("CleanLogUseCase#cleanLog") {
            cleanLogRepository.cleanLog(logDir)
                .andThen(Completable.defer { deleteLogDirAndEmit(logDir) })
        }
    }
}
