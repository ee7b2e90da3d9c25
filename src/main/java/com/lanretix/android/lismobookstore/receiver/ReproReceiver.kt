/*
 * Receives push broadcasts through the Repro SDK receiver and waits until GarranoApplication
 * reports it is initialized before handling them. A push is processed only when its extras carry a
 * non-empty "repro" value and Repro.applicationShouldHandlePushNotification returns false. Such a
 * push is handed to the base receiver. Its title, body, link and picture are then stored through
 * ReceivePushUseCase, old rows are pruned and the launcher badge is recounted. Last, a local
 * "SEND_PUSH" broadcast is sent so listeners can reload the data.
 */
package com.lanretix.android.lismobookstore.receiver

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.NotificationRepositoryImpl
import io.repro.android.Repro
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import app.model.ReproPushInfoId
import me.leolin.shortcutbadger.ShortcutBadger
import app.usecase.ReceivePushUseCase
import app.util.CalendarUtil
import app.util.LogUtils
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

/**
 * [Repro] Broadcastを受信し、Pushを受け取るクラス
 */
class ReproReceiver : io.repro.android.ReproReceiver() {

    /**
     * The use case is built only when the first push is actually handled, and it is wired to the
     * two repository objects.
     */
    private val reproUseCaseLazy: Lazy<ReceivePushUseCase> = lazy {
        ReceivePushUseCase(
            notificationRepository = NotificationRepositoryImpl,
            preferenceRepository = PreferenceRepositoryImpl
        )
    }
    private val reproUseCase by reproUseCaseLazy

    /**
     * Holds the 50 ms polling subscription that is started when a push arrives before
     * initialization, so the tick that finds the app ready can stop it.
     */
    var delayDisposable: Disposable? = null

    /**
     * ReproPush受信時に呼び出される
     */
    override fun onReceive(context: Context, intent: Intent) {
        Timber.d("ReproReceiver onReceive: intent= + $intent")
        // When the app is ready the push is handled at once. Otherwise an interval polls on the
        // main thread until the app is ready, and it never stops on its own.
        if (GarranoApplication.isInitialized()) {
            handleReproPush(context, intent)
        } else {
            // 初期化完了まで待ってから処理を行う
            delayDisposable = Observable
                .interval(50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (GarranoApplication.isInitialized()) {
                        // The subscription is disposed before handling, so later ticks cannot
                        // handle the same intent a second time.
                        delayDisposable?.dispose()
                        handleReproPush(context, intent)
                    }
                }, {
                    LogUtils.printError(it)
                })
        }
    }

    /**
     * ReproPushを端末のStatus Barに表示する
     */
    @SuppressLint("CheckResult")
    private fun handleReproPush(context: Context, intent: Intent) {
        // リッチプッシュの投稿をパース
        val extras = intent.extras
        // A missing extras bundle means nothing is stored and no broadcast is sent.
        if (extras == null) {
            Timber.d("ReproReceiver intent.extras is null.")
            return
        }

        if (extras.containsKey("repro")) {
            val reproExists = extras.getString("repro")
            // A null or empty "repro" value stops processing, just like a missing key does.
            if (TextUtils.isEmpty(reproExists)) {
                Timber.d("ReproReceiver [repro] key value is empty.")
                return
            }

            // Reproのリッチプッシュ以外は処理しない
            if (!Repro.applicationShouldHandlePushNotification(context, extras)) {
                Timber.d("ReproReceiver : Ignore push notification: it will be handled by Repro SDK")

                // ReproのすべてのPushはアプリ内に保存する
                super.onReceive(context, intent)

                // A missing key falls back to 0 or an empty string, so none of these lookups
                // yields null.
                val timeout = extras.getInt("google.ttl", 0)
                val sentTime = extras.getLong("google.sent_time", 0)

                val deliveredPriority = extras.getString("google.delivered_priority", "")
                val pictureUrl = extras.getString("rpr_picture", "")
                val originalPriority = extras.getString("google.original_priority", "")
                val title = extras.getString("rpr_title", "")
                val from = extras.getString("from", "")
                val messageId = extras.getString("google.message_id", "")
                val body = extras.getString("rpr_body", "")

                // rpr_urlにurlパラメータがあればその値を使う
                var url = extras.getString("rpr_url", "")
                try {
                    url = Uri.parse(url).getQueryParameter("url") ?: url
                } catch (e: Exception) {
                }

                // The stored notification id is read from the preference object, and the receive
                // time is taken now rather than from google.sent_time.
                val id = PreferenceRepositoryImpl.pendingIntentRequestCode
                val receivedTime = System.currentTimeMillis()

                // The receive time is formatted as text with two fraction digits. A null result is
                // stored as an empty string.
                val formatCalendar =
                    CalendarUtil.formatCalendar(
                        CalendarUtil.toCalendar(receivedTime),
                        "yyyy-MM-dd HH:mm:ss.SS"
                    )
                Timber.apply {
                    d("id: $id")
                    d("receivedTime: $receivedTime")

                    d("google.delivered_priority : $deliveredPriority")
                    d("google.sent_time : $sentTime")
                    d("rpr_picture : $pictureUrl")
                    d("google.ttl : $timeout")
                    d("google.original_priority : $originalPriority")
                    d("rpr_title : $title")
                    d("from : $from")
                    d("repro : $reproExists")
                    d("google.message_id : $messageId")
                    d("rpr_body : $body")
                    d("rpr_url : $url")
                }
                // リッチプッシュ用にデータベースに挿入し、古いものは削除する
                reproUseCase.insertNotification(
                    ReproPushInfoId(id), formatCalendar ?: "", title, body, url, pictureUrl
                )
                    .andThen(reproUseCase.deleteOldNotification()) // 古いものは削除
                    .andThen(reproUseCase.queryBadgeCount(System.currentTimeMillis()))
                    .flatMapCompletable { badgeCount ->
                        Completable.create {
                            // This runs only after the insert, the pruning and the badge query
                            // finish, in that order. Because of subscribeOn(Schedulers.io()), the
                            // whole chain, including the badge update, runs on an io thread.
                            ShortcutBadger.applyCount(context, badgeCount)
                            // Completing here is what lets doOnComplete fire. Without it, no
                            // broadcast would be sent.
                            it.onComplete()
                        }
                    }
                    .subscribeOn(Schedulers.io())
                    .doOnComplete {
                        // The broadcast goes out only when every step has succeeded. Any error
                        // skips it and is only logged.
                        sendPushBroadcast(context)
                    }
                    .subscribe(
                        {},
                        {
                            LogUtils.printError(it)
                        })
            }
        } else {
            Timber.d("ReproReceiver [repro] key value is not included in Extras.")
        }
    }

    companion object {
        /**
         * 最新のDBを更新するためのBroadcastを送信
         */
        private fun sendPushBroadcast(context: Context) {
            // LocalBroadcastManager delivers this action only to receivers registered in this
            // process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("SEND_PUSH"))
        }
    }
}
