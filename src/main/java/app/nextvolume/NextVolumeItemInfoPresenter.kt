/*
 * Shows one page of the next-volume list as a RecyclerView and handles the actions on its cells:
 * wishlist hearts, downloads, stopping a download, reading in the browser, and opening a
 * collection. load() clears earlier subscriptions, sets the loading flags and shows placeholders,
 * then loadFollowed or loadForYou fetches on the io scheduler and delivers results on the main
 * thread. Results pass through mergeSectionsFor into groupedViewModels, and refreshRowCounts then
 * refreshSectionPositions must run before the fragment is notified, because getViewType,
 * bindViewHolder and decorationAt read only rows and sectionPositions. The nested action and
 * observable classes hold the presenter and change its state directly: groupedViewModels,
 * pendingViewModelMap, isLoading and isRequesting. They also share the disposables composite, and
 * the page loops stop once its size() returns 0.
 */
package app.nextvolume

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.NextVolumeSectionBinding
import app.cell.listener.ItemCellListener
import app.dialog.DialogAction
import app.model.BrowserStatus
import app.model.DownloadItem
import app.model.NextVolumeDisplayType
import app.repository.PreferenceRepository
import app.type.CellListType
import app.type.ItemDecorationType
import app.usecase.AddWishlistUseCase
import app.usecase.AnalyticsEvent
import app.usecase.DeleteWishlistUseCase
import app.usecase.DisplayNextVolumeItemUseCase
import app.usecase.DownloadItemStatus
import app.usecase.GetWishlistUseCase
import app.usecase.ItemUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.RecyclerScrollListenerHelper
import app.usecase.RecyclerViewBinder
import app.usecase.UpdateTimelineWhenReadingUseCase
import app.usecase2.PostNonBillingItemUseCase
import app.util.UrlProvider
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellButtonType
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewHolder
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.nextvolumeitemlist.view.NextVolumeItemInfoFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.toObservable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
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

/**
 * 続巻一覧の1ページ（カテゴリ1つ）のプレゼンター.
 *
 * The page shows the cells grouped in sections by their distribution date (newest first), under a
 * label row per date; cells without a date (and the placeholders) stand in the section with no
 * label. RECOMMENDED_NEW_BOOK lists the recommendations for the user, FOLLOWED_SERIES_NEW_BOOK the
 * new volumes of the followed series. Pages of 25 cells are shown as they come.
 */
