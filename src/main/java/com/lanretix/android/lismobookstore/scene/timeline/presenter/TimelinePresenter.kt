/*
 * Drives the timeline tab's list. The fragment passes in lifecycle, refresh, adapter and cell
 * calls, and the presenter calls back into the fragment to reset the list, set the count text and
 * open a collection detail. Each load chains a server fetch, a read of local timeline rows and
 * cell building in batches. That work runs on the io scheduler, its results are handled on the
 * main thread, and all of it is tracked in one CompositeDisposable. There are two kinds of load. A
 * first load (appendToPresenter true) empties the list before fetching. A refresh keeps the old
 * cells until finishLoad swaps in the collected ones. The flags isLoading, isRefreshing and
 * isDataLoaded decide whether a load may start and whether the adapter shows a skeleton row, an
 * empty row or the cells.
 */
package com.lanretix.android.lismobookstore.scene.timeline.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.GarranoTimelineBinding
import app.binding.TimelineSkeletonBinding
import app.dialog.DialogAction
import app.usecase.AnalyticsEvent
import app.usecase.DownloadItemStatus
import app.usecase.FetchItemDetailUseCase
import app.usecase.FetchSavedSearchCriteriaUseCase
import app.usecase.GetSavedSearchCriteriaUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.ManageCoachMarkUseCase.CoachMarkId
import app.usecase.MeasureFpsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollListenerHelper
import app.usecase.RecyclerViewBinder
import app.usecase.TimelineUseCase
import app.usecase.UpdateTimelineWhenReadingUseCase
import app.cell.listener.ItemCellListener
import app.util.LogUtils
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TimelineEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.fragment.TimelineFragment
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kddi.timeline.TimelineAdapter
import kddi.timeline.TimelineBindingViewHolder
import kddi.timeline.TimelineCellViewHolder
import kddi.timeline.TimelinePlainViewHolder

/**
 * タイムライン画面のプレゼンター。
 *
 * The server's timeline is fetched into the timeline table (a failed fetch leaves the table as it is);
 * the timeline rows are read from the timeline table newest first and turned into item cells in
 * batches of BATCH_SIZE; until the first batch is there the list shows skeleton rows. A row tap
 * opens the item detail half modal.
 */
