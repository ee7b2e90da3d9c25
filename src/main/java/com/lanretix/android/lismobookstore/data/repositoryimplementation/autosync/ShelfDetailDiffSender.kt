/*
 * Turns a pair of collection ID lists, first to add and second to delete, into update requests for
 * the one shelf named by shelfUuid. When both lists have entries, the DELETE source is chained
 * after ADD with andThen, so it is subscribed only once ADD completes, and an ADD error stops the
 * chain before DELETE.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource

internal class ShelfDetailDiffSender(
    private val shelfUuid: String,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) : (Pair<List<CollectionId>, List<CollectionId>>) -> CompletableSource {

    /**
     * ADD is sent only when updateShelf has entries and DELETE only when deleteShelf has entries.
     * When both are empty, sendShelfDetail is never called.
     */
    override fun invoke(pair: Pair<List<CollectionId>, List<CollectionId>>): CompletableSource {
        val updateShelf = pair.first
        val deleteShelf = pair.second

        // For example, ([1], [4]) sends ADD [1] then DELETE [4], while ([], [4]) sends only DELETE
        // [4].
        return if (updateShelf.isNotEmpty()) {
            SyncShelfRepositoryImpl.sendShelfDetail(shelfUuid, updateShelf, ApiServiceEntity.ProcessClass.ADD, firebaseParam).andThen(
                if (deleteShelf.isNotEmpty()) {
                    SyncShelfRepositoryImpl.sendShelfDetail(shelfUuid, deleteShelf, ApiServiceEntity.ProcessClass.DELETE, firebaseParam)
                } else {
                    // Completing at once lets the chain finish once ADD alone is done.
                    Completable.complete()
                }
            )
        } else {
            if (deleteShelf.isNotEmpty()) {
                SyncShelfRepositoryImpl.sendShelfDetail(shelfUuid, deleteShelf, ApiServiceEntity.ProcessClass.DELETE, firebaseParam)
            } else {
                Completable.complete()
            }
        }
    }

}
