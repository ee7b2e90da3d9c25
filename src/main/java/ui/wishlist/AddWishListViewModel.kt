package ui.wishlist

import analytics.TimingLogger
import androidx.room.rxjava3.EmptyResultSetException
import app.model.SyncOperation
import app.usecase.MonitorPerformanceUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.jvm.internal.Ref
import org.chromium.base.ThreadUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.core.SingleSource

abstract class AddWishListViewModel {


    /**
     * Emits each element of the list in order; an empty list completes with no items.
     */
    private class ProductItemFlattener : (List<ProductItemInfo>) -> ObservableSource<out ProductItemInfo> {
        override fun invoke(it: List<ProductItemInfo>): ObservableSource<out ProductItemInfo> {
            return Observable.fromIterable(it)
        }
    }

    /**
     * Mutates the given list in place rather than returning a new one.
     */
    private object ItemCellAppender : (MutableList<ItemCellViewModel>, ItemCellViewModel) ->Unit {
        override fun invoke(list: MutableList<ItemCellViewModel> , model: ItemCellViewModel) {
            list.add(model)
        }
    }



    /**
     * Behaves the same as ProductItemFlattener.
     */
    private class ProductItemFlattenerAlt : (List<ProductItemInfo>) -> ObservableSource<out ProductItemInfo> {
        override fun invoke(it: List<ProductItemInfo>): ObservableSource<out ProductItemInfo> {
            return Observable.fromIterable(it)
        }
    }


    /**
     * Behaves the same as ItemCellAppender.
     */
    private object ItemCellAppenderAlt : (MutableList<ItemCellViewModel>, ItemCellViewModel) ->Unit {
        override fun invoke(list: MutableList<ItemCellViewModel> , model: ItemCellViewModel) {
            list.add(model)
        }
    }



    /**
     * リストとその件数をペアにして Single で返す。
     */
    private class ItemCellListToSingle
        : (List<ItemCellViewModel>) -> SingleSource<out Pair<List<ItemCellViewModel>, Int>> {
        // Example: a list of three models becomes (list, 3).
        override fun invoke(it: List<ItemCellViewModel>): SingleSource<out Pair<List<ItemCellViewModel>, Int>> {
            return Single.just(Pair(it, it.size))
        }
    }

    private class ListSyncSubscriber(
        private val ids: List<SingleSource<Pair<List<ItemCellViewModel>, Int>>>,
        private val disposable: CompositeDisposable?,
        private val subscriptionRef: Ref.ObjectRef<Disposable?>,
        private val offset: Int,
        private val fromCache: Boolean,
        private val vm: AddWishListViewModel
    ) : SingleOnSubscribe<Pair<List<Int>, String>> {

        private class SyncListUiUpdate(
            private val disposable: Disposable?,
            private val items: List<List<ItemCellViewModel>>,
            private val vm: AddWishListViewModel
        ) : Runnable {

            override fun run() {
                // isDisposed == false is false for a null disposable, so the update is skipped
                // both when disposed and when null.
                if (disposable?.isDisposed == false) {
                    // Before the view is loaded, items are replaced; after that, each batch is
                    // appended.
                    if (!vm.view.isLoaded()) {
                        vm.items.clear()
                    }
                    vm.items.addAll(items.flatten())
                    vm.setHasData(true)
                    vm.view .setListVisible(true)
                    vm.notifyChanged()
                    vm.view .refreshList()
                    // Passes only this batch's ids; models whose content id or its value is null
                    // are left out.
                    vm.setItemIds(items.flatten().mapNotNull { model -> model.getContentId()?.getValue() })
                }
            }
        }

        /**
         * Zips the sources chunk by chunk and adds each chunk's items to the list, either on the UI
         * thread or directly. Stops early once the composite disposable has been emptied, then emits
         * the count of every source together with the per-chunk totals joined by commas.
         */
        override fun subscribe(emitter: SingleEmitter<Pair<List<Int>, String>>) {
            try {
                val subscription = subscriptionRef.element

                val viewModels = ArrayList<Pair<List<ItemCellViewModel>, Int>>()
                val perRequestCount = ArrayList<Int>()
                // offset is the chunk size and must be positive, or chunked throws. Example: seven
                // sources with offset 3 give chunks of 3, 3 and 1.
                val chunkedIds = ids.chunked(offset)
                var i = 0
                while (true) {
                    // Ends after the last chunk; with no ids the loop ends at once and empty
                    // results are emitted.
                    val chunk = chunkedIds.getOrNull(i) ?: break
                    @Suppress("UNCHECKED_CAST")
                    val chunkResults = Single.zip(chunk) { values ->
                        values.map { it as Pair<List<ItemCellViewModel>, Int> }
                    }.blockingGet()!!
                    val models = chunkResults.map { it.first }
                    if (fromCache) {
                        // Posts the update to the UI thread without waiting for it; the other
                        // branch changes vm directly on the current thread.
                        ThreadUtils.runOnUiThread(SyncListUiUpdate(subscription, models, vm))
                    } else {
                        if (!vm.view.isLoaded()) {
                            vm.items.clear()
                        }
                        vm.items.addAll(models.flatten())
                        vm.setHasData(true)
                        vm.view .setListVisible(true)
                        vm.notifyChanged()
                        vm.view .refreshList()
                        vm.setItemIds(models.flatten().mapNotNull { model -> model.getContentId()?.getValue() })
                    }
                    viewModels.addAll(chunkResults)
                    // Example: counts 2, 5 and 3 in one chunk add 10.
                    perRequestCount.add(chunkResults.sumOf { it.second })
                    // The stop check follows the chunk's work, so the first chunk is always
                    // processed; an emptied composite prevents the later ones.
                    i++
                    if (disposable != null && disposable.size() == 0) break
                }
                val pair = Pair(viewModels, perRequestCount)
                val recordList = pair.first
                // Holds each source's count in order. Example: chunks [2, 5] and [3] give [2, 5,
                // 3] and the string "7,3".
                val lastServerIds = List(recordList.size) { index ->
                    recordList[index].second
                }
                emitter.onSuccess(Pair(lastServerIds, pair.second.joinToString(",")))
            } catch (ex: Throwable) {
                // Any throwable, including one from blockingGet, is reported as the Single's
                // error.
                emitter.onError(ex)
            }
        }
    }

