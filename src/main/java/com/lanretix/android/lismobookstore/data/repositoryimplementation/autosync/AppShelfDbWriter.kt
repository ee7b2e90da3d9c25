/*
 * Writes one shelf and its title collections into the local database and records the shelf's id.
 * The shelf comes from the shared updateShelf holder rather than from the input, and each written
 * id is appended to the shared shelfIdList. All writes run synchronously inside invoke, so the
 * Completable returned is already complete.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import kotlin.jvm.internal.Ref
import app.model2.ShelfId

internal class AppShelfDbWriter(
    private val updateShelf: Ref.ObjectRef<Entities.ShelfEntity>,
    private val shelfIdList: ArrayList<ShelfId>
) : (List<Entities.TitleEntity>) -> CompletableSource {

    override fun invoke(titleList: List<Entities.TitleEntity>): CompletableSource {
        val collectionList = arrayListOf<CollectionId>()
        // Titles without a collectionId are skipped, so titles with ids 5, null and 9 give [5, 9].
        titleList.forEach { title ->
            title.collectionId?.let { id ->
                collectionList.add(CollectionId(id))
            }
        }

        // If the holder is empty, nothing is written and shelfIdList stays unchanged, but the step
        // still completes.
        if (updateShelf.element != null) {
            // If updateShelfRepository is null or returns null, ShelfId(-1) is used for the calls
            // that follow.
            val shelfId = SyncShelfRepositoryImpl.updateShelfRepository?.updateShelfToDb(updateShelf.element!!)
                ?: ShelfId(-1)
            SyncShelfRepositoryImpl.directoryTitleRepository?.updateDirectoryCollectionToDb(shelfId, collectionList)
            // Runs after the collection relations are written, so the count and thumbnail reflect
            // them.
            SyncShelfRepositoryImpl.updateShelfRepository?.updateCountAndThumbnail(shelfId, updateShelf.element?.shelfUuid)
            shelfIdList.add(shelfId)
        }
        return Completable.complete()
    }
}
