/*
 * Combines a queued download entry with its looked-up item into the pair that
 * DownloadOrLicenseUpdateFlow takes as input.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DownloadListEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity

/**
 * Pairs the queued entry with its item.
 * @see DownloadUseCase.downloadExec
 */
class PairWithItem(private val entity: DownloadListEntity) : (ItemEntity) -> Pair<DownloadListEntity, ItemEntity> {
    /**
     * The entry comes first and the item second.
     */
    override fun invoke(item: ItemEntity): Pair<DownloadListEntity, ItemEntity> = entity to item
}
