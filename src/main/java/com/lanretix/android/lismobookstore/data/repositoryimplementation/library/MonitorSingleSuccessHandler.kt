/*
 * Stops the named trace with its fixed attribute map when invoked with a success value; the value
 * itself is ignored.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

/**
 * 処理完了時にトレース計測を終了しない訳にはいかないので終了処理を行う。
 */
internal class MonitorSingleSuccessHandler(private val traceName: String,
                                           private val stopAttributeMap: Map<String, String>) : (Any) -> Unit {

    override fun invoke(any: Any) {
        PerformanceMonitoringRepositoryImpl.stopTrace(traceName,
                                                      stopAttributeMap)
    }
}
