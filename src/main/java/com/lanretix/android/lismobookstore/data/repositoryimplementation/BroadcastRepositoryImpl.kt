/*
 * Sends app-internal broadcasts to a viewer and to bookshelf screens, and registers receivers,
 * through a Context stored by init. Dialog broadcasts pass through a gate that waits on a
 * preference flag for the viewer receiver and retries once after 50 ms, while the other actions
 * are sent at once. Until init runs, every call does nothing, because each step reaches the
 * context, store or DAO through null-safe calls.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.repository.LibraryDao
import app.repository.PreferenceStore
import app.repository.ViewerController
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloadStatus
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit
import app.preference.PreferenceKeys
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

object BroadcastRepositoryImpl : ViewerController {

    var context: Context? = null

    private var preferenceRepository: PreferenceStore? = null

    private var downloadRepository: LibraryDao? = null
    private val compositeDisposable = CompositeDisposable()

    /**
     * setPackage limits delivery to receivers in this app; the plain sendBroadcast call inside
     * resolves to Context's member, since the extension receiver is searched before this object.
     */
    private fun Context.sendAppBroadcast(intent: Intent) {
        intent.setPackage(packageName)
        sendBroadcast(intent)
    }

    /**
     * Sends only when the viewer-receiver preference reads true; a missing store counts as false.
     */
    private fun sendBroadcast(intent: Intent) {
        if (preferenceRepository?.getPrefBoolean(PreferenceKeys.PREF_NAME_IS_VIEWER_RECEIVER_ENABLE) == true) {
            context?.sendAppBroadcast(intent)
        } else {
            // Viewer receiver not enabled yet: check again after a short delay
            var retry: Disposable? = null
            // Single retry: if the flag is still false after 50 ms the intent is dropped, and
            // several calls within that window each schedule their own timer.
            compositeDisposable.add(
                Observable.timer(50, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .subscribe({
                        // Only this retry leaves the container; other pending retries keep
                        // running.
                        retry?.let { compositeDisposable.delete(it) }
                        if (preferenceRepository?.getPrefBoolean(PreferenceKeys.PREF_NAME_IS_VIEWER_RECEIVER_ENABLE) == true) {
                            context?.sendAppBroadcast(intent)
                        }
                    }, {
                        LogUtils.printError(it)
                    })
                    .also { retry = it }
            )
        }
    }

    /**
     * Unlike the dialog actions, this bypasses the preference gate.
     */
    override fun notifyAutoSyncFinished() {
        val intent = Intent("ACTION_AUTO_SYNC_FINISHED")
        context?.sendAppBroadcast(intent)
    }

    override fun processAfterStopViewer() {
        val intent = Intent("ACTION_PROCESS_AFTER_FINISH_VIEWER")
        context?.sendAppBroadcast(intent)
    }

    fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        // From Android 13 (TIRAMISU) on, RECEIVER_NOT_EXPORTED is passed so other apps cannot send
        // to the receiver; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context?.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context?.registerReceiver(receiver, filter)
        }
    }

    fun showDialogFromViewer(
        title: String?,
        message: String?,
        positive: String?,
        negative: String
    ) {
        val intent = Intent("ACTION_DIALOG_ON_VIEWER").apply {
            putExtra("DIALOG_KEY_TITLE", title)
            putExtra("DIALOG_KEY_TEXT", message)
            putExtra("DIALOG_KEY_POSITIVE_BTN", positive)
            putExtra("DIALOG_KEY_NEGATIVE_BTN", negative)
        }

        sendBroadcast(intent)
    }

    /**
     * Must run before any other method; it replaces earlier values, so a later call rebinds the
     * object.
     */
    fun init(context: Context, downloadRepository: LibraryDao, preferenceRepository: PreferenceStore) {
        this.context = context
        this.downloadRepository = downloadRepository
        this.preferenceRepository = preferenceRepository
    }

    override fun showErrorDialogFromViewer(resultCode: Int, apiCode: Int, apiType: Int) {
        val intent = Intent("ACTION_SHOW_ERROR_DIALOG_ON_VIEWER").apply {
            putExtra("DIALOG_KEY_RESULT_CODE", resultCode)
            putExtra("DIALOG_KEY_API_CODE", apiCode)
            putExtra("DIALOG_KEY_API_TYPE", apiType)
        }

        sendBroadcast(intent)
    }

    /**
     * Calls updateDownloadStatus for DOWNLOAD and then WAIT, each paired with NORMAL, before
     * telling bookshelf screens to abort; with no DAO only the broadcast is sent.
     */
    override fun stopAllDownload() {
        downloadRepository?.run {
            updateDownloadStatus(DownloadStatus.DOWNLOAD.value, DownloadStatus.NORMAL.value)
            updateDownloadStatus(DownloadStatus.WAIT.value, DownloadStatus.NORMAL.value)
        }
        val bookshelfListIntent = Intent("BROADCAST_DL_ABORT_ALL")
        context?.sendAppBroadcast(bookshelfListIntent)
    }

    override fun stopViewer() {
        val intent = Intent("ACTION_FINISH_VIEWER")
        context?.sendAppBroadcast(intent)
    }

    fun unregisterReceiver(receiver: BroadcastReceiver) {
        context?.unregisterReceiver(receiver)
    }

    /**
     * Resolves string resource ids and delegates to the String overload; null ids stay null, while
     * negative becomes an empty string when there is no context.
     */
    fun showDialogFromViewer(
        title: Int?,
        message: Int?,
        positive: Int?,
        negative: Int
    ) {
        showDialogFromViewer(
            title?.let {
                context?.getString(it)
            },
            message?.let {
                context?.getString(it)
            },
            positive?.let {
                context?.getString(it)
            },
            context?.getString(negative).orEmpty()
        )
    }
}
