/*
 * Loads single-result sources in fixed-size batches and blocks on each batch in turn. Each batch's
 * view models go into the presenter's timeline list or into the collected list, posted to the UI
 * thread when onMainThread is set. When the loop ends, it emits every per-source count plus a
 * comma-joined string of per-batch totals.
 */
package com.lanretix.android.lismobookstore.scene.timeline.presenter

import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import org.chromium.base.ThreadUtils

class BatchedTimelineLoader<T : SingleSource<out Pair<List<ItemCellViewModel>, Int>>>(
    private val items: List<T>,
    private val disposables: CompositeDisposable?,
    private val disposableRef: Ref.ObjectRef<Disposable?>,
    private val batchSize: Int,
    private val onMainThread: Boolean,
    private val appendToPresenter: Boolean,
    private val presenter: TimelinePresenter,
    private val collected: MutableList<ItemCellViewModel>
) : SingleOnSubscribe<Pair<List<Int>, String>> {

    /**
     * Keeps only the zipped values that are Pair instances and drops the rest without an error.
     */
    private object PairListFilter : (Array<Any?>) -> List<Pair<*, *>> {
        override fun invoke(list: Array<Any?>): List<Pair<*, *>> {
            return list.mapNotNull { it as? Pair<*, *> }
        }
    }

    private class UiListUpdater(
        private val disposable: Disposable?,
        private val list: List<List<ItemCellViewModel>>,
        private val appendToPresenter: Boolean,
        private val presenter: TimelinePresenter,
        private val collected: MutableList<ItemCellViewModel>
    ) : Runnable {
        /**
         * This runs later on the UI thread, so it checks the disposable again at that point. If
         * the disposable is null or was disposed in the meantime, the batch is dropped.
         */
        override fun run() {
            if (disposable != null && !disposable.isDisposed) {
                if (appendToPresenter) {
                    presenter.timelineViewModelList.addAll(list.flatten().toMutableList())
                } else {
                    collected.addAll(list.flatten().toMutableList())
                }
                presenter.setDataLoaded(true)
                if (appendToPresenter) presenter.view.resetRecyclerView()
            }
        }
    }

    override fun subscribe(emitter: SingleEmitter<Pair<List<Int>, String>>) {
        try {
            val disposable = disposableRef.element
            val results = ArrayList<Pair<List<ItemCellViewModel>, Int>>()
            val batchCounts = ArrayList<Int>()
            var index = 0
            // Zips one batch after another until the batches run out or the disposables were cleared
            while (true) {
                // Once the index passes the last batch, getOrNull gives null and the loop ends, so
                // empty items emit an empty list and an empty string. A batchSize below one makes
                // chunked throw, and the catch handles it.
                val batch = items.chunked(batchSize).getOrNull(index) ?: break
                // blockingGet holds the subscribing thread until every source in the batch
                // succeeds. An error from any source is rethrown here.
                @Suppress("UNCHECKED_CAST")
                val pairs = Single.zip(batch, Function<Array<Any?>, List<Pair<*, *>>> { PairListFilter(it) })
                    .blockingGet()!! as List<Pair<List<ItemCellViewModel>, Int>>
                val viewModels = pairs.map { it.first }
                // The path that is not on the main thread applies the batch at once and skips the
                // disposal check.
                if (onMainThread) {
                    ThreadUtils.runOnUiThread(
                        UiListUpdater(disposable, viewModels, appendToPresenter, presenter, collected)
                    )
                } else {
                    if (appendToPresenter) {
                        presenter.timelineViewModelList.addAll(viewModels.flatten().toMutableList())
                    } else {
                        collected.addAll(viewModels.flatten().toMutableList())
                    }
                    presenter.setDataLoaded(true)
                    if (appendToPresenter) presenter.view.resetRecyclerView()
                }
                results.addAll(pairs)
                // With batchSize 2 and counts 4, 5 and 6, the batches are [4,5] and [6], so
                // batchCounts becomes [9, 6].
                batchCounts.add(pairs.sumOf { it.second })
                index++
                if (disposables != null && disposables.size() == 0) break
            }
            // For that example, the list [4, 5, 6] is emitted with the string 9,6.
            emitter.onSuccess(results.map { it.second } to batchCounts.joinToString(","))
        } catch (t: Throwable) {
            emitter.onError(t)
        }
    }
}
