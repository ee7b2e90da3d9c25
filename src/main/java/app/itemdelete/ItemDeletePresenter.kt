/*
 * Drives the half-modal that deletes a book, a series or a shelf entry. beginDelete stores the ids
 * and mode, fills the view, and starts two background lookups whose results arrive on the main
 * thread. The three actions confirmDelete, deleteFromShelf and deleteShelf each either hand a
 * result type back to the view and dismiss it, when processingInView is false, or run the deletion
 * themselves behind a progress dialog. beginDelete must come first, because the actions read the
 * state it stores, and deleteShelf reads shelfId, which loadShelfInfo fills in asynchronously.
 */
package app.itemdelete

import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import com.lanretix.android.lismobookstore.fragment.ItemDeleteHalfModalFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import app.model2.ShelfId
import app.usecase.AnalyticsEvent.AnalyticsEventName
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DeleteItemUseCase
import app.usecase.DisplayItemDetailDeleteUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.UpdateShelfUseCase
import app.util.LogUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ItemDeletePresenter(
    private val view: ItemDeleteHalfModalFragment,
    private val displayItemDetailDeleteUseCase: DisplayItemDetailDeleteUseCase,
    private val updateShelfUseCase: UpdateShelfUseCase,
    private val deleteItemUseCase: DeleteItemUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) {
    /**
     * 画面で処理を行うか
     *
     * true : 書籍の削除を行う
     * false : 書籍の削除を行わない
     */
    private var processingInView: Boolean = false

    /**
     * ディレクトリID
     */
    private var directoryId: Int? = null

    /**
     * 書籍ID
     */
    private var itemId: Int? = null

    /**
     * Stays 0 until loadShelfInfo succeeds, and falls back to 0 when the response has no shelfId;
     * deleteShelf sends whatever value is here when it runs.
     */
    private var shelfId: Int = 0
    /** コレクションID */
    private var collectionId: String = ""

    /** AID */
    var aid: String = ""
        /**
         * Only beginDelete assigns aid; callers outside can read it but not change it.
         */
        private set

    /**
     * Holds the subscriptions from loadShelfInfo and checkAidPurchased so disposeAll can cancel
     * them; entries are never removed, so each beginDelete call adds more.
     */
    private val disposables = mutableListOf<Disposable>()

    /**
     * A null directoryId skips the shelf lookup, and a null itemId makes the item-level actions do
     * nothing when processingInView is true.
     */
    fun beginDelete(
        contentsName: String,
        collectionId: String,
        aid:String,
        directoryId: Int?,
        itemId: Int?,
        isPurchasedItem: Boolean,
        isProcessingInView: Boolean
    ) {
        // The trace covers only the synchronous setup below; the shelf and file lookups finish
        // later on other threads, outside it.
        val performanceEvent = MonitorPerformanceUseCase.Screen.ITEM_DELETE_HALF_MODAL
        monitorPerformanceUseCase.startTrace(performanceEvent)

        // These are stored before the lookups start, because checkAidPurchased reads aid from the
        // field rather than from a parameter.
        this.collectionId = collectionId
        this.aid = aid
        this.directoryId = directoryId
        this.itemId = itemId
        this.processingInView = isProcessingInView

        view.setTitle(contentsName)
        showPurchaseWarning(isPurchasedItem)
        loadShelfInfo()
        checkAidPurchased()

        monitorPerformanceUseCase.stopTrace(performanceEvent)
    }

    /**
     * Cancels only the pending lookups; the per-call subscriptions made by the delete actions are
     * not in this list.
     */
    fun disposeAll() {
        disposables.forEach {
            it.dispose()
        }
    }

    /**
     * With processingInView false the caller does the deletion: the view gets result type 3 and
     * closes. Otherwise itemId picks the scope: 0 hides every item of collectionId, any other
     * non-null id hides just that item, and null does nothing.
     */
    fun confirmDelete(){
        if (!processingInView) {
            view.sendDeleteItemResultType3()
            view.dismiss()
        } else {
            //シリーズの削除
            if (itemId == 0) {
                view.showProgressDialog()
                // A fresh container per call lets the callbacks dispose their own subscription
                // once they finish.
                val compositeDisposable = CompositeDisposable()
                deleteItemUseCase.hideItemsByCollection(collectionId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                        // isAdded guards the calls that need the fragment attached; the result
                        // dialog and the child notification below still run when it is detached.
                        if (view.isAdded) {
                            view.dismissDialog()
                            view.sendDeleteCompleteResult()
                        }

                        val dialog = DialogComponent.create("N0062")
                        view.showDialog(dialog)

                        // fragment配下にリロードを通知する
                        view.notifyChildFragments()
                        compositeDisposable.dispose()
                    }) {
                        if (view.isAdded) {
                            view.dismissDialog()
                            view.showApiErrorDialog(it)

                        }
                        compositeDisposable.dispose()
                    }
                    .run {
                        // run adds the Disposable returned by subscribe. When this is called on
                        // the main thread, the callbacks are delivered there later, so they
                        // dispose a container that already holds it.
                        compositeDisposable.add(this)
                    }

            } else {
                //単巻の削除
                itemId?.let { itemId ->
                    view.showProgressDialog()
                    val compositeDisposable = CompositeDisposable()
                    // ItemId takes a Long, so the Int id is widened, e.g. 42 becomes 42L.
                    deleteItemUseCase.hideItemById(ItemId(itemId.toLong()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({

                            if (view.isAdded) {
                                view.dismissDialog()
                                view.sendDeleteCompleteResult()
                            }

                            val dialog = DialogComponent.create("N0062")
                            view.showDialog(dialog)

                            // fragment配下にリロードを通知する
                            view.notifyChildFragments()

                            compositeDisposable.dispose()
                        }) {
                            if (view.isAdded) {
                                view.dismissDialog()
                                view.showApiErrorDialog(it)
                            }
                            compositeDisposable.dispose()
                        }
                        .run {
                            compositeDisposable.add(this)
                        }
                }
            }
        }
    }

    /**
     * Result type 2 goes back in delegated mode; otherwise the item with itemId is deleted through
     * deleteItem, and a null itemId does nothing.
     */
    fun deleteFromShelf(){
        if (!processingInView) {
            view.sendDeleteItemResultType2()
            view.dismiss()
        } else {
            itemId?.let { itemId ->
                view.showProgressDialog()

                val compositeDisposable = CompositeDisposable()
                deleteItemUseCase.deleteItem(ItemId(itemId.toLong()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                        // Success shows dialog N0054 and notifies the child fragments; both
                        // outcomes send the complete result, so the caller hears back even when
                        // the delete fails.
                        view.dismissDialog()
                        val dialog = DialogComponent.create("N0054")
                        view.showDialog(dialog)

                        view.notifyChildFragments()
                        compositeDisposable.dispose()
                        view.sendDeleteCompleteResult()
                    }) {
                        view.dismissDialog()
                        compositeDisposable.dispose()
                        view.sendDeleteCompleteResult()
                    }
                    .run {
                        compositeDisposable.add(this)
                    }
            }
        }
    }

    /**
     * Result type 1 goes back in delegated mode; otherwise collectionId is removed from the shelf
     * held in shelfId by calling updateShelf with isDeleteCollection set.
     */
    fun deleteShelf(){
        LogUtils.logMessage("runShelfDelete")
        if (!processingInView) {
            view.sendDeleteItemResultType1()
            view.dismiss()
        } else {
            view.showProgressDialog()

            val compositeDisposable = CompositeDisposable()
            // shelfId comes from loadShelfInfo, so if that lookup has not finished or has failed,
            // ShelfId(0) is sent.
            updateShelfUseCase.updateShelf(
                ShelfId(shelfId),
                collectionList = listOf(CollectionId(collectionId)),
                isDeleteCollection = true
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    view.dismissDialog()
                    val dialog = DialogComponent.create("N0058")
                    view.showDialog(dialog)

                    compositeDisposable.dispose()
                    view.sendDeleteCompleteResult()
                }) {
                    // On failure no dialog is shown, but the complete result is still sent.
                    view.dismissDialog()
                    compositeDisposable.dispose()
                    view.sendDeleteCompleteResult()
                }
                .run {
                    compositeDisposable.add(this)
                }
        }
    }
    /**
     * 購入済み書籍の場合は注意書きを表示
     */
    fun showPurchaseWarning(isPurchased: Boolean) {
        if (isPurchased) {
            view.showNoteView()
        }
    }

    /**
     * Each of these methods forwards one fixed event name and returns whatever sendEvent returns,
     * through an expression body.
     */
    internal fun sendDataDialogDeleteEvent() =
        analyticsEventUseCase.sendEvent(AnalyticsEventName.ITEM_DETAIL_DELETE_DATA_DIALOG_DELETE)

    internal fun sendDataDialogCancelEvent() =
        analyticsEventUseCase.sendEvent(AnalyticsEventName.ITEM_DETAIL_DELETE_DATA_DIALOG_CANCEL)

    internal fun sendHalfModalHideEvent() =
        analyticsEventUseCase.sendEvent(AnalyticsEventName.ITEM_DETAIL_DELETE_HALF_MODAL_HIDE)

    internal fun sendHalfModalDeleteDataEvent() =
        analyticsEventUseCase.sendEvent(AnalyticsEventName.ITEM_DETAIL_DELETE_HALF_MODAL_DELETE_DATA)

    internal fun sendHalfModalCancelEvent() =
        analyticsEventUseCase.sendEvent(AnalyticsEventName.ITEM_DETAIL_DELETE_HALF_MODAL_CANCEL)

    internal fun sendHalfModalDeleteFromShelfEvent() =
        analyticsEventUseCase.sendEvent(AnalyticsEventName.ITEM_DETAIL_DELETE_HALF_MODAL_DELETE_FROM_SHELF)

    internal fun sendHideDialogDeleteEvent() =
        analyticsEventUseCase.sendEvent(AnalyticsEventName.ITEM_DETAIL_HIDE_DIALOG_DELETE)

    internal fun sendHideDialogCancelEvent() =
        analyticsEventUseCase.sendEvent(AnalyticsEventName.ITEM_DETAIL_HIDE_DIALOG_CANCEL)

    internal fun sendDeleteFromShelfDialogCancelEvent() =
        analyticsEventUseCase.sendEvent(AnalyticsEventName.ITEM_DETAIL_DELETE_FROM_SHELF_DIALOG_CANCEL)

    internal fun sendDeleteFromShelfDialogDeleteEvent() =
        analyticsEventUseCase.sendEvent(AnalyticsEventName.ITEM_DETAIL_DELETE_FROM_SHELF_DIALOG_DELETE)
    /**
     * 起動元処理確認
     */
    fun loadShelfInfo() {
        // Without a directoryId no lookup runs, so the shelf name, footer and shelfId keep their
        // defaults.
        directoryId?.let { directoryId ->
            displayItemDetailDeleteUseCase.getShelf(directoryId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    response.let { ent ->
                        view.showShelfName(ent.shelfName ?: "")

                        // The footer is shown only for directoryKind 0; other kinds leave it as it
                        // was.
                        if (ent.directoryKind == 0) {
                            view.showFooterView()
                        }
                        shelfId = ent.shelfId ?: 0
                    }
                }
                ) { error -> LogUtils.printError(error) }
                .run { disposables.add(this) }
        }
    }

    /**
     * AIDが購入済みか確認を行う
     */
    fun checkAidPurchased() {
        // The delete-data button is enabled only when the book's file is on the device. On error
        // it is left unchanged and the error is only logged.
        deleteItemUseCase.isItemFileAvailable(AId(aid))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ isBought ->
                view.setDeleteButtonEnabled(isBought)
            }
            ) { e -> LogUtils.printError(e) }
            .run { disposables.add(this) }
    }

}
