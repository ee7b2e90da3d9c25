package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.Delete
import androidx.room.Query
import androidx.room.Transaction
import jb.b_2
import jb.v_2

@androidx.room.Dao
interface Dao {

    /**
     * Refreshes the deadline-notice rows for items whose deadline falls within three days of
     * today, inclusive at both ends. The LEFT JOIN carries over an existing row's notice_id and
     * is_new, so a rerun keeps a notice already marked as seen. An item with no row yet gets
     * is_new = 1.
     */
    @Query(
        """
            INSERT OR REPLACE INTO reading_deadline_notice_v1(notice_id, item_id, is_new)
            SELECT r.notice_id, i.item_id, IFNULL(r.is_new, 1)
            FROM item_v1 i
            LEFT OUTER JOIN reading_deadline_notice_v1 r
            ON i.item_id = r.item_id
            WHERE i.read_type != 2
                AND ((i.file_path IS NOT NULL AND i.unlimited_play_end_at IS NOT NULL
                    AND i.license_type != 1
                    AND i.unlimited_play_end_at BETWEEN :today AND datetime( :today, '+3 days'))
                OR (i.file_path IS NULL AND i.unlimited_to IS NOT NULL
                    AND i.license_type != 1
                    AND i.unlimited_to BETWEEN :today AND datetime( :today, '+3 days'))
                OR (i.un_purchase_flg = 1
                    AND i.license_type = 1
                    AND i.env_expire_at IS NOT NULL
                    AND i.env_expire_at BETWEEN :today AND datetime( :today, '+3 days')))
                AND ((i.is_available = 1
                    AND (i.sales_from IS NOT NULL AND i.sales_to IS NOT NULL
                        AND :today BETWEEN i.sales_from AND i.sales_to)
                    AND (i.sales_stop_from IS NULL OR i.sales_stop_to IS NULL 
                        OR NOT :today BETWEEN i.sales_stop_from AND i.sales_stop_to))
                    OR (i.is_available = 0
                        AND i.un_purchase_flg = 1
                        AND i.license_type = 1))
        """
    )
    /**
     * today must use the same text layout as the stored dates, because BETWEEN compares them as
     * strings; datetime() produces "YYYY-MM-DD HH:MM:SS", so the upper bound is in that form. The
     * deadline column depends on the item: unlimited_play_end_at when file_path is set,
     * unlimited_to when file_path is null, and env_expire_at for unpurchased items of license_type
     * 1. An item qualifies if is_available = 1, today is inside its sales window, and today is
     * outside any sales stop window. It also qualifies if is_available = 0 and it is an
     * unpurchased license_type 1 item, which skips the sales checks. A stop window with either
     * bound null never blocks.
     */
    fun createReadingDeadlineNotice(today: String): b_2

    /**
     * Runs as one transaction, so other connections never see the table empty between the two
     * steps. If the insert throws, the delete is rolled back.
     */
    @Transaction
    fun deleteAndInsertCategoryList(categoryList: List<Entities.CategoryEntity>) {
        deleteCategoryList()
        insertCategoryList(categoryList)
    }

    @Query("DELETE FROM category_v1")
    fun deleteCategoryList()

    @Query("SELECT * FROM category_v1")
    fun getCategoryList(): v_2<List<Entities.CategoryEntity>>

    @Query(
        """
            DELETE FROM directory_category_relation_v1
        """
    )
    fun deleteAllDirectoryCategoryRelation()

    @Query(
        """
        DELETE FROM directory_category_relation_v1 
            WHERE directory_id IN (:shelfIdList)
        """
    )
    fun deleteListDirectoryCategoryRelation(shelfIdList: List<Int>)

    @Query(
        """
            DELETE FROM directory_title_relation_v1 
            WHERE collection_id = :collectionId
    """
    )
    fun deleteDirectoryTitleRelationByCollectionId(collectionId: String)

    @Query(
        """
        DELETE FROM directory_title_relation_v1
            WHERE directory_id IN (:shelfIdList)
        """
    )
    fun deleteListDirectoryTitleRelation(shelfIdList: List<Int>)

    @Query(
        """
            DELETE FROM directory_title_relation_v1
        """
    )
    fun deleteAllDirectoryTitleRelation(): b_2

    @Delete
    fun delete(vararg directionTitleRelationEntity: Entities.DirectoryTitleRelationEntity): b_2

    @Delete
    fun delete(vararg directoryUpdateEntity: Entities.DirectoryUpdateEntity): b_2

