/*
 * Stores pending shelf changes as DirectoryUpdateEntity rows through the inherited dao.
 * saveDirectoryUpdate first deletes by the shelf's UUID. It then converts the API shelf
 * parameters, the kind of change and an optional collection list into one entity and inserts it.
 * init passes the dao to BaseRepository's init and then sets shelfRepository.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.ProcessClass2
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.ShelfListParameter
import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DirectoryUpdateEntity
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import app.model2.ShelfId
import app.repository.DirectoryUpdateDao
import app.repository.ShelfDao
import io.reactivex.rxjava3.core.Completable

object SqlDirectoryUpdateRepositoryImpl : BaseRepository(), DirectoryUpdateDao {

    private var shelfRepository: ShelfDao? = null

    override fun init(dao: Dao?) {
        super.init(dao)
        shelfRepository = ShelfRepositoryImpl

    }

    fun insert(directoryUpdateEntitys: List<DirectoryUpdateEntity>){
        // The list is spread into the dao's vararg insert. Nothing is written when no dao is set.
        dao?.insert(*directoryUpdateEntitys.toTypedArray())
    }

    override fun queryDirectoryUpdateByShelfId(shelfId: ShelfId): DirectoryUpdateEntity? =
        dao?.queryDirectoryUpdateByShelfId(shelfId.value)

    fun queryDirectoryUpdateByShelfUuid(shelfUuid: String): DirectoryUpdateEntity? =
        dao?.queryDirectoryUpdateByShelfUuid(shelfUuid)

    fun deleteDirectoryUpdate(shelfId: ShelfId) {
        dao?.deleteDirectoryUpdate(shelfId.value)
    }

    /**
     * Returns the dao's Completable, or an already completed one when there is no dao.
     */
    override fun delete(directoryUpdateEntitys: List<DirectoryUpdateEntity>) =
        dao?.delete(*directoryUpdateEntitys.toTypedArray()) ?: Completable.complete()


    override fun saveDirectoryUpdate(
        updateKind: ProcessClass2,
        shelfId: Int,
        shelfData: ShelfListParameter,
        collectionIdList: List<CollectionId>?
    ) {
        // The delete by shelfData.bookshelfId runs before the insert, so it can only affect rows
        // saved earlier, never the entity built here.
        deleteDirectoryUpdateByUuid(shelfUuid = shelfData.bookshelfId)
        val entity = convertApiRequestToUpdateEntity(updateKind, shelfId, shelfData, collectionIdList)
        insert(listOf(entity))
    }

    /**
     * Only builds the entity and writes nothing. The app conditions are parsed once, and every
     * filter field is read from that one result.
     */
    fun convertApiRequestToUpdateEntity(
        updateKind: ProcessClass2,
        shelfId: Int,
        shelfData: ShelfListParameter,
        collectionList: List<CollectionId>?
    ): DirectoryUpdateEntity {
        // When this is null, every field taken from it is null.
        val appConditions = shelfData.parseAppConditions()
        // reading_status alone is turned into a string, while the other filter fields go in as
        // parsed. update_kind holds the ProcessClass2 value as an Int. Collection IDs are joined
        // with the U+0010 control character, so "a" and "b" become a, U+0010, b, and a null list
        // stores null.
        return DirectoryUpdateEntity(
            id = shelfId,
            shelf_uuid = shelfData.bookshelfId,
            update_kind = updateKind.value.toInt(),
            name = shelfData.bookshelfName,
            lockStatus = shelfData.lockStatus,
            directory_filter_reading_status = appConditions?.reading_status?.toString(),
            directory_filter_download_status = appConditions?.download_status,
            kind = shelfData.bookshelfType,
            add_title_array = collectionList?.joinToString(separator = "\u0010") { it.value },
            filter_keyword_array = appConditions?.keyword,
            filter_category_id_array = appConditions?.category_id,
            filter_extra = appConditions?.extra,
        )
    }

    override fun deleteDirectoryUpdateByUuid(shelfUuid: String) {
        dao?.deleteDirectoryUpdateByUuid(shelfUuid)
    }

    override fun deleteAllDirectoryUpdate(): Completable =
        dao?.deleteAllDirectoryUpdate() ?: Completable.complete()
}
