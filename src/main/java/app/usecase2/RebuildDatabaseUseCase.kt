/*
 * Moves legacy database files into the current database location when a non-empty legacy file
 * exists, then sets a preference flag. The move runs inside a Completable when it is subscribed
 * to. When nothing is moved, the flag is left as it was.
 */
package app.usecase2

import android.app.Application
import app.preference.PreferenceKeys
import app.repository.PreferenceStore
import app.repository.StorageFileManager
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable

/**
 * データベースを再ビルドする
 *
 * 移動のみしているので、常に完了する。
 */
class RebuildDatabaseUseCase(
    private val preferenceRepository: PreferenceStore,
    private val fileRepository: StorageFileManager,
) {

    fun createRebuildCompletable(application: Application): Completable {
        return Completable.create {
            LogUtils.logMessage("RebuildDatabaseUseCase#rebuildDatabase()")
            moveLegacyDatabaseFiles(application)
            // Completion is reached only if the move returns normally; Completable.create turns a
            // thrown exception into an error signal.
            it.onComplete()
        }
    }

    internal fun moveLegacyDatabaseFiles(application: Application) {
        // 移動先の DB ファイル
        val newDb = application.getDatabasePath("lismobookstore.db")
        val newDbJournal = application.getDatabasePath("lismobookstore.db-journal")
        // 移動元の DB ファイル
        val oldDb = application.getDatabasePath("lismobookstore2.db")
        val oldDbJournal = application.getDatabasePath("lismobookstore2.db-journal")

        val oldDbPath = oldDb.absolutePath

        // Both conditions are evaluated, because `and` does not short-circuit; an empty legacy
        // file is left in place and the current files are not touched.
        if (fileRepository.isFileExist(oldDbPath) and (oldDb.length() > 0)) {
            // 移動先の DB ファイルを削除する
            fileRepository.deleteFile(newDb.absolutePath)
            fileRepository.deleteFile(newDbJournal.absolutePath)

            // 古い DB を新しい DB の場所へ移動する
            fileRepository.moveFile(oldDb.absolutePath, newDb.absolutePath)
            fileRepository.moveFile(oldDbJournal.absolutePath, newDbJournal.absolutePath)

            // 移行成功のフラグを ON
            preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_NAME_REBUILD_DATABASE, true)
        }
    }
}
