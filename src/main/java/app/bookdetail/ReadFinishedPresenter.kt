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
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Consumer
import kotlin.math.min
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ReadFinishedPresenter {

    /**
     * 読了画面のリストの行の種類。行のビューモデルは ordinal を type に持つ。
     * Recommend はおすすめ作品、SameAuthor は同じ著者の作品、Skeleton は読み込み中の行。
     */
    enum class Type2 {
        Recommend,
        SameAuthor,
        Skeleton
    }

    /**
     * Wraps a Kotlin function so it can be passed where an Consumer is expected; every item is
     * forwarded unchanged.
     */
    class FunctionConsumer<T>(private val function: (T) -> Unit) : Consumer<T> {
        override fun accept(item: T) {
            function.invoke(item)
        }
    }

    /**
     * The item opens only on first creation; with a saved bundle nothing is reopened. Both
     * unPurchaseFlg and licenseType must equal 1 to take the licensed path.
     */
    class ItemLoadedHandler(private val presenter: ReadFinishedPresenter, private val bundle: Bundle?) : (Entities.ItemEntity) -> Unit {
        override fun invoke(item: Entities.ItemEntity) {
            presenter.setItem(item)

            if(bundle == null) {
                if(presenter.getItem()?.unPurchaseFlg == 1 && presenter.getItem()?.licenseType == 1){
                    presenter.openLicensedItem(presenter.getItem())
                } else {
                    presenter.openItem(presenter.getItem())
                }
            }
        }
    }

    class TitleErrorHandler(private val presenter: ReadFinishedPresenter, private val bundle: Bundle?, private val downloadStorageType: StorageUtil.DownloadStorageType) : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            // Any missing title, completion flag or item list ends here without showing a dialog.
            val dialogTitle = presenter.getTitle() ?: return
            val completed = dialogTitle.isCompleted ?: return
            if (completed == "1") {
                val itemList = presenter.getItems() ?: return
                // A completed title with more than one item gets the series dialog, and a single
                // item gets the single dialog.
                if (itemList.size > 1) {
                    // display series dialog
                    if(bundle == null) {
                        presenter.getView().showSeriesDialog(true, downloadStorageType)
                    }
                } else {
                    if(bundle == null) {
                        presenter.getView().showSingleDialog(downloadStorageType)
                    }
                }
            } else {
                // display series dialog
                if(bundle == null) {
                    presenter.getView().showSeriesDialog(false, downloadStorageType)
                }
            }
        }
    }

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

    val recommendListMapper = { recommendList: List<RecommendItem> ->
        recommendList.map { ReadFinishedItemViewModel(it) }
    }

    val sameAuthorListMapper = { itemList: List<GetSameAuthorResponse.SameAuthorItems> ->
        itemList.map { ReadFinishedSameAuthorItemViewModel(it) }
    }

    class BookListRefresher(private val count: Int, private val presenter: ReadFinishedPresenter) : (List<ReadFinishedSameAuthorItemViewModel>) -> CompletableSource {
        override fun invoke(model: List<ReadFinishedSameAuthorItemViewModel>): CompletableSource {
            return Completable.fromAction {
                refreshBookList(count, model, presenter)
            }
        }

        companion object {
            private fun refreshBookList(count: Int, model: List<ReadFinishedSameAuthorItemViewModel>, presenter: ReadFinishedPresenter) {
                // Example: count 3 with 5 items shows the first 3 and reports a total of 5. A
                // count of 0 or less shows the whole list.
                val numCount: Int = min(count, model.size)
                val displayList = if (numCount > 0) model.subList(0, numCount) else model
                // Cleared first so the shown list is replaced, not appended to.
                presenter.getBookList().clear()
                presenter.getBookList().addAll(displayList)
                presenter.getView().setTotalCount(model.size)
            }
        }
    }

    class TitleItemsCombiner(private val presenter: ReadFinishedPresenter, private val item: Entities.ItemEntity, private val bundle: Bundle?) : BiFunction<Entities.TitleEntity, List<Entities.ItemEntity>, Unit> {
        override fun apply(title: Entities.TitleEntity, items: List<Entities.ItemEntity>) {
            presenter.setTitle(title)
            presenter.setFirstItem(item)
            presenter.setItemList(items)

            // Title, first item and item list are still stored, but without both collection fields
            // no lookup runs and neither handler fires.
            if (item.collectionId == null || item.collectionIndex == null) {
                return
            }

            val collectionId = item.collectionId
            val collectionIndex = item.collectionIndex
            val downloadStorageType = StorageUtil.getDownloadStorageType(item.filePath)

            // An exception while building the chain is dropped, so no handler runs and nothing is
            // added to the disposables.
            try {
                presenter.getCollectionRepository().getCollectionItem(CollectionId(collectionId), collectionIndex)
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
}
