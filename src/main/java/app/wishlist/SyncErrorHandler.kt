/*
 * Error callback for the next-page load. It logs the failure timing, then, unless the presenter's
 * subscriptions are disposed, falls back to the empty state and logs the error.
 */
package app.wishlist

import analytics.TimingLogger
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.util.LogUtils

class SyncErrorHandler(
    private val tag: String,
    private val method: String,
    private val startTime: Long,
    private val disposable: CompositeDisposable,
    private val presenter: WishItemListPresenter
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable): Unit = Unit.apply {
        TimingLogger.logError(
            tag,
            method,
            "syncSingleList()",
            startTime,
            System.currentTimeMillis()
        )
        if (!disposable.isDisposed) {
            presenter.showEmptyState()
            LogUtils.logMessage(error.toString())
        }
    }
}
