/*
 * Handles success for the single-list sync. It logs completion timing with running totals, then
 * finishes the presenter's load unless the disposables were disposed.
 */
package com.lanretix.android.lismobookstore.scene.timeline.presenter

import analytics.TimingLogger
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TimelineEntity
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.disposables.CompositeDisposable

private class SyncSingleListSuccess(
        private val screen: String,
        private val action: String,
        private val startTime: Long,
        private val startCount: Int,
        private val pageNumber: Int?,
        private val offset: Int,
        private val batches: List<List<TimelineEntity>>,
        private val disposables: CompositeDisposable,
        private val presenter: TimelinePresenter,
        private val appendToPresenter: Boolean,
        private val items: MutableList<ItemCellViewModel>,
        private val onComplete: () -> Unit
    ) : (Pair<List<Int>, String>) -> Unit {
        override fun invoke(p: Pair<List<Int>, String>) {
            // The logged count is startCount plus every per-source count, and the logged position
            // is offset plus the number of batches. For example, startCount 10 with counts [4, 5,
            // 6] logs 25, and offset 3 with 2 batches logs 5.
            TimingLogger.logComplete(
                screen,
                action,
                "syncSingleList()",
                startTime,
                System.currentTimeMillis(),
                startCount + p.first.sum(),
                pageNumber,
                p.second,
                offset + batches.size
            )
            // After disposal the timing is still logged, but finishLoad is skipped.
            if (!disposables.isDisposed) {
                presenter.finishLoad(appendToPresenter, items, onComplete)
            }
        }
    }
