/*
 * Routes notification taps back into this activity, then turns the tapped notification's action
 * into a new-task launch built by IntentFactory. Downloaded-notification intents carry an aid
 * extra under KEY_AID, while push intents carry their push type only as the action string.
 * onCreate reads the action, builds the target intent, starts it from the application context and
 * finishes in every path, so this activity never stays on screen.
 */
package com.lanretix.android.lismobookstore.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import app.util.IntentFactory
import app.util.LogUtils

class HandleNotificationActivity : AppCompatActivity() {

    companion object {
        private const val KEY_AID = "KEY_AID"

        fun createDownloadedIntent(context: Context, aid: String?): Intent {
            return Intent(context, HandleNotificationActivity::class.java).apply {
                action = "com.lanretix.android.lismobookstore.service.ACTION_ON_CLICK_DOWNLOADED_NOTIFICATION"
                putExtra(KEY_AID, aid)
            }
        }

        fun createPushIntent(context: Context, pushType: String?): Intent {

            return Intent(context, HandleNotificationActivity::class.java).apply {
                // Maps the push type to an action: "new_release" gives the NEN action, "sale"
                // gives the SALE action, and anything else, null included, gives the generic push
                // action.
                action = if (pushType == "new_release") {
                    "com.lanretix.android.lismobookstore.service.ACTION_ON_CLICK_PUSH_NEN"
                } else if (pushType == "sale") {
                    "com.lanretix.android.lismobookstore.service.ACTION_ON_CLICK_PUSH_SALE"
                } else {
                    "com.lanretix.android.lismobookstore.service.ACTION_ON_CLICK_PUSH_NOTIFICATION"

                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_handle_notification)

        // The safe cast yields null when the application is not a GarranoApplication, and the
        // activity then just finishes.
        val application = application as? GarranoApplication

        if (intent == null || application == null) {
            finish()
            return
        }

        when (intent.action) {
            "com.lanretix.android.lismobookstore.service.ACTION_ON_CLICK_DOWNLOADED_NOTIFICATION" -> {
                // The aid from the incoming intent is passed on under the same key; from here on
                // this local shadows the activity's intent.
                val intent = IntentFactory.createIntent(
                    application,
                    null,
                    IntentFactory.IntentMode.PUSH,
                    IntentFactory.IntentMode.VIEWER,
                    bundleOf(
                        "KEY_AID" to intent.getStringExtra(KEY_AID)
                    )
                )

                // Logs the extra of the incoming notification intent, not of the newly created one
                LogUtils.logMessage("HandleNotificationActivity# ACTION_DOWNLOADED_NOTIFICATION aid:"+this.intent.getStringExtra(KEY_AID))
                // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
                // non-activity context such as applicationContext.
                intent.flags = (intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK)
                applicationContext.startActivity(intent)
            }
            "com.lanretix.android.lismobookstore.service.ACTION_ON_CLICK_PUSH_NEN",
            "com.lanretix.android.lismobookstore.service.ACTION_ON_CLICK_PUSH_SALE",
            "com.lanretix.android.lismobookstore.service.ACTION_ON_CLICK_PUSH_NOTIFICATION" -> {
                LogUtils.logMessage("HandleNotificationActivity#onCreate "+intent.action)
                // The push action string is passed through unchanged, so IntentFactory picks the
                // target from it.
                val intent = IntentFactory.createIntentForAction(
                    application,
                    null,
                    intent.action)
                intent.flags = (intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK)
                applicationContext.startActivity(intent)
            }
            else -> {
            }
        }
        // Unknown actions launch nothing but still close the activity.
        finish()
    }
}
