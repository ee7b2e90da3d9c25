/*
 * Wraps one event name and parameter bundle as a function that logs them through
 * AnalyticsRepositoryImpl's FirebaseAnalytics when invoked.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import android.os.Bundle

internal class FirebaseGaEventTracking(private val eventName: String, private val paramBundle: Bundle) :
    () -> Unit {

    override fun invoke() {
        AnalyticsRepositoryImpl.firebaseAnalytics.logEvent(eventName, paramBundle)
    }

}
