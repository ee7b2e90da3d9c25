package app.repository

import jb.b_2
import jb.p_2
import jb.v_2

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
     * These overloads differ only in stream type: a plain value, v_2, p_2 or b_2. The result has
     * the same type that method returns.
     */
    fun <T> monitorSingle(
        traceName: String, startAttributeMap: Map<String, String>? = null,
        stopAttributeMap: Map<String, String>? = null,
        method: () -> v_2<T>
    ): v_2<T>

    fun <T> monitorObservable(
        traceName: String, startAttributeMap: Map<String, String>? = null,
        stopAttributeMap: Map<String, String>? = null,
        method: () -> p_2<T>
    ): p_2<T>

    fun monitorCompletable(
        traceName: String, startAttributeMap: Map<String, String>? = null,
        stopAttributeMap: Map<String, String>? = null,
        method: () -> b_2
    ): b_2

    fun keepAttribute(
        attributes: Map<String, String>,
        digits: Int
    )
}
