/*
 * Shows a RecyclerView list of reading-deadline notices for IxriVexFragment, serving as the
 * adapter's data source and as the ItemCellListener of every cell. loadIxriVexList zips notice and
 * item entities, combineNoticesWithItems filters and orders them by expiry, and
 * createIxriVexListViewModel builds cell view models chunk by chunk into itemCellViewModels. That
 * list is the shared state: the adapter methods read it, and the download, read and long-press
 * handlers change one cell and ask the view to refresh its position. Handlers that open dialogs
 * first store what the answer will need (pendingDownloadViewModel, cancelDownloadId, detailAid,
 * readingAid), and onDialogResult reads those fields. Long-lived subscriptions go into
 * compositeDisposable or listCompositeDisposable, and disposeAll clears both.
 */
package ixrivex.presenter

import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.room.rxjava3.EmptyResultSetException
import app.cell.listener.ItemCellListener
import app.dialog.DialogAction
import app.infolist.NotificationContainerFragment
import app.model.BrowserStatus
import app.model.DownloadItem
import app.model2.DownloadId
import app.ixrivex.IxriVexFragment
import analytics.TimingLogger
import app.type.CellListType
import app.type.CellSource
import app.type.ItemDecorationType
import app.model.InfoType
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DisplayCellUseCase
import app.usecase.DisplayIxriVexUseCase
import app.usecase.DownloadItemStatus
import app.usecase.ItemUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerViewBinder as RecyclerViewBinderScrollListener
import app.usecase.UpdateTimelineWhenReadingUseCase
import app.usecase2.CountInformationUseCase
import app.util.CalendarUtil
import app.util.DateUtils
import app.util.LogUtils
import app.util.StorageUtil
import app.util.UrlProvider
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellButtonType
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewHolder
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.ixrivex.viewmodel.IxriVexViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.Singles
import io.reactivex.rxjava3.kotlin.toObservable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.chromium.base.ThreadUtils

/**
 * お知らせ領域の[IxriVexFragment]のPresenter
 *
 * @param view 表示対象の[IxriVexFragment]
 * @param displayIxriVexListUseCase [IxriVexFragment]のユースケース
 * @param displayItemCellUseCase 商品セル表示のユースケース
 * @param itemUseCase 商品情報取得のユースケース
 */
