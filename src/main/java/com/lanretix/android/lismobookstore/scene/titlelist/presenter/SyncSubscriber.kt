/*
 * When subscribed, runs the section load requests in chunks, blocking on each chunk. It emits the
 * per-item counts together with a comma-joined list of chunk totals. After each chunk it merges
 * the new cells into the presenter's section map and asks the view to refresh a window of rows.
 * The merge runs either inline on the subscribing thread or through a ProgressUpdateRunnable
 * posted to the UI thread. Each chunk's results are kept before the check on whether the composite
 * has emptied, and that check can end the loop early.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import app.viewmodel.SectionItemViewModel
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import org.chromium.base.ThreadUtils

class SyncSubscriber<T>(
    private val requests: List<Single<*>>,
    private val compositeDisposable: CompositeDisposable?,
    private val disposableRef: Ref.ObjectRef<Disposable?>,
    private val partitionSize: Int,
    private val reportOnUi: Boolean,
    private val presenter: TitleListPresenter,
    private val pageSize: Int
) : SingleOnSubscribe<Pair<List<Int>, String>> {
    override fun subscribe(emitter: SingleEmitter<Pair<List<Int>, String>>) {
        try {
            // Read once, so every runnable posted below gets the disposable as it was when
            // subscribing began.
            val disposable = disposableRef.element
            val pairs = arrayListOf<Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int>>()
            val dataSizeList = arrayListOf<Int>()

            // partitionSize must be positive or chunked throws, and that error reaches onError
            // through the catch below.
            for (subSections in requests.chunked(partitionSize)) {
                // blockingGet waits for every Single in the chunk; if any fails, the exception
                // goes to onError and later chunks never run.
                val result = Single.zip(subSections, PairListFilter)
                    .blockingGet() as List<Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int>>
                val subSectionsPairs = result.mapTo(arrayListOf()) { it.first }
                if (!reportOnUi) {
                    // Same section merge and row-count calculation as ProgressUpdateRunnable, but
                    // run here without its disposed check.
                    var isBatchReplaceProcessed = false
                    var readCount = 0

                    val sections = subSectionsPairs.map { it.first }.distinct()

                    sections.forEach { section ->
                        val pairsBySection = subSectionsPairs.filter { it.first == section }
                        val titleCellViewModels = pairsBySection.map { it.second }
                        presenter.titleItemMap[section] = presenter.titleItemMap[section]?.mapIndexed { index, old ->
                            titleCellViewModels.find { old.collectionId == it.collectionId }
                                ?.also {
                                    if (!isBatchReplaceProcessed) {
                                        readCount += if (index == 0) 1 else index / pageSize
                                        isBatchReplaceProcessed = true
                                    }
                                } ?: old
                        }.orEmpty()
                    }

                    presenter.titleItemMap.keys
                        .takeWhile { !sections.contains(it) }
                        .forEach {
                            readCount += if (pageSize == 1) {
                                presenter.titleItemMap[it]?.size ?: 0
                            } else {
                                ceil((presenter.titleItemMap[it]?.size ?: 0).toDouble() / pageSize)
                                    .toInt()
                            }
                        }

                    if (presenter.viewModel.isFilterLabelVisible) {
                        readCount++
                    }

                    presenter.view.notifyItemsChanged(readCount, ceil(100.toDouble() / pageSize).toInt() + sections.size)
                } else {
                    ThreadUtils.runOnUiThread(
                        ProgressUpdateRunnable(
                            disposable,
                            subSectionsPairs,
                            presenter,
                            pageSize
                        )
                    )
                }

                pairs.addAll(result)
                // One total per chunk: counts 2 and 3 in the first chunk and 4 in the second give
                // "5,4" at emission.
                dataSizeList.add(result.sumOf { it.second })

                // Stop once the composite holds no more subscriptions.
                if (compositeDisposable != null && compositeDisposable.size() == 0) {
                    break
                }
            }

            (pairs to dataSizeList).let {
                // Emits the Int of every collected pair in request order, plus the chunk totals;
                // with no requests both are empty.
                emitter.onSuccess(
                    it.first.map { pair -> pair.second } to it.second.joinToString(
                        separator = ","
                    )
                )
            }
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }
}
