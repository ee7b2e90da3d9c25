/*
 * Drives a sale-information list: it loads sales, sorts them, builds item cells in small groups
 * off the main thread, and serves those cells to a RecyclerView adapter through createViewHolder,
 * getItemCount and bindViewHolder. loadSaleInfo starts the path getSaleInfo, then
 * loadSaleInfoList, then sortAndShowSales, then updateSaleItems, and each step only runs after the
 * previous one succeeds on the main thread. The shared items list starts as placeholders and is
 * then replaced or refilled with real cells. Most subscriptions go into compositeDisposable, which
 * onDetach clears. Wishlist toggles, long presses, coach-mark dialog results and scroll analytics
 * are handled through the listener interfaces.
 */
package sale

import android.view.ViewGroup
import android.widget.CompoundButton
import analytics.TimingLogger
import androidx.recyclerview.widget.RecyclerView
import app.type.CellListType
import app.type.CellSource
import app.type.ItemDecorationType
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewHolder
import com.lanretix.android.lismobookstore.scene.cell.ItemCellViewModel
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import app.usecase2.CountInformationUseCase
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.toObservable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.cell.listener.ItemCellListener
import app.util.LogUtils
import app.model.Sale
import app.sale.SaleInfoFragment
import app.usecase.AddWishlistUseCase
import app.usecase.AnalyticsEvent
import app.usecase.AnalyticsEvent.Action
import app.usecase.CreateSaleInfoUseCase
import app.usecase.DeleteWishlistUseCase
import app.usecase.DisplaySaleInfoUseCase
import app.usecase.GetWishlistUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.ManageCoachMarkUseCase.CoachMark
import app.usecase.MeasureFpsUseCase
import app.usecase.MeasureFpsUseCase.DisplayEvent
import app.usecase.MonitorPerformanceUseCase
import app.usecase.MonitorPerformanceUseCase.Screen
import app.usecase.RecyclerViewBinder as OnScrollListener
import app.usecase.RecyclerScrollListenerHelper