    @Query(
        """
            DELETE FROM directory_keyword_relation_v1
        """
    )
    fun deleteAllDirectoryKeywordRelation()

    @Query(
        """
        DELETE FROM directory_keyword_relation_v1 
            WHERE directory_id IN (:shelfIdList)
        """
    )
    fun deleteListDirectoryKeywordRelation(shelfIdList: List<Int>)

    @Query("DELETE FROM directory_title_relation_v1 WHERE directory_id = :shelfId")
    fun deleteDirectoryTitleRelation(shelfId: Int)

    /**
     * With an empty collectionIdList, every title relation of the shelf is deleted.
     */
    @Query("DELETE FROM directory_title_relation_v1 WHERE directory_id = :shelfId AND collection_id NOT IN (:collectionIdList)")
    fun deleteDirectoryTitleRelationNotInList(shelfId: Int, collectionIdList: MutableList<String>)

    @Query("DELETE FROM directory_category_relation_v1 WHERE directory_id = :shelfId")
    fun deleteDirectoryCategoryRelation(shelfId: Int)

    /**
     * With an empty categoryIdList, every category relation of the shelf is deleted.
     */
    @Query("DELETE FROM directory_category_relation_v1 WHERE directory_id = :shelfId AND category_id NOT IN (:categoryIdList)")
    fun deleteDirectoryCategoryRelation(shelfId: Int, categoryIdList: MutableList<Int>)

    @Query("DELETE FROM directory_keyword_relation_v1 WHERE directory_id = :shelfId")
    fun deleteDirectoryKeywordRelation(shelfId: Int)

    /**
     * With an empty keywordList, every keyword relation of the shelf is deleted.
     */
    @Query("DELETE FROM directory_keyword_relation_v1 WHERE directory_id = :shelfId  AND keyword NOT IN (:keywordList)")
    fun deleteDirectoryKeywordRelation(shelfId: Int, keywordList: List<String>)

    @Query("SELECT * FROM directory_category_relation_v1")
    fun getDirectoryCategoryRelationList(): v_2<List<Entities.DirectoryCategoryRelationEntity>>

    @Query(
        """
            SELECT *
            FROM directory_category_relation_v1 
            WHERE directory_id = :shelfId AND
            category_id = :categoryId
        """
    )
    /**
     * Returns null when the shelf has no relation to that category.
     */
    fun getDirectoryCategoryRelation(shelfId: Int, categoryId: Int): Entities.DirectoryCategoryRelationEntity?

    @Query("SELECT * FROM directory_keyword_relation_v1")
    fun getDirectoryKeywordRelationList(): v_2<List<Entities.DirectoryKeywordRelationEntity>>

    @Query(
        """
            SELECT * FROM directory_keyword_relation_v1 
            WHERE directory_id = :shelfId AND 
             keyword = :keyword
        """
    )
    fun getDirectoryKeywordRelation(
        shelfId: Int,
        keyword: String
    ): Entities.DirectoryKeywordRelationEntity?

    @Query("DELETE FROM directory_title_relation_v1 WHERE directory_id = :shelfId AND collection_id IN (:collectionIdList)")
    fun deleteDirectoryTitleRelation(shelfId: Int, collectionIdList: List<String>)

    @Query(
        """
            SELECT category_id
            FROM directory_category_relation_v1 
            WHERE directory_id = :shelfId
        """
    )
    fun getCategoryIdListByShelfId(shelfId: Int): MutableList<Int>

    @Query(
        """
            SELECT collection_id
            FROM directory_title_relation_v1 
            WHERE directory_id = :shelfId
        """
    )
    fun getCollectionIdListByShelfId(shelfId: Int): List<String>

    @Query(
        """
        DELETE FROM directory_v1 
            WHERE directory_id IN (:shelfIdList)
            
        """
    )
    fun deleteShelf(shelfIdList: List<Int>)

    @Query(
        """
            DELETE FROM directory_v1
        """
    )
    fun deleteAllShelf()

    /**
     * Rows with directory_order 1 or lower are left out.
     */
    @Query(
        """
        SELECT * FROM directory_v1 
            WHERE directory_order > 1
        """
    )
    fun getAppShelf(): MutableList<Entities.ShelfEntity>

    @Query("DELETE FROM directory_update_v1 WHERE id = :shelfId")
    fun deleteDirectoryUpdate(shelfId: Int)

