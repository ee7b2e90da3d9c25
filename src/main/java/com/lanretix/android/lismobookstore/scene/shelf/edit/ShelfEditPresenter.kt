/*
 * Drives a screen that lists shelves for reordering, renaming, deleting and marking private,
 * serving as the adapter logic for its RecyclerView and as the click and drag callback for its
 * rows. Shelves are loaded once into allShelves. visibleShelves drops private shelves while
 * displayEditShelfListUseCase reports LockStatus.Lock, and displayShelves is whichever of the two
 * the current status selects. The list is shown behind a create-shelf button at adapter position
 * 0, so each row's adapter position is its list index plus one. Each edit first updates these
 * lists and the view on the main thread, then writes to the database or server on the io
 * scheduler.
 */
package com.lanretix.android.lismobookstore.scene.shelf.edit

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.binding.ShelfCreateButtonBinding
import app.dialog.DialogAction
import app.model.LockStatus
import app.model2.ShelfId
import app.usecase.AnalyticsEvent.AnalyticsEventName
import app.usecase.CanAddShelfUseCase
import app.usecase.DisplayEditShelfListUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.ManageCoachMarkUseCase.CoachMarkId
import app.usecase.MonitorPerformanceUseCase
import app.usecase.RecyclerViewBinder as RecyclerScrollListener
import app.usecase.RecyclerScrollListenerHelper
import app.usecase.ShelfUseCase
import app.usecase.UpdateShelfUseCase
import app.util.LogUtils.printError
import app.util.LogUtils.logMessage
import passcode.PassCodeResult
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.toObservable
import io.reactivex.rxjava3.schedulers.Schedulers
import com.lanretix.android.lismobookstore.domain.entity.Shelf.ShelfType
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import app.shelf.item.EditShelfItemViewModel
import app.shelf.item.ShelfItemType
import shelf.list.CreateShelfViewHolder
import shelf.edit.EditShelfClickListener
import kotlin.math.max
import kotlin.math.min

/**
 * Owns all list state for the edit screen. The view calls in for lifecycle, adapter and dialog
 * events, and the presenter calls back into the view to notify rows, show dialogs and enable or
 * disable scrolling.
 */
