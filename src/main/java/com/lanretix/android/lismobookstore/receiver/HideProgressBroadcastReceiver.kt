/*
 * Hides the first-start screen's progress indicator when the broadcast arrives, but only if its
 * context is an AppFirstStartActivity; in any other context it returns without acting.
 */
package com.lanretix.android.lismobookstore.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lanretix.android.lismobookstore.activity.AppFirstStartActivity

import app.util.LogUtils

class HideProgressBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        LogUtils.logMessage("HideProgressBroadcastReceiver.onReceive")
        val appFirstStartActivity = context as? AppFirstStartActivity ?: return
        appFirstStartActivity.hideProgress()
    }
}
