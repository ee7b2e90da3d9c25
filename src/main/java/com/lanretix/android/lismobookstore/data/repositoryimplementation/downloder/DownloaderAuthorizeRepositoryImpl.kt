/*
 * Clears local download and DRM state and requests DRM download data from the API, as a singleton
 * whose collaborators are set by init. forceLocalDeAuthorize runs its steps in order on the RxJava
 * io scheduler. It optionally resets statuses and broadcasts an abort, pauses briefly, deletes the
 * local content directory, then optionally restarts the DRM manager. getDownloadContentsSrvcDrmid
 * maps its boolean flags onto the API call and returns the resulting Single.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder

import android.content.Context
import android.content.Intent

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetDownloadContentsSrvcDrmidResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.DrmRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl

import app.repository.BookStoreApi
import app.repository.DrmController
import app.repository.DrmLicenseApi
import app.repository.StorageFileManager

import app.util.LogUtils

import io.reactivex.rxjava3.schedulers.Schedulers

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

import app.constant.ContentDirectory

/**
 * downloder Repositories Implementation
 *
 */
object DownloaderAuthorizeRepositoryImpl : BaseApiRepository(), DrmLicenseApi {

    /**
     * Both stay null until init runs; until then every safe call through them is skipped.
     */
    private var drmRepository: DrmController? = null
    private var fileRepository: StorageFileManager? = null

    /**
     * Passes dao and api to the base repository; the DRM and file collaborators default to the
     * app's own implementations but can be replaced.
     */
    fun init(dao: Dao, api: BookStoreApi, drmRepository: DrmController = DrmRepositoryImpl, fileRepository: StorageFileManager = FileRepositoryImpl) {
        super.init(dao, api)
        this.drmRepository = drmRepository
        this.fileRepository = fileRepository
    }

    /**
     * localDElicenseÅ®çs
     * @param context context
     * @param isStopDownload true:É_âEÉçÅ[ÉhíÜé~ false:³í
     * @param shouldReInitializing true:è⁄ç◊èâä˙âªÇ¢ÇƒǒÀ ån false:èâä˙âªÇµÇ»ǒÀ
     */
    override fun forceLocalDeAuthorize(context: Context, isStopDownload: Boolean, shouldReInitializing: Boolean): Completable =
        Completable.create {
            if (isStopDownload) {
                // items in DOWNLOAD (1) and WAIT (0) status go back to NORMAL (5)
                dao?.updateDownloadStatus(1, 5)
                dao?.updateDownloadStatus(0, 5)
                // The abort broadcast goes out only when isStopDownload is true; otherwise stored
                // statuses are left untouched.
                context.sendBroadcast(Intent("BROADCAST_DL_ABORT_ALL"))
            }
            try {
                // A 100 ms pause before deletion; an interruption is only logged and the remaining
                // steps still run.
                Thread.sleep(100)
            } catch (e: InterruptedException) {
                LogUtils.printError(e)
            }

            // ÉçÅ[ÉJÉãÉtÉ@ÉCÉãçÌèú
            fileRepository?.deleteFile("${context.applicationInfo.dataDir}${ContentDirectory.CONTENTFILE_STR_DIR.path}")

            // è⁄ç◊èâä˙âª
            if (shouldReInitializing) {
                // Runs only when shouldReInitializing is true; the log line then reports whether
                // the manager is activated afterwards.
                drmRepository?.restartDrmManager()
                LogUtils.logMessage("forceLocalDeAuthorize after isActivated = ${drmRepository?.isActivated()}")
            }
            // Completion is signalled even when a collaborator is null; an exception thrown inside
            // this block reaches subscribers as onError instead.
            it.onComplete()
        }.subscribeOn(Schedulers.io())

    /**
     * isSample selects SAMPLE or PRODUCT for the sample flag, while the magazine flag is always
     * TARGET; sessionId comes from the base repository.
     */
    override fun getDownloadContentsSrvcDrmid(aid: String, deviceId: String, isSample: Boolean, shouldDownloadTrace: Boolean, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<GetDownloadContentsSrvcDrmidResponse> {
        // With no API set, this returns a failing Single carrying ServerApiException with code 16384
        // instead of null.
        return getApi()?.getDownloadContentsSrvcDrmid(
            sessionId,
            aid,
            if (isSample) ApiServiceEntity.SampleFlag.SAMPLE else ApiServiceEntity.SampleFlag.PRODUCT,
            deviceId,
            ApiServiceEntity.MagazineFlag.TARGET,
            shouldDownloadTrace,
            firebaseParam
        ) ?: Single.error(ServerApiException(CoreApiResponse(), 16384))
    }
}
