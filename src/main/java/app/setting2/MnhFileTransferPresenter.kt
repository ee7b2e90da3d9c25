/*
 * Runs a dialog that moves the files for the current storage type, showing progress per file and
 * letting the user cancel. restoreState fills in the dialog and starts loadTransferFiles, which
 * transfers on an io thread and updates the progress bar on the UI thread. close sets the
 * cancelled flag, and the stream checks that flag as it maps each file. Every ending path except
 * an empty file list reports RESULT_OK through sendResult, and a run that completes also
 * broadcasts a reload.
 */
package app.setting2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import app.scene.base.BaseScenePresenter
import app.usecase.DisplayLocalSettingUseCase
import app.usecase.TransferFileUseCase
import app.util.LogUtils
import com.lanretix.android.lismobookstore.R
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.chromium.base.ThreadUtils

class MnhFileTransferPresenter(
    private val displaySettingUseCase: DisplayLocalSettingUseCase,
    private val transferFileUseCase: TransferFileUseCase,
) : BaseScenePresenter() {

    /**
     * Storage type read from settings in restoreState and handed to loadTransferFiles.
     */
    private var displayType: Int = 0
    /**
     * Holds the transfer stream's Disposable so onViewReady can dispose it; loadTransferFiles adds
     * entries here and none are removed.
     */
    private val subscriptions: MutableList<Disposable> = mutableListOf()
    /**
     * Set by close; the stream reads it for each file it maps, so files reached after it is set
     * are skipped.
     */
    private var cancelled: Boolean = false

    override fun close() {

        // Guards against a second close, so the message, the hidden controls and the result are
        // applied only the first time.
        if (cancelled) return
        cancelled = true
        view.setDialogMessage(R.string.garrano_setting_from_mnh_file_dialog_cancel_message)
        view.hideProgressBar()
        view.hideCancelButton()
        // The cancel path does not close the dialog itself; it leaves the cancel message showing
        // and only reports the result.
        sendResult()
    }

    override fun restoreState(bundle: Bundle?) {
        // The bundle is not read, so every restore starts a fresh load for the stored storage
        // type.
        view.setDialogTitle(R.string.garrano_setting_from_mnh_file_dialog_title)
        view.setDialogMessage(R.string.garrano_setting_from_mnh_file_dialog_message)
        displayType = displaySettingUseCase.getStorageType()
        loadTransferFiles(displayType)
    }

    override fun onViewReady() {
        super.onViewReady()
        // Disposing ends any transfer stream subscribed earlier, so its success and error
        // callbacks no longer run.
        subscriptions.forEach {
            it.dispose()
        }
    }


    private fun loadTransferFiles(type: Int) {
        val transferFiles = transferFileUseCase.getTransferFiles(type)
        // An empty list closes the dialog without sending a result or a reload broadcast.
        if (transferFiles.isEmpty()) {
            view.closeDialog()
            return
        }
        // The maximum is the file count; with 3 files the bar starts at 0 and the label is
        // formatted with (0, 3).
        view.setProgressMax(transferFiles.size)
        view.updateProgress(
            0,
            String.format(view.getString(R.string.bookapp_progress_bar_progress_format), 0, transferFiles.size)
        )
        // Counts finished files; it changes only inside runOnUiThread, so increments from
        // different transfers don't race.
        var count = 0
        // subscribeOn subscribes the transfers on an io thread, while observeOn delivers the final
        // success or error callback on the main thread, where the view is touched.
        subscriptions.add(
            Observable.fromIterable(transferFiles)
                .flatMapCompletable { transferFile ->
                    // once cancelled, the remaining files are not transferred
                    if(cancelled) Completable.complete() else
                    transferFileUseCase.transfer(type, transferFile)
                        .andThen(CompletableSource { emitter ->
                            // progress is counted and shown on the UI thread after each file
                            ThreadUtils.runOnUiThread {
                                // With 3 files, after the second transfer completes count becomes
                                // 2 and the label is formatted with (2, 3).
                                count++
                                view.updateProgress(
                                    count,
                                    String.format(view.getString(R.string.bookapp_progress_bar_progress_format), count, transferFiles.size)
                                )
                                // The inner completable finishes only after the UI update has run,
                                // so the whole stream cannot complete before the last progress
                                // step is shown.
                                emitter.onComplete()
                            }
                        })
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                            // The reload is broadcast before the result and only on success; this
                            // also happens when cancel skipped some files, since skipped files
                            // complete at once.
                            sendReloadBroadcast()
                            sendResult()
                            view.closeDialog()
                    },
                    { e ->
                        LogUtils.printError(e)
                        // On failure the error is logged and the caller still receives RESULT_OK,
                        // but no reload is broadcast.
                        sendResult()
                        view.closeDialog()
                    }
                )
        )
    }

    private fun sendReloadBroadcast() {
        val intent = Intent("BROADCAST_ALL_FRAGMENT_RELOAD");
        // With no context, the broadcast is skipped without any error.
        view.getContext()?.sendBroadcast(intent)
    }

    private fun sendResult() {
        // The value is always Activity.RESULT_OK, so the caller can't tell success, failure and
        // cancel apart from it.
        val result = bundleOf(
            "result_key_move_to_mnh_file_result" to Activity.RESULT_OK
        )
        view.sendFragmentResult(
            "request_key_move_to_mnh_file",
            result
        )
    }


    companion object {

    }
}
