package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.CompletableSource

/**
 * Ids in ids that have no matching ItemEntity in itemList are passed on to be synced first.
 */
class ItemIdFilterFunction(
    private val ids: List<AId>,
    private val downloadUseCase: DownloadUseCase,
    private val aId: AId?
) :
    (List<Entities.ItemEntity>) -> CompletableSource {
    override fun invoke(itemList: List<Entities.ItemEntity>): CompletableSource {
        val notInDBIds = ArrayList<AId>()
        for (id in ids) {
            if (itemList.none { it.aid == id.value }) {
                notInDBIds.add(id)
            }
        }
        // An empty list becomes null, so a sync is asked for only when some id is missing from
        // itemList.
        val newIds = if (notInDBIds.isEmpty()) null else notInDBIds
        return downloadUseCase.startDownload(
            ids,
            aId, 
            isNeedSync = newIds != null,
            needSyncAidList = newIds
        )
    }
}
