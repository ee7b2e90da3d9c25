package com.lanretix.android.lismobookstore.service

import android.app.Activity
import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.model.ThrowableCustom
import app.notification.NotificationHelper
import app.usecase.DownloadItemStatus
import app.util.ErrorCodeMapper
import app.util.LogUtils
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloadFailedException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloadStatus
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderFileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderRepositoryImpl.CreateDirectoryFailedException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import io.reactivex.rxjava3.exceptions.CompositeException
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Date

/**
 * ダウンロードサービス
 *
 * Works through the download list one entry at a time, in the foreground with an ongoing
 * notification, until no entry waits. DownloadUseCase does each download; this service reports
 * the progress to the lists (BROADCAST_DLLIST_FRAGMENT_RELOAD) and to its notification, and stops
 * itself when the list is done, an entry fails with nothing after it, or a cancel request for the
 * entry downloading comes.
 */
class DownloadService : Service(), DownloaderRepositoryImpl.DownloadProgressListener.ProgressListener {

    companion object {
        private const val ACTION_START = "com.lanretix.android.lismobookstore.service.ACTION_START_DOWNLOAD"
        private const val ACTION_CANCEL = "com.lanretix.android.lismobookstore.service.ACTION_CANCEL_DOWNLOAD"
        private const val EXTRA_DOWNLOAD_ID = "extra_download_id"
        private const val CHANNEL_ID = "garrano_channel_download"

        /** The ongoing notification; GarranoApplication clears it when the process starts. */
        const val NOTIFICATION_ID = 100

        @Volatile
        private var running = false

        /** True from the first start request until the service stops. */
        fun isRunning(): Boolean = running

        fun isServiceRunning(): Boolean = running

        /**
         * A start request. The download id, when given, names the entry that was just queued;
         * the service downloads the list in order whatever it is.
         */
        fun createIntent(context: Context, downloadId: Int? = null): Intent =
            Intent(context, DownloadService::class.java).apply {
                action = ACTION_START
                downloadId?.let { putExtra(EXTRA_DOWNLOAD_ID, it) }
            }

        fun createStartIntent(context: Context): Intent = createIntent(context)

        /** Stops the download in progress when it is the given entry (or any, for null). */
        fun createCancelIntent(context: Context, downloadId: Int?): Intent =
            Intent(context, DownloadService::class.java).apply {
                action = ACTION_CANCEL
                downloadId?.let { putExtra(EXTRA_DOWNLOAD_ID, it) }
            }
    }

    private val disposables = CompositeDisposable()

    private val downloadUseCase: DownloadUseCase by lazy {
        DownloadUseCase(this, FirebaseEventParameterRepositoryImpl(application as? GarranoApplication))
    }

    /** True while a download of the list runs; a second start request then only adds to it. */
    @Volatile
    private var downloading = false

    /** The start id of the latest start request; the service stops only when no later one came. */
    @Volatile
    private var lastStartId = 0

