/*
 * Drives a tiled recommendation list: it loads cells for one ViewType and category, keeps them in
 * one flat list, maps that list onto RecyclerView rows, and reacts to the download, heart and read
 * actions of each cell. dispatchLoad sends the two box types to loadRecommendItems, which requests
 * four offset pages, and the store types to loadStores, which fetches stores and then their
 * product info in 25-store chunks. Both hand each finished page to appendItems and end in
 * onLoadComplete or applyLoadedItemsError. The loading flag, the clickable gate and the selected,
 * pending and active-download fields are shared between these flows and the dialog-result
 * callbacks the fragment forwards. setViewType has to run first, since it stores the category,
 * view type, safe-search flag and header offset that row mapping and reloadCurrentItems read. The
 * nested classes form a chunked page loader with timing logs, built on the same appendItems and
 * onLoadComplete calls.
 */
package app.recommend2

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import androidx.room.rxjava3.EmptyResultSetException
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellButtonType
import com.lanretix.android.lismobookstore.domain.enums.view.ItemCellElement
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewHolder
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.wellaLio.view.WellaLioInfoFragment
import app.usecase2.PostNonBillingItemUseCase
import app.dialog.DialogAction
import app.preference.PreferenceKeys
import app.model2.DownloadId
import app.type.CellListType
import app.type.CellSource
import app.type.ItemDecorationType
import app.model.ViewType
import app.cell.listener.ItemCellListener
import app.model.DownloadItem
import app.model.BrowserStatus
import wellaLio.RankingViewHolder
import app.repository.PreferenceRepository
import rxutil.RxUtil
import app.usecase.AddWishlistUseCase
import app.usecase.AnalyticsEvent
import app.usecase.AnalyticsEvent.AnalyticsEventName
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DeleteWishlistUseCase
import app.usecase.DisplayWellaLioInfoUseCase
import app.usecase.DownloadItemStatus
import app.usecase.GetWishlistUseCase
import app.usecase.ItemUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.ManageCoachMarkUseCase.CoachMarkType
import app.usecase.MonitorPerformanceUseCase
import app.usecase.MonitorPerformanceUseCase.Screen
import app.usecase.RecyclerViewBinder as OnScrollListener
import app.usecase.UpdateTimelineWhenReadingUseCase
import app.util.LogUtils
import app.util.StorageUtil
import app.util.UrlProvider
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import analytics.PairListFilter
import analytics.TimingLogger
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.jvm.internal.Ref
import org.chromium.base.ThreadUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.kotlin.toObservable

/**
 * createViewHolder passes this presenter to every ItemCellViewHolder, so the onItem overrides
 * below receive the taps of all item cells in the list.
 */