class SaleInfoPresenter(
    private val view: SaleInfoFragment,
    private val createSaleInfoUseCase: CreateSaleInfoUseCase,
    private val displaySaleInfoUseCase: DisplaySaleInfoUseCase,
    private val getWishlistUseCase: GetWishlistUseCase,
    private val addWishlistUseCase: AddWishlistUseCase,
    private val deleteWishlistUseCase: DeleteWishlistUseCase,
    private val displayItemCellUseCase: DisplayItemCellUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val countInformationUseCase: CountInformationUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsUseCase: AnalyticsEvent,
    private val analyticsEventUseCase: RecyclerScrollListenerHelper,
    private val measureFpsUseCase: MeasureFpsUseCase
) : ItemCellListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Stops a second loadSaleInfo from starting while one is in flight; both of its callbacks and
     * onDetach reset it.
     */
    private var loading = false
    private var tutorialPending = false

    private val compositeDisposable = CompositeDisposable()

    /**
     * A var because a finished load that started without placeholders swaps in a whole new list
     * instead of mutating this one.
     */
    private var items = mutableListOf<ItemCellViewModel>()

    /**
     * Lets only one wishlist add or delete run at a time; toggles that arrive while one is pending
     * are ignored, including their coach-mark check.
     */
    private var canSubscribe = true

    /**
     * Passed to each bound cell as onLoadFinish, so it closes the frame-rate measurement that
     * bindViewHolder opens for the tagged first cell.
     */
    private val saleInfoCallback: (Boolean) -> Unit = {
        measureFpsUseCase.finish(DisplayEvent.DISPLAY_SALE)
    }

    private val scrollListener = object : OnScrollListener {
        override fun onScroll(recyclerView: RecyclerView) {
            analyticsEventUseCase.send(Action.SALE_TAB_SCROLL)
        }
    }

    fun addScrollListener(recyclerView: RecyclerView): Boolean {
        return analyticsEventUseCase.addScrollListener(recyclerView, scrollListener)
    }

    fun removeScrollListener(recyclerView: RecyclerView): Boolean {
        return analyticsEventUseCase.removeScrollListener(recyclerView)
    }

    /**
     * Only after createSaleInfo completes are the stored entities read back and sorted; the raw
     * saleList is passed along for the sort keys and the cell params.
     */
    private fun loadSaleInfoList(saleList: List<Sale>) {
        createSaleInfoUseCase.createSaleInfo(saleList)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { sortAndShowSales(saleList) },
                { LogUtils.logCrash(it) }
            )
            .let { compositeDisposable.add(it) }
    }

    private fun updateSaleItems(
        saleList: List<Sale>,
        sortedSales: List<Entities.SaleEntity>
    ) {
        // Entities are cut into pairs, and each pair becomes one Single of (cells, cell count);
        // for example, 5 sorted entities give [a,b],[c,d],[e], which is three Singles with counts
        // 2, 2 and 1.
        val singles = sortedSales
            .chunked(2)
            .map { list ->
                list.toObservable()
                    .flatMapSingle { entity ->
                        val saleData = saleList.firstOrNull { it.aid.value == entity.aid }
                        val params = buildSaleParams(entity, saleData)
                        displayItemCellUseCase.createInfoSaleCell(entity, params.toMutableMap())
                    }
                    .toList()
                    .map { it to it.size }
            }

        var firstChunkShown = false
        // Decided once, before any group arrives: with placeholders on screen the groups replace
        // them as they load, otherwise they are buffered and shown all at once at the end.
        val noPlaceholder = items.none { it is ItemCellViewModel.Placeholder }
        // 沒有佔位 cell 時先暫存，全部載入後才替換列表
        val bufferedItems = ArrayList<ItemCellViewModel>()

        val tag = SaleInfoPresenter::class.java.simpleName
        val startTime = System.currentTimeMillis()
        var subscription: Disposable? = null

        // Runs on a new thread and blocks there one group at a time, so each group is built and
        // shown before the next one starts.
        val disposable = Single.create<Pair<List<Int>, String>> { emitter ->
            try {
                val results = ArrayList<Pair<MutableList<ItemCellViewModel>, Int>>()
                val counts = ArrayList<Int>()
                var index = 0
                // 逐區塊取得 cell，並於主執行緒反映到列表
                while (true) {
                    // Each chunk holds one Single; getOrNull returns null past the last group,
                    // which ends the loop.
                    val chunk = singles.chunked(1).getOrNull(index) ?: break
                    // blockingGet waits on this worker thread, and a failure it throws lands in
                    // the catch below and reaches the error callback.
                    val chunkResults = Single.zip(chunk) { array ->
                        array.filterIsInstance<Pair<MutableList<ItemCellViewModel>, Int>>()
                    }.blockingGet()
                    val cells = chunkResults.map { it.first }
                    // Posted through the main-thread scheduler that delivers the result below, so each
                    // group is shown before it: a plain UI-thread post waits behind a pending layout
                    // pass, the result would go first and end the subscription, and the group be lost.
                    AndroidSchedulers.mainThread().scheduleDirect {
                        // Read on the main thread, where it is set once subscribe returns (this block
                        // may start on its thread before that); the UI updates only run while it is
                        // set and not disposed.
                        val current = subscription
                        if (current != null && !current.isDisposed) {
                            // Without placeholders, nothing on screen changes until the success
                            // callback swaps in the buffer.
                            if (noPlaceholder) {
                                bufferedItems.addAll(cells.flatten())
                            } else {
                                // The first group clears the placeholders, so they are never shown
                                // mixed with real cells.
                                if (!firstChunkShown) {
                                    items.clear()
                                }
                                items.addAll(cells.flatten())
                                if (!firstChunkShown) {
                                    // The first real cell is tagged so bindViewHolder starts a
                                    // frame-rate measurement when it is bound.
                                    items.firstOrNull()?.map?.put("measure_fps", "")
                                    firstChunkShown = true
                                }
                                view.showContent()
                            }
                            view.hideLoading()
                        }
                    }
                    results.addAll(chunkResults)
                    // Per-group cell totals; in the five-entity example counts ends as 2,2,1 and
                    // is sent as the string "2,2,1" for the timing log.
                    counts.add(chunkResults.sumOf { it.second })
                    index++
                    if (compositeDisposable.size() == 0) {
                        break
                    }
                }
                emitter.onSuccess(results.map { it.second } to counts.joinToString(","))
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(
                { p ->
                    TimingLogger.logComplete(
                        tag,
                        "showSaleInfo",
                        "syncSingleList()",
                        startTime,
                        System.currentTimeMillis(),
                        p.first.sum(),
                        null,
                        p.second,
                        singles.size
                    )
                    // Work after the timing log is skipped once the container is disposed.
                    if (compositeDisposable.isDisposed) {
                        return@subscribe
                    }

                    monitorPerformanceUseCase.stop(Screen.INFO_SALE)

                    // The buffered list replaces items in one step and gets the same frame-rate
                    // tag the first shown group would have had.
                    if (noPlaceholder) {
                        items = bufferedItems
                        items.firstOrNull()?.map?.put("measure_fps", "")
                    }

                    view.showContent()
                    view.hideLoading()

                    // Any unread cell takes one path and a fully read list the other.
                    if (items.any { it.isUnread }) {
                        markItemsLoaded()
                    } else {
                        onSalesEmpty()
                    }

                    view.refreshLayout()
                },
                {
                    TimingLogger.logError(tag, "showSaleInfo", "syncSingleList()", startTime, System.currentTimeMillis())
                    if (compositeDisposable.isDisposed) {
                        return@subscribe
                    }
                    monitorPerformanceUseCase.cancel(Screen.INFO_SALE)
                    LogUtils.logCrash(it)
                }
            )
        subscription = disposable
        // Added to the shared container so that onDetach disposes it, and the UI blocks above then
        // skip their updates.
        compositeDisposable.add(disposable)
    }

    /**
     * Builds the string params stored on a cell's map; each key is written only when its source
     * value is non-null, and the linked map keeps insertion order.
     */
    private fun buildSaleParams(itemEntity: Entities.SaleEntity, saleData: Sale?): Map<String, String> {
        val params = linkedMapOf<String, String>()

        itemEntity.collectionId?.let {
            params["key_sale_info_collection_id"] = it
        }

        itemEntity.id?.let {
            // The id is converted with toInt and then to a string, so the map holds only the
            // integer form.
            params["key_sale_info_sale_id"] = it.toInt().toString()
        }

        // With no matching Sale for the entity's aid, the collection index and start date keys are
        // left out.
        saleData?.let {
            params["key_sale_info_collection_index"] = it.collectionIndex.toString()
            params["key_sale_info_sale_start_date"] = it.startDate
        }

        return params
    }

    fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // The presenter is passed in as the cell listener, so clicks and heart toggles come back
        // to the overrides below.
        return ItemCellViewHolder(parent, this)
    }

    fun getItemCount(): Int {
        return items.size
    }

    fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is ItemCellViewHolder) {
            // chunked(1) gives a one-element list for each position, bound as a single-column list
            // cell; a position past the end binds nothing.
            val list = items.chunked(1).getOrNull(position) ?: return

            viewHolder.bindViewModels(
                list,
                ItemDecorationType.MIDDLE,
                CellListType.LIST,
                1,
                onLoadFinish = saleInfoCallback
            )

            // The tag is removed after measuring starts, so rebinding the same cell does not
            // restart the measurement.
            if (list.any { it.map.containsKey("measure_fps") }) {
                measureFpsUseCase.start(DisplayEvent.DISPLAY_SALE)
                list.onEach {
                    it.map.remove("measure_fps")
                }
            }
        }
    }

    override fun onItemClicked(viewModel: ItemCellViewModel) {
    }

    override fun onItemLongClicked(viewModel: ItemCellViewModel) {
        // Only cells whose params include a sale id react; without it the long press does nothing,
        // not even analytics.
        val saleId = viewModel.map["key_sale_info_sale_id"]?.toInt() ?: return

        displaySaleInfoUseCase.setReadSaleInfo(saleId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Once the sale is marked read in storage, the counts are refreshed and the
                    // cell loses its unread flag before the list is redrawn.
                    refreshCountInformation()

                    viewModel.isUnread = false

                    if (!items.any { it.isUnread }) {
                        onSalesEmpty()
                    }

                    view.showContent()

                    // The detail screen opens only when the cell has both a content id and a
                    // collection id.
                    viewModel.contentId?.value?.let { aid ->
                        viewModel.map["key_sale_info_collection_id"]?.let { collectionId ->
                            view.showItemDetailFragment(aid, collectionId)
                        }
                    }
                },
                {
                    LogUtils.logCrash(it)
                }
            )
            .let { compositeDisposable.add(it) }

        // Sent as soon as the request is made, without waiting for the read update to finish.
        analyticsEventUseCase.send(Action.SALE_SALE)
    }

    override fun onItemSelected(viewModel: ItemCellViewModel) {
    }

    override fun onItemCheckChanged(viewModel: ItemCellViewModel, isChecked: Boolean) {
        if (!canSubscribe) {
            return
        }

        // The coach mark is checked only when adding, and before the aid check, so it can show
        // even for a cell without a content id.
        if (isChecked) {
            if (manageCoachMarkUseCase.shouldShow(CoachMark.ADD_HEART)) {
                showHeartDialog()
            }
        }

        val aid = viewModel.contentId?.value ?: return

        canSubscribe = false

        // The heart changes on screen right away, before the add or delete request finishes.
        viewModel.setHeart(isChecked)
        view.showContent()

        val query = if (isChecked) {
            // Only adding sends the wishlist analytics event, tagged with the view's default
            // screen id.
            analyticsUseCase.sendAddWishlist(view.getDefaultScreenId())
            addWishlistUseCase.addWishlist(aid)
        } else {
            deleteWishlistUseCase.deleteWishlist(aid)
        }

        query.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { canSubscribe = true },
                {
                    LogUtils.logCrash(it)
                    canSubscribe = true
                }
            )
            .let { compositeDisposable.add(it) }

        analyticsEventUseCase.send(Action.SALE_HEART)
    }

    fun loadSaleInfo() {
        if (loading) {
            return
        }

        loading = true

        // Twenty placeholder cells show only on the first load; later loads keep the current cells
        // until new ones arrive.
        if (items.isEmpty()) {
            for (count in 0 until 20) {
                items.add(ItemCellViewModel.Placeholder.create(CellSource.INFO_SALE, true))
            }
        }
        view.showContent()
        view.hideLoading()

        monitorPerformanceUseCase.start(Screen.INFO_SALE)

        createSaleInfoUseCase.getSaleInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { (saleList, errorCode) ->
                    loading = false

                    // A non-zero error code is treated like a failure: monitoring is cancelled and
                    // the loading state shown, with no retry here.
                    if (errorCode == 0) {
                        loadSaleInfoList(saleList)
                    } else {
                        monitorPerformanceUseCase.cancel(Screen.INFO_SALE)
                        view.showLoading()
                    }
                },
                {
                    monitorPerformanceUseCase.cancel(Screen.INFO_SALE)
                    loading = false
                    view.showLoading()

                    LogUtils.printError(it)
                }
            )
            .let { compositeDisposable.add(it) }
    }

    override fun onItemDetailClicked(viewModel: ItemCellViewModel) {
    }

    fun onDetach() {
        loading = false
        canSubscribe = true
        // clear disposes every tracked subscription but leaves the container usable for a later
        // loadSaleInfo, and it empties the container, which stops the group loop in
        // updateSaleItems.
        compositeDisposable.clear()
    }

    fun onActivityResult(isCanceled: Boolean, requestCode: Int) {
        if (requestCode == 1005) {
            tutorialPending = false
        } else if (requestCode == 73512396) {
            var type = CoachMark.ADD_HEART
            // The coach-mark use case decides whether this result belongs to the heart coach mark;
            // a cancelled result disables that mark.
            val consumed = manageCoachMarkUseCase.isResult(requestCode, type)
            if (consumed) {
                if (isCanceled) {
                    manageCoachMarkUseCase.disable(type)
                }

                analyticsEventUseCase.send(Action.SALE_CLOSE_TUTORIAL)
            }
        }
    }

    fun refreshOnShow() {
        // Marks every sale read in storage and refreshes the counts, while the in-memory unread
        // flags are cleared at once without waiting.
        reloadSaleInfo(true)

        onSalesEmpty()

        if (items.isNotEmpty()) {
            items.onEach { vm ->
                vm.isUnread = false
            }
            view.showContent()
        }
    }

    fun refreshTutorialState() {
        if (items.isNotEmpty()) {
            // Runs only when the list holds real cells, so a load still showing placeholders is
            // left alone.
            val loaded = items.count { it is ItemCellViewModel.Placeholder } == 0

            if (loaded) {
                reloadSaleInfo()
            }
        }
    }

    /**
     * The heart dialog's checkbox reports here; either direction sends the same analytics action.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        analyticsEventUseCase.send(Action.SALE_NEVER_SHOW_DIALOG_TUTORIAL)
    }

    /**
     * Sorts the stored entities by the matching Sale's start date, then by collection id, then by
     * collection index, with all comparisons done on the io thread.
     */
    private fun sortAndShowSales(saleList: List<Sale>) {
        displaySaleInfoUseCase.getSaleList()
            .map { list ->
                list.sortedWith(Comparator { a, b ->
                    // 比較開始日期
                    val startDateA = saleList.firstOrNull { it.aid.value == a.aid }?.startDate ?: ""
                    // A missing match becomes "", so that entity sorts ahead of every one with a
                    // start date, since the dates are compared as plain strings.
                    val startDateB = saleList.firstOrNull { it.aid.value == b.aid }?.startDate ?: ""
                    var compareValue = startDateA.compareTo(startDateB)

                    // 比較作品集ID
                    if (compareValue == 0) {
                        // A null collection id on either side is compared as "".
                        compareValue = (a.collectionId ?: "").compareTo(b.collectionId ?: "")
                    }

                    // 比較作品索引
                    if (compareValue == 0) {
                        // When start dates and collection ids are equal, the indices decide; for
                        // example indices 3 and 1 put the index-1 entity first, and a missing
                        // match counts as 0.
                        val sortIndexA = saleList.firstOrNull { it.aid.value == a.aid }?.collectionIndex ?: 0
                        val sortIndexB = saleList.firstOrNull { it.aid.value == b.aid }?.collectionIndex ?: 0
                        compareValue = sortIndexA.compareTo(sortIndexB)
                    }

                    compareValue
                })
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // An empty result clears the list, placeholders included, and shows the loading
                // state instead of an empty list.
                if (it.isEmpty()) {
                    items.clear()
                    view.showLoading()
                } else {
                    updateSaleItems(saleList, it)
                }
            }, {
                monitorPerformanceUseCase.cancel(Screen.INFO_SALE)
                LogUtils.logCrash(it)
            })
            .let { compositeDisposable.add(it) }
    }

    fun updateItemLiked(aid: String, liked: Boolean) {
        // Only the first cell with this aid is looked up; its collection id decides between a
        // single update and a collection-wide one.
        val vm = items.firstOrNull { it.contentId?.value == aid } ?: return
        val mapCollectionId = vm.map["key_sale_info_collection_id"]

        if (mapCollectionId == null) {
            vm.setHeart(liked)
            // Without a collection id, only that cell is set to the given value and redrawn.
            items.indexOf(vm).let { view.refreshItem(it) }
            return
        }

        // With a collection id, every cell in that collection rereads its wishlist state on io, so
        // the passed-in liked value is not used there.
        items.filter { it.map["key_sale_info_collection_id"] == mapCollectionId }
            .toObservable()
            .flatMapSingle { viewModel ->
                Single.create<Pair<ItemCellViewModel, Boolean>> { emitter ->
                    val itemAid = viewModel.contentId?.value
                    // A cell without a content id makes the stream fail, which stops the remaining
                    // updates and skips the final showContent.
                    if (itemAid == null) {
                        emitter.onError(Throwable())
                    } else {
                        val result = getWishlistUseCase.hasWishlist(itemAid)
                        emitter.onSuccess(Pair(viewModel, result))
                    }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { it.first.setHeart(it.second) },
                { LogUtils.printError(it) },
                { view.showContent() }
            )
            .let { compositeDisposable.add(it) }
    }

    private fun showHeartDialog() {
        // The presenter listens to the dialog's checkbox through onCheckedChanged.
        val dialog: DialogComponent = DialogComponent.newInstance(DIALOG_ACCESSOR_CODE)
        dialog.setOnCheckedChangeListener(this)
        view.showDialog(dialog)
    }

    private fun reloadSaleInfo(isUpdateCountInfo: Boolean = false) {
        // A local container that onDetach does not clear; it is disposed by hand when the call
        // succeeds, and both callbacks run on a new thread.
        val composite = CompositeDisposable()

        displaySaleInfoUseCase.setAllReadSaleInfo()
            .subscribeOn(Schedulers.newThread())
            .observeOn(Schedulers.newThread())
            .subscribe(
                {
                    if (isUpdateCountInfo) {
                        // The counts are refreshed only after all sales are marked read, so they
                        // reflect the new state.
                        refreshCountInformation()
                    }
                    composite.dispose()
                },
                {
                    LogUtils.logCrash(it)
                }
            )
            .let { composite.add(it) }
    }

    private fun refreshCountInformation() {
        val composite = CompositeDisposable()

        // The emitted value is ignored; the local container is disposed on success and is not tied
        // to compositeDisposable.
        countInformationUseCase.execute()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    composite.dispose()
                },
                {
                    LogUtils.printError(it)
                }
            )
            .let { composite.add(it) }
    }

    private fun onSalesEmpty() {
    }

    private fun markItemsLoaded() {
    }

    companion object {

        private const val DIALOG_ACCESSOR_CODE = "N0042"
    }
}