    @Delete
    fun deleteDirectoryUpdate(directoryUpdateEntity: Entities.DirectoryUpdateEntity)

    @Query("DELETE FROM directory_update_v1 WHERE shelf_uuid = :shelfUuid")
    fun deleteDirectoryUpdateByUuid(shelfUuid: String)

    @Query(
        """
            DELETE FROM directory_update_v1
        """
    )
    fun deleteAllDirectoryUpdate(): b_2

    @Query(
        """
            DELETE FROM annotations_v1
        """
    )
    fun deleteAnnotation(): b_2

    @Query(
        """
            DELETE FROM annotations_v1
                WHERE _id = :id
            
        """
    )
    fun deleteAnnotation(id: Long): b_2

    /**
     * クエリ概要:文字列を条件にしたとき、マーカー情報をすべて取得する
     * ユースケース: 文字列を条件にしたとき、すべてのマーカー情報を取得したい時
     * 出力結果: AnnotationEntityのList
     * 備考: なし
     */
    @Query(
        """
            SELECT * FROM annotations_v1
            WHERE file_id = :fileId
            AND begin_pos = :beginPos
            AND (end_pos = :endPos 
                OR(end_pos is null and :endPos is null))
            """
    )
    /**
     * "=" never matches NULL, so the extra clause lets a null endPos select rows whose end_pos is
     * null. Positions compare as exact bytes.
     */
    fun getAnnotationsByFileIdWithPosition(
        fileId: String,
        beginPos: ByteArray,
        endPos: ByteArray?
    ): v_2<MutableList<Entities.AnnotationEntity>>

    @Query(
        """DELETE FROM annotations_v1
            WHERE file_id = :fileId
                AND begin_pos = :beginPos"""
    )
    fun deleteAnnotation(fileId: String, beginPos: ByteArray): b_2

    /**
     * クエリ概要:文字列を条件にしたとき、マーカー情報をすべて削除する
     * ユースケース: 文字列を条件にしたとき、すべてのマーカー情報を削除したい時
     * 出力結果: なし
     * 備考: なし
     */
    @Query(
        """DELETE FROM annotations_v1
            WHERE file_id = :fileId
                AND begin_pos = :beginPos
                AND end_pos = :endPos"""
    )
    /**
     * Rows whose end_pos is null never match here. The two-argument overload deletes by beginPos
     * regardless of end_pos.
     */
    fun deleteAnnotation(fileId: String, beginPos: ByteArray, endPos: ByteArray): b_2

    @Query(
        """DELETE FROM annotations_v1
            WHERE file_id = :fileId
                AND begin_pos = :beginPos
                AND sync_flg = :syncFlg"""
    )
    fun deleteAnnotation(fileId: String, beginPos: ByteArray, syncFlg: Int): b_2

    @Query(
        """DELETE FROM annotations_v1
            WHERE file_id = :fileId
            AND anno_type = :type"""
    )
    fun deleteAnnotationByFileId(fileId: String, type: Int): b_2

    @Query(
        """
            DELETE FROM annotations_v1
            WHERE file_id = :fileId
        """
    )
    fun deleteAnnotation(fileId: String): Int

    @Query(
        """DELETE FROM annotations_v1
            WHERE file_id = :fileId
                AND begin_pos = :beginPos
                AND status = :status"""
    )
    fun deleteAnnotationWithStatus(fileId: String, beginPos: ByteArray, status: Int): b_2

    @Query("DELETE FROM browse_history_v2 WHERE play_start_datetime = :playStartDatetime")
    fun deleteBrowseHistory(playStartDatetime: String)

    @Query("SELECT * FROM browse_history_v2 ORDER BY browse_history_id")
    fun getBrowseHistoryList(): v_2<MutableList<Entities.BrowseHistoryEntity>>

    @Query(
        """
            DELETE FROM browse_history_v2
        """
    )
    fun deleteBrowseHistory()

    @Query("DELETE FROM browse_history_v2 WHERE play_start_datetime IN (:startDateList)")
    fun deleteBrowseHistoryList(startDateList: MutableList<String>): b_2

    @Query("SELECT * FROM browse_history_v2")
    fun getAllBrowseHistory(): v_2<MutableList<Entities.BrowseHistoryEntity>>

    /**
     * LIMIT 1 without ORDER BY returns any one row if several match.
     */
    @Query(
        """SELECT * FROM browse_history_v2 
                  WHERE aid = :aId 
                  AND play_start_datetime = :playStartDatetime LIMIT 1"""
    )
    fun getBrowseHistory(aId: String, playStartDatetime: String): Entities.BrowseHistoryEntity?

