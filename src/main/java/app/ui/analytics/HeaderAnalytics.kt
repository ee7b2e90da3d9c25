/*
 * Forwards header button clicks to the injected use case as fixed AnalyticsEvent types, one event
 * per click. A shared enabled flag gates every click method, so callers can mute all header events
 * at once; it starts true, so events are sent until setEnabled(false) is called.
 */
package app.ui.analytics

import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
class HeaderAnalytics(private val analyticsEventUseCase: AnalyticsEventUseCase) {
    /**
     * Each click method checks this first; while it is false the event is dropped, not queued for
     * later.
     */
    private var enabled = true

    fun onBackClick() {
        if (!enabled) return
        analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventType.HEADER_BACK)
    }

    fun onCloseClick() {
        if (!enabled) return
        analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventType.HEADER_CLOSE)
    }

    fun onEditClick() {
        if (!enabled) return
        analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventType.HEADER_EDIT)
    }

    fun onFinishClick() {
        if (!enabled) return
        analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventType.HEADER_FINISH)
    }

    fun onSearchClick() {
        if (!enabled) return
        analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventType.HEADER_SEARCH)
    }

    fun noop() {
        // No event is sent for this action.
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
