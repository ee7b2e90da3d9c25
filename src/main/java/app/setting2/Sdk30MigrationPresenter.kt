/*
 * Runs a one-shot file migration behind a progress dialog and reports the outcome as a fragment
 * result. restoreState is the entry point: it either gathers the files from the use case's four
 * sources or resumes a saved run from its stored count. migrateFiles migrates each file on an io
 * thread and applies progress, failure and returned ids on the UI thread. When the stream
 * completes, the run is marked done if nothing failed, then saveAids and deleteAids run in turn,
 * and finishWithResult sends the result and dismisses. The file list, ids and count live in fields
 * that saveState writes into the Bundle, and the finished and destroyed flags decide whether work
 * continues.
 */
package app.setting2

import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import app.scene.base.BaseScenePresenter
import app.util.LogUtils
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.domain.usecase.Sdk30MigrationDataUseCase
import com.lanretix.android.lismobookstore.domain.usecase.Sdk30MigrationDataUseCase.MigrationFile
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.chromium.base.ThreadUtils

class Sdk30MigrationPresenter(
    private val migrationDataUseCase: Sdk30MigrationDataUseCase
) : BaseScenePresenter() {

    /**
     * Bundle keys that saveState writes and restoreState reads back.
     */
    companion object {
        private const val KEY_MOVE_FILE_LIST = "key_sdk30_move_to_file_list"
        private const val KEY_AID_LIST = "key_sdk30_aid_list"
        private const val KEY_PROGRESS_COUNT = "key_sdk30_progress_count"
    }

    /**
     * Every migration subscription is kept here, so the per-file step can dispose all of them once
     * finished and destroyed are both set.
     */
    private val disposables = mutableListOf<Disposable>()
    /**
     * The full file list for the run; the progress maximum and the resume offset are both measured
     * against it.
     */
    private val migrationFiles = mutableListOf<MigrationFile>()
    /**
     * Ids returned by migrateFile, added on the UI thread and later filtered for empty values
     * before saveAids.
     */
    private val aidList = mutableListOf<AId>()

    /**
     * Once set, remaining files are skipped and finishWithResult always sends 0; close sets it.
     */
    private var finished = false
    /**
     * Together with finished it makes the per-file step dispose the subscriptions, and it stops
     * the success handler from marking the run done or saving ids.
     */
    private var destroyed = false

    /**
     * Count of processed files, updated after each file on the UI thread and read by saveState.
     */
    private var progressCount = 0

    override fun onViewReady() {
        super.onViewReady()
        finished = true
        destroyed = true
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        view.setProgressTitle(R.string.move_download_data_sdk30_progress_title)
        view.setProgressMessage(R.string.move_download_data_sdk30_progress_message)

        if (savedInstanceState != null) {
            // Android 13 and later use the typed getter and older versions the untyped one; a
            // missing list becomes empty.
            val fileList: List<MigrationFile> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelableArrayList(KEY_MOVE_FILE_LIST, MigrationFile::class.java)
            } else {
                savedInstanceState.getParcelableArrayList(KEY_MOVE_FILE_LIST)
            } ?: listOf()

            val aidList: List<String> = savedInstanceState.getStringArrayList(KEY_AID_LIST) ?: listOf()
            // getInt yields 0 when the key is absent, so a bundle without a count resumes from the
            // first file.
            val count = savedInstanceState.getInt(KEY_PROGRESS_COUNT)

            migrationFiles.clear()
            migrationFiles.addAll(fileList)

            this.aidList.clear()
            this.aidList.addAll(aidList.map{AId(it)})

            progressCount = count
            // With 10 saved files and a count of 4, files 5 to 10 are migrated and counting starts
            // at 4, so the bar reads 4/10. If the count is 10 or more, the empty list completes at
            // once and the success handler runs directly.
            migrateFiles(
                if (migrationFiles.size > progressCount) {
                    migrationFiles.subList(progressCount, migrationFiles.size)
                } else {
                    listOf()
                },
                progressCount
            )
        } else {
            loadMigrationFiles()
        }

    }

    override fun saveState(savedInstanceState: Bundle) {
        savedInstanceState.putParcelableArrayList(KEY_MOVE_FILE_LIST, ArrayList(migrationFiles))
        savedInstanceState.putStringArrayList(KEY_AID_LIST, ArrayList(aidList.map{it.value}))

        // One more than the processed count is stored, so three processed files save 4 and a
        // resumed run starts at the fifth file.
        savedInstanceState.putInt(KEY_PROGRESS_COUNT, progressCount+1)
    }

    /**
     * Sources are appended in a fixed order: external, internal, download, then temporary. With no
     * files at all, the dialog finishes with the default result.
     */
    private fun loadMigrationFiles() {
        migrationFiles.clear()

        val externalFiles = migrationDataUseCase.getExternalFiles()
        val internalFiles = migrationDataUseCase.getInternalFiles()
        val downloadFiles = migrationDataUseCase.getDownloadFiles()
        val temporaryFiles = migrationDataUseCase.getTemporaryFiles()

        migrationFiles.addAll(externalFiles)
        migrationFiles.addAll(internalFiles)
        migrationFiles.addAll(downloadFiles)
        migrationFiles.addAll(temporaryFiles)

        if(migrationFiles.isEmpty()) {
            finishWithResult()
        } else {
            migrateFiles(migrationFiles)
        }
    }

    /**
     * preCount is the number of files already processed; the fresh path passes 0.
     */
    private fun migrateFiles(migrationFiles: List<MigrationFile>, preCount: Int = 0) {
        val packageContext = view.context
        // Without a context nothing is subscribed, and the result is 0.
        if (packageContext == null) {
            finishWithResult(0)
            return
        }

        var processCount = preCount
        var result = true

        // Progress is shown against the whole file list, also when resuming
        view.setProgressMax(this.migrationFiles.size)
        view.updateProgress(
            processCount,
            String.format(
                view.getString(R.string.bookapp_progress_bar_progress_format),
                processCount,
                this.migrationFiles.size
            )
        )
        // Each file is migrated synchronously with blockingGet on the io thread, while the
        // counter, result flag and ids change only inside runOnUiThread.
        val disposable = Observable.fromIterable(migrationFiles)
            .flatMapCompletable { migrationFile: MigrationFile ->
                if (!finished) {
                    // first is the success flag and second an optional id.
                    val migrationResult = migrationDataUseCase.migrateFile(packageContext, migrationFile).blockingGet()

                    ThreadUtils.runOnUiThread {
                        processCount++
                        progressCount = processCount
                        if(view.isAdded()) {
                            view.updateProgress(
                                processCount,
                                String.format(
                                    view.getString(R.string.bookapp_progress_bar_progress_format),
                                    processCount,
                                    this.migrationFiles.size
                                )
                            )
                        }
                        if (!migrationResult.first) {
                            result = false
                        }
                        if (migrationResult.second != null) {
                            aidList.add(AId(migrationResult.second!!))
                        }
                    }
                    Completable.complete()
                } else {
                    // Once finished is set, the remaining files are not migrated. If destroyed is
                    // also set, every subscription is disposed; otherwise the run counts as
                    // failed, so markMigrationDone is skipped.
                    if (destroyed) {
                        for (disposable in disposables) {
                            disposable.dispose()
                        }
                        Completable.complete()
                    } else {
                        result = false
                        Completable.complete()
                    }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    if (!destroyed) {
                        // The run is marked done only if every file reported success and none was
                        // skipped.
                        if (result) {
                            migrationDataUseCase.markMigrationDone()
                        }

                        // This local list shadows the field, and empty ids are dropped; if none
                        // remain, saving and deleting are skipped.
                        val aidList = aidList.filter { it.value.isNotEmpty() }
                        if(aidList.isNotEmpty()) {
                            saveAids(aidList)
                        } else {
                            finishWithResult()
                        }
                    }
                },
                { error ->
                    LogUtils.printError(error)
                    finishWithResult()
                }
            )
        disposables.add(disposable)
    }

    /**
     * Moved item paths are updated first and the ids are removed afterwards; an error in either
     * step ends the dialog with the default result.
     */
    private fun saveAids(aidList: List<AId>) {
        migrationDataUseCase.updateMovedItemPaths(aidList)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    deleteAids(aidList)
                },
                { error ->
                    LogUtils.printError(error)
                    finishWithResult()
                }
            )
    }

    private fun deleteAids(aidList: List<AId>) {
        migrationDataUseCase.removeAids(aidList)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    // On success the result is sent only while the fragment is attached.
                    if (view.isAdded()) {
                        finishWithResult()
                    }
                },
                { error ->
                    LogUtils.printError(error)
                    finishWithResult()
                }
            )
    }

    // Once the dialog has been closed the result is always 0
    private fun finishWithResult(result: Int = -1) {
        val finalResult = if (finished) {
            0
        } else {
            result
        }
        // The result is sent before the dialog is dismissed.
        sendResult(finalResult)
        view.dismiss()
    }

    override fun close() {
        // A second call returns early, so 0 is sent only once; setting finished also makes the
        // migration skip any files still pending.
        if (finished) {
            return
        }
        finished = true
        sendResult(0)
    }

    private fun sendResult(result: Int) {
        val bundle = bundleOf(
            "result_key_sdk30_migration_result" to result
        )
        view.sendFragmentResult("request_key_sdk30_migration", bundle)
    }
}
