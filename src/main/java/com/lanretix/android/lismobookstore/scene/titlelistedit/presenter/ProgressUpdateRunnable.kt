/*
 * Applies one chunk of synced (section, cell) pairs to the presenter's list on whatever thread
 * runs it; ChunkedSyncSubscriber posts it to the UI thread. It does nothing when the disposable is
 * null or disposed. Otherwise it swaps cells in presenter.sectionMap by collectionId, adds the
 * rows of the sections before the first synced one to the offset of the first changed cell, and
 * asks the fragment to refresh a range of fixed size starting one position after that.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import app.viewmodel.SectionItemViewModel
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.math.ceil

class ProgressUpdateRunnable(private val disposable: Disposable?,
                             private val list: List<*>,
                             private val presenter: TitleListEditPresenter) : Runnable {
    override fun run() {
        disposable?.let { current ->
            if(!current.isDisposed) {

                // Every element must be a Pair of SectionItemViewModel and TitleCellViewModel, or the casts
                // below throw.
                val listB = list.map { it as Pair<*, *> }

                // Distinct sections in first-seen order, so a section repeated across pairs is
                // handled once.
                val sections = listB.map { it.first as SectionItemViewModel }.distinct()

                var sectionIndex = 0

                var sameSectionFound = false

                for(section in sections) {

                    // This section's synced cells; if two share a collectionId, firstOrNull below
                    // picks the earlier one.
                    val models: List<TitleCellViewModel> = listB.filter { it.first == section }.map { it.second as TitleCellViewModel }

                    var firstChangedRow: Int? = null

                    // Rebuilds the section's list with matching cells swapped; a section not yet
                    // in the map is stored as an empty list.
                    presenter.sectionMap[section] = presenter.sectionMap[section]?.mapIndexedNotNull { index, model ->
                        val newModel = models.firstOrNull { model.collectionId == it.collectionId } ?: model
                        if(models.any { model.collectionId == it.collectionId } && firstChangedRow == null) {
                            firstChangedRow = index
                        }
                        newModel
                    } ?: emptyList()

                    if(!sameSectionFound && firstChangedRow != null) {
                        // Only the first changed section adds its offset, the row of its first changed cell.
                        // Index 7 with 3 columns adds 2.
                        sectionIndex += firstChangedRow!! / presenter.columnCount
                        sameSectionFound = true
                    }
                }

                // Walks sections in the map's key order and stops at the first synced one; each
                // section before it adds its rows.
                for(key in presenter.sectionMap.keys) {

                    if(sections.contains(key)) {
                        break
                    }

                    val rowCount = presenter.sectionMap[key]?.size ?: 0

                    // With one column each cell is a row; otherwise rows round up, so 5 cells in 2
                    // columns add 3.
                    sectionIndex += when(presenter.columnCount) {
                        1 -> rowCount
                        else -> ceil(rowCount.toDouble() / presenter.columnCount).toInt()
                    }
                }

                // The +1 steps past the counted rows. The count is ceil(100 / columnCount) plus
                // the number of synced sections, so 3 columns and 1 section give 34 + 1 = 35.
                presenter.fragment.notifyItemRangeChanged(sectionIndex + 1, ceil(100.0 / presenter.columnCount).toInt() + sections.size)
            }
        }
    }
}
