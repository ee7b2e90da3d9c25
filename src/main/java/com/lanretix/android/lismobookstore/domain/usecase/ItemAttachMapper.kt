package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import app.repository.DownloadResult

/**
 * Copies the result with the given item as its current item.
 * @see DownloadUseCase.downloadExec
 */
class ItemAttachMapper(private val result: DownloadResult) : (ItemEntity) -> DownloadResult {
    /**
     * Only the current item is replaced. openItemId, currentItemId and existNextDownloadItem are
     * carried over from the original result.
     */
    override fun invoke(item: ItemEntity): DownloadResult = DownloadResult(
        result.openItemId,
        result.currentItemId,
        item,
        result.existNextDownloadItem
    )
}
