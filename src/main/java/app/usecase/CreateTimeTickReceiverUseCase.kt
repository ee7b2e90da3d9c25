package app.usecase

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.receiver.TimeTickBroadcastReceiver

class CreateTimeTickReceiverUseCase(
    private val preferenceRepository: PreferenceStore,
    private val fetchCoreTokenUseCase: FetchCoreTokenUseCase
) {
    private val performanceMonitoring: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    fun createReceiver(activity: Activity): Pair<TimeTickBroadcastReceiver, IntentFilter> {
        performanceMonitoring.startTrace("CreateTimeTickReceiverUseCase#createReceiver")
        val receiver = TimeTickBroadcastReceiver().apply {
            initialize(preferenceRepository, fetchCoreTokenUseCase, activity)
        }
        val filter = IntentFilter(Intent.ACTION_TIME_TICK)
        return Pair(receiver, filter).also {
            performanceMonitoring.stopTrace("CreateTimeTickReceiverUseCase#createReceiver")
        }
    }
}
