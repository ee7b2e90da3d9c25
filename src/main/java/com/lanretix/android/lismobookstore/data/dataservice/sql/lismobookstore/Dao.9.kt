package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import jb.Completable
import jb.Single

@androidx.room.Dao
interface Dao {

    @Query("""
            UPDATE item_v1
            SET kdr_fmt_type = :kdrFmtType
            WHERE item_id = :itemId
        """)
    fun updateKdrFmtType(itemId: Long, kdrFmtType: Int)

    // Notification
    @Query("UPDATE notification_v1 SET is_new = 0")
    fun updateNotificationAllReading(): Completable

    // Notification
    @Query("UPDATE notification_v1 SET is_new = 0 WHERE _id = :id")
    fun updateNotificationReading(id: Int): Completable

    /**
     * Recomputes private_flg for every title. A title gets 1 when its collection is linked to at
     * least one directory whose private_flg is 1. Otherwise it gets 0, including titles with no
     * directory link.
     */
    @Query("""
            UPDATE title_v1
            SET private_flg = CASE
              WHEN EXISTS(
                SELECT directory_title_relation_v1.directory_id 
                FROM directory_title_relation_v1
                JOIN directory_v1 ON directory_v1.directory_id = 
                  directory_title_relation_v1.directory_id
                WHERE directory_title_relation_v1.collection_id = 
                  title_v1.collection_id
                AND directory_v1.private_flg = 1  
              ) THEN 1 ELSE 0
              END
        """)
    fun updatePrivateFlgAll()

    /**
     * Same derivation as updatePrivateFlgAll, limited to one collection.
     */
    @Query("""
            UPDATE title_v1
            SET private_flg = CASE
              WHEN EXISTS(
                SELECT directory_title_relation_v1.directory_id 
                FROM directory_title_relation_v1
                JOIN directory_v1 ON directory_v1.directory_id = 
                  directory_title_relation_v1.directory_id
                WHERE directory_title_relation_v1.collection_id = 
                  title_v1.collection_id
                AND directory_v1.private_flg = 1  
              ) THEN 1 ELSE 0
              END
            WHERE collection_id = :collectionId 
        """)
    fun updatePrivateFlgByCollectionId(collectionId: String)

    @Query("""
            UPDATE title_v1
            SET private_flg = CASE
              WHEN EXISTS(
                SELECT directory_title_relation_v1.directory_id 
                FROM directory_title_relation_v1
                JOIN directory_v1 ON directory_v1.directory_id = 
                  directory_title_relation_v1.directory_id
                WHERE directory_title_relation_v1.collection_id = 
                  title_v1.collection_id
                AND directory_v1.private_flg = 1  
              ) THEN 1 ELSE 0
              END
            WHERE title_id = :titleId 
        """)
    fun updatePrivateFlgByTitleId(titleId: Int)

    @Query("""
            UPDATE title_v1
            SET private_flg = CASE
              WHEN EXISTS(
                SELECT directory_title_relation_v1.directory_id 
                FROM directory_title_relation_v1
                JOIN directory_v1 ON directory_v1.directory_id = 
                  directory_title_relation_v1.directory_id
                WHERE directory_title_relation_v1.collection_id = 
                  title_v1.collection_id
                AND directory_v1.private_flg = 1  
              ) THEN 1 ELSE 0
              END
            WHERE title_id = :titleId 
              AND collection_id = :collectionId 
        """)
    fun updatePrivateFlgByTitleIdAndCollectionId(titleId: Int, collectionId: String)

    @Query("""
            UPDATE title_v1
            SET read_date = :readDate 
            WHERE collection_id =:collectionId
       """)
    fun updateReadDate(collectionId: String, readDate: Long)

    /**
     * Matches file_id with LIKE, so % and _ in aid act as wildcards and ASCII letters compare
     * case-insensitively. update_time is not changed.
     */
    @Query("""
        UPDATE read_end_pos_v1
        SET current_pos = :currentPos,
            finish_flg = :finishFlag,
            read_percent = :readPercent,
            read_page = :readPage,
            total_page = :totalPage
        WHERE file_id LIKE :aid
    """)
    fun updateReadEndPos(
        aid: String,
        currentPos: ByteArray,
        finishFlag: Int,
        readPercent: Int?,
        readPage: Int?,
        totalPage: Int?
    ): Completable

