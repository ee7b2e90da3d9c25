/*
 * Wraps five search-result event types, one per no-argument method, and forwards each fixed
 * AnalyticsEvent.AnalyticsEventType constant to track on the injected helper. The class keeps no
 * state of its own and needs no call order.
 */
package app.search.analytics

import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
class SearchResultStatusEvents(
    @JvmField val analyticsEventUseCase: AnalyticsEventUseCase,
) {
    fun completeEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_COMPLETE,
    )

    fun newEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_NEW,
    )

    fun saleEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_SALE,
    )

    fun trialEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_TRIAL,
    )

    /**
     * No scroll detection happens here; callers decide when to invoke this method.
     */
    fun scrollAdditionalEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_SCROLL_ADDITIONAL,
    )
}