class TimelinePresenter(
    val view: TimelineFragment,
    private val displayItemCellUseCase: DisplayItemCellUseCase,
    private val downloadUseCase: DownloadUseCase,
    private val getSavedSearchCriteriaUseCase: GetSavedSearchCriteriaUseCase,
    private val fetchSavedSearchCriteriaUseCase: FetchSavedSearchCriteriaUseCase,
    private val fetchItemDetailUseCase: FetchItemDetailUseCase,
    private val updateTimelineWhenReadingUseCase: UpdateTimelineWhenReadingUseCase,
    private val measureFpsUseCase: MeasureFpsUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scrollTracker: RecyclerScrollListenerHelper,
    private val timelineUseCase: TimelineUseCase
) : ItemCellListener {

    /** 行の種類（RecyclerView のビュータイプ） */
    enum class RowType {
        /**
         * The ordinal is the view type. getItemViewType returns it and onCreateViewHolder turns it
         * back with values(), so both depend on this order.
         */
        SKELETON,
        CELL,
        EMPTY
    }

    /** 表示中のセル */
    val timelineViewModelList: MutableList<ItemCellViewModel> = mutableListOf()

    /** 再読み込み中 */
    var isRefreshing = false
        /**
         * Set only by refresh, and cleared by finishLoad and onStop. While it is true, refresh
         * returns at once, so a second pull during a refresh starts nothing.
         */
        private set

    /** 1件でも読み込んだ */
    private var isDataLoaded = false

    /** 読み込み中 (開いたときの onResume と onFirstLoad が二重に読み込まないように) */
    private var isLoading = false

    /** 読み込んだ全行 (まとめた行の件数はこれから数える) */
    private var timelineRows: List<TimelineEntity> = emptyList()

    /**
     * load clears it first, so a new load cancels the one in flight. onDestroyView clears it.
     * After onDestroy disposes it, RxJava disposes anything added later straight away.
     */
    private val disposables = CompositeDisposable()

    /**
     * Handed to the scroll tracker in attachRecyclerView. Each bind reports scrolling under the
     * timeline tab's event name and does not use the RecyclerView it is given.
     */
    private val scrollBinder = object : RecyclerViewBinder {
        override fun bindRecyclerView(recyclerView: RecyclerView) {
            scrollTracker.trackScroll(AnalyticsEvent.AnalyticsEventName.GLOBAL_MENU_TAB_TIMELINE)
        }
    }

    /**
     * Clearing it brings back the skeleton row and makes the next onResume or onContentReady load
     * again.
     */
    fun setDataLoaded(loaded: Boolean) {
        isDataLoaded = loaded
    }

    /* --------------------------------------------------------------------------------------
     * Lifecycle
     * ------------------------------------------------------------------------------------ */

    fun onCreate() {
        // A new presenter shows the skeleton and loads on its first onResume.
        isDataLoaded = false
    }

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): GarranoTimelineBinding {
        val binding = GarranoTimelineBinding.inflate(inflater, container, false)
        // A pull goes to the fragment, not straight to refresh.
        binding.swipeRefreshLayout.setOnRefreshListener { view.onRefresh() }
        // The tab's header names it; its buttons do nothing here, so they are not shown.
        binding.headerView.updateButtons()
        // The login layout is set up only for users who are not logged in.
        if (!manageCoachMarkUseCase.isLoggedIn()) {
            view.setupLoginLayout(binding.root)
        }
        return binding
    }

    fun attachRecyclerView(recyclerView: RecyclerView?) {
        // Nothing is attached without a list view.
        recyclerView ?: return
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = TimelineAdapter(this)
        // Scroll tracking is tied to this list until detachRecyclerView unregisters it.
        scrollTracker.addScrollListener(recyclerView, scrollBinder)
    }

    fun detachRecyclerView(recyclerView: RecyclerView?) {
        // The tracker is unregistered before the adapter is dropped. A null list is passed on as
        // is.
        scrollTracker.unregisterRecyclerView(recyclerView)
        recyclerView?.adapter = null
    }

    fun onResume() {
        // Skipped once data has loaded, so returning to the tab keeps the list. onLoginClicked or
        // setDataLoaded(false) turns reloading back on.
        if (!isDataLoaded) {
            load(appendToPresenter = true)
        }
    }

    fun onFirstLoad() {
        // Unlike onResume, this skips the isDataLoaded check. load itself still drops the call
        // while another first load runs.
        load(appendToPresenter = true)
    }

    fun onContentReady() {
        if (!isDataLoaded) {
            load(appendToPresenter = true)
        }
    }

    fun onStop() {
        // A refresh cut short here would otherwise keep the flag set, and refresh would return
        // early from then on.
        isRefreshing = false
    }

    fun onDestroyView() {
        // Cancelled subscriptions never reach finishLoad.
        disposables.clear()
        // Reset by hand for that reason. Otherwise every first load for the next view would be
        // dropped.
        isLoading = false
    }

    fun onDestroy() {
        // Unlike clear, dispose is final. Only call it when the presenter is finished.
        disposables.dispose()
    }

    /**
     * 引き下げて再読み込み。読み込み中の一覧はそのまま出し、読み終えたら入れ替える。
     */
    fun refresh() {
        // Reloading while a refresh is already running does nothing.
        if (isRefreshing) return
        isRefreshing = true
        // The old cells stay on screen until finishLoad replaces them with the new ones.
        load(appendToPresenter = false)
    }

    fun startMigration() {
        // A migration start reloads through refresh, so the same single-refresh rule applies.
        refresh()
    }

    fun onItemDetailResult() {
        // Coming back from item detail reloads through refresh.
        refresh()
    }

    /* --------------------------------------------------------------------------------------
     * Loading
     * ------------------------------------------------------------------------------------ */

    private fun load(appendToPresenter: Boolean) {
        // Only first loads are guarded by isLoading. A refresh gets past this check and, through
        // the clear below, cancels any load in flight, a first load included.
        if (appendToPresenter && isLoading) return
        isLoading = true
        disposables.clear()
        if (appendToPresenter) {
            // The list is emptied before fetching. While isDataLoaded is false the adapter shows
            // the skeleton, otherwise the empty row.
            timelineViewModelList.clear()
            view.resetRecyclerView()
        }
        // Collects the cells of this load. finishLoad copies them into the list only for a
        // refresh.
        val items = mutableListOf<ItemCellViewModel>()
        // The fetch's error becomes completion, so the local table is still read after a failed
        // fetch. The error handler below sees only errors from that read.
        disposables.add(
            timelineUseCase.fetchTimeline().onErrorComplete()
                .andThen(SqlTimelineRepositoryImpl.getList(0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    timelineRows = list
                    // A row grouped under another (parent_id naming that row) shows in it, not on its own.
                    val batches = list.sortedByDescending { it.sortDate ?: 0 }.filter { it.parentId == null || it.parentId == it.timelineId }.chunked(BATCH_SIZE)
                    // Rows are sorted newest first, with a null sortDate counting as 0, and rows
                    // whose parentId names another row are dropped. Example: rows 1 (no parent), 2
                    // (parent 2) and 3 (parent 2) keep 1 and 2. Then 45 kept rows make batches of
                    // 20, 20 and 5. No kept rows means the load ends at once.
                    if (batches.isEmpty()) {
                        finishLoad(appendToPresenter, items) {}
                    } else {
                        // Batch errors are only logged here, and this load's onComplete does
                        // nothing.
                        loadBatches(batches, appendToPresenter, items, { LogUtils.printError(it) }, {})
                    }
                }, { error ->
                    LogUtils.printError(error)
                    // Ends the load with no cells. For a refresh, that empties the list.
                    finishLoad(appendToPresenter, items) {}
                })
        )
    }

    /**
     * 先頭のまとまりのセルを作って一覧に足し、残りのまとまりを続けて読み込む。
     */
    fun loadBatches(
        batches: List<List<TimelineEntity>>,
        appendToPresenter: Boolean,
        items: MutableList<ItemCellViewModel>,
        onError: (Throwable) -> Unit,
        onComplete: () -> Unit
    ) {
        // No batch left, or none at all, ends the load through finishLoad with the caller's
        // onComplete.
        val batch = batches.firstOrNull() ?: return finishLoad(appendToPresenter, items, onComplete)
        disposables.add(
            createCells(batch)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { cells -> TimelinePageAppender(appendToPresenter, this, items, batches, onError, onComplete).invoke(cells to cells.size) },
                    { error ->
                        onError(error)
                        // A failed batch ends the load. Later batches are not built, and
                        // finishLoad gets whatever items holds so far.
                        finishLoad(appendToPresenter, items, onComplete)
                    }
                )
        )
    }

    private fun createCells(batch: List<TimelineEntity>): Single<List<ItemCellViewModel>> {
        // Rows without an aid or collection id add nothing to the lookups. Their cells get a null
        // item or title.
        val aids = batch.mapNotNull { it.aid }
        val collectionIds = batch.mapNotNull { it.collectionId }
        // zip waits for both queries. concat then builds one cell after another in batch order, so
        // toList keeps the rows' order. The group size counts all loaded rows, not just this
        // batch.
        return Single.zip(
            ItemRepositoryImpl.queryAidMatchItemList(aids),
            TitleRepositoryImpl.queryCollectionMatchTitleList(collectionIds)
        ) { itemList, titleList -> itemList to titleList }
            .flatMap { (itemList, titleList) ->
                Single.concat(batch.map { timeline ->
                    displayItemCellUseCase.createTimelineCell(
                        toCellEntity(timeline),
                        itemList.firstOrNull { it.aid == timeline.aid },
                        titleList.firstOrNull { it.collectionId == timeline.collectionId },
                        // The grouping gives the grouped row its own id as parent_id too: this is the group's size.
                        timelineRows.count { it.parentId != null && it.parentId == timeline.timelineId },
                        view.requireContext(),
                        mutableMapOf()
                    )
                }).toList()
            }
    }

    /**
     * The timeline_v1 row as the cell shows it. The codes are those BrowserStatus stores: kind
     * 0-3, kind_detail 3 (new release) or 6 (sale), reading_status 0-2, download_status 4 while
     * downloading, read_on_browser 1 for the browser. reading_page holds the total page count,
     * reading_page_reflow the percentage read and reading_page_fixed the current page.
     */
    private fun toCellEntity(row: TimelineEntity): models.TimelineEntity = models.TimelineEntity(
        type = models.TimelineEntity.TimelineType.values().getOrElse(row.kind ?: 0) { models.TimelineEntity.TimelineType.Announce },
        title = row.contentsName ?: "",
        imageUrl = row.thumbnailFileUri ?: "",
        announceType = when (row.kindDetail) {
            // Any other kind_detail, null included, gives no announce type. A null or out-of-range
            // kind or reading_status falls back to Announce and NotYetRead through getOrElse.
            3 -> models.TimelineEntity.TimelineAnnounceType.NewRelease
            TimelineEntity.SALE -> models.TimelineEntity.TimelineAnnounceType.Sale
            else -> null
        },
        readStatus = models.TimelineEntity.TimelineReadStatus.values().getOrElse(row.readingStatus ?: 0) { models.TimelineEntity.TimelineReadStatus.NotYetRead },
        contentType = if (row.readOnBrowser == 1) models.TimelineEntity.TimelineContentType.Browser else models.TimelineEntity.TimelineContentType.Viewer,
        downloadStatus = when (row.downloadStatus) {
            // A row with no download status has none in the cell either.
            null -> null
            // Every code other than 4 counts as Complete.
            4 -> models.TimelineEntity.DownloadStatus.DownLoading
            else -> models.TimelineEntity.DownloadStatus.Complete
        },
        currentPage = row.readingPageFixed ?: 0,
        totalPage = row.readingPage ?: 0,
        readPercent = row.readingPageReflow ?: 0,
        deviceId = row.deviceId
    )

    /**
     * 読み込みを終える。再読み込みのときは集めたセルで一覧を入れ替える。
     */
    fun finishLoad(appendToPresenter: Boolean, items: MutableList<ItemCellViewModel>, onComplete: () -> Unit) {
        // A first load leaves timelineViewModelList as it is here. A refresh replaces it
        // completely with the collected cells.
        if (!appendToPresenter) {
            timelineViewModelList.clear()
            timelineViewModelList.addAll(items)
        }
        // All three flags are reset, so either kind of load can start again and the adapter stops
        // showing the skeleton.
        isRefreshing = false
        isLoading = false
        isDataLoaded = true
        // binding can be null once the view is gone. In that case the spinner is left alone.
        view.binding?.swipeRefreshLayout?.isRefreshing = false
        // Counts the shown cells, not the rows. A group of three rows counts as one cell.
        view.setCountText(view.getString(R.string.timeline_count, timelineViewModelList.size))
        // Reset after the list has changed, so counts and view types are read again.
        view.resetRecyclerView()
        onComplete()
    }

    /* --------------------------------------------------------------------------------------
     * Adapter
     * ------------------------------------------------------------------------------------ */

    private fun rowType(position: Int): RowType = when {
        // The position is not used, so every row is the same kind at any moment.
        !isDataLoaded -> RowType.SKELETON
        timelineViewModelList.isEmpty() -> RowType.EMPTY
        else -> RowType.CELL
    }

    /**
     * The skeleton and the empty state are one row each. Example: loaded with no cells gives 1
     * EMPTY row, and 30 cells give 30.
     */
    fun getItemCount(): Int = when {
        !isDataLoaded -> 1
        timelineViewModelList.isEmpty() -> 1
        else -> timelineViewModelList.size
    }

    fun getItemViewType(position: Int): Int = rowType(position).ordinal

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // values()[viewType] throws for numbers outside the enum. Only ordinals from
        // getItemViewType reach it.
        return when (RowType.values()[viewType]) {
            RowType.SKELETON -> TimelineBindingViewHolder(TimelineSkeletonBinding.inflate(inflater, parent, false))
            RowType.CELL -> TimelineCellViewHolder(inflater.inflate(R.layout.view_holder_timeline_grouping, parent, false))
            // The empty state is a blank View with nothing bound.
            RowType.EMPTY -> TimelinePlainViewHolder(View(parent.context))
        }
    }

    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TimelineBindingViewHolder -> Unit // the skeleton blinks from its creation; binding leaves it as it is
            is TimelineCellViewHolder -> {
                // A position past the list binds nothing.
                val model = timelineViewModelList.getOrNull(position) ?: return
                // The presenter serves as the cell listener, so taps come back to onItemClicked.
                holder.bind(holder.itemView as ViewGroup, this, model, measureFpsUseCase) {}
            }
        }
    }

    /* --------------------------------------------------------------------------------------
     * Cells
     * ------------------------------------------------------------------------------------ */

    override fun onItemClicked(item: ItemCellViewModel) {
        // A cell without an aid ignores taps. The collection id comes from the cell's map, or ""
        // when it is missing.
        val aid = item.aId?.value ?: return
        view.openCollectionDetail(aid, item.map[KEY_COLLECTION_ID] ?: "")
    }

    override fun onItemLongClicked(item: ItemCellViewModel) {
        // Long press, selection and the detail button all behave like a tap.
        onItemClicked(item)
    }

    override fun onItemSelected(item: ItemCellViewModel) {
        onItemClicked(item)
    }

    override fun onItemCheckChanged(item: ItemCellViewModel, isChecked: Boolean) {
        // Timeline cells have no check box.
    }

    override fun onItemDetailClicked(item: ItemCellViewModel) {
        onItemClicked(item)
    }

    /**
     * ダウンロード状態の変化を該当セルに反映する。
     */
    fun onDownloadStatusChanged(status: DownloadItemStatus, progressRate: Int?, aid: String?, filePath: String?) {
        // Cells are found by aid alone. Status, progress and file path are not used. Each matching
        // cell is rebound, so two cells with the same aid give two notifyItemChangedAt calls.
        aid ?: return
        timelineViewModelList.forEachIndexed { index, model ->
            if (model.aId?.value == aid) {
                view.notifyItemChangedAt(index)
            }
        }
    }

    fun onDialogButtonClicked(isChecked: Boolean, requestId: Int, action: DialogAction?) {
        // Only EXECUTE refreshes. The check state and requestId are ignored.
        if (action == DialogAction.EXECUTE) {
            refresh()
        }
    }

    /* --------------------------------------------------------------------------------------
     * Coach mark and login
     * ------------------------------------------------------------------------------------ */

    fun restoreCoachMark(target: CoachMarkId) {
        // The fragment shows the coach mark again after a restore.
        view.showCoachMarkFor(target)
    }

    fun onCoachMarkDismissed(isTrial: Boolean, target: CoachMarkId) {
        // Recording the coach mark as shown is the only effect. isTrial is not used.
        manageCoachMarkUseCase.markShown(target)
    }

    fun onCoachMarkClicked() {
        // Dismissal goes through the fragment, passing false as the check state.
        view.onCoachMarkDismissed(false)
    }

    fun onLoginClicked() {
        // The next onResume or onContentReady then loads again after login.
        isDataLoaded = false
    }

    /**
     * BATCH_SIZE caps how many cells one createCells call builds. KEY_COLLECTION_ID is the
     * cell-map key onItemClicked reads.
     */
    companion object {
        /** 一度にセルを作る件数 */
        const val BATCH_SIZE = 20

        /** セルの map に入るコレクションID */
        const val KEY_COLLECTION_ID = "collection_id"
    }
}
