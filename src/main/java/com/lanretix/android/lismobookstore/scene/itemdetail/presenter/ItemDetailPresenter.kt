package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import analytics.TimingLogger
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import app.model.BookItem
import org.chromium.base.ThreadUtils
import app.util.CalendarUtil
import app.util.LogUtils
import kotlin.jvm.internal.Ref
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.schedulers.Schedulers
import app.usecase.AddStarUseCase
import app.usecase.AddWishlistUseCase
import app.usecase.AddedStarChecker
import app.usecase.AnalyticsEvent
import app.usecase.CheckFollowUseCase
import app.usecase.CreateItemDetailUseCase
import app.usecase.DeleteItemUseCase
import app.usecase.DeleteStarUseCase
import app.usecase.DeleteWishlistUseCase
import app.usecase.DisplayCellUseCase
import app.usecase.DisplayItemDetailUseCase
import app.usecase.DownloadItemStatus
import app.usecase.GetWishlistUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.ReadStatusUseCase
import app.usecase.RecyclerScrollListenerHelper
import app.usecase.SyncShelfListUseCase
import app.usecase.UpdateFollowUseCase
import app.usecase.UpdateReadStatusUseCase
import app.usecase.UpdateShelfUseCase
import app.usecase.UpdateTimelineWhenReadingUseCase
import app.usecase2.PostNonBillingItemUseCase
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TitleEntity
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.R
import ui.itemdetail.ItemDetailView
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cell.listener.ItemCellListener
import app.model.DownloadItem
import app.type.CellListType
import app.type.ItemDecorationType
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewHolder
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.core.Observable
import android.os.Bundle
import app.constant.ReadingStatus
import app.dialog.DialogAction
import app.util.UrlProvider
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import com.lanretix.android.lismobookstore.scene.component.DialogComponent

/**
 * 作品(アイテム)詳細画面のPresenter. The use cases are the ones ItemDetailFragment passes by name.
 */