    @Query("SELECT * FROM title_v1")
    fun getAllTitle(): MutableList<Entities.TitleEntity>

    /**
     * Sorts only on whether title_name_read is null, putting rows that have a value first. The
     * query does not fix the order inside each group.
     */
    @Query(
        """
            SELECT * FROM title_v1 
            ORDER BY title_name_read IS NULL ASC
        """
    )
    fun getAllTitleOderByNameReadAsc(): MutableList<Entities.TitleEntity>

    @Query(
        """
            SELECT * FROM title_v1
                WHERE private_flg = :privateFlg
        """
    )
    fun getAllTitleByPrivateFlg(privateFlg: Int): MutableList<Entities.TitleEntity>


    @Query("DELETE FROM title_v1 WHERE collection_id = :collectionId")
    fun deleteTitle(collectionId: String)

    @Query("DELETE FROM title_v1 WHERE title_id = :titleId")
    fun deleteTitle(titleId: Int)

    /**
     * Only titles of the category that have no row left in item_v1 are removed.
     */
    @Query(
        """
            DELETE FROM title_v1
              WHERE 
            (SELECT COUNT(*) 
            FROM item_v1  WHERE title_v1.title_id =  item_v1.title_id 
            ) = 0
            AND title_v1.category_id = :categoryId
        """
    )
    fun deleteTitleByCategoryId(categoryId: String): b_2

    @Query(
        """
            DELETE FROM title_v1
        """
    )
    fun deleteAllTitle(): b_2

    @Query("SELECT collection_id FROM title_v1")
    fun getCollectionIdListInTitleTable(): MutableList<String>

    @Query(
        """
            SELECT collection_id FROM title_v1
            WHERE title_id = :titleId
            LIMIT 1
        """
    )
    fun getCollectionIdByTitleId(titleId: Int): String?

    @Query(
        """
            SELECT collection_id FROM title_v1
            WHERE category_id = :categoryId
    """
    )
    fun getCollectionIdListByCategory(categoryId: String): List<String>

    @Query(
        """
            DELETE FROM download_list_v1
        """
    )
    fun deleteAllDownloadList(): b_2

    @Query(
        """
            DELETE FROM item_v1
        """
    )
    fun deleteAllItemLicense(): b_2

    @Query(
        """
            DELETE FROM notification_v1
        """
    )
    fun deleteAllNotification(): b_2

    @Query("DELETE FROM search_history_v1")
    fun deleteAllSearchHistory(): b_2

    @Query("DELETE FROM timeline_v1")
    fun deleteAllTimeline(): b_2

    @Delete
    fun deleteDownLoadList(deleteDownLoadList: List<Entities.DownloadListEntity>): Int

    @Query("DELETE FROM download_list_v1 WHERE downloadlist_id = :downLoadListId")
    fun deleteDownLoadListById(downLoadListId: Int): Int

    @Query("DELETE FROM download_list_v1 WHERE item_id IN (:itemIdList)")
    fun deleteDownLoadListByItemId(itemIdList: List<Long>): Int

    @Query("DELETE FROM download_list_v1 WHERE item_id IN (:itemIdList)")
    fun deleteDownloadList(itemIdList: Collection<String>): Int

    @Query("DELETE FROM download_list_v1 WHERE file_id IN (:fileIdList)")
    fun deleteDownloadListByFileId(fileIdList: List<String>): Int

    // Keeps, for each aid with several purchase, reading or download history rows,
    // only the row ranked highest by date and kind.
    @Query(
        """
            DELETE FROM timeline_v1 
            WHERE download_status != 4 
            AND aid IN 
                (SELECT aid FROM timeline_v1 
                WHERE kind = 1 OR kind = 2 OR (kind = 3 AND download_status != 4) 
                GROUP BY aid HAVING COUNT(*) > 1) 
            AND id NOT IN 
                (SELECT id FROM timeline_v1 
                WHERE kind = 1 OR kind = 2 OR (kind = 3 AND download_status != 4) 
                GROUP BY aid HAVING COUNT(*) > 1 AND 
                MAX(
                    CASE WHEN kind = 1
                    THEN date * 1000 + 1
                    WHEN kind = 3
                    THEN date * 1000 + 2
                    WHEN kind = 2
                    THEN date * 1000 + 3
                    ELSE date * 1000
                    END)
                )
        """
    )
    /**
     * The rank key is date * 1000 plus 1 for kind 1, 2 for kind 3 and 3 for kind 2. A later date
     * therefore always wins, and on the same date kind 2 beats kind 3, which beats kind 1. For
     * example, date 7 gives 7003 for kind 2 and 7001 for kind 1. The id kept comes from SQLite's
     * rule that a bare column beside MAX() is taken from the row holding the maximum. Rows with
     * download_status 4 are never deleted here.
     */
    fun deleteDuplicatePurchaseAndReadingAndDownloadHistory(): b_2

