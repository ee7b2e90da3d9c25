/*
 * Runs queued push-display work in the background. createShowNotificationIntent packs one push
 * payload into an intent, and onHandleWork unpacks it on JobIntentService's worker thread and
 * hands it to a lazily built PushNotifier. The notifier checks ReceivePushUseCase's show setting
 * and stores the notification. It then prunes old ones through the use case and calls back into
 * the service to set the launcher badge, send a local SEND_PUSH broadcast and post the system
 * notification. Storage steps are awaited with blocking calls, so each work item has its badge
 * count before anything is shown.
 */
package com.lanretix.android.lismobookstore.service

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.JobIntentService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.notification.NotificationHelper
import app.usecase.ReceivePushUseCase
import app.util.CalendarUtil
import app.util.LogUtils
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.HandleNotificationActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.NotificationRepositoryImpl
import me.leolin.shortcutbadger.ShortcutBadger
import io.reactivex.rxjava3.disposables.Disposable

class PushService : JobIntentService() {

    companion object {

        /**
         * This action tags intents built by createShowNotificationIntent, and onHandleWork ignores
         * any other action. The extra keys are private, so callers must build intents through
         * createShowNotificationIntent.
         */
        private const val ACTION_SHOW_NOTIFICATION =
            "com.lanretix.android.lismobookstore.service.ACTION_SHOW_NOTIFICATION"
        private const val EXTRA_STRING_MESSAGE_ID = "extra_string_message_id"
        private const val EXTRA_STRING_CONTENT_TITLE = "extra_string_content_title"
        private const val EXTRA_STRING_CONTENT_TEXT = "extra_string_content_text"
        private const val EXTRA_LONG_RECEIVED_TIME = "extra_long_received_time"
        private const val EXTRA_STRING_URL = "extra_string_url"
        private const val EXTRA_STRING_END_DATE = "extra_string_end_date"
        private const val EXTRA_STRING_PUSH_TYPE = "extra_string_push_type"

        /**
         * endDate may be null; it is then put as a null extra, which onHandleWork reads back as
         * null. receivedTime is in epoch millis.
         */
        fun createShowNotificationIntent(
            messageId: String,
            contentTitle: String,
            contentText: String,
            url: String,
            endDate: String?,
            receivedTime: Long,
            pushType: String,
        ) = Intent().apply {
            action = ACTION_SHOW_NOTIFICATION
            putExtra(EXTRA_STRING_MESSAGE_ID, messageId)
            putExtra(EXTRA_STRING_CONTENT_TITLE, contentTitle)
            putExtra(EXTRA_STRING_CONTENT_TEXT, contentText)
            putExtra(EXTRA_LONG_RECEIVED_TIME, receivedTime)
            putExtra(EXTRA_STRING_URL, url)
            putExtra(EXTRA_STRING_END_DATE, endDate)
            putExtra(EXTRA_STRING_PUSH_TYPE, pushType)
        }
    }

    /**
     * Built on first use from onHandleWork, then reused with the same use case for every later
     * work item of this service instance.
     */
    private val notifier: Lazy<PushNotifier> = lazy {
        PushNotifier(
            pushService = this,
            useCase = ReceivePushUseCase(
                NotificationRepositoryImpl,
                PreferenceRepositoryImpl,
            ),
        )
    }

    override fun onHandleWork(intent: Intent) {
        when (intent.action) {
            ACTION_SHOW_NOTIFICATION -> {
                // Message id, title, text and url are required. If any one is missing, the work
                // item ends silently: nothing is stored, the badge is untouched and no
                // notification appears.
                val messageId = intent.getStringExtra(EXTRA_STRING_MESSAGE_ID)
                    ?: return
                val contentTitle =
                    intent.getStringExtra(EXTRA_STRING_CONTENT_TITLE) ?: return
                val contentText =
                    intent.getStringExtra(EXTRA_STRING_CONTENT_TEXT) ?: return
                val url = intent.getStringExtra(EXTRA_STRING_URL) ?: return
                // endDate and pushType stay nullable and are passed on unchanged.
                val endDate = intent.getStringExtra(EXTRA_STRING_END_DATE)
                // The current time is used only when the extra is absent altogether;
                // createShowNotificationIntent always puts it.
                val receivedTime = intent.getLongExtra(
                    EXTRA_LONG_RECEIVED_TIME,
                    System.currentTimeMillis()
                )
                val pushType = intent.getStringExtra(EXTRA_STRING_PUSH_TYPE)
                getNotifier().onReceivePush(
                    receivedTime, messageId, contentTitle, contentText, url, endDate, pushType
                )
            }
        }
    }

