/*
 * Keeps a single DrmService in a process-wide object and forwards each DrmController call to it,
 * so callers work against the interface without holding the service. The service stays null until
 * init stores it, and a later init replaces it. Nullable results are turned into fixed defaults at
 * this layer, so callers never see a null service.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import android.annotation.SuppressLint
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.draratro.jp.DrmManager.DrmListener
import com.draratro.jp.DrmManager.LicenseInfo
import app.constant.DrmInitStatus
import io.reactivex.rxjava3.core.Single
import app.model.BookItem
import app.repository.DrmController
import app.repository.DrmService

/**
 * Every call delegates to the service given to init. Before init, each call returns a fallback:
 * false, ERROR, an empty string, -1, an empty list, null, or Single.error(Throwable()).
 */
@SuppressLint("staticFieldLeak")
object DrmRepositoryImpl : DrmController {

    /**
     * Null until init; every member reads it through a safe call, so an absent service
     * short-circuits to the fallback.
     */
    private var drmManagerRepository: DrmService? = null

    fun init(drmManagerRepository: DrmService) {
        this.drmManagerRepository = drmManagerRepository
    }

    override fun getDeviceId(): String? = drmManagerRepository?.deviceId

    /**
     * Comparing with true maps both a null service and a false flag to false.
     */
    override fun isInitialized(): Boolean = drmManagerRepository?.isInitialized == true

    override fun initializeDrmManager(): Boolean =
        drmManagerRepository?.initializeDrmManager() == true

    override fun restartDrmManager() {
        drmManagerRepository?.restartDrmManager()
    }

    override fun getDrmInitStatus(): DrmInitStatus =
        drmManagerRepository?.drmInitStatus ?: DrmInitStatus.ERROR

    /**
     * Unlike getDeviceId, which reads the deviceId property and may return null, this calls a
     * service method and never returns null.
     */
    override fun getDrmManagerDeviceId(): String = drmManagerRepository?.getDrmManagerDeviceId() ?: ""

    /**
     * Only the missing-service case gets a default; any exception the service throws passes
     * through to the caller.
     */
    @Throws(Exception::class)
    override fun isActivated(): Boolean = drmManagerRepository?.isActivated() == true

    override fun getIsDrmActivatedResult(): Boolean =
        drmManagerRepository?.getIsDrmActivatedResult() == true

    /**
     * Before init, subscribers receive onError with a Throwable that has no message, not a result
     * pair.
     */
    override fun getDrmAuthorizeResult(
        mbbs: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Pair<Int, Int>> =
        drmManagerRepository?.getDrmAuthorizeResult(mbbs, firebaseParam) ?: Single.error(Throwable())

    override fun getDrmDeAuthorizeResult(
        mbbs: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Pair<Int, Int>> =
        drmManagerRepository?.getDrmDeAuthorizeResult(mbbs, firebaseParam) ?: Single.error(Throwable())

    @Throws(Exception::class)
    override fun download(
        mbbs: String?,
        contentPath: String?,
        limitSize: Long,
        userData: String?,
        fileName: String?,
        listener: DrmListener?,
        async: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Int = drmManagerRepository?.download(
        mbbs,
        contentPath,
        limitSize,
        userData,
        fileName,
        listener,
        async,
        firebaseParam
    ) ?: -1

    override fun getLicenseList(item: BookItem): List<Entities.LicenseEntity> {
        return drmManagerRepository?.getLicenseList(item) ?: emptyList()
    }

    override fun getLastError(): String = drmManagerRepository?.lastError ?: ""

    override fun getContentUpdateDate(mbbs: String): String =
        drmManagerRepository?.getContentUpdateDate(mbbs) ?: ""

    /**
     * Not an override, so callers must reach it through this object rather than the DrmController
     * interface.
     */
    fun getLicenseInfo(filePath: String): Array<LicenseInfo>? =
        drmManagerRepository?.getLicenseInfo(filePath)
}
