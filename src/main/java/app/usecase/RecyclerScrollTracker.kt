package app.usecase

import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.WeakHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * The scroll tracker of RecyclerScrollListenerHelper: events go out through the given
 * AnalyticsEvent.
 *
 * Registrations are kept in WeakHashMaps so that entries go away once their RecyclerView or event
 * name is collected.
 */
class RecyclerScrollTracker(private val analyticsUseCase: AnalyticsEvent) : RecyclerScrollListenerHelper {

    private val listenersByRecyclerView: WeakHashMap<RecyclerView, RecyclerViewBinder> = WeakHashMap()
    private val pendingJobsByType: WeakHashMap<AnalyticsEvent.Event, Disposable> = WeakHashMap()

    /**
     * One listener is shared by all registered views and forwards to each view's own listener. It
     * only fires when a drag starts while the view can still scroll up.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (recyclerView.canScrollVertically(-1) && RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                listenersByRecyclerView[recyclerView]?.bindRecyclerView(recyclerView)
            }
        }
    }

    /**
     * Unregisters the view. It returns true only if the view was registered
     * and is now removed, and false for null or unregistered views.
     */
    override fun unregisterRecyclerView(recyclerView: RecyclerView?): Boolean {

        recyclerView?.apply {
            if (listenersByRecyclerView.containsKey(this)) {
                removeOnScrollListener(scrollListener)
                listenersByRecyclerView.remove(this)
                return listenersByRecyclerView.containsKey(this).not()
            }
        }

        return false
    }

    override fun sendAnalyticsEvent(function: AnalyticsEvent.Event?): AnalyticsEvent.Event? {
        return notifyAnalytics(function)
    }

    override fun trackVerticalScroll(scrollY: Int, oldScrollY: Int, type: AnalyticsEvent.Event?): Boolean {
        // Moves of 50 or less are ignored. For example, 100→130 returns false, while 100→200 goes
        // on to isScrollTypeTracked.
        return if (abs(oldScrollY - scrollY) <= 50) {
            false
        } else isScrollTypeTracked(type)
    }

    override fun trackHorizontalScroll(scrollX: Int, oldScrollX: Int, type: AnalyticsEvent.Event?): Boolean {
        return if (abs(oldScrollX - scrollX) <= 50) {
            false
        } else isScrollTypeTracked(type)
    }

    override fun trackScroll(type: AnalyticsEvent.Event?): Boolean {
        return isScrollTypeTracked(type)
    }

    fun isScrollTypeTracked(type: AnalyticsEvent.Event?): Boolean {
        if (type == null) {
            return false
        }

        // check if a previous call is still pending
        synchronized(pendingJobsByType) { pendingJobsByType[type] }?.apply {
            // If a job for this type is stored and its isDisposed() is false, the call is dropped.
            if (isDisposed().not()) {
                return false
            }
        }

        var receivedType: AnalyticsEvent.Event? = null

        // delay and check previous call, only trigger last change applied
        // notifyAnalytics returns the type it was given, which is not null here.
        Observable.just<AnalyticsEvent.Event>(notifyAnalytics(type) ?: type)
            .doOnNext { receivedType = it }
            .delay(1, TimeUnit.SECONDS)
            .subscribe { synchronized(pendingJobsByType) { pendingJobsByType.remove(it) } }
            .apply { synchronized(pendingJobsByType) { pendingJobsByType[type] = this } }

        // This is true only if the doOnNext callback has already set receivedType by the time this line
        // runs.
        return type == receivedType
    }

    /**
     * Returns false for null or for an already registered view. The shared listener is added once
     * per registration.
     */
    override fun addScrollListener(recyclerView: RecyclerView?, listener: RecyclerViewBinder): Boolean {
        recyclerView?.apply {
            if (listenersByRecyclerView.containsKey(this)) {
                return false
            } else {
                addOnScrollListener(scrollListener)
                listenersByRecyclerView[this] = listener
            }
            return listenersByRecyclerView.containsKey(this)
        }
        return false
    }

    private fun notifyAnalytics(function: AnalyticsEvent.Event?): AnalyticsEvent.Event? {
        function?.apply {
            analyticsUseCase.logEvent(this)
        }

        return function
    }
}
