/*
 * Holds one title's catalog, author, magazine and purchase details as fixed values, built from a
 * stored simple-title entity by a secondary constructor that fills in defaults and turns numeric
 * flags into booleans.
 */
package app.model

import app.model2.AuthorId
import app.model2.MagazineCategoryId
import app.model2.TitleId
import app.constant.ReadingStatus
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId

/**
 * All properties are vals, so changing one means building a new instance, for example with the
 * data-class copy function.
 */
data class Title(
    val titleId: TitleId,
    val name: String,
    val ruby: String,
    val categoryId: CategoryId,
    val genreName: String,
    val author: Author,
    val publisherName: String,
    val readingStatus: ReadingStatus,
    val isPrivate: Boolean,
    val readDate: String,
    val coverImageUrl: String,
    val collectionId: CollectionId,
    val isCompleted: Boolean,
    val magazineCategory: MagazineCategory,
    val labelName: String,
    val magazineName: String,
    val isFollowed: Boolean,
    val isUnlimited: Boolean,
    val purchaseItemCount: Int,
    val isAllUnlimited: Boolean,
    val isAllUnlimitedMagazine: Boolean,
    val hasAnyUnlimitedMagazine: Boolean,
    val purchaseDate: String,
    val hasExpiredItem: Boolean,
    val orgSalesFrom: Long,
) {
    /**
     * Throws a plain Exception when the title id, name, reading name, category id or collection id
     * is null; other missing text becomes an empty string, and a missing purchase count or sales
     * start becomes 0. Each boolean is true only when its stored value equals 1, except
     * isCompleted, which needs the text "1"; for example, a followStatus of 2 or null gives false.
     * Reading status is always READ, whatever the entity holds.
     */
    constructor(entity: Entities.SimpleTitleEntity) : this(
        titleId = TitleId(entity.titleId ?: throw Exception()),
        name = entity.titleName ?: throw Exception(),
        ruby = entity.titleNameRead ?: throw Exception(),
        categoryId = CategoryId(entity.categoryId?.toInt() ?: throw Exception()),
        genreName = entity.genre ?: "",
        author = Author(
            authorId = AuthorId(entity.authorId ?: ""),
            name = entity.author ?: "",
            nameRead = entity.authorRead ?: ""
        ),
        publisherName = entity.publisher ?: "",
        readingStatus = ReadingStatus.READ,
        isPrivate = entity.privateFlg == 1,
        readDate = entity.readDate.toString(),
        coverImageUrl = entity.thumbnailFileUri ?: "",
        collectionId = CollectionId(entity.collectionId ?: throw Exception()),
        isCompleted = entity.isCompleted == "1",
        magazineCategory = MagazineCategory(
            magazineCategoryId = MagazineCategoryId(entity.magazineCategoryId ?: ""),
            name = entity.magazineCategory ?: ""
        ),
        labelName = entity.labelName ?: "",
        magazineName = entity.magazineName ?: "",
        // a follow status of 1 marks a followed title
        isFollowed = entity.followStatus == 1,
        isUnlimited = entity.isUnlimited == 1,
        purchaseItemCount = entity.purchaseItemCount?.toInt() ?: 0,
        isAllUnlimited = entity.isAllUnlimited == 1,
        isAllUnlimitedMagazine = entity.isAllUnlimitedMagazine == 1,
        hasAnyUnlimitedMagazine = entity.hasAnyUnlimitedMagazine == 1,
        purchaseDate = entity.purchaseDate ?: "",
        hasExpiredItem = entity.hasExpiredItem == 1,
        orgSalesFrom = entity.orgSalesFrom ?: 0L
    )
}
