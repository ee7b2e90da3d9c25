/*
 * Handles a successful sync, whose pair has the shape ChunkedLoader emits. It logs completion
 * timing with derived counts, then notifies the fragment unless the composite disposable has been
 * disposed.
 */
package app.search.analytics

import analytics.TimingLogger
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * 処理成功時のハンドラ
 */
class SyncSuccessHandler2(
    val firstWord: String,
    val secondWord: String,
    val processStartTime: Long,
    val str0Length: Int,
    val listContentSize: Int?,
    val offset: Int,
    val listContent: MutableList<String>,
    val disposable: CompositeDisposable,
    val presenter: SearchResultPresenter
) : Function1<Pair<out List<Int>, String?>, Unit> {

        override fun invoke(v: Pair<out List<kotlin.Int>, String?>) {
                    // The total length adds str0Length to the sum of the emitted Ints: 10 plus [3,
                    // 4, 5] logs 22. The offset adds listContent.size.
                    TimingLogger.logComplete(
                        firstWord,
                        secondWord,
                        "syncSingleList()",
                        processStartTime,
                        System.currentTimeMillis(),
                        str0Length + v.first.sum(),
                        listContentSize,
                        v.second,
                        offset + listContent.size
                    )
                    // Completion is always logged, but onSyncCompleted is skipped after disposal.
                    if (disposable.isDisposed) return
                    presenter.fragment.onSyncCompleted()
        }
}
