/*
 * Turns a start and a stop on one measure into at most one analytics event. The start hands the
 * measure to the frame observer. The stop takes back an average and passes it, with the measure,
 * to the tracker. The measure's eventName and paramKey decide where the value lands. Every measure
 * value is an FpsMeasureType constant. The companions of DisplayEvent, FpsTarget and Target only
 * re-expose some of those constants, so one constant reached through two names is the same object.
 * The order the code needs is start, then stop, on the same target.
 */
package app.usecase

import app.repository.FirebaseTracker
import app.repository.FrameObserver
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl

/**
 * FPS の計測
 *
 * startMeasure starts watching the frames for a display or a scroll; stopMeasure ends it and sends
 * the average FPS since the start to Firebase as the measure's event (BpFpsDisplay or BpFpsScroll)
 * under its parameter key. A stop without enough frames sends nothing.
 *
 * The measures stand in one enum, [FpsMeasureType]. The screens also name them DisplayEvent,
 * FpsTarget and Target: DisplayEvent is the interface every measure has (the repositories take
 * it), and the other two are interfaces of the same enum whose companions hold the constants used
 * under that name.
 */
class MeasureFpsUseCase(
    private val fpsRepository: FrameObserver,
    private val analyticsRepository: FirebaseTracker
) {

    /** A measure: the Firebase event it is sent as, and the parameter that carries the FPS. */
    interface DisplayEvent {
        /**
         * Read by the tracker to pick the event. In FpsMeasureType the value is one of two shared
         * constants: the display one for every DISPLAY_ entry and the scroll one for every SCROLL_
         * entry.
         */
        val eventName: String
        /**
         * The parameter that carries the FPS value; each entry names its own constant for it.
         */
        val paramKey: String

        /**
         * Each val here is the enum constant itself, so DisplayEvent.DISPLAY_SALE ===
         * FpsMeasureType.DISPLAY_SALE. A new enum entry does not appear here unless it is added by
         * hand.
         */
        companion object {
            val DISPLAY_RECOMMEND_FOLLOW: FpsMeasureType = FpsMeasureType.DISPLAY_RECOMMEND_FOLLOW
            val DISPLAY_RECOMMEND_FOR_YOU: FpsMeasureType = FpsMeasureType.DISPLAY_RECOMMEND_FOR_YOU
            val DISPLAY_RECOMMEND_FREE: FpsMeasureType = FpsMeasureType.DISPLAY_RECOMMEND_FREE
            val DISPLAY_RECOMMEND_NEW: FpsMeasureType = FpsMeasureType.DISPLAY_RECOMMEND_NEW
            val DISPLAY_RECOMMEND_RANKING: FpsMeasureType = FpsMeasureType.DISPLAY_RECOMMEND_RANKING
            val DISPLAY_RECOMMEND_SALE: FpsMeasureType = FpsMeasureType.DISPLAY_RECOMMEND_SALE
            val DISPLAY_RECOMMEND_SAVED_SEARCH: FpsMeasureType = FpsMeasureType.DISPLAY_RECOMMEND_SAVED_SEARCH
            val DISPLAY_RECOMMEND_UNLIMITED: FpsMeasureType = FpsMeasureType.DISPLAY_RECOMMEND_UNLIMITED
            val DISPLAY_RECOMMEND_WISH: FpsMeasureType = FpsMeasureType.DISPLAY_RECOMMEND_WISH
            val DISPLAY_SALE: FpsMeasureType = FpsMeasureType.DISPLAY_SALE
            val DISPLAY_SAVE_SEARCH_CRITERIA: FpsMeasureType = FpsMeasureType.DISPLAY_SAVE_SEARCH_CRITERIA
            val DISPLAY_SAVE_SEARCH_IMAGE: FpsMeasureType = FpsMeasureType.DISPLAY_SAVE_SEARCH_IMAGE
            /**
             * The only scroll measure reachable through DisplayEvent. SCROLL_TITLE_LIST is reached
             * through FpsTarget, and the other SCROLL_ entries only through FpsMeasureType.
             */
            val SCROLL_TIMELINE: FpsMeasureType = FpsMeasureType.SCROLL_TIMELINE
        }
    }

    /**
     * Implementing all three interfaces lets any entry go where DisplayEvent, FpsTarget or Target
     * is expected. The constructor values override DisplayEvent's properties, so each entry
     * carries its own event name and key with no lookup.
     */
    enum class FpsMeasureType(override val eventName: String, override val paramKey: String) : DisplayEvent, FpsTarget, Target {
        /**
         * This entry is in no companion, so callers reach it only as
         * FpsMeasureType.DISPLAY_FOLLOW_SERIES; the same holds for DISPLAY_NEAR_PLAY_END,
         * DISPLAY_TIMELINE and DISPLAY_WISH_LIST.
         */
        DISPLAY_FOLLOW_SERIES(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_FOLLOW_SERIES),
        DISPLAY_NEAR_PLAY_END(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_NEAR_PLAY_END),
        DISPLAY_RECOMMEND_FOLLOW(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_FOLLOW_NEW),
        DISPLAY_RECOMMEND_FOR_YOU(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_FOR_YOU),
        DISPLAY_RECOMMEND_FREE(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_FREE),
        DISPLAY_RECOMMEND_NEW(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_NEW),
        DISPLAY_RECOMMEND_POINT(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_POINT),
        DISPLAY_RECOMMEND_RANKING(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_RANKING),
        DISPLAY_RECOMMEND_SALE(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_SALE),
        DISPLAY_RECOMMEND_SAVED_SEARCH(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_SAVED_SEARCH),
        DISPLAY_RECOMMEND_UNLIMITED(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_UNLIMITED),
        DISPLAY_RECOMMEND_UNLIMITED_STATUS(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_UNLIMITED_STATUS),
        DISPLAY_RECOMMEND_WISH(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_WISH),
        DISPLAY_RECOMMEND_WISH_COUNT(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_RECOMMEND_WISH_COUNT),
        DISPLAY_SALE(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_SALE),
        DISPLAY_SAVE_SEARCH_CRITERIA(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_SAVE_SEARCH_CRITERIA),
        DISPLAY_SAVE_SEARCH_IMAGE(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_SAVE_SEARCH_IMAGE),
        DISPLAY_SEARCH_RESULT(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_SEARCH_RESULT_STORE),
        DISPLAY_TIMELINE(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_TIMELINE),
        DISPLAY_TITLE_LIST(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_TITLE_LIST),
        DISPLAY_TITLE_LIST_SWITCH(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_TITLE_LIST_SWITCH),
        DISPLAY_WISH_LIST(AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_DISPLAY_FPS_EVENT_PARAM_WISH_LIST),
        /**
         * The scroll entries start here. The tracker gets a different event for SCROLL_TIMELINE
         * than for DISPLAY_TIMELINE, because the event name differs as well as the key.
         */
        SCROLL_FOLLOW_SERIES(AnalyticsRepositoryImpl.FIREBASE_SCROLL_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_SCROLL_FPS_EVENT_PARAM_FOLLOW_SERIES),
        SCROLL_NEAR_PLAY_END(AnalyticsRepositoryImpl.FIREBASE_SCROLL_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_SCROLL_FPS_EVENT_PARAM_NEAR_PLAY_END),
        SCROLL_SALE(AnalyticsRepositoryImpl.FIREBASE_SCROLL_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_SCROLL_FPS_EVENT_PARAM_SALE),
        SCROLL_SAVE_SEARCH(AnalyticsRepositoryImpl.FIREBASE_SCROLL_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_SCROLL_FPS_EVENT_PARAM_SAVE_SEARCH),
        SCROLL_TIMELINE(AnalyticsRepositoryImpl.FIREBASE_SCROLL_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_SCROLL_FPS_EVENT_PARAM_TIMELINE),
        SCROLL_TITLE_LIST(AnalyticsRepositoryImpl.FIREBASE_SCROLL_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_SCROLL_FPS_EVENT_PARAM_TITLE_LIST),
        SCROLL_WISH_LIST(AnalyticsRepositoryImpl.FIREBASE_SCROLL_FPS_EVENT_NAME, AnalyticsRepositoryImpl.FIREBASE_SCROLL_FPS_EVENT_PARAM_WISH_LIST)
    }

    /**
     * This interface adds no member to DisplayEvent, so anything typed as FpsTarget works wherever
     * a DisplayEvent is taken.
     */
    interface FpsTarget : DisplayEvent {
        companion object {
            val SCROLL_TITLE_LIST: FpsMeasureType = FpsMeasureType.SCROLL_TITLE_LIST
        }
    }

    /**
     * Like FpsTarget, this interface only gives a home to its companion; its six constants are all
     * display measures.
     */
    interface Target : DisplayEvent {
        companion object {
            val DISPLAY_RECOMMEND_POINT: FpsMeasureType = FpsMeasureType.DISPLAY_RECOMMEND_POINT
            val DISPLAY_RECOMMEND_UNLIMITED_STATUS: FpsMeasureType = FpsMeasureType.DISPLAY_RECOMMEND_UNLIMITED_STATUS
            val DISPLAY_RECOMMEND_WISH_COUNT: FpsMeasureType = FpsMeasureType.DISPLAY_RECOMMEND_WISH_COUNT
            val DISPLAY_SEARCH_RESULT: FpsMeasureType = FpsMeasureType.DISPLAY_SEARCH_RESULT
            val DISPLAY_TITLE_LIST: FpsMeasureType = FpsMeasureType.DISPLAY_TITLE_LIST
            val DISPLAY_TITLE_LIST_SWITCH: FpsMeasureType = FpsMeasureType.DISPLAY_TITLE_LIST_SWITCH
        }
    }

    /** 計測開始 */
    fun startMeasure(target: DisplayEvent?) {
        // A null target returns before the observer is touched, so screens may pass an unset
        // measure without checking it.
        target ?: return
        fpsRepository.startObserving(target)
    }

    /** 計測終了: the average FPS since the start is sent. */
    fun stopMeasure(target: DisplayEvent?) {
        // A null target ends the stop before stopObserving, so the observer is not asked and
        // nothing is sent.
        target ?: return
        // A null average also returns early, so only a real value reaches the tracker. For
        // example, stopMeasure(SCROLL_SALE) with an average of 58 sends the scroll event with 58
        // under SCROLL_SALE's key.
        val averageFps = fpsRepository.stopObserving(target) ?: return
        analyticsRepository.sendFpsEvent(target, averageFps)
    }

    /**
     * These two names forward to startMeasure and treat null the same way.
     */
    fun start(target: DisplayEvent?) = startMeasure(target)
    fun measure(target: DisplayEvent?) = startMeasure(target)

    /**
     * All four names forward to stopMeasure, so any of them ends a measure begun under any start
     * name.
     */
    fun stop(target: DisplayEvent?) = stopMeasure(target)
    fun finish(target: DisplayEvent?) = stopMeasure(target)
    fun end(target: DisplayEvent?) = stopMeasure(target)
    fun endMeasure(target: DisplayEvent?) = stopMeasure(target)
}
