/*
 * Forwards the auto-sync announcement screen's actions: scrollToTop only delegates to the
 * fragment, trackAutoSyncAnnounce records a screen view, and announceAutoSyncStart navigates to
 * the shelf before sending the start event.
 */
package app.autosync2

import announce.AnnounceAutoSyncFragment
import app.usecase.AnalyticsEvent
import app.usecase.AnalyticsEvent.AnalyticsEventName
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
class AutoSyncPresenter(private val view: AnnounceAutoSyncFragment, private val analyticsUseCase: AnalyticsEvent, private val analyticsEventUseCase: AnalyticsEventUseCase) {

    fun scrollToTop() {
        view.scrollToTop()
    }

    fun trackAutoSyncAnnounce(){
        analyticsUseCase.sendScreenView(AnalyticsEvent.Screen.AUTO_SYNC_ANNOUNCE)
    }

    fun announceAutoSyncStart(){
        view.navigateToShelf()
        analyticsEventUseCase.sendEvent(AnalyticsEventName.ANNOUNCE_AUTO_SYNC_START)
    }
}
