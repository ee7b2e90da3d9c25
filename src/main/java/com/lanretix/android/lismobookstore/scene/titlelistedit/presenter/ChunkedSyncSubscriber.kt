/*
 * Runs a list of Singles chunk by chunk on the subscribing thread, blocking on each chunk's zip,
 * and emits every result's number together with a comma-joined sum per chunk. Each zipped result
 * is a ((section, cell), number) pair. The (section, cell) parts replace matching cells in
 * presenter.sectionMap and refresh an adapter range, through ProgressUpdateRunnable on the UI
 * thread when isMain, or inline otherwise. The loop ends after the last chunk, or early once the
 * disposables composite holds nothing.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import app.viewmodel.SectionItemViewModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import org.chromium.base.ThreadUtils
import kotlin.jvm.internal.Ref
import kotlin.math.ceil

/**
 * chunkSize must be positive, since List.chunked throws otherwise; a null disposables only removes
 * the early stop.
 */
class ChunkedSyncSubscriber(private val list: List<Single<*>>,
                            private val disposables: CompositeDisposable?,
                            private val disposableRef: Ref.ObjectRef<Disposable?>,
                            private val chunkSize: Int,
                            private val isMain: Boolean,
                            private val presenter: TitleListEditPresenter) : SingleOnSubscribe<Pair<List<Int>, String>> {

    override fun subscribe(emitter: SingleEmitter<Pair<List<Int>, String>>) {

        try {
            // Read once here; if the reference is still null at subscribe time, every posted
            // progress update does nothing.
            val disposable = disposableRef.element

            // counts gets one number per zipped result; syncedIds gets one sum per chunk.
            val (counts, syncedIds) = mutableListOf<Int>() to mutableListOf<Int>()

            var i = 0

            while(true) {

                // Chunk i, or null past the end, which ends the loop; five Singles with chunkSize
                // 2 give chunks of 2, 2 and 1, so three passes.
                val chunk = list.chunked(chunkSize).getOrNull(i) ?: break

                // Only Pair results are kept. Each pair holds a (SectionItemViewModel, cell) pair and a number.
                val pairs = Single.zip(chunk) { values -> PairFilterFunction(values) }.blockingGet()!!

                // The (section, cell) parts of each result, without their numbers.
                val sections = pairs.map { it.first }

                if(isMain) {

                    // Runs the same update as the else branch below, but on the UI thread.
                    ThreadUtils.runOnUiThread(ProgressUpdateRunnable(disposable, sections, presenter))

                } else {

                    // Every first element must be a Pair whose first is a SectionItemViewModel, or the cast
                    // throws.
                    val distinctSections = sections.map { (it as Pair<*, *>).first as SectionItemViewModel }.distinct()

                    // Adapter position, built from the rows that come before the first changed
                    // cell.
                    var sectionIndex = 0

                    var sameSectionFound = false

                    for(distinctSection in distinctSections) {

                        val models: List<TitleCellViewModel> = sections.filter { (it as Pair<*, *>).first == distinctSection }.map { (it as Pair<*, *>).second as TitleCellViewModel }

                        var firstChangedRow: Int? = null

                        // Each cell whose collectionId matches a synced model is swapped for it,
                        // and firstChangedRow keeps the first swapped index; a section absent from
                        // the map is stored as an empty list.
                        presenter.sectionMap[distinctSection] = presenter.sectionMap[distinctSection]?.mapIndexedNotNull { index, model ->
                            val newModel = models.firstOrNull { model.collectionId == it.collectionId } ?: model
                            if(models.any { model.collectionId == it.collectionId } && firstChangedRow == null) {
                                firstChangedRow = index
                            }
                            newModel
                        } ?: emptyList()

                        if(!sameSectionFound && firstChangedRow != null) {
                            // Only the first section with a change adds an offset: 1 when the
                            // change is at index 0, otherwise its row, so index 5 with 2 columns
                            // adds 2.
                            sectionIndex += if(firstChangedRow == 0) 1 else firstChangedRow!! / presenter.columnCount
                            sameSectionFound = true
                        }
                    }

                    // Adds the rows of each section met in key order before the first synced one;
                    // 7 cells in 3 columns count 3 rows, in 1 column 7.
                    for(key in presenter.sectionMap.keys) {

                        if(distinctSections.contains(key)) {
                            break
                        }

                        val rowCount = presenter.sectionMap[key]?.size ?: 0

                        sectionIndex += when(presenter.columnCount) {
                            1 -> rowCount
                            else -> ceil(rowCount.toDouble() / presenter.columnCount).toInt()
                        }
                    }

                    // One position further on, refresh ceil(100 / columnCount) rows plus one per
                    // synced section; 4 columns and 2 sections give 25 + 2 = 27.
                    sectionIndex++
                    presenter.fragment.notifyItemRangeChanged(sectionIndex, ceil(100.0 / presenter.columnCount).toInt() + distinctSections.size)
                }

                // Each number must be a Number, or the cast throws and the Single ends in onError.
                counts.addAll(pairs.map { (it.second as Number).toInt() })

                // Chunks whose results carry 1 and 1, then 1, add 2 and then 1, emitted as "2,1".
                syncedIds.add(pairs.sumOf { (it.second as Number).toInt() })

                // The check below stops early once the composite holds no disposables, as is the
                // case after dispose() or clear().
                i++

                if(disposables?.size() == 0) {
                    break
                }
            }

            emitter.onSuccess(Pair(counts, syncedIds.joinToString(",")))

        } catch (e: Throwable) {
            // Any failure, a zip error rethrown by blockingGet or a failed cast alike, ends the
            // Single with that error and drops the counts gathered so far.
            emitter.onError(e)
        }
    }
}
