package app.usecase

import androidx.recyclerview.widget.RecyclerView

/**
 * Checks that gate analytics events on RecyclerView scrolling. Each check takes the event name it
 * applies to and returns a Boolean.
 */
interface RecyclerScrollListenerHelper {

    fun canSendEvent(
        type: AnalyticsEvent.AnalyticsEventName,
    ): Boolean

    fun registerScrollListener(
        recyclerView: RecyclerView,
        listener: RecyclerViewBinder
    ): Boolean

    fun mapEventName(
        function: AnalyticsEvent.AnalyticsEventName
    ): AnalyticsEvent.AnalyticsEventName

    fun isScrollable(recyclerView: RecyclerView): Boolean

    fun checkHorizontalScroll(
        scrollX: Int,
        oldScrollX: Int,
        type: AnalyticsEvent.AnalyticsEventName,
    ): Boolean

    fun checkVerticalScroll(
        scrollY: Int,
        oldScrollY: Int,
        type: AnalyticsEvent.AnalyticsEventName,
    ): Boolean
}
