/*
 * Applies one loaded page, then moves through the remaining batches one at a time. It adds the
 * page to the presenter's list or to items and marks data as loaded. It then either hands the
 * remaining batches back to the presenter or finishes the load.
 */
package com.lanretix.android.lismobookstore.scene.timeline.presenter

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TimelineEntity
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel

class TimelinePageAppender(
        private val appendToPresenter: Boolean,
        private val presenter: TimelinePresenter,
        private val items: MutableList<ItemCellViewModel>,
        private val batches: List<List<TimelineEntity>>,
        private val onError: (Throwable) -> Unit,
        private val onComplete: () -> Unit
    ) : (Pair<List<ItemCellViewModel>, Int>) -> Unit {
        override fun invoke(p: Pair<List<ItemCellViewModel>, Int>) {
            if (appendToPresenter) {
                presenter.timelineViewModelList.addAll(p.first)
            } else {
                items.addAll(p.first)
            }
            // The marker goes on whatever entry is first in the presenter's list, even when this
            // page was added to items instead.
            if (!presenter.isRefreshing) {
                presenter.timelineViewModelList.firstOrNull()?.map?.put(
                    "measure_fps",
                    ""
                )
            }
            presenter.setDataLoaded(true)
            if (appendToPresenter) presenter.view.resetRecyclerView()
            // With 3 batches, the presenter is asked to load the last 2. With only 1 batch, the
            // load finishes here.
            if (batches.size > 1) {
                presenter.loadBatches(
                    batches = batches.subList(1, batches.size),
                    appendToPresenter = appendToPresenter,
                    items = items,
                    onError = onError,
                    onComplete = onComplete
                )
            } else {
                presenter.finishLoad(appendToPresenter, items, onComplete)
            }
        }
    }