    /**
     * Rows dated exactly at time are kept.
     */
    @Query("DELETE FROM timeline_v1 WHERE date < :time")
    fun deleteExceededDisplayRange(time: Int): b_2

    @Query(
        """
            DELETE FROM timeline_v1 
            WHERE (kind = 1 OR kind = 2 OR kind = 3) 
                AND aid = :aid
        """
    )
    fun deleteExistsPurchaseAndReadingAndDownloadHistoryByAid(aid: String): b_2

    @Query("DELETE FROM item_v1 WHERE item_id = :itemId")
    fun deleteItem(itemId: Long)

    @Query("DELETE FROM item_v1 WHERE collection_id = :collectionId")
    fun deleteItem(collectionId: String)

    @Query("DELETE FROM item_v1 WHERE aid = :aid")
    fun deleteItemByAid(aid: String)

    @Query("DELETE FROM item_v1 WHERE aid IN (:aidList)")
    fun deleteItemByAidList(aidList: List<String>)

    @Delete
    fun deleteItemByEntity(itemEntity: Entities.ItemEntity): Int

    @Query("DELETE FROM item_v1 WHERE item_id IN (:itemIdList)")
    fun deleteItemList(itemIdList: Collection<String>): Int

    @Query("DELETE FROM item_retry_v1 WHERE aid = :aId")
    fun deleteItemRetry(aId: String): b_2

    @Query("DELETE FROM license_v1 WHERE item_id IN (:itemIdList)")
    fun deleteLicenceList(itemIdList: List<String>): Int

    @Query("DELETE FROM license_v1 WHERE item_id = :itemId")
    fun deleteLicense(itemId: Long)

    @Query("DELETE FROM license_v1 WHERE item_id = :itemId")
    fun deleteLicenseByItemId(itemId: Int): Int

    /**
     * Keeps the 40 newest notifications by date. When several rows share the cutoff date, the
     * query does not determine which of them survive.
     */
    @Query(
        """
            DELETE FROM notification_v1
            WHERE _id NOT IN (
                SELECT _id 
                FROM notification_v1
                ORDER BY date DESC 
                LIMIT 40
            )
        """
    )
    fun deleteOldNotification(): b_2

    @Delete
    fun deleteReadEndPos(readEndPosEntity: Entities.ReadEndPosEntity): b_2

    @Delete
    fun deleteReadEndPos(readEndPosEntity: List<Entities.ReadEndPosEntity>): b_2

    /**
     * Only rows with use_flg = 1 are removed; other rows for the file stay.
     */
    @Query(
        """
        DELETE FROM read_end_pos_v1
        WHERE file_id = :fileId AND 
            use_flg = 1
    """
    )
    fun deleteReadEndPosByFileId(fileId: String): Int

    @Query(
        """
            DELETE FROM read_end_pos_v1
        """
    )
    fun deleteReadEndPosition(): b_2

    /**
     * Removes notices whose item is read_type 2 or whose deadline is strictly before today, so a
     * deadline equal to today is kept. An unlimited_play_end_at holding the fixed literal below
     * never counts as passed. env_expire_at is checked for every item, not only license_type 1.
     */
    @Query(
        """
            DELETE FROM reading_deadline_notice_v1
            WHERE item_id IN (SELECT i.item_id FROM item_v1 i
            WHERE (i.read_type = 2 
                OR (i.env_expire_at IS NOT NULL AND i.env_expire_at < :today )
                OR (i.file_path IS NOT NULL AND i.unlimited_play_end_at IS NOT NULL AND i.unlimited_play_end_at != '9999-12-31 23:59:59'
                    AND i.unlimited_play_end_at < :today)
                OR (i.file_path IS NULL AND i.unlimited_to IS NOT NULL AND i.unlimited_to < :today)))
        """
    )
    fun deleteReadingDeadlineNotice(today: String): b_2

