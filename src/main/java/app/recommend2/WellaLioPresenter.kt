package app.recommend2

import analytics.PairListFilter
import analytics.TimingLogger
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref
import org.chromium.base.ThreadUtils
import ui.ViewType
import app.util.LogUtils

class WellaLioPresenter {
    // ----------------------------------------------------
    // Helper Classes and Objects
    // ----------------------------------------------------

    internal class ItemInfoToCellMapper(
        private val position: Pair<Int, Int>,
        private val presenter: WellaLioPresenter
    ) : Function1<List<ProductItemInfo>, SingleSource<Pair<List<ItemCellViewModel>, Int>>> {
        override fun invoke(itemInfoList: List<ProductItemInfo>): SingleSource<Pair<List<ItemCellViewModel>, Int>> {
            // すべてのProductItemInfoからCellを作成
            val cells = itemInfoList.mapIndexed { index, productItemInfo ->
                val productParams = presenter.buildProductParams(productItemInfo)
                presenter.displayItemCellUseCase.createItemCell(
                    productItemInfo,
                    position.first + 1 + index,
                    presenter.isLoggedIn(),
                    productParams
                ).second
            }
            // The count is the size of the input list, which equals the number of cells because
            // mapIndexed maps one to one. An empty list yields no cells and 0.
            return Single.just(
                Pair(cells, itemInfoList.size)
            )
        }
    }

    /**
     * Pages are synced in chunks, each chunk is pushed to the list as it completes, and the
     * per-page and per-chunk counts are emitted.
     */
    internal class ChunkedSyncSource(
        private val pages: List<SingleSource<Pair<List<ItemCellViewModel>, Int>>>,
        private val disposable: CompositeDisposable,
        private val disposableRef: Ref.ObjectRef<Disposable?>,
        private val chunkSize: Int,
        private val runOnUi: Boolean,
        private val presenter: WellaLioPresenter,
        private val page: Int,
        private val viewType: ViewType,
        private val safeSearch: Boolean,
        private val prevCells: List<ItemCellViewModel>
    ) : SingleOnSubscribe<Pair<List<Int>, String>> {

        override fun subscribe(emitter: SingleEmitter<Pair<List<Int>, String>>) {
            try {
                // The handle is read once, when subscription starts. It is assigned by also() only
                // after subscribe() returns, so it can still be null here. The UI runnables apply
                // nothing while it is null or disposed.
                val currentDisposable = disposableRef.element
                var chunkPairs = mutableListOf<Pair<List<ItemCellViewModel>, Int>>()
                val keys = mutableListOf<Int>()
                var index = 0

                // The chunks are rebuilt from pages on every pass. A chunkSize of zero or less
                // makes chunked() throw, and the catch below turns that into onError. An empty
                // pages list breaks at once and emits two empty results: an empty list and an
                // empty string.
                while (true) {
                    // 'pages' リストをchunkSize単位に分割し、インデックスで要素を取得
                    val currentChunk = pages.chunked(chunkSize).getOrNull(index) ?: break

                    // 1. List<ItemCellViewModel>とIntを持つPairのリストを取得
                    val pairList: List<Pair<List<ItemCellViewModel>, Int>> = Single.zip(
                        currentChunk,
                        TimingLogger.FunctionAdapter(PairListFilter)
                    ).blockingGet()

                    // 2. List<ItemCellViewModel>のリストを抽出 (it.first は List<ItemCellViewModel>)
                    val itemCellModels = pairList.map { it.first }

                    // When runOnUi is set, the update is handed to the UI thread and this loop
                    // does not wait for it. Otherwise loadItemsPage runs directly on the
                    // subscribing thread.
                    if (runOnUi) {
                        ThreadUtils.runOnUiThread(
                            ListUiUpdateRunnable(
                                disposable = currentDisposable,
                                cells = itemCellModels,
                                presenter = presenter,
                                page = page,
                                viewType = viewType,
                                safeSearch = safeSearch,
                                previousCells = prevCells
                            )
                        )
                    } else {
                        presenter.loadItemsPage(page, viewType, safeSearch, itemCellModels.flatten(), prevCells)
                    }

                    chunkPairs.addAll(pairList)
                    keys.add(pairList.sumOf { it.second })
                    // Chunks are processed one after another. The loop stops early after the
                    // current chunk once the CompositeDisposable holds nothing, so a cleared or
                    // disposed container ends the work between chunks, not in the middle of one.
                    index++
                    if (disposable.size() == 0) break
                }

                val (listPairs, intList) = Pair(chunkPairs, keys)

                // 最終的な Pair(List<Int>, String) を構築して emitter に渡す
                val keysList = listPairs.map { it.second }
                // keysList holds one count per page, while finalString holds one sum per chunk.
                // For page counts 10, 10 and 5 with chunkSize 2, keysList is [10, 10, 5] and
                // finalString is "20,5".
                val finalString = intList.joinToString(",")

                emitter.onSuccess(Pair(keysList, finalString))
            } catch (e: Throwable) {
                // Catching Throwable covers errors from zipped sources as well as errors from the
                // UI hand-off, so the emitter always completes exactly once.
                emitter.onError(e)
            }
        }
    }

