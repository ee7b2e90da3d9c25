/*
 * Handles two reader broadcasts for the shelf: it clears the stored reader-startup flag when the
 * reader is destroyed, and after the viewer closes it sends a suspend result to the shelf if a
 * reading item id is stored.
 */
package com.lanretix.android.lismobookstore.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lanretix.android.lismobookstore.activity.ShelfActivity

import app.preference.LastSyncPreferenceKeys
import app.preference.PreferenceKeys
import app.constant.ViewerMode
import app.constant.ViewerParam

import app.repository.PreferenceStore

class ReaderBroadcastReceiver : BroadcastReceiver() {
    /**
     * Both lateinit fields must be set through setDependencies before the first broadcast, or
     * onReceive throws UninitializedPropertyAccessException.
     */
    private lateinit var shelfActivity: ShelfActivity
    private lateinit var preferenceRepository: PreferenceStore

    fun setDependencies(preferenceRepository:PreferenceStore, shelfActivity: ShelfActivity) {
        this.shelfActivity = shelfActivity
        this.preferenceRepository = preferenceRepository
    }

    override fun onReceive(
        context: Context?,
        intent: Intent?
    ) {
        when (intent?.action) {
            "BROADCAST_READER_DESTROY_FLG" ->
                preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_NAME_READER_DURING_STARTUP, false)

            "ACTION_PROCESS_AFTER_FINISH_VIEWER" -> {
                // -1 is treated as no item being read; any other stored id sends the shelf an
                // intent whose viewer mode is SUSPEND.
                if (preferenceRepository.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID) != -1L) {
                    val bunIntent = Intent()
                    bunIntent.putExtra(ViewerParam.VIEWER_PARAM_MODE.value, ViewerMode.SUSPEND.value)
                    shelfActivity.sendViewerResult(bunIntent)
                }
            }
        }
    }
}
