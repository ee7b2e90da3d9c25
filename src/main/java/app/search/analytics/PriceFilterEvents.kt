/*
 * Gives each of ten price-related event types its own no-argument method, which calls track on the
 * injected helper with that single AnalyticsEvent.AnalyticsEventType constant. The methods share
 * only the helper, keep no state and need no call order.
 */
package app.search.analytics

import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
class PriceFilterEvents(
    @JvmField val analyticsEventUseCase: AnalyticsEventUseCase,
) {
    /**
     * Each method has an expression body, so its return type is inferred from track, and callers
     * get that result unchanged.
     */
    fun underOneHundredEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_UNDER_ONE_HUNDRED,
    )

    fun underThreeHundredEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_UNDER_THREE_HUNDRED,
    )

    fun underSixHundredEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_UNDER_SIX_HUNDRED,
    )

    fun underOneThousandEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_UNDER_ONE_THOUSAND,
    )

    fun overThousandEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_OVER_THOUSAND,
    )

    fun freeEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_FREE,
    )

    fun inputPriceManualEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_INPUT_PRICE_MANUAL,
    )

    fun maxPriceEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_MAX_PRICE,
    )

    fun minPriceEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_MIN_PRICE,
    )

    /**
     * Every call forwards to track again, and nothing in this class filters out repeated calls for
     * the same option.
     */
    fun notSpecifiedEvent() = analyticsEventUseCase.track(
        AnalyticsEvent.AnalyticsEventType.FILTER_SEARCH_RESULT_NOT_SPECIFIED,
    )
}
