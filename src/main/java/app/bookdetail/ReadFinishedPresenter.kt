/*
 * Presents the read-finished screen that lies over the reader. initialize loads the finished item,
 * then zips its title with its collection's items; TitleItemsCombiner stores both and subscribes
 * to the next volume. The next volume then reaches ItemLoadedHandler, which stores it and opens
 * its bought or to-buy page, and any error on that stream reaches TitleErrorHandler. Nearly every
 * button acts on nextItem or title. The two thumbnail lists load through cached Completables that
 * child pages can await, and the leaving actions finish the reader with a result code. Every
 * subscription the presenter opens is kept in one CompositeDisposable, which release() disposes.
 */
package app.bookdetail

import android.os.Bundle
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSameAuthorResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import app.model.RecommendItem
import app.readfinished.ReadFinishedItemViewModel
import app.readfinished.ReadFinishedSameAuthorItemViewModel
import app.util.LogUtils
import app.util.StorageUtil
import app.model.DownloadItem
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Consumer
import kotlin.math.min
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DialogAction
import app.model2.AuthorId
import app.preference.PreferenceKeys
import app.repository.PreferenceStore
import app.shelf.adapter.ThumbnailViewHolder
import app.ui.setOnSingleClickAction
import app.usecase.AddStarUseCase
import app.usecase.AddWishlistUseCase
import app.usecase.AddedStarChecker
import app.usecase.AnalyticsEvent
import app.usecase.CheckFollowUseCase
import app.usecase.CreateItemDetailUseCase
import app.usecase.DeleteStarUseCase
import app.usecase.DeleteWishlistUseCase
import app.usecase.DownloadItemStatus
import app.usecase.GetNextReadItemUseCase
import app.usecase.GetRecommendOtherItemUseCase
import app.usecase.GetSameAuthorTitleUseCase
import app.usecase.GetWishlistUseCase
import app.usecase.ItemUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerScrollListenerHelper
import app.usecase.TitleUseCase
import app.usecase.UpdateFollowUseCase
import app.usecase2.PostNonBillingItemUseCase
import app.util.SalesStatus
import app.util.SalesStatusChecker
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuType
import com.lanretix.android.lismobookstore.scene.readfinished.view.ReadFinishedFragment
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * 読了画面（ReadFinishedFragment と表示エリアの子フラグメント）のPresenter.
 *
 * The screen opens on the book just read (view.aid). Its title and the other volumes of its
 * collection decide which display area is shown: the next volume when there is one (readable or
 * still to buy), otherwise the completed or latest-volume page, or the single-book page. Below it
 * run two thumbnail lists: recommendations for readers of the book and other works of its author.
 */
