/*
 * Declares the download work for one book item and the controls on a running download.
 * updateLicense, executeDownload and downloadExec each take the download-list and item entities
 * plus an analytics parameter object, and report through Single. The first two also take the
 * DownloadInfo, a progress listener and a caller-supplied current Date, and emit a DownloadResult.
 * downloadExec instead takes the device id, a retry count and a trace switch. Folder preparation
 * reports only completion or error, while the abort flag and progress value are plain setters with
 * no result.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DownloadListEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderRepositoryImpl.DownloadInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderRepositoryImpl.DownloadProgressListener
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import app.constant.DownloadMode
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import kotlin.Pair

interface DownloaderRepository {

    /**
     * current is passed in by the caller, so the method does not pick the time itself.
     */
    fun updateLicense(info: DownloadInfo, itemEntity: ItemEntity, downloadEntity: DownloadListEntity, progressListener: DownloadProgressListener.ProgressListener, current: java.util.Date, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<@JvmSuppressWildcards DownloadResult>

    /**
     * Same arguments and result type as updateLicense.
     */
    fun executeDownload(info: DownloadInfo, itemEntity: ItemEntity, downloadEntity: DownloadListEntity, progressListener: DownloadProgressListener.ProgressListener, current: java.util.Date, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<@JvmSuppressWildcards DownloadResult>

    /**
     * Emits a Pair pairing the DownloadMode with its DownloadInfo. The caller supplies retryCount
     * and the trace switch.
     */
    fun downloadExec(deviceId: String, downloadEntity: DownloadListEntity, itemEntity: ItemEntity, retryCount: Int, shouldDownloadTrace: Boolean, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<@JvmSuppressWildcards Pair<DownloadMode, DownloadInfo>>

    fun createFolderBeforeDownload(): Completable

    /**
     * Returns nothing, so the caller is not told whether the abort took effect.
     */
    fun setAbortFlag(isAbort: Boolean)

    /**
     * progress is a plain Int, and the interface sets no range on it.
     */
    fun changeCurrentDownloadItemProgress(progress: Int)
}
