package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloadStatus
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter

/**
 * Moves entries from the old download status to the new one, with error details when both codes are given.
 * @see DownloadUseCase.updateDownloadStatus
 */
class StatusUpdateAction(
    private val oldStatus: DownloadStatus,
    private val newStatus: DownloadStatus,
    private val errorCode: Int?,
    private val apiCode: Int?,
    private val extMessage: String?,
    private val useCase: DownloadUseCase
) : () -> Completable {
    override fun invoke(): Completable {
        LogUtils.logMessage("DownloadUseCase#updateDownloadStatus old:$oldStatus, new:$newStatus, errorCode:$errorCode, apiCode:$apiCode, extMessage:$extMessage")
        // The database update runs only on subscription. Only the log line happens when invoke is
        // called.
        return Completable.create { emitter -> updateStatusInDb(errorCode, apiCode, useCase, oldStatus, newStatus, extMessage, emitter) }
    }

    private fun updateStatusInDb(
        errorCode: Int?,
        apiCode: Int?,
        useCase: DownloadUseCase,
        oldStatus: DownloadStatus,
        newStatus: DownloadStatus,
        extMessage: String?,
        emitter: CompletableEmitter
    ) {
        // Error details are stored only when both codes are present (a missing message is stored
        // empty). If either code is null, extMessage is also dropped and only the status changes.
        if (errorCode != null && apiCode != null) {
            useCase.downloaderDownloadRepository
                .updateDownloadStatus(
                    oldStatus.value,
                    newStatus.value,
                    errorCode,
                    apiCode,
                    extMessage ?: ""
                )
        } else {
            useCase.downloaderDownloadRepository
                .updateDownloadStatus(
                    oldStatus.value,
                    newStatus.value
                )
        }
        // Completion is signalled only after the repository update returns.
        emitter.onComplete()
    }
}
