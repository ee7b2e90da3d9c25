/*
 * Builds a new screen-state receiver and an intent filter that matches only the screen-on and
 * screen-off actions, and times the work with the shared tracer. It does not register them; the
 * caller gets both as a pair.
 */
package app.usecase

import android.content.Intent
import android.content.IntentFilter
import app.repository.PerformanceTracer
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.receiver.ScreenStateBroadcastReceiver

class CreateScreenStateReceiverUseCase {
    private val tracer: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun createReceiver(): Pair<ScreenStateBroadcastReceiver, IntentFilter> {
        tracer.startTrace("CreateScreenStateReceiverUseCase#createReceiver")
        val receiver = ScreenStateBroadcastReceiver()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        // also stops the trace once the pair is built, so the timed span covers creating the
        // receiver and the filter.
        return Pair(receiver, filter).also {
            tracer.stopTrace("CreateScreenStateReceiverUseCase#createReceiver")
        }
    }
}
