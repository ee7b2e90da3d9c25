/*
 * Ends the named trace with its fixed attribute map on a completion or error notification and
 * ignores value notifications, so each terminal event stops the trace while values pass through.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import io.reactivex.rxjava3.core.Notification

/**
 * 処理完了(completeイベント)または処理失敗(errorイベント)時にトレース計測を終了しない訳にはいかないので終了処理を行う。
 */
internal class MonitorObservableStopHandler(private val traceName: String,
                                            private val stopAttributeMap: Map<String, String>) : (Notification<*>) -> Unit {

    override fun invoke(event: Notification<*>) {
        // onNext notifications fall through without stopping anything.
        if (event.isOnComplete || event.isOnError)
            PerformanceMonitoringRepositoryImpl.stopTrace(traceName,
                                                          stopAttributeMap)
    }
}
