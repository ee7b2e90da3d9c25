/*
 * Builds a receiver for the system's once-a-minute time tick broadcast and the matching intent
 * filter, and hands back both so the caller can register them. The receiver is given the stored
 * preferences, the token use case and the activity before it is returned, and the build runs
 * inside a trace named after the method.
 */
package app.usecase

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import app.repository.PerformanceTracer
import app.repository.PreferenceRepository
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.receiver.TimeTickBroadcastReceiver

class CreateTimeTickReceiverUseCase(
    private val preferenceRepository: PreferenceRepository,
    private val fetchCoreTokenUseCase: CoreTokenUseCase
) {
    private val performanceMonitoring: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    fun createReceiver(activity: Activity): Pair<TimeTickBroadcastReceiver, IntentFilter> {
        performanceMonitoring.startTrace("CreateTimeTickReceiverUseCase#createReceiver")
        val receiver = TimeTickBroadcastReceiver().apply {
            // Inside apply, this is the new receiver, so the labelled this is what picks the use
            // case's own fields.
            initialize(this@CreateTimeTickReceiverUseCase.preferenceRepository, this@CreateTimeTickReceiverUseCase.fetchCoreTokenUseCase, activity)
        }
        // The filter only matches ACTION_TIME_TICK, which Android sends only to receivers
        // registered at runtime, so the caller must register the pair in code.
        val filter = IntentFilter(Intent.ACTION_TIME_TICK)
        return Pair(receiver, filter).also {
            performanceMonitoring.stopTrace("CreateTimeTickReceiverUseCase#createReceiver")
        }
    }
}