class ReadFinishedPresenter(
    private val view: ReadFinishedFragment,
    private val titleUseCase: TitleUseCase,
    private val itemUseCase: ItemUseCase,
    val nextReadItemUseCase: GetNextReadItemUseCase,
    private val recommendOtherItemUseCase: GetRecommendOtherItemUseCase,
    private val sameAuthorTitleUseCase: GetSameAuthorTitleUseCase,
    private val checkFollowUseCase: CheckFollowUseCase,
    private val updateFollowUseCase: UpdateFollowUseCase,
    private val preferenceRepository: PreferenceStore,
    private val addedStarChecker: AddedStarChecker,
    private val addStarUseCase: AddStarUseCase,
    private val deleteStarUseCase: DeleteStarUseCase,
    private val getWishlistUseCase: GetWishlistUseCase,
    private val addWishlistUseCase: AddWishlistUseCase,
    private val deleteWishlistUseCase: DeleteWishlistUseCase,
    private val downloadUseCase: DownloadUseCase,
    private val postNonBillingItemUseCase: PostNonBillingItemUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val createItemDetailUseCase: CreateItemDetailUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEvent: AnalyticsEvent,
    private val recyclerScrollTracker: RecyclerScrollListenerHelper
) {

    /**
     * 読了画面のリストの行の種類。行のビューモデルは ordinal を type に持つ。
     * Recommend はおすすめ作品、SameAuthor は同じ著者の作品、Skeleton は読み込み中の行。
     */
    enum class RowType {
        /**
         * bindViewHolder compares holder.itemViewType with these ordinals (Recommend 0, SameAuthor
         * 1, Skeleton 2), so reordering the constants changes which list a row is bound from.
         */
        Recommend,
        SameAuthor,
        Skeleton
    }

    /**
     * Wraps a Kotlin function so it can be passed where an Consumer is expected; every item is
     * forwarded unchanged.
     */
    class FunctionConsumer<T : Any>(private val function: (T) -> Unit) : Consumer<T> {
        override fun accept(item: T) {
            function.invoke(item)
        }
    }

    /**
     * Called on the main thread with the next volume, which it stores through setItem. When a
     * saved bundle exists the volume is only stored and no page is opened.
     */
    class ItemLoadedHandler(private val presenter: ReadFinishedPresenter, private val bundle: Bundle?) : (Entities.ItemEntity) -> Unit {
        override fun invoke(item: Entities.ItemEntity) {
            presenter.setItem(item)

            if(bundle == null) {
                // Example: unPurchaseFlg 1 with licenseType 1 goes to openLicensedItem, and
                // unPurchaseFlg 1 with any other licenseType goes to openItem; both reach
                // showNextVolume with isPurchased true. Any other unPurchaseFlg opens the to-buy
                // page.
                if(presenter.getItem()?.unPurchaseFlg == 1 && presenter.getItem()?.licenseType == 1){
                    presenter.openLicensedItem(presenter.getItem())
                } else {
                    presenter.openItem(presenter.getItem())
                }
            }
        }
    }

    /**
     * Relies on the title and items that TitleItemsCombiner stored before subscribing, and returns
     * quietly if either is missing. Example: isCompleted "1" with 3 items →
     * showPurchaseView(true); "1" with 1 item → download status view; any other value →
     * showPurchaseView(false). With a saved bundle nothing is shown.
     */
    class TitleErrorHandler(private val presenter: ReadFinishedPresenter, private val bundle: Bundle?, private val downloadStorageType: StorageUtil.DownloadStorageType) : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            val dialogTitle = presenter.getTitle() ?: return
            val completed = dialogTitle.isCompleted ?: return
            if (completed == "1") {
                val itemList = presenter.getItems() ?: return
                if (itemList.size > 1) {
                    // display series dialog
                    if(bundle == null) {
                        presenter.getView().showPurchaseView(true, downloadStorageType)
                    }
                } else {
                    if(bundle == null) {
                        presenter.getView().showDownloadStatusView(downloadStorageType)
                    }
                }
            } else {
                // display series dialog
                if(bundle == null) {
                    presenter.getView().showPurchaseView(false, downloadStorageType)
                }
            }
        }
    }

    /**
     * Each of these four lambdas only prints the error. silentErrorLogger is attached to the
     * same-author load, errorLoggingAction to the recommendation load.
     */
    val silentErrorLogger = { error: Throwable ->
        LogUtils.printError(error)
    }

    val errorLoggingAction = { error: Throwable ->
        LogUtils.printError(error)
    }

    val errorReportAction = { error: Throwable ->
        LogUtils.printError(error)
    }

    val errorTraceAction = { error: Throwable ->
        LogUtils.printError(error)
    }

    /**
     * Both mappers keep the response order and build one row view model per response element.
     */
    val recommendListMapper = { recommendList: List<RecommendItem> ->
        recommendList.map { ReadFinishedItemViewModel(it) }
    }

    val sameAuthorListMapper = { itemList: List<GetSameAuthorResponse.SameAuthorItems> ->
        itemList.map { ReadFinishedSameAuthorItemViewModel(it) }
    }

    /**
     * Built with the row capacity from getRowMaxCount. It runs as a Completable on the thread it
     * is subscribed on, which is the main thread because it follows observeOn in
     * requestSeriesItems.
     */
    class BookListRefresher(private val count: Int, private val presenter: ReadFinishedPresenter) : (List<ReadFinishedSameAuthorItemViewModel>) -> CompletableSource {
        override fun invoke(model: List<ReadFinishedSameAuthorItemViewModel>): CompletableSource {
            return Completable.fromAction {
                refreshBookList(count, model, presenter)
            }
        }

        companion object {
            private fun refreshBookList(count: Int, model: List<ReadFinishedSameAuthorItemViewModel>, presenter: ReadFinishedPresenter) {
                // Example: count 4 with 10 works shows the first 4; with 2 works it shows both; a
                // count of 0 or less shows the whole list. updateListVisibility always gets the
                // full size (10 in the first case).
                val numCount: Int = min(count, model.size)
                val displayList = if (numCount > 0) model.subList(0, numCount) else model
                // This also drops the skeleton rows that requestSeriesItems placed.
                presenter.getBookList().clear()
                presenter.getBookList().addAll(displayList)
                presenter.getView().updateListVisibility(model.size)
            }
        }
    }

    /**
     * The zip combiner in initialize: it runs only when both the title and the collection's items
     * have loaded. An error in either source skips it, so none of this state is set.
     */
    class TitleItemsCombiner(private val presenter: ReadFinishedPresenter, private val item: Entities.ItemEntity, private val bundle: Bundle?) : BiFunction<Entities.TitleEntity, List<Entities.ItemEntity>, Unit> {
        override fun apply(title: Entities.TitleEntity, items: List<Entities.ItemEntity>) {
            presenter.setTitle(title)
            presenter.setFirstItem(item)
            presenter.setItemList(items)

            // A book outside a collection stops here, so nextItem stays null and neither handler
            // ever runs.
            if (item.collectionId == null || item.collectionIndex == null) {
                return
            }

            // Copied into locals so the null check above lets them be passed as non-null values.
            val collectionId = item.collectionId
            val collectionIndex = item.collectionIndex
            val downloadStorageType = StorageUtil.getDownloadStorageType(item.filePath)

            // Exceptions thrown while building or subscribing are swallowed; errors emitted by the
            // stream itself go to TitleErrorHandler instead.
            try {
                presenter.nextReadItemUseCase.observeNextItem(CollectionId(collectionId), collectionIndex)
                    .subscribeOn(Schedulers.io())
                    .observeOn(
                        AndroidSchedulers.mainThread())
                    .subscribe(FunctionConsumer(ItemLoadedHandler(presenter, bundle)),
                        FunctionConsumer(TitleErrorHandler(presenter, bundle, downloadStorageType))
                    )
                    .let { it ->
                        presenter.getDisposables().add(it)
                    }
            } catch (e: Exception) {
                // ignored
            }
        }
    }

    // ---- state ----

    private val disposables = CompositeDisposable()

    /** 読み終えた本 */
    var itemEntity: Entities.ItemEntity? = null
        /**
         * Set in initialize before the zip runs; it is read-only outside the class.
         */
        private set

    /** 読み終えた本の作品、コレクションの最初の巻、コレクションの巻一覧 */
    private var title: Entities.TitleEntity? = null
    private var firstItem: Entities.ItemEntity? = null
    private var itemList: List<Entities.ItemEntity>? = null

    /** コレクションの次の巻（あれば） */
    private var nextItem: Entities.ItemEntity? = null

    /** おすすめ作品の行（ReadFinishedAdapter）と同じ著者の作品の行（ShelfItemAdapter） */
    private val recommendList: MutableList<ReadFinishedItemViewModel> = mutableListOf()
    private val bookList: MutableList<ReadFinishedSameAuthorItemViewModel> = mutableListOf()

    /** 同じ著者の作品をすべて（bookList はその先頭だけを出すことがある） */
    private var sameAuthorList: List<ReadFinishedSameAuthorItemViewModel> = emptyList()

    /** 読み込み中・読み込み済みのリスト。await はこれを待つ */
    private var recommendLoad: Completable? = null
    private var seriesLoad: Completable? = null

    /** 表示エリアに出ている子フラグメントの画面ID（サムネイルを押したときの遷移先を決める） */
    private var screenId: String? = null

    /** サムネイルで選んだ本 */
    private var selectedAid: String? = null
    private var selectedCollectionId: String? = null

    private var isSubscribed: Boolean = false
    private var globalMenuType: GlobalMenuType? = null

    // ---- accessors used by the handlers above ----

    fun getView(): ReadFinishedFragment = view

    fun getDisposables(): CompositeDisposable = disposables

    fun setItem(item: Entities.ItemEntity) {
        // Stores the next volume (nextItem), not the finished book in itemEntity; getItem reads
        // nextItem as well.
        nextItem = item
    }

    fun getItem(): Entities.ItemEntity? = nextItem

    fun setTitle(title: Entities.TitleEntity) {
        this.title = title
    }

    fun getTitle(): Entities.TitleEntity? = title

    fun setFirstItem(item: Entities.ItemEntity) {
        firstItem = item
    }

    fun setItemList(items: List<Entities.ItemEntity>) {
        itemList = items
    }

    fun getItems(): List<Entities.ItemEntity>? = itemList

    fun getBookList(): MutableList<ReadFinishedSameAuthorItemViewModel> = bookList

    // ---- lifecycle ----

    fun restoreState(savedInstanceState: Bundle?) {
        // A null bundle leaves the current selection and screen id untouched.
        savedInstanceState ?: return
        selectedAid = savedInstanceState.getString(KEY_SELECTED_AID)
        selectedCollectionId = savedInstanceState.getString(KEY_SELECTED_COLLECTION_ID)
        screenId = savedInstanceState.getString(KEY_SCREEN_ID)
    }

    fun saveState(outState: Bundle) {
        // Null values are stored when nothing was selected, and restoreState reads them back as
        // null.
        outState.putString(KEY_SELECTED_AID, selectedAid)
        outState.putString(KEY_SELECTED_COLLECTION_ID, selectedCollectionId)
        outState.putString(KEY_SCREEN_ID, screenId)
    }

    fun setGlobalMenuType(type: GlobalMenuType?) {
        globalMenuType = type
        // A null type clears the stored tab without touching the view; onGlobalMenuTabSelected
        // compares taps against the stored value.
        type?.let { view.selectGlobalMenuTab(it) }
    }

    /**
     * Loads the finished book, its title and the volumes of its collection, then shows the display
     * area that fits (TitleItemsCombiner). A book without a collection shows no display area.
     */
    fun initialize(savedInstanceState: Bundle?): Completable {
        // Read from preferences on every initialize; setSubscribed can overwrite it afterwards.
        isSubscribed = preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER)
        // Without an aid nothing is loaded and the caller gets an error Completable.
        val aid = view.aid ?: return Completable.error(IllegalStateException("ReadFinishedPresenter: no aid"))
        return itemUseCase.getTargetItem(AId(aid))
            .flatMap { item ->
                itemEntity = item
                // A missing collectionId still runs both queries; TitleItemsCombiner then stops
                // before the next-volume lookup.
                val collectionId = CollectionId(item.collectionId ?: "")
                Single.zip(
                    titleUseCase.getTitle(collectionId),
                    itemUseCase.getTargetItemsByCollection(collectionId),
                    TitleItemsCombiner(this, item, savedInstanceState)
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { title?.titleName?.let { view.setTitle(it) } }
            .ignoreElement()
    }

    fun release() {
        // A disposed CompositeDisposable disposes anything added later, so after this the
        // presenter's subscribing methods cancel at once.
        disposables.dispose()
    }

    /** 閉じるボタン: 読了画面を閉じてリーダーに戻る */
    fun onHeaderClicked() {
        view.hideReaderControls()
    }

    /**
     * The read-finished page lies over the reader's pages; it takes every touch on its display area
     * so that no page is turned underneath.
     */
    fun handleBodyTouch(event: MotionEvent): Boolean {
        // Only ACTION_DOWN is logged, but every action returns true, so the whole gesture stays
        // with this view.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            LogUtils.logMessage("ReadFinishedPresenter#handleBodyTouch")
        }
        return true
    }

    /** A detail half modal may have changed the wishlist, follow or favourite state. */
    fun onItemDetailClosed() {
        // The states are reloaded first, and then the view refreshes.
        onScreenResumed()
        view.refreshRecommendState()
    }

    fun onTitleDetailClosed() {
        onScreenResumed()
        view.refreshDisplayArea()
    }

    /**
     * Another global menu tab closes the reader; the host opens that menu
     * (result RESULT_GLOBAL_MENU, the tab position as parameter).
     */
    fun onGlobalMenuTabSelected(type: GlobalMenuType) {
        // Re-selecting the current tab does nothing. Otherwise the tab's position goes out as a
        // string; e.g. position 2 → "2".
        if (type == globalMenuType) return
        view.finishReader(RESULT_GLOBAL_MENU, type.position.toString())
    }

    // ---- display area ----

    /** The screen id of the child page in the display area; it decides what a thumbnail opens. */
    fun setScreenId(id: String) {
        screenId = id
    }

    fun getSourceScreenId(): String? = screenId

    fun setSubscribed(subscribed: Boolean) {
        isSubscribed = subscribed
    }

    fun startTrace(screen: MonitorPerformanceUseCase.Screen) {
        monitorPerformanceUseCase.startTrace(screen)
    }

    fun stopTrace(screen: MonitorPerformanceUseCase.Screen) {
        monitorPerformanceUseCase.stopTrace(screen)
    }

    /** Each time a page of the display area resumes: the buttons show the current states. */
    fun onScreenResumed() {
        // The favourite check uses the title's collection, or the finished book's when no title is
        // stored. The wishlist result is null without a next volume, and then only the favourite
        // buttons update.
        val collectionId = title?.collectionId ?: itemEntity?.collectionId ?: return
        val aid = nextItem?.aid
        Single.fromCallable { addedStarChecker.hasAddedStar(collectionId) to aid?.let { getWishlistUseCase.hasWishlist(it) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (star, wish) ->
                view.setFavoriteButtons(star)
                wish?.let { view.setWishlistButtons(it) }
            }, { e -> LogUtils.printError(e) })
            .let { disposables.add(it) }
    }

    /** 最初から読む: the reader reopens the finished book (result RESULT_READ_FROM_START). */
    fun handleMoveFirstPageButton() {
        val item = itemEntity ?: return
        // A finished book without an itemId leaves the reader open.
        view.finishReader(RESULT_READ_FROM_START, (item.itemId ?: return).toString())
    }

    /** An item of the next volume: the license decides whether it is readable (AbleToRead). */
    fun openLicensedItem(item: Entities.ItemEntity?) {
        item ?: return
        showNextVolume(item, isPurchased = true)
    }

    /** The next volume: readable when bought, otherwise the page to buy it. */
    fun openItem(item: Entities.ItemEntity?) {
        item ?: return
        showNextVolume(item, isPurchased = item.unPurchaseFlg == 1)
    }

    /**
     * The progress indicator is hidden before either page is chosen. Example: isSubscribed true
     * and isUnlimited 1 make the second argument of showCurrentDownloadView true; with either one
     * false it is false.
     */
    private fun showNextVolume(item: Entities.ItemEntity, isPurchased: Boolean) {
        val storageType = StorageUtil.getDownloadStorageType(item.filePath)
        val salesStatus = salesStatusOf(item)
        val isUnlimitedOnly = item.unlimitedOnly == 1
        view.hideProgressAsync()
        if (isPurchased) {
            view.showNextBookDownloadView(isSubscribed, storageType, false, false, true, salesStatus, isUnlimitedOnly)
        } else {
            view.showCurrentDownloadView(isSubscribed, isSubscribed && item.isUnlimited == 1, salesStatus, isUnlimitedOnly, storageType)
        }
    }

    /**
     * Combines the item's availability and its sale and sales-stop windows with the current time.
     */
    private fun salesStatusOf(item: Entities.ItemEntity): SalesStatus =
        SalesStatusChecker.resolveStatus(
            item.isAvailable, item.salesFrom, item.salesTo, item.salesStopFrom, item.salesStopTo,
            System.currentTimeMillis()
        )

    // ---- next volume (AbleToRead / Nonpurchased) ----

    /** Download tap; a volume already on the device only shows its downloaded state. */
    fun onDownloadClick(isDownloaded: Boolean) {
        val item = nextItem ?: return
        // A volume already downloaded only refreshes to its downloaded state, taking the storage
        // type from its file path.
        if (isDownloaded) {
            view.refreshReadFinishedDisplayAreaDownloaded(StorageUtil.getDownloadStorageType(item.filePath))
            return
        }
        // While the confirmation is enabled, the dialog is shown instead, and its DOWNLOAD answer
        // comes back through handleDialogResult to startDownload.
        if (manageCoachMarkUseCase.shouldShow(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)) {
            view.showDialog(DialogComponent.newInstance("N0008", item.contentsName))
        } else {
            startDownload()
        }
    }

    fun onRetryDownload() {
        startDownload()
    }

    private fun startDownload() {
        val aid = nextItem?.aid ?: return
        // The area is reset before queuing so the progress state shows at once. On success nothing
        // is done here, because progress arrives through updateDownloadStatus; a failure stops the
        // animation.
        view.resetReadingFinishedDisplayArea()
        downloadUseCase.addDownloadListByAids(listOf(AId(aid)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { e ->
                LogUtils.printError(e)
                view.stopReadingFinishedDisplayAreaAnimation()
            })
            .let { disposables.add(it) }
    }

    /** 次の巻を読む: the reader closes and the host opens the next volume (RESULT_OPEN_ITEM). */
    fun onNextRead() {
        // No next volume, or one without an itemId, leaves the reader open.
        val itemId = nextItem?.itemId ?: return
        view.finishReader(RESULT_OPEN_ITEM, itemId.toString())
    }

    /** お気に入り(スター)に追加 */
    fun toggleFavorite() {
        // This only adds the star; onSecondaryAction removes it. Both do nothing until the title
        // has loaded.
        val collectionId = title?.collectionId ?: return
        addStarUseCase.addStar(collectionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.setFavoriteButtons(true) }, { e -> LogUtils.printError(e) })
            .let { disposables.add(it) }
    }

    /** お気に入り(スター)から外す */
    fun onSecondaryAction() {
        val collectionId = title?.collectionId ?: return
        deleteStarUseCase.deleteStar(collectionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.setFavoriteButtons(false) }, { e -> LogUtils.printError(e) })
            .let { disposables.add(it) }
    }

    /**
     * Completes once the next volume is named on its page (loadPurchaseInfo) and its download state
     * is on screen: downloading, failed, or the plain download button.
     */
    fun observeReadyState(): Completable {
        // Without a next volume it completes at once. loadPurchaseInfo keeps its own main-thread
        // subscribeOn, while the download-state query runs on io.
        val aid = nextItem?.aid ?: return Completable.complete()
        return loadPurchaseInfo().andThen(DownloadUseCase.getDownloadState(AId(aid)).subscribeOn(Schedulers.io()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { state ->
                when {
                    // DOWNLOAD resets the area for a running download, a failed state stops the
                    // animation, and every other state redraws the download area.
                    state == DownloadItem.DownloadState.DOWNLOAD -> view.resetReadingFinishedDisplayArea()
                    state.isFailed() -> view.stopReadingFinishedDisplayAreaAnimation()
                    else -> view.refreshDownloadArea()
                }
            }
            .ignoreElement()
    }

    /** 試し読み: the detail half modal of the next volume, where its sample can be read. */
    fun handleTrialButton() {
        val item = nextItem ?: return
        // A next volume without an aid opens nothing; a missing collection id is passed as "".
        view.showCollectionDetail(item.aid ?: return, item.collectionId ?: "")
    }

    fun addToWishlist() {
        val aid = nextItem?.aid ?: return
        // The wishlist entry is keyed by the next volume's aid, the same key loadNonpurchasedInfo
        // and onScreenResumed read.
        addWishlistUseCase.addWishlist(aid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.setWishlistButtons(true) }, { e -> LogUtils.printError(e) })
            .let { disposables.add(it) }
    }

    fun removeFromWishlist() {
        val aid = nextItem?.aid ?: return
        deleteWishlistUseCase.deleteWishlist(aid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.setWishlistButtons(false) }, { e -> LogUtils.printError(e) })
            .let { disposables.add(it) }
    }

    /** Title and wishlist state of the volume to buy; no sample hides the trial button. */
    fun loadNonpurchasedInfo() {
        val item = nextItem ?: return
        item.contentsName?.let { view.setTitle(it) }
        item.aid?.let { aid ->
            Single.fromCallable { getWishlistUseCase.hasWishlist(aid) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view.setWishlistButtons(it) }, { e -> LogUtils.printError(e) })
                .let { disposables.add(it) }
        }
        // Any hasSample other than 1, null included, hides the trial button; nothing here shows it
        // again.
        if (item.hasSample != 1) {
            view.hideTrialButton()
        }
    }

    /**
     * The purchase information of the next volume (name, author, price, cover, sales status) on
     * its page (bought or to buy).
     */
    fun loadPurchaseInfo(): Completable = Completable.fromAction {
        val item = nextItem ?: return@fromAction
        // A null price counts as 0, which also makes isFree true.
        val price = item.price ?: 0
        val discounted = item.discountedPrice
        // %,d adds locale grouping, e.g. 1200 → "1,200" in most locales.
        val yen = { p: Int -> view.getString(R.string.list_tile_cell_price, String.format("%,d", p)) }
        // Example: price 1200 with discount 900 gives both prices, the original first, and
        // salePriceNum is the first part's length so the view can mark it. A discount that is null
        // or not below the price shows the price alone.
        val priceText = if (discounted != null && discounted < price) "${yen(price)} ${yen(discounted)}" else yen(price)
        // Authors are split on commas, trimmed and stripped of empty entries; e.g. "A, B," → [A,
        // B].
        view.bindRecommendInfo(
            contentsName = item.contentsName,
            authors = item.author?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList(),
            price = priceText,
            salePriceNum = if (discounted != null && discounted < price) yen(price).length else null,
            thumbnailFileUri = item.thumbnailFileUri,
            isPurchased = item.unPurchaseFlg == 1,
            isSubscribed = isSubscribed && item.isUnlimited == 1,
            isFree = price == 0,
            isMemberDone = isSubscribed && item.isUnlimited == 1,
            isExpirePurchased = item.unPurchaseFlg == 1,
            salesStatus = salesStatusOf(item),
            isUnlimitedOnly = item.unlimitedOnly == 1
        )
    }.subscribeOn(AndroidSchedulers.mainThread())

    fun updateDownloadStatus(
        downloadItemStatus: DownloadItemStatus,
        itemId: Long?,
        downloadProgressRate: Int?,
        aid: String?,
        filePath: String?
    ) {
        // Only the next volume has a download button on this screen.
        if (aid == null || aid != nextItem?.aid) return
        // Progress defaults to 0 when no rate is given. COMPLETE also stores the new path on
        // nextItem, so later onDownloadClick calls take its storage type. Other statuses are
        // ignored.
        when (downloadItemStatus) {
            DownloadItemStatus.DOWNLOADING -> {
                view.resetReadingFinishedDisplayArea()
                view.updateDownloadProgress(downloadProgressRate ?: 0)
            }
            DownloadItemStatus.COMPLETE -> {
                nextItem?.filePath = filePath
                view.refreshReadFinishedDisplayAreaDownloaded(StorageUtil.getDownloadStorageType(filePath))
            }
            DownloadItemStatus.ERROR -> view.stopReadingFinishedDisplayAreaAnimation()
            else -> {}
        }
    }

    // ---- follow (UnableToRead) ----

    fun loadFollowState() {
        val collectionId = title?.collectionId ?: return
        // The follow buttons change only when the call reports success; a failed result leaves
        // them as they were.
        checkFollowUseCase.fetchFollowCollectionId(collectionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (isSucceeded, isFollowed) -> if (isSucceeded) view.setFollowButtons(isFollowed) }, { e -> LogUtils.printError(e) })
            .let { disposables.add(it) }
    }

    fun onFollowClicked() {
        updateFollow(follow = true)
    }

    fun onUnfollowClicked() {
        updateFollow(follow = false)
    }

    private fun updateFollow(follow: Boolean) {
        val collectionId = title?.collectionId ?: return
        // The use case gets !follow as its first argument: false when following, true when
        // unfollowing. The buttons change only after the call succeeds.
        updateFollowUseCase.postFollowCollectionList(!follow, listOf(collectionId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.setFollowButtons(follow) }, { e -> LogUtils.printError(e) })
            .let { disposables.add(it) }
    }

    // ---- thumbnail lists ----

    /** How many thumbnails one row shows. */
    fun getRowMaxCount(isTablet: Boolean): Int = if (isTablet) ROW_MAX_TABLET else ROW_MAX_PHONE

    /**
     * Loads the recommendations for readers of the finished book. Skeleton rows stand in while
     * loading; the row count then goes to the display area.
     */
    fun requestRecommendItems(isTablet: Boolean) {
        val aid = view.aid ?: return
        // Placeholder view models fill one row (e.g. 4 on a phone) until the fetch replaces them
        // on the main thread; on error the placeholders stay.
        recommendList.clear()
        repeat(getRowMaxCount(isTablet)) { recommendList.add(ReadFinishedItemViewModel()) }
        val load = recommendOtherItemUseCase.fetchRecommendList(aid)
            .map(recommendListMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { list ->
                recommendList.clear()
                recommendList.addAll(list)
                view.updateDisplayAreaProgress(list.size)
            }
            .doOnError(errorLoggingAction)
            .ignoreElement()
            .cache()
        recommendLoad = load
        // onErrorComplete applies only to this background subscription; a caller awaiting
        // recommendLoad still receives the error.
        disposables.add(load.onErrorComplete().subscribe())
    }

    /**
     * This returns the load already started. If none was started, defer starts it when the result
     * is subscribed.
     */
    fun awaitRecommendItems(isTablet: Boolean): Completable =
        recommendLoad ?: Completable.defer {
            requestRecommendItems(isTablet)
            recommendLoad ?: Completable.complete()
        }

    /**
     * Loads the other works of the book's author; one row of them is shown (BookListRefresher).
     */
    fun requestSeriesItems(isTablet: Boolean) {
        val item = itemEntity
        val authorId = item?.authorId
        // Without an aid or author the load counts as finished at once, and bookList keeps
        // whatever it held.
        if (item?.aid == null || authorId == null) {
            seriesLoad = Completable.complete()
            return
        }
        bookList.clear()
        repeat(getRowMaxCount(isTablet)) { bookList.add(ReadFinishedSameAuthorItemViewModel()) }
        // Up to SAME_AUTHOR_COUNT (20) works are requested and all are kept in sameAuthorList, but
        // only one row goes to bookList. Example: a tablet with 20 works shows 6, and
        // showOtherSeries later shows all 20.
        val load = sameAuthorTitleUseCase.fetchSameAuthor(AId(item.aid), AuthorId(authorId), SAME_AUTHOR_COUNT)
            .map(sameAuthorListMapper)
            .doOnSuccess { sameAuthorList = it }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable(BookListRefresher(getRowMaxCount(isTablet), this))
            .doOnError(silentErrorLogger)
            .cache()
        seriesLoad = load
        disposables.add(load.onErrorComplete().subscribe())
    }

    fun awaitSeriesItems(isTablet: Boolean): Completable =
        seriesLoad ?: Completable.defer {
            requestSeriesItems(isTablet)
            seriesLoad ?: Completable.complete()
        }

    /** その他の作品: every work of the author that was loaded, not only the first row. */
    fun showOtherSeries() {
        // Before the same-author load succeeds, sameAuthorList is empty, so this empties the list.
        bookList.clear()
        bookList.addAll(sameAuthorList)
        view.updateListVisibility(bookList.size)
    }

    /** もっと見る: the full recommendation list of the finished book. */
    fun showMoreItems() {
        val aid = view.aid ?: return
        // The header falls back from the title name to the finished book's name, then to "".
        view.showRecommendFragment(title?.titleName ?: itemEntity?.contentsName ?: "", aid)
    }

    fun getReadFinishedItemCount(): Int = recommendList.size

    /**
     * An index outside recommendList throws, so position must come from getReadFinishedItemCount.
     */
    fun getReadFinishedItemViewType(position: Int): Int = recommendList[position].type

    fun getShelfItemCount(): Int = bookList.size

    fun getShelfItemViewType(position: Int): Int = bookList[position].type

    /**
     * One holder class serves every view type; bindViewHolder tells the rows apart.
     */
    fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ThumbnailViewHolder(parent)

    /**
     * Both lists bind through here; the row's view type tells which list it belongs to. Skeleton
     * rows show no cover.
     */
    fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull skips positions past a list that shrank since layout. Recommend rows take
        // their click handling from the holder; same-author rows open the item detail.
        if (holder !is ThumbnailViewHolder) return
        when (holder.itemViewType) {
            RowType.Recommend.ordinal -> recommendList.getOrNull(position)?.let { model ->
                model.coverImageUrl?.let { holder.loadThumbnail(it) }
                holder.bindClick(model, this)
            }
            RowType.SameAuthor.ordinal -> bookList.getOrNull(position)?.let { model ->
                model.coverImageUrl?.let { holder.loadThumbnail(it) }
                holder.itemView.setOnSingleClickAction {
                    // The empty collection id means openSelectedCollection would return without
                    // opening anything for this selection.
                    selectItem(model.id, "")
                    openSelectedItemDetail()
                }
            }
            else -> {}
        }
    }

    fun selectItem(aid: String, collectionId: String) {
        // Both values survive recreation through saveState and restoreState.
        selectedAid = aid
        selectedCollectionId = collectionId
    }

    /** From the completed page: the item detail of the selected book. */
    fun openSelectedItem() {
        view.showCollectionDetail(selectedAid ?: return, selectedCollectionId ?: "")
    }

    /** From the latest-volume page: the title detail of the selected book's collection. */
    fun openSelectedCollection() {
        // A null or empty collection id opens nothing.
        view.showCollectionList(selectedCollectionId?.takeIf { it.isNotEmpty() } ?: return)
    }

    /** From the single-book page: the item detail of the selected book. */
    fun openSelectedItemDetail() {
        view.showCollectionDetail(selectedAid ?: return, selectedCollectionId ?: "")
    }

    // ---- dialogs ----

    /**
     * 73512278: download confirmation (DOWNLOAD starts the next volume's download), 73512277: stop
     * confirmation (STOP cancels the running download). Other messages are not this screen's.
     */
    fun handleDialogResult(isCheckboxChecked: Boolean, messageId: Int, aid: String?, messageType: DialogAction?) {
        when (messageId) {
            MESSAGE_CONFIRM_DOWNLOAD -> if (messageType == DialogAction.DOWNLOAD) startDownload()
            // The stop dialog's aid wins; without one, the next volume's download is cancelled.
            // Other message ids and actions do nothing.
            MESSAGE_CONFIRM_STOP -> if (messageType == DialogAction.STOP) cancelDownload(aid ?: nextItem?.aid)
        }
    }

    private fun cancelDownload(aid: String?) {
        aid ?: return
        // Cancels only a download that is running and has a downloadId; in every successful case
        // the download area is redrawn afterwards.
        DownloadUseCase.checkDownloadingState(AId(aid))
            .flatMapCompletable { (isDownloading, item) ->
                val downloadId = item?.downloadId
                if (isDownloading && downloadId != null) downloadUseCase.cancelDownload(downloadId) else Completable.complete()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.refreshDownloadArea() }, { e -> LogUtils.printError(e) })
            .let { disposables.add(it) }
    }

    /**
     * After a dialog closed: a checked "do not show again" box on the download confirmation turns
     * that confirmation off.
     */
    fun finishComponentButtonAction(isCheckboxChecked: Boolean, messageId: Int) {
        // Both conditions must hold: an unticked box, or any other message, leaves the
        // confirmation enabled.
        if (isCheckboxChecked &&
            manageCoachMarkUseCase.isTargetDialog(messageId, ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)
        ) {
            manageCoachMarkUseCase.disable(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD)
        }
    }

    /**
     * The messages the parent alone handles (wishlist, follow and favourite results): the states on
     * screen are read again.
     */
    fun handleSpecialDialogResult(isCheckboxChecked: Boolean, messageId: Int) {
        // The checkbox is handled first, then favourite/wishlist and follow states are reloaded.
        finishComponentButtonAction(isCheckboxChecked, messageId)
        onScreenResumed()
        loadFollowState()
    }

    private companion object {
        /**
         * Bundle keys shared by saveState and restoreState; renaming one drops that value on
         * restore.
         */
        const val KEY_SELECTED_AID = "read_finished_selected_aid"
        const val KEY_SELECTED_COLLECTION_ID = "read_finished_selected_collection_id"
        const val KEY_SCREEN_ID = "read_finished_screen_id"

        /** Results of the reader (ReaderJSActivity.finishWithParameter) for its host. */
        const val RESULT_READ_FROM_START = 103
        const val RESULT_OPEN_ITEM = 104
        const val RESULT_GLOBAL_MENU = 105

        const val MESSAGE_CONFIRM_DOWNLOAD = 73512278
        const val MESSAGE_CONFIRM_STOP = 73512277

        /**
         * Row capacities used by getRowMaxCount, and the page size of the same-author request.
         */
        const val ROW_MAX_PHONE = 4
        const val ROW_MAX_TABLET = 6
        const val SAME_AUTHOR_COUNT = 20
    }
}
