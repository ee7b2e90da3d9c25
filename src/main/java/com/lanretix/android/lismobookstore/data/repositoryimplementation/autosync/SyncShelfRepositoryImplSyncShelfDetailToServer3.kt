package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import jb.b_2
import jb.f_2

internal class SyncShelfRepositoryImplSyncShelfDetailToServer3(
    private val shelfUuid: String,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) : (Pair<List<CollectionId>, List<CollectionId>>) -> f_2 {

    /**
     * ADD is sent only when updateShelf has entries and DELETE only when deleteShelf has entries.
     * When both are empty, sendShelfDetail is never called.
     */
    override fun invoke(pair: Pair<List<CollectionId>, List<CollectionId>>): f_2 {
        val updateShelf = pair.first
        val deleteShelf = pair.second

        return if (updateShelf.isNotEmpty()) {
            SyncShelfRepositoryImpl.sendShelfDetail(shelfUuid, updateShelf, ApiServiceEntity.ProcessClass.ADD, firebaseParam).c(
                if (deleteShelf.isNotEmpty()) {
                    SyncShelfRepositoryImpl.sendShelfDetail(shelfUuid, deleteShelf, ApiServiceEntity.ProcessClass.DELETE, firebaseParam)
                } else {
                    b_2.i()
                }
            )
        } else {
            if (deleteShelf.isNotEmpty()) {
                SyncShelfRepositoryImpl.sendShelfDetail(shelfUuid, deleteShelf, ApiServiceEntity.ProcessClass.DELETE, firebaseParam)
            } else {
                b_2.i()
            }
        }
    }

}
