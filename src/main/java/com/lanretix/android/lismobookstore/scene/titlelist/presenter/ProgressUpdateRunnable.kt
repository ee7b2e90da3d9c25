/*
 * Replaces freshly loaded title cells in the presenter's section map on the UI thread. It then
 * asks the view to refresh a window of rows that starts at an estimated position.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import app.viewmodel.SectionItemViewModel
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import kotlin.math.ceil
import io.reactivex.rxjava3.disposables.Disposable

class ProgressUpdateRunnable(
    private val disposable: Disposable?,
    private val pairs: List<Pair<SectionItemViewModel, TitleCellViewModel>>,
    private val presenter: TitleListPresenter,
    private val pageSize: Int
) : Runnable {
    override fun run() {
        // Proceeds only when a disposable exists and its isDisposed() is false.
        if (disposable?.isDisposed() != false) {
            return
        }
        var isBatchReplaceProcessed = false
        var readCount = 0

        val sections = pairs.map { it.first }.distinct()

        sections.forEach { section ->
            val pairsBySection = pairs.filter { it.first == section }
            val titleCellViewModels = pairsBySection.map { it.second }
            // A cell whose collectionId matches a new cell is replaced by it, and a missing
            // section becomes empty. Only the first match across all sections sets readCount:
            // index 0 gives 1, and index 7 with pageSize 3 gives 2.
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

        // Adds the pages of every section that comes before the first updated one in the map's key
        // order. For example, 10 cells with pageSize 3 count as ceil(10/3) = 4.
        presenter.titleItemMap.keys
            .takeWhile { !sections.contains(it) }
            .forEach {
                readCount += if (pageSize == 1) {
                    presenter.titleItemMap[it]?.size ?: 0
                } else {
                    ceil((presenter.titleItemMap[it]?.size ?: 0).toDouble() / pageSize).toInt()
                }
            }

        if (presenter.viewModel.isFilterLabelVisible) {
            readCount++
        }

        // The window size is ceil(100/pageSize) plus one per updated section, e.g. 34 + 2 for
        // pageSize 3 and two sections.
        presenter.view.notifyItemsChanged(readCount, ceil(100.toDouble() / pageSize).toInt() + sections.size)
    }
}
