/*
 * Manages the rows that tie shelves to collections through the inherited dao. Each method skips
 * the dao, or returns an empty or completed result, when the dao is null. The main path is
 * updateDirectoryCollectionToDb, which splits the ID list into chunks of COLLECTION_ID_SPLIT_NUM.
 * Depending on the flag, it runs per-chunk deletes, an existence-checked add, or both in that
 * order. Lookups by shelf or by collection wrap the raw dao values in CollectionId or ShelfId.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DirectoryTitleRelationEntity
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import app.model2.ShelfId
import app.repository.DirectoryTitleRepository
import io.reactivex.rxjava3.core.Completable

object SqlDirectoryTitleRelationRepositoryImpl : BaseRepository(), DirectoryTitleRepository {

    /**
     * This is the most IDs sent in one chunked dao call, so 1201 IDs split into chunks of 500, 500
     * and 201.
     */
    private const val COLLECTION_ID_SPLIT_NUM = 500

    /**
     * Returns the dao's Completable, or an already completed one when there is no dao.
     */
    override fun deleteAllDirectoryTitleRelation(): Completable =
        dao?.deleteAllDirectoryTitleRelation() ?: Completable.complete()

    override fun deleteDirectoryTitleRelation(shelfId: ShelfId) {
        dao?.deleteDirectoryTitleRelation(shelfId = shelfId.value)

    }

    override fun deleteDirectoryTitleRelation(collectionId: CollectionId) {
        dao?.deleteDirectoryTitleRelationByCollectionId(collectionId.value)
    }

    /**
     * Returns an empty list when no dao is set. Otherwise each row maps to its collection ID.
     */
    override fun getCollectionIdListByShelfId(shelfId: ShelfId): List<CollectionId> {
        dao?.getDirectoryTitleRelationList(shelfId.value)?.let { list ->
            return list.map { entity -> CollectionId(entity.collectionId) }
        } ?: run { return emptyList() }
    }

    override fun updateDirectoryCollectionToDb(
        shelfId: ShelfId,
        collectionList: List<CollectionId>,
        isDeleteCollection: Boolean?
    ) {
        //collectionを500コずつに区切る
        val splitLists = collectionList.chunked(COLLECTION_ID_SPLIT_NUM)
        // true removes the listed IDs chunk by chunk. false only adds, unchunked. null replaces:
        // each chunk runs a "not in list" delete, then all listed IDs are added; an empty list
        // removes every relation of the shelf.
        when (isDeleteCollection) {
            true ->
                splitLists.forEach { splitList -> deleteDirectoryTitleRelation(shelfId, splitList) }
            //delete list
            false ->
                addDirectoryTitleRelation(shelfId, collectionList)    //add list
            else -> {
                //replace list
                if (splitLists.isEmpty()) deleteDirectoryTitleRelation(shelfId)
                // These deletes all finish before the add, so the add's per-ID lookups see the
                // table as they leave it.
                splitLists.forEach { splitList -> deleteDirectoryTitleRelationNotInList(shelfId, splitList) }
                addDirectoryTitleRelation(shelfId, collectionList)
            }
        }
    }

    override fun getShelfIdListByCollectionId(collectionId: CollectionId): List<ShelfId> {
        // Follows the same pattern as the collection lookup: raw shelf ids from the dao are
        // wrapped in ShelfId, and no dao yields an empty list.
        dao?.getShelfIdListByCollectionId(collectionId.value)?.let { list ->
            return list.map { shelfId -> ShelfId(shelfId) }
        } ?: run { return emptyList() }
    }

    /**
     * Makes one dao lookup per ID. A stored pair maps to null and mapNotNull drops it, so only
     * relations the lookup did not find are collected.
     */
    private fun addDirectoryTitleRelation(
        shelfId: ShelfId,
        collectionIdList: List<CollectionId>
    ) {
        // only relations not yet stored are inserted
        val insertEntity = collectionIdList.mapNotNull { collectionId ->
            if (dao?.getDirectoryTitleRelation(
                    shelfId = shelfId.value,
                    collectionId = collectionId.value
                ) == null
            ) DirectoryTitleRelationEntity(directoryId = shelfId.value, collectionId = collectionId.value) else null
        }
        // Makes a single list insert, even when every relation already existed and the list is
        // empty.
        dao?.insertDirectoryTitleRelationList(insertEntity)
    }

    /**
     * A null shelfId is queried as -1. With no dao, the whole call returns null.
     */
    fun getDirectoryTitleRelation(
        shelfId: ShelfId?,
        collectionId: CollectionId
    ) = dao?.getDirectoryTitleRelation(
        shelfId = shelfId?.value ?: -1,
        collectionId = collectionId.value
    )

    /**
     * The list is spread into the dao's vararg method. As in delete below, no dao gives an already
     * completed Completable.
     */
    fun insert(directionTitleRelationEntitys: List<DirectoryTitleRelationEntity>) =
        dao?.insert(*directionTitleRelationEntitys.toTypedArray()) ?: Completable.complete()

    fun delete(directionTitleRelationEntitys: List<DirectoryTitleRelationEntity>) =
        dao?.delete(*directionTitleRelationEntitys.toTypedArray()) ?: Completable.complete()

    /**
     * The true branch of the update calls this once per chunk of at most 500 IDs.
     */
    private fun deleteDirectoryTitleRelation(shelfId: ShelfId, collectionIdList: List<CollectionId>) {
        dao?.deleteDirectoryTitleRelation(
                shelfId = shelfId.value,
                collectionIdList = collectionIdList.map { id -> id.value }
        )
    }

    private fun deleteDirectoryTitleRelationNotInList(shelfId: ShelfId, collectionIdList: List<CollectionId>)
    {
        dao?.deleteDirectoryTitleRelationNotInList(
            shelfId = shelfId.value,
            collectionIdList = collectionIdList.map { id -> id.value }
        )
    }
}
