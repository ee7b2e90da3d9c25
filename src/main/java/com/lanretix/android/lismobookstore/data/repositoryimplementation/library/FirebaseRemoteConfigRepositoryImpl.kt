/*
 * Fetches Firebase Remote Config and exposes three of its values as one RxJava Single. Each
 * Firebase call runs inside the tracer's setMonitor with a label, and the wrapped value is handed
 * back for use. The steps run in a fixed order: get the instance, build default settings, apply
 * them, then fetchAndActivate. The Single emits only from the fetch completion listener. There it
 * reads the monitoring flag, the version-control JSON and the send-value settings string, then
 * parses the JSON with Moshi.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.lanretix.android.lismobookstore.domain.entity.AppVersionControl
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.rxjava3.core.Single
import app.repository.PerformanceTracer
import app.repository.RemoteConfigProvider

/**
 * A class for getting values from Firebase Remote Config.
 */
object FirebaseRemoteConfigRepositoryImpl : RemoteConfigProvider {

    /**
     * All Firebase calls in this object go through this tracer, so each one is recorded under its
     * own label string.
     */
    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    /**
     * Get values from Firebase Remote Config.
     *
     * @return Triple(boolean, AppVersionControl, String)
     */
    override fun fetchRemoteConfig(): Single<Triple<Boolean, AppVersionControl?, String>> {
        // The Triple holds, in order, the monitoring flag, the parsed version control (null when
        // parsing fails) and the raw send-value settings string. A failed fetch yields no Triple
        // and goes to it.onError as a Throwable instead.
        return Single.create {
            // The !! throws a NullPointerException inside Single.create when setMonitor yields
            // null, and Single.create turns that throw into an onError for the subscriber.
            val remoteConfig = performanceMonitoringRepository.setMonitor(
                "FirebaseRemoteConfig.getInstance"
            ) {
                FirebaseRemoteConfig.getInstance()
            }!!
            val configSettings = performanceMonitoringRepository.setMonitor(
                "FirebaseRemoteConfigSettings.Builder.build"
            ) {
                // The builder is used with no overrides, so the settings carry Firebase's
                // defaults.
                FirebaseRemoteConfigSettings.Builder().build()
            }!!
            performanceMonitoringRepository.setMonitor(
                "FirebaseRemoteConfig.setConfigSettingsAsync"
            ) {
                remoteConfig.setConfigSettingsAsync(configSettings)
            }
            performanceMonitoringRepository.setMonitor(
                "FirebaseRemoteConfig.fetchAndActivate"
            ) {
                // The create block returns before the fetch ends, so the subscriber waits until
                // this listener calls onSuccess or onError; an unsuccessful task always ends in
                // onError.
                remoteConfig.fetchAndActivate()
                    .addOnCompleteListener { task: Task<Boolean> ->
                        if (task.isSuccessful) {
                            val performanceMonitoringEnable =
                                performanceMonitoringRepository.setMonitor(
                                    "FirebaseRemoteConfig.getBoolean"
                                ) {
                                    remoteConfig.getBoolean(
                                        "performanceMonitoringEnable"
                                    )
                                }
                            // This JSON string is parsed into AppVersionControl below; when the
                            // key is absent, Remote Config gives its default string, which Moshi
                            // then has to parse.
                            val json =
                                performanceMonitoringRepository.setMonitor(
                                    "FirebaseRemoteConfig.getString"
                                ) {
                                    remoteConfig.getString("appVersionControl")
                                }!!
                            // This read uses the same trace label as the JSON read above, so both
                            // are recorded under one name.
                            val setting =
                                performanceMonitoringRepository.setMonitor(
                                    "FirebaseRemoteConfig.getString"
                                ) {
                                    remoteConfig.getString(
                                        "firebase_send_value_settings"
                                    )
                                }!!
                            // A parse failure does not fail the Single. It still emits the flag
                            // and the settings string, with null in the middle slot.
                            try {
                                // A new Moshi instance and adapter are built on each successful
                                // fetch. KotlinJsonAdapterFactory uses reflection to map the JSON
                                // keys onto the Kotlin constructor of AppVersionControl.
                                val verUp = Moshi.Builder()
                                    .add(KotlinJsonAdapterFactory())
                                    .build()
                                    .adapter(AppVersionControl::class.java)
                                    .fromJson(json)
                                it.onSuccess(
                                    Triple(
                                        performanceMonitoringEnable,
                                        verUp,
                                        setting
                                    )
                                )
                            } catch (e: Exception) {
                                // For example, a malformed JSON string with flag true and settings
                                // "abc" emits Triple(true, null, "abc").
                                it.onSuccess(
                                    Triple(
                                        performanceMonitoringEnable,
                                        null,
                                        setting
                                    )
                                )
                            }
                        } else {
                            // fetch error
                            it.onError(Throwable("remoteConfig fetch failed"))
                        }
                    }
            }
        }
    }
}
