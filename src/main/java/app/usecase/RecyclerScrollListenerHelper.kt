package app.usecase

import androidx.recyclerview.widget.RecyclerView
import app.repository.FirebaseTracker
import app.repository.PreferenceStore

/**
 * Sends operation events and gates the scroll events of RecyclerViews: a scroll event goes out
 * only for a move of more than 50 and at most once a second per event name. Each send returns the
 * event it was given, so a screen can send and keep the event in one expression.
 *
 * RecyclerScrollTracker implements it. The screens name this interface AnalyticsEventUseCase
 * too, and build it from the analytics repositories through the companion's invoke. The
 * abstract members are the ones the implementation provides; the others are the same operations
 * under the names the screens call.
 */
interface RecyclerScrollListenerHelper {

    /** Sends the event (nothing for null) and returns it. */
    fun sendAnalyticsEvent(function: AnalyticsEvent.Event?): AnalyticsEvent.Event?

    /** Sends a vertical scroll event when the move is larger than 50 and none is pending. */
    fun trackVerticalScroll(scrollY: Int, oldScrollY: Int, type: AnalyticsEvent.Event?): Boolean

    /** Sends a horizontal scroll event when the move is larger than 50 and none is pending. */
    fun trackHorizontalScroll(scrollX: Int, oldScrollX: Int, type: AnalyticsEvent.Event?): Boolean

    /** Sends a scroll event unless one of the same name went out less than a second ago. */
    fun trackScroll(type: AnalyticsEvent.Event?): Boolean

    /** Registers the view; listener hears of each drag that starts while the view can still scroll up. */
    fun addScrollListener(recyclerView: RecyclerView?, listener: RecyclerViewBinder): Boolean

    /**
     * Unregisters the view. True only if it was registered and is now removed.
     */
    fun unregisterRecyclerView(recyclerView: RecyclerView?): Boolean

    fun <T : AnalyticsEvent.Event> sendEvent(event: T): T = send(event)

    fun <T : AnalyticsEvent.Event> send(event: T): T {
        sendAnalyticsEvent(event)
        return event
    }

    fun <T : AnalyticsEvent.Event> track(event: T): T = send(event)

    fun <T : AnalyticsEvent.Event> logEvent(event: T): T = send(event)

    fun <T : AnalyticsEvent.Event> trackEvent(event: T): T = send(event)

    fun <T : AnalyticsEvent.Event> log(event: T): T = send(event)

    fun <T : AnalyticsEvent.Event> getEvent(event: T): T = send(event)

    fun <T : AnalyticsEvent.Event> resolveEvent(event: T): T = send(event)

    fun trackScroll(scrollY: Int, oldScrollY: Int, type: AnalyticsEvent.Event?): Boolean =
        trackVerticalScroll(scrollY, oldScrollY, type)

    fun logScrollEvent(scrollY: Int, oldScrollY: Int, type: AnalyticsEvent.Event?): Boolean =
        trackVerticalScroll(scrollY, oldScrollY, type)

    fun sendScroll(scrollX: Int, oldScrollX: Int, type: AnalyticsEvent.Event?): Boolean =
        trackHorizontalScroll(scrollX, oldScrollX, type)

    fun sendHorizontalScrollEvent(type: AnalyticsEvent.Event?): Boolean = trackScroll(type)

    fun attachScrollListener(recyclerView: RecyclerView?, listener: RecyclerViewBinder): Boolean =
        addScrollListener(recyclerView, listener)

    fun observeScroll(recyclerView: RecyclerView?, listener: RecyclerViewBinder): Boolean =
        addScrollListener(recyclerView, listener)

    fun bindRecyclerView(recyclerView: RecyclerView?, listener: RecyclerViewBinder): Boolean =
        addScrollListener(recyclerView, listener)

    fun removeScrollListener(recyclerView: RecyclerView?): Boolean = unregisterRecyclerView(recyclerView)

    fun unbindRecyclerView(recyclerView: RecyclerView?): Boolean = unregisterRecyclerView(recyclerView)

    fun resetScrollState(recyclerView: RecyclerView?): Boolean = unregisterRecyclerView(recyclerView)

    /** Whether the view can still scroll down. */
    fun canScrollDown(recyclerView: RecyclerView): Boolean = recyclerView.canScrollVertically(1)

    /** Whether the view has reached its end. */
    fun isScrollEnd(recyclerView: RecyclerView): Boolean = !recyclerView.canScrollVertically(1)

    companion object {
        /**
         * The tracker over a new AnalyticsEvent of the given repositories.
         */
        operator fun invoke(
            analyticsRepository: FirebaseTracker,
            preferenceRepository: PreferenceStore
        ): RecyclerScrollListenerHelper =
            RecyclerScrollTracker(AnalyticsEvent(analyticsRepository, preferenceRepository))
    }
}
