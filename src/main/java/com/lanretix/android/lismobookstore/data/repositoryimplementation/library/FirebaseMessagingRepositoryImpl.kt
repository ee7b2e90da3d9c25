/*
 * Supplies the Firebase Cloud Messaging token as an RxJava Single. init must run before getToken,
 * because wrapper is lateinit and reading it first throws. The default wrapper fetches
 * FirebaseMessaging's token through PerformanceMonitoringRepositoryImpl.setMonitor under the name
 * "FirebaseMessaging.token". A different wrapper can be passed in to supply the Task.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import app.repository.PerformanceTracer
import app.repository.TokenProvider
import io.reactivex.rxjava3.core.Single

object FirebaseMessagingRepositoryImpl : TokenProvider {
    private lateinit var wrapper: FirebaseMessagingWrapper
    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    fun init(
        wrapper: FirebaseMessagingWrapper = object : FirebaseMessagingWrapper {
            override fun getToken(): Task<String> {
                return performanceMonitoringRepository.setMonitor(
                    "FirebaseMessaging.token"
                ) {
                    FirebaseMessaging.getInstance().token
                }
            }
        }
    ) {
        FirebaseMessagingRepositoryImpl.wrapper = wrapper
    }

    interface FirebaseMessagingWrapper {
        fun getToken(): Task<String>
    }

    /**
     * Emits the token once the Task completes, or its exception when it fails.
     */
    override fun getToken(): Single<String> {
        // The Task is requested when getToken is called, not on subscribe, and each subscriber
        // attaches its own listeners to that same Task.
        val task = wrapper.getToken()
        return Single.create { emitter ->
            task.addOnSuccessListener { token -> emitter.onSuccess(token) }
                .addOnFailureListener { e -> emitter.onError(e) }
        }
    }
}
