/*
 * Handles a failed shelf list sync. It logs the error with its start and end times and, unless the
 * container has been disposed, cancels the shelf performance monitor.
 */
package app.search.analytics

import analytics.TimingLogger
import app.usecase.MonitorPerformanceUseCase
import kotlin.jvm.internal.Lambda
import io.reactivex.rxjava3.disposables.CompositeDisposable

class SyncErrorHandler(
    private val category: String,
    private val action: String,
    private val startTime: Long,
    private val disposables: CompositeDisposable,
    private val presenter: SearchResultPresenter
) : Lambda<Unit>(1), Function1<Throwable, Unit> {
    /**
     * The error is always logged. The shelf monitor is cancelled only when disposables.isDisposed() returns
     * false.
     */
    override fun invoke(throwable: Throwable) {
        // The end time is read when the error arrives, so the logged span runs from startTime to
        // the failure.
        TimingLogger.logError(category, action, "syncSingleList()", startTime, System.currentTimeMillis())
        if (!disposables.isDisposed()) {
            presenter.monitorPerformanceUseCase.cancel(MonitorPerformanceUseCase.Screen.SEARCH_RESULT_SHELF)
        }
    }
}
