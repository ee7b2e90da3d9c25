/*
 * Builds a new ReaderBroadcastReceiver wired to the preference store and shelf activity, and
 * returns it paired with an IntentFilter for its two reader actions, so both can be registered
 * together.
 */
package app.usecase

import android.content.IntentFilter
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.receiver.ReaderBroadcastReceiver

class CreateReaderReceiverUseCase(private val preferenceRepository: PreferenceStore,private val shelfActivity: ShelfActivity){

    private val performanceMonitoring : PerformanceTracer = PerformanceMonitoringRepositoryImpl


    fun createReceiver(): Pair<ReaderBroadcastReceiver, IntentFilter> = performanceMonitoring.setMonitor("CreateReaderReceiverUseCase#createReceiver") {

        val readerReceiver = ReaderBroadcastReceiver()

        // Dependencies are set right after construction, before the receiver leaves this method,
        // so it never gets out unwired.
        readerReceiver.setDependencies(preferenceRepository, shelfActivity)

        // Only receivers matching one of these two action strings reach this receiver; every call
        // creates a fresh receiver and filter.
        val filter = IntentFilter()
        filter.addAction("BROADCAST_READER_DESTROY_FLG")
        filter.addAction("ACTION_PROCESS_AFTER_FINISH_VIEWER")


        return@setMonitor readerReceiver to filter
    }


}
