/*
 * Success handler for the sync of a single list. It logs timing with count plus the sum of the
 * emitted numbers, the size, the comma-joined sums, and extra plus the field list's size. It then
 * marks sync completed only while the composite is not disposed.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import io.reactivex.rxjava3.disposables.CompositeDisposable
import analytics.TimingLogger

class SyncSingleListLogger(private val tag: String,
                           private val name: String,
                           private val start: Long,
                           private val count: Int,
                           private val size: Int?,
                           private val extra: Int,
                           private val list: List<*>,
                           private val disposables: CompositeDisposable,
                           private val presenter: TitleListEditPresenter) : (Pair<List<Int>, String>) -> Unit {

    override fun invoke(list: Pair<List<Int>, String>) {

        // The parameter list is the emitted pair, and this.list is the field; count 10 with
        // numbers 1, 1, 1 logs 13.
        TimingLogger.logComplete(tag, name, "syncSingleList()", start, System.currentTimeMillis(), count + list.first.sum(), size, list.second, this.extra + this.list.size)

        if(!disposables.isDisposed) {
            presenter.setSyncCompleted(true)
        }
    }
}