    /**
     * Touches only the row with use_flg 0 for this fileId, and leaves store_service_id unchanged.
     * The result is the number of rows changed, so 0 means no such row exists.
     */
    @Query("""
            UPDATE read_end_pos_v1
                SET 
                    file_id = :fileId,
                    current_pos = :currentPos,
                    update_time = :updateTime,
                    use_flg = 0,
                    finish_flg = :finishFlag,
                    read_percent = :readPercent,
                    read_page = :readPage,
                    total_page = :totalPage
                WHERE file_id = :fileId
                AND use_flg = 0
        """)
    fun updateReadEndPos(
        fileId: String,
        currentPos: ByteArray,
        updateTime: Long?,
        finishFlag: Int,
        readPercent: Int?,
        readPage: Int?,
        totalPage: Int?
    ): Single<Int>

    /**
     * Like the overload above, but matches and keeps the given useFlag and also sets
     * store_service_id. Returns 0 when no row has this fileId and useFlag.
     */
    @Query("""
            UPDATE read_end_pos_v1
                SET 
                    file_id = :fileId,
                    current_pos = :currentPos,
                    update_time = :updateTime,
                    finish_flg = :finishFlag,
                    store_service_id = :storeServiceId,
                    use_flg = :useFlag,
                    read_percent = :readPercent,
                    read_page = :readPage,
                    total_page = :totalPage
                WHERE file_id = :fileId
                AND use_flg = :useFlag
        """)
    fun updateReadEndPos(
        fileId: String,
        currentPos: ByteArray,
        updateTime: Long?,
        finishFlag: Int,
        storeServiceId: String,
        useFlag: Int,
        readPercent: Int?,
        readPage: Int?,
        totalPage: Int?
    ): Single<Int>

    @Query("""
            UPDATE read_end_pos_v1 
            SET path = :filePath
            WHERE file_id = :fileId
        """)
    fun updateReadEndPosByFileId(fileId: String, filePath: String): Completable

    @Update
    fun updateShelf(shelf: Entities.ShelfEntity)

    @Update
    fun updateStar(star: Entities.StarEntity): Completable

    /**
     * Picks the thumbnail of the collection's item with the highest collection_index, then
     * org_sales_from, then is_unlimited. A collection with no items gets NULL.
     */
    @Query("""
            UPDATE title_v1
            SET thumbnail_file_uri = (
              SELECT thumbnail_file_uri
              FROM item_v1
              WHERE item_v1.collection_id = 
                title_v1.collection_id
              ORDER BY collection_index DESC,
                org_sales_from DESC,
                is_unlimited DESC
              LIMIT 1
            )
            WHERE title_id = :titleId 
              AND collection_id = :collectionId 
        """)
    fun updateThumbnailByUrlTitleIdAndCollectionId(titleId: Int, collectionId: String)

    /**
     * Titles whose category_id is 'Z9999' keep their thumbnail.
     */
    @Query("""
            UPDATE title_v1
            SET thumbnail_file_uri = :thumbnailUrl
            WHERE collection_id = :collectionId
                AND category_id != 'Z9999'
            """)
    fun updateThumbnailExcUncategorized(thumbnailUrl: String, collectionId: String)

    /**
     * Same thumbnail choice as above, applied to every title.
     */
    @Query("""
            UPDATE title_v1
            SET thumbnail_file_uri = (
              SELECT thumbnail_file_uri
              FROM item_v1
              WHERE item_v1.collection_id = 
                title_v1.collection_id
              ORDER BY collection_index DESC,
                org_sales_from DESC,
                is_unlimited DESC
              LIMIT 1
            )
        """)
    fun updateThumbnailUrlAll()

    @Query("""
            UPDATE title_v1
            SET thumbnail_file_uri = (
              SELECT thumbnail_file_uri
              FROM item_v1
              WHERE item_v1.collection_id = 
                title_v1.collection_id
              ORDER BY collection_index DESC,
                org_sales_from DESC,
                is_unlimited DESC
              LIMIT 1
            )
            WHERE collection_id = :collectionId 
        """)
    fun updateThumbnailUrlByCollectionId(collectionId: String)

