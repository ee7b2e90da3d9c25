/*
 * Shows a grid of recommended items after a book is finished and handles taps on its cells.
 * reloadRecommendItemsDefault first fills itemList with placeholder cells and then replaces them
 * with cells built from the recommendation stream. The RecyclerView reads itemList through
 * bindViewHolder, one row of getColumnCount() cells per adapter position. Selecting a cell stores
 * it in selectedItem, and the download path runs handlePriceAction, then checkPurchaseStatus or
 * dispatchCollectionResult, and finally startPurchase. The browser path sets currencyUnit before
 * showPointBalanceMessage builds the viewer URL and restoreSavedSelection updates the timeline
 * from that same value.
 */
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

/**
 * Implements ItemCellListener so the ItemCellViewHolder made in createViewHolder reports cell
 * events back here. The fragment supplies the aid, the column count and the parent fragment that
 * dialogs need, and it receives every redraw.
 */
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
         * These are the extras keys under which buildStoreParams stores the store's itemIdCid and
         * promotionPrice. The click handlers, handlePriceAction and dispatchCollectionResult read
         * them back.
         */
        private const val KEY_COLLECTION_ID = "key_finished_recommend_collection_id"
        private const val KEY_PRICE = "key_finished_recommend_price"
    }

    /**
     * Flat list of cells in which grid row r holds indexes r*columns up to (r+1)*columns-1. With 3
     * columns, index 7 is in row 2. The list is reassigned, not only mutated, when placeholders
     * are filtered out.
     */
    private var itemList: MutableList<ItemCellViewModel> = mutableListOf()
    private val disposable = CompositeDisposable()

    /**
     * This is the cell that later dialog callbacks and the purchase steps act on. onItemClicked
     * and onItemSelected set it, and nothing here clears it.
     */
    private var selectedItem: ItemCellViewModel? = null
    /**
     * Empty until onItemDetailClicked stores an aid in it. Until then, showPointBalanceMessage and
     * restoreSavedSelection would pass the empty value.
     */
    private var currencyUnit: String = ""
    /**
     * Blocks a second wishlist toggle while one request is in flight. Both callbacks of
     * onItemSelected also set it back to true.
     */
    private var isReady = true
    /**
     * Holds the id of the download whose cancel dialog is open. While it is non-null,
     * showDownloadCancelConfirm will not open another dialog, and onDialogNegativeClick clears it.
     */
    private var downloadJob: DownloadId? = null

    /**
     * Opens the detail dialog and passes an empty collection id when the cell has none. A cell
     * without an aid does nothing.
     */
    override fun onItemClicked(viewModel: ItemCellViewModel) {
        selectedItem = viewModel
        viewModel.aId?.value?.let { aid ->
            view.showItemDetailDialog(aid, viewModel.extras[KEY_COLLECTION_ID] ?: "")
        }
    }

    /**
     * Unlike a tap, a long click does nothing when the cell has no collection id, and it leaves
     * selectedItem unchanged.
     */
    override fun onItemLongClicked(viewModel: ItemCellViewModel) {
        val theme = (viewModel.extras)[KEY_COLLECTION_ID] ?: return
        viewModel.aId?.value?.let { itemId ->
            view.showItemDetailDialog(itemId, theme)
        }
    }

    /**
     * Checks whether this aid is already downloading before any other step. A failed check is
     * treated like "not downloading", so the flow continues rather than stopping.
     */
    override fun onItemSelected(viewModel: ItemCellViewModel) {
        selectedItem = viewModel
        val aid = viewModel.aId ?: return

        DownloadUseCase.checkDownloadingState(aid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // The first element of the pair tells whether a download is running, and the
                    // second carries its downloadId for the cancel dialog.
                    if (it.first) {
                        showDownloadCancelConfirm(it.second?.downloadId, viewModel.itemName)
                    } else if (manageCoachMarkUseCase.shouldShow(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)) {
                        showDownloadErrorDialogInternal(viewModel.itemName)
                    } else {
                        handlePriceAction()
                    }

                    isReady = true
                },
                {
                    if (manageCoachMarkUseCase.shouldShow(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)) {
                        showDownloadErrorDialogInternal(viewModel.itemName)
                    } else {
                        handlePriceAction()
                    }

                    isReady = true
                }
            )
            .let { disposable.add(it) }
    }

    /**
     * Updates optimistically: the cell is flipped and redrawn before the request runs. For
     * example, a cell with isWishlisted=false becomes true and addWishlist is called. If that call
     * fails, the cell goes back to false and is redrawn.
     */
    override fun onItemCheckChanged(viewModel: ItemCellViewModel, isWishlisted: Boolean) {
        if (!isReady) return
        val aid = viewModel.aId?.value ?: return
        isReady = false
        viewModel.isWishlisted = isWishlisted
        updateItemPosition(viewModel)
        (if (isWishlisted) {
            // The analytics event is sent only for adds and before the request, so it is sent even
            // when the add later fails.
            analyticsUseCase.sendAddWishlistEvent(view.getEventScreenId())
            addWishlistUseCase.addWishlist(aid)
        } else {
            deleteWishlistUseCase.deleteWishlist(aid)
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isReady = true }, {
                LogUtils.printError(it)
                viewModel.isWishlisted = !isWishlisted
                updateItemPosition(viewModel)
                isReady = true
            })
            .let { disposable.add(it) }
    }

    override fun onItemDetailClicked(viewModel: ItemCellViewModel) {
        LogUtils.logMessage("ReadFinishedRecommendPresenter#onClickRead")
        val aid = viewModel.aId
        if (aid == null) {
            LogUtils.logMessage("ReadFinishedRecommendPresenter#onClickRead aid=null")
            return
        }
        // A stored item found by this lookup is opened in the reader unless its deviceId takes the
        // browser route.
        itemUseCase.queryItemByAid(aid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Items delivered as "Br001" are not opened in the reader; their aid is kept in
                    // currencyUnit for the browser URL and the timeline update.
                    if (it.deviceId == "Br001") {
                        currencyUnit = it.aid.value
                        showPurchaseDialogInternal(it.contentsName)
                    } else {
                        view.sendItemToReader(it)
                    }
                },
                {
                    // Only an empty result, meaning no local record, leads to the purchase dialog,
                    // and the aid and name then come from the cell. Other errors are only logged.
                    if (it is EmptyResultSetException) {
                        currencyUnit = aid.value
                        showPurchaseDialogInternal(viewModel.itemName)
                    }
                    LogUtils.printError(it)
                }
            )
            .let { disposable.add(it) }
    }

    /**
     * STOP cancels the recorded download and puts the selected cell back to NORMAL. Every negative
     * action clears downloadJob, so a later cancel dialog can open again.
     */
    fun onDialogNegativeClick(action: DialogAction?) {
        if (action == DialogAction.STOP) {
            downloadJob?.let {
                downloadUseCase.cancelDownload(it)
                    .subscribe({}, { e -> LogUtils.printError(e) })
            }

            // The cell is matched by aid value, not by identity, so the match still works after
            // itemList is rebuilt.
            itemList.find { it.aId?.value == selectedItem?.aId?.value }?.let {
                it.downloadState = DownloadItem.DownloadState.NORMAL
                updateItemPosition(it)
            }
        }

        downloadJob = null
    }

    fun onDownloadDialogPositiveClick(isCheckBoxChecked: Boolean, itemCategory: Int, action: DialogAction?) {
        // Only the DOWNLOAD action continues the purchase path. The checkbox turns off the coach
        // mark only when the dialog for itemCategory is its target dialog.
        if (action == DialogAction.DOWNLOAD) {
            handlePriceAction()
        }

        if (manageCoachMarkUseCase.isTargetDialog(itemCategory, ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD) && isCheckBoxChecked) {
            manageCoachMarkUseCase.disable(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)
        }
    }

    fun onRefresh() {
        // Passing true keeps the current cells visible during the reload and swaps the list only
        // when the stream completes.
        reloadRecommendItemsDefault(true)
    }

    fun onBrowserDialogPositiveClick(isCheckBoxChecked: Boolean, action: DialogAction?) {
        if (action == DialogAction.READ_ON_BROWSER) {
            // READ_ON_BROWSER opens the viewer URL. A checked box makes showPurchaseDialogInternal
            // skip the N0022 confirmation from then on.
            showPointBalanceMessage()
        }
        if (isCheckBoxChecked) {
            displayWellaLioInfoUseCase.setIgnoreShowBrowserConfirm()
        }
    }

    fun onDialogPositiveClick(action: DialogAction?) {
        if (action == DialogAction.READ_ON_BROWSER) {
            showPointBalanceMessage()
        }
    }

    /**
     * Loads only when itemList is empty, so returning to the screen does not reload items already
     * shown.
     */
    fun loadIfEmpty() {
        if (itemList.isEmpty()) {
            reloadRecommendItemsDefault()
            showTopBar()
            view.refreshAdapter()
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
        // Finds the cell by its aid string. A null aid, an unknown aid or a status other than the
        // three handled here changes nothing.
        when (downloadItemStatus) {
            DownloadItemStatus.DOWNLOADING -> {
                if (aid != null && downloadProgressRate != null) {
                    itemList.find { it.aId?.value.equals(aid) }?.let { cellViewModel ->
                        cellViewModel.downloadState = DownloadItem.DownloadState.DOWNLOAD
                        // The full row redraw applies the DOWNLOAD state before updateListProgress
                        // redraws the progress value.
                        updateItemPosition(cellViewModel)
                        cellViewModel.downloadProgress = downloadProgressRate
                        updateListProgress(cellViewModel)
                    }
                }
            }

            DownloadItemStatus.COMPLETE -> {
                if (aid == null) return
                val cellViewModel = itemList.find { it.aId?.value == aid } ?: return
                cellViewModel.buttonType =
                    when (displayItemCellUseCase.downloadedStorageType(filePath)) {
                        StorageUtil.DownloadStorageType.DOWNLOADED_EXTERNAL -> ItemCellButtonType.ReadExternal()
                        else -> ItemCellButtonType.Read()
                    }
                updateItemPosition(cellViewModel)
            }

            DownloadItemStatus.ERROR -> {
                if (aid == null) return
                itemList.find { it.aId?.value == aid }?.let {
                    it.downloadState = DownloadItem.DownloadState.ERROR
                    updateItemPosition(it)
                }
            }

            else -> {}
        }
    }

    /**
     * Resets the cell's button to a fresh Download state so the item can be fetched again.
     */
    fun markItemAsDownloadable(aid: String) {
        itemList.find { it.aId?.value == aid }?.let { cellViewModel ->
            cellViewModel.buttonType = ItemCellButtonType.Download(DownloadItem.DownloadState.NORMAL)
            updateItemPosition(cellViewModel)
        }
    }

    fun updateListProgress(model: ItemCellViewModel) {
        // Computes the row the same way as updateItemPosition and redraws it through the payload
        // path, which bindViewHolderWithPayloads handles.
        val row = itemList.indexOf(model) / view.getColumnCount()
        val payloads = arrayListOf<Any>()
        view.refreshItemWithPayloads(row, payloads)
    }

    fun bindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder is ItemCellViewHolder) {
            val weeklyRankCellViewModel =
                itemList.chunked(view.getColumnCount()).getOrNull(i) ?: return
            holder.bindViewModels(weeklyRankCellViewModel, ItemDecorationType.NONE, CellListType.TILE, view.getColumnCount())
        }
    }

    fun bindViewHolderWithPayloads(holder: RecyclerView.ViewHolder, i: Int, payloads: MutableList<Any>) {
        LogUtils.logMessage("ReadFinishedRecommendPresenter : bindViewHolder() payloads = $payloads")
        if (holder is ItemCellViewHolder) {
            val weeklyRankCellViewModel =
                itemList.chunked(view.getColumnCount()).getOrNull(i) ?: return
            // Reuses the same row lookup but only refreshes the download progress, leaving the
            // rest of the binding alone.
            holder.refreshDownloadProgress(weeklyRankCellViewModel, CellListType.TILE)
        }
    }

    fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ItemCellViewHolder(parent, this)
    }

    fun dispose() {
        // Ends every subscription added to the shared CompositeDisposable. Later additions to it
        // are disposed at once.
        disposable.dispose()
    }

    // Number of rows, each row holding spanCount() cells
    fun getPageCount(): Int {
        // Worked example: 7 items with 3 columns gives (7 + 2) / 3 = 3 rows, a ceiling division
        // that counts a partly filled last row.
        return (itemList.size + (view.getColumnCount() - 1)) / view.getColumnCount()
    }

    /**
     * Shows nothing unless the parent fragment is a BaseFragment. A logged-in user sees N0022
     * unless they opted out, in which case the URL opens directly. A logged-out user sees N0076
     * with the given name.
     */
    private fun showPurchaseDialogInternal(price: String?) {
        (view.parentFragment as? BaseFragment)?.let { parent ->
            if (displayWellaLioInfoUseCase.isLoggedIn()) {
                if (!displayWellaLioInfoUseCase.isIgnoreShowBrowserConfirm()) {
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
        // Removes the dots from the version string, so "1.2.3" becomes 123 in the URL. The URL is
        // built only when the rest is all digits, and restoreSavedSelection runs either way.
        val pointBalance = displayWellaLioInfoUseCase.getApplicationVersion().replace(".", "")
        if (TextUtils.isDigitsOnly(pointBalance)) {
            String.format(
                UrlProvider.getViewerOpenUrl(),
                currencyUnit,
                pointBalance.toLong()
            ).let {
                view.openUrl(it)
            }
        }
        restoreSavedSelection()
    }

    private fun showDownloadCancelConfirm(downloadId: DownloadId?, category: String?) {
        LogUtils.logMessage("showDownloadCancelDialog")
        // Does nothing when there is no id or a cancel dialog is already pending. Recording the id
        // lets STOP in onDialogNegativeClick cancel that download.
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

    /**
     * Checks the download state again before adding to the queue. An idle item, or a failed check,
     * queues the aid and marks the cell DOWNLOAD. A running download opens the cancel confirmation
     * instead.
     */
    private fun startPurchase() {
        val item = selectedItem ?: return
        val aid = item.aId ?: return

        DownloadUseCase.checkDownloadingState(aid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (!it.first) {
                        selectedItem?.let { selectItem ->
                            selectItem.aId?.let { model2Data ->
                                downloadUseCase.addDownloadListByAids(listOf(model2Data))
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(
                                        {},
                                        { th -> LogUtils.printError(th) }
                                    )
                            }

                        }
                        itemList.find { it.aId?.value == selectedItem?.aId?.value }?.let {
                            it.downloadState = DownloadItem.DownloadState.DOWNLOAD
                            updateItemPosition(it)
                        }
                    } else {
                        showDownloadCancelConfirm(it.second?.downloadId, selectedItem?.itemName)
                    }
                },
                {
                    selectedItem?.let { selected ->
                        selected.aId?.let {
                            downloadUseCase.addDownloadListByAids(listOf(it))
                                .subscribeOn(Schedulers.io())
                                .subscribe(
                                    {},
                                    { th -> LogUtils.printError(th) }
                                )
                        }
                    }
                    itemList.find { it.aId?.value == selectedItem?.aId?.value }?.let {
                        it.downloadState = DownloadItem.DownloadState.DOWNLOAD
                        updateItemPosition(it)
                    }
                }
            )
            .let { disposable.add(it) }
    }

    private fun updateItemPosition(model: ItemCellViewModel) {
        // Integer division maps an index to its row. An index of -1, for a model no longer in the
        // list, gives row 0 when there is more than one column.
        val row = itemList.indexOf(model) / view.getColumnCount()
        view.refreshItem(row)
    }

    /**
     * Needs both the aid and the collection id from extras, and does nothing if either is missing.
     * A successful post continues to startPurchase, and a failure shows the network error dialog.
     */
    private fun dispatchCollectionResult() {
        val aid = selectedItem?.aId?.value ?: return
        val collectionId = selectedItem?.extras?.get(KEY_COLLECTION_ID) ?: return
        postNonBillingItemUseCase.postNonBillingItem(aid, collectionId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { startPurchase() },
                { e ->
                    (view.parentFragment as? BaseFragment)?.let { parent ->
                        view.showApiErrorDialog(
                            e,
                            parent,
                            messageStringId = R.string.dialog_message_confirm_network_error,
                            buttonStringId = R.string.dialog_button_ok
                        )
                    }
                }
            ).let { disposable.add(it) }
    }

    /**
     * Sets the subtitle only when the fragment supplies a contents name.
     */
    fun showTopBar() {
        view.getContentsName()?.let {
            view.setSubTitle(it)
        }
    }

    // Items with a non-zero price are downloaded directly, others are checked first
    private fun handlePriceAction() {
        // For example, a price of "300" goes to startPurchase, while "0" or no price goes to
        // checkPurchaseStatus.
        val category = selectedItem?.extras?.get(KEY_PRICE)
        if (category != null && category.toInt() != 0) {
            startPurchase()
        } else {
            checkPurchaseStatus()
        }
    }

    private fun checkPurchaseStatus() {
        val item = selectedItem ?: return
        val aid = item.aId ?: return

        // The item counts as purchased unless unPurchaseFlg is 1. A flag of 1, or a failed lookup,
        // posts the item through dispatchCollectionResult before startPurchase runs.
        itemUseCase.getTargetItem(aid).map { it.unPurchaseFlg != 1 }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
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

    /**
     * Logged-in users only: marks the item in currencyUnit as not yet read and as read on the
     * browser.
     */
    private fun restoreSavedSelection() {
        if (!displayWellaLioInfoUseCase.isLoggedIn()) return
        updateTimelineWhenReadingUseCase.updateTimelineWhenReading(
            currencyUnit,
            BrowserStatus.ReadingStatus.NotYetRead,
            readOnBrowser = BrowserStatus.ReadOnBrowserStatus.Browser
        )
            .subscribeOn(Schedulers.io())
            .subscribe(
                {},
                { LogUtils.printError(it) }
            )
            .let { disposable.add(it) }
    }

    fun reloadRecommendItemsDefault(isLoadMore: Boolean = false) {
        // Starts the trace that the first emitted cell stops, or that an error cancels.
        monitorPerformanceUseCase.start(MonitorPerformanceUseCase.TraceType.READ_FINISHED_RECOMMEND)
        // Without an aid, only the adapter is redrawn and no request is made.
        val aid = view.getAid() ?: run {
            view.refreshAdapter()
            return
        }

        // On a first load, 20 placeholders created with true appear at once, before any network
        // result arrives.
        if (!isLoadMore) {
            itemList.clear()
            repeat(20) {
                itemList.add(ItemCellViewModel.Placeholder.create(CellSource.READ_FINISHED, true))
            }
            view.refreshAdapter()
        }

        // During a refresh, new cells collect here, so the grid keeps showing the old cells until
        // onComplete swaps them in.
        val partList = mutableListOf<ItemCellViewModel>()
        disposable.add(getRecommendOtherItemUseCase.fetchRecommendMoreList(aid)
            .toObservable()
            .concatMap { displayWellaLioInfoUseCase.getBookInfo(it) }
            .flatMapSingle { result ->
                val params = buildStoreParams(result.first)
                // requireNotNull throws when the book info is missing. That routes the stream to
                // the error handler, which replaces the list with disabled placeholders.
                displayItemCellUseCase.createReadFinishedCell(result.first, requireNotNull(result.second), params.toMutableMap())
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
                        // Each emission on a first load drops placeholders. After the first cell
                        // arrives none remain, so that cell replaces all 20.
                        itemList = itemList.filterNot {
                            it is ItemCellViewModel.Placeholder
                        }.toMutableList()
                        itemList.addAll(loadedList)
                        loadedList.forEach {
                            updateItemPosition(it)
                        }
                        view.setScrollEnabled(true)
                    }
                },
                {
                    monitorPerformanceUseCase.cancel(MonitorPerformanceUseCase.TraceType.READ_FINISHED_RECOMMEND)
                    // Any error, even during a refresh, replaces the list with 20 placeholders
                    // created with false and turns off scrolling.
                    itemList.clear()
                    repeat(20) {
                        itemList.add(
                            ItemCellViewModel.Placeholder.create(CellSource.READ_FINISHED, false)
                        )
                    }
                    view.setScrollEnabled(false)
                    view.refreshAdapter()
                },
                {
                    // Completion swaps in the refreshed cells when reloading, and in both modes
                    // scrolls back to the top. It is not reached after an error.
                    if (isLoadMore) {
                        itemList.clear()
                        itemList.addAll(partList)
                        view.refreshAdapter()
                    }
                    view.postScrollToTop()
                }
            ))
    }

    /**
     * Adds only the fields that are non-null, so a missing key later means "absent" to
     * handlePriceAction and dispatchCollectionResult.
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
