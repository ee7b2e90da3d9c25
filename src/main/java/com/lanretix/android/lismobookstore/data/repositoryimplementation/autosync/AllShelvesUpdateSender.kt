package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.CompletableSource

/**
 * All Sync Shelf To Server
 *
 */

internal class AllShelvesUpdateSender(private val firebaseParam: FirebaseEventParameterRepositoryImpl) : (List<Entities.DirectoryUpdateEntity>) -> CompletableSource {

    /**
     * Passes the update list straight on. It does the same as
     * OneShelfUpdateSender, so keep the two in step.
     */
    override fun invoke(list: List<Entities.DirectoryUpdateEntity>): CompletableSource {
        return SyncShelfRepositoryImpl.sendShelfToServerInUpdateList(list, firebaseParam)
    }
}