    @Query("""
            UPDATE title_v1
            SET thumbnail_file_uri = (
              SELECT thumbnail_file_uri
              FROM item_v1
              WHERE item_v1.collection_id = 
                title_v1.collection_id
              ORDER BY collection_index DESC,
                org_sales_from DESC,
                is_unlimited DESC
              LIMIT 1
            )
            WHERE title_id = :titleId
        """)
    fun updateThumbnailUrlByTitleId(titleId: Int)

    /**
     * Matches by primary key and returns the number of rows changed, which is 0 when the title is
     * absent.
     */
    @Update
    fun updateTitle(title: Entities.TitleEntity): Int

    // Title
    @Update
    fun updateTitleList(titleList: List<Entities.TitleEntity>): Int

    /**
     * Sets the flag directly, without checking directories, so a later updatePrivateFlg* call
     * recomputes and overwrites it. An empty list changes no rows.
     */
    @Query("""
            UPDATE title_v1 
                SET private_flg = :privateFlg
                WHERE collection_id IN (:collectionIdList)
        """)
    fun updateTitlePrivateFlg(collectionIdList: List<String>, privateFlg: Int)

    // Timeline
    @Query("""
            UPDATE timeline_v1 
            SET contents_name = 
                CASE WHEN :updateType = 1 OR :updateType = 3 
                    THEN (SELECT i.contents_name from item_v1 i WHERE timeline_v1.aid = i.aid) 
                    ELSE (SELECT t.title_name from title_v1 t WHERE timeline_v1.collection_id = t.collection_id) 
                END ,
                thumbnail_file_uri = CASE WHEN :updateType = 1 
                    THEN (SELECT i.thumbnail_file_uri FROM item_v1 i WHERE timeline_v1.aid = i.aid) 
                END 
            WHERE 
                CASE WHEN :updateType = 1 THEN kind IN (1,2,3) 
                    ELSE kind IN (0) END 
                AND CASE WHEN :updateType = 2 THEN kind_detail IN (3) ELSE 1=1 END 
                AND CASE WHEN :updateType = 3 THEN kind_detail IN (6) ELSE 1=1 END 
                AND date > :lowerLimitTime 
                AND data_source_type = 1
        """)
    /**
     * updateType picks the rows and the name source. 1 matches kind 1, 2 or 3 and takes the name
     * and thumbnail from item_v1 by aid. 2 matches kind 0 with kind_detail 3, and 3 matches kind 0
     * with kind_detail 6. Any other value matches kind 0 with any kind_detail. Types other than 1
     * and 3 take the name from title_v1. Every type other than 1 sets thumbnail_file_uri to NULL.
     * Only rows with data_source_type 1 and a date strictly after lowerLimitTime change.
     */
    fun updateTimelineForApiData(updateType: Int, lowerLimitTime: Int): Completable

    @Query("""
            UPDATE timeline_v1 
            SET contents_name = 
                CASE WHEN :updateType = 1 OR :updateType = 3 
                    THEN (SELECT i.contents_name from item_v1 i WHERE timeline_v1.aid = i.aid) 
                    ELSE (SELECT t.title_name from title_v1 t WHERE timeline_v1.collection_id = t.collection_id) 
                END ,
                thumbnail_file_uri = CASE WHEN :updateType = 1 
                    THEN (SELECT i.thumbnail_file_uri FROM item_v1 i WHERE timeline_v1.aid = i.aid) 
                END 
            WHERE 
                CASE WHEN :updateType = 1 THEN kind IN (1,2,3) 
                    ELSE kind IN (0) END 
                AND CASE WHEN :updateType = 2 THEN kind_detail IN (3) ELSE 1=1 END 
                AND CASE WHEN :updateType = 3 THEN kind_detail IN (6) ELSE 1=1 END 
                AND date > :lowerLimitTime 
                AND data_source_type = 1
                AND aid IN (:aidList) 
        """)
    /**
     * Same rules as updateTimelineForApiData, limited to aidList. An empty list matches no row.
     */
    fun updateTimelineForApiDataMatchAid(updateType: Int, lowerLimitTime: Int,
                                         aidList: List<String>): Completable