    private class SyncSuccessHandler(
        private val ids: List<SingleSource<Pair<List<ItemCellViewModel>, Int>>>,
        private val logTag: String,
        private val logName: String,
        private val startTime: Long,
        private val offset: Int,
        private val count: Int?,
        private val total: Int,
        private val vm: AddWishListViewModel,
        private val disposable: CompositeDisposable
    ) : (Pair<List<Int>, String>) -> Unit {
        override fun invoke(p: Pair<List<Int>, String>) {
            // The logged count adds offset to every count emitted; the total adds ids.size to
            // total.
            TimingLogger.logComplete(
                logTag,
                logName,
                "syncSingleList()",
                startTime,
                System.currentTimeMillis(),
                offset + p.first.sum(),
                count,
                p.second,
                ids.size + total
            )
            // Timing is logged even after disposal; only the view and screen updates are skipped.
            if (!disposable.isDisposed) {
                vm.view.finishLoading()
                MonitorPerformanceUseCase.logScreen(vm.screen, MonitorPerformanceUseCase.Screen.ADD_WISH_LIST)
            }
        }
    }

    private class SyncErrorHandler(
        private val logTag: String,
        private val logName: String,
        private val startTime: Long,
        private val disposable: CompositeDisposable,
        private val vm: AddWishListViewModel
    ) : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            TimingLogger.logError(logTag, logName, "syncSingleList()", startTime, System.currentTimeMillis())
            if (!disposable.isDisposed) {
                // The error is shown only while the composite is not disposed.
                vm.view.showError(e, 11018)
            }
        }
    }

    private class SyncListHandler(
        private val ids: List<SingleSource<Pair<List<ItemCellViewModel>, Int>>>,
        private val disposable: CompositeDisposable,
        private val logTag: String,
        private val logName: String,
        private val offset: Int,
        private val fromCache: Boolean,
        private val subscribeOn: Scheduler,
        private val observeOn: Scheduler,
        private val startTime: Long,
        private val vm: AddWishListViewModel
    ) : (Pair<List<ItemCellViewModel>, Int>) -> Unit {
        override fun invoke(pair: Pair<List<ItemCellViewModel>, Int>) {
            // Wraps the single page so it goes through the same flatten path as the chunked
            // updates.
            val items = listOf(pair.first)

            if (!vm.view.isLoaded()) {
                vm.items.clear()
            }
            vm.items.addAll(items.flatten())
            vm.setHasData(true)
            vm.view .setListVisible(true)
            vm.notifyChanged()
            vm.view .refreshList()
            vm.setItemIds(items.flatten().mapNotNull { model -> model.getContentId()?.getValue() })

            // With no further sources, loading ends right after the first page.
            if (ids.isNotEmpty()) {
                // The first page's count serves as both the success handler's offset and its
                // count.
                val throughputMax = pair.second
                val requestSize: Int? = pair.second
                // Filled in once subscribed; the subscriber reads it when it starts.
                val subscriptionRef = Ref.ObjectRef<Disposable?>()
                // offset here is the chunk size for ListSyncSubscriber; the success handler
                // receives the first page's count as its offset instead.
                subscriptionRef.element = Single.create(ListSyncSubscriber(ids, disposable, subscriptionRef, offset, fromCache, vm))
                        .subscribeOn(subscribeOn)
                        .observeOn(observeOn)
                    .subscribe(
                        SyncSuccessHandler(
                            ids,
                            logTag,
                            logName,
                            startTime,
                            throughputMax,
                            requestSize,
                            1,
                            vm,
                            disposable
                        ),
                        SyncErrorHandler(logTag, logName, startTime, disposable, vm)
                    )
                // Added only after subscribe returns. ListSyncSubscriber stops taking new chunks
                // once this composite is empty.
                disposable.add(subscriptionRef.element)
            } else {
                vm.view.finishLoading()
                MonitorPerformanceUseCase.logScreen(vm.screen, MonitorPerformanceUseCase.Screen.ADD_WISH_LIST)
            }
        }
    }

    /**
     * Adds one pending entry only for Add operations; completes for every entity.
     */
    private class WishlistEntryCompletable(private val vm: AddWishListViewModel) : (Entities.WishlistEntity) -> CompletableSource {
        override fun invoke(entity: Entities.WishlistEntity): CompletableSource {
            return Completable.create { emitter ->
                if (entity.operation == SyncOperation.Add.code()) {
                    vm.adjustPending(1)
                }
                emitter.onComplete()
            }
        }
    }

    private object EmptyResultMatcher : (Throwable) -> Boolean {
        override fun invoke(it: Throwable): Boolean {
            // Only EmptyResultSetException matches; every other error does not.
            return it is EmptyResultSetException
        }
    }

    private object ErrorLogger : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            // Only logs the error; it does not rethrow it.
            LogUtils.printError(e)
        }
    }
}
