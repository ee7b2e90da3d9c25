/*
 * Binds one screen to a performance-monitoring use case so callers can start, cancel or restart
 * that screen's trace without passing the screen each time.
 */
package app.monitor

import app.usecase.MonitorPerformanceUseCase
import app.usecase.MonitorPerformanceUseCase.Screen
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl

class TargetActionHandler(private val target: Screen) {
    private val runner = MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl)

    fun start() {
        runner.startTrace(target)
    }

    fun cancel() {
        runner.cancelTrace(target)
    }

    fun restart() {
        runner.restartTrace(target)
    }
}