class ShelfEditPresenter(
    private val view: EditShelfListActivity,
    private val displayEditShelfListUseCase: DisplayEditShelfListUseCase,
    private val canAddShelfUseCase: CanAddShelfUseCase,
    private val updateShelfUseCase: UpdateShelfUseCase,
    private val deleteShelfUseCase: ShelfUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEventUseCase: RecyclerScrollListenerHelper
)
    : EditShelfClickListener, EditShelfViewHolder.ItemDragCallback {

    /**
     * Request codes matched in onDialogAction, and Bundle keys for state saved across recreation.
     */
    companion object {
        const val requestCodeDialogCloseTutorial = 73512301
        const val requestCodeDialogConfirmLockTutorial = 73512340
        /**
         * Key for the int id of a coach mark that was on screen when state was saved. loadShelves
         * reads it and then removes it.
         */
        const val coachMarkRestoreKey = "key_coach_mark_view"
        const val selectedShelfKey = "key_save_instance_selected_shelf_item"
    }

    /**
     * Every loaded shelf in list order, private ones included. It is replaced with a new list on
     * each edit rather than changed in place, although drags change the order field of its items
     * directly.
     */
    private var allShelves : List<EditShelfItemViewModel>? = null
    /**
     * The list the adapter shows: visibleShelves when the lock status is Lock, otherwise
     * allShelves. Adapter position p maps to index p - 1.
     */
    private var displayShelves : List<EditShelfItemViewModel>? = null
    /**
     * allShelves without private shelves while locked. updateVisibleShelves recomputes it from
     * allShelves.
     */
    private var visibleShelves : List<EditShelfItemViewModel>? = null
    /**
     * Shelf whose action sheet is open. Rename, delete and lock actions act on it, and it is saved
     * in the instance state Bundle.
     */
    private var selectedShelf : EditShelfItemViewModel? = null
    /**
     * True from the end of a drag until its database writes finish or fail. While set, new drags
     * and back navigation are ignored.
     */
    private var isUpdating = false
    /**
     * Set once state is restored, and passed to every coach-mark display call.
     */
    private var coachMarkRestored =  false
    private val disposables = CompositeDisposable()
    /**
     * Shelves whose order changed during the current drag. onItemDragEnd writes them and then
     * clears the set.
     */
    private val changedShelves = mutableSetOf<EditShelfItemViewModel>()

    /**
     * Unregisters the scroll-analytics listener from the given RecyclerView through the helper,
     * returning the helper's result.
     */
    fun removeScrollListener(recyclerView: RecyclerView?): Boolean {
        return analyticsEventUseCase.unregisterRecyclerView(recyclerView)
    }

    /**
     * Registers scrollListener, which logs a scroll analytics event on each scroll callback.
     */
    fun attachScrollListener(recyclerView: RecyclerView?): Boolean {
        return analyticsEventUseCase.addScrollListener(recyclerView, scrollListener)
    }

    private val scrollListener = object : RecyclerScrollListener {
        override fun onScroll(recyclerView: RecyclerView) {
            analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_SHELF_LIST_TAB_SCROLL)
        }
    }

    /**
     * The confirm-lock coach-mark dialog applies only when lock is false, which per onLockToggled
     * is the case that makes a shelf private. If that dialog can be shown, the toggle waits for
     * onDialogAction instead of being applied here. Example: lock = false with CONFIRM_LOCK
     * showable opens the dialog, while lock = true goes straight to onLockToggled.
     */
    fun onLockChanged(lock: Boolean) {
        if (lock.not() && manageCoachMarkUseCase.canShow(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_LOCK)) {
            showCoachMarkDialog(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_LOCK)
        } else onLockToggled(lock)
        analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_SHELF_LIST_LOCK_SHELF)
    }

    /*
                            *********    Edit shelves  ************
                                    Move, delete , lock
    */
    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder) {
        // A drag cannot begin while the previous reorder is still being written.
        if (isUpdating) return
        view.startDrag(viewHolder)
    }


    /**
     * Ends a drag by restoring the row's opacity and writing the new order of every changed shelf.
     * Database writes run one after another through concat. Each emitted value's first component
     * is then sent to the server in its own fire-and-forget subscription. The list is refreshed at
     * once from the in-memory order rather than after the writes.
     */
    fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder) {
        isUpdating = true
        (viewHolder as? EditShelfViewHolder)?.setItemAlpha(1f)

        // Builds one write per changed shelf from its current order. Nothing runs until the concat
        // below is subscribed.
        val changedViewModels = changedShelves.map { shelf ->
            updateShelfUseCase.updateShelfToDbTask(shelf.shelfId, shelfOrder = shelf.order).toObservable()
        }
        // Cleared straight away so that moves made in the next drag start a fresh set.
        changedShelves.clear()

        // The list stays disabled until onFinishUpdate re-enables it.
        view.disableShelfList()
        val compositeDisposable = CompositeDisposable()
        // Runs on both completion and error, so drags and back navigation are unblocked and the
        // list is enabled again whatever the database result.
        val onFinishUpdate: () -> Unit = {
            compositeDisposable.dispose()
            isUpdating = false
            view.enableShelfList()
        }
        val updateThread = Observable.concat(changedViewModels)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ shelfId ->
                val disposable = CompositeDisposable()
                // Each server update holds its own CompositeDisposable and disposes it on success
                // or error. These are not added to the presenter's disposables, so onDestroy does
                // not cancel them.
                disposable.add(updateShelfUseCase.updateShelfToServer(shelfId.first)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ disposable.dispose() }, { disposable.dispose() })
                )
            }, { onFinishUpdate() }, { onFinishUpdate() })
        // Refreshes from allShelves, whose items already carry their new order values, without
        // waiting for the database.
        refreshShelves()
        compositeDisposable.add(updateThread)

        analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_SHELF_LIST_LIST)
    }

    /**
     * Back is ignored while a reorder is being written, so the screen cannot close mid-write.
     */
    fun onBackPressed() {
        if (isUpdating) return
        view.finishWithResult()
    }

    /**
     * Asks the use case whether another shelf may be added. True opens the create screen and false
     * shows a notice dialog. An error is only logged.
     */
    override fun onCreateShelfClick() {
        canAddShelfUseCase.canAdd()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({canAdd ->
                if (canAdd) view.openCreateShelf() else view.showNoticeDialog()
            }, { printError(it) })
            .also { disposables.add(it) }
        analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_SHELF_LIST_CREATE_NEW_SHELF)
    }

    /**
     * Remembers the tapped shelf so that later sheet actions know their target.
     */
    override fun onEditShelfClick(viewModel: EditShelfItemViewModel) {
        this.selectedShelf = viewModel
        view.showShelfSheet(viewModel)
        analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_SHELF_LIST_EDIT_SHELF)
    }

    /**
     * Does nothing when no shelf is selected or the selected shelf has no id. A null name is
     * passed as an empty string.
     */
    fun onRenameShelfClick() {
        selectedShelf?.let { shelf ->
            shelf.shelfId?.let{ shelfId ->
                view.openRenameShelf(shelfId, shelf.name ?: "")
                analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_SHELF_LIST_RENAME)
            }
        }
    }

    /**
     * Shows a dialog with the selected shelf's name, or an empty string if there is none. The
     * actual removal happens in onDeleteConfirmed.
     */
    fun onDeleteShelfClick() {
        view.showNameErrorDialog(selectedShelf?.name ?: "")
        analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_SHELF_LIST_DELETE_SHELF)
    }

    /**
     * From API 33 the typed getSerializable overload is used. Older releases use the deprecated
     * overload with a safe cast, which yields null if the stored value is not an
     * EditShelfItemViewModel.
     */
    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        selectedShelf = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            savedInstanceState?.getSerializable(selectedShelfKey, EditShelfItemViewModel::class.java)
        } else {
            @Suppress("DEPRECATION") savedInstanceState?.getSerializable(
                selectedShelfKey) as? EditShelfItemViewModel
        }
    }

    /**
     * Nothing is written when no shelf is selected, so restoring then leaves selectedShelf null.
     */
    fun onSaveInstanceState(outState: Bundle) {
        if (selectedShelf != null) outState.putSerializable(selectedShelfKey, selectedShelf)
    }

    /**
     * Applies a private-switch change to the selected shelf, with the flag inverted: lock = true
     * makes the shelf non-private, and lock = false makes it private. Example: with status Unlock,
     * lock = false calls updateShelfLock(true) directly. With status Lock, the same call opens the
     * passcode dialog, and onPassCodeResult finishes the change on success.
     */
    private fun onLockToggled(lock: Boolean) {
        val selectedShelfId = selectedShelf?.shelfId ?: return

        if (displayEditShelfListUseCase.getLockStatus() == LockStatus.Unlock || lock)
            updateShelfLock(lock.not(), selectedShelfId)
        else view.openPassCodeDialog(selectedShelfId)
    }

    /**
     * Handles the result of a coach-mark dialog. For either request code, a confirmed result marks
     * that coach mark as pending through setPending. Unknown request codes are ignored.
     */
    fun onDialogAction(confirmed: Boolean, requestCode: Int, action : DialogAction?) {
        when (requestCode) {
            requestCodeDialogConfirmLockTutorial ->
            {
                if (action != null) {
                    when(action) {
                        // HIDE carries on with the toggle. Any other action, or none, turns the
                        // sheet's private switch off and the toggle is not applied.
                        DialogAction.HIDE ->  {
                            onLockToggled(false)
                            analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_SHELF_LIST_LOCK_SHELF_CONFIRM)
                        }
                        else -> {
                            view.setSheetPrivate(false)
                            analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_SHELF_LIST_LOCK_1_CANCEL)
                        }
                    }
                } else {
                    view.setSheetPrivate(false)
                    analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_SHELF_LIST_LOCK_1_CANCEL)
                }
                // Runs whatever the action was, so a confirmed dialog sets the pending flag even
                // after a cancel.
                if (confirmed) manageCoachMarkUseCase.setPending(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_LOCK)
            }
            // The close-tutorial dialog only records pending state and logs. It does not touch
            // shelves.
            requestCodeDialogCloseTutorial -> {
                if (confirmed) manageCoachMarkUseCase.setPending(ManageCoachMarkUseCase.CoachMarkType.DONE_LOCK)
                analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_SHELF_LIST_CLOSE_TUTORIAL)
            }
        }
    }

    /**
     * Scrolling is disabled while a coach mark is up, so it is re-enabled on every close. Closing
     * the first edit-shelf mark chains straight to the second and records it as shown. Closing any
     * other mark only logs.
     */
    fun onCoachMarkClosed(target: ManageCoachMarkUseCase.CoachMarkId) {
        view.setScrollEnabled(true)
        if (target == ManageCoachMarkUseCase.CoachMarkId.EDIT_SHELF_1) {
            analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_SHELF_LIST_1_CLOSE_TUTORIAL)
            val next  = ManageCoachMarkUseCase.CoachMarkId.EDIT_SHELF_2
            view.showCoachMarkWhenLaidOut(next,
                manageCoachMarkUseCase.shouldAnimate(), coachMarkRestored)
            manageCoachMarkUseCase.markShown(next)
        }   else {
            analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_SHELF_LIST_2_CLOSE_TUTORIAL)
        }
    }

    /**
     * Maps a drag step to a reorder of allShelves by list position. A higher source index means
     * the item moved toward the top. The two move helpers share the same remove-and-insert logic
     * and differ only in which direction they walk the order values.
     */
    fun onItemMoved(fromViewModel: EditShelfItemViewModel, toViewModel: EditShelfItemViewModel) {
        val allShelves = allShelves ?: return
        val fromIndex = allShelves.indexOf(fromViewModel)
        val toIndex = allShelves.indexOf(toViewModel)

        if (fromIndex > toIndex) moveShelfBackward(fromIndex, toIndex)
        else moveShelfForward(fromIndex, toIndex)
    }

    /**
     * Replaces the renamed shelf with a copy from withName in allShelves and displayShelves, and
     * as selectedShelf so the open sheet shows the new name. If displayShelves is null, the method
     * returns after updating allShelves and visibleShelves, before any row notify or server
     * update.
     */
    fun onShelfRenamed(shelfId: ShelfId, shelfName: String) {
        val allShelfViewModels = allShelves?.toMutableList() ?: return
        val oldShelf = allShelfViewModels.firstOrNull { it.shelfId == shelfId } ?: return
        val renameShelfTo = oldShelf.withName(shelfName)
        selectedShelf = renameShelfTo

        // Update all list shelves
        val allShelfIndexOf = allShelfViewModels.indexOfFirst { it.shelfId == shelfId }
        // indexOfFirst here cannot miss, because firstOrNull above already found the same id.
        if (allShelfIndexOf >= 0)  allShelfViewModels[allShelfIndexOf] = renameShelfTo
        allShelves = allShelfViewModels.toList()
        updateVisibleShelves()

        // Update and notify display list shelves
        val displayShelfViewModels = displayShelves?.toMutableList() ?: return
        val displayShelfIndexOf = displayShelfViewModels.indexOfFirst { it.shelfId == shelfId }
        if (displayShelfIndexOf >= 0) displayShelfViewModels[displayShelfIndexOf] = renameShelfTo
        displayShelves = displayShelfViewModels.toList()
        // The + 1 skips the create-shelf button at adapter position 0.
        if (displayShelfIndexOf >= 0) view.notifyItemChangedAt(displayShelfIndexOf + 1)
        view.setSheetShelfName(shelfName)

        // update server
        updateShelfUseCase.updateShelf(shelfId, shelfName = shelfName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { printError(it) })
            .also { disposables.add(it) }
    }

    /**
     * One extra slot for the create-shelf button, so an unloaded or empty list still reports 1.
     */
    fun getItemCount(): Int {
        return (displayShelves?.size ?: 0) + 1
    }

    /**
     * Position 0 is always the create button. Other positions get view type 0, which
     * onCreateViewHolder turns into an EditShelfViewHolder because it differs from the button's
     * type. Before loading, every position maps to the button type.
     */
    fun getItemViewType(position: Int): Int {
        return if (position == 0) ShelfItemType.CreateNewShelfButton.viewType()
        else {
            if (displayShelves == null) ShelfItemType.CreateNewShelfButton.viewType()
            else 0
        }
    }


    /**
     * Binds adapter position index to displayShelves[index - 1]. Edge style is recomputed on every
     * bind so that rows take the right look after drags or deletes change their neighbours.
     * Example: in a 3-item list, positions 1, 2 and 3 become Top, Middle and Bottom, and a 1-item
     * list gets TopBottom.
     */
    fun bindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        if (holder is CreateShelfViewHolder) holder.bindListener(this)
        else if (holder is EditShelfViewHolder) {
            val list = displayShelves ?: return
            val position = index - 1
            val shelfViewModel = list[position]
            shelfViewModel.itemType = (
                when {
                    position == 0 && list.size == 1 -> ShelfItemType.ShelfTopBottom
                    position == 0 -> ShelfItemType.ShelfTop
                    position == list.size - 1 -> ShelfItemType.ShelfBottom
                    else -> ShelfItemType.ShelfMiddle
                }
            )
            holder.bind(shelfViewModel, this, this)
        }
    }

    /**
     * Moves the item at position up to swapTo and passes the order values down along the range.
     * Example with orders A0 B1 C2 D3 moving index 2 to 0: the list becomes C A B D, and walking
     * from index 2 down to 0 sets B=2, A=1, C=0. Every item in the range is added to
     * changedShelves.
     */
    private fun moveShelfBackward(position: Int, swapTo: Int) {
        val posMin = min(position, swapTo)
        val posMax = max(position, swapTo)

        val allShelves = allShelves?.toMutableList()
        allShelves ?.let {
            val swapItem = allShelves.removeAt(position)
            // Appends when swapTo is past the end of the shortened list, so the insert cannot go
            // out of bounds.
            if (allShelves.size <= swapTo) allShelves.add(swapItem)
            else allShelves.add(swapTo, swapItem)

            var temp = swapItem.order
            for (i in posMax downTo  posMin) {
                val nextTemp = allShelves[i].order
                allShelves[i].order = temp
                temp = nextTemp
            }
            changedShelves.addAll(allShelves.subList(posMin, posMax + 1))
        }
        // Assigns the mutable copy whose items were updated, or null if nothing was loaded.
        this.allShelves = allShelves
    }

    /**
     * Moves the item at position down to swapTo and passes the order values up along the range.
     * Example with orders A0 B1 C2 D3 moving index 0 to 2: the list becomes B C A D, and walking
     * from index 0 up to 2 sets B=0, C=1, A=2. The items in the range are recorded as changed.
     */
    private fun moveShelfForward(position: Int, swapTo: Int) {
        val posMin = min(position, swapTo)
        val posMax = max(position, swapTo)

        val allShelves = allShelves?.toMutableList()
        allShelves ?.let {
            val swapItem = allShelves.removeAt(position)
            if (allShelves.size <= swapTo) allShelves.add(swapItem)
            else allShelves.add(swapTo, swapItem)

            var temp = swapItem.order
            for (i in posMin..posMax) {
                val nextTemp = allShelves[i].order
                allShelves[i].order = temp
                temp = nextTemp
            }
            changedShelves.addAll(allShelves.subList(posMin, posMax + 1))
        }
        this.allShelves = allShelves

    }

    /**
     * Cancels the loads and updates held in disposables. It does not cancel the drag-end writes,
     * which hold their own containers.
     */
    fun onDestroy() {
        disposables.dispose()
    }

    /**
     * Any view type other than the create button's yields an EditShelfViewHolder.
     */
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == ShelfItemType.CreateNewShelfButton.viewType()) {
            val binding = ShelfCreateButtonBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            CreateShelfViewHolder(binding, parent, true)
        } else
        {
            EditShelfViewHolder(parent)
        }
    }

    /**
     * Recomputes visible shelves on resume in case the lock status changed while away.
     */
    fun onResume() {
        refreshShelves()
    }

    /**
     * Finishes the screen with its result only when the returned code is RESULT_OK. Any other code
     * returns without action.
     */
    fun onResultCancelled(resultCode: Int) {
        if (resultCode != Activity.RESULT_OK) return
        view.finishWithResult()
    }

    /**
     * A successful passcode makes the shelf private. Any other result, or a null id, leaves it
     * unchanged.
     */
    fun onPassCodeResult(passcodeResult: PassCodeResult, shelfId: ShelfId?) {
        if (passcodeResult == PassCodeResult.SUCCESS && shelfId != null) {
            view.setScreenSecureHeader()
            updateShelfLock(true, shelfId)
        }
    }

    /**
     * Loads shelves and builds view models on the computation scheduler, then stores and shows
     * them on the main thread. On tablets it next fetches covers. When that finishes it runs
     * onCoachMarksReady, which ends the performance trace started here. Scrolling stays off until
     * the coach-mark logic turns it back on. A coach mark saved in state is restored
     * synchronously, before the asynchronous load ends.
     */
    fun loadShelves(savedInstanceState: Bundle?, onComplete: (() -> Unit)?) {
        monitorPerformanceUseCase.startScreen(MonitorPerformanceUseCase.Screen.EDIT_SHELF_LIST)
        view.setScrollEnabled(false)
        // The lock status is read once, so titles, counts and filtering in this load all use the
        // same value.
        val lockStatus = displayEditShelfListUseCase.getLockStatus()
        displayEditShelfListUseCase.queryShelfList()
            .map {shelves ->
                shelves.mapIndexed { index, shelf ->
                    val shelfType = when {
                        // Size is tested first, so a single shelf gets TopBottom rather than Top.
                        shelves.size == 1 -> ShelfItemType.ShelfTopBottom
                        index == 0 -> ShelfItemType.ShelfTop
                        index == shelves.size - 1 -> ShelfItemType.ShelfBottom
                        else -> ShelfItemType.ShelfMiddle
                    }
                    EditShelfItemViewModel(shelf, shelfType, lockStatus, displayEditShelfListUseCase.queryTitleCount(
                        shelf.collectionIdList.map { it.value }, lockStatus)
                    )
                }
            }
            .map { shelfListMap ->
                val displayListMap = shelfListMap.filterNot {
                    // A private shelf is hidden only while the status is Lock. The pair keeps the
                    // full and filtered lists together for doOnSuccess.
                    lockStatus == LockStatus.Lock && it.isPrivate
                }
                shelfListMap to displayListMap
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { shelfList ->
                allShelves = shelfList.first
                visibleShelves = shelfList.second
                // reload = false keeps the filtered list just built instead of recomputing it from
                // allShelves.
                refreshShelves(reload = false)
                onComplete?.invoke()
                view.addRecyclerScrollListener(view.binding.recyclerView)
            }
            .observeOn(Schedulers.io())
            .flatMapCompletable { shelfPairList ->
                Completable.create {emitter ->
                    if (view.isTablet().not()) emitter.onComplete()
                    else {
                        // On tablet, fetch covers of shelves in 5 parallel groups.

                        val fetchList = shelfPairList.first.filter {
                            // Only AUTO and MANUAL shelves get covers. Other shelf types are left
                            // without any.
                            it.shelfType == ShelfType.AUTO || it.shelfType == ShelfType.MANUAL
                        }

                        if (fetchList.isEmpty()) emitter.onComplete()
                        else {
                            // Five groups are spread round-robin, and each group is fetched as its
                            // own stream in parallel while the shelves within a group are handled
                            // in sequence. Example: 7 shelves go to groups of 2, 2, 1, 1 and 1,
                            // with indices 0 and 5 in the first group and 1 and 6 in the second.
                            // Empty groups complete at once and still count toward the total.
                            val groups = mutableListOf(
                                mutableListOf<EditShelfItemViewModel>(),
                                mutableListOf<EditShelfItemViewModel>(),
                                mutableListOf<EditShelfItemViewModel>(),
                                mutableListOf<EditShelfItemViewModel>(),
                                mutableListOf<EditShelfItemViewModel>()
                            )
                            fetchList.forEachIndexed {index, shelf ->
                                groups[index % 5].add(shelf)
                            }
                            // Counts groups that have ended. When it reaches groups.size, which is
                            // 5, the outer Completable completes.
                            var completeCount = 0
                            groups.forEach { viewModels ->
                                val disposable = viewModels.toObservable()
                                    .flatMapSingle<Pair<List<String>, EditShelfItemViewModel>> { viewModel ->
                                        if (viewModel.shelfType == ShelfType.AUTO) {
                                            // An AUTO shelf takes its covers from the titles its
                                            // filter setting matches. With no filter setting the
                                            // Single fails, and that error ends the rest of its
                                            // group.
                                            viewModel.filterSetting?.let { filterSetting ->
                                                displayEditShelfListUseCase.queryTitleList(
                                                    filterSetting
                                                ).flatMap {titles ->
                                                    Single.create { titlesEmitter ->
                                                        try {
                                                            // take(3) keeps at most the first three cover URLs,
                                                            // paired with the view model they belong to.
                                                            titlesEmitter.onSuccess(
                                                                displayEditShelfListUseCase.queryItemCoverImage(
                                                                    titles.map { it.collectionId.value }, lockStatus
                                                                ).take(3) to viewModel
                                                            )
                                                        } catch (e : Throwable) {
                                                            titlesEmitter.onError(e)
                                                        }
                                                    }
                                                }
                                            } ?: Single.error(Throwable())
                                        } else {
                                            // A MANUAL shelf takes its covers from its own
                                            // collection ids.
                                            Single.create { singleEmitter ->
                                                try {
                                                    singleEmitter.onSuccess(
                                                        displayEditShelfListUseCase.queryItemCoverImage(
                                                            viewModel.collectionIds.map { it.value }, lockStatus
                                                        ).take(3) to viewModel
                                                    )
                                                } catch (e : Throwable) {
                                                    singleEmitter.onError(e)
                                                }
                                            }
                                        }
                                    }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({viewModelPair ->
                                        viewModelPair.second.coverUrls = viewModelPair.first
                                        // Searches the current display list because it may have
                                        // changed during the fetch. A shelf that is hidden or
                                        // deleted is skipped, and a visible one is notified at its
                                        // index + 1.
                                        val displayIndex = displayShelves?.indexOf(viewModelPair.second) ?: -1
                                        if (displayIndex >= 0) view.notifyItemChangedAt(displayIndex + 1)
                                    }, {
                                        // An error still counts as the group ending, so a failed
                                        // group does not hold back the coach marks.
                                        printError(it)
                                        synchronized(this) {
                                            completeCount++
                                            if (completeCount == groups.size) emitter.onComplete()
                                        }
                                    }, {
                                        // The count is guarded by the presenter's lock. The outer
                                        // Completable finishes only after all five groups have
                                        // ended, by completion or by error.
                                        synchronized(this) {
                                            completeCount++
                                            if (completeCount == groups.size) emitter.onComplete()
                                        }
                                    })
                                // Group subscriptions go into disposables so that onDestroy
                                // cancels them.
                                disposables.add(disposable)
                            }
                        }
                    }
                }
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onCoachMarksReady() }, { printError(it) })
            .also { disposables.add(it) }

        if (savedInstanceState != null) {
            coachMarkRestored = true
            // Reading with a default of -1 lets fromValue return null when nothing was saved, and
            // then nothing is restored.
            val coachMarkId = CoachMarkId.fromValue(savedInstanceState.getInt(coachMarkRestoreKey, -1))

            // Restore coach mark.
            coachMarkId?.let {
                view.showCoachMarkWhenLaidOut(it, manageCoachMarkUseCase.shouldAnimate(), coachMarkRestored)
                // Removed from the Bundle once shown.
                savedInstanceState.remove(coachMarkRestoreKey)
            }
        }
    }

    fun reloadShelves() {
        refreshShelves()
    }

    /**
     * Logs the cancel event and returns the value from logEvent.
     */
    fun trackCancel(): AnalyticsEventName {
        return analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_SHELF_LIST_CANCEL)
    }

    /**
     * Requires a selected shelf with an id. Without one, nothing is deleted or logged.
     */
    fun onDeleteConfirmed() {
        selectedShelf?.shelfId?.let {
            deleteShelf(it)
            analyticsEventUseCase.logEvent(AnalyticsEventName.EDIT_SHELF_LIST_DELETE)
        }
    }

    /**
     * Only the start of a drag dims the row and triggers vibrate. Other states are ignored, and
     * onItemDragEnd restores full opacity.
     */
    fun onDragStateChanged(viewHolder: RecyclerView.ViewHolder?, selectedState: Int) {
        if (selectedState == ItemTouchHelper.ACTION_STATE_DRAG) {
            (viewHolder as? EditShelfViewHolder)?.setItemAlpha(0.9f)
            displayEditShelfListUseCase.vibrate(0, 50)
        }
    }

    /**
     * Builds the dialog for DONE_LOCK or CONFIRM_LOCK, each logging a tutorial analytics event
     * when its checkbox changes. Any other type returns without showing anything.
     */
    private fun showCoachMarkDialog(type: ManageCoachMarkUseCase.CoachMarkType) {
        val dialogComp = when (type) {
            ManageCoachMarkUseCase.CoachMarkType.DONE_LOCK ->
                DialogComponent.Builder.create("N0010").apply {
                    setOnCheckedChangeListener { _, _ ->
                        analyticsEventUseCase.logEvent(
                            AnalyticsEventName.EDIT_SHELF_LIST_LOCK_2_NEVER_SHOW_DIALOG_TUTORIAL
                        )
                    }
                }
            ManageCoachMarkUseCase.CoachMarkType.CONFIRM_LOCK ->
                DialogComponent.Builder.create("N0028").apply {
                    setOnCheckedChangeListener { _, _ ->
                        analyticsEventUseCase.logEvent(
                            AnalyticsEventName.EDIT_SHELF_LIST_LOCK_1_NEVER_SHOW_DIALOG_TUTORIAL
                        )
                    }
                }
            else -> return
        }
        view.showDialogFragment(dialogComp)
    }

    /**
     * Sets a shelf's private flag. It updates the sheet switch, swaps in a withPrivate copy,
     * refreshes the list and then sends the new lock status with the shelf's title relation to the
     * server. If the shelf is not in allShelves, the return inside let leaves the whole method, so
     * no server call or coach mark follows.
     */
    private fun updateShelfLock(isLock: Boolean, shelfId: ShelfId) {
        view.setSheetPrivate(isLock)

        val allShelfViewModels = allShelves?.toMutableList()
        // Update all list shelves
        allShelfViewModels?.let {viewModels ->
            val oldShelf = viewModels.firstOrNull { it.shelfId == shelfId } ?: return
            // isLock becomes the private flag. A new instance replaces the old one rather than
            // being mutated.
            val lockedShelf = oldShelf.withPrivate(isLock)
            // Always found here, since firstOrNull above succeeded for the same id.
            val allShelfIndexOf = viewModels.indexOfFirst { it.shelfId == shelfId }
            if (allShelfIndexOf >= 0) viewModels[allShelfIndexOf] = lockedShelf
            allShelves = viewModels.toList()
        }  ?: run {allShelves = null}
        // Recomputes visible shelves before refreshShelves so that a newly private shelf
        // disappears at once while locked.
        updateVisibleShelves()
        refreshShelves()

        // Update to server
        Single.create<List<CollectionId>> { emitter ->
            emitter.onSuccess(displayEditShelfListUseCase.getDirectoryTitleRelation(shelfId) ?: listOf())
        }.flatMapCompletable { collectionIds ->
            updateShelfUseCase.updateShelf(
                shelfId,
                lockStatus = if (isLock) LockStatus.Lock else LockStatus.Unlock,
                collectionList = collectionIds)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { printError(it) })
            .also { disposables.add(it) }

        // After making a shelf private, the done-lock tutorial is shown once its coach mark
        // allows.
        if (isLock && manageCoachMarkUseCase.canShow(ManageCoachMarkUseCase.CoachMarkType.DONE_LOCK)) showCoachMarkDialog(ManageCoachMarkUseCase.CoachMarkType.DONE_LOCK)
    }

    /**
     * Removes a shelf from allShelves and displayShelves before calling the delete use case. It
     * returns early if the id is not in allShelves or if displayShelves is null. The final
     * refreshShelves rebuilds displayShelves from allShelves anyway.
     */
    private fun deleteShelf(shelfId: ShelfId) {
        val allList = allShelves.orEmpty().toMutableList()
        val allShelfIndexOf = allList.indexOfFirst { it.shelfId == shelfId }
        if (allShelfIndexOf < 0) return

        val displayList = displayShelves?.toMutableList() ?: return
        val displayShelfIndexOf = displayList.indexOfFirst { it.shelfId == shelfId }
        if (displayShelfIndexOf >= 0) displayList.removeAt(displayShelfIndexOf)

        displayShelves = displayList.toList()
        allList.removeAt(allShelfIndexOf)
        allShelves = allList.toList()
        updateVisibleShelves()
        deleteShelfUseCase.deleteShelf(shelfId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({},  {printError(it)})
            .also { disposables.add(it) }
        refreshShelves()
    }

    /**
     * Picks which list the adapter shows from the current lock status, then notifies a full
     * change. reload = true first rebuilds visibleShelves from allShelves.
     */
    private fun refreshShelves(reload: Boolean = true) {
        if (reload) updateVisibleShelves()
        displayShelves = if (displayEditShelfListUseCase.getLockStatus() == LockStatus.Lock) visibleShelves
            else allShelves
        view.notifyListChanged()
    }

    /**
     * Returns null when allShelves is null. The lock status is read for each shelf, so a status
     * change mid-filter could split the result.
     */
    private fun updateVisibleShelves() {
        visibleShelves = allShelves?.filterNot {
            displayEditShelfListUseCase.getLockStatus() == LockStatus.Lock && it.isPrivate
        }
    }


    /**
     * Starts the coach-mark sequence once loading ends. The first edit-shelf mark is preferred
     * when it should show and rows exist. Otherwise the second mark is tried, and failing that,
     * scrolling is re-enabled. Scrolling stays off while a mark is up and is turned back on in
     * onCoachMarkClosed.
     */
    private fun onCoachMarksReady() {
        if (!view.hasCoachMark()) {
            // Show the first edit shelf coach mark if possible.
            val firstCoachMarkId = CoachMarkId.EDIT_SHELF_1
            // A mark needs at least one shelf row on screen.
            if (manageCoachMarkUseCase.shouldShow(firstCoachMarkId)
                && !displayShelves.isNullOrEmpty()) {
                view.showCoachMarkWhenLaidOut(firstCoachMarkId,
                    manageCoachMarkUseCase.shouldAnimate(), coachMarkRestored)
                manageCoachMarkUseCase.markShown(firstCoachMarkId)
                logMessage("complete showing edit shelf list.")
                monitorPerformanceUseCase.stopScreen(MonitorPerformanceUseCase.Screen.EDIT_SHELF_LIST)
                // Returns early after the first mark, but only after ending the performance trace
                // that the shared exit below would otherwise end.
                return
            }
        }
        // Tested again because a mark restored from saved state may already be on screen.
        if (!view.hasCoachMark()) {
            // Show the second edit shelf coach mark if possible.
            val secondCoachMarkId = CoachMarkId.EDIT_SHELF_2
            val shelfList = displayShelves
            if (manageCoachMarkUseCase.shouldShow(secondCoachMarkId) && !shelfList.isNullOrEmpty()) {
                view.showCoachMarkWhenLaidOut(secondCoachMarkId,
                    manageCoachMarkUseCase.shouldAnimate(), coachMarkRestored)
                manageCoachMarkUseCase.markShown(secondCoachMarkId)
            } else view.setScrollEnabled(true)
        } else view.setScrollEnabled(true)

        // The performance trace ends on every path that does not show the first mark.
        logMessage("complete showing edit shelf list.")
        monitorPerformanceUseCase.stopScreen(MonitorPerformanceUseCase.Screen.EDIT_SHELF_LIST)
    }
}
