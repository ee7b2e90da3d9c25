/*
 * Handles a failed sync by always logging the error timing, then printing the throwable only while
 * the composite disposable is still active.
 */
package app.search.analytics

import analytics.TimingLogger
import app.util.LogUtils
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * 処理失敗時のハンドラ
 */
class SyncFailureHandler(
    val firstWord: String,
    val secondWord: String,
    val processStartTime: Long,
    val disposable: CompositeDisposable
) : Function1<Throwable, Unit> {
    override fun invoke(t: Throwable) {
        TimingLogger.logError(
            firstWord,
            secondWord,
            "syncSingleList()",
            processStartTime,
            System.currentTimeMillis()
        )


        // Timing is logged even after disposal; only the error print is suppressed.
        if (disposable.isDisposed) {
            return
        }

        //エラーログ
        LogUtils.printError(t)
    }
}
