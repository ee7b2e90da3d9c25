/*
 * Builds a Wi-Fi state broadcast receiver that already holds the network and preference
 * repositories and an optional Firebase event sender. It pairs the receiver with an intent filter
 * for network state changes, so the caller can register both together. A performance trace covers
 * the whole build.
 */
package app.usecase

import android.content.IntentFilter
import android.net.wifi.WifiManager

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.receiver.WifiStateBroadcastReceiver

import app.repository.NetworkRepository
import app.repository.PerformanceMonitoringRepository
import app.repository.PreferenceRepository

class CreateWifiStateReceiverUseCase(
    private val networkRepository: NetworkRepository,
    private val preferenceRepository: PreferenceRepository
) {

    private val performanceMonitoringRepository: PerformanceMonitoringRepository = PerformanceMonitoringRepositoryImpl

    fun createReceiver(firebaseEventSender: FirebaseEventParameterRepositoryImpl.FirebaseEventSender?): Pair<WifiStateBroadcastReceiver, IntentFilter> {
        performanceMonitoringRepository.startTrace("CreateWifiStateReceiverUseCase#createReceiver")
        // Because initialize runs inside apply, the receiver gets its dependencies before it is
        // returned, and a null sender is passed through unchanged.
        val broadcastReceiver = WifiStateBroadcastReceiver().apply {
            initialize(
                networkRepository,
                preferenceRepository,
                firebaseEventSender
            )
        }
        // Only NETWORK_STATE_CHANGED_ACTION is added, so a receiver registered with this filter
        // gets no other broadcasts.
        val wifiStateChangeIntentFilter = IntentFilter().apply {
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        }
        val result = Pair(broadcastReceiver, wifiStateChangeIntentFilter)
        performanceMonitoringRepository.stopTrace("CreateWifiStateReceiverUseCase#createReceiver")
        return result
    }
}
