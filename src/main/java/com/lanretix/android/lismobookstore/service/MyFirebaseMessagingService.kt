/*
 * Receives raw FCM message intents, turns their data payload into a show-notification intent for
 * PushService, and hands it to JobIntentService. If GarranoApplication does not yet report that it
 * is initialized, the handoff waits until it does. handleIntent is overridden, so the payload is
 * read straight from the intent extras rather than through a RemoteMessage. onNewToken stores each
 * new token and passes it to Repro. When a session id is stored, it also registers the token
 * through NotificationRepositoryImpl, keeping that Disposable in subscriptions until onDestroy.
 */
package com.lanretix.android.lismobookstore.service

import android.content.Intent
import androidx.core.app.JobIntentService
import app.util.CalendarUtil
import app.util.LogUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.NotificationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.schedulers.Schedulers
import io.repro.android.Repro
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import app.preference.PrefKeys

/**
 * プッシュ通知のサービス
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Holds the token-registration Disposables from onNewToken so that onDestroy can cancel any
     * that are still pending.
     */
    private val subscriptions: MutableList<Disposable> = ArrayList()

    override fun handleIntent(intent: Intent) {
        val extras = intent.extras ?: return
        // message_idがなければ処理しない
        val messageId = extras.getString("message_id") ?: return
        LogUtils.logMessage("MyFirebaseMessagingService#handleIntent ${intent.extras}")

        // Repro通知はここでは処理しない
        if (extras.containsKey("rpr_title") || extras.containsKey("rpr_body"))
            // Repro pushes are identified only by the presence of either key, whatever its value.
            return

        // Missing title, body or url become empty strings, so they always pass PushService's
        // required-extra checks.
        val title = extras.getString("title") ?: ""
        val body = extras.getString("body") ?: ""
        val destinationUrl = extras.getString("destination_url") ?: ""
        // Null when parseRfc3339 returns null; otherwise it is reformatted with the same pattern
        // PushService uses for the display date, so both stored dates share one format.
        val endDate: String? = CalendarUtil.parseRfc3339(
            extras.getString("notice_display_end_date") ?: ""
        )?.let { CalendarUtil.formatCalendar(it, "yyyy-MM-dd HH:mm:ss.SS") }
        // Epoch millis of delivery_time, or 0 when the key is missing or does not parse. The 0 is
        // still put in the intent, so PushService's current-time default for an absent extra does
        // not apply to it.
        val receiveTime: Long = extras.getString("delivery_time")?.let {
            CalendarUtil.parseDateString(it)?.timeInMillis
        } ?: 0L
        val pushType = extras.getString("notification_type") ?: ""

        val showNotificationIntent = PushService.createShowNotificationIntent(
            messageId = messageId,
            contentTitle = title,
            contentText = body,
            url = destinationUrl,
            endDate = endDate,
            receivedTime = receiveTime,
            pushType = pushType,
        )
        // Job id 1 is used for every enqueue to PushService; JobIntentService expects one id for
        // all work of a given service class.
        if (GarranoApplication.isInitialized()) {
            // アプリが初期化済みならすぐにJobIntentServiceへ登録
            JobIntentService.enqueueWork(
                applicationContext,
                PushService::class.java,
                1,
                showNotificationIntent
            )
        } else {
            // Declared before the subscription so the tick lambda can dispose of the interval once
            // it has enqueued. It is assigned from the value that subscribe returns below.
            var disposable: Disposable? = null
            // 50ミリ秒後、アプリが初期化されていればJobIntentServiceへ登録
            val onReceive: (Long) -> Unit = {
                if (GarranoApplication.isInitialized()) {
                    disposable?.dispose()
                    JobIntentService.enqueueWork(
                        applicationContext,
                        PushService::class.java,
                        1,
                        showNotificationIntent
                    )
                }
            }
            val onError: (Throwable) -> Unit = {
                LogUtils.printError(it)
            }
            // Polls every 50 ms on the main thread, with the first check 50 ms after subscribing.
            // Ticks that find the application uninitialized do nothing. The first tick that finds
            // it initialized stops the interval and then enqueues the intent.
            disposable = Observable.interval(50L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onReceive(it) },
                    { onError(it) }
                )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels token registrations still in flight, so their success callback no longer writes
        // a notice device id.
        subscriptions.forEach { it.dispose() }
    }

    override fun onNewToken(token: String) {
        LogUtils.logMessage("MyFirebaseMessagingService#onNewToken fcm token received")

        super.onNewToken(token)

        // Repro gets every new token, even when no session id exists and server registration is
        // skipped below.
        Repro.setPushRegistrationID(token)

        val preferenceRepository = PreferenceRepositoryImpl
        preferenceRepository.setPrefString(PrefKeys.PREF_NAME_FCMTOKEN, token)

        val sessionId = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)
        val noticeDeviceId = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_NOTICE_DEVICE_ID)
        // Without a stored session id the token is kept only in preferences and Repro.
        if (sessionId.isNullOrEmpty()) {
            LogUtils.logMessage("MyFirebaseMessagingService#onNewToken could not set notice deice because core token is null or empty.")
            return
        }

        // Sends the session id, the new token and the notice device id as currently read from
        // preferences. The emitted value replaces the stored device id; errors are only logged,
        // leaving the stored values as they were.
        val disposable = NotificationRepositoryImpl.setNoticeDevice(
            sessionId,
            token,
            noticeDeviceId,
            FirebaseEventParameterRepositoryImpl(null)
        )
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe({
                preferenceRepository.setPrefString(PrefKeys.PREF_NAME_NOTICE_DEVICE_ID, it)
            }, {
                LogUtils.printError(it)
            })
        subscriptions.add(disposable)
    }

}
