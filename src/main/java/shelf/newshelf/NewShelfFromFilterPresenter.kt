/*
 * Runs the flow that saves the current filter as a new auto shelf: it keeps the typed shelf name,
 * drives the lock checkbox through passcode prompts and tutorial dialogs, and submits the shelf.
 * createShelf calls addShelf, then either shows the created dialog or closes the view and applies
 * the filter. When that dialog closes, handleTutorialResult finishes the same path. The checkbox
 * state lives in the view and is read back by isLocked at save time, while shelfName and the
 * saving flag belong to the presenter. dispose drops any pending save when the view goes away.
 */
package shelf.newshelf

import android.accounts.NetworkErrorException
import android.annotation.SuppressLint
import android.os.Bundle
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.titlelist.view.TitleListFragment
import app.dialog.DialogAction
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import app.model.LockStatus
import passcode.PassCodeResult
import passcode.PassCodeType
import shelfadd.ShelfAddView
import app.usecase.AddShelfUseCase
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.CheckIfShowAutoShelfCreatedDialogUseCase as CheckAutoShelfCreatedDialogUseCase
import app.usecase.DisableShowAutoShelfCreatedDialogUseCase
import app.usecase.DisplayShelfUseCase
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MonitorPerformanceUseCase
class NewShelfFromFilterPresenter(
    private val view: ShelfAddView,
    private val addShelfUseCase: AddShelfUseCase,
    private val getShelfLockStatusUseCase: GetShelfLockStatusUseCase,
    private val checkIfShowAutoShelfCreatedDialogUseCase: CheckAutoShelfCreatedDialogUseCase,
    private val disableShowAutoShelfCreatedDialogUseCase: DisableShowAutoShelfCreatedDialogUseCase,
    private val displayShelfUseCase: DisplayShelfUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) {

    /**
     * Empty until setShelfName runs; createShelf refuses to save while it stays empty.
     */
    private var shelfName = ""
    /**
     * Holds the save request so dispose can drop it; the shelf-list query in createShelfWithFilter
     * is not added here.
     */
    private val disposables = CompositeDisposable()
    /**
     * Blocks a double submission: it is set before the request starts and cleared in both
     * callbacks, so a second createShelf while a save is pending does nothing.
     */
    private var saving = false

    /**
     * Keeps the name for createShelf and for prefilling the input, and mirrors it into the view.
     */
    fun setShelfName(shelfName: String) {
        this.shelfName = shelfName
        view.setShelfNameText(shelfName)
    }

    fun openShelfNameInput() {
        view.showShelfNameInput(shelfName)
        //Analytics event
        analyticsEventUseCase.track(AnalyticsEvent.Action.CREATE_NEW_SHELF_FROM_FILTER_SHELF_NAME)
    }

    /**
     * The lock re-evaluation runs between start and stop, so it is counted in the monitored time.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        //Monitor performance
        val screenName =
            MonitorPerformanceUseCase.Screen.INPUT_AUTO_SHELF_NAME_HALF_MODAL
        monitorPerformanceUseCase.startMonitoring(screenName)
        // Only apply restoring state if it's not the first show
        if (savedInstanceState != null) {
            // On recreation, an Unlock status sends the flow through updateLockState(true), which
            // rechecks the tutorials and may tick the box again; on first show nothing changes.
            val lockStatus = getShelfLockStatusUseCase.getLockStatus()
            if (lockStatus == LockStatus.Unlock) {
                updateLockState(true)
            }
        }
        //Monitor performance
        monitorPerformanceUseCase.stopMonitoring(screenName)
    }

    fun unlockShelfIfLocked() {
        val lockStatus = getShelfLockStatusUseCase.getLockStatus()
        // Only a Lock status clears the checkbox; any other status leaves it untouched.
        if (lockStatus == LockStatus.Lock) {
            updateLockState(false)
        }
    }

    /**
     * Handles a checkbox change. Turning it on: the confirm tutorial wins if still due. Otherwise,
     * if the stored status is Lock, the box is unticked and a passcode prompt is shown, and
     * handleShelfResult ticks it on success. Otherwise the box is ticked, with the done tutorial
     * first if it is due. The analytics event fires on every turn-on path. Turning it off just
     * unticks.
     */
    fun updateLockState(locked: Boolean) {
        val nowLockStatus = getShelfLockStatusUseCase.getLockStatus()
        if (locked) {
            if (manageCoachMarkUseCase.shouldShowCoachMark(ManageCoachMarkUseCase.CoachMark.CONFIRM_LOCK)) {
                showConfirmLockTutorial()
            } else {
                if (nowLockStatus == LockStatus.Lock) {
                    view.setLockChecked(false)
                    view.showPassCode(PassCodeType.LOCK_SHELF)
                } else if (manageCoachMarkUseCase.shouldShowCoachMark(ManageCoachMarkUseCase.CoachMark.DONE_LOCK)) {
                    showDoneLockTutorial()
                    view.setLockChecked(true)
                } else {
                    view.setLockChecked(true)
                }
            }
            //Analytics event
            analyticsEventUseCase.track(AnalyticsEvent.Action.CREATE_NEW_SHELF_FROM_FILTER_LOCK_SHELF)
        } else {
            view.setLockChecked(false)
        }
    }

    /**
     * For example, an empty name only shows the required message and sends nothing, and a call
     * while saving is true is ignored. A valid call submits an AUTO shelf with the view's filter
     * and lock state.
     */
    fun createShelf() {
        if (shelfName.isEmpty()) {
            view.showShelfNameRequired()
        } else if (saving.not()) {
            saving = true
            view.showProgress()

            val filterSetting = view.getFilterSetting()
            // The checkbox at save time, not the stored lock status, decides whether the new shelf
            // is locked.
            val lockStatus = if (view.isLocked()) LockStatus.Lock else LockStatus.Unlock

            // The categories travel in the filter setting.
            val addShelfFlow = addShelfUseCase.addShelf(
                shelfName = shelfName,
                shelfType = Shelf.ShelfType.AUTO,
                lockStatus = lockStatus,
                filterSetting = filterSetting
            )

            // Keeping the request in disposables lets dispose drop it before the callbacks touch a
            // released view.
            disposables.add(
                addShelfFlow
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        // onSuccess
                        {
                            view.hideProgress()
                            saving = false
                            // If the created dialog is still wanted, closing and applying the
                            // filter are left to handleTutorialResult; otherwise both happen here.
                            if (checkIfShowAutoShelfCreatedDialogUseCase.isIgnoringNextShelfCreated()
                                    .not()
                            ) {
                                view.showAutoShelfCreatedDialog()
                            } else {
                                view.dismiss()
                                // A null filter skips the apply step, but the view is still
                                // dismissed.
                                filterSetting?.let {
                                    createShelfWithFilter(it)
                                }
                            }
                        },
                        // onFailed
                        { error ->
                            view.hideProgress()
                            // These network and server errors take the same path as a success:
                            // show the dialog, or close and apply the filter. Any other error only
                            // closes the view and leaves the filter unapplied.
                            if (error is NetworkErrorException
                                || error is ConnectException
                                || error is UnknownHostException
                                || error is ServerApiException
                                || error is SocketTimeoutException
                                || error.cause is UnknownHostException
                            ) {
                                if (checkIfShowAutoShelfCreatedDialogUseCase.isIgnoringNextShelfCreated()
                                        .not()
                                ) {
                                    view.showAutoShelfCreatedDialog()
                                } else {
                                    view.closeView()
                                    filterSetting?.let {
                                        createShelfWithFilter(it)
                                    }
                                }
                            } else {
                                view.closeView()
                            }
                            // Reset on failure too, so the user can submit again.
                            saving = false
                        }
                    )
            )
        }
    }

    /**
     * Reads the whole shelf list and hands its last entry, with the given filter, to the title
     * list fragment.
     */
    @SuppressLint("CheckResult")
    fun createShelfWithFilter(filterSetting: FilterSetting) {
        val callCreateShelfWithFilter = displayShelfUseCase.queryShelfList()
        val future = callCreateShelfWithFilter.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        future.subscribe(
            {
                // The newest shelf is taken to be the last one in the list. An empty list leaves
                // the filter unapplied.
                val lastIndex = it.size - 1
                if (lastIndex < 0) return@subscribe
                val currentShelf = it[lastIndex]
                //create Shelf Filter
                 view.getTitleListFragment().updateShelfFilter(
                     currentShelf.shelfId,
                     currentShelf.name,
                     currentShelf.shelfType,
                     currentShelf.filterLabel,
                     currentShelf.isPrivate,
                     filterSetting
                 )
            },
            {
                // Errors are only printed; the filter is not applied and nothing is shown to the
                // user.
                it.printStackTrace()
            }
        )
    }

    fun dispose() {
        // clear, unlike dispose, leaves the container able to take new requests if createShelf
        // runs again.
        disposables.clear()
        view.releaseListeners()
        view.hideProgress()
    }

    /**
     * Only SUCCESS acts. It ticks the box, reloads the title list when that is the current
     * fragment of a ShelfActivity, and shows the done tutorial if due. Any other result leaves the
     * box unticked, as updateLockState left it.
     */
    fun handleShelfResult(result: PassCodeResult) {
        if (result == PassCodeResult.SUCCESS) {
            view.setLockChecked(true)
            val activity = view.getActivity()
            if (activity is ShelfActivity) {
                val fragment = activity.getCurrentFragment()
                if (fragment is TitleListFragment) {
                    fragment.reloadTitleList()
                }
            }
            if (manageCoachMarkUseCase.shouldShowCoachMark(ManageCoachMarkUseCase.CoachMark.DONE_LOCK)) {
                showDoneLockTutorial()
            }
        }
    }

    fun handleTutorialResult(isNeverShowAgainChecked: Boolean, requestCode: Int, dialogAction: DialogAction?) {
        // requestCode tells which dialog closed; codes not listed are ignored.
        when (requestCode) {
            // auto shelf created dialog
            73512279 -> {
                if (isNeverShowAgainChecked) {
                    disableAutoShelfDialog()
                }
                // Both steps happen here because createShelf skipped them when it showed this
                // dialog.
                view.closeView()
                val filterSetting = view.getFilterSetting()
                filterSetting?.let {
                    createShelfWithFilter(filterSetting)
                }
                analyticsEventUseCase.track(AnalyticsEvent.Action.CREATE_NEW_SHELF_FROM_FILTER_CLOSE_TUTORIAL)
            }
            // confirm lock tutorial
            73512341 -> {
                // HIDE counts as confirming and repeats the non-tutorial branch of
                // updateLockState; any other action, null included, unticks the box.
                when (dialogAction) {
                    DialogAction.HIDE -> {
                        val nowLockStatus = getShelfLockStatusUseCase.getLockStatus()
                        if (nowLockStatus == LockStatus.Lock) {
                            view.setLockChecked(false)
                            view.showPassCode(PassCodeType.LOCK_SHELF)
                        } else {
                            view.setLockChecked(true)
                            if (manageCoachMarkUseCase.shouldShowCoachMark(ManageCoachMarkUseCase.CoachMark.DONE_LOCK)) {
                                showDoneLockTutorial()
                            }
                        }
                        analyticsEventUseCase.track(AnalyticsEvent.Action.CREATE_NEW_SHELF_FROM_FILTER_CONFIRM_LOCK_LOCK_SHELF_CONFIRM)
                    }
                    else -> {
                        view.setLockChecked(false)
                        analyticsEventUseCase.track(AnalyticsEvent.Action.CREATE_NEW_SHELF_FROM_FILTER_CONFIRM_LOCK_CANCEL)
                    }
                }
                // The confirm tutorial is retired only when never-show was ticked, so otherwise it
                // returns on the next lock attempt.
                if (isNeverShowAgainChecked) {
                    manageCoachMarkUseCase.markCoachMarkShown(ManageCoachMarkUseCase.CoachMark.CONFIRM_LOCK)
                }
            }
            // done lock tutorial
            73512302 -> {
                if (isNeverShowAgainChecked) {
                    manageCoachMarkUseCase.markCoachMarkShown(ManageCoachMarkUseCase.CoachMark.DONE_LOCK)
                }
                analyticsEventUseCase.track(AnalyticsEvent.Action.CREATE_NEW_SHELF_FROM_FILTER_DONE_LOCK_CLOSE_TUTORIAL)
            }
        }
    }

    fun disableAutoShelfDialog() {
        // handleTutorialResult calls this when never-show is ticked on the created dialog.
        disableShowAutoShelfCreatedDialogUseCase.setShowAutoShelfCreatedDialogDisabled(true)
    }

    fun trackNeverShowDialogTutorial() = analyticsEventUseCase.track(
        AnalyticsEvent.Action.CREATE_NEW_SHELF_FROM_FILTER_NEVER_SHOW_DIALOG_TUTORIAL
    )

    fun showConfirmLockTutorial() {
        val dialog = DialogComponent.newInstance("N0029")
        // Every change of the check state is tracked, whichever way it goes; the listener ignores
        // both arguments.
        dialog.setOnCheckChangeListener { _, _ ->
            analyticsEventUseCase.track(AnalyticsEvent.Action.CREATE_NEW_SHELF_FROM_FILTER_CONFIRM_LOCK_NEVER_SHOW_DIALOG_TUTORIAL)
        }
        view.showComponentDialog(
            dialog,
            view
        )
    }

    fun showDoneLockTutorial() {
        // Built like showConfirmLockTutorial, differing only in the dialog id and the tracked
        // event.
        val dialog = DialogComponent.newInstance("N0011")
        dialog.setOnCheckChangeListener { _, _ ->
            analyticsEventUseCase.track(AnalyticsEvent.Action.CREATE_NEW_SHELF_FROM_FILTER_DONE_LOCK_NEVER_SHOW_DIALOG_TUTORIAL)
        }
        view.showComponentDialog(
            dialog,
            view
        )
    }
}
