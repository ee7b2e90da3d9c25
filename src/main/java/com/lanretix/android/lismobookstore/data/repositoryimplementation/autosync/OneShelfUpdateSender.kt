/*
 * Hands each list of directory update entities, together with the Firebase parameter given at
 * construction, to SyncShelfRepositoryImpl.sendShelfToServerInUpdateList and returns the
 * CompletableSource it builds.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.CompletableSource

internal class OneShelfUpdateSender(private val firebaseParam: FirebaseEventParameterRepositoryImpl) : (List<Entities.DirectoryUpdateEntity>) -> CompletableSource {

    /**
     * Same forwarding as AllShelvesUpdateSender; any change here should be
     * made there too.
     */
    override fun invoke(list: List<Entities.DirectoryUpdateEntity>): CompletableSource {
        // Sending and error handling are whatever sendShelfToServerInUpdateList does, since this
        // call adds nothing.
        return SyncShelfRepositoryImpl.sendShelfToServerInUpdateList(list, firebaseParam)
    }
}
