/*
 * Clears the repository's force-open item id once a download result arrives for the item it points
 * at, then passes the result on unchanged.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import app.repository.DownloadResult
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

/**
 * Clears the force-open item once the download for that item has finished.
 * @see DownloadUseCase.downloadExec
 */
class ForceOpenResetAction(
    private val item: ItemEntity,
    private val useCase: DownloadUseCase
) : (DownloadResult) -> SingleSource<out DownloadResult> {

    override fun invoke(result: DownloadResult): SingleSource<out DownloadResult> {
        // The clearing runs when the Completable is subscribed, so it finishes before the same
        // result is emitted downstream.
        return Completable.create { emitter -> clearForceOpenItem(item, result, useCase, emitter) }
            .andThen(Single.just(result))
    }

    private fun clearForceOpenItem(
        item: ItemEntity,
        result: DownloadResult,
        useCase: DownloadUseCase,
        emitter: CompletableEmitter
    ) {
        val forceOpenContentsItemId = result.openItemId?.value
        LogUtils.logMessage("downloadExec end download. ItemId=$item, forceOpenContentsItemId=$forceOpenContentsItemId")
        // An item id of 42, converted to 42L, matches an open id of 42. When the result has no
        // open id and the item has no id, both sides are null and the id is also cleared.
        if (forceOpenContentsItemId == item.itemId?.toLong()) {
            useCase.downloaderDownloadRepository.forceOpenItemId = null
        }
        // The Completable completes whether or not the id matched, so the result always passes
        // through.
        emitter.onComplete()
    }
}
