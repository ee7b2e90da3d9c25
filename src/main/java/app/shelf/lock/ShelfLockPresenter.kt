/*
 * Runs a new-shelf dialog: it keeps the typed shelf name, the lock switch state and the id of the
 * created shelf. Saving first checks the shelf count, then adds the shelf with the chosen lock
 * status and stores the returned id for showLockResult. Turning the lock on can pass through
 * coach-mark dialogs, whose answers return through handleConfirmLockResult. When a shelf lock
 * already exists, the hosting activity asks for a passcode, and its result drives applyLockState.
 * setShelfName must run before saving, because an empty name stops the save.
 */
package app.shelf.lock

import android.annotation.SuppressLint
import android.content.Intent
import app.model.LockStatus
import app.model2.ShelfId
import app.usecase.AddShelfUseCase
import app.usecase.AnalyticsEvent.AnalyticsEventName
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DisplayNewCreateShelfUseCase
import app.usecase.ManageCoachMarkUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.titlelistedit.view.TitleListEditFragment
import com.lanretix.android.lismobookstore.viewer.ReaderJSActivity
import app.dialog.DialogAction
import passcode.PassCodeResult
import app.shelf.dialog.NewShelfDialogFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ShelfLockPresenter(
    private val view: NewShelfDialogFragment,
    private val addShelfUseCase: AddShelfUseCase,
    private val displayNewCreateShelfUseCase: DisplayNewCreateShelfUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) {
    // Internal state
    private var isRequesting = false
    /**
     * Empty until setShelfName runs, and checkShelfCountAndSave refuses to save while it is empty.
     */
    private var shelfName = ""
    /**
     * Set only by a successful save; showLockResult passes it to the view as it stands, including
     * null.
     */
    private var shelfLockResult: ShelfId? = null
    /**
     * Collects the shelf-count subscription made by checkShelfCountAndSave.
     */
    private val disposable = ArrayList<Disposable>()

    /**
     * Shows the dialog for confirming shelf lock toggle.
     */
    fun showConfirmLockDialog() {
        // The never-show checkbox here only sends analytics; the coach mark itself is disabled in
        // handleConfirmLockResult.
        val dialogBuilder = DialogComponent.newInstance("N0029")

        dialogBuilder.setOnNeverShowCheckedChangeListener { _, _ ->
            analyticsEventUseCase.sendEvent(AnalyticsEventName.EDIT_TITLE_LIST_CONFIRM_LOCK_NEVER_SHOW_DIALOG_TUTORIAL)
        }

        view.showDialog(
            dialogBuilder,
            view
        )
    }

    /**
     * Shows the dialog after successful lock.
     */
    private fun showDoneLockDialog() {
        val dialogBuilder = DialogComponent.newInstance("N0011")

        dialogBuilder.setOnNeverShowCheckedChangeListener { _, _ ->
            analyticsEventUseCase.sendEvent(AnalyticsEventName.EDIT_TITLE_LIST_DONE_LOCK_NEVER_SHOW_DIALOG_TUTORIAL)
        }

        view.showDialog(
            dialogBuilder,
            view
        )
    }

    /**
     * Registers a listener on the hosting activity to handle passcode result.
     */
    fun registerShelfActivityListener() {
        // The callback first copies the passcode outcome onto the switch, so any result other than
        // SUCCESS leaves it unchecked. It then reloads the current TitleListEditFragment when
        // hosted in a ShelfActivity.
        val callback = object : ShelfActivity.PassCodeResultListener {
            override fun onResult(result: PassCodeResult) {
                applyLockState(result == PassCodeResult.SUCCESS)

                val baseActivity = view.getActivity()
                if (baseActivity is ShelfActivity) {
                    val currentFragment = baseActivity.currentFragment
                    if (currentFragment is TitleListEditFragment) {
                        currentFragment.onFirstLoad()
                    }
                }

                // Only on success does it show the done-lock tutorial, if still enabled, and turn
                // on the secure screen when the host is the reader.
                if (result == PassCodeResult.SUCCESS) {
                    val isTurnOnDialog = manageCoachMarkUseCase.shouldShowCoachMark(ManageCoachMarkUseCase.CoachMarkType.DONE_LOCK)
                    if (isTurnOnDialog) {
                        showDoneLockDialog()
                    }

                    if (baseActivity is ReaderJSActivity) {
                        baseActivity.enableSecureScreen()
                    }
                }
            }
        }

        // The host activity decides how the passcode is requested; under any other activity
        // nothing is shown and the callback never runs.
        val baseActivity = view.getActivity()
        when (baseActivity) {
            is ShelfActivity -> baseActivity.showPassCodeForLock(callback)
            is ReaderJSActivity -> baseActivity.showShelfLockDialog(callback)
        }
    }

    /**
     * Checks the number of shelves and saves if allowed.
     */
    fun checkShelfCountAndSave() {
        // Checked before the request flag, so an empty name shows an error without blocking later
        // attempts.
        if (shelfName.isEmpty()) {
            view.showShelfNameEmptyError()
            return
        }

        // Ignores repeat taps while a count query or save is running; every path that ends the
        // request clears the flag again.
        if (isRequesting) return
        isRequesting = true

        // Read now, so toggling the switch during the query does not change what is saved.
        val lockSwitch = view.isLockSwitchChecked()

        disposable.add(displayNewCreateShelfUseCase.getDirectoryCount()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ shelfCount ->
                if (shelfCount != null && shelfCount < 99) {
                    // For example, 98 existing shelves saves, while 99 or a null count shows the
                    // limit error. A null switch value saves the shelf unlocked.
                    saveShelf(shelfName, lockSwitch ?: false)
                } else {
                    view.showShelfLimitError()
                    isRequesting = false
                }

            }, { error: Throwable ->
                LogUtils.logMessage(error.toString())
                // Errors are only logged; the view gets no message and the user may tap again.
                isRequesting = false
            }))
    }

    /**
     * Handles lock switch toggling.
     * @param isChecked true if the switch is turned on.
     */
    fun onLockToggled(isChecked: Boolean) {
        // When the confirm coach mark is still enabled, the dialog result decides the outcome
        // through handleConfirmLockResult.
        if(isChecked){
            val isConfirmDialog = manageCoachMarkUseCase.shouldShowCoachMark(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_LOCK)
            if(isConfirmDialog){
                showConfirmLockDialog()
            } else {
                // An existing shelf lock needs the passcode, so the switch is reset to off until
                // the passcode callback sets it.
                if (displayNewCreateShelfUseCase.isShelfLock()) {
                    applyLockState(false)
                    registerShelfActivityListener()
                } else {
                    val isTurnOnDialog = manageCoachMarkUseCase.shouldShowCoachMark(ManageCoachMarkUseCase.CoachMarkType.DONE_LOCK)
                    if (isTurnOnDialog) {
                        showDoneLockDialog()
                    }
                    applyLockState(true)
                }
            }
        } else {
            // Turning the lock off applies at once, without a passcode.
            applyLockState(false)
        }

        // Sent on every toggle, both on and off.
        analyticsEventUseCase.sendEvent(AnalyticsEventName.EDIT_TITLE_LIST_LOCK_SHELF)
    }

    /**
     * Passes the current shelf name to the view and logs the event.
     */
    fun submitShelfName() {
        // Hands the stored name back to the view; nothing is saved here.
        view.showShelfNameInput(shelfName)

        analyticsEventUseCase.sendEvent(AnalyticsEventName.EDIT_TITLE_LIST_SHELF_NAME)
    }

    /**
     * Passes the saved shelf result to the view.
     */
    fun showLockResult() {
        // Null if no save has succeeded yet.
        view.finishWithResult(shelfLockResult)
    }

    /**
     * Handles the result of the lock dialogs.
     */
    fun handleConfirmLockResult(
        isNeverShowDialog: Boolean,
        buttonId: DialogAction?,
        id: Int
    ) {
        // The id decides which coach mark a never-show choice disables: CONFIRM_LOCK in this
        // branch, DONE_LOCK in the other.
        if(id == 73512341){
            when (buttonId) {
                // HIDE proceeds with locking like onLockToggled, but here the switch is set before
                // the done dialog rather than after it.
                DialogAction.HIDE -> {
                    if (displayNewCreateShelfUseCase.isShelfLock()) {
                        applyLockState(false)
                        registerShelfActivityListener()
                    } else {
                        applyLockState(true)

                        val isTurnOnDialog = manageCoachMarkUseCase.shouldShowCoachMark(ManageCoachMarkUseCase.CoachMarkType.DONE_LOCK)
                        if (isTurnOnDialog) {
                            showDoneLockDialog()
                        }
                    }

                    analyticsEventUseCase.sendEvent(AnalyticsEventName.EDIT_TITLE_LIST_CONFIRM_LOCK_LOCK_SHELF_CONFIRM)
                }
                else -> {
                    // Any other button, including a null one, cancels and unchecks the switch.
                    applyLockState(false)

                    analyticsEventUseCase.sendEvent(AnalyticsEventName.EDIT_TITLE_LIST_CONFIRM_LOCK_CANCEL)
                }
            }

            if (isNeverShowDialog) {
                manageCoachMarkUseCase.disableCoachMark(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_LOCK)
            }
        } else if(id == 73512302) {
            // Ids that match neither branch are ignored completely.
            if (isNeverShowDialog) {
                manageCoachMarkUseCase.disableCoachMark(ManageCoachMarkUseCase.CoachMarkType.DONE_LOCK)
            }

            analyticsEventUseCase.sendEvent(AnalyticsEventName.EDIT_TITLE_LIST_DONE_LOCK_CLOSE_TUTORIAL)
        }
    }

    /**
     * Sets the shelf name and shows it in the view.
     */
    fun setShelfName(input: String) {
        // Stored even when empty, because emptiness is checked only at save time.
        shelfName = input
        view.displayShelfName(input)
    }

    /**
     * Saves the shelf using UseCase.
     */
    @SuppressLint("CheckResult")
    private fun saveShelf(shelfName: String, isLocked: Boolean) {
        // The shelf type is always MANUAL; the lock switch picks between LockStatus.Lock and
        // Unlock.
        addShelfUseCase.addShelf(shelfName,
            Shelf.ShelfType.MANUAL, if (isLocked) LockStatus.Lock else LockStatus.Unlock)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ shelfId ->
                isRequesting = false
                shelfLockResult = shelfId
                // Called on both success and failure; after a failure, shelfLockResult keeps its
                // earlier value.
                view.onSaveCompleted()
            }, { error ->
                LogUtils.logMessage(error.toString())
                isRequesting = false
                // The view still closes on failure because onSaveCompleted is called here too.
                view.onSaveCompleted()
            })
    }

    /**
     * Applies lock state to the view and notifies viewer if needed.
     */
    private fun applyLockState(isLocked: Boolean) {
        // The switch always follows isLocked, but only locking sends a broadcast, with the extra
        // set to true. No broadcast goes out when getContext returns null.
        view.setLockSwitchChecked(isLocked)

        if(isLocked) {
            val intent = Intent("ACTION_START_VIEWER_SHELF_UNLOCK").apply {
                putExtra("KEY_IS_SHELF_LOCK", isLocked)
            }
            view.getContext()?.sendBroadcast(intent)
        }
    }
}
