/*
 * Handles one loaded page of cells by passing it to the presenter. If further page sources remain,
 * it then starts a chunked sync over them, and that sync's success and error callbacks log timing
 * and carry loading on. If none remain, it tells the presenter that loading is complete. The
 * sync's subscription is kept in the shared disposable container and also in a reference handed to
 * the sync source.
 */
package app.recommend2

import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import app.recommend2.WellaLioPresenter.RetryChunkedSyncSource
import app.recommend2.WellaLioPresenter.RetrySyncErrorLogger
import app.recommend2.WellaLioPresenter.RetrySyncSuccessLogger
import kotlin.jvm.internal.Ref
import app.model.ViewType
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import analytics.TimingLogger

class RecommendLoadAction(
    private val items: List<SingleSource<Pair<List<ItemCellViewModel>, Int>>>,
    private val disposables: CompositeDisposable,
    private val className: String,
    private val pageId: String,
    private val chunkSize: Int,
    private val loadMore: Boolean,
    private val observeScheduler: Scheduler,
    private val subscribeScheduler: Scheduler,
    private val startTime: Long,
    private val presenter: WellaLioPresenter,
    private val pageIndex: Int,
    private val viewType: ViewType,
    private val safeSearch: Boolean,
    private val previousItems: MutableList<ItemCellViewModel>?,
    private val retryIndex: Int,
    private val retryViewType: ViewType,
    private val errorPageIndex: Int,
    private val errorViewType: ViewType,
    private val errorSafeSearch: Boolean,
    private val errorItems: MutableList<ItemCellViewModel>?
) : (Pair<List<ItemCellViewModel>, Int>) -> Unit {

    override fun invoke(result: Pair<List<ItemCellViewModel>, Int>) {
        // newItems are this page's cells; count is the input size reported by the item builder,
        // and it is passed below as both page and count to the success logger.
        val (newItems, count) = result
        // the presenter gets a copy of the loaded page
        presenter.appendItems(pageIndex, viewType, safeSearch, listOf(newItems).flatten(), previousItems)

        // Only remaining sources start the follow-up sync; an empty source list ends loading right
        // away.
        if (items.isNotEmpty()) {
            val localDisposables = disposables
            val tag = className
            val requestId = pageId
            val totalCount = count
            val chunkCount = count
            val source = items
            val size = chunkSize
            val reload = loadMore
            val scheduler = observeScheduler
            val sub = subscribeScheduler
            val timer = startTime
            // Filled only after subscribe returns, so until then the sync source finds null in it.
            val self = Ref.ObjectRef<Disposable?>()

            // The source does its work on the subscribe scheduler and delivers results on the
            // observe scheduler; the loadMore flag is passed in as runOnUi.
            val single = Single.create(
                RetryChunkedSyncSource(
                    pages = source,
                    disposable = localDisposables,
                    disposableRef = self,
                    chunkSize = size,
                    runOnUi = reload,
                    presenter = presenter,
                    page = pageIndex,
                    viewType = viewType,
                    safeSearch = safeSearch,
                    prevCells = previousItems
                )
            )
                .observeOn(scheduler)
                .subscribeOn(sub)

            // Success goes on with errorPageIndex, errorViewType, errorSafeSearch and errorItems,
            // and baseCount is fixed at 1.
            val onSuccess = RetrySyncSuccessLogger(
                logScreen = tag,
                logAction = requestId,
                startTime = timer,
                page = totalCount,
                count = chunkCount,
                baseCount = 1,
                pages = source,
                disposable = localDisposables,
                presenter = presenter,
                nextPage = errorPageIndex,
                viewType = errorViewType,
                safeSearch = errorSafeSearch,
                nextCells = errorItems
            )
            // Failure is logged with the start time and reported against retryIndex and
            // retryViewType.
            val onError = RetrySyncErrorLogger(
                logScreen = tag,
                logAction = requestId,
                startTime = timer,
                disposable = localDisposables,
                presenter = presenter,
                page = retryIndex,
                viewType = retryViewType
            )

            val disposable = single.subscribe(
                TimingLogger.ConsumerAdapter(onSuccess),
                TimingLogger.ConsumerAdapter(onError)
            )
            // Stored after subscribing so the sync source can reach its own subscription through
            // the shared reference; adding it to the container lets a later clear of that
            // container end the sync.
            self.element = disposable
            localDisposables.add(disposable)
        } else {
            presenter.onLoadComplete(errorPageIndex, errorViewType, errorSafeSearch, errorItems)
        }
    }
}
