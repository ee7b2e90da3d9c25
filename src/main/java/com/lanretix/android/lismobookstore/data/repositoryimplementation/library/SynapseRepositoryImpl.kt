/*
 * Sends analytics through the Synapse SDK from a process-wide singleton. init stores a Context and
 * the performance tracer, and must run before any other method, because both fields are lateinit
 * and reading them earlier throws. initSynapse applies the SDK configuration at once but defers
 * the advertising-ID lookup to the returned Completable, so the ID is set only when a caller
 * subscribes. Every SDK call is wrapped in a named trace through setMonitor, and the event methods
 * reuse the stored Context.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import android.annotation.SuppressLint
import android.content.Context
import app.repository.AnalyticsTracker
import app.repository.PerformanceTracer
import app.util.LogUtils
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.sybedor.synapse.kddi.android.library.SynapseAnalytics
import com.sybedor.synapse.kddi.android.library.SynapseConfig
import io.reactivex.rxjava3.core.Completable
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.io.IOException

@SuppressLint("StaticFieldLeak")
object SynapseRepositoryImpl : AnalyticsTracker {

    private lateinit var context: Context
    private lateinit var performanceMonitoringRepository: PerformanceTracer

    /**
     * Calling this again replaces the stored Context, while the tracer is always the
     * PerformanceMonitoringRepositoryImpl object.
     */
    fun init(context: Context) {
        this.context = context
        this.performanceMonitoringRepository = PerformanceMonitoringRepositoryImpl
    }

    /**
     * init Synapse
     *
     * SynapseConfig の各設定はその場で行い、
     * 広告 ID の取得と設定は返す Completable の中で行う。
     */
    @SuppressLint("CheckResult")
    override fun initSynapse() : Completable {

        performanceMonitoringRepository.setMonitor("SynapseConfig.setMenuName") {
            SynapseConfig.setMenuName("book_pass_side_menu")
        }

        performanceMonitoringRepository.setMonitor(traceName = "SynapseConfig.setEnglishLocale") {
            SynapseConfig.setEnglishLocale(false)
        }

        performanceMonitoringRepository.setMonitor(traceName = "SynapseConfig.setDmpTargetingEnabled") {
            SynapseConfig.setDmpTargetingEnabled(true)
        }

        // One flag drives both debug mode and SDK logging, so the two stay off together.
        val debugMode = false

        performanceMonitoringRepository.setMonitor(traceName = "SynapseConfig.setDebugMode") {
            SynapseConfig.setDebugMode(debugMode)
        }

        performanceMonitoringRepository.setMonitor(traceName = "SynapseConfig.setLogEnabled") {
            SynapseConfig.setLogEnabled(debugMode)
        }

        performanceMonitoringRepository.setMonitor(traceName = "SynapseConfig.setCacheEnabled") {
            SynapseConfig.setCacheEnabled(true)
        }

        // Nothing in this block runs until subscription. It must be subscribed off the main
        // thread, because there getAdvertisingIdInfo throws IllegalStateException, which is caught
        // and leaves the ID empty.
        return Completable.fromAction {

            // Starting empty lets every caught failure, and limited tracking, fall through with an
            // empty ID rather than skip the config call.
            var advertisingID: String? = ""
            try {
                val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                if (!adInfo.isLimitAdTrackingEnabled) {
                    advertisingID = adInfo.id
                }
            } catch (ex: IOException) {
                println("initSynapse : getAdvertisingIdInfo Error, faile connection to GooglePlayServices.")
            } catch (ex: IllegalStateException) {
                println("initSynapse : getAdvertisingIdInfo Error, called main thread.")
            } catch (ex: GooglePlayServicesNotAvailableException) {
                println("initSynapse : getAdvertisingIdInfo Error, not install GooglePlay.")
            }

            // An empty ID means tracking is limited or the ID could not be read
            val isLimitAdTrackingEnabled: Boolean = (advertisingID != null && advertisingID.isEmpty())

            performanceMonitoringRepository.setMonitor(traceName = "SynapseConfig.setPlayAdvertisingId") {
                SynapseConfig.setPlayAdvertisingId(advertisingID, isLimitAdTrackingEnabled)
            }
        }
    }

    override fun sendEventLog() {
        /* SynapseAnalytics.send() はコンテキストを引数に取る */
        performanceMonitoringRepository.setMonitor(traceName = "SynapseAnalytics.send") {
            SynapseAnalytics.send(context)
        }
    }

    override fun trackSideMenuOpenedEvent() {
        // The inner trace times only the SDK call, while this outer trace also covers the log
        // message written after it.
        performanceMonitoringRepository.setMonitor(traceName = "DisplayKddiInfoUseCase#trackSideMenuOpenedEvent") {

            performanceMonitoringRepository.setMonitor("SynapseAnalytics.trackSideMenuOpenedEvent"){
                SynapseAnalytics.trackSideMenuOpenedEvent(context)
            }
            LogUtils.logMessage("SynapseAnalytics#trackSideMenuOpenedEvent()_info")
        }
    }
}
