/*
 * Reports whether DRM is activated by asking the DRM controller synchronously, with the lookup
 * bracketed by start and stop trace calls under one name.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.repository.DrmController
import app.repository.PerformanceTracer

class IsDrmActivatedUseCase(private val drmRepository: DrmController) {

    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun isDrmActivated(): Boolean {
        performanceMonitoringRepository.startTrace("IsDrmActivatedUseCase#isDrmActivated")
        val result = drmRepository.getIsDrmActivatedResult()
        performanceMonitoringRepository.stopTrace("IsDrmActivatedUseCase#isDrmActivated")
        return result
    }
}
