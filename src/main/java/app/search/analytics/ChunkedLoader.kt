/*
 * Resolves a list of Single sources chunk by chunk on the subscribing thread, shows each chunk's
 * cell view models as soon as that chunk completes, and finally emits every collected Int plus a
 * comma-joined string of per-chunk sums. Each chunk's UI update either runs inline or is handed to
 * the UI thread as an UiRefreshTask. Both paths share the isFirstLoad flag, which makes the first
 * non-append chunk replace the list and every later chunk append to it.
 */
package app.search.analytics

import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import org.chromium.base.ThreadUtils
import scene.search.model.SearchResultViewModel
import scene.search.model.SearchDisplayTarget

/**
 * 共通処理: 結果をチャンク化してUIに段階的に反映
 *
 * @param <T> 結果の型
 */
class ChunkedLoader<T : Any>(
    private val items: List<SingleSource<T>>,
    private val disposable: CompositeDisposable?,
    private val currentDisposableRef: Ref.ObjectRef<Disposable?>,
    private val chunkSize: Int,
    private val onUiThread: Boolean,
    private val isFirstLoad: Ref.BooleanRef,
    private val presenter: SearchResultPresenter,
    private val append: Boolean,
    private val listViewModel: SearchResultViewModel,
    private val callback: SearchDisplayTarget
) : SingleOnSubscribe<Pair<List<Int>, String>> {

    @Throws(Exception::class)
    override fun subscribe(emitter: SingleEmitter<Pair<List<Int>, String>>) {
        // Any failure, such as a source error rethrown by blockingGet or a non-positive chunkSize
        // rejected by chunked, goes to emitter.onError instead of escaping subscribe.
        try {
            val allBookNoList = mutableListOf<Pair<TitleCellViewModel, Int>>()
            val totalLengths = mutableListOf<Int>()
            var offset = 0
            // Read once before the loop, so every UiRefreshTask from this subscription checks the
            // same Disposable even if the ref is reassigned later.
            val currentDisposable = currentDisposableRef.element

            while (true) {
                // Chunks are indexed by offset. With chunkSize 2 and five items, offsets 0, 1 and
                // 2 give chunks of 2, 2 and 1, and offset 3 ends the loop. Empty items emit an
                // empty list and an empty joined string.
                val chunk = items.chunked(chunkSize).getOrNull(offset) ?: break

                // 各チャンクの Single を結合して結果を取得
                val pairs = Single.zip(
                    chunk,
                    Function<Array<Any>, List<Pair<TitleCellViewModel, Int>>> { results ->
                        results.map { it as Pair<TitleCellViewModel, Int> }
                    }
                ).blockingGet()
                val newPairs = pairs.map { it.first }


                // UI更新
                if (onUiThread) {
                    // メインスレッドでUI更新
                    ThreadUtils.runOnUiThread(
                        UiRefreshTask(
                            disposable = currentDisposable,
                            items = newPairs,
                            isFirstLoad = isFirstLoad,
                            presenter = presenter,
                            append = append,
                            listViewModel = listViewModel,
                            callback = callback
                        )
                    )
                } else {
                    // 現在のスレッドでUI更新を直接実行
                    val copiedList = newPairs.toMutableList()

                    // 初回の場合、ローディングセルを削除
                    if (isFirstLoad.element) {
                        presenter.removeLoadingCellsFor(presenter.displayTarget)
                    }

                    // append / isFirstLoad / 通常時で分岐
                    if (append) {
                        listViewModel.items.addAll(copiedList)
                    } else {
                        if (isFirstLoad.element) {
                            // Only the first chunk of a non-append load replaces the list.
                            // Clearing the flag below makes later chunks append.
                            listViewModel.items = ArrayList(copiedList)
                        } else {
                            listViewModel.items.addAll(copiedList)
                        }
                    }

                    isFirstLoad.element = false

                    // viewModel で保持しているリストを描画する
                    val viewModels = listViewModel.items.toList()
                    // Unlike UiRefreshTask, this inline path checks no disposable before changing
                    // the view model.
                    presenter.showItems(viewModels, true, callback)
                }


                allBookNoList.addAll(pairs)
                // One sum per chunk. Results (a,3),(b,4) and then (c,5) give totals 7 and 5,
                // joined as "7,5", while the emitted list holds 3, 4 and 5.
                totalLengths.add(pairs.sumOf { it.second })

                offset++

                // CompositeDisposable が空になったら以降の処理を中断
                if (disposable != null && disposable.size() == 0) {
                    // Checked only after a chunk has been shown, so at least one chunk is always
                    // processed. A null composite never ends the loop early.
                    break
                }
            }


            // 返却値生成
            val allBooklistInfo = allBookNoList.map { it.second }
            val separatedString = totalLengths.joinToString(",")

            val result = Pair(allBooklistInfo, separatedString)

            // Emitted once, after all per-chunk UI updates have run inline or been handed to the
            // UI thread.
            emitter.onSuccess(result)
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }

    /**
     * UI更新タスク（メインスレッドで実行）
     */
    class UiRefreshTask(
        private val disposable: Disposable?,
        private val items: List<TitleCellViewModel>,
        private val isFirstLoad: Ref.BooleanRef,
        private val presenter: SearchResultPresenter,
        private val append: Boolean,
        private val listViewModel: SearchResultViewModel,
        private val callback: SearchDisplayTarget
    ) : Runnable {
        override fun run() {
            // Skips the whole update when the captured disposable is null or already disposed,
            // leaving the list and loading cells untouched.
            if (disposable != null && !disposable.isDisposed) {
                val copiedList = items.toMutableList()

                // 初回の場合、ローディングセルを削除
                if (isFirstLoad.element) {
                    presenter.removeLoadingCellsFor(presenter.displayTarget)
                }

                if (append) {
                    // 末尾追加時: すべての要素を末尾に追加
                    listViewModel.items.addAll(copiedList)
                } else {
                    // 初回はリストを置き換え、それ以外は末尾に追加する。
                    if (isFirstLoad.element) {
                        listViewModel.items = ArrayList(copiedList)
                    } else {
                        listViewModel.items.addAll(copiedList)
                    }
                }

                isFirstLoad.element = false

                // A snapshot copy is passed to showItems, so later appends to listViewModel.items
                // do not change the list being shown.
                val viewModels = listViewModel.items.toList()

                // viewModel で保持しているリストを表示するようにする。
                presenter.showItems(viewModels, true, callback)
            }
        }
    }
}