class NextVolumeItemInfoPresenter(
    val fragment: NextVolumeItemInfoFragment,
    private val displayNextVolumeItemUseCase: DisplayNextVolumeItemUseCase,
    private val getWishlistUseCase: GetWishlistUseCase,
    private val addWishlistUseCase: AddWishlistUseCase,
    private val deleteWishlistUseCase: DeleteWishlistUseCase,
    private val displayItemCellUseCase: DisplayItemCellUseCase,
    private val itemUseCase: ItemUseCase,
    private val postNonBillingItemUseCase: PostNonBillingItemUseCase,
    private val downloadUseCase: DownloadUseCase,
    private val updateTimelineWhenReadingUseCase: UpdateTimelineWhenReadingUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEvent: AnalyticsEvent,
    private val recyclerScrollTracker: RecyclerScrollListenerHelper,
    private val preferenceRepository: PreferenceRepository
) : ItemCellListener {

    /**
     * Sets the heart of the cell in pair.first to pair.second. It is used both after a wishlist
     * request succeeds and when the wish state changes elsewhere.
     */
    object SetItemSelectedAction : (Pair<ItemCellViewModel, Boolean>) -> Unit {
        override fun invoke(pair: Pair<ItemCellViewModel, Boolean>) {
            pair.first.setHeart(pair.second)
        }
    }

    /**
     * Error consumer that only prints the throwable. When a cell request fails, the cells and the
     * list stay as they were.
     */
    object LogErrorAction : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            LogUtils.printError(error)
        }
    }

    /**
     * Handles the first response of the followed list, a pair of sections and the total count.
     * loadFollowed passes isRefresh as both isAppend and isRefresh, and categoryId as
     * sectionPosition. A refresh therefore collects into pendingViewModelMap and leaves the shown
     * list alone until every page is in.
     */
    class OnItemsLoadedAction(
        private val isAppend: Boolean,
        private val presenter: NextVolumeItemInfoPresenter,
        private val sectionPosition: Int?,
        private val isRefresh: Boolean,
        private val errorCode: Int
    ) : (Pair<Map<SectionItemViewModel, List<ItemCellViewModel>>, Int>) -> Unit {
        override fun invoke(result: Pair<Map<SectionItemViewModel, List<ItemCellViewModel>>, Int>) {
            // A non-empty map means at least one section arrived. An empty map takes the
            // placeholder-and-message branch further down.
            if (result.first.isNotEmpty()) {
                if (!isAppend) {
                    // isRequesting is still true from load() on the first response of a load, so
                    // that response replaces the list, including the placeholders. A later
                    // response is merged into what is already shown.
                    if (presenter.isRequesting) {
                        presenter.groupedViewModels = result.first
                    } else {
                        presenter.groupedViewModels =
                            presenter.mergeSectionsFor(presenter.groupedViewModels, result.first.values.flatten())
                    }
                    // Rows and label positions must be rebuilt before showList, because the
                    // adapter methods read only rows and sectionPositions.
                    presenter.refreshRowCounts()
                    presenter.refreshSectionPositions()
                    presenter.fragment.showList()
                } else {
                    // The first response of a refresh starts a fresh pending map. Later responses
                    // merge into that map, which is shown only once loading ends.
                    if (!presenter.isRequesting && presenter.pendingViewModelMap != null) {
                        presenter.pendingViewModelMap?.run {
                            presenter.pendingViewModelMap =
                                presenter.mergeSectionsFor(this, result.first.values.flatten())
                        }
                    } else {
                        presenter.pendingViewModelMap = result.first
                    }
                }
                // A total above 25 means more pages. listPageSize holds the multiples of 25 up to
                // total / 25. For example, a total of 60 gives 60 / 25 = 2, so [25, 50], and
                // loadSectionsFor then asks for 50 + 25 = 75 items. A total of exactly 25 gives no
                // further pages.
                if (result.second > 25) {
                    presenter.loadSectionsFor(
                        sectionPosition = sectionPosition,
                        isRefresh = isRefresh,
                        listPageSize = (1..result.second / 25).map { it * 25 },
                        isAppend = isAppend
                    )
                } else {
                    // No further pages. A refresh swaps the pending map into view and clears it,
                    // while a plain load only ends isLoading.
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
                // Empty result: ten non-blinking follow placeholders, with the message of
                // errorCode, or the empty message of the type when errorCode is 0.
                presenter.fillPlaceholdersFor(CellSource.NEXT_VOLUME_FOLLOW, false)
                presenter.fragment.showMessage(
                    presenter.getMessage(
                        presenter.getDisplayType(),
                        errorCode
                    )
                )
            }
            // Cleared in every branch, so a later OnItemsLoadedAction in the same load merges
            // instead of replacing.
            presenter.isRequesting = false
        }
    }

    /**
     * Builds the cells of the remaining followed pages on the subscribing thread, which is io in
     * loadSectionsFor. It waits for each chunk of pageSize cells, applies the chunk to the
     * presenter (on the main thread when onUiThread is set), and finally emits the per-cell counts
     * together with the comma-joined sum of each page.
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
         * Zip combiner that keeps only the Pair elements of the zipped array, in their order.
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
                // Chunks are taken in order, and each one is finished before the next starts. For
                // example, 60 singles with pageSize 25 give chunks of 25, 25 and 10.
                for (page in items.chunked(pageSize)) {
                    val result =
                        Single.zip(page, PairFilter).blockingGet() as List<Pair<ItemCellViewModel, Int>>
                    val items = ArrayList(result.map { it.first })
                    // With onUiThread set, the merge is posted to the main thread. Otherwise the
                    // presenter is changed directly from this thread.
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
                        // An empty chunk changes nothing. In append mode, cells are merged only
                        // into an existing pending map, and a null pendingViewModelMap stays null.
                        if (items.isNotEmpty()) {
                            if (!isAppend) {
                                presenter.groupedViewModels =
                                    presenter.mergeSectionsFor(
                                        presenter.groupedViewModels,
                                        items
                                    )
                                presenter.refreshRowCounts()
                                presenter.refreshSectionPositions()
                                presenter.fragment.notifyListChanged()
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
                    // totalCount keeps one count per cell, which is 1 each in loadSectionsFor.
                    // effectiveList keeps the sum of each page, so chunks of 25, 25 and 10 are
                    // logged as "25,25,10".
                    pageList.addAll(result)
                    effectiveList.add(result.map { it.second }.sum())
                    // Stops before the next page once compositeDisposable.size() returns 0. The pages
                    // gathered so far are still emitted.
                    if (compositeDisposable != null && compositeDisposable.size() == 0) {
                        break
                    }
                }
                val totalCount = pageList.map { it.second }
                // SyncSingleListSuccessAction sums the first part into the logged count and logs
                // the second part as written.
                emitter.onSuccess(Pair(totalCount, effectiveList.joinToString(",")))
            } catch (e: Throwable) {
                // Any throwable, including a failed blockingGet, goes to onError and from there to
                // SyncSingleListErrorAction.
                emitter.onError(e)
            }
        }

        /**
         * Main-thread merge of one chunk, posted by LoadItemsObservable. It holds the subscription
         * as it was when the runnable was built.
         */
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
                        // A plain load merges into the shown list at once. A refresh merges only
                        // into an existing pending map, so the shown list changes only when
                        // SyncSingleListSuccessAction swaps that map in.
                        if (!isAppend) {
                            presenter.groupedViewModels =
                                presenter.mergeSectionsFor(presenter.groupedViewModels, items)
                            presenter.refreshRowCounts()
                            presenter.refreshSectionPositions()
                            presenter.fragment.notifyListChanged()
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

    /**
     * Success consumer of loadSectionsFor. It logs the count as baseCount plus the emitted counts,
     * and the size as baseSize plus the number of pages. For example, baseCount 25 with 35 further
     * cells logs 60, and baseSize 1 with listPageSize [25, 50] logs 3.
     */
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
        override fun invoke(result: Pair<List<Int>, String>) {
            TimingLogger.logComplete(
                tag,
                event,
                "syncSingleList()",
                startTime,
                System.currentTimeMillis(),
                baseCount + result.first.sum(),
                pageIndex,
                result.second,
                baseSize + pages.size
            )
            // Skipped when isDisposed() on the composite returns true, in which case the flags and
            // the list stay as they are.
            if (!disposable.isDisposed()) {
                // isReset is the isAppend of the load. The pending map replaces the shown list and
                // is cleared, and without a pending map only the rows are rebuilt.
                if (isReset) {
                    presenter.pendingViewModelMap?.let {
                        presenter.groupedViewModels = it
                    }
                    presenter.refreshRowCounts()
                    presenter.refreshSectionPositions()
                    presenter.fragment.notifyListChanged()
                    presenter.pendingViewModelMap = null
                }
                presenter.isLoading = false
                // Reports the row count, label rows included, once loading ends.
                presenter.fragment.reportPositionLater(presenter.getTotalRowCount())
            }
        }
    }

    /**
     * Error consumer of both followed loads. It logs the timing and the crash, but the
     * placeholders, message and dialog of showNetworkErrorFor appear only for a plain load. A
     * failed refresh keeps the list already shown.
     */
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
                if (!isAppend) {
                    presenter.showNetworkErrorFor(error)
                }
            }
        }
    }

    /**
     * Loop used for pages of recommendations. It is like LoadItemsObservable, but every chunk is
     * merged into groupedRef, the map that SyncSuccessAction later shows. A plain load also shows
     * each non-empty chunk as soon as it is merged.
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
                    @Suppress("UNCHECKED_CAST")
                    val result = Single.zip(page, PairListFilter).blockingGet().filterNotNull() as List<Pair<ItemCellViewModel, Int>>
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
                        // groupedRef accumulates every chunk, even in append mode, so the final
                        // map holds all pages.
                        if (items.isNotEmpty()) {
                            groupedRef.element =
                                presenter.mergeSectionsFor(groupedRef.element, items)
                        }
                        // Only a plain load touches the screen. If a chunk brings nothing and
                        // nothing has accumulated yet, the for-you placeholders and the message
                        // are shown.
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
                    pageList.addAll(result)
                    effectiveList.add(result.map { it.second }.sum())
                    // Same stop rule as LoadItemsObservable: no further chunk starts once size()
                    // on the composite returns 0.
                    if (compositeDisposable != null && compositeDisposable.size() == 0) {
                        break
                    }
                }
                val totalCount = pageList.map { it.second }
                // Emits the per-cell counts and the per-page sums joined by commas.
                emitter.onSuccess(Pair(totalCount, effectiveList.joinToString(",")))
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }

        /**
         * Main-thread form of the chunk step of LoadPagesObservable. It holds the subscription as
         * it was when the runnable was built.
         */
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
                    // An append only accumulates into groupedRef. A plain load shows the
                    // accumulated map, or the empty state when nothing has accumulated.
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
     * Final consumer of the for-you pages. It logs the timing the same way as
     * SyncSingleListSuccessAction, ends the performance measurement, and shows groupedRef as the
     * whole list.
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
        override fun invoke(result: Pair<List<Int>, String>) {
            TimingLogger.logComplete(
                tag,
                event,
                "syncSingleList()",
                startTime,
                System.currentTimeMillis(),
                baseCount + result.first.sum(),
                pageIndex,
                result.second,
                baseSize + pages.size
            )
            // Nothing below runs when disposable.isDisposed() returns true, including ending the
            // performance measurement.
            if (!disposable.isDisposed()) {
                presenter.monitorPerformanceUseCase.end(MonitorPerformanceUseCase.Screen.NEXT_VOLUME)
                presenter.isRequesting = false
                // groupedRef replaces the shown list outright, so it must hold every page,
                // including the first.
                presenter.groupedViewModels = groupedRef.element
                // Nothing gathered: the for-you placeholders and the message of errorCode, or the
                // empty message when that is 0.
                if (presenter.groupedViewModels.isEmpty()) {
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
                // Loading ends, and the row count is reported, including label rows.
                presenter.fragment.reportPositionLater(presenter.getTotalRowCount())
            }
        }
    }

    /**
     * Error consumer of the for-you pages. It cancels the performance measurement and clears both
     * flags. The API error dialog appears only for a plain load, but the placeholders and the
     * message are shown in both cases.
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
                presenter.monitorPerformanceUseCase.cancel(MonitorPerformanceUseCase.Screen.NEXT_VOLUME)
                presenter.isLoading = false
                presenter.isRequesting = false
                if (!isAppend) {
                    presenter.fragment.showApiErrorDialog(error, messageId = ERROR_ID_CLOSE)
                }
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

    /** 表示順 */
    private var displayType: NextVolumeDisplayType = NextVolumeDisplayType.RECOMMENDED_NEW_BOOK

    /** 表示中のカテゴリ (0: すべて) */
    private var categoryId: Int = 0

    /** Set once the first load of this page has started. */
    private var loaded = false

    /** 表示中のセクションとセル */
    var groupedViewModels: Map<SectionItemViewModel, List<ItemCellViewModel>> = emptyMap()

    /** Pages gathered while loading in the background, shown once loading ends. */
    var pendingViewModelMap: Map<SectionItemViewModel, List<ItemCellViewModel>>? = null

    /**
     * True from load() until a result or error handler clears it. startPage checks it so that a
     * second load does not start.
     */
    var isLoading = false
    /**
     * True from load() until the first response arrives. OnItemsLoadedAction uses it to choose
     * between replacing and merging.
     */
    var isRequesting = false

    /** The rows of the list in order: a SectionItemViewModel (label row) or an ItemCellViewModel. */
    private var rows: List<Any> = emptyList()

    /** The positions of the label rows. */
    private var sectionPositions: List<Int> = emptyList()

    /**
     * Holds every subscription of the page. load() and clearDisposables() clear it, which disposes
     * what is in flight, and the page loops read the resulting size() of 0 as the signal to stop.
     */
    private val disposables = CompositeDisposable()

    /** The aid the last download, browser or stop request is for. */
    private var selectedAid: String? = null

    /**
     * Last value computed by isScrolledToEnd.
     */
    private var scrolledToEnd = false

    /**
     * Recomputes scrolledToEnd on every scroll that the tracker passes on.
     */
    private val scrollBinder = object : RecyclerViewBinder {
        override fun onScrolled(recyclerView: RecyclerView) {
            isScrolledToEnd(recyclerView)
        }
    }

    fun getDisplayType(): NextVolumeDisplayType = displayType

    /**
     * Counts label rows as well as cells.
     */
    fun getTotalRowCount(): Int = rows.size

    /** Every real cell shown, without the placeholders. */
    fun getAllViewModels(): List<ItemCellViewModel> =
        groupedViewModels.values.flatten().filter { it !is ItemCellViewModel.Placeholder }

    /** Rebuilds the rows: a label row before each dated section, then its cells. */
    fun refreshRowCounts() {
        // Sections keep their order in the map. groupBy in mergeSectionsFor keeps keys in
        // first-seen order, so the rows follow the sort. For example, section A with two cells
        // plus the unlabelled section with one cell gives [A, c1, c2, c3], which is four rows.
        rows = groupedViewModels.flatMap { (section, cells) ->
            if (section.text.isEmpty()) cells else listOf<Any>(section) + cells
        }
    }

    fun refreshSectionPositions() {
        // For example, rows [A, c, c, B, c] give the positions [0, 3].
        sectionPositions = rows.indices.filter { rows[it] is SectionItemViewModel }
    }

    /**
     * The cells of base and items together, each aid once (the cell already shown wins), sorted by
     * distribution date, newest first, and grouped by that date. Placeholders are dropped.
     */
    fun mergeSectionsFor(
        base: Map<SectionItemViewModel, List<ItemCellViewModel>>,
        items: List<ItemCellViewModel>
    ): Map<SectionItemViewModel, List<ItemCellViewModel>> {
        // Placeholders are dropped here, so the first merge after fillPlaceholdersFor replaces
        // them with real cells.
        val known = base.values.flatten().filter { it !is ItemCellViewModel.Placeholder }
        // An incoming cell is dropped only if a cell from base already has the same non-null
        // contentId. Cells with a null contentId are always added, and items are not checked
        // against each other.
        val added = items.filter { cell ->
            cell !is ItemCellViewModel.Placeholder &&
                known.none { it.contentId != null && it.contentId == cell.contentId }
        }
        // The section key is a SectionItemViewModel with the distribution date as its text. Cells
        // without a date all get "" and share the unlabelled section, which refreshRowCounts shows
        // without a label row.
        return (known + added).sortedWith(DistributionComparator()).groupBy { cell ->
            SectionItemViewModel(text = distributionOf(cell))
        }
    }

    /**
     * The startDate of the first Distribution element, or "" when there is none or its startDate
     * is null.
     */
    private fun distributionOf(cell: ItemCellViewModel): String =
        (cell.elements.firstOrNull { it is ItemCellElement.Distribution } as? ItemCellElement.Distribution)?.startDate ?: ""

    /** The recommended cells of the matched stores and item details, in sections. */
    fun buildStoreSectionsFor(
        pairs: List<Pair<GetRecommendResponse.Store, ProductItemInfo>>
    ): Map<SectionItemViewModel, List<ItemCellViewModel>> {
        // blockingGet waits on the calling thread for each cell in turn, in the order of pairs.
        val cells = pairs.map { (store, info) ->
            displayItemCellUseCase.createNextVolumeForYouCell(store, info, collectionMapOf(info)).blockingGet()
        }
        return mergeSectionsFor(emptyMap(), cells)
    }

    /**
     * The collection id is added only when the item has one. openCollectionOf falls back to ""
     * when the key is missing.
     */
    private fun collectionMapOf(info: ProductItemInfo): MutableMap<String, String> {
        val map = mutableMapOf<String, String>()
        info.collectionInfo?.collectionId?.let { map[KEY_COLLECTION_ID] = it }
        return map
    }

    /** Replaces the list by placeholders of the screen source; animation makes them blink. */
    fun fillPlaceholdersFor(source: CellSource, animation: Boolean) {
        // One unlabelled section of PLACEHOLDER_COUNT (10) placeholders. Because its text is
        // empty, the rows are just the ten cells, with no label.
        groupedViewModels = mapOf(
            SectionItemViewModel(text = "") to List(PLACEHOLDER_COUNT) { ItemCellViewModel.Placeholder.create(source, animation) }
        )
        refreshRowCounts()
        refreshSectionPositions()
        fragment.notifyListChanged()
    }

    /** The message of messageRes, or the empty message of the display type when it is 0. */
    fun getMessage(displayType: NextVolumeDisplayType, messageRes: Int): String =
        fragment.getString(if (messageRes != 0) messageRes else emptyMessageOf(displayType))

    /**
     * Exhaustive over both display types, so a new type must be added here and in sourceOf.
     */
    private fun emptyMessageOf(displayType: NextVolumeDisplayType): Int = when (displayType) {
        NextVolumeDisplayType.FOLLOWED_SERIES_NEW_BOOK -> R.string.garrano_nextvolume_itemlist_empty_followed
        NextVolumeDisplayType.RECOMMENDED_NEW_BOOK -> R.string.garrano_nextvolume_itemlist_empty_recommended
    }

    /**
     * Chooses which placeholders load() and showNetworkErrorFor use.
     */
    private fun sourceOf(displayType: NextVolumeDisplayType): CellSource = when (displayType) {
        NextVolumeDisplayType.FOLLOWED_SERIES_NEW_BOOK -> CellSource.NEXT_VOLUME_FOLLOW
        NextVolumeDisplayType.RECOMMENDED_NEW_BOOK -> CellSource.NEXT_VOLUME_FOR_YOU
    }

    /** A failed load: placeholders, the error message, and the error dialog. */
    fun showNetworkErrorFor(error: Throwable) {
        // Only isLoading is cleared here. isRequesting keeps its value.
        isLoading = false
        fillPlaceholdersFor(sourceOf(displayType), false)
        fragment.showMessage(fragment.getString(R.string.garrano_nextvolume_itemlist_error))
        fragment.showApiErrorDialog(error, messageId = ERROR_ID_CLOSE)
    }

    /* ---------------------------------------------------------------------------------------
     * List
     * ------------------------------------------------------------------------------------- */

    fun getViewType(position: Int): Int =
        if (rows.getOrNull(position) is SectionItemViewModel) VIEW_TYPE_SECTION else VIEW_TYPE_CELL

    /**
     * viewType comes from getViewType. A label row inflates the section binding, and every other
     * row gets an ItemCellViewHolder with this presenter as its listener.
     */
    fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_TYPE_SECTION) {
            SectionViewHolder(NextVolumeSectionBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else {
            ItemCellViewHolder(parent, this)
        }

    /**
     * A position outside rows, or a holder of the other kind, binds nothing because of getOrNull
     * and the safe casts.
     */
    fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows.getOrNull(position)) {
            is SectionItemViewModel -> (holder as? SectionViewHolder)?.binding?.sectionLabelView?.text = row.text
            is ItemCellViewModel -> (holder as? ItemCellViewHolder)?.bindViewModels(
                listOf(row), decorationAt(position), CellListType.LIST, 1
            )
        }
    }

    /** A cell right after a label row (or first) is a TOP cell, one right before a label (or last) a BOTTOM cell. */
    private fun decorationAt(position: Int): ItemDecorationType {
        // With sectionPositions [0, 3] and five rows: row 1 follows a label but row 2 is not one,
        // so TOP. Row 2 comes before the label at 3, so BOTTOM. Row 4 both follows a label and is
        // last, so TOP_BOTTOM.
        val first = position == 0 || (position - 1) in sectionPositions
        val last = position == rows.size - 1 || (position + 1) in sectionPositions
        return when {
            first && last -> ItemDecorationType.TOP_BOTTOM
            first -> ItemDecorationType.TOP
            last -> ItemDecorationType.BOTTOM
            else -> ItemDecorationType.MIDDLE
        }
    }

    /**
     * Holds the binding so that bindViewHolder can set the label text.
     */
    class SectionViewHolder(val binding: NextVolumeSectionBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Returns what the tracker returns for adding scrollBinder to the list.
     */
    fun attachScrollListener(recyclerView: RecyclerView?): Boolean =
        recyclerScrollTracker.addScrollListener(recyclerView, scrollBinder)

    /** Whether the list can scroll no further down; false without a list. */
    fun isScrolledToEnd(recyclerView: RecyclerView?): Boolean {
        /**
         * canScrollVertically(1) is false at the bottom. A null list compares null with false,
         * which gives false.
         */
        scrolledToEnd = recyclerView?.canScrollVertically(1) == false
        return scrolledToEnd
    }

    /**
     * Saves the ordinal of the display type and the category id. Changing the order of the enum
     * changes the meaning of saved state.
     */
    fun saveInstanceState(outState: Bundle) {
        outState.putInt(KEY_DISPLAY_TYPE, displayType.ordinal)
        outState.putInt(KEY_CATEGORY_ID, categoryId)
    }

    /**
     * loaded stays set, so a later startPage only reports rows. retryLoad, or switchDisplayType
     * with a change or force, loads again.
     */
    fun clearDisposables() {
        disposables.clear()
        isLoading = false
        isRequesting = false
    }

    /* ---------------------------------------------------------------------------------------
     * Loading
     * ------------------------------------------------------------------------------------- */

    /**
     * The page's category (position is its category id) and display type. The page loads when
     * either changed, when it never loaded, or when force is set; skipRefresh only stores them.
     */
    fun switchDisplayType(position: Int, displayType: NextVolumeDisplayType, force: Boolean, skipRefresh: Boolean = false) {
        // The first call always counts as changed because loaded is false. Later calls count as
        // changed only when the category id or the type differs.
        val changed = !loaded || categoryId != position || this.displayType != displayType
        categoryId = position
        this.displayType = displayType
        if (!skipRefresh && (changed || force)) {
            // A plain load, so placeholders replace the list at once.
            load(false)
        }
    }

    /** The page was selected: loads it the first time, and reports the rows shown. */
    fun startPage() {
        // Loads only on the first selection, when no load is running. Otherwise it reports the
        // current row count.
        if (!loaded && !isLoading) {
            load(false)
        } else {
            fragment.reportPositionLater(getTotalRowCount())
        }
    }

    /** Loads again. A refresh keeps the list shown until the new one is complete. */
    fun retryLoad(isRefresh: Boolean) {
        // true keeps the shown list and collects pages into pendingViewModelMap, while false shows
        // placeholders first.
        load(isRefresh)
    }

    private fun load(isRefresh: Boolean) {
        // Clearing first disposes the previous load, so its handlers do not overwrite the new
        // state. The flags and the pending map are then reset before any request starts.
        disposables.clear()
        loaded = true
        isLoading = true
        isRequesting = true
        pendingViewModelMap = null
        if (!isRefresh) {
            // A plain load shows blinking placeholders of the source of the display type. A
            // refresh leaves the current list in place.
            fillPlaceholdersFor(sourceOf(displayType), true)
        }
        // Ended by the success handlers, or cancelled by SyncErrorAction.
        monitorPerformanceUseCase.start(MonitorPerformanceUseCase.Screen.NEXT_VOLUME)
        when (displayType) {
            NextVolumeDisplayType.FOLLOWED_SERIES_NEW_BOOK -> loadFollowed(isRefresh)
            NextVolumeDisplayType.RECOMMENDED_NEW_BOOK -> loadForYou(isRefresh)
        }
    }

    /** The first PAGE_SIZE new volumes of the followed series, with the number there are. */
    private fun loadFollowed(isRefresh: Boolean) {
        val startTime = System.currentTimeMillis()
        val emptyRes = emptyMessageOf(NextVolumeDisplayType.FOLLOWED_SERIES_NEW_BOOK)
        // isRefresh is passed as both isAppend and isRefresh, so a refresh collects into the
        // pending map.
        val onLoaded = OnItemsLoadedAction(isRefresh, this, categoryId, isRefresh, emptyRes)
        val onError = SyncSingleListErrorAction(TAG, "getNextVolumeListFollow", startTime, disposables, isRefresh, this)
        // concatMapSingle builds the cells one at a time, in product order. The result is grouped
        // into sections and paired with the total that the response reports.
        disposables.add(
            displayNextVolumeItemUseCase.getNextVolumeListFollow(categoryId, PAGE_SIZE)
                .flatMap { (products, total) ->
                    products.toObservable()
                        .concatMapSingle { (info, date) ->
                            displayItemCellUseCase.createNextVolumeFollowCell(info, date, collectionMapOf(info))
                        }
                        .toList()
                        .map { cells -> mergeSectionsFor(emptyMap(), cells) to total }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The measurement ends at the first page, even when more pages follow through
                    // loadSectionsFor.
                    monitorPerformanceUseCase.end(MonitorPerformanceUseCase.Screen.NEXT_VOLUME)
                    // An empty result ends the loading here; the action shows the empty message.
                    if (it.first.isEmpty()) isLoading = false
                    onLoaded(it)
                }, { onError(it) })
        )
    }

    /**
     * The followed list past its first page: one request for all of listPageSize, of which the
     * cells after the first PAGE_SIZE are shown page by page.
     */
    fun loadSectionsFor(sectionPosition: Int?, isRefresh: Boolean, listPageSize: List<Int>, isAppend: Boolean) {
        // limit covers the first page plus every later page. For example, [25, 50] asks for 75
        // items and builds cells for the 50 after the first 25. An empty listPageSize asks for 25,
        // keeps none of them, and emits empty lists.
        val startTime = System.currentTimeMillis()
        val limit = (listPageSize.maxOrNull() ?: 0) + PAGE_SIZE
        // Filled only after subscribe returns. The runnables read element when they are built, and
        // a null element makes them change nothing.
        val disposableRef = Ref.ObjectRef<Disposable?>()
        // baseCount PAGE_SIZE and baseSize 1 account for the first page from loadFollowed.
        // isAppend becomes isReset, which swaps the pending map in at the end.
        val onSuccess = SyncSingleListSuccessAction(
            TAG, "getNextVolumeListFollow", startTime, PAGE_SIZE, sectionPosition, 1, listPageSize, disposables, isAppend, this
        )
        val onError = SyncSingleListErrorAction(TAG, "getNextVolumeListFollow", startTime, disposables, isAppend, this)
        // sectionPosition falls back to the current category when it is null.
        val disposable = displayNextVolumeItemUseCase.getNextVolumeListFollow(sectionPosition ?: categoryId, limit)
            .flatMap { (products, _) ->
                val singles = products.drop(PAGE_SIZE).map { (info, date) ->
                    displayItemCellUseCase.createNextVolumeFollowCell(info, date, collectionMapOf(info)).map { it to 1 }
                }
                // A plain load posts each chunk to the main thread. A refresh merges on the io
                // thread into the pending map.
                Single.create(LoadItemsObservable(singles, disposables, disposableRef, PAGE_SIZE, !isRefresh, isAppend, this))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) })
        // Set before the subscription is added, and after subscribe has already started the work.
        disposableRef.element = disposable
        disposables.add(disposable)
    }

    /**
     * The recommendations: the details of every store item (25 per request), the first page shown
     * at once and the rest page by page.
     */
    private fun loadForYou(isRefresh: Boolean) {
        val startTime = System.currentTimeMillis()
        val emptyRes = emptyMessageOf(NextVolumeDisplayType.RECOMMENDED_NEW_BOOK)
        // Starts as an empty map, so merges have a base from the first chunk on.
        val resultRef = Ref.ObjectRef<Map<SectionItemViewModel, List<ItemCellViewModel>>>().apply { element = emptyMap() }
        disposables.add(
            displayNextVolumeItemUseCase.getNextVolumeListForYou(categoryId)
                .flatMap { stores ->
                    val requests = stores.mapNotNull { it.itemId }.chunked(PAGE_SIZE).map { aids ->
                        displayNextVolumeItemUseCase.getItemDetail(aids.map { AId(it) })
                            .onErrorResumeNext { EmptyResultFallback(it) }
                    }
                    // Single.zip over an empty list does not succeed, so having no ids yields an
                    // empty list directly.
                    val details: Single<List<ProductItemInfo>> = if (requests.isEmpty()) {
                        Single.just(emptyList())
                    } else {
                        // Flattens the lists of all requests in request order, keeping only
                        // ProductItemInfo elements.
                        Single.zip(requests) { lists -> lists.filterIsInstance<List<*>>().flatten().filterIsInstance<ProductItemInfo>() }
                    }
                    // The first PAGE_SIZE stores become firstPage. The cells of the remaining
                    // stores become singles paired with a count of 1, so the page loops can build
                    // them chunk by chunk.
                    details.map { infos ->
                        val firstPage = RecommendItemMapper(stores.take(PAGE_SIZE), this, true).invoke(infos)
                        val rest = RecommendItemMapper(stores.drop(PAGE_SIZE), this, true).invoke(infos)
                        firstPage to rest.first.values.flatten().map { cell -> Single.just(cell to 1) }
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (firstPage, rest) ->
                    if (firstPage.first.isEmpty() && rest.isEmpty()) {
                        // Nothing to recommend: the page shows its empty message.
                        monitorPerformanceUseCase.end(MonitorPerformanceUseCase.Screen.NEXT_VOLUME)
                        // No page handler runs in this branch, so both flags are cleared here.
                        isRequesting = false
                        isLoading = false
                        fillPlaceholdersFor(CellSource.NEXT_VOLUME_FOR_YOU, false)
                        fragment.showMessage(getMessage(displayType, emptyRes))
                        return@subscribe
                    }
                    // The first page and the remaining singles go to PagesLoadedHandler, together
                    // with resultRef, the shared composite and the empty message.
                    PagesLoadedHandler(
                        rest, disposables, TAG, "getNextVolumeListForYou", PAGE_SIZE, true,
                        AndroidSchedulers.mainThread(), Schedulers.io(), startTime, resultRef, this, isRefresh,
                        emptyRes, this, false, emptyRes, this, resultRef, emptyRes
                    ).invoke(firstPage)
                }, { RecommendErrorHandler(this, false, emptyRes).invoke(it) })
        )
    }

    /* ---------------------------------------------------------------------------------------
     * Cells
     * ------------------------------------------------------------------------------------- */

    private fun cellsOf(aid: String): List<ItemCellViewModel> =
        groupedViewModels.values.flatten().filter { it.contentId?.value == aid }

    /**
     * A cell without a contentId opens nothing. A missing collection id is passed as "".
     */
    private fun openCollectionOf(item: ItemCellViewModel) {
        val aid = item.contentId?.value ?: return
        fragment.openCollection(aid, item.map[KEY_COLLECTION_ID] ?: "")
    }

    /**
     * A click, a long click and the detail button all open the collection of the cell.
     */
    override fun onItemClicked(item: ItemCellViewModel) = openCollectionOf(item)

    override fun onItemLongClicked(item: ItemCellViewModel) = openCollectionOf(item)

    override fun onItemDetailClicked(item: ItemCellViewModel) = openCollectionOf(item)

    /** The cell's download button: the item is put on the download list. */
    override fun onItemSelected(item: ItemCellViewModel) {
        // Remembered so that the later download, stop and browser dialogs act on this aid.
        val aid = item.contentId?.value ?: return
        selectedAid = aid
        startDownload(aid)
    }

    /** The heart: adds the item to the wishlist or removes it, then shows the new state. */
    override fun onItemCheckChanged(item: ItemCellViewModel, isChecked: Boolean) {
        val aid = item.contentId?.value ?: return
        // The heart coach mark only appears when adding and when the use case says it should. The
        // request goes ahead either way.
        if (isChecked && manageCoachMarkUseCase.shouldShow(ManageCoachMarkUseCase.CoachMarkType.ADD_HEART)) {
            fragment.showDialog(DialogComponent.newInstance("N0041"), fragment)
        }
        val request = if (isChecked) {
            // Only additions are reported to analytics.
            analyticsEvent.sendAddWishlist(fragment.getEventScreenId())
            addWishlistUseCase.addWishlist(aid)
        } else {
            deleteWishlistUseCase.deleteWishlist(aid)
        }
        disposables.add(
            request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The heart changes only after the request succeeds. A failure is printed, and
                    // the cell keeps its previous state.
                    SetItemSelectedAction(item to isChecked)
                    fragment.notifyListChanged()
                }, { LogErrorAction(it) })
        )
    }

    /** The wish state of aid changed elsewhere (item detail): its cells follow. */
    fun updateHeartForCollection(aid: String, isWish: Boolean) {
        // Updates every cell with that aid, in whichever section it sits.
        cellsOf(aid).forEach { SetItemSelectedAction(it to isWish) }
        fragment.notifyListChanged()
    }

    fun onDownloadStatusChanged(status: DownloadItemStatus, progressRate: Int?, aid: String?, filePath: String?) {
        // A null aid, or an aid with no cells on this page, changes nothing and does not notify
        // the list.
        aid ?: return
        val cells = cellsOf(aid)
        if (cells.isEmpty()) return
        cells.forEach { cell ->
            cell.downloadState = when (status) {
                // DOWNLOADING maps to DOWNLOAD and ERROR to ERROR. Every other status resets the
                // cell to NORMAL.
                DownloadItemStatus.DOWNLOADING -> DownloadItem.DownloadState.DOWNLOAD
                DownloadItemStatus.ERROR -> DownloadItem.DownloadState.ERROR
                else -> DownloadItem.DownloadState.NORMAL
            }
            // Progress is set only on cells whose button is a Download button.
            if (progressRate != null) {
                (cell.buttonType as? ItemCellButtonType.Download)?.progressRate = progressRate
            }
        }
        fragment.notifyListChanged()
    }

    /** Shows on the cells of aid the download state the download list holds for it. */
    fun setItemDownloadButton(aid: String) {
        // Also makes this aid the target of the next download, stop or browser dialog.
        selectedAid = aid
        disposables.add(
            DownloadUseCase.getDownloadState(AId(aid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ state ->
                    cellsOf(aid).forEach { it.downloadState = state }
                    fragment.notifyListChanged()
                }, { LogErrorAction(it) })
        )
    }

    /**
     * The cells show WAIT only after the item is added to the download list.
     */
    private fun startDownload(aid: String) {
        disposables.add(
            downloadUseCase.addDownloadListByAids(listOf(AId(aid)), AId(aid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    cellsOf(aid).forEach { it.downloadState = DownloadItem.DownloadState.WAIT }
                    fragment.notifyListChanged()
                }, { LogErrorAction(it) })
        )
    }

    /** The stop dialog: STOP cancels the download of the selected item. */
    fun onStopEvent(action: DialogAction?) {
        // Nothing happens without a selected aid or without the STOP action. If no download is
        // found for the aid, the request still completes and the cells return to NORMAL.
        val aid = selectedAid
        if (action != DialogAction.STOP || aid == null) return
        disposables.add(
            DownloadUseCase.checkDownloadingState(AId(aid))
                .flatMapCompletable { (_, item) ->
                    if (item != null) downloadUseCase.cancelDownload(item.downloadId) else Completable.complete()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    cellsOf(aid).forEach { it.downloadState = DownloadItem.DownloadState.NORMAL }
                    fragment.notifyListChanged()
                }, { LogErrorAction(it) })
        )
    }

    /**
     * The download confirmation: DOWNLOAD starts the download of the selected item. A ticked box
     * on the download coach mark keeps it from showing again.
     */
    fun onDownloadEvent(action: DialogAction?, live: Boolean, requestCode: Int) {
        // DOWNLOAD starts the download of the selected aid. Without a selected aid, nothing
        // starts.
        if (action == DialogAction.DOWNLOAD) {
            selectedAid?.let { startDownload(it) }
        }
        // Marked shown only when the box is ticked and requestCode belongs to the download
        // confirmation.
        if (live && manageCoachMarkUseCase.isDialogOf(requestCode, ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)) {
            manageCoachMarkUseCase.markShown(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)
        }
    }

    fun onHeartTutorialClosed(neverShow: Boolean, requestCode: Int) {
        // Disabled only for the result of the heart coach mark, and only when neverShow is set.
        if (manageCoachMarkUseCase.isResult(requestCode, ManageCoachMarkUseCase.CoachMarkType.ADD_HEART) && neverShow) {
            manageCoachMarkUseCase.disable(ManageCoachMarkUseCase.CoachMarkType.ADD_HEART)
        }
    }

    /** The browser confirmation: a ticked box skips it from now on. */
    fun onReadOnBrowserEvent(checked: Boolean, action: DialogAction?) {
        // A ticked box is stored whatever the action, even when the dialog is dismissed.
        if (checked) {
            displayNextVolumeItemUseCase.setIgnoreShowBrowserConfirm()
        }
        if (action == DialogAction.READ_ON_BROWSER) {
            readOnBrowser()
        }
    }

    /**
     * Same as choosing READ_ON_BROWSER in the confirmation dialog.
     */
    fun onBrowserReturn(action: DialogAction?) {
        if (action == DialogAction.READ_ON_BROWSER) {
            readOnBrowser()
        }
    }

    /**
     * Opens the selected item in the browser (the auth check url with the app version, digits
     * only) and records the reading on the timeline.
     */
    private fun readOnBrowser() {
        // Without a selected aid, neither the URL nor the timeline update happens.
        val aid = selectedAid ?: return
        // Dots are removed, so "1.2.3" becomes "123" and is formatted as the number 123.
        val version = displayNextVolumeItemUseCase.getApplicationVersion().replace(".", "")
        // isDigitsOnly also accepts an empty string, so both checks are needed. A version with
        // other characters opens no URL, but the timeline is still updated.
        if (TextUtils.isDigitsOnly(version) && version.isNotEmpty()) {
            fragment.openUrl(String.format(UrlProvider.authCheckUrl, aid, version.toLong()))
        }
        // The result is ignored apart from logging, so no observeOn is needed.
        disposables.add(
            updateTimelineWhenReadingUseCase.updateTimelineWhenReading(
                aid, BrowserStatus.ReadingStatus.Reading, readOnBrowser = BrowserStatus.ReadOnBrowserStatus.Browser
            ).subscribeOn(Schedulers.io()).subscribe({ }, { LogErrorAction(it) })
        )
    }

    /** The error dialog was closed: the page stays with its message until it is loaded again. */
    fun onCloseEvent(action: DialogAction?) {
        // CLOSE shows the error message. Any other action passes 0, which gives the empty message
        // of the display type.
        isLoading = false
        isRequesting = false
        fragment.showMessage(getMessage(displayType, if (action == DialogAction.CLOSE) R.string.garrano_nextvolume_itemlist_error else 0))
    }

    companion object {
        private const val TAG = "NextVolumeItemInfoPresenter"
        /**
         * Matches the literal 25 that OnItemsLoadedAction uses to split the followed pages.
         */
        private const val PAGE_SIZE = 25
        /**
         * Number of cells that fillPlaceholdersFor shows while loading or in the empty state.
         */
        private const val PLACEHOLDER_COUNT = 10
        private const val VIEW_TYPE_SECTION = 0
        private const val VIEW_TYPE_CELL = 1
        /** The error id the error dialogs carry; the page's dispatchAction sends it to onCloseEvent. */
        const val ERROR_ID_CLOSE = 1
        /**
         * Keys under which saveInstanceState stores the display type and the category.
         */
        private const val KEY_DISPLAY_TYPE = "key_next_volume_display_type"
        private const val KEY_CATEGORY_ID = "key_next_volume_category_id"
        /**
         * Key of the collection id in a cell's map, read by openCollectionOf.
         */
        const val KEY_COLLECTION_ID = "key_next_volume_collection_id"
    }
}