    override val currentTime: Long
        get() = System.currentTimeMillis()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        synchronized(this) {
            lastStartId = startId
            running = true
            // A service started with startForegroundService must call startForeground at once.
            startForeground(NOTIFICATION_ID, buildNotification(null, 0))

            when (intent?.action) {
                ACTION_CANCEL -> {
                    val downloadId = intent.getIntExtra(EXTRA_DOWNLOAD_ID, -1)
                    LogUtils.logMessage("DownloadService#onStartCommand cancel downloadId=$downloadId")
                    // A cancel of another entry (one done already) leaves the running transfer alone;
                    // before a transfer starts, the stop is kept for the entry about to start.
                    val currentId = (downloadUseCase.downloaderRepository as? DownloaderRepositoryImpl)?.getCurrentDownloadId()?.value
                    if (!downloading) finishService()
                    else if (downloadId == -1 || currentId == null || currentId == downloadId) downloadUseCase.abortDownload()
                }
                else -> if (!downloading) downloadNext()
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        disposables.dispose()
        running = false
        downloading = false
        super.onDestroy()
    }

    /**
     * Downloads the next entry of the list and goes on with the one after it. The DRM activation
     * that a download may need runs on the activity in front; without one the list waits for the
     * next start request.
     */
    private fun downloadNext() {
        val activity = (application as? GarranoApplication)?.getCurrentActivity()
        if (activity == null) {
            LogUtils.logMessage("DownloadService#downloadNext no activity")
            finishService()
            return
        }
        downloading = true
        disposables.add(
            downloadUseCase.executeDownload(
                retryCount = 0,
                alreadyDrmActivated = false,
                doOnSuccess = {},
                listener = this,
                current = Date(),
                activity = activity
            )
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    sendStatus(DownloadItemStatus.COMPLETE.value, result.currentItem.itemId, result.currentItem.aid, 100)
                    // Tapping it opens the book (HandleNotificationActivity.createDownloadedIntent).
                    result.currentItem.let { item ->
                        NotificationHelper.showDownloadCompleteNotification(this, item.itemId, item.aid,
                            item.thumbnailFileUri?.let { DownloaderFileRepositoryImpl.getCoverImage(it) }, item.contentsName ?: "",
                            getString(R.string.download_status_downloaded), item.contentsName ?: "", R.drawable.bookapp_download_notification_icon)
                    }
                    if (result.existNextDownloadItem) downloadNext() else finishService()
                }, { error ->
                    LogUtils.printError(error)
                    if (error is DownloadFailedException) {
                        sendStatus(DownloadItemStatus.ERROR.value, error.currentItem.itemId, error.currentItem.aid, -1)
                        if (error.existNextDownloadItem && !error.userAbort) {
                            downloadNext()
                            return@subscribe
                        }
                    }
                    // A refused DRM activation ends PrepareDownloadSupplier's retry in a
                    // CompositeException that holds the activation's ThrowableCustom.
                    val refusal = (error as? CompositeException)?.exceptions?.firstNotNullOfOrNull { it as? ThrowableCustom }
                    if (refusal != null) releaseRefused(refusal, activity)
                    // The shelf tells the user that the book folder could not be made
                    // (CreateFolderFailedBroadcastReceiver).
                    if (error is CreateDirectoryFailedException) {
                        sendBroadcast(Intent("BROADCAST_SHOW_CREATE_FOLDER_FAILED_DIALOG").setPackage(packageName).putExtra("KEY_ERROR_CODE", error.errorCode))
                    }
                    finishService()
                })
        )
    }

    /**
     * The device is not authorized, so no waiting entry can be downloaded: each one fails with the
     * refusal's codes (its message is the one the lists show for it) and the user is told at once.
     */
    private fun releaseRefused(refusal: ThrowableCustom, activity: Activity) {
        val apiCode = refusal.apiCode ?: 0
        val waiting = downloadUseCase.getStatusWaitDownloadList().blockingGet()
        downloadUseCase.updateDownloadStatus(DownloadStatus.WAIT, DownloadStatus.ERROR, refusal.resultCode, apiCode).blockingAwait()
        waiting.forEach { sendStatus(DownloadItemStatus.ERROR.value, it.itemId?.toInt(), it.fileId, -1) }
        (activity as? ShelfActivity)?.showDialog(DialogComponent.builder.build(
            ErrorCodeMapper.mapErrorCode(apiCode, refusal.resultCode),
            apiCode = apiCode.toString(16),
            apiStatus = refusal.resultCode.toString(16)
        ))
    }

    private fun finishService() {
        synchronized(this) {
            downloading = false
            DownloadUseCase.sendAllFragmentReload(this)
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf(lastStartId)
            running = false
        }
    }

    override fun onDownloading(itemId: Int?, aid: String?, thumbnailUri: String?, titleName: String?, progress: Int) {
        sendStatus(DownloadItemStatus.DOWNLOADING.value, itemId, aid, progress)
        try {
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, buildNotification(titleName, progress))
        } catch (e: SecurityException) {
            // Without the notification permission the progress shows in the lists only.
            LogUtils.printError(e)
        }
    }

    /** The lists update the item's row from this broadcast (ListReloadBroadcastReceiver). */
    private fun sendStatus(status: Int, itemId: Int?, aid: String?, progress: Int) {
        sendBroadcast(Intent("BROADCAST_DLLIST_FRAGMENT_RELOAD").apply {
            setPackage(packageName)
            putExtra("KEY_DL_ITEM_STATUS", status)
            putExtra("KEY_PROGRESS_RATE", progress)
            itemId?.let { putExtra("KEY_ITEM_ID", it.toLong()) }
            aid?.let { putExtra("KEY_AID", it) }
        })
    }

    private fun buildNotification(titleName: String?, progress: Int): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.download_service_notification_title))
            .setContentText(titleName ?: "")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100, progress.coerceIn(0, 100), progress <= 0)
            .build()
}
