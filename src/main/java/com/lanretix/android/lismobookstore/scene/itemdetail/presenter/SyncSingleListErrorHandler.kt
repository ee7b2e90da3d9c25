/*
 * Error callback for syncSingleList that records an error timing entry from the stored start time
 * to now, then logs the error text while the subscriptions are still live.
 */
package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import analytics.TimingLogger
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.util.LogUtils

/**
 * 同期失敗時のエラーハンドラ。
 *
 * [LogUtils] および [TimingLogger] 用の情報を保持して、必要に応じてログ送信を行う。
 */
class SyncSingleListErrorHandler(
    private val screen: String,
    private val contentId: String,
    private val startTime: Long,
    private val disposable: CompositeDisposable
) : (Throwable) -> Unit {

    /**
     * [LogUtils] および [TimingLogger] 用の情報を保持して、必要に応じてログ送信を行う。
     *
     * @param error 同期失敗エラー。
     */
    override fun invoke(error: Throwable) {
        // This timing entry is written every time, even after disposal, covering startTime to the
        // current clock.
        TimingLogger.logError(screen, contentId, "syncSingleList()",
                              startTime, System.currentTimeMillis())

        // dispose 済みでない場合のみエラー内容を出力する。
        if (!disposable.isDisposed()) {
            LogUtils.logMessage(error.toString())
        }
    }
}
