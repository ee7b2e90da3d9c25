/*
 * Runs the migration as one Single on the io scheduler. It gathers four file lists, migrates them
 * in order with a blocking wait on each, relinks the returned aids, and reports the outcome on the
 * main thread. Progress is posted from the worker once per file, and the outcome arrives once
 * through one of the two subscribe branches.
 */
package app.usecase

import android.content.Context
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileIORepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh.external.SyncMnhCommonRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.Sdk30MigrationDataUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Android 11 (SDK 30) のストレージ移行を画面なしで実行する
 *
 * Moves every file that Sdk30MigrationDataUseCase finds, one at a time, then points the moved
 * books' items at their new place. A failed file fails the whole run with message code C0020.
 */
class Sdk30MigrationUseCase(
    private val context: Context,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) : MigrationUseCase {

    private val dataUseCase = Sdk30MigrationDataUseCase(
        Sdk30StorageCheckUseCase(PreferenceRepositoryImpl, StorageRepositoryImpl, FileIORepositoryImpl),
        StorageRepositoryImpl,
        FileIORepositoryImpl,
        SyncMnhCommonRepositoryImpl,
        PreferenceRepositoryImpl
    )

    override fun execute(callback: MigrationUseCase.Callback, force: Boolean) {
        firebaseParam.setCallMethod("Sdk30MigrationUseCase", "execute", 0)
        // Without force, a dialog state of 0 means nothing is left to move, so the run succeeds at
        // once with an empty code and no worker starts. States 1 and 2 both go on.
        if (!force && !Sdk30CheckMigrationConfirmUseCase(PreferenceRepositoryImpl).isMigrationRequired()) {
            callback.onComplete(true, "", false, null)
            return
        }
        Single.fromCallable {
            // The list runs external, internal, download, then temporary, which is also the order
            // of the progress numbers.
            val files = dataUseCase.getExternalFiles() + dataUseCase.getInternalFiles() +
                dataUseCase.getDownloadFiles() + dataUseCase.getTemporaryFiles()
            var success = true
            val aids = mutableListOf<AId>()
            files.forEachIndexed { index, file ->
                val (moved, aid) = dataUseCase.migrateFile(context, file).blockingGet()
                if (!moved) success = false
                aid?.let { aids.add(AId(it)) }
                // Each file posts its own progress; with 10 files the third posts (3, 10) and the
                // last posts (10, 10).
                AndroidSchedulers.mainThread().scheduleDirect { callback.onProgress(index + 1, files.size) }
            }
            // This is skipped when no file returned an aid, so an empty file list completes with
            // success true and no database work.
            if (aids.isNotEmpty()) {
                dataUseCase.updateMovedItemPaths(aids).andThen(dataUseCase.removeAids(aids)).blockingAwait()
            }
            // A run with any failed file leaves the done mark unset.
            if (success) dataUseCase.markMigrationDone()
            success
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { success -> callback.onComplete(success, if (success) "" else MESSAGE_CODE_FAILED, false, null) },
                { e -> callback.onComplete(false, MESSAGE_CODE_FAILED, false, e) }
            )
    }

    companion object {
        /**
         * Sent both when a file was not moved and when the Single fails with an error.
         */
        private const val MESSAGE_CODE_FAILED = "C0020"
    }
}
