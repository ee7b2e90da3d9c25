/*
 * Presents a paged list of followed series for the edit screen and sends follow or unfollow taps
 * to the server. refreshList and loadMore both call loadItems. It fetches a page on the io
 * scheduler, turns each entry into a title cell and adds the filtered cells to the shared items
 * list, which bindItem reads and the view receives through submitItems. The offset and loading
 * fields carry paging state between calls, and every subscription goes into one
 * CompositeDisposable.
 */
package app.lorvanor

import android.os.Bundle
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import app.cell.listener.TitleCellListener
import app.dialog.DialogAction
import app.list.ListPosition
import app.list.ListStyle
import app.list.ListType
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import app.usecase.RecyclerViewBinder as OnScrollListener
import app.usecase.AnalyticsEvent.AnalyticsEventName
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DisplayFollowingCollectionsUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.UpdateFollowUseCase
import app.util.ErrorCodeMapper
import app.util.LogUtils
import com.lanretix.android.lismobookstore.domain.usecase.DisplayTitleCellUseCase
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewHolder
import com.lanretix.android.lismobookstore.scene.cell.TitleCellViewModel
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import kotlin.math.min
import rxutil.toObservable
import series.follow.SeriesFollowFragment

class LorvaNorEditPresenter(
    private val view: SeriesFollowFragment,
    private val displayFollowingCollectionsUseCase: DisplayFollowingCollectionsUseCase,
    private val displayTitleCellUseCase: DisplayTitleCellUseCase,
    private val updateFollowUseCase: UpdateFollowUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val measureFpsUseCase: MeasureFpsUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) : TitleCellListener {

    companion object {
        private const val MEASURE_FPS_KEY = "measure_fps"
    }

    /**
     * Start of the next page. After each successful load it becomes min(requested offset + limit,
     * total), so 20 + 10 with a total of 25 gives 25.
     */
    private var offset = 0
    /**
     * Set while a load is running. loadItems returns early while it is true, so an overlapping
     * refreshList or loadMore call is dropped rather than queued.
     */
    private var loading = false
    private val pageSize = 10
    /**
     * Backing data for bindItem and submitItems. Between resetItems and the first successful
     * result it holds three animated placeholder cells.
     */
    private var items = mutableListOf<TitleCellViewModel>()

    private val disposables = CompositeDisposable()

    // FPS計測 登録
    private val fpsCheckedListener: (isLastItem: Boolean) -> Unit = {
        measureFpsUseCase.start(MeasureFpsUseCase.FpsMeasureType.DISPLAY_FOLLOW_SERIES)
    }

    // ダイアログのチェックボックス変更時
    private val checkedChangeListener = CompoundButton.OnCheckedChangeListener { _, _ ->
        analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_FOLLOW_SERIES_NEVER_SHOW_DIALOG_TUTORIAL)
    }

    // フォロー中シリーズ タッチ操作(スクロール)
    fun addScrollListener(recyclerview: RecyclerView?): Boolean {
        // Passes the helper the scrollListener below, which logs a scroll analytics event on every
        // onScrolled callback.
        return analyticsEventUseCase.attachScrollListener(recyclerview, scrollListener)
    }

    fun removeScrollListener(recyclerView: RecyclerView?): Boolean {
        return analyticsEventUseCase.unregisterRecyclerView(recyclerView)
    }

    // スクロールリスナ登録
    private val scrollListener = object : OnScrollListener {
        override fun onScrolled(recyclerView: RecyclerView) {
            analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_FOLLOW_SERIES_CONTENT_SCROLL)
        }
    }

    // 設定ダイアログを閉じた時
    fun logCloseTutorialEvent(): AnalyticsEventName {
        return analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_FOLLOW_SERIES_CLOSE_TUTORIAL)
    }

    fun onEmptyList() {
        // The lock status is updated here, and refreshListState later reads isShowUnLockView to
        // decide whether the header comes back.
        displayFollowingCollectionsUseCase.setLockStatus()
        view.hideHeader()
    }

    fun refreshListState() {
        if(displayFollowingCollectionsUseCase.isShowUnLockView()) {
            view.refreshHeader()
        } else {
            view.hideHeader()
        }
        refreshList()
    }

    override fun onTitleClicked(viewModel: TitleCellViewModel) {
    }

    override fun onTitleBookmarkChanged(isBookmarked: Boolean, viewModel: TitleCellViewModel) {

        this.view.showProgress()

        updateFollowUseCase.postFollowCollectionList(
            isUnfollow = !isBookmarked,
            collectionIdList = listOf(viewModel.collectionId.value)
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                this.view.hideProgress()

                // The cell's follow state changes only after the server accepts the request, and a
                // new copy of the list is submitted so the view gets a distinct list instance.
                viewModel.updateFollow(isBookmarked)
                this.view.submitItems(items.toList())
                // The coach-mark dialog appears only for a follow and only while the use case says
                // it should show; onDialogResult then records it as shown.
                if (isBookmarked && manageCoachMarkUseCase.shouldShow(ManageCoachMarkUseCase.CoachMarkType.ADD_FOLLOW)) {
                    showDialog(viewModel.seriesName)
                }

            }, {
                // show dialog
                this.view.hideProgress()
                this.view.showApiErrorDialog(it)
            }).let {
                disposables.add(it)
            }

        // フォロー中シリーズ follow
        if (isBookmarked) {
            // These events are logged as soon as the request starts, whether or not it later
            // succeeds.
            analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_FOLLOW_SERIES_FOLLOW_TITLE)
        } else {
            // フォロー中シリーズ unfollow
            analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_FOLLOW_SERIES_UNFOLLOW)
        }

    }

    override fun onTitleSelectionChanged(isSelected: Boolean, viewModel: TitleCellViewModel) {
    }

    override fun onTitleDownloadChanged(isSelected: Boolean, viewModel: TitleCellViewModel) {
    }

    fun refreshList() {
        // loadItems stops this measurement only on an offset-zero success and marks it failed on
        // error.
        monitorPerformanceUseCase.start(MonitorPerformanceUseCase.Screen.EDIT_FOLLOW)
        loadItems(
            offset = 0,
            limit = pageSize,
            clear = true
        )
    }

    fun loadMore() {
        loadItems(
            offset = offset,
            limit = pageSize
        )
    }

    fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is TitleCellViewHolder) return

        // Picks the cell's place in the list. With three items, positions 0, 1 and 2 give TOP,
        // MIDDLE and BOTTOM, and a single item gets TOP_BOTTOM.
        val listPosition = when {
            items.size == 1 -> ListPosition.TOP_BOTTOM
            position == 0 -> ListPosition.TOP
            position == items.size - 1 -> ListPosition.BOTTOM
            else -> ListPosition.MIDDLE
        }

        items.getOrNull(position)?.let {
            holder.bindCells(
                viewModels = listOf(it),
                position = listPosition,
                mode = ListStyle.LIST,
                padding = 1,
                fpsCheckedListener
            )
        }

        // FPS計測 停止
        if (items.any { it.extras.containsKey(MEASURE_FPS_KEY) }) {
            // Only the first cell of an offset-zero page carries the marker key, so the first bind
            // after that page arrives stops the measurement. Removing the key from every item
            // keeps later binds from stopping it again.
            measureFpsUseCase.stop(MeasureFpsUseCase.FpsMeasureType.DISPLAY_FOLLOW_SERIES)
            items.forEach {
                it.extras.remove(MEASURE_FPS_KEY)
            }
        }
    }

    fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return TitleCellViewHolder(parent, this, true)
    }

    /**
     * For code 73512401, a CLOSE action logs the tutorial-close event and isAdd records the follow
     * coach mark as shown. For any other code, an error id of 2000 taken from the event bundle
     * leaves the screen.
     */
    fun onDialogResult(isAdd: Boolean, code: Int, action: DialogAction?, event: Bundle?) {
        when (code) {
            73512401 -> {
                if (action == DialogAction.CLOSE) {
                    // TutorialDialogを閉じた時
                    logCloseTutorialEvent()
                }
                if (isAdd) {
                    manageCoachMarkUseCase.markShown(ManageCoachMarkUseCase.CoachMarkType.ADD_FOLLOW)
                }
            }

            else -> {
                val errorId = ErrorCodeMapper.extractErrorId(event)
                if (errorId == 2000) {
                    view.popBackStack()
                }
            }
        }
    }

    fun clearDisposables() {
        // clear disposes the current subscriptions but keeps the container usable, so later loads
        // can still add to it.
        disposables.clear()
    }

    fun navigateBack() {
        view.popBackStack()
    }

    private fun logLoadStart() {
        logLoadEvent(start = true)
    }

    private fun logItemCount(count: Int?) {
        logLoadEvent(start = false, options = ", count = $count")
    }

    private fun logLoadEvent(start: Boolean, options: String = "") {
        LogUtils.logMessage("【負荷テスト】フォロー中シリーズの編集 : シリーズ一覧表示 ${if (start) "start" else "end"}$options")
    }

    fun showDialog(title: String) {
        val dialog = DialogComponent.newInstance(
            "N0047",
            title
        )
        dialog.setOnCheckedChangeListener(checkedChangeListener)
        view.showDialog(dialog)
    }

    fun resetItems() {
        items.clear()
        // Three animated placeholder cells stay on screen while the first page loads. When the
        // result arrives with clear set, loadItems removes them.
        repeat(3) {
            val shelf = TitleCellViewModel.AnimatedTitleCellViewModel.AnimatedFactory.createWithMap(
                screen = ListType.EDIT_FOLLOW,
                isAnimation = true
            )
            items.add(shelf)
        }
        view.submitItems(items)
    }

    fun loadItems(offset: Int, limit: Int, clear: Boolean = false) {
        // スキップ足切り
        if (loading) return

        loading = true

        if (clear) {
            resetItems()
        }

        logLoadStart()

        // Set inside the stream from the first element of the fetched pair, then read in the
        // success callback to cap the next offset.
        var max = 0

        displayFollowingCollectionsUseCase.fetchFollowCollectionList(offset, limit, 5)
            .flatMapObservable {

                max = it.first

                // Posted to the main thread because this lambda runs on the io scheduler.
                AndroidSchedulers.mainThread().scheduleDirect { view.smoothScrollToPosition(max) }

                it.second.toObservable()
            }.flatMapSingle {

                displayTitleCellUseCase.createCollectionCell(it, LinkedHashMap())

            }.collect({ mutableListOf<TitleCellViewModel>() }) { array, title ->

                if (title.seriesName.isNotEmpty() && title.collectionId.value.isNotEmpty()) {
                    // Cells with an empty series name or collection id are dropped, so a page can
                    // hold fewer than limit items.
                    array.add(title)
                }

            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (offset == 0) {
                    monitorPerformanceUseCase.stop(MonitorPerformanceUseCase.Screen.EDIT_FOLLOW)
                }
                if (clear) {
                    this.items.clear()
                }
                // An empty result on an empty list shows the placeholder instead of submitting,
                // but offset and loading are still updated.
                if (this.items.isEmpty() && it.isEmpty()) {
                    view.showPlaceholder()
                    this.offset = min(offset + limit, max)
                    loading = false

                    logItemCount(it.size)
                } else {
                    if (offset == 0) {
                        // Marks the first cell of a first page so that bindItem stops FPS
                        // measurement once that cell is bound.
                        it.firstOrNull()?.extras?.put(MEASURE_FPS_KEY, "")
                    }
                    this.items.addAll(it)
                    view.submitItems(this.items)
                    this.offset = min(offset + limit, max)
                    loading = false

                    logItemCount(it.size)
                }
            }, {
                monitorPerformanceUseCase.fail(
                    screen = MonitorPerformanceUseCase.Screen.EDIT_FOLLOW
                )
                view.showApiErrorDialog(it, requestCode = 2000)
                // Only loading is reset on failure. offset stays the same, so the next loadMore
                // asks for the same page again.
                loading = false
            }).also {
                disposables.add(it)
            }
    }
}
