/*
 * Extension helpers that post dialog-show and result-launch requests to an
 * ActivityExecutionHandler instead of acting directly, so the work runs on the main looper or
 * waits while the handler is paused. Each helper packs its arguments into the message obj under
 * the what code that the handler switches on.
 */
package app.ui

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.DialogFragment

fun DialogFragment.showDialog(activityExecutionHandler: ActivityExecutionHandler) {
    activityExecutionHandler.sendMessage(activityExecutionHandler.obtainMessage(2, this))
}

fun DialogFragment.showDialogWithTag(activityExecutionHandler: ActivityExecutionHandler, tag: String) {
    activityExecutionHandler.sendMessage(activityExecutionHandler.obtainMessage(3, Pair(this, tag)))
}

fun ActivityResultLauncher<Intent>.launchActivityForResult(activityExecutionHandler: ActivityExecutionHandler, intent: Intent) {
    // Code 21 carries a (launcher, intent) pair, and the handler drops the message if either
    // element has another type.
    activityExecutionHandler.sendMessage(activityExecutionHandler.obtainMessage(21, Pair(this, intent)))
}

/**
 * The same as dialog.showDialog(activityExecutionHandler), for callers that hold the dialog as an
 * argument.
 */
fun showWithHandler(dialog: DialogFragment, activityExecutionHandler: ActivityExecutionHandler) {
    dialog.showDialog(activityExecutionHandler)
}
