/*
 * Coordinates the create-shelf activity. It keeps the shelf name and whether the pass code passed,
 * and pushes each pass code outcome to the lock switch of every hosted fragment. Pass code
 * outcomes arrive through onPassCodeResult or updatePassCodeState, and both end in
 * applyPassCodeResult, which may then open the done-lock tutorial dialog. Dialog button clicks are
 * handled here for the tutorial and re-login dialogs and otherwise handed to whichever shelf
 * fragment is visible. Coach mark state and analytics events are delegated to the two use cases.
 */
package app.createshelf

import android.os.Bundle
import android.widget.CompoundButton
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.fragment.AutoCreateShelfFragment
import com.lanretix.android.lismobookstore.fragment.NewCreateShelfFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lismobookstore.scene.createshelf.CreateShelfActivity
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.ManageCoachMarkUseCase.CoachMarkId
import app.usecase.ManageCoachMarkUseCase.CoachMarkType
import passcode.PassCodeResult
import app.dialog.DialogAction

class CreateShelfPresenter(
    private val view: CreateShelfActivity,
    private val manageCoachMarkUseCase: ManageCoachMarkUseCase,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) {
    private var shelfName = ""
    /**
     * False until a successful pass code result, and set back to false by resetPassCodeState or by
     * a failed result.
     */
    private var passCodeSucceeded = false

    fun updatePassCodeState(succeeded: Boolean) {
        applyPassCodeResult(succeeded)
    }

    fun trackCloseTutorial() = analyticsEventUseCase.trackEvent(AnalyticsEvent.Type.CREATE_NEW_SHELF_CLOSE_TUTORIAL)

    fun trackCreateShelfChoice(manual: Boolean) {
        if (manual) {
            analyticsEventUseCase.trackEvent(AnalyticsEvent.Type.CREATE_NEW_SHELF_CREATE_MANUAL_SHELF)
        } else {
            analyticsEventUseCase.trackEvent(AnalyticsEvent.Type.CREATE_NEW_SHELF_CREATE_AUTO_SHELF)
        }
    }

    fun getShelfName() = shelfName

    fun resetPassCodeState() {
        passCodeSucceeded = false
    }

    fun isPassCodeSucceeded() = passCodeSucceeded

    fun goBack() {
        view.onBackPressed()
    }

    fun showCoachMarkIfNeeded(savedInstanceState: Bundle?) {
        // This is null when there is no saved bundle and -1 when the bundle lacks the key, and
        // both values go to fromValue.
        val coachMarkIdValue = savedInstanceState?.getInt("key_coach_mark_view", -1)
        // When fromValue maps the saved id to a value, the CREATE_SHELF coach mark is shown again,
        // whatever id was saved, and markCoachMarkShown is not called.
        if (CoachMarkId.fromValue(coachMarkIdValue) != null) {
            view.showCoachMarkAt(CoachMarkId.CREATE_SHELF, manageCoachMarkUseCase.isCoachMarkEnabled)
        } else if (savedInstanceState == null &&
            manageCoachMarkUseCase.needsCoachMark(CoachMarkId.CREATE_SHELF)
        ) {
            // On a first launch the coach mark is shown only when needsCoachMark allows it, and it
            // is then recorded through markCoachMarkShown.
            view.showCoachMarkAt(CoachMarkId.CREATE_SHELF, manageCoachMarkUseCase.isCoachMarkEnabled)
            manageCoachMarkUseCase.markCoachMarkShown(CoachMarkId.CREATE_SHELF)
        }
    }

    fun onPassCodeResult(passCodeResult: PassCodeResult) {
        applyPassCodeResult(passCodeResult == PassCodeResult.SUCCESS)
    }

    fun onDialogButtonClicked(
        buttonType: DialogComponent.DialogButton,
        neverShowChecked: Boolean,
        dialogKey: Int,
        action: DialogAction?,
        params: Bundle?
    ) {
        // Two fixed keys are handled here. Any other key is forwarded to the first visible
        // fragment if it is an AutoCreateShelfFragment or a NewCreateShelfFragment, and is dropped
        // otherwise.
        when (dialogKey) {
            // done-lock tutorial dialog
            73512302 -> {
                // The close event is logged whether or not never-show was checked, and only a
                // checked box marks DONE_LOCK as done.
                if (neverShowChecked) {
                    manageCoachMarkUseCase.setCoachMarkDone(CoachMarkType.DONE_LOCK)
                }
                analyticsEventUseCase.trackEvent(AnalyticsEvent.Type.CREATE_NEW_SHELF_DONE_LOCK_CLOSE_TUTORIAL)
            }
            // re-login dialog
            -1709363351 -> {
                (view.application as? GarranoApplication)?.onCloseReLoginDialog()
            }
            else -> {
                // Only visible fragments qualify, and firstOrNull yields null when none is
                // visible, so nothing is forwarded.
                val currentFragment = view.supportFragmentManager.fragments.firstOrNull { it.isVisible }
                when (currentFragment) {
                    is AutoCreateShelfFragment -> currentFragment.onDialogButtonClick(
                        buttonType, neverShowChecked, dialogKey, action, params
                    )
                    is NewCreateShelfFragment -> currentFragment.onDialogButtonClick(
                        buttonType, neverShowChecked, dialogKey, action, params
                    )
                }
            }
        }
    }

    fun applyPassCodeResult(succeeded: Boolean) {
        passCodeSucceeded = succeeded
        if (succeeded) {
            view.setScreenSecureHeader()
        }
        // Every fragment in the manager is updated, not only the visible one. The two fragment
        // types expose different setters for the same lock switch.
        view.supportFragmentManager.fragments.forEach { fragment ->
            (fragment as? AutoCreateShelfFragment)?.setSwitchState(succeeded)
            (fragment as? NewCreateShelfFragment)?.updateShelfLockSwitch(succeeded)
        }
        // The tutorial dialog can follow only a successful pass code, and only until DONE_LOCK
        // is turned off (never show).
        if (succeeded && manageCoachMarkUseCase.shouldShowCoachMark(CoachMarkType.DONE_LOCK)) {
            showTutorialDialog()
        }
    }

    fun setShelfName(shelfName: String) {
        this.shelfName = shelfName
    }

    /**
     * Here the never-show checkbox only logs an analytics event. DONE_LOCK is recorded as done in
     * onDialogButtonClicked, when a button is pressed with the box checked.
     */
    fun showTutorialDialog() {
        DialogComponent.newInstance("N0011").also {
            it.setOnNeverShowCheckedChangeListener { button, isChecked -> onNeverShowCheckChanged(button, isChecked) }
            view.showDialogFragment(it, null)
        }
    }

    private fun onNeverShowCheckChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        analyticsEventUseCase.trackEvent(AnalyticsEvent.Type.CREATE_NEW_SHELF_DONE_LOCK_NEVER_SHOW_DIALOG_TUTORIAL)
    }
}
