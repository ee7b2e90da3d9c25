/*
 * Maintains shelf-to-collection relations and looks them up in both directions: shelf to
 * collection ids and collection to shelf ids.
 */
package app.repository

import app.model2.ShelfId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Completable

interface DirectoryTitleRepository {
    /**
     * Only this delete returns Completable. Every other call here returns directly.
     */
    fun deleteAllDirectoryTitleRelation(): Completable
    fun deleteDirectoryTitleRelation(shelfId: ShelfId)
    fun deleteDirectoryTitleRelation(collectionId: CollectionId)
    fun getCollectionIdListByShelfId(shelfId: ShelfId): List<CollectionId>
    fun getShelfIdListByCollectionId(collectionId: CollectionId): List<ShelfId>
    fun updateDirectoryCollectionToDb(shelfId: ShelfId, collectionList: List<CollectionId>, isDeleteCollection: Boolean? = null)
}
