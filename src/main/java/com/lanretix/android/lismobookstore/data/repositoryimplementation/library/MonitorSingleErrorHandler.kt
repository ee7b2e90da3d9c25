/*
 * Stops the named trace with the attribute map fixed at construction whenever it is invoked,
 * ignoring the throwable it receives and not rethrowing it.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

/**
 * 処理失敗時にトレース計測を終了しない訳にはいかないので終了処理を行う。
 */
internal class MonitorSingleErrorHandler(private val traceName: String,
                                         private val stopAttributeMap: Map<String, String>) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        PerformanceMonitoringRepositoryImpl.stopTrace(traceName,
                                                      stopAttributeMap)
    }
}
