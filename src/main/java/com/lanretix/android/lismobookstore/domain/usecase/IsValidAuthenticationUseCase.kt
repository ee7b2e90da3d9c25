/*
 * Decides whether the DRM authentication held on the device is still good, and asks the server
 * when it is not. isValidAuthentication first reads the cached authentication file through
 * createAuthenticationStatus. A file valid at the current time gives Authorized with no network
 * call. Otherwise fetchAndRefreshAuthentication sends the DRM manager device id to the terminal
 * API and acts on the answer: it rewrites the file, resets downloads and the DRM manager, or falls
 * back to the cached file. The other public methods pass through to the storage, DRM and viewer
 * collaborators, each inside its own named trace.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import android.content.Context
import app.model.AuthenticationFile
import app.model.DownloadItem
import app.repository.DownloadRepository
import app.repository.DrmController
import app.repository.PerformanceTracer
import app.repository.StorageFileManager
import app.repository.TerminalDrmApi
import app.repository.ViewerController
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.core.Single

class IsValidAuthenticationUseCase(
    private val fileRepository: StorageFileManager,
    private val drmRepository: DrmController,
    private val downloadListRepository: DownloadRepository,
    private val apiTerminalListDrmidAplRepository: TerminalDrmApi,
    private val broadcastRepository: ViewerController,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {
    /**
     * Not injected: every instance traces through the same PerformanceMonitoringRepositoryImpl
     * object.
     */
    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    /**
     * The three outcomes of an authentication check; ConnectionError carries the result code and,
     * optionally, the cause.
     */
    sealed class Result {
        data class ConnectionError(val resultCode: Int, val throwable: Throwable? = null) : Result()
        object RestartRequired : Result()
        object Authorized : Result()
    }

    fun getAuthenticationFilePath(): String {
        performanceMonitoringRepository.startTrace("IsValidAuthenticationUseCase#getDrmLicenseFilePath")
        // also hands back the path unchanged and stops the trace only after the repository has
        // produced it.
        return fileRepository.getAuthenticationFilePath().also {
            performanceMonitoringRepository.stopTrace("IsValidAuthenticationUseCase#getDrmLicenseFilePath")
        }
    }

    fun getDrmServiceId(): String {
        performanceMonitoringRepository.startTrace("IsValidAuthenticationUseCase#getDrmServiceId")
        return drmRepository.getDrmManagerDeviceId().also {
            performanceMonitoringRepository.stopTrace("IsValidAuthenticationUseCase#getDrmServiceId")
        }
    }

    fun isAuthorized(): Boolean {
        performanceMonitoringRepository.startTrace("IsValidAuthenticationUseCase#isAuthorized")
        return drmRepository.isActivated.also {
            performanceMonitoringRepository.stopTrace("IsValidAuthenticationUseCase#isAuthorized")
        }
    }

    fun isValidAuthentication(context: Context): Single<Result> {
        firebaseParam.setCallMethod("IsValidAuthenticationUseCase", "isValidAuthentication", 45)
        // A valid cached file short-circuits to Authorized; otherwise the server is asked, and the
        // cached file (possibly null) is passed along for the fallback.
        return performanceMonitoringRepository.monitorSingle("IsValidAuthenticationUseCase#isValidAuthentication") {
            createAuthenticationStatus()
                .flatMap { (isValidDrm, authenticationFile) ->
                    if (isValidDrm) {
                        Single.just(Result.Authorized)
                    } else {
                        fetchAndRefreshAuthentication(authenticationFile, context)
                    }
                }
        }
    }

    private fun fetchAndRefreshAuthentication(
        authenticationFile: AuthenticationFile?,
        context: Context
    ): Single<Result> {
        val drmServiceId = drmRepository.getDrmManagerDeviceId()
        return apiTerminalListDrmidAplRepository.fetchTerminalListDrmidApl(
            drmServiceId,
            firebaseParam
        ).map { result ->
            when {
                // Success restarts the validity window: the file is replaced with the current time
                // and an error count of zero.
                result == Result.Authorized -> {
                    fileRepository.overwriteAuthenticationFile(
                        AuthenticationFile(localDate = System.currentTimeMillis(), errorCount = 0)
                    )
                }

                result == Result.RestartRequired -> {
                    resetDownloadsAndDrm()
                }

                // A failed request still counts as Authorized when the cached file is usable now;
                // with no file, or one not usable, the ConnectionError is passed on.
                result is Result.ConnectionError -> {
                    val time = System.currentTimeMillis()
                    if (authenticationFile?.isUsableAt(time) == true) {
                        // return@map leaves only the map lambda and replaces the server result;
                        // the file is not rewritten in this case.
                        return@map Result.Authorized
                    }
                }
            }
            // For Authorized and RestartRequired, the server result itself is emitted after its
            // side effect has run.
            result
        }
    }

    private fun createAuthenticationStatus(): Single<Pair<Boolean, AuthenticationFile?>> {
        // Single.create defers the file read until subscription, so the timestamp and the file
        // reflect the moment the check runs.
        return Single.create { emitter ->
            val currentTime = System.currentTimeMillis()
            val authenticationFile = fileRepository.getAuthenticationFile()
            if (authenticationFile?.isValidAt(currentTime) == true) {
                if (!authenticationFile.isStaleAt(currentTime)) {
                    authenticationFile.incrementErrorCount()
                    fileRepository.overwriteAuthenticationFile(authenticationFile)
                }
                emitter.onSuccess(true to authenticationFile)
            } else {
                // A null file, or one not valid now, emits false together with whatever was read,
                // so the caller can still fall back to it.
                emitter.onSuccess(false to authenticationFile)
            }
        }
    }

    /**
     * Forwards the three codes unchanged to the viewer controller.
     */
    fun showErrorDialogOnViewer(moduleCode: Int, drmCode: Int, sentaiCode: Int) {
        performanceMonitoringRepository.startTrace("IsValidAuthenticationUseCase#showErrorDialogOnViewer")
        broadcastRepository.showErrorDialogFromViewer(
            moduleCode,
            drmCode,
            sentaiCode
        )
        performanceMonitoringRepository.stopTrace("IsValidAuthenticationUseCase#showErrorDialogOnViewer")
    }

    /**
     * Waiting and running downloads are reset and stopped. The authentication file is deleted
     * before the DRM manager restarts, so the next check finds no file and goes to the server.
     */
    private fun resetDownloadsAndDrm() {
        downloadListRepository.updateDownloadStatusNoneAtOnce(DownloadItem.DownloadState.WAIT)
        downloadListRepository.updateDownloadStatusNoneAtOnce(DownloadItem.DownloadState.DOWNLOAD)
        broadcastRepository.stopAllDownload()
        fileRepository.deleteAuthenticationFile()
        drmRepository.restartDrmManager()
    }

    companion object
}