class ItemDetailPresenter(
    val view: ItemDetailView,
    val displayItemDetailUseCase: DisplayItemDetailUseCase,
    val displayCellUseCase: DisplayCellUseCase,
    private val checkFollowUseCase: CheckFollowUseCase,
    private val updateFollowUseCase: UpdateFollowUseCase,
    private val createItemDetailUseCase: CreateItemDetailUseCase,
    private val postNonBillingItemUseCase: PostNonBillingItemUseCase,
    private val getWishlistUseCase: GetWishlistUseCase,
    private val addWishlistUseCase: AddWishlistUseCase,
    private val deleteWishlistUseCase: DeleteWishlistUseCase,
    val displayItemCellUseCase: DisplayItemCellUseCase,
    private val addedStarChecker: AddedStarChecker,
    private val addStarUseCase: AddStarUseCase,
    private val deleteStarUseCase: DeleteStarUseCase,
    private val updateReadStatusUseCase: UpdateReadStatusUseCase,
    private val readStatusUseCase: ReadStatusUseCase,
    private val downloadUseCase: DownloadUseCase,
    private val updateTimelineWhenReadingUseCase: UpdateTimelineWhenReadingUseCase,
    private val updateShelfUseCase: UpdateShelfUseCase,
    private val deleteItemUseCase: DeleteItemUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEvent: AnalyticsEvent,
    private val syncShelfUseCase: SyncShelfListUseCase,
    private val recyclerScrollTracker: RecyclerScrollListenerHelper
) : ItemCellListener {
    /**
     * What the detail screen shows of the item, apart from the entities: whether it counts as
     * private here, and the title name used for a search.
     */
    class DisplayItemDetail {
        /** A private book while the shelf is locked: its details are not shown. */
        var isPrivate: Boolean = false

        /** The title name a search from this screen looks for; empty when the title has none. */
        var searchText: String = ""
    }

    /** 表示中の本のaid. The cell of this item is built selected. */
    var aid: String? = null

    /** 検索ストアから開いた画面か */
    var isSearchStore: Boolean = false

    /** ログインダイアログを出したあと、お気に入り(ハート)を付ける操作が続いているか */
    var isHeartChecked: Boolean = false

    /** 表示中の本とその作品 */
    var currentItem: ItemEntity? = null
    var currentTitle: TitleEntity? = null

    /** レンタル本のライセンス（未購入でライセンスが付いている本のみ） */
    var currentLicense: LicenseEntity? = null

    /** ダウンロードボタンが表している状態 */
    var displayMode: DownloadItemStatus = DownloadItemStatus.NONE

    /** 読むボタンの文言の文字列リソース */
    var selectedIndex: Int = R.string.bookapp_item_detail_browser_read_text

    val displayItemDetail = DisplayItemDetail()

    /** 読み込んだシリーズの本（ページごとに追加される）. Private: getItems() below reads it. */
    private val items: MutableList<Any?> = mutableListOf()

    /** 一覧に表示しているシリーズの本と、そのセル */
    private val shownItems: MutableList<ItemEntity> = mutableListOf()
    private val seriesCells: MutableList<ItemCellViewModel> = mutableListOf()

    val disposables = CompositeDisposable()
    private object ErrorLogger : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable): Unit {
            LogUtils.printError(throwable)
        }
    }

    private class ErrorReporter(
        private val showSampleButton: Boolean,
        private val presenter: ItemDetailPresenter
    ) : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable): Unit {
            // The sample button is restored before the error dialog is shown.
            if (showSampleButton) {
                presenter.view.showSampleButton()
            }
            val view = presenter.view
            view.showApiErrorDialog(throwable)
        }
    }

    private object NoOpErrorHandler : Function1<Throwable, Unit> {
        override fun invoke(error: Throwable): Unit {
            // no operation
        }
    }

    private object ErrorTracker : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable): Unit {
            LogUtils.printError(throwable)
        }
    }

    private object ErrorRecorder : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable): Unit {
            LogUtils.printError(throwable)
        }
    }

    private object ErrorCollector : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable): Unit {
            LogUtils.printError(throwable)
        }
    }

    private object NoOpResultConsumer : Function1<BookItem, Unit> {
        override fun invoke(book: BookItem): Unit {
            // intentionally empty
        }
    }

    private class PageLoader<T : Any>(
        private val pages: List<SingleSource<out T>>,
        private val disposables: CompositeDisposable?,
        private val disposableRef: Ref.ObjectRef<Disposable>,
        private val chunkSize: Int,
        private val runOnUi: Boolean,
        private val presenter: ItemDetailPresenter
    ) : SingleOnSubscribe<Pair<List<Int>, String>> {

        private object ItemFilter :
            Function1<Array<Any>, List<Pair<List<Any?>, Int>>> {
            override fun invoke(items: Array<Any>): List<Pair<List<Any?>, Int>> {
                val result = mutableListOf<Pair<List<Any?>, Int>>()
                for (item in items) {
                    if (item is Pair<*, *>) {
                        // Elements that are not a Pair are dropped. The types inside the pair are
                        // not checked here.
                        result.add(item as Pair<List<Any?>, Int>)
                    }
                }
                return result
            }
        }

        private class AddItemsRunnable<T>(
            private val disposable: Disposable?,
            private val items: List<Iterable<T>>,
            private val presenter: ItemDetailPresenter
        ) : Runnable {
            override fun run(): Unit {
                if (disposable != null && !disposable.isDisposed()) {
                    presenter.items.addAll(items.flatten())
                }
            }
        }

        override fun subscribe(emitter: SingleEmitter<Pair<List<Int>, String>>): Unit {
            try {
                val disposable = disposableRef.element
                val itemsToAdd = mutableListOf<Pair<List<Any?>, Int>>()
                val pageSizes = mutableListOf<Int>()
                var index = 0
                // Zips the sources chunk by chunk until they run out or the disposables are cleared
                while (true) {
                    // The chunk list is rebuilt on every pass and the loop ends once index is past
                    // the last chunk. With empty pages nothing is added and the emitted pair is an
                    // empty list and an empty string. A chunkSize of zero or less makes chunked
                    // throw, which the catch below hands to the emitter.
                    val page = pages.chunked(chunkSize).getOrNull(index) ?: break
                    val currentPage = Single.zip(
                        page,
                        TimingLogger.FunctionAdapter(ItemFilter)
                    ).blockingGet()!!
                    val ids = currentPage.map { it.first }
                    // On this path the items are added later on the UI thread, and only if the
                    // disposable read at the start of subscribe is non-null and its isDisposed() is false.
                    // The other path adds them at once, without any check.
                    if (runOnUi) {
                        ThreadUtils.runOnUiThread(
                            AddItemsRunnable(disposable, ids, presenter)
                        )
                    } else {
                        presenter.items.addAll(ids.flatten())
                    }
                    itemsToAdd.addAll(currentPage)
                    var sum = 0
                    for (pair in currentPage) {
                        sum += pair.second
                    }
                    // Per-chunk total of the second values, for example pairs carrying 3 and 4
                    // give 7. Totals 7 and 5 are emitted as "7,5".
                    pageSizes.add(sum)
                    index++
                    val disposables = disposables
                    // This check runs only after a chunk has been handled, so a non-empty pages
                    // list always gets at least its first chunk processed.
                    if (disposables != null && disposables.size() == 0) {
                        break
                    }
                }
                emitter.onSuccess(
                    Pair(
                        itemsToAdd.map { it.second },
                        pageSizes.joinToString(",")
                    )
                )
            } catch (throwable: Throwable) {
                // Any throwable raised inside the loop, including a null result from d(), reaches
                // the emitter instead of escaping.
                emitter.onError(throwable)
            }
        }
    }

    private class SyncResultHandler(
        private val category: String,
        private val subject: String,
        private val startMillis: Long,
        private val baseCount: Int,
        private val errorCode: Int?,
        private val offset: Int,
        private val items: List<Any?>,
        private val disposables: CompositeDisposable,
        private val presenter: ItemDetailPresenter
    ) : Function1<Pair<List<Int>, String>, Unit> {
        override fun invoke(result: Pair<List<Int>, String>): Unit {
            TimingLogger.logComplete(
                category,
                subject,
                "syncSingleList()",
                startMillis,
                System.currentTimeMillis(),
                baseCount + result.first.sum(),
                errorCode,
                result.second,
                offset + items.size
            )
            if (!disposables.isDisposed()) {
                val action = RefreshItemListAction(presenter)
                val disposable = presenter.wrapAction(action)
                presenter.disposables.add(disposable)
            }
        }
    }

    /** 読み込んだシリーズの本 */
    fun getItems(): List<ItemEntity> = items.filterIsInstance<ItemEntity>()

    /**
     * Shows these series items in the list, in place of the ones shown so far.
     */
    fun addItemsToList(list: List<ItemEntity>) {
        shownItems.clear()
        shownItems.addAll(list)
        Observable.fromIterable(list.toList())
            .concatMapSingle { item -> Single.wrap(ItemCellMapper(this).invoke(item)) }
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ cells ->
                seriesCells.clear()
                seriesCells.addAll(cells)
                view.refreshView()
            }, { ErrorTracker.invoke(it) })
            .let { disposables.add(it) }
    }

    // ---- series list (ItemDetailAdapter) ----

    fun getItemCount(): Int = seriesCells.size

    fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = ItemCellViewHolder(parent, this)

    fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cell = seriesCells.getOrNull(position) ?: return
        val decoration = when {
            seriesCells.size == 1 -> ItemDecorationType.TOP_BOTTOM
            position == 0 -> ItemDecorationType.TOP
            position == seriesCells.size - 1 -> ItemDecorationType.BOTTOM
            else -> ItemDecorationType.MIDDLE
        }
        (holder as? ItemCellViewHolder)?.bindViewModels(listOf(cell), decoration, CellListType.LIST, 1)
    }

    private fun seriesItemOf(cell: ItemCellViewModel): ItemEntity? =
        shownItems.firstOrNull { it.aid != null && it.aid == cell.aId?.value }

    /** A failed download of a volume: it is tried again. */
    override fun onItemClicked(item: ItemCellViewModel) {
        onItemSelected(item)
    }

    /** A volume of the series: its detail replaces this one. */
    override fun onItemLongClicked(item: ItemCellViewModel) {
        val aid = item.aId?.value ?: return
        loadItemDetail(aid, collectionId, directoryId, isSearchStore)
    }

    /** The download button of a volume. */
    override fun onItemSelected(item: ItemCellViewModel) {
        val aid = item.aId ?: return
        item.downloadState = DownloadItem.DownloadState.DOWNLOAD
        view.refreshView()
        downloadUseCase.addDownloadListByAids(listOf(aid))
            .subscribeOn(Schedulers.io())
            .subscribe({}, { ErrorRecorder.invoke(it) })
            .let { disposables.add(it) }
    }

    /** The heart of a volume: it goes into or out of the wishlist. */
    override fun onItemCheckChanged(item: ItemCellViewModel, isChecked: Boolean) {
        val aid = item.aId?.value ?: return
        item.isWishlisted = isChecked
        view.refreshView()
        (if (isChecked) addWishlistUseCase.addWishlist(aid) else deleteWishlistUseCase.deleteWishlist(aid))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isWishChanged = true }, { ErrorReporter(false, this).invoke(it) })
            .let { disposables.add(it) }
    }

    /** The read button of a volume: the book opens. */
    override fun onItemDetailClicked(item: ItemCellViewModel) {
        val entity = seriesItemOf(item) ?: return
        view.showItemInfo(displayItemDetailUseCase.convertItem(entity))
    }

    /**
     * Runs the action on the main thread; an error it throws is logged.
     */
    fun wrapAction(action: () -> Unit): Disposable =
        Completable.fromAction(action)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { ErrorLogger.invoke(it) })

    /**
     * 詳細を読み込む. The item is looked up in the bookshelf by aid, then its title; TitleEntityHandler
     * applies both to the screen.
     */
    fun loadItemDetail(id: String, collectionId: String?, directoryId: Int?, isSearchStore: Boolean) {
        this.aid = id
        this.isSearchStore = isSearchStore
        this.directoryId = directoryId
        if (!collectionId.isNullOrEmpty()) this.collectionId = collectionId
        // The store's item detail (the API), with the shelf's copy of the item when there is one.
        // The licence is looked up only for an item on the shelf.
        displayItemDetailUseCase.getItem(id)
            // A bought volume's reading status is asked of the server first and stored in the shelf's copy;
            // its title's read type follows.
            .flatMap { if (it.unPurchaseFlg == ItemEntity.PURCHASE_STATUS_DONE) readStatusUseCase.readStatusByAid(AId(id)).onErrorComplete()
                .andThen(Completable.fromAction { it.collectionId?.let { c -> displayItemDetailUseCase.updateReadType(CollectionId(c)) } })
                .andThen(displayItemDetailUseCase.getItem(id)) else Single.just(it) }
            .map { listOf(it) }
            .onErrorReturnItem(emptyList())
            .flatMap { shelfItems -> createItemDetailUseCase.getItemDetail(id, shelfItems.firstOrNull()).map { it to shelfItems.isNotEmpty() } }
            .flatMap { (result, inLibrary) ->
                val item = result.itemEntity ?: throw IllegalStateException("no item $id")
                (if (inLibrary) displayCellUseCase.queryLicense(item.itemId ?: 0) else Single.just(emptyList()))
                    .map { licenses -> Triple(result, item, licenses.firstOrNull()) }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (result, item, license) ->
                currentItem = item
                if (this.collectionId.isEmpty()) this.collectionId = item.collectionId ?: ""
                // The part shown so far (the skeleton, or the last load's) goes. A volume not bought
                // gets the undone part (price, trial read, purchase buttons); a bought one the done
                // part (read, download, delete, status, follow), with the notice once its licence ended.
                view.clearContent()
                if (item.unPurchaseFlg != ItemEntity.PURCHASE_STATUS_DONE) view.showUndoneView()
                else view.showDoneOrExpiredView(CalendarUtil.parseDateString(item.envExpireAt)?.let { it.timeInMillis <= System.currentTimeMillis() } == true)
                showItem(item, result.discount)
                if (item.unPurchaseFlg == ItemEntity.PURCHASE_STATUS_DONE) ReadingStatus.fromValue(item.readType)?.let { showReadStatus(it) }
                loadSeries()
                loadFollowState()
                updateWantState()
                if (license != null) {
                    TitleEntityHandler(true, this, license).invoke(result.titleEntity)
                } else {
                    // Without a licence the title is applied as for a book not yet in the library.
                    currentTitle = result.titleEntity
                    result.titleEntity?.titleName?.let { setSearchText(it) }
                    onItemChanged(item)
                    refreshLicenseView()
                }
            }, { ErrorReporter(false, this).invoke(it) })
            .let { disposables.add(it) }
    }

    /**
     * 書誌: name (beside the cover; the sheet's header too), cover, authors (beside the cover, the
     * first two and how many more, and in the author list), description and price of the item. A
     * volume on sale shows its price struck through before the sale price, the discount rate and
     * the sale's end.
     */
    private fun showItem(item: ItemEntity, discount: Int?) {
        view.showContentName(item.contentsName ?: "")
        item.thumbnailFileUri?.let { view.showThumbnail(it) }
        val authors = item.author?.split('\u0010')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
        view.showAuthors(authors)
        view.showAuthor(
            authors.take(2).joinToString(" "),
            if (authors.size > 2) view.getString(R.string.bookapp_title_detail_author_format, authors.size - 2) else ""
        )
        item.shortDescription?.let { view.showDetailText(it) }
        item.price?.let { price ->
            val discounted = item.discountedPrice
            val yen = { p: Int -> view.getString(R.string.list_tile_cell_price, String.format("%,d", p)) }
            if (discounted != null && discounted < price) {
                view.showSalePrice("${yen(price)} ${yen(discounted)}", yen(price).length)
                discount?.let { view.showDiscountRate(view.getString(R.string.garrano_common_discounted_rate, it)) }
                CalendarUtil.parseDateString(item.discountedAt)?.let { CalendarUtil.formatCalendar(it, "yyyy/MM/dd") }
                    ?.let { view.showSalePeriod(view.getString(R.string.list_tile_cell_remain_end_date, it)) }
            } else {
                view.showPrice(yen(price))
            }
        }
    }

    /** 読書状態: the status button names the bought volume's reading status, a read one checked. */
    private fun showReadStatus(status: ReadingStatus) {
        view.showStatusState(if (status == ReadingStatus.READ) R.drawable.checked_image_on else R.drawable.placeholder_icon, view.getString(when (status) {
            ReadingStatus.NOT_YET_READ -> R.string.list_tile_cell_read_status_yet
            ReadingStatus.READING -> R.string.list_tile_cell_read_status_reading
            ReadingStatus.READ -> R.string.list_tile_cell_read_status_read
        }))
    }

    /** 本の情報（ライセンスを含む）を表示し直す */
    fun refreshLicenseView() {
        val item = currentItem
        val isPurchased = item != null && item.unPurchaseFlg == ItemEntity.PURCHASE_STATUS_DONE
        view.setPurchaseButtonVisible(!isPurchased)
        view.setReadButtonVisible(canOpenReader())
        // A book on the device offers no second download.
        view.setDownloadButtonVisible(!canOpenReader())
        // A bought book that is not on the device yet offers its download.
        if (isPurchased && !canOpenReader()) {
            DownloadStateAction(this).invoke()
        }
    }

    /** 未購入でライセンスの付いた本（レンタル中など）になった */
    fun onItemLicenseUpdated(item: ItemEntity, license: LicenseEntity) {
        currentItem = item
        currentLicense = license
    }

    /** 未購入の本の表示: 購入ボタンを出し、読むボタンは隠す */
    fun refreshUnpurchasedView() {
        view.setPurchaseButtonVisible(true)
        view.setReadButtonVisible(false)
        refreshLicenseView()
    }

    /** 表示する本が替わった（null は本棚にない本） */
    fun onItemChanged(item: ItemEntity?) {
        currentItem = item
        currentLicense = null
        view.setPurchaseButtonVisible(item == null || item.unPurchaseFlg != 1)
        view.setReadButtonVisible(item != null && canOpenReader())
    }

    fun setSearchText(text: String) {
        displayItemDetail.searchText = text
    }

    /**
     * A private book counts as private on this screen only while the shelf is locked.
     */
    fun setPrivateState(isPrivate: Boolean) {
        displayItemDetail.isPrivate = isPrivate && !displayItemDetailUseCase.isShowUnLockView()
    }

    // ---- screen (ItemDetailFragment) ----

    /** 開いたコレクションと本棚フォルダ */
    private var collectionId: String = ""
    private var directoryId: Int? = null

    /** 作品紹介の全文を出しているか */
    private var isAbridgementExpanded: Boolean = false

    /** シリーズ一覧で表示しているページ（1始まり） */
    private var seriesPage: Int = 1

    /** コレクションをフォローしているか（サーバーの答え）. The follow button shows it (showFollowState). */
    private var isFollowed: Boolean = false
        set(value) {
            field = value
            view.showFollowState(
                if (value) R.drawable.checked_image_on else R.drawable.placeholder_icon,
                view.getString(if (value) R.string.item_detail_following else R.string.item_detail_follow)
            )
        }

    /** この画面でほしい本を追加・削除したか（呼び出し元に結果として返す） */
    private var isWishChanged: Boolean = false

    fun onCreated() {
        view.showLoading()
    }

    /**
     * The series of the item: its volumes, shown a page at a time (ApplyItemsAction applies the
     * list on the main thread).
     */
    private fun loadSeries() {
        if (collectionId.isEmpty()) return
        displayItemDetailUseCase.getCollectionItemList(collectionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ pair ->
                items.clear()
                items.addAll(pair.first)
                disposables.add(wrapAction(ApplyItemsAction(this, seriesPageOf(pair.first) to pair.second)))
            }, { ErrorCollector.invoke(it) })
            .let { disposables.add(it) }
    }

    private fun loadFollowState() {
        // The follow state is the member's: a guest has no core token to ask it with.
        if (collectionId.isEmpty() || !displayItemDetailUseCase.isLogin()) return
        checkFollowUseCase.fetchFollowCollectionId(collectionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (isSucceeded, followed) -> if (isSucceeded) isFollowed = followed }, { ErrorTracker.invoke(it) })
            .let { disposables.add(it) }
    }

    private fun seriesPageOf(list: List<ItemEntity>): List<ItemEntity> =
        list.chunked(SERIES_PAGE_SIZE).getOrNull(seriesPage - 1) ?: emptyList()

    private fun showSeriesPage(page: Int) {
        val pageCount = (getItems().size + SERIES_PAGE_SIZE - 1) / SERIES_PAGE_SIZE
        if (page < 1 || page > pageCount) return
        seriesPage = page
        addItemsToList(seriesPageOf(getItems()))
        view.setCurrentTab(page)
    }

    fun onTabSelected(page: Int) {
        showSeriesPage(page)
    }

    fun onPrevPageClicked() {
        showSeriesPage(seriesPage - 1)
    }

    fun onNextPageClicked() {
        showSeriesPage(seriesPage + 1)
    }

    /** ヘッダーの戻る */
    fun onHeaderClicked() {
        view.navigateBack()
    }

    /** The retained view came back: it is drawn again from the loaded state. */
    fun onViewRecreated() {
        refreshLicenseView()
        addItemsToList(shownItems.toList())
    }

    /**
     * 本棚から消す画面の結果 (ItemDeletePresenter): 1 は本棚から外す、2 はダウンロードの削除、3 は非表示.
     * 2 deletes the file and the licence of the item, then loads it anew. 3 hides the item in the app
     * and on the server (its title goes with its last bought item), then leaves the screen; the sheet
     * has closed by then.
     */
    fun onDeleteResultOne() {
        aid?.let { loadItemDetail(it, collectionId, directoryId, isSearchStore) }
    }

    fun onDeleteResultTwo() {
        val itemId = currentItem?.itemId ?: return
        deleteItemUseCase.deleteItem(ItemId(itemId.toLong()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ aid?.let { loadItemDetail(it, collectionId, directoryId, isSearchStore) } }, { ErrorReporter(false, this).invoke(it) })
            .let { disposables.add(it) }
    }

    fun onDeleteResultThree() {
        val itemId = currentItem?.itemId ?: return
        deleteItemUseCase.hideItemById(ItemId(itemId.toLong()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.navigateBack() }, { ErrorReporter(false, this).invoke(it) })
            .let { disposables.add(it) }
    }

    /** The page loads of the series stop with the view; the loaded state stays. */
    fun onViewDestroyed() {
        disposables.clear()
    }

    fun onDestroyed() {
        disposables.dispose()
    }

    fun setAbridgementExpanded(expanded: Boolean) {
        isAbridgementExpanded = expanded
    }

    /**
     * The full description is shown when it fits in ABRIDGE_LINE_COUNT lines or the user expanded
     * it; otherwise the abbreviated one.
     */
    fun onLineCountMeasured(lineCount: Int) {
        view.setDetailExpanded(lineCount <= ABRIDGE_LINE_COUNT || isAbridgementExpanded)
    }

    /** 試し読み: the browser viewer opens the item (the app version without dots is the delivery number). */
    fun onTrialReadClicked() {
        val aid = aid ?: return
        val deliveryNo = displayItemDetailUseCase.getApplicationVersion().replace(".", "")
        if (deliveryNo.isNotEmpty() && deliveryNo.all { it.isDigit() }) {
            view.openUrl(String.format(UrlProvider.getViewerOpenUrl(), aid, deliveryNo.toLong()))
        }
    }

    /** 著者の「他」: the author list is scrolled into view. */
    fun onAuthorExampleClicked() {
        view.scrollToAuthorLayout()
    }

    /** 読む: a book that can be opened is shown; one that cannot shows why (login, or buy it). */
    fun onReadClicked() {
        if (canOpenReader()) {
            view.showItemInfo(currentItem?.let { displayItemDetailUseCase.convertItem(it) })
        } else if (!displayItemDetailUseCase.isLogin()) {
            view.hidePrices()
        } else {
            refreshUnpurchasedView()
        }
    }

    /** 本棚に追加: the shelves to put the item's series in. */
    fun onAddShelfClicked() {
        view.openAddToShelf(collectionId, currentTitle?.titleName ?: currentItem?.contentsName ?: "", false)
    }

    fun onDownloadClicked() {
        if (manageCoachMarkUseCase.shouldShow(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)) {
            view.showImageDialog(DialogComponent.newInstance("N0008", currentItem?.contentsName))
        } else {
            startDownload()
        }
    }

    fun onDownloadFailedClicked() {
        startDownload()
    }

    private fun startDownload() {
        val aid = aid ?: return
        displayMode = DownloadItemStatus.DOWNLOADING
        view.showDownloadProgressBar()
        downloadUseCase.addDownloadListByAids(listOf(AId(aid)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { e ->
                ErrorRecorder.invoke(e)
                DownloadStateAction(this).invoke()
            })
            .let { disposables.add(it) }
    }

    /** フォロー: the collection is followed or unfollowed (the server answers first). */
    fun onFollowClicked() {
        if (collectionId.isEmpty()) return
        val follow = !isFollowed
        updateFollowUseCase.postFollowCollectionList(!follow, listOf(collectionId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isFollowed = follow }, { ErrorReporter(false, this).invoke(it) })
            .let { disposables.add(it) }
    }

    /** お気に入り(スター) */
    fun onFavoriteClicked() {
        if (collectionId.isEmpty()) return
        val star = !addedStarChecker.hasAddedStar(collectionId)
        (if (star) addStarUseCase.addStar(collectionId) else deleteStarUseCase.deleteStar(collectionId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.showFavoriteState(if (star) R.drawable.icon_heart_on else R.drawable.icon_heart_off, view.getString(R.string.item_detail_favorite))
            }, { ErrorReporter(false, this).invoke(it) })
            .let { disposables.add(it) }
    }

    /** 読了状態の切り替え: read becomes not yet read, anything else becomes read. */
    fun onStatusClicked() {
        val item = currentItem ?: return
        val aid = item.aid ?: return
        val status = if (item.readType == ReadingStatus.READ.code) ReadingStatus.NOT_YET_READ else ReadingStatus.READ
        updateReadStatusUseCase.updateReadStatus(AId(aid), status, System.currentTimeMillis())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loadItemDetail(aid, collectionId, directoryId, isSearchStore) }, { ErrorReporter(false, this).invoke(it) })
            .let { disposables.add(it) }
    }

    /** 削除: the half modal that removes the download or the item from the shelf. */
    fun onDeleteClicked() {
        val item = currentItem ?: return
        view.openItemDelete(
            item.contentsName ?: "", collectionId, item.aid ?: return, directoryId, item.itemId,
            item.unPurchaseFlg == 1
        )
    }

    /**
     * 73512278 is the download confirmation: DOWNLOAD starts the download, a checked box turns the
     * confirmation off.
     */
    fun onDialogButtonClicked(isChecked: Boolean, tag: Int, action: DialogAction?, extras: Bundle?) {
        if (tag == MESSAGE_CONFIRM_DOWNLOAD) {
            if (action == DialogAction.DOWNLOAD) startDownload()
            if (isChecked) manageCoachMarkUseCase.disable(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)
        }
    }

    fun onDownloadCompleted() {
        displayMode = DownloadItemStatus.COMPLETE
        aid?.let { loadItemDetail(it, collectionId, directoryId, isSearchStore) }
    }

    fun onDownloadStatusChanged(status: DownloadItemStatus, progressRate: Int?, aid: String?, filePath: String?) {
        if (aid == null || aid != this.aid) return
        when (status) {
            DownloadItemStatus.DOWNLOADING -> {
                displayMode = DownloadItemStatus.DOWNLOADING
                view.showDownloadProgressBar()
                view.setDownloadProgressRate(progressRate ?: 0)
            }
            DownloadItemStatus.COMPLETE -> {
                currentItem?.filePath = filePath
                onDownloadCompleted()
            }
            DownloadItemStatus.ERROR -> DownloadStateAction(this).invoke()
            else -> {}
        }
    }

    /** ほしい本: this volume */
    fun onWantInOneClicked() {
        val aid = aid ?: return
        addWishlistUseCase.addWishlist(aid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                isWishChanged = true
                updateWantState()
            }, { ErrorReporter(false, this).invoke(it) })
            .let { disposables.add(it) }
    }

    /** ほしい本: every volume of the series not bought yet (the series list's ownership check gives 2) */
    fun onWantInAllClicked() {
        val aids = getItems().filter { it.unPurchaseFlg == ItemEntity.PURCHASE_STATUS_UNDONE }.mapNotNull { it.aid }
        if (aids.isEmpty()) return
        addWishlistUseCase.addWishlists(aids)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                isWishChanged = true
                updateWantState()
            }, { ErrorReporter(false, this).invoke(it) })
            .let { disposables.add(it) }
    }

    /** The wishlist is read on the io thread (Room refuses the main thread); isWish() gives the last answer. */
    fun updateWantState() {
        val id = aid ?: return
        Single.fromCallable { getWishlistUseCase.hasWishlist(id) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ wish = it; view.setWishListState(it) }, { ErrorLogger.invoke(it) })
            .let { disposables.add(it) }
    }

    private var wish = false

    /** Back from the wishlist screen: the wish state may have changed. */
    fun onAddToWishListResult() {
        updateWantState()
    }

    fun onFirstLoaded() {
        view.hideLoading()
    }

    /** Whether the item shown is in the wishlist. */
    fun isWish(): Boolean = wish

    /** FOLLOW_TYPE_FOLLOWED when the collection is followed, FOLLOW_TYPE_NOT_FOLLOWED otherwise. */
    fun getFollowType(): Int = if (isFollowed) FOLLOW_TYPE_FOLLOWED else FOLLOW_TYPE_NOT_FOLLOWED

    /** Whether a wish was added on this screen, so the caller's list needs a refresh. */
    fun isWishAddOrDelete(): Boolean = isWishChanged

    /** The half modal opens again: the item is loaded anew. */
    fun reset() {
        disposables.clear()
        isWishChanged = false
        seriesPage = 1
        aid?.let { loadItemDetail(it, collectionId, directoryId, isSearchStore) }
    }

    /** 本棚にあって購入済みでファイルがある本だけがリーダーで開ける */
    fun canOpenReader(): Boolean {
        val item = currentItem ?: return false
        return item.unPurchaseFlg == 1 && !item.filePath.isNullOrEmpty()
    }

    // ---- sheet (ItemDetailHalfModalFragment) ----

    /** The content name sits under the measured header (placed since the sheet last moved). */
    private var isContentNamePlaced: Boolean = false

    /**
     * The sheet's header has its height: the content name is placed under it, once until the sheet
     * moves again (placing it lays the header out again).
     */
    fun onHeaderLaidOut() {
        if (!isContentNamePlaced) view.placeContentName(false)
    }

    fun onContentNameMarginUpdated() {
        isContentNamePlaced = true
    }

    /**
     * The sheet is dragged, settling or hidden: the content name goes back to its fixed place until
     * the header is laid out again.
     */
    fun onSheetStateChanged() {
        isContentNamePlaced = false
        view.placeContentName(true)
    }

    /** The sheet was swiped away: the loads still running for it stop; the loaded state stays. */
    fun onSheetHidden() {
        disposables.clear()
    }

    /** No progress dialog was up when the work ended: the sheet shows the item's state as it is now. */
    fun onProgressDialogNotShown() {
        refreshLicenseView()
    }

    private companion object {
        /** Volumes per page of the series list */
        const val SERIES_PAGE_SIZE = 20

        /** Lines of the description shown before it is abbreviated */
        const val ABRIDGE_LINE_COUNT = 3

        const val MESSAGE_CONFIRM_DOWNLOAD = 73512278

        const val FOLLOW_TYPE_NOT_FOLLOWED = 0
        const val FOLLOW_TYPE_FOLLOWED = 1
    }
}
