package app.search.analytics

import analytics.TimingLogger
import app.usecase.MonitorPerformanceUseCase
import kotlin.jvm.internal.Lambda
import mb.b_2

class SyncErrorHandler(
    private val category: String,
    private val action: String,
    private val startTime: Long,
    private val disposables: b_2,
    private val presenter: SearchResultPresenter
) : Lambda<Unit>(1), Function1<Throwable, Unit> {
    /**
     * The error is always logged. The shelf monitor is cancelled only when disposables.e() returns
     * false.
     */
    override fun invoke(throwable: Throwable) {
        TimingLogger.logError(category, action, "syncSingleList()", startTime, System.currentTimeMillis())
        if (!disposables.e()) {
            presenter.monitorPerformanceUseCase.cancel(MonitorPerformanceUseCase.Screen.SEARCH_RESULT_SHELF)
        }
    }
}