    /**
     * If item_v1 has no row for aid, download_status becomes NULL.
     */
    @Query("""
            UPDATE timeline_v1 
            SET download_status = (SELECT download_status FROM item_v1 WHERE aid = :aid)
            WHERE aid = :aid;
        """)
    fun updateTimelineForDownloadStatus(aid: String): Completable

    /**
     * thumbnail_file_uri is stored only when updateType is 1; any other value sets it to NULL.
     */
    @Query("""
            UPDATE timeline_v1 
            SET contents_name = :contents_name,
                thumbnail_file_uri = CASE WHEN :updateType = 1 THEN :thumbnail_file_uri END,
                device_id = :deviceId
            WHERE aid = :aid
        """)
    fun updateTimelineForEmptyContentsName(
        updateType: Int,
        contents_name: String,
        thumbnail_file_uri: String,
        deviceId: String = "",
        aid: String = ""
    )


    @Query("""
            UPDATE timeline_v1
            SET target_grouping = 1, parent_id = :parentId, sort_date = :parentDate 
            WHERE kind = :parentKind AND kind_detail = :parentKindDetail AND date >= :lowerLimitTime AND date < :upperLimitTime 
                AND CASE WHEN :isFilterReadType = 1 THEN reading_status = 2 ELSE 1=1 END 
                AND CASE WHEN :isGroupCollectionId = 1 THEN collection_id = :parentCollectionId ELSE 1=1 END
        """)
    /**
     * The date range is half-open, lowerLimitTime <= date < upperLimitTime. isFilterReadType and
     * isGroupCollectionId act only when equal to 1; any other value drops that filter. Matched
     * rows take parentDate as sort_date.
     */
    fun updateTimelineForGrouping(
        parentId: Int,
        parentDate: Int,
        parentKind: Int,
        parentKindDetail: Int,
        parentCollectionId: String,
        lowerLimitTime: Int,
        upperLimitTime: Int,
        isFilterReadType: Int,
        isGroupCollectionId: Int
    ): Completable

    /**
     * Each column comes from its own subquery. With no item_v1 row for aid, all three columns
     * become NULL.
     */
    @Query("""
            UPDATE timeline_v1 
            SET contents_name = (SELECT contents_name FROM item_v1 WHERE aid = :aid),
                collection_id = (SELECT collection_id from item_v1 WHERE aid = :aid),
                thumbnail_file_uri = (SELECT thumbnail_file_uri FROM item_v1 WHERE aid = :aid)
            WHERE aid = :aid;
        """)
    fun updateTimelineForWhenReading(aid: String): Completable

    @Update
    fun updateWishlist(wishlist: Entities.WishlistEntity): Completable

    @Update
    fun updateWishlist(wishlist: MutableList<Entities.WishlistEntity>): Completable

    @Update
    fun updateSaleList(saleEntity: List<Entities.SaleEntity>): Completable

    @Query("""
            UPDATE sale_v1
            SET is_new = 0 WHERE id = :id
        """)
    fun updateReadSale(id: Int): Completable

    /**
     * REPLACE deletes a conflicting row before inserting. The return value is the rowid of the
     * inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertItem(itemEntity: Entities.ItemEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertShelf(shelf: Entities.ShelfEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertTitle(titleEntity: Entities.TitleEntity): Long

    /**
     * Changes only an existing keyword row and never inserts one.
     */
    @Query("UPDATE search_history_v1 SET date = :time WHERE keyword = :keyword")
    fun updateSearchHistory(time: Int, keyword: String): Completable

    @Query("""
            UPDATE reading_deadline_notice_v1 
            SET is_new = 0 WHERE notice_id = :noticeId
        """)
    fun updateReadNotification(noticeId: Int): Completable

    /**
     * Runs the delete and the insert in one transaction, so if the insert throws, the delete is
     * rolled back and the old categories stay. An empty list leaves the table empty. The delete
     * must come first so that no old rows survive alongside the new list.
     */
    @Transaction
    fun deleteAndInsertCategoryList(categoryList: MutableList<Entities.CategoryEntity>) {
        deleteCategoryList()
        insertCategoryList(categoryList)
    }
}
