/*
 * Shows a single error dialog on the shelf screen when folder creation fails, turning the result
 * code carried by the intent into plain message text.
 */
package com.lanretix.android.lismobookstore.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.text.HtmlCompat

import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.scene.component.BookDialogFragment

import app.util.LogUtils

class CreateFolderFailedBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        LogUtils.logMessage("CreateFolderFailedBroadcastReceiver.onReceive")
        // Any context other than a ShelfActivity is ignored, so this only acts when registered
        // with that activity.
        val shelfActivity = context as? ShelfActivity ?: return
        // The shelf shows the dialog over its current fragment (or the tab's root fragment), so an
        // open one is looked for there.
        val fragmentManager = (shelfActivity.currentFragment ?: shelfActivity.contentsRootFragment)?.childFragmentManager
            ?: shelfActivity.supportFragmentManager
        val existFragment = fragmentManager.findFragmentByTag("DIALOG_TAG_CREATE_FOLDER_FAILED_DIALOG")
        // The tag check stops a repeated broadcast from stacking a second dialog, and the
        // saved-state check skips showing one once fragment transactions are no longer allowed.
        if (existFragment == null && !fragmentManager.isStateSaved) {
            // A missing extra gives code 0, which is still looked up like any other code.
            val errorCode = intent.getIntExtra("KEY_ERROR_CODE", 0)
            val errorMessage = ResultCodeRepositoryImpl.getErrorMsgByResultCode(
                shelfActivity,
                errorCode,
                0
            )
            // The stored message may contain HTML markup; it is flattened to a plain string
            // because the dialog body takes plain text.
            val bodyText = HtmlCompat.fromHtml(errorMessage, HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
            // No title, and touching outside does not close it.
            val dialogFragment = BookDialogFragment.newInstance(
                title = null,
                body = BookDialogFragment.Params.MessageText(messageText = bodyText),
                property = null,
                buttonSet = BookDialogFragment.Params.ButtonSet(R.string.bookapp_common_ok, arrayListOf()),
                canceledOnTouchOutside = false,
                requestCode = -1
            )
            shelfActivity.showBookDialog(dialogFragment, "DIALOG_TAG_CREATE_FOLDER_FAILED_DIALOG")
        } else {
            LogUtils.logMessage("ShelfActivity. CreateFolderFailedDialog is already shown.")
        }
    }
}
