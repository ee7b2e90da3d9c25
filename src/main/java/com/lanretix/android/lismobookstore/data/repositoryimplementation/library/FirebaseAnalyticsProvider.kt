/*
 * Supplies FirebaseAnalytics as a function, fetching the instance with AnalyticsRepositoryImpl's
 * context on each call.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import com.google.firebase.analytics.FirebaseAnalytics

internal object FirebaseAnalyticsProvider : () -> FirebaseAnalytics {
    override fun invoke(): FirebaseAnalytics {
        return FirebaseAnalytics.getInstance(AnalyticsRepositoryImpl.context)
    }

}