class IxriVexPresenter(
    private val view: IxriVexFragment,
    private val displayIxriVexListUseCase: DisplayIxriVexUseCase,
    private val displayItemCellUseCase: DisplayItemCellUseCase,
    private val displayCellUseCase: DisplayCellUseCase,
    private val itemUseCase: ItemUseCase,
    private val downloadUseCase: DownloadUseCase,
    private val countInformationUseCase: CountInformationUseCase,
    private val updateTimelineWhenReadingUseCase: UpdateTimelineWhenReadingUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val measureFpsUseCase: MeasureFpsUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) : ItemCellListener {
    companion object

    /** ダウンロード確認ダイアログを表示したセル */
    private var pendingDownloadViewModel: ItemCellViewModel? = null

    /** ダウンロード停止ダイアログの対象のDownloadId */
    private var cancelDownloadId: DownloadId? = null

    /** ユースケースのコンポジットDisposable*/
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /** 一覧作成用のコンポジットDisposable*/
    private val listCompositeDisposable: CompositeDisposable = CompositeDisposable()

    /** 「お知らせ」のデータリスト */
    private var itemCellViewModels: MutableList<ItemCellViewModel> = mutableListOf()

    /** ボタン操作を受け付けるかどうか */
    private var isClickable: Boolean = true

    /** ブラウザで読む本のAId */
    private var readingAid: String = ""

    /** 詳細を表示した本のAId */
    private var detailAid: String = ""

    /** ダウンロード中の本のAId */
    private var downloadingAid: String = ""

    /**
     * Each bound cell receives this as its onLoadFinish callback, so it starts the
     * DISPLAY_NEAR_PLAY_END FPS measurement. onBindViewHolder ends that measurement once a cell
     * carrying the "measure_fps" extra exists.
     */
    val onBindStartCallback: (Boolean) -> Unit = {
        measureFpsUseCase.start(MeasureFpsUseCase.FpsMeasureType.DISPLAY_NEAR_PLAY_END)
    }

    /**
     * Registered through observeScroll. Every onScrolled callback sends one vertical-scroll
     * analytics event, so the event count follows scroll callbacks rather than distinct scroll
     * gestures.
     */
    private val scrollListener: RecyclerViewBinderScrollListener =
        object : RecyclerViewBinderScrollListener {
            override fun onScrolled(recyclerView: RecyclerView) {
                analyticsEventUseCase.send(AnalyticsEvent.Type.NEAR_PLAY_END_VERTICAL_SCROLL)
            }
        }

    /**
     * [IxriVexFragment]の一覧要素の数を取得
     *
     * @return 一覧要素の個数
     */
    val itemCount: Int get() = itemCellViewModels.size

    /**
     * [IxriVexFragment]の一覧要素の生成
     *
     * @param parent 親ViewGroup要素
     *
     * @return 当アイテムのViewHolder
     */
    fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // Each holder gets this presenter as its listener, so taps on any cell arrive at
        // onItemClicked, onItemLongClicked, onItemSelected and onItemDetailClicked below.
        return ItemCellViewHolder(parent, this)
    }

    /**
     * [IxriVexFragment]の一覧要素のデータと紐づけ
     *
     * @param viewHolder 当アイテムのViewHolder
     * @param position 当アイテムの位置
     */
    fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is ItemCellViewHolder) {
            // chunked(1) wraps each model in a one-element list, so position n binds only the n-th
            // model. With 3 models, position 3 yields null and the method returns without binding.
            val items = itemCellViewModels.chunked(1).getOrNull(position) ?: return

            viewHolder.bindViewModels(
                viewModels = items,
                viewType = ItemDecorationType.MIDDLE,
                displayType = CellListType.LIST,
                cellCount = 1,
                onLoadFinish = onBindStartCallback
            )

            // FPS計測の終了
            if (itemCellViewModels.any { it.extras.containsKey("measure_fps") }) {
                // The flag is removed from every model right after the measurement ends, so the
                // end is recorded once per list build and not on every later bind.
                measureFpsUseCase.end(MeasureFpsUseCase.FpsMeasureType.DISPLAY_NEAR_PLAY_END)
                // 全アイテムからFPS計測フラグを削除
                for (item in itemCellViewModels) {
                    item.extras.remove("measure_fps")
                }
            }
        }
    }

    /**
     * 一覧のスクロール計測を設定
     *
     * @param recyclerView 対象のRecyclerView
     */
    fun observeScroll(recyclerView: RecyclerView?): Boolean {
        return analyticsEventUseCase.observeScroll(recyclerView, scrollListener)
    }

    /**
     * 初期表示のリスト取得
     */
    fun resetList() {
        // Fills the list with 20 placeholder cells so the screen shows loading rows at once.
        // Because placeholders are present, createIxriVexListViewModel later takes its incremental
        // path and drops them when the first chunk arrives.
        itemCellViewModels.clear()
        for (i in 0 until 20) {
            itemCellViewModels.add(
                ItemCellViewModel.Placeholder.create(
                    CellSource.INFO_NEAR_PLAY_END,
                    true
                )
            )
        }
        view.showContentList()
        // The list is reloaded right away, without first running createReadingDeadlineNotice as
        // onResume does.
        loadIxriVexList()
    }

    /**
     * 画面表示時の処理
     */
    fun onResume() {
        monitorPerformanceUseCase.start(MonitorPerformanceUseCase.MonitorType.INFO_NEAR_PLAY_END)
        // Placeholders are added only when the list is empty, so cells from an earlier load stay
        // visible on resume. If none of them are placeholders, the next build swaps the whole list
        // in one step.
        if (itemCellViewModels.isEmpty()) {
            for (i in 0 until 20) {
                itemCellViewModels.add(
                    ItemCellViewModel.Placeholder.create(
                        CellSource.INFO_NEAR_PLAY_END,
                        true
                    )
                )
            }
        }
        view.showContentList()
        // Writes the "start" load-test log line; showCountLog writes the matching "end" line after
        // the list query.
        logDisplay()
        // The notice step runs on an io thread, and the list is loaded only after it completes. On
        // failure the monitor is marked failed and the list is not reloaded, so whatever cells are
        // showing stay on screen.
        compositeDisposable
            .add(
                displayIxriVexListUseCase.createReadingDeadlineNotice()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { loadIxriVexList() },
                        { e ->
                            monitorPerformanceUseCase.fail(MonitorPerformanceUseCase.MonitorType.INFO_NEAR_PLAY_END)
                            LogUtils.printError(Throwable("IxriVexPresenter#onResume", e))
                        })
            )
    }

    /**
     * FragmentのDisposable全解放
     */
    fun disposeAll() {
        // clear() disposes the current subscriptions but leaves both containers reusable, so a
        // later onResume can add to them again. Resetting isClickable prevents a tap whose
        // callback was disposed from leaving the buttons locked.
        compositeDisposable.clear()
        listCompositeDisposable.clear()
        isClickable = true
    }


    /**
     * ダイアログの結果を取得
     *
     * @param isChecked  チェックボックスの有無
     * @param dialogId   ダイアログID
     * @param resultType 押されたボタンの種類
     */
    fun onDialogResult(isChecked: Boolean, dialogId: Int, resultType: DialogAction?) {
        // Each branch handles one dialog id and reads the field stored when that dialog was
        // opened. The coach mark is recorded as shown only when the checkbox was checked and the
        // use case confirms this dialog id belongs to the download-confirmation coach mark.
        if (dialogId == 73512278) {
            if (resultType == DialogAction.DOWNLOAD) {
                pendingDownloadViewModel?.let { startDownload(it) }
            }
            if (manageCoachMarkUseCase.isDialogOf(
                    dialogId,
                    ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD
                ) && isChecked
            ) {
                manageCoachMarkUseCase.markShown(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)
            }
        } else if (dialogId == 73512277) {
            if (resultType == DialogAction.STOP) {
                // The cancel request is fire-and-forget and is not added to compositeDisposable.
                // The cell whose AId value equals downloadingAid, stored in onItemSelected, is
                // reset to NORMAL without waiting for the cancel to finish.
                cancelDownloadId?.let { downloadUseCase.cancelDownload(it).subscribe(::noOpAction, ::consumeError) }
                val stoppedCell = itemCellViewModels.firstOrNull { it.aId?.value == downloadingAid }
                stoppedCell?.downloadState = DownloadItem.DownloadState.NORMAL
                val position = itemCellViewModels.indexOf(stoppedCell)
                view.refreshItemAt(position)
            }
            // This is cleared whatever button was pressed, because showDownloadCancelDialog
            // refuses to open while cancelDownloadId is set.
            cancelDownloadId = null
        } else if (dialogId == 73512519) {
            if (resultType == DialogAction.DOWNLOAD) {
                // detailAid is the AId stored by onItemClicked when the detail dialog was opened.
                downloadByAid(detailAid)
            }
        } else if (dialogId == 73512334) {
            if (resultType == DialogAction.READ_ON_BROWSER) {
                // showReadingExpire opens the viewer for readingAid, which onItemDetailClicked
                // stores before showing this dialog. A checked box makes handleReadError skip the
                // confirmation on later reads.
                showReadingExpire()
            }
            if (isChecked) {
                displayIxriVexListUseCase.setIgnoreShowBrowserConfirm()
            }
        } else if (dialogId == 73512493 && resultType == DialogAction.READ_ON_BROWSER) {
            showReadingExpire()
        }
    }

    /**
     * 商品一覧表示
     */
    fun loadIxriVexList() {
        // Each query subscribes on its own new thread, so both run concurrently. Singles.zip waits
        // for both results before combining them, and a failure in either goes to the error
        // handler below.
        val notices = displayIxriVexListUseCase.getIxriVexList().subscribeOn(Schedulers.newThread())
        val items = displayIxriVexListUseCase.getIxriVexItemList().subscribeOn(Schedulers.newThread())
        compositeDisposable
            .add(
                Singles.zip(notices, items) { noticeList, itemList ->
                    combineNoticesWithItems(noticeList, itemList)
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { list ->
                            if (list.isEmpty()) {
                                // The monitor for a non-empty list ends in
                                // createIxriVexListViewModel once cells are built.
                                monitorPerformanceUseCase.end(MonitorPerformanceUseCase.MonitorType.INFO_NEAR_PLAY_END)
                                view.showEmptyView()
                            } else {
                                // For a non-empty list the cells are built asynchronously, and the
                                // count log is written before that build finishes.
                                createIxriVexListViewModel(list)
                            }
                            showCountLog(list.size)
                        },
                        { e ->
                            monitorPerformanceUseCase.fail(MonitorPerformanceUseCase.MonitorType.INFO_NEAR_PLAY_END)
                            view.showEmptyView()
                            LogUtils.printError(Throwable("IxriVexPresenter#showIxriVexList", e))
                        })
            )
    }

    /**
     * 一覧の商品のダウンロード状態を反映する
     */
    fun observeDownloadStatus() {
        // AIds are de-duplicated so each one is queried once. flatMapSingle emits the (aid, state)
        // pairs in completion order, not in list order.
        val aIds = itemCellViewModels.mapNotNull { it.aId }
        val disposable = Observable.fromIterable(aIds.distinct())
            .flatMapSingle { aid ->
                DownloadUseCase.getDownloadState(aid).map { state -> aid to state }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { (aid, state) ->
                    if (state == DownloadItem.DownloadState.DOWNLOAD) {
                        // Only DOWNLOAD and failed states are applied; all other states are
                        // ignored. Only the first cell with an equal AId is updated, its progress
                        // is reset to 0, and a cell already in the target state is not refreshed
                        // again.
                        val model = itemCellViewModels.firstOrNull { it.aId == aid }
                        if (model != null && model.downloadState != DownloadItem.DownloadState.DOWNLOAD) {
                            model.downloadState = DownloadItem.DownloadState.DOWNLOAD
                            model.downloadProgress = 0
                            updateItem(model)
                        }
                    } else if (state.isFailed()) {
                        val model = itemCellViewModels.firstOrNull { it.aId == aid }
                        if (model != null && model.downloadState != DownloadItem.DownloadState.ERROR) {
                            model.downloadState = DownloadItem.DownloadState.ERROR
                            model.downloadProgress = 0
                            updateItem(model)
                        }
                    }
                },
                ::consumeError
            )
        compositeDisposable.add(disposable)
    }

    /**
     * ダウンロード状態の変化を一覧に反映する
     *
     * @param downloadItemStatus ダウンロード状態
     * @param itemId 商品ID
     * @param downloadProgressRate ダウンロードの進捗率
     * @param aid 対象のAId
     * @param filePath ダウンロード先のファイルパス
     */
    fun onDownloadStatusChanged(
        downloadItemStatus: DownloadItemStatus,
        itemId: Long?,
        downloadProgressRate: Int?,
        aid: String?,
        filePath: String?
    ) {
        // Cells are matched by the string value of their AId, so a null aid matches only a cell
        // whose AId value is null. Statuses other than the three below are ignored.
        when (downloadItemStatus) {
            DownloadItemStatus.DOWNLOADING -> {
                // A progress update is applied only when both itemId and the rate are present. For
                // example, (DOWNLOADING, 5, 40, aid) sets the cell to DOWNLOAD with progress 40.
                if (itemId != null && downloadProgressRate != null) {
                    val model = itemCellViewModels.firstOrNull { it.aId?.value == aid } ?: return
                    model.downloadState = DownloadItem.DownloadState.DOWNLOAD
                    model.downloadProgress = downloadProgressRate
                    updateItem(model)
                }
            }
            DownloadItemStatus.COMPLETE -> {
                if (itemId == null) return
                val model = itemCellViewModels.firstOrNull { it.aId?.value == aid } ?: return
                // On completion only the button type changes, and downloadState is left as it was.
                // A file on external storage gets ReadExternal; any other storage type, including
                // an unrecognised one, gets Read.
                val type = when (displayCellUseCase.getDownloadedStorageType(filePath)) {
                    StorageUtil.DownloadStorageType.DOWNLOADED_EXTERNAL -> ItemCellButtonType.ReadExternal()
                    else -> ItemCellButtonType.Read()
                }
                model.buttonType = type
                updateItem(model)
            }
            DownloadItemStatus.ERROR -> {
                if (itemId == null) return
                val model = itemCellViewModels.firstOrNull { it.aId?.value == aid } ?: return
                model.downloadState = DownloadItem.DownloadState.ERROR
                updateItem(model)
            }
            else -> {}
        }
    }

    /**
     * ダウンロード実行
     *
     * @param aid ダウンロードする本のAId
     */
    fun downloadByAid(aid: String) {
        // The enqueue is fire-and-forget and is not tracked by compositeDisposable, so disposeAll
        // does not cancel it. The first cell with a matching AId value is marked DOWNLOAD right
        // away, before the enqueue completes.
        val list = listOf(AId(aid))
        downloadUseCase
            .addDownloadListByAids(list)
            .subscribeOn(Schedulers.io())
            .subscribe(::noOpAction, ::consumeError)
        val model = itemCellViewModels.firstOrNull { it.aId?.value == aid }
        model?.downloadState = DownloadItem.DownloadState.DOWNLOAD
        val position = itemCellViewModels.indexOf(model)
        view.refreshItemAt(position)
    }

    /**
     * 詳細ボタンを押した場合の処理
     *
     * @param viewModel 商品セル
     */
    override fun onItemClicked(viewModel: ItemCellViewModel) {
        // Both the AId and its value are required. detailAid is kept so the download answer of the
        // detail dialog knows which book to fetch. A missing collection id is passed as an empty
        // string.
        val aId = viewModel.aId ?: return
        val aid = aId.value ?: return
        detailAid = aid
        view.showDetailDialog(aid, viewModel.extras["key_near_play_end_collection_id"] ?: "")
    }

    /**
     * お知らせを削除する
     *
     * @param viewModel 商品セル
     */
    override fun onItemLongClicked(viewModel: ItemCellViewModel) {
        val extras = viewModel.extras
        // 商品情報のお知らせID
        val noticeId = extras["key_near_play_end_notice_id"]?.toInt() ?: return
        compositeDisposable
            .add(
                displayIxriVexListUseCase.setReadIxriVexInfo(noticeId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { onListLoadedCallback(viewModel) },
                        { e -> LogUtils.printError(Throwable("IxriVexPresenter#onClickItem", e)) }
                    )
            )
    }

    /**
     * Runs after the notice is stored as read. It refreshes the unread count, marks this cell
     * read, and clears the tab marker once no unread cell remains. Unlike onItemClicked, it opens
     * the detail dialog only when both the AId value and a collection id are present.
     */
    private fun onListLoadedCallback(viewModel: ItemCellViewModel) {
        refreshCount()
        viewModel.isUnread = false
        // 未読がなくなったらお知らせ表示を切り替える
        if (itemCellViewModels.none { it.isUnread }) {
            clearIxriVexUnread()
        }
        view.showContentList()

        val aid = viewModel.aId?.value ?: return
        val collectionId = viewModel.extras["key_near_play_end_collection_id"] ?: return
        view.showDetailDialog(aid, collectionId)
    }

    /**
     * ダウンロードボタンを押した処理
     *
     * @param viewModel 商品セル
     */
    override fun onItemSelected(viewModel: ItemCellViewModel) {
        // isClickable blocks a second tap while the download check is pending. Both callbacks
        // restore it, and so does disposeAll.
        if (!isClickable) return

        val aId = viewModel.aId ?: return
        val viewId = viewModel.itemName

        isClickable = false

        compositeDisposable
            .add(
                DownloadUseCase.checkDownloadingState(aId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { (isConfirm, sentDownloadItem) ->
                            if (isConfirm) {
                                // downloadingAid is kept so the STOP answer can reset the right
                                // cell. The cancel dialog is skipped when no downloadId comes
                                // back.
                                downloadingAid = aId.value
                                showDownloadCancelDialog(sentDownloadItem?.downloadId, viewId)
                            } else {
                                if (manageCoachMarkUseCase
                                        .shouldShow(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)
                                ) {
                                    showDownloadErrorDialog(viewModel.itemName)
                                    pendingDownloadViewModel = viewModel
                                } else {
                                    startDownload(viewModel)
                                }
                            }
                            isClickable = true
                        },
                        {
                            // The error path repeats the not-confirmed branch, so a failed check
                            // still leads to the confirmation dialog or a direct download. The
                            // download analytics event is sent at tap time, whatever the check
                            // returns.
                            if (manageCoachMarkUseCase
                                    .shouldShow(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)
                            ) {
                                showDownloadErrorDialog(viewModel.itemName)
                                pendingDownloadViewModel = viewModel
                            } else {
                                startDownload(viewModel)
                            }
                            isClickable = true
                        }
                    )
            )
        // トラッキング - ダウンロード
        analyticsEventUseCase.send(AnalyticsEvent.Type.NEAR_PLAY_END_DOWNLOAD)
    }

    override fun onItemCheckChanged(viewModel: ItemCellViewModel, isChecked: Boolean) {
        // 処理なし
    }


    /**
     * 一覧の商品を読むボタンを押した場合の処理
     *
     * @param viewModel 商品セル
     */
    override fun onItemDetailClicked(viewModel: ItemCellViewModel) {
        LogUtils.logMessage("IxriVexPresenter#onClickRead")

        if (!isClickable) return

        val aId = viewModel.aId
        if (aId == null) {
            LogUtils.logMessage("IxriVexPresenter#onClickRead aid=null")
            return
        }

        // Locks buttons until the item query completes. Both callbacks unlock, including after
        // errors other than EmptyResultSetException, which are only logged.
        isClickable = false

        compositeDisposable
            .add(
                itemUseCase.queryItemByAid(aId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { item ->
                            if (item.deviceId == "Br001") {
                                // Items with this deviceId are not opened from the shelf. Their
                                // AId is stored for the browser viewer, and handleReadError picks
                                // the dialog to show.
                                readingAid = item.aid.value
                                handleReadError(item.contentsName)
                            } else {
                                view.openShelfItem(item)
                            }
                            isClickable = true
                        },
                        { e ->
                            if (e is EmptyResultSetException) {
                                // EmptyResultSetException is raised by a Room RxJava Single when
                                // the query finds no row. The cell's own AId and name are then
                                // used for the same browser path.
                                readingAid = aId.value
                                handleReadError(viewModel.itemName)
                            }

                            LogUtils.logMessage("IxriVexPresenter#startViewer() $e")
                            isClickable = true
                        }
                    )
            )

        // トラッキング - 閲覧
        analyticsEventUseCase.send(AnalyticsEvent.Type.NEAR_PLAY_END_READ)
    }

    /**
     * すべて既読にするボタンを押した場合の処理
     */
    fun onClickAllRead() {
        // readAll(true) refreshes the count once the database update finishes. The tab marker and
        // the local cells are switched to read immediately, without waiting for that update.
        readAll(true)
        clearIxriVexUnread()
        if (itemCellViewModels.isNotEmpty()) {
            for (model in itemCellViewModels) {
                model.isUnread = false
            }
            view.showContentList()
        }
    }

    /**
     * 一覧があればすべて既読にする
     */
    fun readAllIfNotEmpty() {
        if (itemCellViewModels.isNotEmpty()) {
            // Uses readAll's default, so the unread count is not refreshed afterwards.
            readAll()
        }
    }

    /**
     * すべて既読にする
     *
     * @param isRefreshCount 完了後にお知らせ件数を更新するかどうか
     */
    fun readAll(isRefreshCount: Boolean = false) {
        // The local composite holds only this subscription and is disposed on success, so
        // disposeAll never cancels it. Both scheduling steps use new threads, so refreshCount is
        // started off the main thread.
        val composite = CompositeDisposable()
        val disposable = displayIxriVexListUseCase.setAllReadIxriVexInfo()
            .subscribeOn(Schedulers.newThread())
            .observeOn(Schedulers.newThread())
            .subscribe(
                {
                    if (isRefreshCount) {
                        refreshCount()
                    }
                    composite.dispose()
                },
                { e -> LogUtils.printError(Throwable("IxriVexPresenter#onClickAllRead", e)) }
            )
        composite.add(disposable)
    }

    /**
     * お知らせ件数を更新する
     */
    fun refreshCount() {
        // execute() runs only for its side effect; its result is ignored. The same local-composite
        // pattern keeps this call outside disposeAll.
        val composite = CompositeDisposable()
        val disposable = countInformationUseCase.execute()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ composite.dispose() }, ::consumeError)
        composite.add(disposable)
    }

    /**
     * おしらせ表示パターンの設定を行う。
     */
    fun clearIxriVexUnread() {
        // Tab markers are changed only when hosted in NotificationContainerFragment; any other
        // parent is left untouched.
        if (view.parentFragment is NotificationContainerFragment) {
            (view.parentFragment as NotificationContainerFragment)
                .clearUnread(InfoType.IxriVex)
        }
    }

    /**
     * おしらせ表示パターンの設定を行う。
     */
    fun markIxriVexUnread() {
        // Counterpart of clearIxriVexUnread, applied under the same parent check.
        if (view.parentFragment is NotificationContainerFragment) {
            (view.parentFragment as NotificationContainerFragment)
                .markUnread(InfoType.IxriVex)
        }
    }

    fun updateItem(model: ItemCellViewModel) {
        // The position is found with equals, so the first model equal to this one is the one
        // refreshed.
        val position = itemCellViewModels.indexOf(model)
        view.refreshItemAt(position)
    }

    /**
     * お知らせと商品情報からセルのViewModelを作成して一覧に反映する
     *
     * @param list お知らせ、商品情報、期限の組のリスト
     */
    fun createIxriVexListViewModel(list: List<Triple<Entities.ReadingDeadlineNoticeEntity, Entities.ItemEntity, String>>) {
        // Disposes any earlier build still in progress, so two builds never interleave writes to
        // itemCellViewModels.
        listCompositeDisposable.clear()
        // 2件ずつセルのViewModelを作成するSingleを用意する
        val singles = list.chunked(2).map { chunk ->
            chunk.toObservable()
                .flatMapSingle { items ->
                    val extras = createExtras(items.second, items.first)
                    // List entries are grouped in twos, and each group becomes one Single emitting
                    // its cells with their count. Five entries give groups of 2, 2 and 1, so three
                    // Singles.
                    displayItemCellUseCase.createInfoIxriVexCell(items.second, items.first, extras.toMutableMap())
                }
                .toList()
                .map { it to it.size }
        }
        // This sorts the cells already shown (placeholders or an earlier build) by
        // key_read_expire_remain. A missing or non-numeric value counts as 0, so such cells come
        // first.
        itemCellViewModels.sortBy { it.extras["key_read_expire_remain"]?.toLongOrNull() ?: 0L }
        var isFirstPosted = false
        // 読み込み中のセルがなければ、全件作成後にまとめて置き換える
        val isReplace = itemCellViewModels.none { it is ItemCellViewModel.Placeholder }
        val replaceList = ArrayList<ItemCellViewModel>()
        val composite = listCompositeDisposable
        val tag = IxriVexPresenter::class.java.simpleName
        val startTime = System.currentTimeMillis()
        // The posted UI blocks read this variable, so chunks are applied only while this build's
        // subscription exists and is not disposed. This stops a cancelled build from touching the
        // list.
        var listDisposable: Disposable? = null
        // The body runs on a new thread and blocks on one Single at a time with blockingGet, so
        // chunks are built and posted in list order.
        val single = Single.create<Pair<List<Int>, String>> { emitter ->
            try {
                val results = ArrayList<Pair<List<ItemCellViewModel>, Int>>()
                val counts = ArrayList<Int>()
                var index = 0
                while (true) {
                    // chunked(1) yields one Single per step, and getOrNull ends the loop after the
                    // last one. Zipping a one-element list simply returns that Single's (cells,
                    // count) pair in a list.
                    val chunk = singles.chunked(1).getOrNull(index) ?: break
                    val pairs = Single.zip(chunk) { array ->
                        array.filterIsInstance<Pair<List<ItemCellViewModel>, Int>>()
                    }.blockingGet()
                    val viewModels = pairs.map { it.first }
                    // Changes to itemCellViewModels and calls on the view are posted to the UI
                    // thread, while the worker thread only collects results and counts.
                    ThreadUtils.runOnUiThread {
                        val disposable = listDisposable
                        if (disposable != null && !disposable.isDisposed) {
                            if (isReplace) {
                                replaceList.addAll(viewModels.flatten())
                            } else {
                                if (!isFirstPosted) {
                                    // The first chunk clears the placeholders, and every later
                                    // chunk is appended after it.
                                    itemCellViewModels.clear()
                                }
                                val size = itemCellViewModels.size
                                itemCellViewModels.addAll(viewModels.flatten())
                                if (!isFirstPosted) {
                                    // Marks the first cell so the next onBindViewHolder ends the
                                    // FPS measurement.
                                    itemCellViewModels.firstOrNull()?.extras?.put("measure_fps", "")
                                    isFirstPosted = true
                                }
                                // For chunk sizes 2 then 2: the first post finds size 0 after the
                                // clear and redraws the whole list; the second finds size 2 and
                                // refreshes the range starting at 2 with count 2.
                                if (size == 0) view.showContentList() else view.refreshItemRange(size, itemCellViewModels.size - size)
                            }
                        }
                    }
                    results.addAll(pairs)
                    // One count per step, joined with commas. Five entries give "2,2,1", which
                    // TimingLogger receives together with the sum 5 and the number of Singles.
                    counts.add(pairs.sumOf { it.second })
                    index++
                    // 一覧作成が破棄されていたら中断する
                    if (emitter.isDisposed) break
                }
                emitter.onSuccess(results.map { it.second } to counts.joinToString(","))
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }
        val subscription = single
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(
                { result ->
                    TimingLogger.logComplete(
                        tag,
                        "createIxriVexListViewModel",
                        "syncSingleList()",
                        startTime,
                        System.currentTimeMillis(),
                        result.first.sum(),
                        null,
                        result.second,
                        singles.size
                    )
                    // In replace mode the new cells become the list in one assignment. In both
                    // modes the tab marker is then set from whether any cell is unread.
                    if (!composite.isDisposed) {
                        monitorPerformanceUseCase.end(MonitorPerformanceUseCase.MonitorType.INFO_NEAR_PLAY_END)
                        if (isReplace) {
                            itemCellViewModels = replaceList
                            itemCellViewModels.firstOrNull()?.extras?.put("measure_fps", "")
                            view.showContentList()
                        }
                        if (itemCellViewModels.any { it.isUnread }) {
                            markIxriVexUnread()
                        } else {
                            clearIxriVexUnread()
                        }
                        view.showContentList()
                    }
                },
                { e ->
                    TimingLogger.logError(
                        "syncSingleList()",
                        "createIxriVexListViewModel",
                        tag,
                        startTime,
                        System.currentTimeMillis()
                    )
                    if (!composite.isDisposed) {
                        monitorPerformanceUseCase.fail(MonitorPerformanceUseCase.MonitorType.INFO_NEAR_PLAY_END)
                        LogUtils.printError(e)
                    }
                }
            )
        // Assigned after subscribe returns so the posted blocks can check it. Adding the
        // subscription to listCompositeDisposable lets the next build or disposeAll cancel it.
        listDisposable = subscription
        composite.add(subscription)
    }

    /**
     * IxriVex 用の [ItemCellViewModel] に付与するデータを作成
     *
     * @param itemEntity 商品情報
     * @param noticeEntity お知らせ情報
     *
     * @return コレクションIDとお知らせIDのうち、nullでないものを格納したMap
     */
    fun createExtras(itemEntity: Entities.ItemEntity, noticeEntity: Entities.ReadingDeadlineNoticeEntity): Map<String, String> {
        // LinkedHashMap keeps insertion order, and each key is present only when its source value
        // is non-null. The notice id passes through toInt() before being turned into a string, so
        // a value of 42 is stored as "42".
        val map = LinkedHashMap<String, String>()
        val collectionId = itemEntity.collectionId
        if (collectionId != null) {
            map["key_near_play_end_collection_id"] = collectionId
        }
        val noticeId = noticeEntity.noticeId
        if (noticeId != null) {
            map["key_near_play_end_notice_id"] = noticeId.toInt().toString()
        }
        return map
    }

    /**
     * お知らせと商品情報を組み合わせ、読了の本を除いて期限順に並べる
     *
     * @param noticeList お知らせ情報
     * @param itemList 商品情報
     *
     * @return お知らせ、商品情報、期限の組のリスト
     */
    fun combineNoticesWithItems(
        noticeList: List<Entities.ReadingDeadlineNoticeEntity>,
        itemList: List<Entities.ItemEntity>
    ): List<Triple<Entities.ReadingDeadlineNoticeEntity, Entities.ItemEntity, String>> {
        // Each notice is paired with the first item that has the same itemId. Notices with no
        // matching item, or whose item's read type maps to READ, are dropped. A missing expiry is
        // stored as "0".
        val list: MutableList<Triple<Entities.ReadingDeadlineNoticeEntity, Entities.ItemEntity, String>> = mutableListOf()
        for (notice in noticeList) {
            val item = itemList.find { it.itemId == notice.itemId }
            if (item != null && displayIxriVexListUseCase.getReadType(item.readType) != IxriVexViewModel.ReadType.READ) {
                var second = getExpireAt(item)
                if (second == null) {
                    second = "0"
                }
                list.add(Triple(notice, item, second))
            }
        }
        if (list.size > 1) {
            // Sorts ascending by expiry millis through ReadDeadlineComparator. Expiries "1700",
            // missing and "900" become "0", "900", "1700", so entries with no expiry come first.
            list.sortWith(ReadDeadlineComparator())
        }
        return list
    }

    /**
     * 閲覧期限を算出
     *
     * @param item データベースの商品情報
     *
     * @return 期限のミリ秒の文字列
     */
    fun getExpireAt(item: Entities.ItemEntity): String? {
        // Returns epoch milliseconds as a string, or null. An unpurchased item whose license type
        // has a normal action uses envExpireAt. Otherwise, a member status other than 0 uses the
        // unlimited end date: unlimitedTo when filePath is null or empty, unlimitedPlayEndAt when
        // a file exists. Any other case, or a date that parseDateString cannot read, gives null.
        val expireAt: String?
        val isUnPurchased = (item.unPurchaseFlg == 1)
        val isSubscribed = (displayIxriVexListUseCase.getMemberStatus() != 0)
        val clickLismoAction = displayCellUseCase.getLicenseType(item.licenseType)
        val filePath = item.filePath
        val unlimitedPlayEndAt = if (filePath == null || filePath.isEmpty()) {
            item.unlimitedTo
        } else {
            item.unlimitedPlayEndAt
        }
        if (isUnPurchased && clickLismoAction.hasNormal()) {
            val envExpireAt = item.envExpireAt
            val calendar = CalendarUtil.parseDateString(envExpireAt ?: "")
            expireAt = calendar?.timeInMillis?.toString()
        } else if (isSubscribed) {
            val calendar2 = CalendarUtil.parseDateString(unlimitedPlayEndAt ?: "")
            expireAt = calendar2?.timeInMillis?.toString()
        } else {
            expireAt = null
        }
        return expireAt
    }

    /**
     * ダウンロード実行して、UIを更新する
     *
     * @param model ダウンロードする商品セル
     */
    fun startDownload(model: ItemCellViewModel) {
        // Same enqueue as downloadByAid, but the AId is taken from the cell, and the enqueue is
        // likewise not tracked by compositeDisposable.
        val id = model.aId
        val list = listOf(id ?: AId(""))
        downloadUseCase
            .addDownloadListByAids(list)
            .subscribeOn(Schedulers.io())
            .subscribe(::noOpAction, ::consumeError)
        // The cell is matched by identity, not by AId, so only the tapped cell is marked as
        // downloading.
        val tappedCell = itemCellViewModels.firstOrNull { it === model }
        tappedCell?.downloadState = DownloadItem.DownloadState.DOWNLOAD
        val position = itemCellViewModels.indexOf(tappedCell)
        view.refreshItemAt(position)
    }

    /**
     * Opened from onItemSelected while the download coach mark should be shown. onDialogResult's
     * DOWNLOAD answer then downloads pendingDownloadViewModel.
     */
    private fun showDownloadErrorDialog(title: String) {
        val dialogType = DialogComponent.build("N0008", title)
        view.showDialog(dialogType)
    }

    /**
     * A null downloadId is also skipped. cancelDownloadId stays set until onDialogResult handles
     * this dialog, whatever button the user presses.
     */
    private fun showDownloadCancelDialog(downloadId: DownloadId?, title: String) {
        LogUtils.logMessage("showDownloadCancelDialog")

        // すでにダウンロード停止ダイアログの対象があれば表示しない
        if (downloadId == null || cancelDownloadId != null) return

        cancelDownloadId = downloadId

        val dialogType = DialogComponent.build("N0007", title)
        view.showDialog(dialogType)
    }

    private fun handleReadError(title: String) {
        // Reading in the browser needs a login: logged in, a confirmation dialog is shown unless the
        // user chose to skip it. Otherwise an error dialog naming the title is shown.
        if (displayIxriVexListUseCase.isLogin()) {
            // When the confirmation dialog is shown, its READ_ON_BROWSER answer comes back through
            // onDialogResult, which calls showReadingExpire.
            if (!displayIxriVexListUseCase.isIgnoreShowBrowserConfirm()) {
                val dialogType = DialogComponent.build("N0022")
                view.showDialog(dialogType)
            } else {
                showReadingExpire()
            }
        } else {
            val errorDialog = DialogComponent.build("N0076", title)
            view.showDialog(errorDialog)
        }
    }

    private fun showReadingExpire() {
        // Dots are removed from the version string, so "1.2.3" becomes "123" and is formatted into
        // the viewer URL with readingAid. A version such as "1.2.3-beta" becomes "123-beta", fails
        // the digit check and opens no URL, but showTopBar still runs.
        val deliveryNo = displayIxriVexListUseCase.getApplicationVersion().replace(".", "")
        if (TextUtils.isDigitsOnly(deliveryNo)) {
            val url = String.format(
                UrlProvider.getViewerOpenUrl(),
                readingAid,
                deliveryNo.toLong()
            )
            view.openUrl(url)
        }
        showTopBar()
    }

    private fun showTopBar() {
        // Records readingAid as not yet read in the browser viewer, only when logged in (browser
        // reading needs a login).
        if (!displayIxriVexListUseCase.isLogin()) {
            return
        }
        val disposable = updateTimelineWhenReadingUseCase
            .updateTimelineWhenReading(
                readingAid,
                BrowserStatus.ReadingStatus.NotYetRead,
                readOnBrowser = BrowserStatus.ReadOnBrowserStatus.Browser
            )
            .subscribeOn(Schedulers.io())
            .subscribe(::noOpAction, ::consumeError)
        // Tracked in compositeDisposable, so disposeAll cancels the timeline update if it is still
        // running.
        compositeDisposable.add(disposable)
    }

    /**
     * Success callback for fire-and-forget calls whose results are not needed.
     */
    private fun noOpAction() {}

    /**
     * Shared error callback: failures are only logged, and no state or view is changed.
     */
    private fun consumeError(error: Throwable) {
        LogUtils.printError(error)
    }

    fun isNearEnd(recyclerView: RecyclerView?): Boolean {
        // A null view returns false without calling the helper.
        return recyclerView != null && analyticsEventUseCase.isScrollEnd(recyclerView)
    }

    private fun logDisplay() {
        logIxriVexDebug(true)
    }

    private fun showCountLog(size: Int?) {
        // For a list of 5 this produces ", count = 5", which is appended after the "end" marker.
        val sb = StringBuilder(", count = ")
        sb.append(size)
        logIxriVexDebug(false, sb.toString())
    }

    private fun logIxriVexDebug(isStart: Boolean, message: String = "") {
        // The isStart flag selects "start" or "end", and the message follows directly with no
        // separator.
        val sb = StringBuilder("【負荷テスト】お知らせ : 閲覧期限が近い本 一覧表示 ")
        sb.append(if (isStart) "start" else "end")
        sb.append(message)
        LogUtils.logMessage(sb.toString())
    }

    /**
     * Compares the expiry strings as Long values in ascending order. A non-numeric value counts as
     * 0, so it sorts with the entries that have no expiry.
     */
    class ReadDeadlineComparator : Comparator<Triple<Entities.ReadingDeadlineNoticeEntity, Entities.ItemEntity, String>> {
        override fun compare(
            left: Triple<Entities.ReadingDeadlineNoticeEntity, Entities.ItemEntity, String>,
            right: Triple<Entities.ReadingDeadlineNoticeEntity, Entities.ItemEntity, String>
        ): Int {
            val t1 = left.third.toLongOrNull() ?: 0L
            val t2 = right.third.toLongOrNull() ?: 0L
            return t1.compareTo(t2)
        }
    }
}
