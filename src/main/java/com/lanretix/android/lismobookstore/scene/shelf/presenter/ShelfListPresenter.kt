/*
 * Drives the shelf list screen by keeping the row list behind a RecyclerView and loading it with
 * RxJava streams that report to ShelfListFragment. loadShelves first shows skeleton rows, then
 * zips the ALL row, the STAR row and the user's shelves on IO threads and publishes the combined
 * list on the main thread. It then fans AUTO and MANUAL rows out to NeedUpdateMapper and
 * ViewModelUpdater to fill in their thumbnails and counts. The adapter hooks read the shared
 * viewModelList, isLoading keeps loads from overlapping, and disposables holds subscriptions until
 * clearDisposables. The presenter also follows sync progress through local broadcasts registered
 * in registerAutoSync and removed in onDestroyView, and it sequences coach marks and sends
 * analytics events.
 */
package com.lanretix.android.lismobookstore.scene.shelf.presenter

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.scene.component.DialogComponent

import app.dialog.DialogAction
import app.constant.MemberStatus
import app.binding.ShelfCreateButtonBinding
import app.model.LockStatus
import shelf.list.CreateShelfViewHolder
import shelf.list.ShelfDescriptionViewHolder
import shelf.list.ShelfListFragment
import shelf.list.ShelfViewHolder
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.CanAddShelfUseCase
import app.usecase.CheckNowLoggedInUseCase
import app.usecase.DisplayNotificationSettingUseCase
import app.usecase.DisplayShelfUseCase
import app.usecase.FetchSavedSearchCriteriaUseCase
import app.usecase.GetSavedSearchCriteriaUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerViewBinder as OnVerticalScrollListener
import app.usecase.SyncMnhAndDbUseCase
import app.usecase.SyncMnhRepairUseCase
import app.usecase.SyncShelfListUseCase as SyncShelfUseCase
import app.usecase.UpdateNotificationSettingUseCase
import app.util.LogUtils
import app.shelf.item.EditShelfItemViewModel
import app.shelf.item.ShelfItemType

import io.reactivex.rxjava3.core.Single

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.kotlin.toObservable

