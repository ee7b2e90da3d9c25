package app.bookdetail

import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.room.rxjava3.EmptyResultSetException
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellButtonType
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.fragment.BaseFragment
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewHolder
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.readfinished.view.ReadFinishedRecommendFragment
import app.cell.listener.ItemCellListener
import app.dialog.DialogAction
import app.model.BrowserStatus
import app.model.DownloadItem
import app.model2.DownloadId
import app.type.CellListType
import app.type.CellSource
import app.type.ItemDecorationType
import app.usecase.AddWishlistUseCase
import app.usecase.AnalyticsEvent
import app.usecase.DeleteWishlistUseCase
import app.usecase.DisplayWellaLioInfoUseCase
import app.usecase.DownloadItemStatus
import app.usecase.GetRecommendOtherItemUseCase
import app.usecase.ItemUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.UpdateTimelineWhenReadingUseCase
import app.usecase2.PostNonBillingItemUseCase
import app.util.LogUtils
import app.util.StorageUtil
import app.util.UrlProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ReadFinishedRecommendPresenter(
    private val view: ReadFinishedRecommendFragment,
    private val getRecommendOtherItemUseCase: GetRecommendOtherItemUseCase,
    private val addWishlistUseCase: AddWishlistUseCase,
    private val deleteWishlistUseCase: DeleteWishlistUseCase,
    private val postNonBillingItemUseCase: PostNonBillingItemUseCase,
    private val displayItemCellUseCase: DisplayItemCellUseCase,
    private val itemUseCase: ItemUseCase,
    private val displayWellaLioInfoUseCase: DisplayWellaLioInfoUseCase,
    private val downloadUseCase: DownloadUseCase,
    private val updateTimelineWhenReadingUseCase: UpdateTimelineWhenReadingUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsUseCase: AnalyticsEvent
) : ItemCellListener {

    companion object {
        /**
         * These keys are written into cell extras by buildStoreParams and read back by the click
         * and purchase handlers, so both sides must use the same constants.
         */
        private const val KEY_COLLECTION_ID = "key_finished_recommend_collection_id"
        private const val KEY_PRICE = "key_finished_recommend_price"
    }

    private var itemList: MutableList<ItemCellViewModel> = mutableListOf()
    private val disposable = CompositeDisposable()

    /**
     * Set by item and download taps; the purchase, download and cancel steps all act on this cell.
     */
    private var selectedItem: ItemCellViewModel? = null
    private var currencyUnit: String = ""
    private var isReady = true
    private var downloadJob: DownloadId? = null

    override fun onClickItem(viewModel: ItemCellViewModel) {
        selectedItem = viewModel
        viewModel.aid?.value?.let { aid ->
            view.parentFragment.let {
                if (it is BaseFragment) {
                    view.showItemDetail(aid, it)
                } else {
                    view.openItemDetail(aid)
                }
            }
        }
    }

    override fun onClickCollection(viewModel: ItemCellViewModel) {
        // Collection cells need the KEY_COLLECTION_ID extra, which buildStoreParams copies from
        // itemIdCid.
        val theme = (viewModel.extras)[KEY_COLLECTION_ID] ?: return
        viewModel.aid?.value?.let { itemId ->
            view.openCollection(itemId, theme)
        }
    }

    override fun onClickDownload(viewModel: ItemCellViewModel) {
        selectedItem = viewModel
        val aid = viewModel.aid ?: return

        DownloadUseCase.isDownloading(aid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.first) {
                        showDownloadCancelConfirm(it.second?.downloadId, viewModel.title)
                    } else if (manageCoachMarkUseCase.shouldShow(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)) {
                        showDownloadErrorDialogInternal(viewModel.title)
                    } else {
                        handlePriceAction()
                    }

                    isReady = true
                },
                {
                    // If the download check fails, the tap is handled as if nothing were
                    // downloading.
                    if (manageCoachMarkUseCase.shouldShow(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)) {
                        showDownloadErrorDialogInternal(viewModel.title)
                    } else {
                        handlePriceAction()
                    }

                    isReady = true
                }
            )
            .let { disposable.add(it) }
    }

    override fun onClickWishlist(viewModel: ItemCellViewModel, isWishlisted: Boolean) {
        if (!isReady) return
        val aid = viewModel.aid?.value ?: return
        // Blocks further wishlist taps until the request ends; both success and error reset the
        // flag.
        isReady = false
        // The cell is redrawn with the new state before the request completes.
        viewModel.isWishlisted = isWishlisted
        updateItemPosition(viewModel)
        (if (isWishlisted) {
            analyticsUseCase.sendAddWishlistEvent(view.screenName())
            addWishlistUseCase.add(aid)
        } else {
            deleteWishlistUseCase.delete(aid)
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isReady = true }, {
                LogUtils.printError(it)
                isReady = true
            })
            .let { disposable.add(it) }
    }

    override fun onClickRead(viewModel: ItemCellViewModel) {
        LogUtils.logMessage("ReadFinishedRecommendPresenter#onClickRead")
        val aid = viewModel.aid
        if (aid == null) {
            LogUtils.logMessage("ReadFinishedRecommendPresenter#onClickRead aid=null")
            return
        }
        itemUseCase.getItem(aid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Items with format "Br001" are not opened in the reader; their aid is kept in
                    // currencyUnit for the browser URL and the timeline update.
                    if (it.format == "Br001") {
                        currencyUnit = it.aid.value
                        showPurchaseDialogInternal(it.title)
                    } else {
                        view.openReader(it)
                    }
                },
                {
                    // Room reports a missing local row this way, so the cell's own aid and title
                    // take the browser path; other errors are only logged.
                    if (it is EmptyResultSetException) {
                        currencyUnit = aid.value
                        showPurchaseDialogInternal(viewModel.title)
                    }
                    LogUtils.printError(it)
                }
            )
            .let { disposable.add(it) }
    }

    fun onDialogNegativeClick(action: DialogAction) {
        if (action == DialogAction.STOP) {
            // The cancel subscription is not added to disposable either; the cell is reset to
            // NORMAL without waiting for the result.
            downloadJob?.let {
                downloadUseCase.cancelDownload(it)
                    .subscribe({}, { e -> LogUtils.printError(e) })
            }

            itemList.find { it.aid?.value == selectedItem?.aid?.value }?.let {
                it.downloadState = DownloadItem.DownloadState.NORMAL
                updateItemPosition(it)
            }
        }

        // Cleared for every action, so the next download tap can show the cancel dialog again.
        downloadJob = null
    }

    fun onDownloadDialogPositiveClick(isCheckBoxChecked: Boolean, itemCategory: Int, action: DialogAction) {
        if (action == DialogAction.DOWNLOAD) {
            handlePriceAction()
        }

        // The checkbox disables the coach mark only when the dialog belongs to the
        // CONFIRM_DOWNLOAD target.
        if (manageCoachMarkUseCase.isTargetDialog(itemCategory, ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD) && isCheckBoxChecked) {
            manageCoachMarkUseCase.disable(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)
        }
    }

    fun onRefresh() {
        // isLoadMore is true, so the current cells stay until the new list is complete.
        reloadRecommendItemsDefault(true)
    }

    fun onBrowserDialogPositiveClick(isCheckBoxChecked: Boolean, action: DialogAction) {
        if (action == DialogAction.READ_ON_BROWSER) {
            showPointBalanceMessage()
        }
        if (isCheckBoxChecked) {
            displayWellaLioInfoUseCase.skipBrowserReadDialog()
        }
    }

    fun onDialogPositiveClick(action: DialogAction) {
        if (action == DialogAction.READ_ON_BROWSER) {
            showPointBalanceMessage()
        }
    }

    fun loadIfEmpty() {
        // Loading leaves placeholders in itemList, so later calls do nothing until a load clears
        // it.
        if (itemList.isEmpty()) {
            reloadRecommendItemsDefault()
            showTopBar()
            view.refreshList()
        }
    }

    fun onDownloadStatusUpdated(
        downloadItemStatus: DownloadItemStatus,
        itemId: Long?,
        downloadProgressRate: Int?,
        aid: String?,
        filePath: String?
    ) {
        LogUtils.logMessage("ReadFinishedRecommendPresenter#onUpdateDownloadReceiver: downloadStatus=${downloadItemStatus.name} itemId=$itemId progressRate=$downloadProgressRate aid=$aid filePath=$filePath")
        when (downloadItemStatus) {
            DownloadItemStatus.DOWNLOADING -> {
                // The state is redrawn first, then only the progress is sent as a payload update.
                if (aid != null && downloadProgressRate != null) {
                    itemList.find { it.aid?.value.equals(aid) }?.let { cellViewModel ->
                        cellViewModel.downloadState = DownloadItem.DownloadState.DOWNLOAD
                        updateItemPosition(cellViewModel)
                        cellViewModel.progressRate = downloadProgressRate
                        updateListProgress(cellViewModel)
                    }
                }
            }

            DownloadItemStatus.COMPLETE -> {
                if (aid == null) return
                val cellViewModel = itemList.find { it.aid?.value == aid } ?: return
                // The read button depends on where filePath is stored: external storage gives
                // ReadExternal, anything else Read.
                cellViewModel.buttonType =
                    when (displayItemCellUseCase.getDownloadStorageType(filePath)) {
                        StorageUtil.DownloadStorageType.DOWNLOADED_EXTERNAL -> ItemCellButtonType.ReadExternal()
                        else -> ItemCellButtonType.Read()
                    }
                updateItemPosition(cellViewModel)
            }

            DownloadItemStatus.ERROR -> {
                if (aid == null) return
                itemList.find { it.aid?.value == aid }?.let {
                    it.downloadState = DownloadItem.DownloadState.ERROR
                    updateItemPosition(it)
                }
            }

            else -> {}
        }
    }

    fun markItemAsDownloadable(aid: String) {
        itemList.find { it.aid?.value == aid }?.let { cellViewModel ->
            cellViewModel.buttonType = ItemCellButtonType.Download(DownloadItem.DownloadState.NORMAL)
            updateItemPosition(cellViewModel)
        }
    }

    fun updateListProgress(model: ItemCellViewModel) {
        val row = itemList.indexOf(model) / view.spanCount()
        val payloads = arrayListOf<Any>()
        view.notifyRowPayloadChanged(row, payloads)
    }

    fun bindViewHolder2(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder is ItemCellViewHolder) {
            val weeklyRankCellViewModel =
                itemList.chunked(view.spanCount()).getOrNull(i) ?: return
            holder.bind(weeklyRankCellViewModel, ItemDecorationType.NONE, CellListType.TILE, view.spanCount())
        }
    }

    fun bindViewHolderWithPayloads(holder: RecyclerView.ViewHolder, i: Int, payloads: MutableList<Any>) {
        LogUtils.logMessage("ReadFinishedRecommendPresenter : bindViewHolder() payloads = $payloads")
        if (holder is ItemCellViewHolder) {
            val weeklyRankCellViewModel =
                itemList.chunked(view.spanCount()).getOrNull(i) ?: return
            holder.bindPayloads(weeklyRankCellViewModel, CellListType.TILE)
        }
    }

    fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ItemCellViewHolder(parent, this)
    }

    fun dispose() {
        disposable.dispose()
    }

    // Number of rows, each row holding spanCount() cells
    fun getRowCount(): Int {
        // Ceiling division: 7 items with spanCount 3 give (7 + 2) / 3 = 3 rows.
        return (itemList.size + (view.spanCount() - 1)) / view.spanCount()
    }

    /**
     * Both callers pass the item title here. Nothing is shown unless the parent is a BaseFragment.
     */
    private fun showPurchaseDialogInternal(price: String?) {
        (view.parentFragment as? BaseFragment)?.let { parent ->
            if (displayWellaLioInfoUseCase.isLoggedIn()) {
                if (!displayWellaLioInfoUseCase.isBrowserReadDialogSkipped()) {
                    view.showDialog(
                        DialogComponent.newInstance("N0022"), parent
                    )
                } else {
                    showPointBalanceMessage()
                }
            } else {
                view.showDialog(
                    DialogComponent.newInstance("N0076", price), parent
                )
            }
        }
    }

    private fun showPointBalanceMessage() {
        // The app version without dots, e.g. "3.12.0" becomes "3120"; a version with other
        // characters opens no browser.
        val pointBalance = displayWellaLioInfoUseCase.getAppVersion().replace(".", "")
        if (TextUtils.isDigitsOnly(pointBalance)) {
            String.format(
                UrlProvider.getViewerOpenUrl(),
                currencyUnit,
                pointBalance.toLong()
            ).let {
                view.openBrowser(it)
            }
        }
        // Runs whether or not the browser was opened.
        restoreSavedSelection()
    }

    private fun showDownloadCancelConfirm(downloadId: DownloadId?, category: String?) {
        LogUtils.logMessage("showDownloadCancelDialog")
        // downloadJob stays set until onDialogNegativeClick clears it, so a second cancel dialog
        // is not stacked while one is pending.
        if (downloadId != null && downloadJob == null) {
            downloadJob = downloadId
            val dialog = DialogComponent.newInstance("N0007", category)
            view.parentFragment?.let {
                if (it is BaseFragment) {
                    view.showDialog(dialog, it)
                }
            }
        }
    }

    private fun showDownloadErrorDialogInternal(category: String?) {
        val dialog = DialogComponent.newInstance("N0008", category)
        view.parentFragment?.let {
            if (it is BaseFragment) {
                view.showDialog(dialog, it)
            }
        }
    }

    private fun startPurchase() {
        val item = selectedItem ?: return
        val aid = item.aid ?: return

        DownloadUseCase.isDownloading(aid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // The downloading state is checked again here so a running download is not
                    // started twice; a failed check starts the download anyway.
                    if (!it.first) {
                        // The startDownload subscription is not added to disposable, so dispose()
                        // does not stop it.
                        selectedItem?.let { selectItem ->
                            selectItem.aid?.let { model2Data ->
                                downloadUseCase.startDownload(listOf(model2Data))
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(
                                        {},
                                        { th -> LogUtils.printError(th) }
                                    )
                            }

                        }
                        itemList.find { it.aid?.value == selectedItem?.aid?.value }?.let {
                            it.downloadState = DownloadItem.DownloadState.DOWNLOAD
                            updateItemPosition(it)
                        }
                    } else {
                        showDownloadCancelConfirm(it.second?.downloadId, selectedItem?.title)
                    }
                },
                {
                    selectedItem?.let { selected ->
                        selected.aid?.let {
                            downloadUseCase.startDownload(listOf(it))
                                .subscribeOn(Schedulers.io())
                                .subscribe(
                                    {},
                                    { th -> LogUtils.printError(th) }
                                )
                        }
                    }
                    itemList.find { it.aid?.value == selectedItem?.aid?.value }?.let {
                        it.downloadState = DownloadItem.DownloadState.DOWNLOAD
                        updateItemPosition(it)
                    }
                }
            )
            .let { disposable.add(it) }
    }

    private fun updateItemPosition(model: ItemCellViewModel) {
        // A cell's row is its index divided by spanCount: index 7 with spanCount 3 is row 2.
        val row = itemList.indexOf(model) / view.spanCount()
        view.notifyRowChanged(row)
    }

    private fun dispatchCollectionResult() {
        // Needs both the aid and the KEY_COLLECTION_ID extra; without either, nothing is posted
        // and no download starts.
        val aid = selectedItem?.aid?.value ?: return
        val collectionId = selectedItem?.extras?.get(KEY_COLLECTION_ID) ?: return
        postNonBillingItemUseCase.post(aid, collectionId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { startPurchase() },
                { e ->
                    (view.parentFragment as? BaseFragment)?.let { parent ->
                        view.showErrorDialog(
                            e,
                            parent,
                            messageResId = R.string.dialog_message_confirm_network_error,
                            positiveButtonResId = R.string.dialog_button_ok
                        )
                    }
                }
            ).let { disposable.add(it) }
    }

    fun showTopBar() {
        view.headerText()?.let {
            view.showHeader(it)
        }
    }

    // Items with a non-zero price are downloaded directly, others are checked first
    private fun handlePriceAction() {
        // KEY_PRICE must hold an integer string, since toInt() throws otherwise; a missing value
        // or "0" goes to checkPurchaseStatus.
        val category = selectedItem?.extras?.get(KEY_PRICE)
        if (category != null && category.toInt() != 0) {
            startPurchase()
        } else {
            checkPurchaseStatus()
        }
    }

    private fun checkPurchaseStatus() {
        val item = selectedItem ?: return
        val aid = item.aid ?: return

        DownloadUseCase.isInBookshelf(aid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Items already in the bookshelf are downloaded directly; otherwise, or if the
                    // lookup fails, the item is first posted with its collection id.
                    if (it) {
                        startPurchase()
                    } else {
                        dispatchCollectionResult()
                    }
                },
                { dispatchCollectionResult() }
            )
            .let { disposable.add(it) }
    }

    private fun restoreSavedSelection() {
        // Logged-out users get no timeline entry; logged-in users get the currencyUnit item marked
        // NotYetRead with the browser reader.
        if (!displayWellaLioInfoUseCase.isLoggedIn()) return
        updateTimelineWhenReadingUseCase.update(
            currencyUnit,
            BrowserStatus.ReadStatus.NotYetRead,
            readerType = BrowserStatus.ReaderType.Browser
        )
            .subscribeOn(Schedulers.io())
            .subscribe(
                {},
                { LogUtils.printError(it) }
            )
            .let { disposable.add(it) }
    }

    fun reloadRecommendItemsDefault(isLoadMore: Boolean = false) {
        monitorPerformanceUseCase.start(MonitorPerformanceUseCase.TraceType.READ_FINISHED_RECOMMEND)
        val aid = view.recommendBaseAid() ?: run {
            view.refreshList()
            return
        }

        // A first load shows 20 loading placeholders (flag true); a failed load leaves 20
        // placeholders with the flag false instead.
        if (!isLoadMore) {
            itemList.clear()
            repeat(20) {
                itemList.add(ItemCellViewModel.Placeholder.create(CellSource.READ_FINISHED, true))
            }
            view.refreshList()
        }

        val partList = mutableListOf<ItemCellViewModel>()
        disposable.add(getRecommendOtherItemUseCase.getRecommendItems(aid)
            .toObservable()
            .concatMap { displayWellaLioInfoUseCase.getProductItemInfoList(it) }
            .flatMapSingle { result ->
                val params = buildStoreParams(result.first)
                displayItemCellUseCase.createViewModel(result.first, result.second, params)
            }
            .map { listOf(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { loadedList ->
                    monitorPerformanceUseCase.stop(MonitorPerformanceUseCase.TraceType.READ_FINISHED_RECOMMEND)
                    if (isLoadMore) {
                        partList.addAll(loadedList)
                    } else {
                        // Placeholders are dropped before the loaded cells are appended, so they
                        // never mix with real items.
                        itemList = itemList.filterNot {
                            it is ItemCellViewModel.Placeholder
                        }.toMutableList()
                        itemList.addAll(loadedList)
                        // Rows are notified only after addAll, so indexOf finds each loaded cell.
                        loadedList.forEach {
                            updateItemPosition(it)
                        }
                        view.showLoadResult(true)
                    }
                },
                {
                    monitorPerformanceUseCase.cancel(MonitorPerformanceUseCase.TraceType.READ_FINISHED_RECOMMEND)
                    itemList.clear()
                    repeat(20) {
                        itemList.add(
                            ItemCellViewModel.Placeholder.create(CellSource.READ_FINISHED, false)
                        )
                    }
                    view.showLoadResult(false)
                    view.refreshList()
                },
                {
                    // On refresh the finished list replaces the whole list only here, so the old
                    // cells stay visible until loading completes.
                    if (isLoadMore) {
                        itemList.clear()
                        itemList.addAll(partList)
                        view.refreshList()
                    }
                    view.finishLoading()
                }
            ))
    }

    /**
     * Keys are added only for non-null fields: itemIdCid "c1" with no promotionPrice gives a map
     * with just KEY_COLLECTION_ID.
     */
    fun buildStoreParams(store: GetRecommendResponse.Store): Map<String, String> {
        val params = mutableMapOf<String, String>()
        store.itemIdCid?.let {
            params[KEY_COLLECTION_ID] = it
        }
        store.promotionPrice?.let {
            params[KEY_PRICE] = it
        }
        return params
    }
}