    /**
     * An empty aidList makes NOT IN () true for every row in SQLite, so the whole sale table is
     * cleared.
     */
    @Query("DELETE FROM sale_v1 WHERE aid NOT IN(:aidList)")
    fun deleteSaleList(aidList: List<String>): b_2

    @Delete
    fun deleteSearchHistory(searchHistoryEntity: Entities.SearchHistoryEntity): b_2

    /**
     * Deletes rows strictly older than the oldest of the newest limitCount rows. Rows sharing that
     * boundary date survive, so more than limitCount rows can remain. With limitCount 0 the inner
     * MIN is NULL and nothing is deleted. A negative LIMIT in SQLite means no limit, which also
     * deletes nothing.
     */
    @Query(
        """DELETE FROM search_history_v1
                     WHERE date < (SELECT min(date) FROM (
                       SELECT * FROM search_history_v1 ORDER BY date DESC LIMIT :limitCount))"""
    )
    fun deleteSearchHistoryOverCount(limitCount: Int): b_2

    @Query("DELETE FROM timeline_v1 WHERE aid = :aid")
    fun deleteTimeline(aid: String)

    @Query("DELETE FROM timeline_v1 WHERE collection_id = :collectionId")
    fun deleteTimelineCollection(collectionId: String)

    @Query(
        """
            DELETE FROM timeline_v1 
                WHERE kind = 3 AND download_status = 4
            """
    )
    fun deleteTimelineDownloadHistoryInDownloading(): b_2

    @Query(
        """
            DELETE FROM timeline_v1 
                WHERE kind = 3 AND download_status = 4
                    AND aid = :aid
            """
    )
    fun deleteTimelineForIncompleteDownloadHistory(aid: String): b_2

    @Query(
        """SELECT EXISTS
            (SELECT * FROM star_v1
            WHERE collection_id = :collectionId
            AND operation = :operation)"""
    )
    fun existAddedStar(collectionId: String, operation: Int): Boolean

    @Query(
        """SELECT EXISTS
            (SELECT * FROM wishlist_v1
            WHERE aid = :aid
            AND operation = :operation)"""
    )
    fun existAddedWishlist(aid: String, operation: Int): Boolean

    @Query(
        """SELECT EXISTS
            (SELECT * FROM star_v1
            WHERE collection_id = :collectionId  
            AND sync_status = :syncStatus  
            AND operation = :operation)"""
    )
    fun existsStar(collectionId: String, syncStatus: Int, operation: Int): Boolean

    @Query(
        """SELECT EXISTS
            (SELECT * FROM wishlist_v1
            WHERE aid = :aid  
            AND sync_status = :syncStatus  
            AND operation = :operation)"""
    )
    fun existsWishlist(aid: String, syncStatus: Int, operation: Int): v_2<Boolean>

    /**
     * When the aid has several items, LIMIT 1 without ORDER BY returns any one of them. Returns
     * null when the aid has none.
     */
    @Query(
        """
            SELECT download_status 
            FROM item_v1 
            WHERE aid = :aid LIMIT 1
    """
    )
    fun fetchItemDownloadStatusByAid(aid: String): Int?

    @Query(
        """
        SELECT aid FROM item_v1
        WHERE item_id = :itemId
    """
    )
    fun getAidByItemId(itemId: Int): String?

    @Query(
        """
        SELECT aid 
            FROM item_v1 
            WHERE item_id  = :itemId
        """
    )
    fun getAidByItemSync(itemId: Int): String?

    @Query("SELECT aid FROM item_v1")
    fun getAidListInItemTable(): List<String>

    @Query(
        """
            SELECT DISTINCT aid 
            FROM item_v1 
            WHERE aid IS NOT NULL
        """
    )
    fun getAllAId(): List<String>

    @Query("SELECT * FROM download_list_v1 ")
    fun getAllDownloadList(): List<Entities.DownloadListEntity>

    @Query(
        """
            SELECT DISTINCT collection_id 
            FROM item_v1 
            WHERE aid IN (:aidList)
                AND collection_id IS NOT NULL
        """
    )
    fun getCollectionIdListByAid(aidList: List<String>): List<String>

    @Query(
        """
            SELECT DISTINCT collection_id 
            FROM item_v1 
            WHERE collection_id IS NOT NULL
        """
    )
    fun getCollectionIdListInItem(): List<String>

    @Query("SELECT COUNT(*) FROM download_list_v1 ")
    fun getCount(): Int

}
