/*
 * Deletes leftover download cache files in one pass, then sets a preference flag so later calls
 * return at once. deleteDownloadCache fetches the download list and treats a failed fetch as an
 * empty list. It passes the list to removeCacheFiles, which looks up files through FileManager for
 * each folder, deletes them and finally sets the flag. The returned Single emits true both when
 * the flag was already set and after a deletion pass.
 */
package app.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.preference.PreferenceKeys
import io.reactivex.rxjava3.core.Single
import app.model.DownloadItem
import app.repository.DownloadRepository
import app.repository.FileManager
import app.repository.PerformanceTracer
import app.repository.PreferenceStore

/**
 * ダウンロードのキャッシュのファイルの削除
 */
class DeleteDownloadCacheUseCase(
    private val preferenceRepository: PreferenceStore,
    private val downloadListRepository: DownloadRepository,
    private val fileIORepository: FileManager
) {

    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun deleteDownloadCache(): Single<Boolean> {
        return performanceMonitoringRepository.monitorSingle("DeleteDownloadCacheUseCase#deleteDownloadCache") {
            // すべてのダウンロードキャッシュがすでに削除済みか
            if (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_NAME_NEED_DELETE_ALL_DOWNLOAD_CACHE)) {
                // Flag already true: there is no list fetch or file access, and true is emitted
                // immediately.
                return@monitorSingle Single.just(true)
            } else {
                // ダウンロードリストの取得
                return@monitorSingle downloadListRepository.getDownloadList()
                    // エラー時は空のリストで続行する
                    .onErrorResumeNext {
                        // Swallowing the error still runs removeCacheFiles with an empty list and
                        // sets the flag, so a failed fetch still counts as done.
                        return@onErrorResumeNext Single.just(emptyList<DownloadItem>())
                    }
                    .flatMap { list ->
                        Single.create { emitter ->
                            removeCacheFiles(downloadList = list)
                            // True is emitted only after removeCacheFiles returns. An exception
                            // thrown inside Single.create is delivered as an error instead, and
                            // the flag stays unset.
                            emitter.onSuccess(true)
                        }
                    }
            }
        }
    }

    private fun removeCacheFiles(downloadList: List<DownloadItem>) {
        // cache フォルダの削除
        fileIORepository.removeFiles(
            files = fileIORepository.findFilesInternal(
                "/LISMO/book",
                downloadList,
                "cache", "part"
            )
        )
        // Same internal lookup for the work folder.
        fileIORepository.removeFiles(
            files = fileIORepository.findFilesInternal(
                "/LISMO/work",
                downloadList,
                "cache", "part"
            )
        )
        // MNH の削除
        fileIORepository.removeFiles(
            files = fileIORepository.findFilesExternal(
                "LISMO/book",
                downloadList,
                "tmp_mnh"
            )
        )
        // The flag below is set only after all four removal calls return, so a throw in any of
        // them leaves it unset and the next call repeats the whole pass.
        fileIORepository.removeFiles(
            files = fileIORepository.findFilesExternal(
                "LISMO/work",
                downloadList,
                "tmp_mnh"
            )
        )
        // データの保存
        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_NAME_NEED_DELETE_ALL_DOWNLOAD_CACHE, true)
    }

}