class WellaLioPresenter(
    private val view: WellaLioInfoFragment,
    val displayWellaLioInfoUseCase: DisplayWellaLioInfoUseCase,
    private val getWishlistUseCase: GetWishlistUseCase,
    private val addWishlistUseCase: AddWishlistUseCase,
    private val deleteWishlistUseCase: DeleteWishlistUseCase,
    val displayItemCellUseCase: DisplayItemCellUseCase,
    private val itemUseCase: ItemUseCase,
    private val postNonBillingItemUseCase: PostNonBillingItemUseCase,
    private val downloadUseCase: DownloadUseCase,
    private val updateTimelineWhenReadingUseCase: UpdateTimelineWhenReadingUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsUseCase: AnalyticsEvent,
    private val analyticsEventUseCase: AnalyticsEventUseCase,
    private val preferenceRepository: PreferenceRepository
) : ItemCellListener {

    private val className = RecommendTabPresenter::class.simpleName
    /**
     * Holds most subscriptions of loads, wishlist, read and purchase calls; clearSubscriptions
     * clears it, and the nested chunked loaders stop between chunks once the container they were
     * given is empty.
     */
    private val disposables = CompositeDisposable()
    /**
     * Cell that the download and purchase paths act on. It is set by onItemClicked, and by
     * onItemSelected when no download is running. It is read again when a dialog result arrives,
     * so it must stay set until then.
     */
    private var selectedItem: ItemCellViewModel? = null
    /**
     * Cell tapped while its download was already running; onLifecycleStop resets its download
     * state to NORMAL if the cancel dialog returns STOP.
     */
    private var pendingItem: ItemCellViewModel? = null
    /**
     * Store list from the last store fetch. A non-empty value lets loadStores skip the request, an
     * empty list counts as no cache, and setViewType nulls it only when the safe-search preference
     * changes.
     */
    private var cachedStores: List<GetRecommendResponse.Store>? = null
    /**
     * Read by storeFilter and productFilter on every call and sent inverted with ranking requests;
     * only setViewType assigns it, from the stored preference.
     */
    private var safeSearchEnabled: Boolean = false
    /**
     * True for RANKING_BOX and FREE_RANKING. Adapter position 0 is then a ranking header row, so
     * each item row sits one position lower; adjustPositionForModel, updateRowProgress,
     * bindViewHolder, bindViewHolderPayloads and getRowCount all apply this shift.
     */
    private var hasHeaderOffset: Boolean = false
    /**
     * Download id of the open cancel dialog; while it is set, showDownloadCancelDialog opens no
     * second dialog, and onLifecycleStop clears it on every result.
     */
    private var activeDownload: DownloadId? = null
    /**
     * Set when a download is stopped from the dialog, so that the next DOWNLOADING status is
     * dropped once instead of marking the cell as downloading again.
     */
    private var paused: Boolean = false
    /**
     * True from the start of a load until onLoadComplete, applyLoadedItemsError or
     * clearSubscriptions; setViewType and reloadCurrentItems start no load while it is set.
     */
    private var loading: Boolean = false
    private var categoryId: Int? = null
    private var viewType: ViewType = ViewType.FOR_YOU
    /**
     * Flat cell list in display order, cut into rows of getColumnCount() cells, so index 7 with 3
     * columns sits in row 2. onLoadComplete, trimItems and removeHeaderItems replace the list
     * object rather than only mutating it, so a reference to an older list goes stale.
     */
    private var items: MutableList<ItemCellViewModel> = ArrayList()
    /**
     * One gate shared by onItemSelected, onItemCheckChanged and onItemDetailClicked: while a
     * request of any of them is in flight, taps on all three are ignored. Each success and error
     * callback sets it back to true.
     */
    private var clickable = true

    /**
     * Item id used by the browser-read URL and the timeline update. onItemDetailClicked sets it
     * before handleReadRequest, because the dialog results that later reach showPointsMessage
     * carry no id.
     */
    private var currentAid: String? = ""

    /**
     * セーフサーチ有効時、classTagCategories が 9〜13 を含む（または未設定の）ストア商品を除外
     */
    private val storeFilter: (GetRecommendResponse.Store) -> Boolean = { store ->
        val isRestricted = store.classTagCategories?.any { it in 9 until 14 } ?: true
        !(safeSearchEnabled && isRestricted)
    }

    /**
     * セーフサーチ有効時、assortTagCategoryId が 9〜13 の（または未設定の）商品を除外
     */
    private val productFilter: (ProductItemInfo) -> Boolean = { productInfo ->
        val isRestricted = productInfo.contentInfo?.assortTagCategoryId?.let { it.toInt() in 9 until 14 } ?: true
        !safeSearchEnabled || !isRestricted
    }

    /**
     * Sends the analytics event on every toggle of the heart tutorial checkbox, in either
     * direction; storing the choice is left to onHeartAdded.
     */
    private var tutorialCheckListener =
        CompoundButton.OnCheckedChangeListener { _, _ ->
            analyticsEventUseCase.send(AnalyticsEventName.RECOMMEND_LIST_NEVER_SHOW_DIALOG_TUTORIAL)
        }

    /**
     * Handed to the scroll helper by addScrollListener; each onScroll callback sends one scroll
     * analytics event.
     */
    private val scrollListener = object : OnScrollListener {
        override fun onScroll(recyclerView: RecyclerView) {
            analyticsEventUseCase.send(AnalyticsEventName.RECOMMEND_LIST_SCROLL)
        }
    }

    /**
     * Opens the browser-read URL and then records the read on the timeline. The app version with
     * its dots removed becomes the number in the URL: "1.2.3" gives 123. A version that is not all
     * digits after that, such as "1.2.3-beta", opens nothing, but the timeline update still runs.
     */
    private fun showPointsMessage() {
        val version = displayWellaLioInfoUseCase.getApplicationVersion().replace(".", "")
        if (TextUtils.isDigitsOnly(version)) {
            view.openUrl(
                String.format(
                    UrlProvider.authCheckUrl,
                    currentAid,
                    version.toLong()
                )
            )
        }
        updateTimelineWhenReading()
    }

    /**
     * Shown when a tapped cell is already downloading. It opens only for a known download id and
     * only when no cancel dialog is pending. Its result comes back through onLifecycleStop, which
     * cancels activeDownload.
     */
    private fun showDownloadCancelDialog(downloadId: DownloadId?, title: String?) {
        LogUtils.logMessage("showDownloadCancelDialog")
        if (downloadId != null && activeDownload == null) {
            activeDownload = downloadId
            val dialog = DialogComponent.newInstance("N0007", title)
            view.showDialog(dialog)
        }
    }

    /**
     * Confirmation shown before a download while the CONFIRM_DOWNLOAD coach mark is due; its
     * result returns through onConfirmDownloadEvent or onLifecycleDownload, which both call
     * startPurchaseOrDownload.
     */
    private fun showDownloadStartDialog(title: String?) {
        val dialog = DialogComponent.newInstance("N0008", title)
        view.showDialog(dialog)
    }

    /**
     * Requests the download of selectedItem and marks the cell as downloading at once, without
     * waiting for the request; progress and completion then arrive through
     * onDownloadStatusChanged. Nothing happens when no cell is selected or the cell has no id.
     */
    private fun startDownload() {
        val aid = selectedItem?.aId ?: return
        downloadUseCase.startDownload(listOf(aid), null, false, null)
            .subscribeOn(Schedulers.io())
            .subscribe({ }, { LogUtils.printError(it) })

        selectedItem?.run {
            downloadState = DownloadItem.DownloadState.DOWNLOAD
            view.resetList()
        }
    }

    /**
     * Notifies the adapter row holding the cell: index 7 with 3 columns is row 2, or position 3
     * under a ranking header.
     */
    private fun adjustPositionForModel(itemCellViewModel: ItemCellViewModel) {
        val row = items.indexOf(itemCellViewModel) / view.getColumnCount()
        // ヘッダー表示中は1行ずらす
        val position = if (hasHeaderOffset) row + 1 else row
        view.notifyItemChanged(position)
    }

    /**
     * Posts the free item for selectedItem and downloads only after the post succeeds; a failure
     * shows the network error dialog and starts no download. Without an item id or a collection id
     * in the cell's map, nothing is posted or downloaded.
     */
    private fun postNonBillingItem() {
        val aid = selectedItem?.aId?.value ?: return
        val collectionId = selectedItem?.map?.get("key_recommend_collection_id") ?: return
        postNonBillingItemUseCase.postNonBillingItem(aid, collectionId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { startDownload() },
                { error ->
                    view.showApiErrorDialog(
                        error,
                        messageStringId = R.string.dialog_message_confirm_network_error,
                        buttonStringId = R.string.dialog_button_ok
                    )
                }
            ).also {
                disposables.add(it)
            }
    }

    /**
     * Uses the same row formula as adjustPositionForModel but notifies through the view's payload
     * variant, which pairs with bindViewHolderPayloads to refresh only download progress.
     */
    private fun updateRowProgress(itemCellViewModel: ItemCellViewModel) {
        val row = items.indexOf(itemCellViewModel) / view.getColumnCount()
        val position = if (hasHeaderOffset) row + 1 else row
        view.notifyItemChangedWithPayloads(position, ArrayList<Any>())
    }

    /**
     * Records the item as read in the browser, for logged-in users only; errors are only logged,
     * and the subscription is kept in disposables.
     */
    private fun updateTimelineWhenReading() {
        if (!displayWellaLioInfoUseCase.isLoggedIn()) {
            return
        }

        updateTimelineWhenReadingUseCase.updateTimelineWhenReading(
            currentAid ?: "",
            BrowserStatus.ReadingStatus.NotYetRead,
            readOnBrowser = BrowserStatus.ReadOnBrowserStatus.Browser
        ).subscribeOn(Schedulers.io()).subscribe(
            { },
            { LogUtils.printError(it) }
        ).also {
            disposables.add(it)
        }
    }

    /**
     * Reached only from startPurchaseOrDownload, for cells whose price entry is 0.
     */
    private fun checkPurchaseStatus() {
        val aid = selectedItem?.aId ?: return
        // An item already on the shelf (found in the item table) is downloaded directly.
        itemUseCase.queryItemByAid(aid).map { true }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { isActivated ->
                    if (isActivated) {
                        startDownload()
                    } else {
                        postNonBillingItem()
                    }
                },
                {
                    // An item not on the shelf (the lookup fails) or a lookup error: the item is
                    // posted first and downloaded only if that post succeeds.
                    postNonBillingItem()
                }
            ).also {
                disposables.add(it)
            }
    }

    /**
     * Branches on the price stored by buildProductInfoParams: a price of 0 goes through the shelf
     * check and the free-item post, while any other price, or no price entry at all, downloads at
     * once. A cell built with no matching device entry therefore skips the post.
     */
    private fun startPurchaseOrDownload() {
        val price = selectedItem?.map?.get("key_recommend_price")
        if (price != null && price.toInt() == 0) {
            checkPurchaseStatus()
            return
        }
        startDownload()
    }

    /**
     * 同じ親に属する他のタブのセルのハート状態を更新
     */
    private fun updateFragmentItems(vm: ItemCellViewModel, isPrivileged: Boolean) {
        // Walks every fragment under the parent's child manager, this presenter's own fragment
        // included, so a heart change made in one tab shows in each tab that holds the same item
        // id; without a parent fragment nothing is updated.
        val fragments = view.parentFragment?.childFragmentManager?.fragments ?: return
        for (each in fragments) {
            if (vm.aId?.value != null && each is WellaLioInfoFragment) {
                // Tabs in the middle of a refresh are skipped and keep their old heart state until
                // they reload.
                if (!each.isUpdating()) {
                    val targetCell = each.items.firstOrNull { vm.aId == it.aId }
                    targetCell?.heart = isPrivileged
                    // Row of the matching cell in that tab, shifted for the header using this
                    // presenter's hasHeaderOffset.
                    var index = each.items.indexOf(targetCell) / each.getColumnCount()
                    if (hasHeaderOffset) {
                        index++
                    }
                    each.notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * Fills the list with column count × 100 placeholder cells, for example 300 with 3 columns,
     * disables scrolling and jumps to the top. appendItems strips them when the first real page
     * arrives, and onLoadComplete trims the list to at most 100 cells.
     */
    private fun showPlaceholders(source: CellSource, enabled: Boolean = true) {
        view.setScrollEnabled(false)
        items.clear()
        val count = view.getColumnCount() * 100
        for (i in 0 until count) {
            items.add(ItemCellViewModel.Placeholder.create(source, enabled))
        }
        view.scrollToTop()
        view.resetList()
    }

    /**
     * The checkbox listener only sends analytics; the dialog result reaches onHeartAdded, which
     * marks the coach mark as shown when the box was checked.
     */
    private fun showHeartTutorialDialog() {
        val dialog = DialogComponent.newInstance("N0039")
        dialog.setOnCheckedChangeListener(tutorialCheckListener)
        view.showDialog(dialog)
    }

    /**
     * Browser-read entry. A logged-in user gets a confirmation dialog until they ask not to see it
     * again, and after that the URL opens directly. A logged-out user gets a dialog with the book
     * title instead. The confirmation's result returns through onBrowserDialogResult or
     * onReadOnBrowser.
     */
    private fun handleReadRequest(bookTitle: String?) {
        if (displayWellaLioInfoUseCase.isLoggedIn()) {
            if (!displayWellaLioInfoUseCase.isIgnoreShowBrowserConfirm()) {
                view.showDialog(DialogComponent.newInstance("N0022"))
            } else {
                showPointsMessage()
            }
        } else {
            view.showDialog(DialogComponent.newInstance("N0076", bookTitle))
        }
    }

    /**
     * アイテム数
     */
    fun getItemCount(): Int {
        return this.items.size
    }

    /**
     * hasHeaderOffsetを考慮したIndex
     */
    fun adjustPosition(position: Int): Int {
        return if (position == 0 && hasHeaderOffset) {
            0
        } else {
            position
        }
    }

    /**
     * Returns the live list, not a copy; since loads replace the list object, callers must not
     * keep it across a load.
     */
    fun getItemList(): List<ItemCellViewModel> {
        return items
    }

    /**
     * Builds the string map stored on each product cell: the collection id when present, plus the
     * price read by startPurchaseOrDownload. A price of 0 is stored as it is. Otherwise the
     * promotion price of the "Dl001" device entry is stored after toInt(), and with no such entry
     * no price key is written.
     */
    fun buildProductInfoParams(
        productInfo: ProductItemInfo
    ): Map<String, String> {
        val params = mutableMapOf<String, String>()
        productInfo.collectionInfo?.collectionId?.let { params["key_recommend_collection_id"] = it }
        return when {
            productInfo.contentInfo?.price?.toInt() == 0 -> {
                params["key_recommend_price"] = productInfo.contentInfo?.price.toString()
                params
            }
            else -> {
                val deviceInfo = productInfo.contentInfo?.deviceInfoList?.find {
                    it.deviceId == "Dl001"
                }
                deviceInfo?.promotionPrice?.let {
                    params["key_recommend_price"] = it.toInt().toString()
                }
                params
            }
        }
    }

    /**
     * ランキング・読み放題のアイテムリストを取得
     */
    fun loadRecommendItems(
        id: Int,
        repository: ViewType,
        failSilent: Boolean
    ) {
        // Marks the load as running so setViewType and reloadCurrentItems do not start a second
        // one; completion and error both reset it.
        loading = true

        // Category 0 is requested as null, while the original id still goes to the completion and
        // error handlers, where getMonitorType reads it.
        val cat = if (id == 0) null else id

        // A silent reload collects new cells here and leaves the shown list untouched until
        // onLoadComplete swaps it in; a normal load appends straight to items over the
        // placeholders.
        val loadedItems = if (failSilent) ArrayList<ItemCellViewModel>() else null
        // 25件ずつ4回に分けて取得（最後は24件）
        val intervals = mutableListOf<Pair<Int, Int>>()
        for (i in 1..4) {
            // Each pair is the offset and the count of one request: (0, 25), (25, 25), (50, 25),
            // (75, 24), 99 products in all. The offset also seeds the rank, so the first cell of
            // the third request gets rank 51.
            intervals.add((i - 1) * 25 to (if (i == 4) -1 else 0) + 25)
        }

        // Only the two box types are handled here; dispatchLoad sends the store types to
        // loadStores.
        val singles = when (repository) {
            ViewType.RANKING_BOX -> {
                if (!failSilent) {
                    showPlaceholders(CellSource.RECOMMEND_RANKING)
                }
                // One Single per interval: the safe-search flag goes inverted to the server, and
                // productFilter filters the result again on the client. Cells are built with
                // blockingGet inside flatMap, so building runs on the thread that delivers the
                // page.
                intervals.map { range ->
                    displayWellaLioInfoUseCase.getRankingItemList(
                        ViewType.RANKING_BOX,
                        !safeSearchEnabled,
                        cat,
                        range.first,
                        range.second
                    )
                        .map { list -> list.filter(productFilter) }
                        .flatMap { list ->
                            val cells = list.mapIndexed { index, productInfo ->
                                displayItemCellUseCase.createRecommendRankingCell(
                                    productInfo,
                                    range.first + index + 1,
                                    isLoggedIn(),
                                    buildProductInfoParams(productInfo).toMutableMap()
                                ).blockingGet()
                            }
                            // Sets each cell's rank to the offset plus its position among the
                            // cells left after filtering, so ranks within one page have no gaps;
                            // onLoadComplete renumbers across pages.
                            cells.forEachIndexed { index, cell ->
                                (cell.elements.firstOrNull { it is ItemCellElement.Ranking } as? ItemCellElement.Ranking)
                                    ?.value = range.first + index + 1
                            }
                            // The second value is the number of products kept after filtering, not
                            // the number requested.
                            Single.just(cells to list.size)
                        }
                }
            }
            ViewType.UNLIMITED_BOX -> {
                if (!failSilent) {
                    showPlaceholders(CellSource.RECOMMEND_UNLIMITED)
                }
                intervals.map { range ->
                    displayWellaLioInfoUseCase.getRankingItemList(
                        ViewType.UNLIMITED_BOX,
                        !safeSearchEnabled,
                        cat,
                        range.first,
                        range.second
                    )
                        .map { list -> list.filter(productFilter) }
                        .flatMap { list ->
                            Single.just(
                                list.map {
                                    // Logged-out users get no button, as for the ranking cells.
                                    displayItemCellUseCase.createRecommendUnlimitedCell(
                                        it,
                                        !isLoggedIn(),
                                        buildProductInfoParams(it).toMutableMap()
                                    ).blockingGet()
                                } to list.size
                            )
                        }
                }
            }
            else -> return
        }

        // Runs the page Singles through the shared helper: each page result goes to appendItems, a
        // failure to applyLoadedItemsError, and completion to onLoadComplete with the silently
        // collected list, which is null for a normal load.
        RxUtil.subscribeSequentially(
            singles,
            disposables,
            WellaLioPresenter::class.java.simpleName,
            "getRankingItemList",
            4,
            true,
            AndroidSchedulers.mainThread(),
            Schedulers.io(),
            { result -> appendItems(id, repository, failSilent, result.first, loadedItems) },
            { error -> applyLoadedItemsError(id, repository, error, failSilent) },
            { onLoadComplete(id, repository, failSilent, loadedItems) }
        )
    }

    /**
     * ストア商品を取得 - ForYou用
     */
    fun loadForYouStores(categoryId: Int?): Single<List<GetRecommendResponse.Store>> {
        // Store fetch for FOR_YOU; storeFilter drops restricted stores only while safe search is
        // on.
        return displayWellaLioInfoUseCase.getWellaLio(ViewType.FOR_YOU, categoryId)
            .flatMap { stores -> Single.just(stores.filter(storeFilter)) }
    }

    /**
     * ストア商品を取得 - 無料型
     */
    fun fetchFreeStores(categoryId: Int?): Single<List<GetRecommendResponse.Store>> {
        return displayWellaLioInfoUseCase.getWellaLio(ViewType.FREE, categoryId)
            .flatMap { stores -> Single.just(stores.filter(storeFilter)) }
    }

    /**
     * Entry point for loads from setViewType and reloadCurrentItems. With failSilent at its
     * default of false, the load shows placeholders and error dialogs.
     */
    fun dispatchLoad(categoryId: Int, repository: ViewType, failSilent: Boolean = false) {
        when (repository) {
            ViewType.RANKING_BOX,
            ViewType.UNLIMITED_BOX -> {
                loadRecommendItems(categoryId, repository, failSilent)
            }
            else -> {
                loadStores(categoryId, repository, failSilent)
            }
        }
    }

    /**
     * ストア商品を取得 - 無料ランキング型
     */
    fun fetchFreeRankingStores(categoryId: Int?): Single<List<GetRecommendResponse.Store>> {
        return displayWellaLioInfoUseCase.getWellaLio(ViewType.FREE_RANKING, categoryId)
            .flatMap { stores -> Single.just(stores.filter(storeFilter)) }
    }

    /**
     * 店舗型（ForYou・セール・無料・無料ランキング）のセルを作成
     */
    private fun createStoreCell(
        viewType: ViewType,
        store: GetRecommendResponse.Store,
        productInfo: ProductItemInfo,
        params: Map<String, String>,
        rank: Int
    ): Single<ItemCellViewModel> = when (viewType) {
        ViewType.SALE -> displayItemCellUseCase.createRecommendSaleCell(store, productInfo, params.toMutableMap())
        ViewType.FREE -> displayItemCellUseCase.createRecommendFreeCell(store, productInfo, params.toMutableMap())
        // The free-ranking cell is built from the store and the rank only; the product info is not
        // passed on.
        ViewType.FREE_RANKING -> displayItemCellUseCase.createRecommendFreeRankingCell(store, rank, params.toMutableMap())
        else -> displayItemCellUseCase.createRecommendForYouCell(store, productInfo, params.toMutableMap())
    }

    /**
     * Store-level counterpart of buildProductInfoParams: it copies the store's collection id and
     * promotion price strings without conversion.
     */
    fun buildStoreInfoParams(
        store: GetRecommendResponse.Store
    ): Map<String, String> {
        val params = mutableMapOf<String, String>()
        store.itemIdCid?.let { params["key_recommend_collection_id"] = it }
        store.promotionPrice?.let { params["key_recommend_price"] = it }
        return params
    }

    /**
     * ForYou・セール・無料・無料ランキングのアイテムリストを取得
     */
    fun loadStores(
        id: Int,
        repository: ViewType,
        failSilent: Boolean
    ) {
        this.loading = true
        val cat = if (id == 0) null else id
        val loadedItems: MutableList<ItemCellViewModel>? = if (failSilent) ArrayList() else null
        val storesSingle = when (repository) {
            ViewType.FOR_YOU -> {
                if (!failSilent) {
                    showPlaceholders(CellSource.RECOMMEND_FOR_YOU)
                }
                // A non-empty cached list is reused without a request; a null or empty one
                // triggers a fetch whose result refills the cache.
                val stores = cachedStores
                if (stores != null && stores.isNotEmpty()) {
                    Single.just(stores)
                } else {
                    loadForYouStores(cat).flatMap { cachedStores = it; Single.just(it) }
                }
            }
            ViewType.SALE -> {
                if (!failSilent) {
                    showPlaceholders(CellSource.RECOMMEND_SALE)
                }
                val stores = cachedStores
                if (stores != null && stores.isNotEmpty()) {
                    Single.just(stores)
                } else {
                    fetchSaleStores(cat).flatMap { cachedStores = it; Single.just(it) }
                }
            }
            ViewType.FREE -> {
                if (!failSilent) {
                    showPlaceholders(CellSource.RECOMMEND_FREE)
                }
                val stores = cachedStores
                if (stores != null && stores.isNotEmpty()) {
                    Single.just(stores)
                } else {
                    fetchFreeStores(cat).flatMap { cachedStores = it; Single.just(it) }
                }
            }
            ViewType.FREE_RANKING -> {
                if (!failSilent) {
                    showPlaceholders(CellSource.RECOMMEND_FREE_RANKING)
                }
                val stores = cachedStores
                if (stores != null && stores.isNotEmpty()) {
                    Single.just(stores)
                } else {
                    fetchFreeRankingStores(cat).flatMap { cachedStores = it; Single.just(it) }
                }
            }
            else -> return
        }

        // Stores are fetched on the io scheduler and handled on the main thread, where the chunk
        // Singles are built and handed to the sequential helper.
        storesSingle
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { stores ->
                    if (stores.isEmpty()) {
                        // An empty store list ends the load at once, and the cleared list makes
                        // onLoadComplete show the empty area.
                        items.clear()
                        onLoadComplete(id, repository, failSilent, ArrayList())
                    } else {
                        // Every chunk's lambda shares this counter, so FREE_RANKING numbering runs
                        // on from one chunk into the next in the order the chunks are processed: a
                        // first chunk of 20 kept cells gets 1 to 20, and the next starts at 21.
                        var rank = 1
                        // Stores are looked up 25 at a time, so 60 stores make chunks of 25, 25
                        // and 10.
                        val singles = stores.chunked(25).map { chunk ->
                            displayWellaLioInfoUseCase.getBookInfoSingle(chunk)
                                // Stores without product info make no cell.
                                .map { pairs -> pairs.filter { it.second != null } }
                                .flatMap { infoList -> Single.just(infoList.filter { productFilter(it.second!!) }) }
                                .flatMap { infoList ->
                                    val cells = infoList.map { (store, productInfo) ->
                                        createStoreCell(
                                            repository,
                                            store,
                                            productInfo!!,
                                            buildProductInfoParams(productInfo),
                                            rank
                                        ).blockingGet()
                                    }
                                    // Only FREE_RANKING cells get sequential ranks. The rank
                                    // passed to createStoreCell above is the counter value before
                                    // this loop, and this loop sets the final values.
                                    if (repository == ViewType.FREE_RANKING) {
                                        cells.forEach { cell ->
                                            (cell.elements.firstOrNull { it is ItemCellElement.Ranking } as? ItemCellElement.Ranking)
                                                ?.value = rank++
                                        }
                                    }
                                    // As in loadRecommendItems, the count is of the stores kept
                                    // after both filters.
                                    Single.just(cells to infoList.size)
                                }
                        }

                        // Uses the same completion wiring as loadRecommendItems; errors from these
                        // chunks and from the store fetch both end in applyLoadedItemsError.
                        RxUtil.subscribeSequentially(
                            singles,
                            disposables,
                            WellaLioPresenter::class.java.simpleName,
                            "getWellaLio",
                            4,
                            true,
                            AndroidSchedulers.mainThread(),
                            Schedulers.io(),
                            { result -> appendItems(id, repository, failSilent, result.first, loadedItems) },
                            { error -> applyLoadedItemsError(id, repository, error, failSilent) },
                            { onLoadComplete(id, repository, failSilent, loadedItems) }
                        )
                    }
                },
                { error ->
                    applyLoadedItemsError(id, repository, error, failSilent)
                }
            ).also {
                disposables.add(it)
            }
    }

    /**
     * ストア商品を取得 - セール型
     */
    fun fetchSaleStores(categoryId: Int?): Single<List<GetRecommendResponse.Store>> {
        return displayWellaLioInfoUseCase.getWellaLio(ViewType.SALE, categoryId)
            .flatMap { stores -> Single.just(stores.filter(storeFilter)) }
    }

    /**
     * Puts a cell's button back to a normal download button and redraws its row; an id that is not
     * in the list is ignored.
     */
    fun resetDownloadButton(aid: String) {
        val item = items.firstOrNull { it.aId?.value == aid } ?: return
        item.button = ItemCellButtonType.Download(DownloadItem.DownloadState.NORMAL)
        adjustPositionForModel(item)
    }

    fun getTrackingPageId(): String {
        // This when has no else branch, so a new ViewType value fails to compile until
        // it is given a page id here.
        return when (viewType) {
            ViewType.RANKING_BOX,
            ViewType.FREE_RANKING -> "1030210023"
            ViewType.UNLIMITED_BOX -> "1030210024"
            ViewType.FOR_YOU -> "1030210014"
            ViewType.SALE -> "1030210021"
            ViewType.FREE -> "1030210020"
        }
    }

    /**
     * カテゴリ未指定（全て）の場合のみ計測対象の画面を返す
     */
    fun getMonitorType(viewType: ViewType, categoryId: Int?): Screen? {
        // Only category 0 is traced: null and every other id return null, so start, stop and
        // cancel of the trace are skipped. FREE_RANKING has no screen even for category 0.
        if (categoryId == null || categoryId != 0) return null

        return when (viewType) {
            ViewType.RANKING_BOX -> Screen.RECOMMEND_LIST_RANKING
            ViewType.UNLIMITED_BOX -> Screen.RECOMMEND_LIST_UNLIMITED
            ViewType.FOR_YOU -> Screen.RECOMMEND_LIST_FOR_YOU
            ViewType.SALE -> Screen.RECOMMEND_LIST_SALE
            ViewType.FREE -> Screen.RECOMMEND_LIST_FREE
            else -> null
        }
    }

    /**
     * 同じコレクションに属するセルのハート状態をお気に入りから再取得
     */
    fun updateHeart(aid: String, isChecked: Boolean) {
        // The given id must belong to a cell in this list, or nothing happens.
        val item = items.firstOrNull { it.aId?.value == aid } ?: return
        val collectionId = item.map["key_recommend_collection_id"]
        // A cell without a collection id takes the given state directly. With one, every cell
        // sharing that collection id re-reads its own wishlist state, so several items of one
        // collection update together.
        if (collectionId == null) {
            item.heart = isChecked
            adjustPositionForModel(item)
            return
        }
        val sameCollection = items.filter { it.map["key_recommend_collection_id"] == collectionId }
        sameCollection.toObservable()
            .flatMapSingle { cell ->
                Single.create<Pair<ItemCellViewModel, Boolean>> { emitter ->
                    val cellAid = cell.aId?.value
                    if (cellAid != null) {
                        // hasWishlist is called synchronously inside Single.create, on the io
                        // scheduler.
                        emitter.onSuccess(Pair(cell, getWishlistUseCase.hasWishlist(cellAid)))
                    } else {
                        // A cell without an id ends the whole stream with an error. Later cells
                        // keep their old heart state, and the completion callback that resets the
                        // list does not run.
                        emitter.onError(Throwable())
                    }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { (cell, inWishlist) -> cell.heart = inWishlist },
                { LogUtils.printError(it) },
                { view.resetList() }
            ).also {
                disposables.add(it)
            }
    }

    fun isLoggedIn(): Boolean {
        return displayWellaLioInfoUseCase.isLoggedIn()
    }

    /**
     * Maps an adapter position to a slice of items: with 3 columns and 7 items the rows are [0–2],
     * [3–5] and [6]. Under a ranking header, position 1 binds row 0; position 0, or a position
     * past the last row, binds nothing.
     */
    fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemCellViewHolder) {
            val rowItems = items.chunked(view.getColumnCount())
                .getOrNull(if (hasHeaderOffset) position - 1 else position) ?: return
            holder.bindViewModels(rowItems, ItemDecorationType.NONE, CellListType.TILE, view.getColumnCount())
        }
    }

    /**
     * Uses the same row mapping as bindViewHolder but only refreshes the download progress of the
     * row's cells.
     */
    fun bindViewHolderPayloads(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        if (holder is ItemCellViewHolder) {
            val rowItems = items.chunked(view.getColumnCount())
                .getOrNull(if (hasHeaderOffset) position - 1 else position) ?: return
            holder.refreshDownloadProgress(rowItems, CellListType.TILE)
            LogUtils.logMessage("WellaLioInfoPresenter : onBindViewHolder() payloads = $payloads")
        }
    }

    /**
     * Remembers the cell as selectedItem before opening its detail, so the download paths that
     * follow act on it.
     */
    override fun onItemClicked(viewModel: ItemCellViewModel) {
        this.selectedItem = viewModel
        viewModel.aId?.let {
            view.showItemDetail(it.value, viewModel.map["key_recommend_collection_id"])
        }
    }

    /**
     * Result of the browser confirmation. READ_ON_BROWSER opens the URL for currentAid. A checked
     * box stores the choice, whatever the action, so handleReadRequest skips the dialog from then
     * on.
     */
    fun onBrowserDialogResult(isChecked: Boolean, action: DialogAction?) {
        if (action == DialogAction.READ_ON_BROWSER) {
            showPointsMessage()
        }
        if (isChecked) {
            displayWellaLioInfoUseCase.setIgnoreShowBrowserConfirm()
        }
    }

    /**
     * A long press opens the collection only for cells that have both a collection id and an item
     * id.
     */
    override fun onItemLongClicked(viewModel: ItemCellViewModel) {
        val collectionId = viewModel.map["key_recommend_collection_id"] ?: return
        viewModel.aId?.value?.let {
            view.openCollection(it, collectionId)
        }
    }

    /**
     * Same as onBrowserDialogResult, except that the checkbox choice is not stored.
     */
    fun onReadOnBrowser(action: DialogAction?) {
        if (action == DialogAction.READ_ON_BROWSER) {
            showPointsMessage()
        }
    }

    /**
     * ダウンロードタップ時に実行
     */
    override fun onItemSelected(viewModel: ItemCellViewModel) {
        if (!this.clickable) {
            return
        }
        // A cell without an id is ignored and leaves the gate open.
        val targetItemId = viewModel.aId ?: return
        // The gate is closed before the asynchronous state check, and both callbacks reopen it.
        this.clickable = false

        // A failed state check is handled as if no download were running.
        DownloadUseCase.checkDownloadingState(targetItemId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { pair ->
                    if (pair.first) {
                        // Kept for onLifecycleStop, which resets this cell's state if the user
                        // stops the download.
                        pendingItem = viewModel
                        // ダウンロード中の場合はキャンセル確認ダイアログを表示
                        showDownloadCancelDialog(pair.second?.downloadId, viewModel.itemName)
                    } else {
                        selectedItem = viewModel
                        // While the CONFIRM_DOWNLOAD coach mark is due, the user confirms first;
                        // otherwise the purchase or download starts right away.
                        if (manageCoachMarkUseCase.shouldShow(CoachMarkType.CONFIRM_DOWNLOAD)) {
                            showDownloadStartDialog(viewModel.itemName)
                        } else {
                            startPurchaseOrDownload()
                        }
                    }
                    clickable = true
                },
                {
                    selectedItem = viewModel
                    if (manageCoachMarkUseCase.shouldShow(CoachMarkType.CONFIRM_DOWNLOAD)) {
                        showDownloadStartDialog(viewModel.itemName)
                    } else {
                        startPurchaseOrDownload()
                    }
                    clickable = true
                }
            ).also {
                disposables.add(it)
            }

        // Sent for every accepted tap, before the state check returns.
        analyticsEventUseCase.send(AnalyticsEventName.RECOMMEND_LIST_DOWNLOAD)
    }

    /**
     * お気に入り登録・解除時に実行
     */
    override fun onItemCheckChanged(viewModel: ItemCellViewModel, isPrivileged: Boolean) {
        if (!this.clickable) {
            return
        }

        // A cell without an id is ignored and leaves the gate open.
        val aid = viewModel.aId?.value ?: return

        this.clickable = false

        // Optimistic update: the heart changes here and in sibling tabs before the request, and
        // the error callback below puts both back.
        viewModel.heart = isPrivileged
        adjustPositionForModel(viewModel)
        updateFragmentItems(viewModel, isPrivileged)

        (if (isPrivileged) {
            // The tracking page id is sent only when a heart is added.
            analyticsUseCase.send(getTrackingPageId())
            addWishlistUseCase.addWishlist(aid)
        } else {
            deleteWishlistUseCase.deleteWishlist(aid)
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    clickable = true
                },
                { throwable ->
                    LogUtils.printError(throwable)
                    // The rollback mirrors the optimistic update with the inverted state, in this
                    // list and in sibling tabs.
                    viewModel.heart = !isPrivileged
                    adjustPositionForModel(viewModel)
                    updateFragmentItems(viewModel, !isPrivileged)
                    clickable = true
                }
            ).also {
                disposables.add(it)
            }

        // The tutorial shows on an add while the ADD_HEART coach mark is due, without waiting for
        // the request.
        if (isPrivileged && manageCoachMarkUseCase.shouldShow(CoachMarkType.ADD_HEART)) {
            showHeartTutorialDialog()
        }

        analyticsEventUseCase.send(AnalyticsEventName.RECOMMEND_LIST_HEART)
    }

    /**
     * 読むボタンタップ時に実行
     */
    override fun onItemDetailClicked(viewModel: ItemCellViewModel) {
        LogUtils.logMessage("WellaLioInfoPresenter#onClickRead")
        if (!this.clickable) {
            return
        }

        val aid = viewModel.aId ?: run {
            LogUtils.logMessage("WellaLioInfoPresenter#onClickRead aid=null")
            return
        }
        // The gate closes only once an id is known; the lookup's callbacks reopen it.
        this.clickable = false

        // The shelf lookup picks the reader: a shelf item with the browser device id is read in
        // the browser, and any other shelf item opens the viewer.
        itemUseCase.queryItemByAid(aid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { book ->
                // "Br001" is the browser delivery: such a book is read in the browser.
                if (book.deviceId == "Br001") {
                    currentAid = book.aid.value
                    handleReadRequest(book.contentsName)
                } else {
                    view.startViewer(book)
                }
                clickable = true
            },
            { err ->
                if (err is EmptyResultSetException) {
                    // No shelf row (EmptyResultSetException) is also handled as a browser read,
                    // using the cell's own id and name; any other error is only logged.
                    currentAid = aid.value
                    handleReadRequest(viewModel.itemName)
                }
                LogUtils.logMessage("${className}#startViewer() $err")
                clickable = true
            }
        ).also {
            disposables.add(it)
        }

        // The read event is split by login state and sent as soon as the tap is accepted.
        if (isLoggedIn()) {
            analyticsEventUseCase.send(AnalyticsEventName.RECOMMEND_LIST_READ)
        } else {
            analyticsEventUseCase.send(AnalyticsEventName.RECOMMEND_LIST_YET_LOGIN_READ)
        }
    }

    /**
     * 全件取得完了時の処理
     */
    fun onLoadComplete(
        id: Int,
        viewType: ViewType,
        failSilent: Boolean,
        newItems: MutableList<ItemCellViewModel>?
    ) {
        // Ends a load. A silent reload swaps in its collected list here, replacing whatever was
        // shown.
        loading = false
        if (failSilent && newItems != null) {
            items = newItems
        }
        // An empty result clears the list, shows the empty area and cancels the performance trace.
        if (items.isEmpty()) {
            view.setScrollEnabled(false)
            items.clear()
            view.scrollToTop()
            view.resetList()
            view.showEmptyArea()
            getMonitorType(viewType, id)?.let {
                monitorPerformanceUseCase.cancelTrace(it)
            }
        } else {
            // Ranking cells are sorted by rank and then renumbered 1, 2, 3 in that order, which
            // closes the gaps that filtering leaves across pages: ranks 1, 2, 4, 26 become 1, 2,
            // 3, 4. Cells without a Ranking element sort first and get no rank.
            if (viewType == ViewType.RANKING_BOX) {
                var rank = 1
                items.sortWith(compareBy<ItemCellViewModel> { cell ->
                    (cell.elements.firstOrNull { it is ItemCellElement.Ranking } as? ItemCellElement.Ranking)?.value
                })
                // 並べ替え後の順に順位を振り直す
                for (item in items) {
                    val ranking = item.elements.firstOrNull { it is ItemCellElement.Ranking }
                    if (ranking != null) {
                        (ranking as ItemCellElement.Ranking).value = rank
                        rank++
                    }
                }
            }
            // Trimming comes after the renumbering, so the kept cells carry ranks from 1 upward.
            trimItems()
            view.resetList()
            // The screen view is tracked only once no placeholder remains in the list.
            if (items.none { it is ItemCellViewModel.Placeholder }) {
                view.scheduleTrackScreenView()
            }
        }
    }

    /**
     * タブのデータ更新
     */
    fun setViewType(categoryId: Int, viewType: ViewType) {
        // Called when a tab is shown. Existing cells are kept and scrolling is re-enabled when the
        // list is non-empty and the safe-search preference is unchanged. Otherwise the cache is
        // dropped if the preference changed, and a normal load with placeholders starts unless one
        // is already running.
        this.viewType = viewType
        this.categoryId = categoryId

        val newSafeSearchEnabled = preferenceRepository.getPrefBoolean(
            PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED
        )

        // Set before any load, so that row mapping and createViewHolder agree on the ranking
        // header.
        this.hasHeaderOffset =
            this.viewType == ViewType.RANKING_BOX || this.viewType == ViewType.FREE_RANKING

        if (items.isNotEmpty() && this.safeSearchEnabled == newSafeSearchEnabled) {
            view.setScrollEnabled(true)
        } else {
            if (this.safeSearchEnabled != newSafeSearchEnabled) {
                cachedStores = null
            }
            this.safeSearchEnabled = newSafeSearchEnabled
            // A trace starts only for category 0 (see getMonitorType); appendItems stops it, and
            // the empty and error paths cancel it.
            if (!loading) {
                getMonitorType(viewType, categoryId)?.let {
                    monitorPerformanceUseCase.startTrace(it)
                }
                dispatchLoad(categoryId, viewType)
            }
        }
    }

    /**
     * サブスクリプションをクリアするメソッド
     */
    fun clearSubscriptions() {
        // Resets loading as well, so a load cut short here does not block the next setViewType or
        // reload. clear() keeps the container usable for the loads of a recreated view.
        disposables.clear()
        loading = false
    }

    /**
     * ダウンロードキャンセル確認ダイアログの結果
     */
    fun onLifecycleStop(dialogAction: DialogAction?) {
        // Result of the cancel dialog. Only STOP cancels the recorded download, resets the pending
        // cell and sets paused; any other result only clears the dialog state.
        if (dialogAction == DialogAction.STOP) {
            paused = true
            val downloadId = activeDownload
            if (downloadId != null) {
                downloadUseCase.cancelDownload(downloadId)
                    .subscribe({ }, { LogUtils.printError(it) })
            }

            pendingItem?.run {
                downloadState = DownloadItem.DownloadState.NORMAL
                view.resetList()
            }
        }

        // Cleared on every result, so the next running download can open a new cancel dialog.
        activeDownload = null
    }

    /**
     * ダウンロード確認ダイアログの結果
     */
    fun onConfirmDownloadEvent(chk: Boolean, id: Int, key: DialogAction?) {
        // Result of the start confirmation. DOWNLOAD goes ahead, and a checked box on the
        // CONFIRM_DOWNLOAD dialog id marks the coach mark as shown, so later taps skip the dialog.
        if (key == DialogAction.DOWNLOAD) {
            startPurchaseOrDownload()
        }

        if (manageCoachMarkUseCase.isTarget(id, CoachMarkType.CONFIRM_DOWNLOAD) && chk) {
            manageCoachMarkUseCase.markShown(CoachMarkType.CONFIRM_DOWNLOAD)
        }
    }

    /**
     * Returns whatever the helper reports; once registered, the listener sends one scroll event
     * per onScroll.
     */
    fun addScrollListener(rv: RecyclerView?): Boolean = analyticsEventUseCase.addScrollListener(rv, this.scrollListener)

    /**
     * Same as the DOWNLOAD branch of onConfirmDownloadEvent, without touching the coach mark.
     */
    fun onLifecycleDownload(dialogAction: DialogAction?) {
        if (dialogAction == DialogAction.DOWNLOAD) {
            startPurchaseOrDownload()
        }
    }

    /**
     * 表示件数を最大100件かつ列数の倍数に切り詰める
     */
    fun trimItems() {
        // Caps the list at 100 cells and rounds down to whole rows: 100 cells with 3 columns keep
        // 99, and 7 cells keep 6. A list shorter than one row is raised to one row's size, so 2
        // cells with 3 columns are both kept.
        val maxSize = Math.max(Math.min(100, getItemCount()), view.getColumnCount())
        val count = maxSize - maxSize % view.getColumnCount()
        this.items = this.items.take(count).toMutableList()
    }

    fun applyLoadedItemsError(
        id: Int,
        viewType: ViewType,
        err: Throwable,
        failSilent: Boolean = false
    ) {
        // Ends a failed load: the trace is cancelled and the loading flag cleared. The error
        // dialog with request code 14 is shown only for a non-silent load. Cells already appended
        // stay in the list.
        getMonitorType(viewType, id)?.let {
            monitorPerformanceUseCase.cancelTrace(it)
        }
        this.loading = false
        if (!failSilent) {
            view.showApiErrorDialog(err, requestCode = 14)
        }
        LogUtils.printError(err)
    }

    /**
     * Result of the heart tutorial dialog. For the ADD_HEART dialog id, a checked box marks the
     * coach mark as shown, and the close is reported either way.
     */
    fun onHeartAdded(isChecked: Boolean, updateTutorialDialogId: Int) {
        if (manageCoachMarkUseCase.isTarget(updateTutorialDialogId, CoachMarkType.ADD_HEART)) {
            if (isChecked) {
                manageCoachMarkUseCase.markShown(CoachMarkType.ADD_HEART)
            }

            analyticsEventUseCase.send(AnalyticsEventName.RECOMMEND_LIST_CLOSE_TUTORIAL)
        }
    }

    /**
     * Silent reload of the current tab; nothing runs while a load is in flight, or before
     * setViewType has stored a category.
     */
    fun reloadCurrentItems() {
        if (loading) {
            return
        }

        categoryId?.let { c ->
            dispatchLoad(c, viewType, true)
        }
    }

    /**
     * プレースホルダーを取り除く
     */
    fun removeHeaderItems() {
        // Builds a new list without placeholder cells, so the first page of a normal load replaces
        // the placeholders instead of following them.
        items = items.filterNot {
            it is ItemCellViewModel.Placeholder
        }.toMutableList()
    }

    /**
     * Receives each finished page. A normal load appends to items after dropping the placeholders;
     * a silent one appends to loadedItems and leaves the shown list alone. Either way scrolling is
     * re-enabled and the rows of the new cells are notified.
     */
    fun appendItems(
        id: Int,
        viewType: ViewType,
        failSilent: Boolean,
        c: List<ItemCellViewModel>,
        loadedItems: MutableList<ItemCellViewModel>?
    ) {
        // Runs once per page, so stopTrace is called for every page of a category-0 load.
        getMonitorType(viewType, id)?.let {
            monitorPerformanceUseCase.stopTrace(it)
        }
        if (!failSilent) {
            removeHeaderItems()
            this.items.addAll(c)
        } else if (loadedItems != null) {
            loadedItems.addAll(c)
        }

        view.setScrollEnabled(true)
        for (item in c) {
            adjustPositionForModel(item)
        }
    }

    /**
     * Applies download events to the cell with that id. Events for ids not in the list are
     * ignored, and statuses other than the three handled below do nothing.
     */
    fun onDownloadStatusChanged(
        downloadItemStatus: DownloadItemStatus,
        downloadProgressRate: Int?,
        aid: String?,
        filePath: String?
    ) {
        when (downloadItemStatus) {
            DownloadItemStatus.DOWNLOADING -> {
                // The first DOWNLOADING event after a stop is dropped and clears the flag.
                if (paused) {
                    paused = false
                    return
                }
                if (aid != null && downloadProgressRate != null) {
                    val item = items.firstOrNull { it.aId?.value == aid } ?: return
                    // The whole list is reset when the state changes, and then the row is
                    // refreshed again with the new progress through the payload path.
                    item.downloadState = DownloadItem.DownloadState.DOWNLOAD
                    view.resetList()
                    item.downloadProgress = downloadProgressRate
                    updateRowProgress(item)
                }
            }
            DownloadItemStatus.COMPLETE -> {
                if (aid == null) return
                val item = items.firstOrNull { it.aId?.value == aid } ?: return
                // The finished cell's button becomes a read button, of a kind chosen by where the
                // file was stored.
                item.button = when (displayItemCellUseCase.downloadedStorageType(filePath)) {
                    StorageUtil.DownloadStorageType.DOWNLOADED_EXTERNAL -> ItemCellButtonType.ReadExternal()
                    else -> ItemCellButtonType.Read()
                }
                adjustPositionForModel(item)
            }
            DownloadItemStatus.ERROR -> {
                if (aid == null) return
                val item = items.firstOrNull { it.aId?.value == aid } ?: return
                item.downloadState = DownloadItem.DownloadState.ERROR
                adjustPositionForModel(item)
            }
            else -> {
            }
        }
    }

    fun canScrollDown(rv: RecyclerView): Boolean {
        return analyticsEventUseCase.canScrollDown(rv)
    }

    /**
     * ヘッダー表示時の先頭行のみランキングヘッダー、それ以外はアイテムセル
     */
    fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Adapter view type 0 gets the ranking header only while hasHeaderOffset is set; every
        // other type gets an item cell that reports its taps to this presenter.
        return if (viewType == 0 && hasHeaderOffset) {
            RankingViewHolder(parent)
        } else {
            ItemCellViewHolder(parent, this)
        }
    }

    /**
     * 行数（ヘッダー表示時は1行加算）
     */
    fun getRowCount(): Int {
        // Rounds up to whole rows: 7 cells with 3 columns make 3 rows, or 4 with the ranking
        // header. An empty list gets no header row.
        val count = (items.size + (view.getColumnCount() - 1)) / view.getColumnCount()
        return if (hasHeaderOffset && items.isNotEmpty()) {
            count + 1
        } else {
            count
        }
    }

    // ----------------------------------------------------
    // Helper Classes and Objects
    // ----------------------------------------------------

    internal class ItemInfoToCellMapper(
        private val position: Pair<Int, Int>,
        private val presenter: WellaLioPresenter
    ) : Function1<List<ProductItemInfo>, SingleSource<Pair<List<ItemCellViewModel>, Int>>> {
        /**
         * Builds one page of ranking cells the way loadRecommendItems does, ranked from the page
         * offset: offset 25 gives ranks 26, 27 and so on. The returned count is the input size.
         */
        override fun invoke(itemInfoList: List<ProductItemInfo>): SingleSource<Pair<List<ItemCellViewModel>, Int>> {
            // すべてのProductItemInfoからCellを作成
            val cells = itemInfoList.mapIndexed { index, productItemInfo ->
                val productParams = presenter.buildProductInfoParams(productItemInfo).toMutableMap()
                presenter.displayItemCellUseCase.createRecommendRankingCell(
                    productItemInfo,
                    position.first + 1 + index,
                    presenter.isLoggedIn(),
                    productParams
                ).blockingGet()
            }
            return Single.just(
                Pair(cells, itemInfoList.size)
            )
        }
    }

    /**
     * Loads the remaining pages chunkSize at a time inside Single.create, blocking its thread on
     * each chunk. Each chunk's cells go to appendItems, through the UI thread when runOnUi is set,
     * and the emitted pair sums up the page counts.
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
        private val prevCells: MutableList<ItemCellViewModel>?
    ) : SingleOnSubscribe<Pair<List<Int>, String>> {

        override fun subscribe(emitter: SingleEmitter<Pair<List<Int>, String>>) {
            try {
                // The subscription held in the ref when subscribe starts; the UI runnables skip
                // their work if it is null or disposed.
                val currentDisposable = disposableRef.element
                var chunkPairs = mutableListOf<Pair<List<ItemCellViewModel>, Int>>()
                val keys = mutableListOf<Int>()
                var index = 0

                // Ends when the chunks run out, or after a chunk once the shared container is
                // empty, as after the presenter's disposables are cleared.
                while (true) {
                    // 'pages' リストをchunkSize単位に分割し、インデックスで要素を取得
                    val currentChunk = pages.chunked(chunkSize).getOrNull(index) ?: break

                    // 1. List<ItemCellViewModel>とIntを持つPairのリストを取得
                    @Suppress("UNCHECKED_CAST")
                    val pairList: List<Pair<List<ItemCellViewModel>, Int>> = Single.zip(
                        currentChunk,
                        TimingLogger.FunctionAdapter(PairListFilter)
                    ).blockingGet() as List<Pair<List<ItemCellViewModel>, Int>>

                    // 2. List<ItemCellViewModel>のリストを抽出 (it.first は List<ItemCellViewModel>)
                    val itemCellModels = pairList.map { it.first }

                    // On the UI path the runnable is posted, and the loop goes on without waiting
                    // for it.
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
                        // Otherwise cells are appended directly on this background thread.
                        presenter.appendItems(page, viewType, safeSearch, itemCellModels.flatten(), prevCells)
                    }

                    chunkPairs.addAll(pairList)
                    // Holds one sum per chunk, used only for the joined string.
                    keys.add(pairList.sumOf { it.second })
                    index++
                    if (disposable.size() == 0) break
                }

                val (listPairs, intList) = Pair(chunkPairs, keys)

                // 最終的な Pair(List<Int>, String) を構築して emitter に渡す
                val keysList = listPairs.map { it.second }
                val finalString = intList.joinToString(",")

                // With pages counting 25, 25 and 24 and a chunkSize of 2, the emitted list is [25,
                // 25, 24] and the string is "50,24".
                emitter.onSuccess(Pair(keysList, finalString))
            } catch (e: Throwable) {
                // Any exception from a page or from the cast goes to the error consumer instead of
                // escaping Single.create.
                emitter.onError(e)
            }
        }
    }

    /**
     * Success consumer of the chunked loader: it logs the timing, then completes the load with the
     * next-step arguments.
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
        private val nextCells: MutableList<ItemCellViewModel>?
    ) : Function1<Pair<List<Int>, String>, Unit> {

        /**
         * threadCount is baseCount plus the number of remaining pages. totalDataCount adds the
         * first page's count, held in page, to the counts of the rest: page 25 with [25, 24] gives
         * 74.
         */
        override fun invoke(syncResult: Pair<List<Int>, String>) {
            // 1. 最終的なカウントを計算
            // baseCount に pages.size を加算
            val finalCount = baseCount + pages.size

            // 2. ログの記録
            TimingLogger.logComplete(
                callClassName = logScreen,
                callMethodName = logAction,
                methodName = "syncSingleList()",
                startTime = startTime,
                endTime = System.currentTimeMillis(),
                totalDataCount = page + syncResult.first.sum(),
                firstDataCount = count,
                drawDataCount = syncResult.second,
                threadCount = finalCount
            )

            // 3. 次のアクションの実行
            if (!disposable.isDisposed) {
                // CompositeDisposable.isDisposed becomes true only after dispose(), not after
                // clear().
                presenter.onLoadComplete(nextPage, viewType, safeSearch, nextCells)
            }
        }
    }

    /**
     * Error consumer of the chunked loader: it logs the timing and reports a non-silent load
     * error, which shows the error dialog.
     */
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
                callClassName = logScreen,
                callMethodName = logAction,
                methodName = "syncSingleList()",
                startTime = startTime,
                endTime = System.currentTimeMillis()
            )

            if (!disposable.isDisposed) {
                presenter.applyLoadedItemsError(id = page, viewType = viewType, err = innerThrowable)
            }
        }
    }

    /**
     * Runs the same loop as ChunkedSyncSource, but its UI updates go through
     * RetryListUiUpdateRunnable.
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
        private val prevCells: MutableList<ItemCellViewModel>?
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
                    @Suppress("UNCHECKED_CAST")
                    val pairList: List<Pair<List<ItemCellViewModel>, Int>> = Single.zip(
                        currentChunk,
                        TimingLogger.FunctionAdapter(PairListFilter)
                    ).blockingGet() as List<Pair<List<ItemCellViewModel>, Int>>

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
                        presenter.appendItems(page, viewType, safeSearch, itemCellModels.flatten(), prevCells)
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

    /**
     * Has the same logic as SyncSuccessLogger.
     */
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
        private val nextCells: MutableList<ItemCellViewModel>?
    ) : Function1<Pair<List<Int>, String>, Unit> {

        override fun invoke(syncResult: Pair<List<Int>, String>) {
            // 1. 最終的なカウントを計算
            // baseCount に pages.size を加算
            val finalCount = baseCount + pages.size

            // 2. ログの記録
            TimingLogger.logComplete(
                callClassName = logScreen,
                callMethodName = logAction,
                methodName = "syncSingleList()",
                startTime = startTime,
                endTime = System.currentTimeMillis(),
                totalDataCount = page + syncResult.first.sum(),
                firstDataCount = count,
                drawDataCount = syncResult.second,
                threadCount = finalCount
            )

            // 3. 次のアクションの実行
            if (!disposable.isDisposed) {
                presenter.onLoadComplete(nextPage, viewType, safeSearch, nextCells)
            }
        }
    }

    /**
     * Differs from SyncErrorLogger only in passing failSilent = true, so the error is logged
     * without a dialog.
     */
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
                callClassName = logScreen,
                callMethodName = logAction,
                methodName = "syncSingleList()",
                startTime = startTime,
                endTime = System.currentTimeMillis()
            )

            if (!disposable.isDisposed) {
                presenter.applyLoadedItemsError(
                    id = page,
                    viewType = viewType,
                    err = innerThrowable,
                    failSilent = true
                )
            }
        }
    }

    /**
     * Applies one chunk on the UI thread, flattening its pages into one cell list.
     */
    internal class ListUiUpdateRunnable(
        private val disposable: Disposable?,
        private val cells: List<List<ItemCellViewModel>>,
        private val presenter: WellaLioPresenter,
        private val page: Int,
        private val viewType: ViewType,
        private val safeSearch: Boolean,
        private val previousCells: MutableList<ItemCellViewModel>?
    ) : Runnable {

        override fun run() {
            // 購読が破棄されていない場合のみ反映する
            if (disposable != null && !disposable.isDisposed) {
                presenter.appendItems(page, viewType, safeSearch, cells.flatten(), previousCells)
            }
        }
    }

    /**
     * Has the same logic as ListUiUpdateRunnable.
     */
    internal class RetryListUiUpdateRunnable(
        private val disposable: Disposable?,
        private val cells: List<List<ItemCellViewModel>>,
        private val presenter: WellaLioPresenter,
        private val page: Int,
        private val viewType: ViewType,
        private val safeSearch: Boolean,
        private val previousCells: MutableList<ItemCellViewModel>?
    ) : Runnable {

        override fun run() {
            // 購読が破棄されていない場合のみ反映する
            if (disposable != null && !disposable.isDisposed) {
                presenter.appendItems(page, viewType, safeSearch, cells.flatten(), previousCells)
            }
        }
    }

    /**
     * Only logs the error.
     */
    internal object LogErrorHandler : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable) {
            LogUtils.printError(throwable)
        }
    }

    /**
     * Consumer for the first page. It appends that page, then loads the remaining pages through
     * ChunkedSyncSource, or completes the load directly when there are none. The first page's
     * count goes to SyncSuccessLogger as both page and count, with a baseCount of 1.
     */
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
        private val prevCells: MutableList<ItemCellViewModel>?,
        errorPresenter: WellaLioPresenter,
        private val errorPage: Int,
        private val errorViewType: ViewType,
        nextPresenter: WellaLioPresenter,
        private val nextPage: Int,
        private val nextViewType: ViewType,
        private val nextSafeSearch: Boolean,
        private val nextCells: MutableList<ItemCellViewModel>?
    ) : Function1<Pair<List<ItemCellViewModel>, Int>, Unit> {

        override fun invoke(result: Pair<List<ItemCellViewModel>, Int>) {
            // 1. 最初のロード処理の呼び出し
            presenter.appendItems(page, viewType, safeSearch, listOf(result.first).flatten(), prevCells)

            // 2. 条件分岐
            if (pages.isNotEmpty()) {

                val offset = result.second
                val count = result.second

                // 3. RxJava 処理の構築と実行
                val disposableRef = Ref.ObjectRef<Disposable?>()
                // The ref is filled after subscribe returns; this is how ChunkedSyncSource reaches
                // its own subscription.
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
                presenter.onLoadComplete(
                    nextPage,
                    nextViewType,
                    nextSafeSearch,
                    nextCells
                )
            }
        }
    }

    /**
     * Only logs the error.
     */
    internal object LogUnhandledErrorHandler : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable) {
            LogUtils.printError(
                throwable
            )
        }
    }

    /**
     * Sets a cell's heart from a pair of cell and wishlist flag, as updateHeart's success callback
     * does.
     */
    internal object CellSelectionApplier : Function1<Pair<ItemCellViewModel, Boolean>, Unit> {
        override fun invoke(params: Pair<ItemCellViewModel, Boolean>) {
            params.first.heart = params.second
        }
    }

    /**
     * Only logs the error.
     */
    internal object LogFatalErrorHandler : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable) {
            LogUtils.printError(
                throwable
            )
        }
    }

    companion object
}
