/*
 * Sends one AnalyticsEvent per search header click through the injected use case. All four click
 * methods are gated by a shared enabled flag that starts true. The finish click reuses the general
 * HEADER_FINISH type, so it sends the same event as the plain header's finish.
 */
package app.ui.analytics

import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
class SearchHeaderAnalytics(private val analyticsEventUseCase: AnalyticsEventUseCase) {
    private var enabled = true

    fun onBackClick() {
        if (!enabled) return
        analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventType.SEARCH_HEADER_BACK)
    }

    fun onFinishClick() {
        if (!enabled) return
        analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventType.HEADER_FINISH)
    }

    fun onSearchInStoreClick() {
        if (!enabled) return
        analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventType.SEARCH_HEADER_SEARCH_IN_STORE)
    }

    fun onInfoClick() {
        if (!enabled) return
        analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventType.SEARCH_HEADER_INFO)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
