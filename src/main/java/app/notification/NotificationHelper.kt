/*
 * Builds and posts Android notifications. The download-result path fills two copies of one custom
 * RemoteViews layout: the collapsed copy has no image, and the expanded copy shows the cover or a
 * placeholder. Tapping it fires a PendingIntent that opens HandleNotificationActivity. The failure
 * path reuses that method with an error icon and a shortened title. showNotification posts a
 * standard notification with optional sound and vibration, createChannel registers a channel, and
 * cancelNotification removes a notification by id.
 */
package app.notification

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.util.LogUtils
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.HandleNotificationActivity

/**
 * 通知表示を管理します.
 */
object NotificationHelper {

    /**
     * Android reads the pattern as wait 100 ms, then vibrate 500 ms.
     */
    private val VIBRATION_PATTERN = longArrayOf(100, 500)

    fun showDownloadCompleteNotification(context: Context, itemId: Int?, aid: String?, coverImage: Bitmap?,
                                          notifyText: String, notifySubText: String, tickerText: String, @DrawableRes iconRid: Int) {

        // 通知タップ時のIntent
        val intent = HandleNotificationActivity.createDownloadedIntent(context, aid)

        // 画像を表示しない通常表示用のビュー
        val collapsedViews: RemoteViews = buildRemoteViews(context, notifyText, notifySubText).apply {
            // The collapsed view hides the image entirely, so only the two text lines remain.
            setViewVisibility(R.id.bookapp_notif_image, View.GONE)
        }
        val expandedViews: RemoteViews = buildRemoteViews(context, notifyText, notifySubText).apply {
            if (coverImage != null) setImageViewBitmap(R.id.bookapp_notif_image, coverImage)
            else setImageViewResource(R.id.bookapp_notif_image, R.drawable.garrano_no_coverimage)
        }

        // If the manager is missing, nothing is posted and only a log line is written.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        if (notificationManager == null) {
            LogUtils.logMessage("showDownloadCompleteNotification do not notify. nm is null!")
            return
        }
        // 通知IDはitemIdに基準値200000000のビットを立てたもの
        val notificationId = (itemId ?: 0) or 200000000
        // Cancelling first removes an earlier notification for the same item, so the new one is
        // posted fresh instead of updating it. itemId 5 gives 5 or 200000000 = 200000005, and a
        // null itemId gives 200000000.
        notificationManager.cancel(notificationId)

        // The second setSmallIcon overrides the first, so iconRid is the icon shown. On API 26 and
        // later, the fixed channel id must already exist, or the notification is not displayed.
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, "garrano_channel_download")
                .setSmallIcon(R.drawable.bookapp_download_notification_icon)
                .setSmallIcon(iconRid)
                .setCustomContentView(collapsedViews)
                .setCustomBigContentView(expandedViews)
                .setTicker(tickerText)
        // Using notificationId as the request code gives each item its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same code.
        val pendingIntent = PendingIntent.getActivity(context, notificationId, intent, pendingFlag())
        builder.build().apply {
            // This assignment replaces the flags set by the builder with only FLAG_AUTO_CANCEL.
            flags = Notification.FLAG_AUTO_CANCEL // タップで自動的に消す
            contentIntent = pendingIntent
            // notify runs after the flags and contentIntent are set on the built object, so both
            // take effect.
            notificationManager.notify(notificationId, this)
        }
    }

    /**
     * ダウンロードに失敗した場合に通知を表示します.
     */
    fun showDownloadFailedNotification(context: Context, itemId: Int?, contentsName: String?, coverImage: Bitmap?, sampleFlag: Int?) {
        LogUtils.logMessage("showDownloadFailedNotification item.itemId:$itemId, item.contentsName:$contentsName")
        // sampleFlagが3の場合は通知しない
        if (sampleFlag != null && sampleFlag == 3) return
        val errorMessage: String = context.getString(R.string.bookapp_download_contents_finished_error)
        // The formatted name plus the appended text serves as both sub text and ticker. Without a
        // name, both fall back to the same error string used as the main text.
        val notifySubText = contentsName?.let {
            formatContentName(it) + context.getString(R.string.bookapp_download_contents_finished_error_append)
        } ?: context.getString(R.string.bookapp_download_contents_finished_error)
        // aid is passed as null, so the tap intent for a failure is built without an id.
        showDownloadCompleteNotification(context, itemId, null, coverImage,
            errorMessage, notifySubText, notifySubText, R.drawable.common_ic_statusbar_err)
    }

    /**
     * タイトルをあまり長すぎると見にくいので適度に省略する
     */
    fun formatContentName(str: String): String {
        val nameLen = 38
        val omitLen = 18
        // A 40-character name keeps its first 18 and last 18 characters around "...". A name of 38
        // characters or fewer is kept whole. Both results are wrapped in 「」 with a trailing space.
        return if (nameLen < str.length) {
            val start = str.substring(0, omitLen)
            val end = str.substring(str.length - omitLen, str.length)
            "「$start...$end」 "
        } else {
            "「$str」 "
        }
    }

    private fun buildRemoteViews(context: Context, notifyText: String, notifySubText: String): RemoteViews {
        // Both the collapsed and expanded views come from this one layout, differing only in the
        // image handling done by the caller.
        return RemoteViews(context.packageName, R.layout.garrano_notification_download).apply {
            setTextViewText(R.id.bookapp_notif_text, notifyText)
            setTextViewText(R.id.bookapp_notif_sub_text, notifySubText)
        }
    }

    /**
     * 通知をクリアする.
     *
     * @param id 通知ID
     */
    fun cancelNotification(context: Context, id: Int) {
        val nm = NotificationManagerCompat.from(context)
        nm.cancel(id)
    }

    fun showNotification(
        context: Context,
        notificationId: Int,
        autoCancel: Boolean,
        contentIntent: PendingIntent,
        notifyWhen: Long,
        channelId: String,
        contentTitle: String,
        contentText: String,
        @DrawableRes notifySmallIcon: Int,
        notifySound: Boolean,
        soundUri: Uri? = null,
        notifyVibrate: Boolean,
        vibrationPattern: LongArray = VIBRATION_PATTERN
    ) {
        // Sound and vibration are applied only when their flags are true. Otherwise the builder
        // leaves them unset and the channel's settings decide.
        NotificationCompat.Builder(context, channelId)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setSmallIcon(notifySmallIcon)
            .setAutoCancel(autoCancel)
            .setContentIntent(contentIntent)
            .setWhen(notifyWhen).apply {
                // Without a given Uri, this falls back to the system's default notification sound
                // setting.
                if (notifySound) setSound(soundUri ?: Uri.parse("content://settings/system/notification_sound"))
                if (notifyVibrate) setVibrate(vibrationPattern)
            }.build().also {
                NotificationManagerCompat.from(context).notify(notificationId, it)
            }
    }

    /**
     * TargetApi only silences lint. NotificationChannel exists from API 26, so callers must check
     * the SDK level before calling.
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun createChannel(context: Context,
                      channelId: String,
                      name: String,
                      @NotificationManager.Importance importance: Int,
                      lockScreenVisibility: Int,
                      vibration: Boolean) {
        val nm = NotificationManagerCompat.from(context)
        NotificationChannel(channelId, name, importance).also {
            it.lockscreenVisibility = lockScreenVisibility
            it.enableVibration(vibration)
            nm.createNotificationChannel(it)
        }
    }

    private fun pendingFlag(): Int {
        // FLAG_IMMUTABLE exists from API 23. From API 31, a PendingIntent must declare its
        // mutability, so the flag is added wherever it is available.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        }
    }
}
