/*
 * Returns a Completable that deletes every timeline record through the repository and is wrapped
 * in a named performance trace.
 */
package app.usecase

import app.repository.PerformanceTracer
import app.repository.TimelineRepository
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Completable

class DeleteAllTimelineUseCase(
    private val timelineRepository: TimelineRepository
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun deleteAllTimeline(): Completable {
        return performanceMonitor.monitorCompletable("DeleteAllTimelineUseCase#deleteAllTimeline") {
            // This log line is written each time the traced block runs.
            LogUtils.logMessage("DeleteAllTimelineUseCase.deleteAllTimeline() start")
            timelineRepository.deleteAll()
        }
    }
}
