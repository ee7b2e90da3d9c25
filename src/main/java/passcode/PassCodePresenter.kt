/*
 * Drives a four-digit pass code dialog as a state machine over PassCodeViewType. restoreState
 * either rebuilds a saved step or fetches the stored code through verifyPassCode. Each
 * onKeyPressed call then adds or removes a digit, and on the fourth digit checks the entry to
 * unlock, lock the shelf, or move through the confirm-current, input-new and confirm-new steps of
 * a change, ending in updatePassCode. viewType, passCode and inputList are shared by every method;
 * saveState writes them to a Bundle and restoreState reads them back, while the analytics methods
 * choose events from the caller's page string and the current viewType. Rx work is subscribed on
 * the io scheduler and handled on the main thread, and is kept in disposables so clearInput can
 * cancel it.
 */
package passcode

import android.os.Build
import android.os.Bundle
import app.usecase.AnalyticsEvent
import app.usecase.RecyclerScrollListenerHelper as AnalyticsEventUseCase
import app.usecase.CheckPassCodeUseCase
import app.usecase.FirebaseAnalyticsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.UpdateLocalSettingUseCase
import app.usecase.UpdatePassCodeUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import passcode.PassCodeViewType.CONFIRM_CURRENT_CODE
import passcode.PassCodeViewType.CONFIRM_NEW_CODE
import passcode.PassCodeViewType.CONFIRM_NEW_CODE_FOR_INITIAL_CODE
import passcode.PassCodeViewType.INPUT_NEW_CODE
import passcode.PassCodeViewType.INPUT_NEW_CODE_FOR_INITIAL_CODE
import passcode.PassCodeViewType.LOCK_SHELF
import passcode.PassCodeViewType.UNLOCK
import java.util.concurrent.TimeUnit

/**
 * passCodeType fixes the starting step and also selects branches in updatePassCode and
 * onDialogClosed; view receives every UI update and every result, which the Rx callbacks deliver
 * on the main thread.
 */
