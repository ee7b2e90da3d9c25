/*
 * Declares shelf storage. Shelves are read as Entities.ShelfEntity rows, checked for existence by
 * name, filter label and type, and saved through updateShelfToDb, which yields their ShelfId.
 * createShelfEntity takes an optional base entity and optional field values, each defaulting to
 * null. createConditionStr turns a possibly null FilterSetting into the JSON condition string.
 */
package app.repository

import app.model2.ShelfId
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import io.reactivex.rxjava3.core.Single

/**
 * Only getShelfList returns a Single. Every other method returns a plain value or nothing at all.
 */
interface ShelfRepository {
    /**
     * 現在の保存されているシェルフ情報一覧取得
     */
    fun getShelfList(): Single<List<Entities.ShelfEntity>>

    /**
     * シェルフが存在するか確認する
     */
    fun isExistShelf(
        shelfName: String,
        filterLabel: String,
        shelfType: Shelf.ShelfType
    ): Boolean

    /**
     * Shelfエンティティにデータ変換
     *
     */
    fun createShelfEntity(
        baseEntity: Entities.ShelfEntity? = null,
        shelfId: Int? = null,
        shelfName: String? = null,
        shelfOrder: Int? = null,
        privateFlg: Int? = null,
        changeEnableFlg: Int? = null,
        dummy1: String? = null,
        dummy2: String? = null,
        dummy3: String? = null,
        shelfUuid: String? = null,
        directoryKind: Int? = null,
        directoryFilterLabel: String? = null,
        directoryFilterReadType: Int? = null,
        directoryFilterDlStatus: Int? = null,
        directoryFilterExtra: Int? = null,
        purchaseItemCount: Int? = null,
        lockedPurchaseItemCount: Int? = null,
        thumbnailFileUriList: String? = null,
        lockedThumbnailFileUriList: String? = null
    ): Entities.ShelfEntity

    /**
     * Condition用のjsonStringを作成する
     *
     * @param filterSetting フィルター設定
     *
     * @return jsonString
     */

    fun createConditionStr(
        filterSetting: FilterSetting?
    ): String

    /**
     * Shelf情報をDBに更新する
     *
     */
    fun updateShelfToDb(shelfEntity: Entities.ShelfEntity): ShelfId

    /**
     * [手動]シェルフのアイテム数、サムネイルを更新する
     *
     */
    fun updateCountAndThumbnail(shelfId: ShelfId, thumbnailUrl: String?)

    /**
     * 使われていない古いシェルフを削除する
     *
     */
    fun deleteNotUsedOldShelf()
}
