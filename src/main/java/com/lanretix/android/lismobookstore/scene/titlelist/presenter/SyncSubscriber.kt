package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import app.viewmodel.SectionItemViewModel
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import jb.v_2
import jb.w_2
import jb.y_2
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import mb.b_2
import mb.c_2
import org.chromium.base.ThreadUtils

/**
 * Fetches requests in chunks, merges each chunk's title cells into the presenter's map, refreshes
 * rows, and emits the collected ints with comma-joined per-chunk sums.
 */
class SyncSubscriber<T>(
    private val requests: List<v_2<*>>,
    private val compositeDisposable: b_2?,
    private val disposableRef: Ref.ObjectRef<c_2?>,
    private val partitionSize: Int,
    private val reportOnUi: Boolean,
    private val presenter: TitleListPresenter,
    private val pageSize: Int
) : y_2<Pair<List<Int>, String>> {
    override fun subscribe(emitter: w_2<Pair<List<Int>, String>>) {
        try {
            val disposable = disposableRef.element
            val pairs = arrayListOf<Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int>>()
            val dataSizeList = arrayListOf<Int>()

            // chunked throws unless partitionSize is positive.
            for (subSections in requests.chunked(partitionSize)) {
                val result = v_2.A(subSections, PairListFilter)
                    .d() as List<Pair<Pair<SectionItemViewModel, TitleCellViewModel>, Int>>
                val subSectionsPairs = result.mapTo(arrayListOf()) { it.first }
                // Same row math as ProgressUpdateRunnable, run on this thread and without its
                // disposable check.
                if (!reportOnUi) {
                    var isBatchReplaceProcessed = false
                    var readCount = 0

                    val sections = subSectionsPairs.map { it.first }.distinct()

                    sections.forEach { section ->
                        val pairsBySection = subSectionsPairs.filter { it.first == section }
                        val titleCellViewModels = pairsBySection.map { it.second }
                        presenter._titleCellListMap[section] = presenter._titleCellListMap[section]?.mapIndexed { index, old ->
                            titleCellViewModels.find { old.title.id == it.title.id }
                                ?.also {
                                    if (!isBatchReplaceProcessed) {
                                        // Counted once per chunk, on the first replaced cell.
                                        readCount += if (index == 0) 1 else index / pageSize
                                        isBatchReplaceProcessed = true
                                    }
                                } ?: old
                        }.orEmpty()
                    }

                    presenter._titleCellListMap.keys
                        .takeWhile { !sections.contains(it) }
                        .forEach {
                            readCount += if (pageSize == 1) {
                                presenter._titleCellListMap[it]?.size ?: 0
                            } else {
                                ceil((presenter._titleCellListMap[it]?.size ?: 0).toDouble() / pageSize)
                                    .toInt()
                            }
                        }

                    if (presenter.listState.hasExtraRow()) {
                        readCount++
                    }

                    presenter.view.refreshRows(readCount, ceil(100.toDouble() / pageSize).toInt() + sections.size)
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
                // One sum per chunk, e.g. ints 3 and 4 give 7.
                dataSizeList.add(result.sumOf { it.second })

                // Stop once the composite holds no more subscriptions.
                if (compositeDisposable != null && compositeDisposable.g() == 0) {
                    break
                }
            }

            (pairs to dataSizeList).let {
                // Ints keep request order; sums join as "7,2".
                emitter.b(
                    it.first.map { pair -> pair.second } to it.second.joinToString(
                        separator = ","
                    )
                )
            }
        } catch (e: Throwable) {
            // Any failure, including a bad cast, goes to the emitter rather than being thrown.
            emitter.c(e)
        }
    }
}
