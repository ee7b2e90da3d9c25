package app.nextvolume

import analytics.PairListFilter
import analytics.TimingLogger
import app.type.CellSource
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import org.chromium.base.ThreadUtils
import kotlin.jvm.internal.Ref
import app.usecase.MonitorPerformanceUseCase
import app.util.LogUtils
import app.viewmodel.SectionItemViewModel

class NextVolumeItemInfoPresenter {

    object SetItemSelectedAction : (Pair<ItemCellViewModel, Boolean>) -> Unit {
        override fun invoke(pair: Pair<ItemCellViewModel, Boolean>) {
            pair.first.setHeart(pair.second)
        }
    }

    object LogErrorAction : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            LogUtils.printError(error)
        }
    }

    /**
     * Handles one loaded batch of sections plus its item count. A non-empty batch updates the
     * shown or pending sections and may start further pages. An empty batch shows the placeholder
     * message instead.
     */
    class OnItemsLoadedAction(
        private val isAppend: Boolean,
        private val presenter: NextVolumeItemInfoPresenter,
        private val sectionPosition: Int?,
        private val isRefresh: Boolean,
        private val errorCode: Int
    ) : (Pair<Map<SectionItemViewModel, List<ItemCellViewModel>>, Int>) -> Unit {
        override fun invoke(result: Pair<Map<SectionItemViewModel, List<ItemCellViewModel>>, Int>) {
            if (result.first.isNotEmpty()) {
                if (!isAppend) {
                    // While a request is in flight, the new result replaces the shown sections.
                    // Otherwise it is merged into them, so earlier rows are kept.
                    if (presenter.isRequesting) {
                        presenter.groupedViewModels = result.first
                    } else {
                        presenter.groupedViewModels =
                            presenter.mergeSectionsFor(presenter.groupedViewModels, result.first.values.flatten())
                    }
                    presenter.refreshRowCounts()
                    presenter.refreshSectionPositions()
                    presenter.fragment.showList()
                } else {
                    // An append merges into an existing pending map. When there is none, or a
                    // request is in flight, the result starts a new pending map. Append results
                    // are not shown until loading ends.
                    if (!presenter.isRequesting && presenter.pendingViewModelMap != null) {
                        presenter.pendingViewModelMap?.run {
                            presenter.pendingViewModelMap =
                                presenter.mergeSectionsFor(this, result.first.values.flatten())
                        }
                    } else {
                        presenter.pendingViewModelMap = result.first
                    }
                }
                // Counts above 25 load further pages at offsets in steps of 25. For example, a
                // count of 60 gives 60 / 25 = 2, so listPageSize is [25, 50]. A count of exactly
                // 25 or less ends loading here.
                if (result.second > 25) {
                    presenter.loadSectionsFor(
                        sectionPosition = sectionPosition,
                        isRefresh = isRefresh,
                        listPageSize = (1..result.second / 25).map { it * 25 },
                        isAppend = isAppend
                    )
                } else {
                    // On the last page of an append, the pending map is published and then
                    // cleared. A null pending map leaves the current sections unchanged, but the
                    // counts and list are still refreshed.
                    if (isAppend) {
                        presenter.pendingViewModelMap?.run {
                            presenter.groupedViewModels = this
                        }
                        presenter.refreshRowCounts()
                        presenter.refreshSectionPositions()
                        presenter.fragment.showList()
                        presenter.pendingViewModelMap = null
                    }
                    presenter.isLoading = false
                }
            } else {
                presenter.fillPlaceholdersFor(CellSource.NEXT_VOLUME_FOLLOW, false)
                presenter.fragment.showMessage(
                    presenter.getMessage(
                        presenter.getDisplayType(),
                        errorCode
                    )
                )
            }
            // Cleared on every result, empty or not, so the next non-append load merges instead of
            // replacing.
            presenter.isRequesting = false
        }
    }

    /**
     * Loads the items page by page and updates the sections after each page, either on the UI
     * thread or directly. It emits the per-item values and the comma-joined per-page sums.
     */
    class LoadItemsObservable constructor(
        private val items: List<Single<Pair<ItemCellViewModel, Int>>>,
        private val compositeDisposable: CompositeDisposable?,
        private val disposableRef: Ref.ObjectRef<Disposable?>,
        private val pageSize: Int, private val onUiThread: Boolean,
        private val isAppend: Boolean,
        private val presenter: NextVolumeItemInfoPresenter
    ) : SingleOnSubscribe<Pair<List<Int>, String>> {

        /**
         * Keeps only Pair elements. Nulls and other types are dropped.
         */
        object PairFilter : (Array<Any?>) -> List<Any?> {
            override fun invoke(result: Array<Any?>): List<Any?> {
                return result.filterIsInstance<Pair<*, *>>()
            }
        }

        override fun subscribe(emitter: SingleEmitter<Pair<List<Int>, String>>) {
            try {
                val pageList = ArrayList<Pair<ItemCellViewModel, Int>>()
                val effectiveList = ArrayList<Int>()
                // chunked throws IllegalArgumentException when pageSize is 0 or less. For example,
                // 7 items with pageSize 3 are processed as pages of 3, 3 and 1.
                for (page in items.chunked(pageSize)) {
                    val result =
                        Single.zip(page, PairFilter).blockingGet() as List<Pair<ItemCellViewModel, Int>>
                    val items = ArrayList(result.map { it.first })
                    // The update is posted, so it runs after this loop has moved on. The runnable
                    // gets the disposableRef.element value held at posting time.
                    if (onUiThread) {
                        ThreadUtils.runOnUiThread(
                            UpdateListRunnable(
                                disposableRef.element,
                                items,
                                isAppend,
                                presenter
                            )
                        )
                    } else {
                        if (items.isNotEmpty()) {
                            if (!isAppend) {
                                presenter.groupedViewModels =
                                    presenter.mergeSectionsFor(
                                        presenter.groupedViewModels,
                                        items
                                    )
                                presenter.refreshRowCounts()
                                presenter.refreshSectionPositions()
                                presenter.fragment.refreshList()
                            } else {
                                // In append mode a page is only merged into an existing pending
                                // map. If the map is null it stays null, and the page is not kept
                                // here.
                                presenter.pendingViewModelMap =
                                    presenter.pendingViewModelMap?.run {
                                        presenter.mergeSectionsFor(
                                            this,
                                            items
                                        )
                                    }
                            }
                        }
                    }
                    pageList.addAll(result)
                    // One sum per page. For example, pages whose values sum to 4 and 2 are
                    // reported as "4,2".
                    effectiveList.add(result.map { it.second }.sum())
                    // Stops before the next page once compositeDisposable.size() returns 0. The pages
                    // gathered so far are still emitted.
                    if (compositeDisposable != null && compositeDisposable.size() == 0) {
                        break
                    }
                }
                // Holds one value per item, not per page. The success actions sum it for the
                // logged count.
                val totalCount = pageList.map { it.second }
                emitter.onSuccess(Pair(totalCount, effectiveList.joinToString(",")))
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }

        class UpdateListRunnable(
            private val disposable: Disposable?,
            private val items: List<ItemCellViewModel>,
            private val isAppend: Boolean,
            private val presenter: NextVolumeItemInfoPresenter
        ) : Runnable {
            override fun run() {
                // Checked when the runnable runs, not when it is posted. Nothing changes if the
                // disposable is null or isDisposed() returns true by then.
                if (disposable != null && !disposable.isDisposed()) {
                    if (items.isNotEmpty()) {
                        if (!isAppend) {
                            presenter.groupedViewModels =
                                presenter.mergeSectionsFor(presenter.groupedViewModels, items)
                            presenter.refreshRowCounts()
                            presenter.refreshSectionPositions()
                            presenter.fragment.refreshList()
                        } else {
                            presenter.pendingViewModelMap =
                                presenter.pendingViewModelMap?.run {
                                    presenter.mergeSectionsFor(
                                        this,
                                        items
                                    )
                                }
                        }
                    }
                }
            }
        }
    }

    class SyncSingleListSuccessAction(
        private val tag: String,
        private val event: String,
        private val startTime: Long,
        private val baseCount: Int,
        private val pageIndex: Int?,
        private val baseSize: Int,
        private val pages: List<*>,
        private val disposable: CompositeDisposable,
        private val isReset: Boolean,
        private val presenter: NextVolumeItemInfoPresenter
    ) : (Pair<List<Int>, String>) -> Unit {
        override fun invoke(it: Pair<List<Int>, String>) {
            // The timing is logged even when the UI update below is skipped.
            TimingLogger.logComplete(
                tag,
                event,
                "syncSingleList()",
                startTime,
                System.currentTimeMillis(),
                baseCount + it.first.sum(),
                pageIndex,
                it.second,
                baseSize + pages.size
            )
            if (!disposable.isDisposed()) {
                // A reset publishes the pending map built up by appended pages, then clears it so
                // the next append starts fresh.
                if (isReset) {
                    presenter.pendingViewModelMap?.let {
                        presenter.groupedViewModels = it
                    }
                    presenter.refreshRowCounts()
                    presenter.refreshSectionPositions()
                    presenter.fragment.refreshList()
                    presenter.pendingViewModelMap = null
                }
                presenter.isLoading = false
                presenter.fragment.reportPositionLater(presenter.getTotalRowCount())
            }
        }
    }

    class SyncSingleListErrorAction(
        private val tag: String,
        private val event: String,
        private val startTime: Long,
        private val disposable: CompositeDisposable,
        private val isAppend: Boolean,
        private val presenter: NextVolumeItemInfoPresenter
    ) : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            TimingLogger.logError(
                tag,
                event,
                "syncSingleList()",
                startTime,
                System.currentTimeMillis()
            )
            if (!disposable.isDisposed()) {
                LogUtils.logCrash(error)
                // Append failures are only logged. Only a non-append load shows the network error.
                if (!isAppend) {
                    presenter.showNetworkErrorFor(error)
                }
            }
        }
    }

    /**
     * Like LoadItemsObservable, but pages accumulate in groupedRef. For a non-append load, the
     * accumulated sections are published after every non-empty page.
     */
    class LoadPagesObservable(
        private val items: List<Single<Pair<ItemCellViewModel, Int>>>,
        private val compositeDisposable: CompositeDisposable?,
        private val disposableRef: Ref.ObjectRef<Disposable?>,
        private val pageSize: Int, private val onUiThread: Boolean,
        private val groupedRef: Ref.ObjectRef<Map<SectionItemViewModel, List<ItemCellViewModel>>>,
        private val presenter: NextVolumeItemInfoPresenter,
        private val isAppend: Boolean,
        private val errorCode: Int
    ) : SingleOnSubscribe<Pair<List<Int>, String>> {

        override fun subscribe(emitter: SingleEmitter<Pair<List<Int>, String>>) {
            try {
                val pageList = ArrayList<Pair<ItemCellViewModel, Int>>()
                val effectiveList = ArrayList<Int>()
                for (page in items.chunked(pageSize)) {
                    val result = Single.zip(page, PairListFilter).blockingGet()
                    val items = ArrayList(result.map { it.first })
                    if (onUiThread) {
                        ThreadUtils.runOnUiThread(
                            UpdateListOnUiRunnable(
                                disposableRef.element,
                                items,
                                groupedRef,
                                presenter,
                                isAppend,
                                errorCode
                            )
                        )
                    } else {
                        // groupedRef is merged even for appends. It is only published to the
                        // presenter when the load is not an append.
                        if (items.isNotEmpty()) {
                            groupedRef.element =
                                presenter.mergeSectionsFor(groupedRef.element, items)
                        }
                        if (!isAppend) {
                            if (items.isNotEmpty()) {
                                presenter.groupedViewModels = groupedRef.element
                                presenter.refreshRowCounts()
                                presenter.refreshSectionPositions()
                                presenter.fragment.showList()
                            } else {
                                // An empty page shows the placeholder message only when no earlier
                                // page produced sections. An empty later page keeps what is
                                // already shown.
                                if (groupedRef.element.isEmpty()) {
                                    presenter.fillPlaceholdersFor(
                                        CellSource.NEXT_VOLUME_FOR_YOU, false
                                    )
                                    presenter.fragment.showMessage(
                                        presenter.getMessage(
                                            presenter.getDisplayType(),
                                            errorCode
                                        )
                                    )
                                }
                            }
                        }
                    }
                    pageList.addAll(result)
                    effectiveList.add(result.map { it.second }.sum())
                    if (compositeDisposable != null && compositeDisposable.size() == 0) {
                        break
                    }
                }
                val totalCount = pageList.map { it.second }
                emitter.onSuccess(Pair(totalCount, effectiveList.joinToString(",")))
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }

        class UpdateListOnUiRunnable(
            private val disposable: Disposable?,
            private val items: List<ItemCellViewModel>,
            private val groupedRef: Ref.ObjectRef<Map<SectionItemViewModel, List<ItemCellViewModel>>>,
            private val presenter: NextVolumeItemInfoPresenter, private val isAppend: Boolean,
            private val errorCode: Int
        ) : Runnable {
            override fun run() {
                // Checked when the runnable runs. It skips the merge entirely if the disposable is
                // null or isDisposed() returns true.
                if (disposable != null && !disposable.isDisposed()) {
                    if (items.isNotEmpty()) {
                        groupedRef.element =
                            presenter.mergeSectionsFor(
                                groupedRef.element,
                                items
                            )
                    }
                    if (!isAppend) {
                        if (items.isNotEmpty()) {
                            presenter.groupedViewModels = groupedRef.element
                            presenter.refreshRowCounts()
                            presenter.refreshSectionPositions()
                            presenter.fragment.showList()
                        } else {
                            if (groupedRef.element.isEmpty()) {
                                presenter.fillPlaceholdersFor(
                                    CellSource.NEXT_VOLUME_FOR_YOU, false
                                )
                                presenter.fragment.showMessage(
                                    presenter.getMessage(
                                        presenter.getDisplayType(),
                                        errorCode
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finishes a paged load: logs timing, then shows either the accumulated sections or the
     * placeholder message.
     */
    class SyncSuccessAction(
        private val tag: String,
        private val event: String,
        private val startTime: Long,
        private val baseCount: Int,
        private val pageIndex: Int?,
        private val baseSize: Int,
        private val pages: List<*>,
        private val disposable: CompositeDisposable,
        private val presenter: NextVolumeItemInfoPresenter,
        private val groupedRef: Ref.ObjectRef<Map<SectionItemViewModel, List<ItemCellViewModel>>>,
        private val errorCode: Int
    ) : (Pair<List<Int>, String>) -> Unit {
        override fun invoke(it: Pair<List<Int>, String>) {
            TimingLogger.logComplete(
                tag,
                event,
                "syncSingleList()",
                startTime,
                System.currentTimeMillis(),
                baseCount + it.first.sum(),
                pageIndex,
                it.second,
                baseSize + pages.size
            )
            // Nothing below runs when disposable.isDisposed() returns true, including ending the
            // performance measurement.
            if (!disposable.isDisposed()) {
                presenter.monitorPerformanceUseCase.end(MonitorPerformanceUseCase.Screen.NEXT_VOLUME)
                presenter.isRequesting = false
                // Replaces the shown sections with everything accumulated in groupedRef, not
                // merged with earlier content.
                presenter.groupedViewModels = groupedRef.element
                if (presenter.groupedViewModels[SectionItemViewModel(value = "")]?.isNotEmpty() == true) {
                    presenter.fillPlaceholdersFor(CellSource.NEXT_VOLUME_FOR_YOU, false)
                    presenter.fragment.showMessage(
                        presenter.getMessage(
                            presenter.getDisplayType(),
                            errorCode
                        )
                    )
                } else {
                    presenter.refreshRowCounts()
                    presenter.refreshSectionPositions()
                    presenter.fragment.showList()
                }
                presenter.isLoading = false
                presenter.fragment.reportPositionLater(presenter.getTotalRowCount())
            }
        }
    }

    /**
     * Finishes a failed paged load. The flags are reset and the placeholder message is shown for
     * both append and non-append loads.
     */
    class SyncErrorAction(
        private val tag: String,
        private val event: String,
        private val startTime: Long,
        private val disposable: CompositeDisposable,
        private val presenter: NextVolumeItemInfoPresenter,
        private val isAppend: Boolean,
        private val errorCode: Int
    ) : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            TimingLogger.logError(
                tag,
                event,
                "syncSingleList()",
                startTime,
                System.currentTimeMillis()
            )
            if (!disposable.isDisposed()) {
                // This path calls cancel rather than end for the same screen.
                presenter.monitorPerformanceUseCase.cancel(MonitorPerformanceUseCase.Screen.NEXT_VOLUME)
                presenter.isLoading = false
                presenter.isRequesting = false
                if (!isAppend) {
                    presenter.fragment.showError(error, errorType = 1)
                }
                // Shown even for appends, where the error itself is not displayed.
                presenter.fillPlaceholdersFor(CellSource.NEXT_VOLUME_FOR_YOU, false)
                presenter.fragment.showMessage(
                    presenter.getMessage(
                        presenter.getDisplayType(),
                        errorCode
                    )
                )
                LogUtils.logCrash(error)
            }
        }
    }
}
