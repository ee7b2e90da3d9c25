package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import reactive.StreamNotification

/**
 * 処理完了(completeイベント)または処理失敗(errorイベント)時にトレース計測を終了しない訳にはいかないので終了処理を行う。
 */
internal class MonitorObservableStopHandler(private val traceName: String,
                                            private val stopAttributeMap: Map<String, String>) : (StreamNotification) -> Unit {

    /**
     * Only complete or error stops the trace; any other notification leaves it running.
     */
    override fun invoke(event: StreamNotification) {
        if (event.isComplete() || event.isError())
            PerformanceMonitoringRepositoryImpl.stopTrace(traceName,
                                                          stopAttributeMap)
    }
}
