/*
 * Replaces any error from the item lookup with a NoItemException for the queued entry, so callers
 * see one error type that carries both the force-open id and the entry's item id.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DownloadListEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder.NoItemException
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

/**
 * Turns any error into a NoItemException for the queued item.
 * @see DownloadUseCase.downloadExec
 */
class NoItemErrorMapper(
    private val useCase: DownloadUseCase,
    private val entity: DownloadListEntity
) : (Throwable) -> SingleSource<out ItemEntity> {
    /**
     * The incoming throwable is discarded, and the entry's itemId must be non-null because of the
     * !! below.
     */
    override fun invoke(it: Throwable): SingleSource<out ItemEntity> {
        // The force-open id is read from the repository when the error happens, not when the
        // lookup started.
        val noItemException = NoItemException(
            useCase.downloaderDownloadRepository.forceOpenItemId,
            ItemId(entity.itemId!!)
        )
        return Single.error(noItemException)
    }
}
