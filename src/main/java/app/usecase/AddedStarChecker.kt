/*
 * Answers whether a collection already has an added star by asking the StarDao, with the lookup
 * wrapped in start and stop calls on the shared performance tracer.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.repository.PerformanceTracer
import app.repository.StarDao

class AddedStarChecker(private val sqlStarRepository: StarDao) {

    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun hasAddedStar(collectionId: String): Boolean {
        performanceMonitor.startTrace("")
        val result = sqlStarRepository.existAddedStar(collectionId)
        performanceMonitor.stopTrace("")
        return result
    }
}
