/*
 * Reacts to the auto-sync-finished action by refreshing the shelf's fragments and sending two
 * local broadcasts so the lists pick up the new state.
 */
package com.lanretix.android.lismobookstore.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lanretix.android.lismobookstore.activity.ShelfActivity

class AutoSyncFinishReceiver : BroadcastReceiver() {

    companion object {
        /**
         * The receiver and its matching filter come back together so the caller registers both;
         * the filter's action must equal the one checked in onReceive.
         */
        fun createReceiver(): Pair<AutoSyncFinishReceiver, IntentFilter> {
            return AutoSyncFinishReceiver() to IntentFilter("ACTION_AUTO_SYNC_FINISHED")
        }
    }

    override fun onReceive(
        context: Context?,
        intent: Intent?
    ) {
        when (intent?.action) {
            "ACTION_AUTO_SYNC_FINISHED" -> {
                // Only a ShelfActivity context is handled, so registering this on the application
                // context makes it do nothing.
                if (context is ShelfActivity) {
                    context.refreshFragments()
                    // The shelf list shows the sync as completed; it and the title list read the shelf again.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACTION_UPDATE_AUTO_SYNC"))
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACTION_AUTO_SYNC_REFRESH_SCREEN"))
                }
            }
        }
    }
}