class ShelfListPresenter(
    private val view: ShelfListFragment,
    private val shelfUseCase: DisplayShelfUseCase,
    private val canAddUseCase: CanAddShelfUseCase,
    private val syncShelfUseCase: SyncShelfUseCase,
    private val displayNotificationSettingUseCase: DisplayNotificationSettingUseCase,
    private val updateNotificationSettingUseCase: UpdateNotificationSettingUseCase,
    private val getSavedSearchCriteriaUseCase: GetSavedSearchCriteriaUseCase,
    private val fetchSavedSearchCriteriaUseCase: FetchSavedSearchCriteriaUseCase,
    private val checkNowLoggedInUseCase: CheckNowLoggedInUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * syncShelves and setPendingRefresh set this, and refreshScreen, checkAutoSync and a completed
     * updateProgress clear it.
     */
    var isRefreshing: Boolean = false  // 更新中かどうか
    /**
     * syncShelves sets this to true before any sync starts, whatever the outcome, and onResume
     * resets it. It therefore means a manual sync was started since the last resume.
     */
    var hasSyncError: Boolean = false
    var isLoading: Boolean = false  // 画面データ読み込み中かどうか
    /**
     * onShelfClick sets this when a shelf is opened, and onPause then leaves the shelf filter
     * visible.
     */
    var hasSelectedItem: Boolean = false
    /**
     * Holds the load, per-shelf update, can-add and sync subscriptions. clearDisposables uses
     * clear() rather than dispose(), so the composite keeps accepting subscriptions from later
     * loads.
     */
    private val disposables = CompositeDisposable()
    /**
     * Rows in display order. Adapter positions index this list directly, and ViewModelUpdater
     * looks rows up in this same instance.
     */
    private val viewModelList = ArrayList<EditShelfItemViewModel>()
    /**
     * The lazy delegate defers requireContext until first use; requireContext throws if the
     * fragment is not attached at that moment.
     */
    private val localBroadcastManager: Lazy<LocalBroadcastManager> = lazy {
        LocalBroadcastManager.getInstance(
            view.requireContext()
        )
    }
    /**
     * Both checks run independently, and a null intent matches neither, so it is ignored.
     */
    private val autoSyncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "ACTION_UPDATE_AUTO_SYNC") {
                updateProgress()
            }
            if (intent?.action == "ACTION_AUTO_SYNC_REFRESH_SCREEN") {
                refreshScreen()
            }
        }
    }
    /**
     * Each scroll callback sends one event, and the event name depends on the login state at that
     * moment.
     */
    private val scrollListener = object : OnVerticalScrollListener {
        override fun onScrolled(recyclerView: RecyclerView) {
            if (shelfUseCase.isLoggedIn()) {
                analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.SHELF_LIST_VERTICAL_SCROLL)
            } else {
                analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.SHELF_LIST_YET_LOGIN_VERTICAL_SCROLL)
            }
        }
    }

    /**
     * Each row gets an edge type from its position. One shelf gives TopBottom, three give Top,
     * Middle, Bottom, and four give Top, Middle, Middle, Bottom. The title count is queried
     * synchronously for each shelf while mapping.
     */
    private fun toViewModels(shelfList: List<Shelf>, shelfLockStatus: LockStatus) =
        shelfList.mapIndexed { index, shelf ->
            val type = when {
                shelfList.size == 1 -> ShelfItemType.ShelfTopBottom
                index == 0 -> ShelfItemType.ShelfTop
                index == shelfList.size - 1 -> ShelfItemType.ShelfBottom
                else -> ShelfItemType.ShelfMiddle
            }
            val shelfItemViewModel = EditShelfItemViewModel(
                shelf,
                type,
                shelfLockStatus,
                shelfUseCase.queryTitleCount(
                    shelf.collectionIdList.map { it.value },
                    shelfLockStatus
                )
            ).apply {
                // Thumbnails start empty and are filled later by the per-shelf update phase of
                // loadShelves, or copied from old rows when forceEnd is set.
                updateThumbnailUrls(emptyList())
            }
            shelfItemViewModel
        }

    /**
     * Reloads with forceEnd so the current real rows stay on screen and their counts carry over.
     * If a load is already running, loadShelves returns at once, yet isRefreshing is still cleared
     * and the filter is still hidden.
     */
    private fun refreshScreen() {
        loadShelves(showTimeOutDialog = false, forceEnd = true)
        isRefreshing = false
        val activity = view.activity
        if (activity is ShelfActivity) {
            activity.getShelfFilter().hide()
            activity.getShelfFilter().clear()
        }
    }

    /**
     * Appends six skeleton rows without clearing the list first, a two-row group followed by a
     * four-row group. Callers clear viewModelList before calling this.
     */
    private fun addPlaceholderItems() {
        viewModelList.add(
            EditShelfItemViewModel(
                ShelfItemType.ShelfTop,
                true
            )
        )
        viewModelList.add(
            EditShelfItemViewModel(
                ShelfItemType.ShelfBottom,
                true
            )
        )
        viewModelList.add(
            EditShelfItemViewModel(
                ShelfItemType.ShelfTop,
                true
            )
        )
        viewModelList.add(
            EditShelfItemViewModel(
                ShelfItemType.ShelfMiddle,
                true
            )
        )
        viewModelList.add(
            EditShelfItemViewModel(
                ShelfItemType.ShelfMiddle,
                true
            )
        )
        viewModelList.add(
            EditShelfItemViewModel(
                ShelfItemType.ShelfBottom,
                true
            )
        )
    }


    /**
     * The four shelf edge types share ShelfViewHolder, and bindViewHolder styles it per row with
     * applyViewType. Any other view type throws.
     */
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == ShelfItemType.ShelfDescription.viewType() -> {
                ShelfDescriptionViewHolder(parent)
            }

            viewType == ShelfItemType.CreateNewShelfButton.viewType() -> {
                val binding = ShelfCreateButtonBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                CreateShelfViewHolder(binding, parent)
            }

            viewType == ShelfItemType.ShelfTopBottom.viewType()
                    || viewType == ShelfItemType.ShelfTop.viewType()
                    || viewType == ShelfItemType.ShelfMiddle.viewType()
                    || viewType == ShelfItemType.ShelfBottom.viewType() -> {
                ShelfViewHolder(parent)
            }

            else -> throw IllegalArgumentException("invalid view type")
        }
    }

    fun sendLoginEvent(): AnalyticsEvent.AnalyticsEventName {
        return analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.SHELF_LIST_LOGIN)
    }

    /**
     * The event depends on shelf type and, for AUTO and MANUAL, on isUnlocked. Any other type
     * sends nothing.
     */
    fun markGlobalMenuSelected(viewModel: EditShelfItemViewModel) {
        when (viewModel.shelfType()) {
            Shelf.ShelfType.AUTO -> {
                if (viewModel.isUnlocked()) {
                    analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.SHELF_LIST_UNLOCK_AUTO_SHELF)
                } else {
                    analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.SHELF_LIST_AUTO_SHELF)
                }
            }

            Shelf.ShelfType.MANUAL -> {
                if (viewModel.isUnlocked()) {
                    analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.SHELF_LIST_UNLOCK_MANUAL_SHELF)
                } else {
                    analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.SHELF_LIST_MANUAL_SHELF)
                }
            }

            Shelf.ShelfType.ALL -> {
                analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.SHELF_LIST_MOVE_ALL_SHELF)
            }

            Shelf.ShelfType.STAR -> {
                analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.SHELF_LIST_MOVE_STAR_SHELF)
            }

            else -> Unit
        }
    }

    fun sendPullToRefreshEvent(): AnalyticsEvent.AnalyticsEventName {
        return analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.SHELF_LIST_PULL_TO_REFRESH)
    }

    fun sendSkipOtherTutorial1Event(): AnalyticsEvent.AnalyticsEventName {
        return analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.SHELF_LIST_1_SKIP_OTHER_TUTORIAL)
    }

    fun sendSkipOtherTutorial2Event(): AnalyticsEvent.AnalyticsEventName {
        return analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.SHELF_LIST_2_SKIP_OTHER_TUTORIAL)
    }


    /**
     * Builds the ALL row from the total title count and all cover images through ShelfListZipper.
     * If either source fails, the zip fails and so does the whole load.
     */
    fun createShelfStream(): Single<EditShelfItemViewModel> {
        return Single.zip(
            shelfUseCase.queryAllTitleCount(),
            shelfUseCase.queryAllItemCoverImage(),
            ShelfListZipper()
        )
    }

    fun getViewModelCount(): Int {
        return viewModelList.size
    }

    /**
     * A position outside the list reports ShelfDescription instead of throwing.
     */
    fun getShelfTypeAt(position: Int): ShelfItemType {
        return viewModelList.getOrNull(position)?.itemType() ?: ShelfItemType.ShelfDescription
    }


    fun getLocalBroadcastManager(): LocalBroadcastManager {
        return localBroadcastManager.value
    }


    /**
     * showTimeOutDialog finishes the pull-to-refresh indicator after the list is published, and
     * addDescription scrolls to the top, but only when showTimeOutDialog is false. forceEnd keeps
     * real rows visible during the load and copies their counts and thumbnails into the matching
     * new rows.
     */
    fun loadShelves(
        showTimeOutDialog: Boolean = false,
        addDescription: Boolean = false,
        forceEnd: Boolean = false,
    ) {
        // A call made while a load is running is dropped, not queued. In this class isLoading is
        // reset only when the whole chain, including the per-shelf updates, ends or fails, or by
        // clearDisposables.
        if (isLoading) return
        isLoading = true

        // Without forceEnd the list is always reset to skeletons. With forceEnd only a list that
        // still holds a skeleton is reset, so an empty list stays empty until data arrives.
        if (!forceEnd) {
            viewModelList.clear()
            addPlaceholderItems()
        } else {
            if (viewModelList.any { it.isPlaceholder() }) {
                viewModelList.clear()
                addPlaceholderItems()
            }
        }


        // Redraws at once so the skeletons or kept rows show before any IO starts.
        view.refreshList()
        val shelfStream = createShelfStream().subscribeOn(Schedulers.io())
        val statusStream = createSyncStatusStream().subscribeOn(Schedulers.io())
        // The lock status is read once on the calling thread and shared by the shelf mapping and
        // every NeedUpdateMapper, so all rows of one load use the same value.
        val lockStatus = shelfUseCase.getLockStatus()
        val viewModelStream = createViewModelStream(lockStatus).subscribeOn(Schedulers.io())
        // Waits for all three sources. Any error skips doOnSuccess and goes straight to the final
        // error handler.
        val newStream = Single.zip(
            shelfStream,
            statusStream,
            viewModelStream
        ) { shelfItem, status, shelfList ->

            val hasShelf = shelfUseCase.isLoggedIn()
            // The ALL row goes to index 0 and the STAR row to index 1, ahead of the shelves. When
            // logged out, the description row is inserted at 0 and shifts them down. When logged
            // in, the create button is appended, so two shelves give ALL, STAR, Top, Bottom,
            // button: five rows.
            val newList = ArrayList(shelfList).apply {
                add(0, shelfItem)
                add(1, status)
            }
            if (!hasShelf) {
                newList.add(
                    0,
                    EditShelfItemViewModel(ShelfItemType.ShelfDescription)
                )
            }

            if (hasShelf) {
                newList.add(
                    EditShelfItemViewModel(ShelfItemType.CreateNewShelfButton)
                )
            }

            // Runs in the zip function and reads the previous rows while they are still in
            // viewModelList. An AUTO row takes values from an old row with the same non-null
            // condition and conditionText and a non-zero count, and a MANUAL row from one with the
            // same shelfId and shelfName. The refreshed rows therefore keep their old thumbnails
            // until the per-shelf update replaces them.
            if (forceEnd) {
                newList.forEach { shelf ->
                    when (shelf.shelfType()) {
                        Shelf.ShelfType.AUTO -> {
                            val manualShelf = viewModelList.find {
                                it.condition() != null &&
                                        it.condition() == shelf.condition() &&
                                        it.conditionText() == shelf.conditionText() &&
                                        it.titleCount() != null &&
                                        it.titleCount() != 0
                            }
                            manualShelf?.let {
                                shelf.updateTitleCount(it.titleCount())
                                shelf.updateThumbnailUrls(it.thumbnailUrls())
                            }
                        }

                        Shelf.ShelfType.MANUAL -> {
                            val manualShelf = viewModelList.find {
                                it.shelfId() == shelf.shelfId() &&
                                        it.shelfName() == shelf.shelfName()
                            }
                            manualShelf?.let {
                                shelf.updateTitleCount(it.titleCount())
                                shelf.updateThumbnailUrls(it.thumbnailUrls())
                            }
                        }

                        else -> Unit
                    }
                }
            }

            newList

        }

        // From here the new list is published on the main thread, where the adapter reads
        // viewModelList.
        newStream.observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { newList ->
                if (shelfUseCase.isLoggedIn()) {
                    view.showLoggedInMenu()
                }
                // With forceEnd, the old real rows stayed on screen during the load and are
                // swapped out here. Otherwise the list is cleared only if it holds a skeleton row.
                if (forceEnd) {
                    viewModelList.clear()
                } else {
                    if (viewModelList.any { it.isPlaceholder() }) {
                        viewModelList.clear()
                    }
                }
                viewModelList.addAll(newList)
                view.refreshList()
                // A pull-to-refresh finishes its indicator with 100L. addDescription scrolls to
                // the top only when the load was not a pull-to-refresh.
                if (showTimeOutDialog) {
                    view.finishPullToRefresh(100L)
                } else if (addDescription) {
                    view.scrollToTop()
                }
            }
            .observeOn(Schedulers.io())
            .flatMapCompletable { viewModels ->
                Completable.create { emitter ->
                    val needUpdateViewModelList = viewModels.filter {
                        it.shelfType() == Shelf.ShelfType.AUTO || it.shelfType() == Shelf.ShelfType.MANUAL
                    }
                    // No AUTO or MANUAL rows, for example when logged out or before any shelf
                    // exists, so the load completes right away.
                    if (needUpdateViewModelList.isEmpty()) {
                        emitter.onComplete()
                    } else {
                        // Split the shelves into five groups that are updated in parallel
                        val splitNeedUpdateViewModelList = List(5) { ArrayList<EditShelfItemViewModel>() }
                        // Rows are dealt round-robin. With 7 rows, groups 0 and 1 get two each
                        // (rows 0 and 5, 1 and 6) and groups 2 to 4 get one each. With fewer than
                        // five rows some groups are empty, and an empty Observable completes at
                        // once, so the counter can still reach five.
                        needUpdateViewModelList.forEachIndexed { index, viewModel ->
                            splitNeedUpdateViewModelList[index % 5].add(viewModel)
                        }
                        // Counts groups that have ended. The Completable completes when all five
                        // have either errored or completed.
                        var completeCounter = 0
                        splitNeedUpdateViewModelList.forEach { splitList ->
                            val needUpdateMapper = NeedUpdateMapper(shelfUseCase, lockStatus)
                            val viewModelUpdater = ViewModelUpdater(view, viewModelList)
                            // Each result is delivered on the main thread as it arrives. A group
                            // stops at its first error, so the remaining rows of that group keep
                            // their current thumbnails and counts.
                            splitList.toObservable()
                                .flatMapSingle { needUpdateMapper(it) }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ viewModelUpdater(it) }, { e ->
                                    LogUtils.printError(e)
                                    // An error counts as that group ending, just as completion
                                    // does, so one failing row group cannot keep the load open.
                                    synchronized(this@ShelfListPresenter) {
                                        if (++completeCounter == splitNeedUpdateViewModelList.size) {
                                            emitter.onComplete()
                                        }
                                    }
                                }, {
                                    synchronized(this@ShelfListPresenter) {
                                        if (++completeCounter == splitNeedUpdateViewModelList.size) {
                                            emitter.onComplete()
                                        }
                                    }
                                })
                                .also {
                                    // Adding each group here lets clearDisposables cancel it. A
                                    // cancelled group never increments the counter, so the outer
                                    // chain cannot reach its own isLoading reset; clearDisposables
                                    // resets isLoading itself for that case.
                                    disposables.add(it)
                                }
                        }
                    }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Success and failure both end the load the same way. The SHELF_LIST trace started
                // in onViewCreated is stopped after every load.
                isLoading = false
                monitorPerformanceUseCase.stopTrace(MonitorPerformanceUseCase.Screen.SHELF_LIST)
            }) { e ->
                LogUtils.printError(e)
                isLoading = false
                monitorPerformanceUseCase.stopTrace(MonitorPerformanceUseCase.Screen.SHELF_LIST)
            }
            .also {
                disposables.add(it)
            }

    }


    /**
     * Builds the STAR row from the starred item count and cover images through ShelfCountZipper,
     * and loadShelves puts it right after the ALL row.
     */
    fun createSyncStatusStream(): Single<EditShelfItemViewModel> {
        return Single.zip(
            shelfUseCase.queryStarItemCount(),
            shelfUseCase.queryStarItemCoverImage(),
            ShelfCountZipper()
        )
    }


    /**
     * The dialog is chosen when the async check returns, and a failed check is only logged, so no
     * dialog appears. The analytics event is sent straight away, before the result arrives.
     */
    fun checkCanAddShelf() {
        canAddUseCase.canAdd()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { canAdd ->
                    if (canAdd) {
                        view.showCreateShelfDialog()
                    } else {
                        view.showShelfLimitDialog()
                    }
                },
                { e ->
                    LogUtils.printError(e)
                })
            .also {
                disposables.add(it)
            }

        analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.SHELF_LIST_CREATE_NEW_SHELF)
    }

    fun onRetry() {
        view.retry()
    }


    /**
     * A full reload that resets the list to skeletons first.
     */
    fun reloadShelves() {
        loadShelves(showTimeOutDialog = false, addDescription = false, forceEnd = false)
    }

    fun openShelfSettings() {
        if (view.activity is ShelfActivity) {
            (view.activity as ShelfActivity).showGlobalMenuFragment()
        }
    }

    /**
     * Taps are ignored while logged out.
     */
    fun onShelfClick(viewModel: EditShelfItemViewModel) {
        if (shelfUseCase.isLoggedIn()) {
            hasSelectedItem = true
            view.openShelf(viewModel)
            markGlobalMenuSelected(viewModel)
        }
    }

    /**
     * Runs when a refresh is pending or a manual sync was started. The last sync error is shown
     * only in the second case, and then the list is reloaded with forceEnd. Resetting hasSyncError
     * afterwards means each syncShelves call can produce this dialog at most once.
     */
    fun onResume() {
        if (isRefreshing || hasSyncError) {
            if (hasSyncError) {
                syncShelfUseCase.getLastError()?.let {
                    view.showErrorDialog(it, positiveButtonResId = R.string.dialog_button_ok)
                }
            }
            view.hideSyncProgress()
            refreshScreen()
        }
        hasSyncError = false
    }

    /**
     * Closing marks run the chain SHELF_3 to SHELF_1 to SHELF_2. Each next mark is recorded as
     * shown the moment it is displayed, so showCoachMarkTarget will not offer it again. Closing
     * SHELF_2 or SHELF_YET_LOGIN only sends analytics, and skipping stops every mark.
     */
    fun onCoachMarkClosed(isSkipped: Boolean, target: ManageCoachMarkUseCase.CoachMarkId) {
        if (isSkipped) {
            manageCoachMarkUseCase.skipAll()
        } else {
            when (target) {
                ManageCoachMarkUseCase.CoachMarkId.SHELF_1 -> {
                    val nextTarget = ManageCoachMarkUseCase.CoachMarkId.SHELF_2
                    showNextCoachMark(nextTarget)
                    manageCoachMarkUseCase.markShown(nextTarget)
                    analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.SHELF_LIST_1_CLOSE_TUTORIAL)
                }

                ManageCoachMarkUseCase.CoachMarkId.SHELF_2 -> {
                    analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.SHELF_LIST_2_CLOSE_TUTORIAL)
                }

                ManageCoachMarkUseCase.CoachMarkId.SHELF_3 -> {
                    showNextCoachMark(ManageCoachMarkUseCase.CoachMarkId.SHELF_1)
                    manageCoachMarkUseCase.markShown(ManageCoachMarkUseCase.CoachMarkId.SHELF_1)
                }

                ManageCoachMarkUseCase.CoachMarkId.SHELF_YET_LOGIN -> {
                    analyticsEventUseCase.send(AnalyticsEvent.AnalyticsEventName.SHELF_LIST_YET_LOGIN_CLOSE_TUTORIAL)
                }

                else -> Unit
            }
        }
    }


    /**
     * The notification setting banner shows only for a logged-in user with the alert flag set. The
     * rest of the setup runs only when logged in.
     */
    fun registerAutoSync() {
        if (displayNotificationSettingUseCase.isShowNotificationSettingAlert() && shelfUseCase.isLoggedIn()) {
            view.showNotificationSetting()
        } else {
            view.hideNotificationSetting()
        }

        if (shelfUseCase.isLoggedIn()) {
            // A local composite, separate from disposables, so clearDisposables does not touch
            // this fetch. The fetch's success handler disposes it.
            val compositeDisposable = CompositeDisposable()
            getSavedSearchCriteriaUseCase.getAllCriteriaList()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                    { list ->
                        if (list.isEmpty()) {
                            // Saved search criteria are fetched from the server only when none are
                            // stored locally.
                            fetchSavedSearchCriteriaUseCase.fetchCriteriaList()
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .subscribe({
                                    compositeDisposable.dispose()
                                }, { e ->
                                    LogUtils.printError(e)
                                })
                                .also {
                                    compositeDisposable.add(it)
                                }
                        }
                    })
                { e ->
                    LogUtils.printError(e)
                }
                .also {
                    compositeDisposable.add(it)
                }

            // These are the two actions autoSyncReceiver handles. onDestroyView unregisters the
            // receiver.
            val filter = IntentFilter("ACTION_UPDATE_AUTO_SYNC")
            filter.addAction("ACTION_AUTO_SYNC_REFRESH_SCREEN")
            getLocalBroadcastManager()
                .registerReceiver(autoSyncReceiver, filter)
        }
    }


    /**
     * A skeleton reload whose completion ends the pull-to-refresh indicator.
     */
    fun onPullToRefresh() {
        loadShelves(showTimeOutDialog = true, addDescription = false, forceEnd = false)
    }

    /**
     * The view parameter shadows the fragment field, so the fragment is reached through this.view.
     */
    fun onViewCreated(savedInstanceState: Bundle?, view: View?) {
        monitorPerformanceUseCase.startTrace(MonitorPerformanceUseCase.Screen.SHELF_LIST)
        val activity = this.view.activity
        if (activity is ShelfActivity) {
            activity.getShelfFilter().hide()
            activity.getShelfFilter().clear()
        }
        // With forceEnd and an empty list, no skeletons are added and the list stays empty until
        // data arrives. Rows kept from an earlier view stay visible instead.
        loadShelves(showTimeOutDialog = false, addDescription = true, forceEnd = true)

        if (manageCoachMarkUseCase.isLoggedIn().not()) {
            this.view.showYetLoginView()
        }
        // A missing key reads as -1. fromValue returning null shows nothing, and otherwise the
        // saved mark is posted to the view's queue and the key is removed so it is not restored
        // again.
        savedInstanceState?.let {
            val coachMarkId =
                ManageCoachMarkUseCase.CoachMarkId.fromValue(it.getInt("key_coach_mark_view", -1))
            if (coachMarkId != null) {
                view?.post {
                    showNextCoachMark(coachMarkId)
                }
                it.remove("key_coach_mark_view")
            }
        }

        this.view.showPendingDialog(false)

    }

    /**
     * Unregisters the receiver that registerAutoSync registers.
     */
    fun onDestroyView() {
        getLocalBroadcastManager().unregisterReceiver(autoSyncReceiver)
    }

    /**
     * Hides the shelf filter when leaving, unless a shelf was just opened.
     */
    fun onPause() {
        if (!hasSelectedItem && view.activity is ShelfActivity) {
            (view.activity as ShelfActivity).getShelfFilter().hide()
        }
    }

    /**
     * Only this request code together with CLOSE starts the DB repair, and only while the fragment
     * has a context. A failure that was not cancelled shows a dialog built from messageCode, and
     * progress callbacks are ignored.
     */
    fun onDialogResult(requestCode: Int, action: DialogAction?) {
        if (requestCode == 73512551 && action == DialogAction.CLOSE) {
            val context = view.context
            if (context != null) {
                SyncMnhRepairUseCase(context, firebaseParam).repairDb(object : SyncMnhAndDbUseCase.RepairCallback {
                    override fun onComplete(
                        isSuccess: Boolean,
                        messageCode: String,
                        isCanceled: Boolean,
                        error: Throwable?
                    ) {
                        if (!isSuccess && !isCanceled) {
                            val dialog = DialogComponent.newInstance(messageCode)
                            view.showDialog(dialog)
                        }
                    }

                    override fun onProgress(current: Int, total: Int) {}
                }, false)
            }
        }
    }

    /**
     * Resets isLoading because a cancelled load can no longer reach its own reset, and without
     * this every later loadShelves call would return early.
     */
    fun clearDisposables() {
        disposables.clear()
        isLoading = false
    }

    /**
     * Hides and clears the filter, then reloads with skeletons.
     */
    fun onStartShelves() {
        if (view.activity is ShelfActivity) {
            (view.activity as ShelfActivity).getShelfFilter().hide()
            (view.activity as ShelfActivity).getShelfFilter().clear()
        }
        loadShelves(showTimeOutDialog = false, addDescription = false, forceEnd = false)
    }

    /**
     * The argument is compared with Activity result constants, and both OK and CANCELED end the
     * login flow. Any other value is ignored.
     */
    fun onLoginResult(requestCode: Int) {
        if (requestCode == Activity.RESULT_OK || requestCode == Activity.RESULT_CANCELED) {
            view.onLoginFinished()
        }
    }

    fun onEnterScreen() {
        if (shelfUseCase.isLoggedIn()) {
            view.showLoggedInHeader()

            // The just-logged-in flag is consumed here, so the completion message shows once.
            // A stored logged-out state while logged in means the login has just finished.
            if (checkNowLoggedInUseCase.isLoggedOut()) {
                view.showLoginCompleted()
                checkNowLoggedInUseCase.setLoggedOut(false)
            }

        } else {
            view.showLoginButton()
            view.showYetLoginHeader()
        }

        // Runs whatever the login state, so sync progress is resumed or hidden every time the
        // screen is entered.
        checkAutoSync()
        // Rows that are already loaded are not fetched again. Otherwise the list is loaded and
        // scrolled to the top, and a set reload-required flag is consumed first.
        if (viewModelList.isNotEmpty()) {
            if (shelfUseCase.isLoggedIn()) {
                view.showLoggedInMenu()
            }
        } else if (view.isReloadRequired()) {
            view.setReloadRequired(false)
            loadShelves(false, true, false)
        } else {
            loadShelves(false, true, false)
        }
    }


    /**
     * The mapping queries a title count for each shelf while building the rows.
     */
    fun createViewModelStream(lockStatus: LockStatus): Single<List<EditShelfItemViewModel>> {
        return shelfUseCase.queryShelfList()
            .map { toViewModels(it, lockStatus) }
    }

    fun removeScrollListener(view: RecyclerView) {
        analyticsEventUseCase.resetScrollState(view)
    }

    /**
     * A true value makes the next onResume reload the list.
     */
    fun setPendingRefresh(pending: Boolean) {
        isRefreshing = pending
    }

    fun showNextCoachMark(target: ManageCoachMarkUseCase.CoachMarkId) {
        view.showCoachMark(target, manageCoachMarkUseCase.displayMode())
    }

    /**
     * Shows at most one mark per call, tried in priority order and marked shown as soon as it is
     * displayed. A logged-in user gets SHELF_3 first, but only if an AUTO or MANUAL row is loaded,
     * then SHELF_1, then SHELF_2. A logged-out user gets only SHELF_YET_LOGIN.
     */
    fun showCoachMarkTarget() {
        if (manageCoachMarkUseCase.isLoggedIn()) {
            ManageCoachMarkUseCase.CoachMarkId.SHELF_3.let {
                if (manageCoachMarkUseCase.shouldShow(it)
                    && viewModelList.any { viewModel -> viewModel.shelfType() == Shelf.ShelfType.MANUAL || viewModel.shelfType() == Shelf.ShelfType.AUTO }
                ) {
                    showNextCoachMark(it)
                    manageCoachMarkUseCase.markShown(it)
                    return
                }
            }


        }
        if (manageCoachMarkUseCase.isLoggedIn()) {
            ManageCoachMarkUseCase.CoachMarkId.SHELF_1.let {
                if (manageCoachMarkUseCase.shouldShow(it)
                ) {
                    showNextCoachMark(it)
                    manageCoachMarkUseCase.markShown(it)
                    return
                }
            }
        }

        if (manageCoachMarkUseCase.isLoggedIn()) {
            ManageCoachMarkUseCase.CoachMarkId.SHELF_2.let {
                if (manageCoachMarkUseCase.shouldShow(it)
                ) {
                    showNextCoachMark(it)
                    manageCoachMarkUseCase.markShown(it)
                    return
                }
            }
        }

        if (manageCoachMarkUseCase.isLoggedIn().not()) {
            ManageCoachMarkUseCase.CoachMarkId.SHELF_YET_LOGIN.let {
                if (manageCoachMarkUseCase.shouldShow(it)
                ) {
                    showNextCoachMark(it)
                    manageCoachMarkUseCase.markShown(it)
                    return
                }
            }
        }
    }

    /**
     * The progress view is shown only if no refresh was running. isRefreshing and hasSyncError are
     * set before the sync runs, so onResume will later report getLastError.
     */
    fun syncShelves() {
        if (!isRefreshing) view.showSyncProgress()
        isRefreshing = true
        hasSyncError = true
        // True for any member status other than MEMBER_STATUS_NONE_SUBSCRIPTION.
        val memberStatus = shelfUseCase.getMemberStatus() != MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
        syncShelfUseCase.sync(
            SyncShelfUseCase.SyncMode.MANUAL,
            SyncShelfUseCase.SyncTarget.TITLE_AND_ITEM,
            memberStatus
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }
            ) { e: Throwable? ->
                if (e != null && e.message == "auto sync is executing") {
                    // If the sync failed with that message and an auto sync is still running or
                    // not yet completed, progress follows the auto sync. If the auto sync has
                    // already completed, the bar is shown full (1 of 1) and complete.
                    if (syncShelfUseCase.isAutoSyncing() || !syncShelfUseCase.isAutoSyncCompleted()) {
                        view.showSyncProgress()
                        updateProgress()
                    } else {
                        view.showSyncProgress()
                        view.updateSyncProgress(1, 1)
                        view.showSyncCompleted()
                    }
                    return@subscribe
                }
                // For any other error, the progress view stays up only while an auto sync is
                // running. The error itself is not shown here.
                if (!syncShelfUseCase.isAutoSyncing()) view.hideSyncProgress()
            }.also {
                disposables.add(it)
            }
    }

    fun addScrollListener(view: RecyclerView) {
        analyticsEventUseCase.addScrollListener(view, scrollListener)
    }

    fun updateProgress() {
        // The use case keeps no step count: a running sync is (0, 1), a finished one (1, 1), and
        // none at all (0, 0).
        val progressInfo = when {
            syncShelfUseCase.isSyncing() -> 0 to 1
            syncShelfUseCase.isAutoSyncCompleted() -> 1 to 1
            else -> 0 to 0
        }
        // A total of 0 hides the view. Otherwise the bar is updated, and a finished (1, 1) state
        // also shows completion and ends the refresh; for example, a completed auto sync with no
        // sync running gives (1, 1).
        if (progressInfo.second.toInt() != 0) {
            view.updateSyncProgress(
                progressInfo.first.toInt(),
                progressInfo.second.toInt()
            )
            if (progressInfo.first.toInt() >= progressInfo.second.toInt()) {
                view.showSyncCompleted()
                isRefreshing = false
            }
        } else {
            view.hideSyncProgress()
        }
    }

    /**
     * Progress is followed only when an auto sync is running and this screen started a refresh.
     * Otherwise the view is hidden and the refresh flag dropped.
     */
    fun checkAutoSync() {
        if (syncShelfUseCase.isAutoSyncing() && isRefreshing) {
            updateProgress()
        } else {
            view.hideSyncProgress()
            isRefreshing = false
        }
    }


    /**
     * An out-of-range position is skipped. The skeleton is applied both before and after the
     * labels and counts, so the skeleton state is the last thing set on a placeholder row. When
     * isUnlocked is true, an AUTO or MANUAL row shows its lock label and lock icon. Only AUTO rows
     * with non-empty conditionText get a filter label.
     */
    fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ShelfViewHolder -> {
                val viewModel = viewModelList.getOrNull(position) ?: return
                holder.applyViewType(viewModel.itemType())
                holder.bindClickListener(viewModel, this)
                holder.showThumbnails(viewModel.thumbnailUrls())
                if (viewModel.isPlaceholder()) {
                    holder.showSkeleton()
                }

                when (viewModel.shelfType()) {
                    Shelf.ShelfType.ALL -> {
                        holder.showAllShelfName()
                    }

                    Shelf.ShelfType.STAR -> {
                        holder.showStarShelfName()
                    }

                    else -> holder.showShelfName(viewModel.shelfName())
                }

                when (viewModel.shelfType()) {
                    Shelf.ShelfType.AUTO -> {
                        if (viewModel.isUnlocked()) {
                            holder.showLockAutoLabel()
                            holder.showLockIcon()
                        } else {
                            holder.showAutoLabel()
                            holder.hideLockIcon()
                        }
                    }

                    Shelf.ShelfType.MANUAL -> {
                        if (viewModel.isUnlocked()) {
                            holder.showLockCustomLabel()
                            holder.showLockIcon()
                        } else {
                            holder.hideShelfTypeLabel()
                            holder.hideLockIcon()
                        }
                    }

                    else -> {
                        holder.hideShelfTypeLabel()
                        holder.hideLockIcon()
                    }
                }

                when (viewModel.shelfType()) {
                    Shelf.ShelfType.AUTO -> {
                        if (viewModel.conditionText() != null && (viewModel.conditionText()?.length ?: 0) > 0) {
                            holder.setFilterLabel(viewModel.conditionText() ?: "")
                        } else {
                            holder.hideFilterLabel()
                        }
                    }

                    else -> holder.hideFilterLabel()

                }

                when (viewModel.shelfType()) {
                    Shelf.ShelfType.AUTO,
                    Shelf.ShelfType.MANUAL -> {
                        holder.showPurchaseCount(viewModel.titleCount())
                    }

                    Shelf.ShelfType.ALL -> {
                        holder.showAllItemCount(viewModel.titleCount())
                    }

                    Shelf.ShelfType.STAR -> {
                        holder.showStarItemCount(viewModel.titleCount())
                    }

                    else -> Unit
                }

                if (viewModel.isPlaceholder()) {
                    holder.showSkeleton()
                }
            }
        }

        // The create button holder gets the presenter. Description holders get no binding.
        when (holder) {
            is CreateShelfViewHolder -> {
                holder.bindPresenter(this)
            }
        }
    }

    /**
     * Cap on thumbnail URLs per row, used by NeedUpdateMapper and TitleFetchFunction.
     */
    companion object {
        const val TITLE_FETCH_COUNT = 4
    }
}
