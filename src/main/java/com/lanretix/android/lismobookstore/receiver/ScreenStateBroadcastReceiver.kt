/*
 * Forwards screen-on and screen-off broadcasts to the listener, ignoring other actions and a null
 * intent. The listener must be assigned first, or the first broadcast throws.
 */
package com.lanretix.android.lismobookstore.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import inputcategory.callbacks.StateCallback

/**
 * 画面のON/OFFが切り替わった時に実行されるブロードキャストレシーバー
 */
class ScreenStateBroadcastReceiver : BroadcastReceiver() {

    lateinit var listener: StateCallback

    override fun onReceive(context: Context, intent: Intent?) {
        when(intent?.action) {
            Intent.ACTION_SCREEN_ON -> listener.onScreenOn()
            Intent.ACTION_SCREEN_OFF -> listener.onScreenOff()
        }
    }
}
