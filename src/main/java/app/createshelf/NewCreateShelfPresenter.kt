/*
 * Drives the manual shelf creation screen. It holds the typed name, ignores a second create
 * request while one is running, and runs a directory count check and then the add-shelf call off
 * the main thread. The lock switch flow goes through onLockShelfClicked, which may first show a
 * confirm-lock dialog whose result comes back through onConfirmLockDialogResult. Either path then
 * asks the hosting activity for a pass code or marks the pass code as passed. The name and switch
 * state are saved to a Bundle and rebuilt from it, and progress display is handed to the hosting
 * CreateShelfActivity when the fragment is attached to one.
 */
package app.createshelf

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.fragment.NewCreateShelfFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.createshelf.CreateShelfActivity
import app.model.LockStatus
import app.usecase.AddShelfUseCase
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.DisplayNewCreateShelfUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.ManageCoachMarkUseCase.CoachMarkType
import app.usecase.MonitorPerformanceUseCase
import app.util.LogUtils
import io.reactivex.rxjava3.disposables.Disposable
import app.dialog.DialogAction
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class NewCreateShelfPresenter(
    private val fragment: NewCreateShelfFragment,
    private val displayNewCreateShelfUseCase: DisplayNewCreateShelfUseCase,
    private val addShelfUseCase: AddShelfUseCase,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) {
    /**
     * Every Rx subscription started here is collected so that disposeSubscriptions can dispose of
     * them all.
     */
    private val subscriptions = mutableListOf<Disposable>()
    private var shelfName = ""
    /**
     * Set when a creation starts and cleared by each outcome of the count check and the add-shelf
     * call. While it is true, further create clicks are ignored.
     */
    private var isCreating = false
    /**
     * Set through suppressShelfNameClick and cleared at the end of the next ACTION_UP, so it
     * blocks opening the name input for a single touch.
     */
    private var suppressShelfNameClick = false

    fun showConfirmLockDialog() {
        DialogComponent.newInstance("N0029").also {
            it.setOnNeverShowCheckedChangeListener { button, isChecked ->
                onNeverShowCheckChanged(button, isChecked)
            }
            fragment.showDialog(it)
        }
    }

    /**
     * Both progress helpers do nothing when the fragment has no activity or its activity is not a
     * CreateShelfActivity.
     */
    fun showProgressFragment() {
        val view: CreateShelfActivity? = fragment.activity as? CreateShelfActivity
        view?.showProgressFragment()
    }

    fun removeProgressFragment() {
        val view: CreateShelfActivity? = fragment.activity as? CreateShelfActivity
        view?.removeProgressFragmentOnUi()
    }

    fun onCreateShelfClicked(shelfName: String, switchIsOn: Boolean) {
        // An empty name shows the C0009 dialog and returns before the isCreating check, so no flag
        // is set and no event is logged.
        if (shelfName.isEmpty()) {
            DialogComponent.newInstance(
                "C0009",
                eventScreenId = fragment.getEventScreenId(),
                className = "NewCreateShelfPresenter",
                methodName = "onClickNewCreateShelfAdd",
                lineNumber = 130
            ).also {
                fragment.showDialog(it)
            }
            return
        }
        // Repeated taps while a creation runs return here, so only the first tap starts the work
        // and logs the event.
        if (isCreating) return
        isCreating = true
        // This shows the progress fragment. Each outcome below removes it through removeProgressFragment.
        showProgressFragment()

        // The count is read on the io scheduler and delivered on the main thread, where the UI
        // calls below run.
        subscriptions.add(displayNewCreateShelfUseCase.getDirectoryCount()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ directoryCount ->
                if (directoryCount != null && directoryCount < 99) {
                    createShelf(shelfName, switchIsOn)
                } else {
                    removeProgressFragment()
                    DialogComponent.newInstance("N0064").also {
                        fragment.showDialog(it)
                    }
                    setCreatingState(false)
                }
            }, { throwable ->
                LogUtils.logMessage(throwable.toString())
                setCreatingState(false)
                removeProgressFragment()
            })
        )
        analyticsEventUseCase.trackEvent(AnalyticsEvent.Type.CREATE_NEW_SHELF_MANUAL_SHELF_CREATE_NEW_SHELF)
    }

    fun onLockShelfClicked(switchIsOn: Boolean) {
        // The whole branch, including the analytics event, runs only when the hosting activity is
        // a CreateShelfActivity.
        val view: CreateShelfActivity? = fragment.activity as? CreateShelfActivity
        view?.apply {
            if (switchIsOn) {
                // While the CONFIRM_LOCK coach mark should show, the dialog decides the next step
                // through onConfirmLockDialogResult. Otherwise the same step happens here
                // directly.
                if (manageCoachMarkUseCase.shouldShowCoachMark(CoachMarkType.CONFIRM_LOCK)) {
                    this@NewCreateShelfPresenter.showConfirmLockDialog()
                } else {
                    if (displayNewCreateShelfUseCase.isShelfLock()) {
                        // When a shelf pass code is set, the switch is turned off until the
                        // activity's pass code dialog reports success.
                        fragment.updateShelfLockSwitch(false)
                        showPassCodeDialog()
                    } else {
                        markPassCodeSucceeded()
                    }
                }
            } else {
                clearPassCodeSucceeded()
            }
            analyticsEventUseCase.trackEvent(AnalyticsEvent.Type.CREATE_NEW_SHELF_MANUAL_SHELF_LOCK_SHELF)
        }
    }

    fun disposeSubscriptions() {
        // Disposed subscriptions deliver no further callbacks, so their handlers will not remove
        // the progress fragment, and it is removed here instead.
        subscriptions.forEach { it.dispose() }
        removeProgressFragment()
    }

    fun onConfirmLockDialogResult(
        neverShowChecked: Boolean,
        dialogKey: Int,
        action: DialogAction?
    ) {
        // confirm-lock dialog
        if (dialogKey == 73512341) {
            // Only HIDE counts as confirming the lock. Any other action, or a null action, turns
            // the switch off and logs a cancel event.
            if (action != null) {
                when (action) {
                    DialogAction.HIDE -> {
                        val hasAddShelfPassCode = displayNewCreateShelfUseCase.isShelfLock()
                        if (hasAddShelfPassCode) {
                            fragment.updateShelfLockSwitch(false)
                            (fragment.activity as? CreateShelfActivity)?.showPassCodeDialog()
                        } else {
                            (fragment.activity as? CreateShelfActivity)?.markPassCodeSucceeded()
                        }
                        analyticsEventUseCase.trackEvent(AnalyticsEvent.Type.CREATE_NEW_SHELF_CONFIRM_LOCK_LOCK_SHELF_CONFIRM)
                    }
                    else -> {
                        fragment.updateShelfLockSwitch(false)
                        analyticsEventUseCase.trackEvent(AnalyticsEvent.Type.CREATE_NEW_SHELF_CONFIRM_LOCK_CANCEL)
                    }
                }
            } else {
                fragment.updateShelfLockSwitch(false)
                analyticsEventUseCase.trackEvent(AnalyticsEvent.Type.CREATE_NEW_SHELF_CONFIRM_LOCK_CANCEL)
            }

            // A checked never-show box marks CONFIRM_LOCK as done, whatever the action was.
            if (neverShowChecked) {
                manageCoachMarkUseCase.setCoachMarkDone(CoachMarkType.CONFIRM_LOCK)
            }
        }
    }

    fun onShelfNameChanged(input: String) {
        // The name is stored here and passed to the fragment through setShelfName, then sent to
        // the activity through submitShelfName.
        setShelfName(input)
        (fragment.activity as? CreateShelfActivity)?.submitShelfName(shelfName)
    }

    fun restoreState() {
        // Reads the name and switch state back from the activity, and does nothing when the
        // fragment is not attached to a CreateShelfActivity.
        val view: CreateShelfActivity? = fragment.activity as? CreateShelfActivity
        if (view != null) {
            setShelfName(view.shelfName)
            fragment.updateShelfLockSwitch(view.isReadyToCreate())
        }
    }

    /**
     * The name and whether the lock switch is on are saved. The lock switch is rebuilt in
     * restoreFromBundle.
     */
    fun saveState(outState: Bundle) {
        outState.putString("key_input_shelf_name", shelfName)
        // Saved as false when the activity is missing or of another type, because comparing a null
        // result with true gives false.
        outState.putBoolean("key_input_shelf_lock", (fragment.activity as? CreateShelfActivity)?.isReadyToCreate() == true)
    }

    fun suppressShelfNameClick() {
        suppressShelfNameClick = true
    }

    /**
     * Expects coordinates relative to editTextView, since the bounds test compares x and y with 0
     * and with the view's width and height.
     */
    fun onShelfNameTouch(editTextView: View, event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (shelfName.isNotEmpty()) {
                    fragment.setLoading(false)
                }
            }
            MotionEvent.ACTION_UP -> {
                // For example, in a 300 by 60 view, lifting at x 150, y 30 opens the name input,
                // while lifting at x 320 does not.
                if (0f <= event.x && event.x <= editTextView.width &&
                    0f <= event.y && event.y <= editTextView.height
                ) {
                    if (!suppressShelfNameClick) {
                        fragment.showInputShelfName(shelfName)
                        analyticsEventUseCase.trackEvent(AnalyticsEvent.Type.CREATE_NEW_SHELF_MANUAL_SHELF_SHELF_NAME)
                    }
                }
                // When a name exists, loading is turned off on down and turned back on at up,
                // whether or not the input was opened.
                if (shelfName.isNotEmpty()) {
                    fragment.setLoading(true)
                }
                suppressShelfNameClick = false
            }
        }
    }

    fun restoreFromBundle(savedInstanceState: Bundle?) {
        // The restore work runs between the start and the stop of the CREATE_NEW_SHELF performance
        // monitor.
        monitorPerformanceUseCase.startMonitoring(MonitorPerformanceUseCase.Screen.CREATE_NEW_SHELF)
        // Runs only on recreation. If the switch was on and no shelf pass code is set, the switch
        // is turned on again through onLockShelfClicked, which also logs the lock event.
        savedInstanceState?.let {
            // A missing name key restores an empty string, and it still goes through
            // onShelfNameChanged to reach the fragment and the activity.
            onShelfNameChanged(it.getString("key_input_shelf_name") ?: "")
            if (it.getBoolean("key_input_shelf_lock") && !displayNewCreateShelfUseCase.isShelfLock()) {
                onLockShelfClicked(true)
            }
        }
        monitorPerformanceUseCase.stopMonitoring(MonitorPerformanceUseCase.Screen.CREATE_NEW_SHELF)
    }

    private fun createShelf(shelfName: String, switchIsOn: Boolean) {
        // The add call uses the MANUAL shelf type and a lock status taken from the switch. It runs
        // on io and reports on the main thread.
        subscriptions.add(
            addShelfUseCase.addShelf(
                shelfName,
                Shelf.ShelfType.MANUAL,
                if (switchIsOn) LockStatus.Lock else LockStatus.Unlock
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    setCreatingState(false)
                    removeProgressFragment()
                    fragment.finishWithResultOk()
                }, { throwable ->
                    LogUtils.logMessage(throwable.toString())
                    // After logging the throwable, the error path ends the same way as success: it
                    // clears the flag, removes the progress fragment and finishes with an OK
                    // result.
                    setCreatingState(false)
                    removeProgressFragment()
                    fragment.finishWithResultOk()
                })
        )
    }

    private fun setShelfName(shelfName: String) {
        this.shelfName = shelfName
        fragment.setShelfName(shelfName)
    }

    private fun setCreatingState(isCreating: Boolean) {
        this.isCreating = isCreating
    }

    private fun onNeverShowCheckChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        // Only logs the never-show analytics event. CONFIRM_LOCK is marked as done later, in
        // onConfirmLockDialogResult.
        analyticsEventUseCase.trackEvent(AnalyticsEvent.Type.CREATE_NEW_SHELF_CONFIRM_LOCK_NEVER_SHOW_DIALOG_TUTORIAL)
    }

    companion object
}
