/*
 * Turns a queued download entry paired with its item into one DownloadResult. The mode picks
 * either the full download or the license update on the downloader repository.
 * ForceOpenResetAction then clears the repository's force-open id if it points at this item, and
 * AidMatchItemLookup swaps in the item that matches the result's aid.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DownloadListEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderRepositoryImpl.DownloadInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.DownloaderRepositoryImpl.DownloadProgressListener
import app.repository.DownloadResult
import io.reactivex.rxjava3.core.SingleSource
import app.constant.DownloadMode
import java.util.Date

/**
 * Runs the download or the license update for a queued item, then resolves the item matching its aid.
 * @see DownloadUseCase.downloadExec
 */
class DownloadOrLicenseUpdateFlow(
    private val mode: DownloadMode,
    private val useCase: DownloadUseCase,
    private val info: DownloadInfo,
    private val listener: DownloadProgressListener.ProgressListener,
    private val date: Date
) : (Pair<DownloadListEntity, ItemEntity>) -> SingleSource<out DownloadResult> {

    override fun invoke(pair: Pair<DownloadListEntity, ItemEntity>): SingleSource<out DownloadResult> {
        val entity = pair.first
        val item = pair.second
        // DOWNLOAD and CONTENTS_UPDATE both run the full download, and every other mode runs only
        // the license update, with the same arguments.
        val executeFlow = if (mode == DownloadMode.DOWNLOAD || mode == DownloadMode.CONTENTS_UPDATE) {
            useCase.downloaderRepository.executeDownload(info, item, entity, listener, date, useCase.firebaseParam)
        } else {
            useCase.downloaderRepository.updateLicense(info, item, entity, listener, date, useCase.firebaseParam)
        }
        val resetOpen = ForceOpenResetAction(item, useCase)
        val aidMatch = AidMatchItemLookup(useCase)
        // Each step starts only after the previous one emits, so an error from the download or
        // license step skips both later steps, while a failed aid query alone falls back to the
        // earlier result.
        return executeFlow.flatMap(resetOpen::invoke).flatMap(aidMatch::invoke)
    }
}
