/*
 * Shows a screen that ignores the back button and closes only when an
 * "ACTION_INDICATOR_ACTIVITY_FINISH" broadcast arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives exactly as long as the activity. onResume reports the
 * activity to GarranoApplication as the current one.
 */
package com.lanretix.android.lismobookstore.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R

class IndicatorActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_indicator)

    // From Android 13 the registration takes an export flag, and RECEIVER_EXPORTED also admits
    // broadcasts from other apps.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(
        finishReceiver,
        IntentFilter("ACTION_INDICATOR_ACTIVITY_FINISH"),
        Context.RECEIVER_EXPORTED
      )
    } else {
      registerReceiver(
        finishReceiver,
        IntentFilter("ACTION_INDICATOR_ACTIVITY_FINISH")
      )
    }
  }

  /**
   * Skipping super here swallows every back press.
   */
  override fun onBackPressed() {
    // XXX: Nop
  }

  override fun onResume() {
    super.onResume()
    (applicationContext as? GarranoApplication)?.setCurrentActivity(this)
  }

  override fun onDestroy() {
    unregisterReceiver(finishReceiver)
    super.onDestroy()
  }

  private val finishReceiver: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      if (intent?.action == "ACTION_INDICATOR_ACTIVITY_FINISH") {
        finish()
        // Zero animation ids close the screen with no transition.
        overridePendingTransition(0,0)
      }
    }
  }
}
