/*
 * Logs the timing of a finished sync and tells the presenter that the sync is done.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import analytics.TimingLogger
import io.reactivex.rxjava3.disposables.CompositeDisposable

class SyncSuccessHandler(
    private val tag: String,
    private val name: String,
    private val startTime: Long,
    private val currentMapSize: Int,
    private val itemsCountAll: Int?,
    private val itemsCountAllOld: Int,
    private val items: List<*>,
    private val compositeDisposable: CompositeDisposable,
    private val presenter: TitleListPresenter
) : Function1<Pair<List<Int>, String>, Unit> {
    override fun invoke(result: Pair<List<Int>, String>) {
        // The logged item count is currentMapSize plus the sum of the emitted counts, e.g. 20 + (3
        // + 4) = 27. The old count adds items.size to itemsCountAllOld.
        TimingLogger.logComplete(
            tag, name, "syncSingleList()", startTime, System.currentTimeMillis(),
            currentMapSize + result.first.sum(),
            itemsCountAll, result.second, itemsCountAllOld + items.size
        )
        // Completion is signalled only while isDisposed() is false.
        if (!compositeDisposable.isDisposed()) {
            presenter.onSyncFinished()
        }
    }
}
