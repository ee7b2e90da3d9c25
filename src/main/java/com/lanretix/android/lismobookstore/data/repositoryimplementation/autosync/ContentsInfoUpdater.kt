/*
 * Collects the contents entries of all the given responses into one flat list. It hands that list,
 * with the repair flag, listener, Dao and Firebase parameters, to
 * SyncItemDetailRepositoryImpl.updateContentDetail and returns that call's Single.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

class ContentsInfoUpdater(
    private val isRepairDbTask: Boolean,
    private val listener: SyncItemDetailRepositoryImpl.SaveBookInfoListener,
    private val rebuildDao: Dao,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
) : (List<GetContentsObtainActualResponse>) -> SingleSource<out Set<CollectionId>> {
    override fun invoke(res: List<GetContentsObtainActualResponse>): SingleSource<out Set<CollectionId>> {
        // Responses whose retrievedData or contentsInfo is null are skipped, so lists of 2, null
        // and 3 entries flatten to 5.
        val contentsInfoList = res.mapNotNull { it.retrievedData?.contentsInfo }.flatten()
        return if (contentsInfoList.isNotEmpty()) {
            SyncItemDetailRepositoryImpl.updateContentDetail(contentsInfoList, isRepairDbTask, listener, rebuildDao, firebaseParam)
        } else {
            // With nothing to update, updateContentDetail is not called at all.
            Single.just(emptySet())
        }
    }
}
