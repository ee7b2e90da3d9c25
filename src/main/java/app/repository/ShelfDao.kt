package app.repository

import app.model2.ShelfId
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import io.reactivex.rxjava3.core.Single

/**
 * Some queries return entities directly and others return wrapped results, with nullability
 * differing per method.
 */
interface ShelfDao {
    /**
     * 全ての本棚情報を取得.
     *
     * @return List<ShelfEntity>
     */
    fun getShelfList(): List<Entities.ShelfEntity>?

    /**
     * ディレクトリーIDに紐づく本棚情報を取得.
     *
     * @param directoryId ディレクトリーID
     * @return ShelfEntity
     */
    fun queryDirectoryIdMatchShelf(directoryId: Int): Single<Entities.ShelfEntity>?

    fun getShelfListByType(shelfType: Shelf.ShelfType): List<Entities.ShelfEntity>

    /**
     * This status-filtered overload returns wrapped domain Shelf objects, not the entities the
     * no-argument getShelfList returns.
     */
    fun getShelfList(status: Int): Single<List<Shelf>>

    /**
     * タイプと非公開の条件を設定する
     */
    fun getShelfList(shelfType: Shelf.ShelfType, privateFlg: Int): Single<List<Shelf>>

    /**
     * 本棚IDより、本棚情報の取得をする.
     *
     * @param shelfId 本棚ID
     * @return ShelfEntity
     */
    fun getShelf(shelfId: ShelfId): Entities.ShelfEntity?

    /**
     * 本棚IDより、本棚UUIDの取得をする.
     *
     * @param shelfId 本棚ID
     * @return String
     */
    fun getShelfUuid(shelfId: ShelfId): String?

    /**
     * 本棚データの、全削除処理.
     */
    fun deleteAllShelf()

    /**
     * 本棚IDより、本棚情報の削除をする.
     * @param shelfId 本棚ID
     */
    fun deleteShelf(shelfId: ShelfId)
}