    /**
     * Sets the launcher icon badge number through ShortcutBadger. The count comes from
     * queryBadgeCount, or is 0 after a storage error.
     */
    private fun applyBadgeCount(focusCount: Int) {
        ShortcutBadger.applyCount(applicationContext, focusCount)
    }

    private fun getNotifier(): PushNotifier = notifier.value

    /**
     * A local broadcast with action SEND_PUSH and no extras, delivered only to receivers
     * registered in this app process.
     */
    private fun sendPushBroadcast() {
        val intent = Intent("SEND_PUSH")
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    private fun showNotification(
        notificationId: Int,
        timestamp: Long,
        channelId: String,
        contentTitle: String,
        contentText: String,
        isSound: Boolean,
        isVibrate: Boolean,
        pushType: String?,
    ) {
        // Tapping the notification starts the intent that HandleNotificationActivity builds from
        // pushType.
        val intent = HandleNotificationActivity.createPushIntent(this, pushType)
        // The request code is fixed at 0. With FLAG_UPDATE_CURRENT, intents from createPushIntent that
        // differ only in extras share one PendingIntent, and the latest extras replace the earlier
        // ones.
        val requestCode = 0
        // From Android 12 (API 31) every PendingIntent must state its mutability, so FLAG_MUTABLE
        // is added there. Older versions take FLAG_UPDATE_CURRENT alone.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT.or(PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val pendingIntent = PendingIntent.getActivity(
            this,
            requestCode,
            intent,
            flag
        )
        NotificationHelper.showNotification(
            this,
            notificationId,
            true,
            pendingIntent,
            timestamp,
            channelId,
            contentTitle,
            contentText,
            R.mipmap.ic_launcher,
            isSound,
            notifyVibrate = isVibrate
        )
    }

    /**
     * Although this is an inner class, it calls the service's private helpers through the
     * pushService it is given. PushService passes itself, so that is the same instance as the
     * outer one.
     */
    inner class PushNotifier(
        private val pushService: PushService,
        private val useCase: ReceivePushUseCase,
    ) {

        private val disposables: MutableList<Disposable> = ArrayList()

        fun onReceivePush(
            receivedTime: Long,
            messageId: String,
            contentTitle: String,
            contentText: String,
            url: String,
            endDate: String?,
            pushType: String?,
        ) {
            // When isShow is false the push is dropped entirely: it is not stored, the badge is
            // unchanged, and no broadcast or notification follows.
            if (!useCase.isShow) {
                return
            }
            // A null result from formatCalendar falls back to an empty display date rather than
            // skipping the insert.
            val displayDate = CalendarUtil.formatCalendar(
                CalendarUtil.toCalendar(receivedTime),
                "yyyy-MM-dd HH:mm:ss.SS"
            ) ?: ""
            // The insert must finish before pruning and counting, so the new message is included
            // in the count. Any exception from these storage calls gives a badge count of 0. If
            // the insert itself fails, pruning is skipped. The broadcast and notification below
            // still go out in every case.
            val focusCount: Int = try {
                useCase.insertNotification(messageId, displayDate, contentTitle, contentText, url, endDate)
                    .blockingAwait()
                // blockingGet waits on this work thread, so focusCount is known before the badge
                // and show below.
                useCase.deleteOldNotification()
                    .andThen(useCase.queryBadgeCount(System.currentTimeMillis()))
                    .blockingGet()
            } catch (e: Exception) {
                LogUtils.logMessage("PushService : onReceivePush() error $e")
                0
            }
            // The badge count is applied before the new notification is posted.
            pushService.applyBadgeCount(focusCount)
            // Sent only once storage has finished or failed, just before the notification is
            // posted.
            pushService.sendPushBroadcast()
            // The notification id is taken from the use case for each push. The timestamp shown is
            // the received time, or 0 when MyFirebaseMessagingService could not parse
            // delivery_time.
            pushService.showNotification(
                notificationId = useCase.getNotificationId(),
                timestamp = receivedTime,
                channelId = "garrano_channel_push",
                contentTitle = contentTitle,
                contentText = contentText,
                isSound = useCase.isSound,
                isVibrate = useCase.isVibrate,
                pushType = pushType,
            )
        }
    }
}