class PassCodePresenter(
    private val view: PassCodeDialogFragment,
    private val checkPassCodeUseCase: CheckPassCodeUseCase,
    private val changePassCodeUseCase: UpdatePassCodeUseCase,
    private val updateLocalSettingUseCase: UpdateLocalSettingUseCase,
    private val firebaseanalyticsUseCase: FirebaseAnalyticsUseCase,
    private val monitorPerformanceUseCase: MonitorPerformanceUseCase,
    private val passCodeType: PassCodeType,
    private val analyticsEventUseCase: AnalyticsEventUseCase
) {
    /**
     * Value a four-digit entry is compared with: the stored code from fetchPassCode or, during the
     * confirm-new steps, the first entry of the new code. It is left unassigned when the fetched
     * code is the initial one, and clearInput sets it to an empty string.
     */
    private var passCode: String? = null
    /**
     * CHANGE_PASS_CODE starts at CONFIRM_CURRENT_CODE, so the existing code must be entered before
     * a new one; UNLOCK and LOCK_SHELF start at their own step and report the result on a match.
     */
    private var viewType = when(passCodeType){
        PassCodeType.UNLOCK -> UNLOCK
        PassCodeType.LOCK_SHELF -> LOCK_SHELF
        PassCodeType.CHANGE_PASS_CODE -> CONFIRM_CURRENT_CODE
    }
    private val disposables = CompositeDisposable()
    /**
     * Digits typed so far, at most four; index i matches dot i in the view, which is why an add
     * lights lastIndex and a delete clears the new size.
     */
    private val inputList: MutableList<String> = ArrayList()

    /**
     * Starts the ENTER_PASSCODE trace, then restores only when the bundle holds both a view type
     * and a pass code; otherwise, including on a fresh start, the stored code is fetched.
     * saveState writes the pass code only when it is non-null, so a step saved before any code was
     * known fails this test and is fetched again.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        monitorPerformanceUseCase.startTrace(MonitorPerformanceUseCase.Screen.ENTER_PASSCODE)
        if (savedInstanceState != null) {
            // The typed getSerializable overload needs API 33 (TIRAMISU); older versions use the
            // untyped call with a safe cast, so a value of the wrong type yields null and leads to
            // a fetch.
            val viewType =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) savedInstanceState.getSerializable(
                    BundleKey.KEY_VIEW_TYPE,
                    PassCodeViewType::class.java
                )
                else savedInstanceState.getSerializable(BundleKey.KEY_VIEW_TYPE) as? PassCodeViewType

            val passCode = savedInstanceState.getString(BundleKey.KEY_PASS_CODE)
            if (viewType != null && passCode != null) {
                this.viewType = viewType
                this.passCode = passCode
                view.setViewType(viewType)
                // A missing digit list leaves inputList empty.
                savedInstanceState.getStringArrayList(BundleKey.KEY_INPUT)?.let(inputList::addAll)
                // Re-lights one dot per saved digit, e.g. a saved list of "1" and "2" lights dots
                // 0 and 1.
                inputList.forEachIndexed { index, _ ->
                    view.setDotState(index, true)
                }
                // No fetch runs on this path, so the trace is cancelled rather than stopped.
                monitorPerformanceUseCase.cancelTrace(MonitorPerformanceUseCase.Screen.ENTER_PASSCODE)
            } else {
                verifyPassCode()
            }
        } else {
            verifyPassCode()
        }

    }

    /**
     * tag is either DELETE or a single digit. Example for CHANGE_PASS_CODE with stored code 1234:
     * entering 1234 moves from CONFIRM_CURRENT_CODE to INPUT_NEW_CODE, and 5678 is kept as
     * passCode and moves on to CONFIRM_NEW_CODE. Entering 5678 again posts it through
     * updatePassCode, while 5679 returns to INPUT_NEW_CODE with an error dialog.
     */
    fun onKeyPressed(tag: String, calledPassCodePage: String?) {
        if (tag == "DELETE") {
            // A delete on an empty entry does nothing and sends no analytics.
            if (inputList.size > 0) {
                inputList.removeAt(inputList.lastIndex)
                // After removal the size equals the index of the removed digit, e.g. three digits
                // become two and dot 2 is cleared.
                view.setDotState(inputList.size, false)
                sendDeleteAnalytics(calledPassCodePage)
            }
            return
        } else {

            // Sent before the length check, so a press that is then ignored is still logged.
            sendNumberAnalytics(calledPassCodePage)
            // A full entry stays in place after a match on LOCK_SHELF, UNLOCK or the confirm-new
            // steps, so later digits are ignored until a delete or clearInput.
            if (inputList.size >= 4) {
                return
            }
            inputList.add(tag)
            view.setDotState(inputList.lastIndex, true)

            if (inputList.size < 4) {
                return
            } else {
                // Digits 1, 2, 3, 4 join into the entry "1234".
                val input = inputList.joinToString("")
                if (viewType == INPUT_NEW_CODE || viewType == INPUT_NEW_CODE_FOR_INITIAL_CODE) {
                    // The initial pass code cannot be registered as the new one
                    if (checkPassCodeUseCase.checkPassCode(input, "0000")) {
                        // The step stays the same, so the next four digits are taken as a fresh
                        // attempt at a new code.
                        inputList.clear()
                        view.resetDots()
                        view.showDialog(
                            DialogComponent.Builder.create(
                                "C0026",
                                screenId = view.getEventScreenId(),
                                fileName = "PassCodePresenter",
                                methodName = "onInputPassCode",
                                lineNumber = 196
                            )
                        )
                        return
                    } else {
                        // The first entry becomes the value the next four digits must match; the
                        // initial-code variant keeps its own confirm step, which onDialogClosed
                        // checks separately.
                        passCode = input
                        inputList.clear()
                        view.resetDots()
                        viewType =
                            if (viewType == INPUT_NEW_CODE) CONFIRM_NEW_CODE else CONFIRM_NEW_CODE_FOR_INITIAL_CODE
                        view.setViewType(viewType)
                        return
                    }
                } else {
                    // Here passCode is either the stored code or the new code awaiting
                    // confirmation, and the comparison itself is done by checkPassCode.
                    if (checkPassCodeUseCase.checkPassCode(input, passCode)) {
                        when (viewType) {
                            CONFIRM_CURRENT_CODE -> {
                                inputList.clear()
                                view.resetDots()
                                viewType = INPUT_NEW_CODE
                                view.setViewType(viewType)
                                return
                            }
                            CONFIRM_NEW_CODE_FOR_INITIAL_CODE, CONFIRM_NEW_CODE -> {
                                // The empty-string fallback is used only when passCode is null;
                                // updatePassCode reports the result and shows its own dialogs.
                                updatePassCode(passCode ?: "")
                            }
                            LOCK_SHELF, UNLOCK -> {
                                // Every match on UNLOCK or LOCK_SHELF sets the shelf to locked
                                // locally before SUCCESS is sent.
                                updateLocalSettingUseCase.setShelfLocked(true)
                                view.sendResult(PassCodeResult.SUCCESS)
                            }
                            INPUT_NEW_CODE, INPUT_NEW_CODE_FOR_INITIAL_CODE -> {
                                view.dismiss()
                            }

                            else -> {}

                        }
                    } else {
                        // A mismatch always discards the entry.
                        inputList.clear()
                        when (viewType) {
                            // A failed confirmation returns to the matching input step; passCode
                            // still holds the first entry until the next four digits replace it.
                            CONFIRM_NEW_CODE, CONFIRM_NEW_CODE_FOR_INITIAL_CODE -> {
                                inputList.clear()
                                view.resetDots()
                                viewType =
                                    if (viewType == CONFIRM_NEW_CODE) INPUT_NEW_CODE else INPUT_NEW_CODE_FOR_INITIAL_CODE
                                view.setViewType(viewType)

                                showDialog("C0008")
                                return
                            }

                            else -> {
                                // Any other mismatch vibrates and shakes; inputList is already
                                // empty, but the dots stay lit until the animation callback resets
                                // them.
                                view.vibrate(200)
                                view.playShakeAnimation {
                                    view.resetDots()
                                }
                            }
                        }


                    }
                }
            }
        }
    }

    /**
     * Each analytics method picks the first matching pair of page and viewType; a null or unknown
     * page, or one of the two initial-code steps, sends nothing.
     */
    fun sendDeleteAnalytics(calledPassCodePage: String?){
        if(calledPassCodePage == "SETTING" && (viewType == LOCK_SHELF || viewType == UNLOCK)){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_SETTING_DELETE)
        }else if(calledPassCodePage == "SETTING" && viewType == CONFIRM_CURRENT_CODE){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_CHANGE_PASSCODE_DELETE)
        }else if(calledPassCodePage == "SETTING" && viewType == INPUT_NEW_CODE){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_INPUT_NOW_PASSCODE_DELETE)
        }else if(calledPassCodePage == "SETTING" && viewType == CONFIRM_NEW_CODE){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_INPUT_NEW_PASSCODE_DELETE)
        }else if(calledPassCodePage == "SHELF_EDIT" && (viewType == LOCK_SHELF || viewType == UNLOCK)){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_EDIT_SHELF_DELETE)
        }else if(calledPassCodePage == "SHELF_CREATE" && (viewType == LOCK_SHELF || viewType == UNLOCK)){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_NEW_SHELF_DELETE)
        }
    }

    /**
     * Same mapping as sendDeleteAnalytics with the number events; it runs for every digit press,
     * ignored ones included.
     */
    fun sendNumberAnalytics(calledPassCodePage: String?){
        if(calledPassCodePage == "SETTING" && (viewType == LOCK_SHELF || viewType == UNLOCK)){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_SETTING_NUMBER)
        }else if(calledPassCodePage == "SETTING" && viewType == CONFIRM_CURRENT_CODE){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_CHANGE_PASSCODE_NUMBER)
        }else if(calledPassCodePage == "SETTING" && viewType == INPUT_NEW_CODE){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_INPUT_NOW_PASSCODE_NUMBER)
        }else if(calledPassCodePage == "SETTING" && viewType == CONFIRM_NEW_CODE){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_INPUT_NEW_PASSCODE_NUMBER)
        }else if(calledPassCodePage == "SHELF_CREATE" && (viewType == LOCK_SHELF || viewType == UNLOCK)){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_NEW_SHELF_NUMBER)
        }else if(calledPassCodePage == "SHELF_EDIT" && (viewType == LOCK_SHELF || viewType == UNLOCK)){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_EDIT_SHELF_NUMBER)
        }
    }

    /**
     * Same page and step mapping as sendDeleteAnalytics, using the out-of-dialog events.
     */
    fun sendOutOfDialogAnalytics(calledPassCodePage: String?){
        if(calledPassCodePage == "SETTING" && (viewType == LOCK_SHELF || viewType == UNLOCK)){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_SETTING_OUT_OF_DIALOG)
        }else if(calledPassCodePage == "SETTING" && viewType == CONFIRM_CURRENT_CODE){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_CHANGE_PASSCODE_OUT_OF_DIALOG)
        }else if(calledPassCodePage == "SETTING" && viewType == INPUT_NEW_CODE){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_INPUT_NOW_PASSCODE_OUT_OF_DIALOG)
        }else if(calledPassCodePage == "SETTING" && viewType == CONFIRM_NEW_CODE){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_INPUT_NEW_PASSCODE_OUT_OF_DIALOG)
        }else if(calledPassCodePage == "SHELF_EDIT" && (viewType == LOCK_SHELF || viewType == UNLOCK)){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_EDIT_SHELF_OUT_OF_DIALOG)
        }else if(calledPassCodePage == "SHELF_CREATE" && (viewType == LOCK_SHELF || viewType == UNLOCK)){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_NEW_SHELF_OUT_OF_DIALOG)
        }
    }

    // No analytics event is sent for any of these cases
    fun skipAnalytics(calledPassCodePage: String?){
        if(calledPassCodePage == "SETTING" && (viewType == LOCK_SHELF || viewType == UNLOCK)) {
        }else if(calledPassCodePage == "SETTING" && viewType == CONFIRM_CURRENT_CODE){
        }else if(calledPassCodePage == "SHELF_EDIT" && (viewType == LOCK_SHELF || viewType== UNLOCK)){
        }else if(calledPassCodePage == "SHELF_CREATE" && (viewType == LOCK_SHELF || viewType == UNLOCK)){
        }
    }

    /**
     * Sends one close event chosen by page, viewType and passCodeType, then dismisses. The first
     * branch dismisses and returns, the others fall through to the dismiss at the end, and a null
     * or unknown page dismisses without sending an event.
     */
    fun onDialogClosed(calledPassCodePage: String?) {

        if(calledPassCodePage == "SETTING" && (viewType == LOCK_SHELF || viewType == UNLOCK)){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_SETTING_CLOSE_DIALOG)
            view.dismiss()
            return
        }else if(calledPassCodePage == "SETTING" && viewType == CONFIRM_CURRENT_CODE){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_CHANGE_PASSCODE_CLOSE_DIALOG)
        }else if(calledPassCodePage == "SETTING" && viewType == INPUT_NEW_CODE){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_INPUT_NOW_PASSCODE_CLOSE_DIALOG)
        }else if(calledPassCodePage == "SETTING" && viewType == CONFIRM_NEW_CODE){
            analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_INPUT_NEW_PASSCODE_CLOSE_DIALOG)
        }else if(calledPassCodePage == "SETTING" && passCodeType == PassCodeType.CHANGE_PASS_CODE){
            if(viewType == CONFIRM_NEW_CODE_FOR_INITIAL_CODE){
                analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_INPUT_NEW_PASSCODE_CLOSE_DIALOG)
            }else{
                analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_CHANGE_PASSCODE_CLOSE_DIALOG)
            }
        }else if(calledPassCodePage == "SETTING"){
            if(viewType == CONFIRM_NEW_CODE_FOR_INITIAL_CODE){
                analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_INPUT_NEW_PASSCODE_CLOSE_DIALOG)
            }else{
                analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_SETTING_CLOSE_DIALOG)
            }
        }else if(calledPassCodePage == "SHELF_EDIT"){
            if(viewType == CONFIRM_NEW_CODE_FOR_INITIAL_CODE){
                analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_INPUT_NEW_PASSCODE_CLOSE_DIALOG)
            }else{
                analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_EDIT_SHELF_CLOSE_DIALOG)
            }
        }else if(calledPassCodePage == "SHELF_CREATE"){
            if(viewType == CONFIRM_NEW_CODE_FOR_INITIAL_CODE){
                analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_INPUT_NEW_PASSCODE_CLOSE_DIALOG)
            }else{
                analyticsEventUseCase.sendEvent(AnalyticsEvent.AnalyticsEventName.PASSCODE_FROM_NEW_SHELF_CLOSE_DIALOG)
            }
        }

        view.dismiss()



    }

    /**
     * Shows a progress dialog while the stored code loads and sets the view to the current step
     * before the result arrives, so the screen already shows that step.
     */
    private fun verifyPassCode() {
        view.showProgressDialog()
        view.setViewType(viewType)

        disposables.add(
            checkPassCodeUseCase.fetchPassCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        monitorPerformanceUseCase.stopTrace(
                            MonitorPerformanceUseCase.Screen.ENTER_PASSCODE
                        )
                        // A stored code that checkPassCode matches to "0000" sends the user to
                        // INPUT_NEW_CODE_FOR_INITIAL_CODE and leaves passCode unassigned; this is
                        // skipped when viewType is already INPUT_NEW_CODE.
                        if (viewType != INPUT_NEW_CODE && checkPassCodeUseCase.checkPassCode("0000", it)) {
                            viewType = INPUT_NEW_CODE_FOR_INITIAL_CODE
                            view.setViewType(viewType)
                        } else {
                            passCode = it
                        }
                        view.dismissCurrentDialog()

                    },
                    { e ->
                        monitorPerformanceUseCase.cancelTrace(
                            MonitorPerformanceUseCase.Screen.ENTER_PASSCODE,
                        )
                        // On failure the progress dialog is hidden, the error is shown and
                        // CONNECTION_ERROR is reported, while the step stays as it was set before
                        // the fetch.
                        LogUtils.logMessage(e.message.toString())
                        view.dismissCurrentDialog()
                        view.showError(e)
                        view.sendResult(PassCodeResult.CONNECTION_ERROR, null)

                    },

                    ))
    }

    /**
     * Posts the confirmed new code behind a progress dialog. On success the LOCK_SHELF and UNLOCK
     * flows also set the shelf locked, then SUCCESS is reported and a notice dialog is shown.
     */
    private fun updatePassCode(passCode: String) {
        view.showProgressDialog()
        disposables.add(
            changePassCodeUseCase.postPassCode(passCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        LogUtils.logMessage("updatePassCode success")
                        if (passCodeType == PassCodeType.LOCK_SHELF || passCodeType == PassCodeType.UNLOCK) {
                            updateLocalSettingUseCase.setShelfLocked(true)
                        }
                        view.sendResult(PassCodeResult.SUCCESS)
                        showDialog("N0006")
                        view.dismissCurrentDialog()
                    },
                    {
                        LogUtils.logMessage("updatePassCode fail $it")
                        // On failure a generic error message is shown; viewType stays on the
                        // confirm step and inputList still holds the four digits.
                        view.sendResult(PassCodeResult.CONNECTION_ERROR)
                        view.showError(it, messageStringId = R.string.bookapp_error_occured)
                        view.dismissCurrentDialog()
                    }

                )
        )
    }

    /**
     * Closes the current dialog 500 ms later on the main thread, only if the fragment is still
     * added. The subscription disposes itself after the timer fires and is not in disposables, so
     * clearInput does not cancel it.
     */
    fun dismissAfterDelay(){
        var dismissDisposable: Disposable? = null
        dismissDisposable = Observable.timer(500L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (view.isAdded) {
                        view.dismissCurrentDialog()
                    }
                    dismissDisposable?.dispose()
                },
                { LogUtils.printError(it) }
            )
    }

    /**
     * Ids starting with "C" get the screen id and source location attached; any other id builds a
     * plain dialog.
     */
    private fun showDialog(id: String) {
        val dialogData = if (id.startsWith("C")) {
            DialogComponent.Builder.create(
                id,
                screenId = view.getEventScreenId(),
                fileName = "PassCodePresenter",
                methodName = "showDialog",
                lineNumber = 317
            )
        } else {
            DialogComponent.Builder.create(id)
        }
        view.showDialog(dialogData)
    }

    fun showInfoDialog() {
        view.showDialog(DialogComponent.Builder.create("N0079"))
    }


    fun logScreenEvent() {
        // Nothing is sent when the fragment has no activity.
        view.activity?.let {
            firebaseanalyticsUseCase.sendScreenName(
                it,
                "1030210073",
                "PassCodeFragment"
            )
        }
    }

    /**
     * clear() cancels any pending fetch or update while keeping disposables usable for later work.
     * passCode becomes an empty string rather than null, so a later saveState does write it.
     */
    fun clearInput() {
        disposables.clear()
        passCode = ""
        inputList.clear()
    }

    /**
     * Writes the three values restoreState reads. The digit list is copied into a new ArrayList,
     * and the pass code key is left out while passCode is null.
     */
    fun saveState(outState: Bundle?) {
        outState?.putSerializable(BundleKey.KEY_VIEW_TYPE, viewType)
        outState?.putStringArrayList(BundleKey.KEY_INPUT, ArrayList(inputList))
        passCode?.let { outState?.putString(BundleKey.KEY_PASS_CODE, it) }
    }

    /**
     * Keys shared by saveState and restoreState; a key renamed in one place is no longer found
     * when state is restored.
     */
    object BundleKey {
        const val KEY_VIEW_TYPE = "key_view_type"
        const val KEY_PASS_CODE = "key_pass_code"
        const val KEY_INPUT = "key_input"

    }

    companion object
}
