/*
 * Forwards four event types to track on the injected helper, one fixed
 * AnalyticsEvent.AnalyticsEventType constant per no-argument method, with no state and no call
 * order.
 */
package app.search.analytics

import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
class UnlimitedFilterEvents(
    @JvmField val analyticsEventUseCase: AnalyticsEventUseCase,
) {
    fun allUnlimitedEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_ALL_UNLIMITED,
    )

    fun containsEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_CONTAINS,
    )

    fun unlimitedNotSpecifiedEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_UNLIMITED_NOT_SPECIFIED,
    )

    /**
     * Callers decide when a scroll counts, since this method only forwards the constant.
     */
    fun scrollUnlimitedEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_SCROLL_UNLIMITED,
    )
}
