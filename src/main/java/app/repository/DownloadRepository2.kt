package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DownloadListEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderRepositoryImpl.DownloadInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderRepositoryImpl.DownloadProgressListener
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import enumtype.DownloadMode
import jb.b_2
import jb.v_2
import qc.p_2

interface DownloadRepository2 {

    fun updateLicense(info: DownloadInfo?, itemEntity: ItemEntity, downloadEntity: DownloadListEntity, progressListener: DownloadProgressListener.ProgressListener, current: java.util.Date, firebaseParam: FirebaseEventParameterRepositoryImpl): v_2<@JvmSuppressWildcards DownloadResult?>

    /**
     * Same arguments and result type as updateLicense.
     */
    fun executeDownload(info: DownloadInfo?, itemEntity: ItemEntity, downloadEntity: DownloadListEntity, progressListener: DownloadProgressListener.ProgressListener, current: java.util.Date, firebaseParam: FirebaseEventParameterRepositoryImpl): v_2<@JvmSuppressWildcards DownloadResult?>

    /**
     * Emits a p_2 pairing the DownloadMode with its DownloadInfo. The caller supplies retryCount
     * and the trace switch.
     */
    fun downloadExec(deviceId: String, downloadEntity: DownloadListEntity, itemEntity: ItemEntity, retryCount: Int, shouldDownloadTrace: Boolean, firebaseParam: FirebaseEventParameterRepositoryImpl): v_2<@JvmSuppressWildcards p_2<DownloadMode, DownloadInfo>>

    fun createFolderBeforeDownload(): b_2

    fun setAbortFlag(isAbort: Boolean)

    fun changeCurrentDownloadItemProgress(progress: Int)
}
