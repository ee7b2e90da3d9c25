package app.repository

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * parameter:
 *      startAttributeMap: トレース開始を行う時に設定したい属性
 *      stopAttributeMap: トレースを終了時に設定したい属性（設定した後トレースが終了する）
 */
interface PerformanceTracer {

    fun setPerformanceMonitoringEnable(enable: Boolean)
    fun startTrace(
        traceName: String,
        startAttributeMap: Map<String, String>? = null
    )
    fun stopTrace(traceName: String, stopAttributeMap: Map<String, String>? = null)
    fun cancelTrace(traceName: String)
    /**
     * Unlike cancelTrace, this also needs the name of the trace tree.
     */
    fun cancelTraceParent(traceName: String, traceTreeName: String)
    fun isRunningTrace(traceName: String): Boolean
    fun getAttribute(attributeName: String, attributeValueFormatType: Int): String

    /**
     * Each monitor variant takes the same two optional attribute maps, both defaulting to null.
     */
    fun <T> setMonitor(
        traceName: String,
        startAttributeMap: Map<String, String>? = null,
        stopAttributeMap: Map<String, String>? = null,
        method: () -> T
    ): T

    /**
     * These overloads differ only in stream type: a plain value, Single, Observable or Completable. The result has
     * the same type that method returns.
     */
    fun <T : Any> monitorSingle(
        traceName: String, startAttributeMap: Map<String, String>? = null,
        stopAttributeMap: Map<String, String>? = null,
        method: () -> Single<T>
    ): Single<T>

    fun <T : Any> monitorObservable(
        traceName: String, startAttributeMap: Map<String, String>? = null,
        stopAttributeMap: Map<String, String>? = null,
        method: () -> Observable<T>
    ): Observable<T>

    fun monitorCompletable(
        traceName: String, startAttributeMap: Map<String, String>? = null,
        stopAttributeMap: Map<String, String>? = null,
        method: () -> Completable
    ): Completable

    fun keepAttribute(
        attributes: Map<String, String>,
        digits: Int
    )
}

/** PerformanceTracer under the name its callers use. */
typealias PerformanceMonitoringRepository = PerformanceTracer

/** PerformanceTracer under the name DisplayRecommendContentsUseCase uses. */
typealias MonitoringRepository = PerformanceTracer