    /**
     * Logs the timing of a completed sync and then chains the next load.
     */
    internal class SyncSuccessLogger(
        private val logScreen: String,
        private val logAction: String,
        private val startTime: Long,
        private val page: Int,
        private val count: Int?,
        private val baseCount: Int,
        private val pages: List<SingleSource<Pair<List<ItemCellViewModel>, Int>>>,
        private val disposable: CompositeDisposable,
        private val presenter: WellaLioPresenter,
        private val nextPage: Int,
        private val viewType: ViewType,
        private val safeSearch: Boolean,
        private val nextCells: List<ItemCellViewModel>
    ) : Function1<Pair<List<Int>, String>, Unit> {

        override fun invoke(syncResult: Pair<List<Int>, String>) {
            // 1. 最終的なカウントを計算
            // baseCount に pages.size を加算
            val finalCount = baseCount + pages.size

            // 2. ログの記録
            TimingLogger.logComplete(
                logScreen = logScreen,
                logAction = logAction,
                functionName = "syncSingleList()",
                startTime = startTime,
                endTime = System.currentTimeMillis(),
                offset = page + syncResult.first.sum(),
                count = count,
                keywords = syncResult.second,
                totalCount = finalCount
            )

            // 3. 次のアクションの実行
            if (!disposable.isDisposed) {
                presenter.loadItemsAndNotify(nextPage, viewType, safeSearch, nextCells)
            }
        }
    }

    internal class SyncErrorLogger(
        private val logScreen: String,
        private val logAction: String,
        private val startTime: Long,
        private val disposable: CompositeDisposable,
        private val presenter: WellaLioPresenter,
        private val page: Int,
        private val viewType: ViewType
    ) : Function1<Throwable, Unit> {

        override fun invoke(innerThrowable: Throwable) {
            TimingLogger.logError(
                logScreen = logScreen,
                logAction = logAction,
                functionName = "syncSingleList()",
                startTime = startTime,
                endTime = System.currentTimeMillis()
            )

            // A retry is requested only while the container is alive. The failure is logged either
            // way.
            if (!disposable.isDisposed) {
                presenter.retryLoadItems(page = page, viewType = viewType, throwable = innerThrowable)
            }
        }
    }

