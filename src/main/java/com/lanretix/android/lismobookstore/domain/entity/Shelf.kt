package com.lanretix.android.lismobookstore.domain.entity

import app.model2.ShelfId
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import java.io.Serializable

/**
 * 本棚
 *
 * A shelf of the bookshelf (directory_v1). A MANUAL shelf holds the titles put on it
 * (collectionIdList); an AUTO shelf shows the titles its filter (shelfFilter) matches. ALL and
 * STAR are the fixed "all titles" and "star" shelves, which have no row of their own.
 */
data class Shelf(
    /** 本棚ID */
    val shelfId: ShelfId,
    /** 本棚名 */
    val name: String,
    /** 並び順 */
    val order: Int,
    /** 非公開（本棚ロックで隠れる）かどうか */
    val isPrivate: Boolean,
    /** 本棚の種別 */
    val shelfType: ShelfType,
    /** 自動本棚のフィルタのラベル */
    val filterLabel: String,
    /** 自動本棚のフィルタ。手動本棚では null */
    val shelfFilter: FilterSetting?,
    /** 購入済み作品数 */
    val titleCount: Int,
    /** ロック中に隠れる作品を除いた作品数 */
    val lockedTitleCount: Int,
    /** 手動本棚に入っている作品 */
    val collectionIdList: List<CollectionId>,
    /** 自動本棚のキーワード */
    val keywordList: List<ShelfKeyword>,
    /** 自動本棚のカテゴリ */
    val categoryList: List<Category>
) : Serializable {

    /**
     * Builds the shelf from its row and its relation rows. A null id becomes -1, a null kind
     * MANUAL; the filter is built for AUTO shelves only, from the row's read type, download status
     * and extra bits together with the keywords and categories.
     */
    constructor(
        entity: Entities.ShelfEntity,
        collectionIdList: List<CollectionId> = emptyList(),
        includeKeywordList: List<Entities.DirectoryKeywordRelationEntity>,
        categoryList: List<Category>
    ) : this(
        ShelfId(entity.shelfId ?: -1),
        entity.shelfName ?: "",
        entity.shelfOrder ?: 0,
        entity.privateFlg == Entities.ShelfEntity.PRIVATE_SHELF,
        ShelfType.fromValue(entity.directoryKind ?: Entities.ShelfEntity.DIRECTORY_KIND_MANUAL)
            ?: ShelfType.MANUAL,
        entity.directoryFilterLabel ?: "",
        if (entity.directoryKind == Entities.ShelfEntity.DIRECTORY_KIND_AUTO) {
            FilterSetting.fromShelfFilter(
                includeKeywordList.map { it.keyword },
                categoryList,
                entity.directoryFilterReadType ?: 0,
                entity.directoryFilterDlStatus ?: 0,
                entity.directoryFilterExtra ?: 0
            )
        } else {
            null
        },
        entity.purchaseItemCount ?: 0,
        entity.lockedPurchaseItemCount ?: 0,
        collectionIdList,
        includeKeywordList.map { ShelfKeyword(it.keyword) },
        categoryList
    )

    /**
     * value is directory_kind for the two kinds a row can have (MANUAL 0, AUTO 1); ALL and STAR
     * have values of their own that no row holds.
     */
    enum class ShelfType(val value: Int) {
        /** 手動本棚 */
        MANUAL(0),

        /** 自動本棚 */
        AUTO(1),

        /** すべての作品 */
        ALL(2),

        /** スター */
        STAR(3);

        companion object {
            /** Returns null for a value that is not one of the above. */
            fun fromValue(value: Int?): ShelfType? = values().find { it.value == value }
        }
    }

    /**
     * 自動本棚のキーワード. value is the same text as keyword.
     */
    data class ShelfKeyword(val keyword: String) : Serializable {
        val value: String
            get() = keyword
    }

    /**
     * 端末保存済みフィルタ; value is directory_filter_dl_status.
     */
    enum class DownloadFilter(val value: Int) {
        /** 指定なし */
        NONE(0),

        /** 端末保存済み */
        DOWNLOADED(1),

        /** 未保存 */
        NOT_YET_DOWNLOAD(2);

        companion object {
            /** Returns null for a value that is not one of the above. */
            fun fromValue(value: Int?): DownloadFilter? = values().find { it.value == value }
        }
    }
}
