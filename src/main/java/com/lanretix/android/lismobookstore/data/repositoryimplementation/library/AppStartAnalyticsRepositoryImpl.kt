/*
 * Times the app's startup and reports it both as performance traces and as analytics events.
 * `init` must supply the three collaborators before anything else runs. `startAppStartTrace` then
 * opens a total trace plus every trace the current kind of start could end in. Individual steps
 * are timed either by wrapping an Rx `Single`/`Completable` in `putAppStartAttribute` or by
 * calling `startTraceAppStartAttribute` and `stopTraceAppStartAttribute` around them; each step's
 * timing text goes into one shared `Bundle` under its attribute key. `stopAppStartTraceIfNeed`
 * stops the matching trace, cancels the rest, sends the bundle as two events and clears it, while
 * `cancelAppStartTrace` drops an unfinished measurement. All state lives in this singleton's
 * fields, so only one measurement can be in progress at a time.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import app.repository.AppStartTracer
import app.repository.DrmController
import app.repository.FirebaseTracker
import app.repository.PerformanceTracer
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppStartAnalyticsRepositoryImpl : AppStartTracer {

    /**
     * These trace names are opened and closed only through `startAttribute`/`stopAttribute`,
     * driven by the attribute keys below.
     */
    private const val TRACE_NAME_APP_START_PROCESS = "AppStartupTime_startProcess"
    private const val TRACE_NAME_APP_START_SCREEN_TRANSITION = "AppStartupTime_screenTransition"

    private const val EVENT_NAME_APP_START_PROCESS_STARTED = "AppStartupTimeProcessStarted"
    const val EVENT_NAME_APP_START_START_TIME_FIRST = "AppStartupTimeFirst"
    const val EVENT_NAME_APP_START_START_TIME = "AppStartupTime"
    const val EVENT_NAME_APP_START_START_TIME_OK = "AppStartupTimeOk"
    const val EVENT_NAME_APP_START_START_TIME_NO_CACHE = "AppStartupTimeNoCache"
    const val EVENT_NAME_APP_START_START_TIME_TOTAL = "AppStartupTimeTotal"

    /**
     * Each attribute key is also the `Bundle` key under which that step's timing string is stored;
     * only a few of them also open or close a trace.
     */
    const val TRACE_ATTRIBUTE_APP_START_INITIALIZE_BOOKSTORE = "p03"
    const val TRACE_ATTRIBUTE_APP_START_IMPORT_CREDENTIAL = "p04"
    const val TRACE_ATTRIBUTE_APP_START_INITIALIZE_SYNAPSE = "p05"
    const val TRACE_ATTRIBUTE_APP_START_SET_CRASHLYTICS_KEY_VALUE = "p07"
    const val TRACE_ATTRIBUTE_APP_START_REMOVE_BADGE = "p08"
    const val TRACE_ATTRIBUTE_APP_START_REBUILD_DATABASE = "p09"
    const val TRACE_ATTRIBUTE_APP_START_SETUP_DATABASE = "p10"
    const val TRACE_ATTRIBUTE_APP_START_ADOPT_LAUNCH_TRANSITION = "p13_1_1"
    const val TRACE_ATTRIBUTE_APP_START_ADOPT_LAUNCH_PROCESSES = "p13_1_2"
    const val TRACE_ATTRIBUTE_APP_START_OFF_LAUNCH_FLAG = "p13_2"
    const val TRACE_ATTRIBUTE_APP_START_CHECK_ROOT_HACK = "p18"
    const val TRACE_ATTRIBUTE_APP_START_CHECK_SD_CARD_MOUNTED = "p19"
    const val TRACE_ATTRIBUTE_APP_START_SETUP_DATABASE_FROM_MNH = "p21"
    const val TRACE_ATTRIBUTE_APP_START_PREPARE_LOGGING = "p01_3"
    const val TRACE_ATTRIBUTE_APP_START_SETUP_REPRO = "p01_2"
    const val TRACE_ATTRIBUTE_APP_START_PREPARE_DOWNLOAD = "p23"

    const val TRACE_ATTRIBUTE_APP_START_SCREEN_TRANSITION = "screen_transition"
    const val TRACE_NAME_APP_START_DISPLAY_RECOMMEND = "AppStartupTime_displayRecommend"
    const val TRACE_ATTRIBUTE_APP_START_DISPLAY_RECOMMEND = "display_recommend"
    const val TRACE_ATTRIBUTE_APP_START_LAUNCH_RECOMMEND = "p16"

    const val TRACE_ATTRIBUTE_APP_START_CONTENT_COUNT = "contents_count"
    const val TRACE_ATTRIBUTE_TOTAL = "total"

    private const val TRACE_ATTRIBUTE_APP_START_MODEL_NAME = "model_name"
    private const val TRACE_ATTRIBUTE_APP_START_CDEV_ID = "cdevid"
    /**
     * Compared against `System.currentTimeMillis()` in `stopAppStartTraceIfNeed`, so it is in
     * epoch milliseconds.
     */
    private const val LIMIT_SEND_CDEV_ID = 1680274799000L

    /**
     * These are set by `init`; because they are `lateinit`, reading any of them before `init`
     * throws `UninitializedPropertyAccessException`.
     */
    private lateinit var analyticsRepository: FirebaseTracker
    private lateinit var performanceMonitoringRepository: PerformanceTracer
    private lateinit var drmRepository: DrmController

    /**
     * A null value means no measurement is running. `stopAppStartTraceIfNeed` resets it to null,
     * so a second stop call does nothing.
     */
    private var startTime: Long? = null
    /**
     * This is the end time of the last finished step, used to compute the "interval" gap before
     * the next step. It is reset by `stopAppStartTraceIfNeed`.
     */
    private var lastEndTime: Long? = null
    private var isFirstStart = false
    private var isProcessStarted = false
    /**
     * Start times for steps that are bracketed by
     * `startTraceAppStartAttribute`/`stopTraceAppStartAttribute`, keyed by attribute.
     */
    private val appStartTraceMap = LinkedHashMap<String, Long>()

    /**
     * Collects every step's string until `stopAppStartTraceIfNeed` sends it and clears it;
     * `cancelAppStartTrace` also clears it.
     */
    private val paramBundle = Bundle()
    /**
     * Both thresholds are in milliseconds and compared with a strict `>`; a duration of exactly
     * 1000 does not exceed them.
     */
    private const val APP_START_BORDER_SEND = 1000L
    private const val DISPLAY_RECOMMEND_BORDER_SEND = 1000L

    /**
     * Example: start=1000, end=1250, beforeEnd=900 gives "msec: 250, interval: 100, start: …, end:
     * …". When beforeEnd is null, the interval part is omitted. The interval is negative when the
     * previous step ended after this one began.
     */
    private fun createAttributeString(start: Long, end: Long, beforeEnd: Long?): String {
        // `Locale.US` keeps the digits and format the same on every device locale. A new formatter
        // is built on each call rather than sharing one instance across threads.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        val startText = format.format(Date(start))
        val endText = format.format(Date(end))
        val msec = end - start
        val beforeTimePrefix = beforeEnd?.let {
            "interval: ${start - beforeEnd}, "
        } ?: ""
        return "msec: $msec, ${beforeTimePrefix}start: $startText , end: $endText"
    }

    /**
     * Only these three keys open a trace; any other key only has its time recorded. The process
     * trace opened for the setup key is closed by the launch-recommend key in `stopAttribute`.
     */
    private fun startAttribute(attribute: String) {
        when (attribute) {
            TRACE_ATTRIBUTE_APP_START_SCREEN_TRANSITION ->
                performanceMonitoringRepository.startTrace(TRACE_NAME_APP_START_SCREEN_TRANSITION)
            TRACE_ATTRIBUTE_APP_START_DISPLAY_RECOMMEND ->
                performanceMonitoringRepository.startTrace(TRACE_NAME_APP_START_DISPLAY_RECOMMEND)
            TRACE_ATTRIBUTE_APP_START_SETUP_REPRO ->
                performanceMonitoringRepository.startTrace(TRACE_NAME_APP_START_PROCESS)
        }
    }

    // Steps end on several threads at once (the Repro setup beside the database's, the launch's
    // steps side by side), so the shared bundle, map and end time are written under this lock.
    @Synchronized
    private fun stopAttribute(attribute: String, start: Long) {
        val end = System.currentTimeMillis()
        val attributeValue = createAttributeString(start, end, lastEndTime)
        paramBundle.putString(attribute, attributeValue)
        LogUtils.logMessage("putAppStartAttribute $attribute $attributeValue")
        when (attribute) {
            TRACE_ATTRIBUTE_APP_START_SCREEN_TRANSITION ->
                performanceMonitoringRepository.stopTrace(TRACE_NAME_APP_START_SCREEN_TRANSITION)
            TRACE_ATTRIBUTE_APP_START_LAUNCH_RECOMMEND ->
                performanceMonitoringRepository.stopTrace(TRACE_NAME_APP_START_PROCESS)
            TRACE_ATTRIBUTE_APP_START_DISPLAY_RECOMMEND -> {
                performanceMonitoringRepository.stopTrace(TRACE_NAME_APP_START_DISPLAY_RECOMMEND)
                // Example: a 1200 ms display sends an extra event and an 800 ms one does not. The
                // local `paramBundle` shadows the shared field and carries only this step's
                // string, without an interval.
                val during = end - start
                if (during > DISPLAY_RECOMMEND_BORDER_SEND) {
                    val paramBundle = bundleOf(
                        attribute to createAttributeString(start, end, null)
                    )
                    analyticsRepository.sendAppStartEvent(
                        TRACE_NAME_APP_START_DISPLAY_RECOMMEND,
                        paramBundle
                    )
                }
            }
        }
        lastEndTime = end
    }

    @Synchronized
    override fun cancelAppStartTrace() {
        // A first-start measurement is kept even when cancellation is requested. In every other
        // case the start time, pending step times and collected strings are discarded.
        if (!isFirstStart) {
            startTime = null
            appStartTraceMap.clear()
            paramBundle.clear()
            performanceMonitoringRepository.cancelTrace(EVENT_NAME_APP_START_START_TIME)
            performanceMonitoringRepository.cancelTrace(EVENT_NAME_APP_START_START_TIME_OK)
            performanceMonitoringRepository.cancelTrace(EVENT_NAME_APP_START_START_TIME_NO_CACHE)
        }
    }

    /**
     * Call this once before any tracing method; those methods use these fields without checking
     * them.
     */
    fun init(
        analyticsRepository: FirebaseTracker,
        performanceMonitoringRepository: PerformanceTracer,
        drmRepository: DrmController
    ) {
        this.analyticsRepository = analyticsRepository
        this.performanceMonitoringRepository = performanceMonitoringRepository
        this.drmRepository = drmRepository
    }

    override fun <T : Any> putAppStartAttribute(
        method: Single<T>,
        attributeKey: String
    ): Single<T> {
        // `start` is assigned inside `fromAction`, so timing begins at subscription, not when this
        // `Single` is built. A failing step is still recorded through `doOnError`.
        var start = 0L
        return Completable.fromAction {
            start = System.currentTimeMillis()
            startAttribute(attributeKey)
        }.andThen(method)
            .doOnSuccess { stopAttribute(attributeKey, start) }
            .doOnError { stopAttribute(attributeKey, start) }
    }

    override fun startAppStartTrace(isFirstStart: Boolean, isProcessStarted: Boolean) {
        // All of the candidate traces are opened here because the outcome (cache hit, and speed)
        // is only known when `stopAppStartTraceIfNeed` runs.
        startTime = System.currentTimeMillis()
        this.isFirstStart = isFirstStart
        this.isProcessStarted = isProcessStarted
        performanceMonitoringRepository.startTrace(EVENT_NAME_APP_START_START_TIME_TOTAL)
        if (isFirstStart) {
            performanceMonitoringRepository.startTrace(EVENT_NAME_APP_START_START_TIME_FIRST)
        } else if(isProcessStarted) {
            performanceMonitoringRepository.startTrace(EVENT_NAME_APP_START_PROCESS_STARTED)
            performanceMonitoringRepository.startTrace(EVENT_NAME_APP_START_START_TIME_NO_CACHE)
        } else {
            performanceMonitoringRepository.startTrace(EVENT_NAME_APP_START_START_TIME)
            performanceMonitoringRepository.startTrace(EVENT_NAME_APP_START_START_TIME_OK)
            performanceMonitoringRepository.startTrace(EVENT_NAME_APP_START_START_TIME_NO_CACHE)
        }
    }

    @Synchronized
    override fun startTraceAppStartAttribute(attributeKey: String) {
        // Calling this again with the same key overwrites the earlier start time.
        appStartTraceMap[attributeKey] = System.currentTimeMillis()
        startAttribute(attributeKey)
    }

    @Synchronized
    override fun stopAppStartTraceIfNeed(
        count: Int?,
        isReadFromCache: Boolean
    ) {
        // `startTime` is copied and cleared before the null check, so a repeated or unmatched call
        // returns early without sending anything.
        val current = System.currentTimeMillis()
        val startTime = startTime
        this.startTime = null
        lastEndTime = null
        if (startTime == null) {
            LogUtils.logMessage("cancelAppStartTrace startTime is null")
            return
        }

        val during = current - startTime

        // When `count` is null, no contents-count entry is added and null is passed as the trace
        // attributes.
        val attributeCourse = count?.let {
            paramBundle.putString(TRACE_ATTRIBUTE_APP_START_CONTENT_COUNT, it.toString())
            mapOf(TRACE_ATTRIBUTE_APP_START_CONTENT_COUNT to it.toString())
        }
        performanceMonitoringRepository.stopTrace(
            EVENT_NAME_APP_START_START_TIME_TOTAL,
            attributeCourse
        )

        // Example: not a first start, read from cache, process not started, during=1500 ms stops
        // `START_TIME` and cancels `OK` and `NO_CACHE`; with during=800 ms, `OK` is stopped
        // instead.
        if (isFirstStart) {
            performanceMonitoringRepository.stopTrace(
                EVENT_NAME_APP_START_START_TIME_FIRST,
                attributeCourse
            )
        } else if(isReadFromCache && isProcessStarted) {
            performanceMonitoringRepository.stopTrace(
                EVENT_NAME_APP_START_PROCESS_STARTED,
                attributeCourse
            )
            performanceMonitoringRepository.cancelTrace(EVENT_NAME_APP_START_START_TIME_NO_CACHE)
        } else if (isReadFromCache && during > APP_START_BORDER_SEND) {
            performanceMonitoringRepository.stopTrace(
                EVENT_NAME_APP_START_START_TIME,
                attributeCourse
            )
            performanceMonitoringRepository.cancelTrace(EVENT_NAME_APP_START_START_TIME_OK)
            performanceMonitoringRepository.cancelTrace(EVENT_NAME_APP_START_START_TIME_NO_CACHE)
        } else if (isReadFromCache) {
            performanceMonitoringRepository.stopTrace(
                EVENT_NAME_APP_START_START_TIME_OK,
                attributeCourse
            )
            performanceMonitoringRepository.cancelTrace(EVENT_NAME_APP_START_START_TIME)
            performanceMonitoringRepository.cancelTrace(EVENT_NAME_APP_START_START_TIME_NO_CACHE)
        } else {
            performanceMonitoringRepository.stopTrace(
                EVENT_NAME_APP_START_START_TIME_NO_CACHE,
                attributeCourse
            )
            performanceMonitoringRepository.cancelTrace(EVENT_NAME_APP_START_START_TIME)
            performanceMonitoringRepository.cancelTrace(EVENT_NAME_APP_START_START_TIME_OK)
            performanceMonitoringRepository.cancelTrace(EVENT_NAME_APP_START_PROCESS_STARTED)
        }

        paramBundle.putString(
            TRACE_ATTRIBUTE_APP_START_MODEL_NAME,
            Build.MODEL
        )

        // The DRM device id is only attached up to a fixed cut-off time
        if (current <= LIMIT_SEND_CDEV_ID) {
            paramBundle.putString(
                TRACE_ATTRIBUTE_APP_START_CDEV_ID,
                drmRepository.getDrmManagerDeviceId()
            )
        }

        // This picks the same outcome as the chain above, for the event name. For example, a
        // process-started launch that was not read from cache maps to `NO_CACHE`, because the
        // cache test comes first.
        val traceName = when {
            isFirstStart -> EVENT_NAME_APP_START_START_TIME_FIRST
            !isReadFromCache -> EVENT_NAME_APP_START_START_TIME_NO_CACHE
            !isProcessStarted -> when {
                during > APP_START_BORDER_SEND -> EVENT_NAME_APP_START_START_TIME
                else -> EVENT_NAME_APP_START_START_TIME_OK
            }
            else -> EVENT_NAME_APP_START_PROCESS_STARTED
        }
        try {
            paramBundle.putString(
                TRACE_ATTRIBUTE_TOTAL,
                createAttributeString(startTime, current, null)
            )
            analyticsRepository.sendAppStartEvent(traceName, paramBundle)
            analyticsRepository.sendAppStartEvent(
                EVENT_NAME_APP_START_START_TIME_TOTAL,
                paramBundle
            )
            LogUtils.logMessage("sendAppStartTrace processing time:$during")
            paramBundle.keySet().forEach {
                LogUtils.logMessage("appStartTrace key:$it value:${paramBundle.getString(it)}")
            }
        } catch (e: Exception) {
            LogUtils.logMessage("cancelAppStartTrace $e")
        }
        paramBundle.clear()
    }

    @Synchronized
    override fun stopTraceAppStartAttribute(attributeKey: String) {
        // A stop with no matching start is ignored. The entry is removed afterwards so a second
        // stop for the same key does nothing.
        val start = appStartTraceMap[attributeKey]
        if (start != null) {
            stopAttribute(attributeKey, start)
            appStartTraceMap.remove(attributeKey)
        }
    }

    /**
     * This is the `Completable` counterpart of the `Single` overload; the step is timed when the
     * work completes or fails.
     */
    override fun putAppStartAttribute(method: Completable, attributeKey: String): Completable {
        var start = 0L
        return Completable.fromAction {
            start = System.currentTimeMillis()
            startAttribute(attributeKey)
        }.andThen(method)
            .doOnComplete { stopAttribute(attributeKey, start) }
            .doOnError { stopAttribute(attributeKey, start) }
    }
}
