package app.repository

import io.reactivex.rxjava3.core.Completable

interface AnalyticsTracker {
    /**
     * Only initSynapse returns a Completable. The other two calls return nothing.
     */
    fun initSynapse(): Completable
    fun sendEventLog()
    fun trackSideMenuOpenedEvent()
}