    /**
     * This is the same chunk loop as ChunkedSyncSource, except that updates on the UI thread go
     * through RetryListUiUpdateRunnable.
     */
    internal class RetryChunkedSyncSource(
        private val pages: List<SingleSource<Pair<List<ItemCellViewModel>, Int>>>,
        private val disposable: CompositeDisposable,
        private val disposableRef: Ref.ObjectRef<Disposable?>,
        private val chunkSize: Int,
        private val runOnUi: Boolean,
        private val presenter: WellaLioPresenter,
        private val page: Int,
        private val viewType: ViewType,
        private val safeSearch: Boolean,
        private val prevCells: List<ItemCellViewModel>
    ) : SingleOnSubscribe<Pair<List<Int>, String>> {

        override fun subscribe(emitter: SingleEmitter<Pair<List<Int>, String>>) {
            try {
                val currentDisposable = disposableRef.element
                var chunkPairs = mutableListOf<Pair<List<ItemCellViewModel>, Int>>()
                val keys = mutableListOf<Int>()
                var index = 0

                while (true) {
                    // 'pages' リストをchunkSize単位に分割し、インデックスで要素を取得
                    val currentChunk = pages.chunked(chunkSize).getOrNull(index) ?: break

                    // 1. List<ItemCellViewModel>とIntを持つPairのリストを取得
                    val pairList: List<Pair<List<ItemCellViewModel>, Int>> = Single.zip(
                        currentChunk,
                        TimingLogger.FunctionAdapter(PairListFilter)
                    ).blockingGet()

                    // 2. List<ItemCellViewModel>のリストを抽出 (it.first は List<ItemCellViewModel>)
                    val itemCellModels = pairList.map { it.first }

                    if (runOnUi) {
                        ThreadUtils.runOnUiThread(
                            RetryListUiUpdateRunnable(
                                disposable = currentDisposable,
                                cells = itemCellModels,
                                presenter = presenter,
                                page = page,
                                viewType = viewType,
                                safeSearch = safeSearch,
                                previousCells = prevCells
                            )
                        )
                    } else {
                        presenter.loadItemsPage(page, viewType, safeSearch, itemCellModels.flatten(), prevCells)
                    }

                    chunkPairs.addAll(pairList)
                    keys.add(pairList.sumOf { it.second })
                    index++
                    if (disposable.size() == 0) break
                }

                val (listPairs, intList) = Pair(chunkPairs, keys)

                // 最終的な Pair(List<Int>, String) を構築して emitter に渡す
                val keysList = listPairs.map { it.second }
                val finalString = intList.joinToString(",")

                emitter.onSuccess(Pair(keysList, finalString))
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }
    }

    internal class RetrySyncSuccessLogger(
        private val logScreen: String,
        private val logAction: String,
        private val startTime: Long,
        private val page: Int,
        private val count: Int?,
        private val baseCount: Int,
        private val pages: List<SingleSource<Pair<List<ItemCellViewModel>, Int>>>,
        private val disposable: CompositeDisposable,
        private val presenter: WellaLioPresenter,
        private val nextPage: Int,
        private val viewType: ViewType,
        private val safeSearch: Boolean,
        private val nextCells: List<ItemCellViewModel>
    ) : Function1<Pair<List<Int>, String>, Unit> {

        override fun invoke(syncResult: Pair<List<Int>, String>) {
            // 1. 最終的なカウントを計算
            // baseCount に pages.size を加算
            val finalCount = baseCount + pages.size

            // 2. ログの記録
            TimingLogger.logComplete(
                logScreen = logScreen,
                logAction = logAction,
                functionName = "syncSingleList()",
                startTime = startTime,
                endTime = System.currentTimeMillis(),
                offset = page + syncResult.first.sum(),
                count = count,
                keywords = syncResult.second,
                totalCount = finalCount
            )

            // 3. 次のアクションの実行
            if (!disposable.isDisposed) {
                presenter.loadItemsAndNotify(nextPage, viewType, safeSearch, nextCells)
            }
        }
    }

    internal class RetrySyncErrorLogger(
        private val logScreen: String,
        private val logAction: String,
        private val startTime: Long,
        private val disposable: CompositeDisposable,
        private val presenter: WellaLioPresenter,
        private val page: Int,
        private val viewType: ViewType
    ) : Function1<Throwable, Unit> {

        override fun invoke(innerThrowable: Throwable) {
            TimingLogger.logError(
                logScreen = logScreen,
                logAction = logAction,
                functionName = "syncSingleList()",
                startTime = startTime,
                endTime = System.currentTimeMillis()
            )

            if (!disposable.isDisposed) {
                // This differs from SyncErrorLogger only in marking the retry as scroll loading.
                presenter.retryLoadItems(
                    page = page,
                    viewType = viewType,
                    throwable = innerThrowable,
                    isScrollLoading = true
                )
            }
        }
    }

    internal class ListUiUpdateRunnable(
        private val disposable: Disposable?,
        private val cells: List<List<ItemCellViewModel>>,
        private val presenter: WellaLioPresenter,
        private val page: Int,
        private val viewType: ViewType,
        private val safeSearch: Boolean,
        private val previousCells: List<ItemCellViewModel>
    ) : Runnable {

        override fun run() {
            // 購読が破棄されていない場合のみ反映する
            if (disposable != null && !disposable.isDisposed) {
                presenter.loadItemsPage(page, viewType, safeSearch, cells.flatten(), previousCells)
            }
        }
    }

    internal class RetryListUiUpdateRunnable(
        private val disposable: Disposable?,
        private val cells: List<List<ItemCellViewModel>>,
        private val presenter: WellaLioPresenter,
        private val page: Int,
        private val viewType: ViewType,
        private val safeSearch: Boolean,
        private val previousCells: List<ItemCellViewModel>
    ) : Runnable {

        override fun run() {
            // 購読が破棄されていない場合のみ反映する
            if (disposable != null && !disposable.isDisposed) {
                presenter.loadItemsPage(page, viewType, safeSearch, cells.flatten(), previousCells)
            }
        }
    }

    internal object LogErrorHandler : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable) {
            LogUtils.printError(throwable)
        }
    }

    private class ItemListResultHandler(
        private val pages: List<SingleSource<Pair<List<ItemCellViewModel>, Int>>>,
        private val disposable: CompositeDisposable,
        private val logScreen: String,
        private val logAction: String,
        private val chunkSize: Int,
        private val runOnUi: Boolean,
        private val subscribeScheduler: Scheduler,
        private val observeScheduler: Scheduler,
        private val startTime: Long,
        private val presenter: WellaLioPresenter,
        private val page: Int,
        private val viewType: ViewType,
        private val safeSearch: Boolean,
        private val prevCells: List<ItemCellViewModel>,
        errorPresenter: WellaLioPresenter,
        private val errorPage: Int,
        private val errorViewType: ViewType,
        nextPresenter: WellaLioPresenter,
        private val nextPage: Int,
        private val nextViewType: ViewType,
        private val nextSafeSearch: Boolean,
        private val nextCells: List<ItemCellViewModel>
    ) : Function1<Pair<List<ItemCellViewModel>, Int>, Unit> {

        /**
         * The first page is shown at once, before any further pages are synced. If there are no
         * further pages, control moves straight on to the next load.
         */
        override fun invoke(result: Pair<List<ItemCellViewModel>, Int>) {
            // 1. 最初のロード処理の呼び出し
            presenter.loadItemsPage(page, viewType, safeSearch, listOf(result.first).flatten(), prevCells)

            // 2. 条件分岐
            if (pages.isNotEmpty()) {

                // The first page's count serves both as the base offset and as the logged count.
                val offset = result.second
                val count = result.second

                // 3. RxJava 処理の構築と実行
                val disposableRef = Ref.ObjectRef<Disposable?>()
                // Adding the subscription to the shared container lets clearing it stop both the
                // chunk loop and the follow-up callbacks.
                disposable.add(
                    Single.create(
                        ChunkedSyncSource(
                            pages,
                            disposable,
                            disposableRef,
                            chunkSize,
                            runOnUi,
                            presenter,
                            page,
                            viewType,
                            safeSearch,
                            prevCells
                        )
                    ).subscribeOn(subscribeScheduler)
                        .observeOn(observeScheduler)
                        .subscribe(
                            TimingLogger.ConsumerAdapter(
                                SyncSuccessLogger(
                                    logScreen,
                                    logAction,
                                    startTime,
                                    offset,
                                    count,
                                    1,
                                    pages,
                                    disposable,
                                    presenter,
                                    nextPage,
                                    nextViewType,
                                    nextSafeSearch,
                                    nextCells
                                )
                            ),
                            TimingLogger.ConsumerAdapter(
                                SyncErrorLogger(
                                    logScreen,
                                    logAction,
                                    startTime,
                                    disposable,
                                    presenter,
                                    errorPage,
                                    errorViewType
                                )
                            )
                        ).also { disposableRef.element = it }
                )

            } else {
                // 4. 別の分岐: ロード処理の呼び出し
                presenter.loadItemsAndNotify(
                    nextPage,
                    nextViewType,
                    nextSafeSearch,
                    nextCells
                )
            }
        }
    }

    internal object LogUnhandledErrorHandler : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable) {
            LogUtils.printError(
                throwable
            )
        }
    }

    /**
     * Applies the Boolean as the heart state of the paired cell.
     */
    internal object CellSelectionApplier : Function1<Pair<ItemCellViewModel, Boolean>, Unit> {
        override fun invoke(params: Pair<ItemCellViewModel, Boolean>) {
            params.first.setHeart(params.second)
        }
    }

    internal object LogFatalErrorHandler : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable) {
            LogUtils.printError(
                throwable
            )
        }
    }
}
