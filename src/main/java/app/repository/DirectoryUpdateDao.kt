/*
 * Declares storage of directory update records per shelf. It looks a record up by shelf ID, or
 * gets null. It saves one record from a process class, numeric ID, shelf-list parameter and
 * optional collection IDs. It deletes by UUID, by entity list or all at once. Lookup, save and
 * UUID delete return directly, while both bulk deletes return a nullable Completable.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import app.model2.ShelfId
import io.reactivex.rxjava3.core.Completable

/**
 * The lookup may return null rather than an entity.
 */
interface DirectoryUpdateDao {
    /**
     * 本棚IDで「DirectoryUpdateEntity」を取得する.
     *
     * @param shelfId 本棚ID
     * @return DirectoryUpdateEntity
     */
    fun queryDirectoryUpdateByShelfId(shelfId: ShelfId): Entities.DirectoryUpdateEntity?

    /**
     * UUIDから更新情報を削除する.
     *
     * @param uuid UUID
     */
    fun deleteDirectoryUpdateByUuid(uuid: String)

    fun deleteAllDirectoryUpdate(): Completable?

    fun saveDirectoryUpdate(
        processClass2: ApiServiceEntity.ProcessClass2,
        id: Int,
        parameter: ApiServiceEntity.ShelfListParameter,
        collectionIds: List<CollectionId>? = null
    )

    fun delete(directoryUpdateEntitys: List<Entities.DirectoryUpdateEntity>): Completable?
}
