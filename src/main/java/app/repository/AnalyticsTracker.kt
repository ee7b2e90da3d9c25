package app.repository

import jb.b_2

interface AnalyticsTracker {
    /**
     * Only initSynapse returns a b_2. The other two calls return nothing.
     */
    fun initSynapse(): b_2
    fun sendEventLog()
    fun trackSideMenuOpenedEvent()
}
