package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.AnnotationEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DirectoryTitleRelationEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DownloadListEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemRetryEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.NotificationEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReadEndPosEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReadingDeadlineNoticeEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SaleEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SearchHistoryEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ShelfEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.StarEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TimelineEntity
import jb.v_2

@androidx.room.Dao
interface Dao {

    /* -- timeline_v1 --*/
    @Query("SELECT COALESCE(MAX(date), 0) FROM timeline_v1 WHERE data_source_type = 1")
    fun getLastUpdatedDate(): v_2<Int>

    @Query("SELECT * FROM timeline_v1 WHERE contents_name IS NULL OR thumbnail_file_uri IS NULL")
    fun getEmptyContentsNameOrThumbnailTimelineList(): v_2<List<TimelineEntity>>

    /**
     * A row qualifies if its aid is in aidList, or if it has kind 3 with download_status 4,
     * whatever its aid. With an empty aidList, SQLite treats IN () as false, so only the kind 3 /
     * status 4 rows come back.
     */
    @Query(
        """
        SELECT * FROM timeline_v1 
        WHERE (contents_name IS NULL OR thumbnail_file_uri IS NULL)
            AND ((aid IN (:aidList)) OR (kind = 3 AND download_status = 4))
        """
    )
    fun getEmptyContentsNameOrThumbnailTimelineListFromAid(aidList: List<String>): v_2<List<TimelineEntity>>

    @Query("SELECT * FROM timeline_v1 WHERE aid = :aid AND contents_name IS NULL")
    fun getEmptyContentsNameTimelineByAid(aid: String): v_2<List<TimelineEntity>>
    /* -- timeline_v1 --*/

    /* -- item_v1 --*/
    @Query("SELECT * FROM item_v1 WHERE collection_id = :collectionId")
    fun getItemListByCollectionId(collectionId: String): v_2<List<ItemEntity>>

    @Query("SELECT * FROM item_v1 WHERE item_id = :itemId LIMIT 1")
    fun getItem(itemId: Long): ItemEntity?

    @Query("\n        SELECT * FROM item_v1 \n            WHERE title_id = :titleId\n            ")
    fun getItemListByTitleId(titleId: Int): List<ItemEntity>

    /**
     * Among the items for this aid, returns the first one that has no file_path yet.
     */
    @Query(
        """
        SELECT * FROM item_v1 
            WHERE file_path IS NULL AND aid = :aid  
            LIMIT 1
    """
    )
    fun getItemByAidAndNoFilePath(aid: String): ItemEntity?

    @Query(
        """
        SELECT * FROM item_v1 
            WHERE download_status = 3 OR
                        thumbnail_file_uri = NULL OR
                        collection_id = NULL 
         """
    )
    fun getItemListNeedReload(): List<ItemEntity>

    /**
     * Items with download_status 0 or 3 count as downloaded here.
     */
    @Query("SELECT * FROM item_v1 WHERE download_status IN ( 0, 3 )")
    fun getItemListDownloaded(): List<ItemEntity>

    @Query(
        """
        SELECT * FROM item_v1 
            WHERE file_path IS NULL
            """
    )
    fun getItemListNotFilePath(): List<ItemEntity>

    @Query("SELECT * FROM item_v1 WHERE aid = :aid LIMIT 1")
    fun getItem(aid: String): ItemEntity?

    @Query("SELECT * FROM item_v1 WHERE aid = :aid")
    fun getItemByAid(aid: String): v_2<ItemEntity?>

    @Query("SELECT * FROM item_v1 WHERE aid = :aid")
    fun getItemByAidSync(aid: String): List<ItemEntity>

    @Query("SELECT * FROM item_v1 WHERE file_path = :filePath LIMIT 1")
    fun getItemByFilePath(filePath: String): ItemEntity?

    @Query(
        """
        SELECT * FROM item_v1
            WHERE file_path LIKE :filePath
        """
    )
    fun getItemFromFilePath(filePath: String): v_2<ItemEntity?>

    @Query("SELECT * FROM item_v1 WHERE aid = :aid LIMIT 1")
    fun getItemByAidFirst(aid: String): ItemEntity?

    @Query(
        """
            SELECT *
            FROM item_v1 
            WHERE collection_id = :collectionId
            LIMIT 1
        """
    )
    fun getItemByCollectionId(collectionId: String): v_2<ItemEntity?>

    @Query("SELECT * FROM item_v1")
    fun getItemList(): v_2<List<ItemEntity>>

    @Query("SELECT * FROM item_v1")
    fun getItemListAsync(): v_2<List<ItemEntity>>

    @Query("SELECT * FROM item_v1 WHERE aid = :aid")
    fun getItemListByAid(aid: String): v_2<List<ItemEntity>>

    @Query(
        """
            SELECT * FROM item_v1 
            WHERE collection_id IN (:collectionIdList)
        """
    )
    fun getItemListByCollectionIdList(collectionIdList: List<String>): v_2<List<ItemEntity>>

    /**
     * If several rows share the aid, only the first row's file_path is returned.
     */
    @Query(
        """
        SELECT file_path FROM item_v1
            WHERE aid = :aid
        """
    )
    fun getItemFilePathByAid(aid: String): String?

    @Query(
        """
            SELECT * FROM item_v1
            WHERE aid = :aid 
                AND private_flg = 1
    """
    )
    fun getItemByAidSample(aid: String): List<ItemEntity>

    /**
     * IS NOT 1 also matches rows where private_flg is NULL, so this query and getItemByAidSample
     * together cover every row for the aid.
     */
    @Query(
        """
            SELECT * FROM item_v1
            WHERE aid = :aid 
                AND private_flg IS NOT 1
    """
    )
    fun getItemByAidNotSample(aid: String): List<ItemEntity>

    /**
     * The next item is the one whose collection_index is exactly one higher in the same
     * collection. Null when the given index is the last, or when there is a gap in the numbering.
     */
    @Query("SELECT * FROM item_v1 WHERE collection_id = :collectionId AND collection_index = :collectionIndex + 1")
    fun getNextItem(collectionId: String, collectionIndex: Int): v_2<ItemEntity?>

    @Query("\n            SELECT * FROM download_list_v1 \n            WHERE item_id = :itemId\n        ")
    fun getDownloadListByItemId(itemId: Long): DownloadListEntity?

    @Query("\n            SELECT * FROM download_list_v1 \n            WHERE item_id IN (:itemList)\n        ")
    fun getDownloadListByItemId(itemList: List<Long>): List<DownloadListEntity>

    /**
     * "aid IS NULL" sorts as 0 before 1, so rows that have an aid come ahead of rows without one.
     */
    @Query(
        """
            SELECT * FROM item_v1
            WHERE collection_id = :collectionId
              AND collection_index = :collectionIndex + 1
            ORDER BY aid IS NULL ASC
        """
    )
    fun getNextItemList(collectionId: String, collectionIndex: Long): List<ItemEntity>

    /**
     * The caller builds the SQL. Its first result column must be an integer, and only the first
     * row is read.
     */
    @RawQuery
    fun getGrayOutTitleIdWithTitleId(query: SupportSQLiteQuery): Int?

    @RawQuery
    fun getReadableItem(query: SupportSQLiteQuery): List<ItemEntity>

    @Query("SELECT * FROM item_v1")
    fun getAllItem(): List<ItemEntity>?

    @Query(
        """
            SELECT * 
            FROM item_v1 
            WHERE collection_id = :collectionId 
            ORDER BY collection_index DESC
            LIMIT 1
    """
    )
    fun getLastItemOfSameCollectionId(collectionId: String): ItemEntity?

    @Query(
        """
            SELECT * 
            FROM item_v1 
            WHERE title_id = :titleId 
            ORDER BY collection_index DESC
            LIMIT 1
    """
    )
    fun getLastItemOfSameTitleId(titleId: Int): ItemEntity?

    @Query(
        """
            SELECT item_id
                FROM item_v1
                WHERE collection_id = :collectionId
                  AND  (
                    (is_available = 1
                      AND env_expire_at < :nowTime) 
                    OR (is_unlimited = 1
                      AND unlimited_play_end_at < :nowTime)
                  )
        """
    )
    fun getExpiredItem(nowTime: Long, collectionId: String): List<ItemEntity>

    @Query("\n            SELECT MAX(item_id)\n            FROM item_v1 \n        ")
    fun getMaxItemId(): Int?

    @Query("SELECT MAX(title_id) FROM title_v1 LIMIT 1")
    fun getMaxTitleId(): Int?

    @Query(
        """
            SELECT *
            FROM item_v1 
            WHERE un_purchase_flg = 1 
              AND CASE WHEN :lockStatus = 1 
                THEN private_flg != 1 
                ELSE private_flg != NULL 
              END
        """
    )
    fun getItemAllContent(lockStatus: Int): v_2<List<ItemEntity>>

    @Query(
        """
            SELECT * 
            FROM item_v1
            WHERE collection_id = :collectionId 
                AND un_purchase_flg = 1
        """
    )
    fun getPurchasedCollectionIdMatchItem(collectionId: String): v_2<List<ItemEntity>>

    @Query(
        """
            SELECT COUNT(item_id) 
            FROM item_v1 
            WHERE read_type = 2 
              AND CASE WHEN :lockStatus = 1 
                THEN private_flg != 1 
                ELSE private_flg != NULL 
              END
        """
    )
    fun getItemAllReadCount(lockStatus: Int): v_2<Int?>

    @Query(
        """
            SELECT download_status 
            FROM item_v1 
            WHERE aid = :aid LIMIT 1
    """
    )
    fun getItemDownloadStatusByAid(aid: String): Int?
    /* -- item_v1 --*/

    /* -- download_list_v1 --*/
    @Query(
        """
            SELECT * FROM download_list_v1 
            WHERE dl_status 
                IN(0,4) 
            ORDER BY dl_status DESC, download_order ASC
            LIMIT 1
        """
    )
    /**
     * DESC on dl_status puts status 4 ahead of status 0, and download_order then picks the
     * earliest within that status. Null when nothing is in status 0 or 4.
     */
    fun getNextDownloadListItem(): DownloadListEntity?

    @Query(
        """
            SELECT * FROM download_list_v1 
            WHERE dl_status = 1 
            LIMIT 1
        """
    )
    fun getDownloadingListItem(): DownloadListEntity?

    @Query(
        """
            SELECT * FROM download_list_v1 
            WHERE file_id = :aid 
            AND item_id = :itemId 
            AND dl_status IS NOT NULL
        """
    )
    fun getDownloadStatusNotNullItem(itemId: Int, aid: String): DownloadListEntity?

    @Query(
        """
            SELECT * FROM download_list_v1 
            WHERE file_id = :fileId
        """
    )
    fun getDownloadListByFileId(fileId: String): v_2<List<DownloadListEntity>>

    @Query(
        """
            SELECT * FROM download_list_v1 
            WHERE downloadlist_id = :downloadId
            LIMIT 1
        """
    )
    fun getDownloadListEntity(downloadId: Int): DownloadListEntity?

    @Query(
        """
            SELECT * FROM download_list_v1 
            WHERE products_id = :productId
        """
    )
    fun getDownloadListByProductId(productId: String): List<DownloadListEntity>

    @Query("SELECT * FROM download_list_v1")
    fun getDownloadListList(): v_2<List<DownloadListEntity>>

    @Query("SELECT * FROM download_list_v1")
    fun getDownloadList(): v_2<List<DownloadListEntity>>

    @Query(
        """
            SELECT * FROM download_list_v1 
            WHERE file_id = :fileId
        """
    )
    fun getDownloadByFileId(fileId: String): DownloadListEntity?

    @Query(
        """
            SELECT * FROM download_list_v1 
            ORDER BY download_order ASC
        """
    )
    fun getOrderedDownloadIncompleteList(): List<DownloadListEntity>?

    @Query(
        """
            SELECT downloadlist_id
            FROM download_list_v1 
            WHERE file_id = :fileId
        """
    )
    fun getDownloadIdBFileId(fileId: String): Boolean?

    @Query(
        """
            SELECT downloadlist_id
            FROM download_list_v1 
            WHERE products_id = :productId AND division_id = :divisionId
            LIMIT 1
    """
    )
    fun getDownloadIdByProductId(productId: String, divisionId: Int): Int?

    /* -- download_list_v1 --*/

    /* -- directory_v1 --*/
    @Query(
        """
        SELECT * FROM directory_v1 
            WHERE directory_id = :shelfId
        """
    )
    fun getShelf(shelfId: Int): ShelfEntity?

    @Query(
        """
        SELECT * FROM directory_v1 
            WHERE directory_kind = :shelfType
        """
    )
    fun getShelfByType(shelfType: Int): List<ShelfEntity>

    @Query(
        """
        SELECT * FROM directory_v1 
            WHERE shelf_uuid = :shelfUuid
        """
    )
    fun getShelfByUuid(shelfUuid: String): ShelfEntity?

    @Query(
        """
        SELECT shelf_uuid FROM directory_v1 
            WHERE directory_id = :shelfId
        """
    )
    fun getShelfUuid(shelfId: Int): String?

    @Query(
        """
        SELECT directory_id FROM directory_v1 
            WHERE directory_name = :shelfName AND
            directory_filter_label = :filterLabel AND
            directory_kind = :shelfType
        """
    )
    fun getShelfId(shelfName: String, filterLabel: String, shelfType: Int): Int?

    @Query("SELECT * FROM directory_v1")
    fun getShelfList(): List<ShelfEntity>

    /**
     * An empty exclude list returns every shelf.
     */
    @Query(
        """
            SELECT * 
            FROM directory_v1 
            WHERE directory_id NOT IN (:excludeShelfList)
        """
    )
    fun getShelfList(excludeShelfList: List<Int>): List<ShelfEntity>

    /**
     * A shelf with a NULL directory_name is never returned while the list is non-empty, because
     * NULL NOT IN (...) is not true. An empty list returns every shelf.
     */
    @Query(
        """
            SELECT * 
            FROM directory_v1 
            WHERE directory_name NOT IN (:excludeShelfName)
        """
    )
    fun getShelfListByName(excludeShelfName: List<String>): List<ShelfEntity>

    @Query("SELECT * FROM directory_v1")
    fun getDirectoryList(): v_2<List<ShelfEntity>>

    /**
     * A shelf appears once for every relation row that links it to the category.
     */
    @Query(
        """
            SELECT * FROM directory_v1
                JOIN directory_category_relation_v1 ON directory_v1.directory_id = directory_category_relation_v1.directory_id
                WHERE directory_category_relation_v1.category_id = :categoryId
        """
    )
    fun getShelfListByCategory(categoryId: Int): List<ShelfEntity>

    @Query("SELECT MAX(directory_id) FROM directory_v1")
    fun getMaxShelfId(): Int?

    @Query("SELECT MAX(directory_order) FROM directory_v1")
    fun getShelfMaxOrder(): Int?

    @Query(
        """
             SELECT directory_order 
             FROM directory_v1 
             WHERE directory_id = :shelfId
         """
    )
    fun getShelfOrder(shelfId: Int): Int
    /* -- directory_v1 --*/

    /* -- directory_title_relation_v1 --*/
    @Query(
        """
            SELECT * FROM directory_title_relation_v1 
            WHERE directory_id = :shelfId AND 
            collection_id = :collectionId
        """
    )
    fun getDirectoryTitleRelation(shelfId: Int, collectionId: String): DirectoryTitleRelationEntity?

    @Query("SELECT * FROM directory_title_relation_v1")
    fun getDirectoryTitleRelationList(): v_2<List<DirectoryTitleRelationEntity>>

    @Query(
        """
             SELECT * FROM directory_title_relation_v1 
             WHERE directory_id = :shelfId
         """
    )
    fun getDirectoryTitleRelationList(shelfId: Int): List<DirectoryTitleRelationEntity>

    /**
     * One collection can be linked to several shelves, so this can return more than one id.
     */
    @Query(
        """
            SELECT directory_id 
            FROM directory_title_relation_v1 
            WHERE collection_id = :collectionId
        """
    )
    fun getShelfIdListByCollectionId(collectionId: String): List<Int>

    /**
     * Only rows with keyword_kind 0 are included.
     */
    @Query(
        """
            SELECT keyword
            FROM directory_keyword_relation_v1 
            WHERE directory_id = :shelfId AND 
             keyword_kind = 0
        """
    )
    fun getIncludeKeywordListByShelfId(shelfId: Int): List<String>
    /* -- directory_title_relation_v1 --*/

    /* -- annotations_v1 --*/
    @Query(
        """
            SELECT * FROM annotations_v1
                WHERE updated IN (
                    SELECT MAX ( updated ) FROM annotations_v1
                        GROUP BY file_id, markuptitle, begin_pos, sync_flg, status
                         HAVING file_id = :fileId 
                         AND sync_flg != 1
                )
                AND file_id = :fileId
                AND anno_type = :type
                AND sync_flg != 1
        """
    )
    /**
     * The subquery takes the newest updated value per (markuptitle, begin_pos, sync_flg, status)
     * group for this file. The outer query keeps rows whose updated equals one of those maxima, so
     * two rows tied at a group's maximum are both returned. The maxima are taken across all
     * anno_type values; the type filter applies only to the outer rows. Rows with sync_flg NULL
     * fail "!= 1" and are left out.
     */
    fun getFailureSyncAnnotations(fileId: String, type: Int): v_2<List<AnnotationEntity>>

    @Query(
        """
            SELECT * FROM annotations_v1
                WHERE updated IN (
                    SELECT MAX ( updated ) FROM annotations_v1
                        GROUP BY file_id, markuptitle, begin_pos, sync_flg, status
                         HAVING file_id != :fileId 
                         AND sync_flg != 1
                )
                AND file_id != :fileId
                AND anno_type = :type
                AND sync_flg != 1
        """
    )
    /**
     * Same latest-per-group selection as getFailureSyncAnnotations, but over every other file.
     * Rows whose file_id is NULL fail "!=" and are never returned.
     */
    fun getFailureSyncAnnotationsOfOtherTargetFileId(
        fileId: String,
        type: Int
    ): v_2<List<AnnotationEntity>>
    /* -- annotations_v1 --*/

    /* -- license_v1 --*/
    @Query("SELECT * FROM license_v1 WHERE item_id = :itemId")
    fun getLicenseListByItemId(itemId: Long): List<LicenseEntity>

    @Query("SELECT * FROM license_v1")
    fun getLicenseList(): v_2<List<LicenseEntity>>

    @Query("SELECT * FROM license_v1")
    fun getExpirationDateLicenceList(): List<LicenseEntity>

    /**
     * end_date0 is compared as text, so nowDateTime must match its stored format, and that format
     * must sort chronologically.
     */
    @Query("SELECT * FROM license_v1 WHERE end_date0 < :nowDateTime")
    fun getExpiredLicenseList(nowDateTime: String): List<LicenseEntity>

    @Query("SELECT * FROM license_v1 WHERE rowid IN(:rowIdList)")
    fun getLicenseListByRowId(rowIdList: List<Long>): List<LicenseEntity>

    @RawQuery
    fun getReadTypeFromItemAndLicense(query: SupportSQLiteQuery): Int
    /* -- license_v1 --*/

    /* -- notification_v1 --*/
    @Query(
        """
        SELECT * 
        FROM notification_v1 
        WHERE (start_date < :today OR start_date IS NULL) 
            AND (end_date > :today OR end_date IS NULL) 
        ORDER BY date DESC 
        LIMIT 20
        """
    )
    fun getNotificationList(today: String): v_2<List<NotificationEntity>>

    @Query("SELECT * FROM notification_v1")
    fun getNotificationList(): v_2<List<NotificationEntity>>

    /**
     * LIMIT applies to the single COUNT row, so the count covers every matching new notification,
     * not just the 20 rows that getNotificationList returns.
     */
    @Query(
        """
            SELECT COUNT(*) 
            FROM notification_v1
            WHERE is_new = 1
                AND (start_date < :today OR start_date IS NULL) 
                AND (end_date > :today OR end_date IS NULL) 
            LIMIT 20 
    """
    )
    fun getNotificationCount(today: String): v_2<Int?>

    // New notifications from the last three days (259200000 ms)
    @Query(
        """
            SELECT COUNT(*) FROM notification_v1
            WHERE (date > :today - 259200000)
                AND is_new = 1
                AND server_kind = 'FCM'
        """
    )
    fun getNewArrivalNotificationFCMCount(today: Long): v_2<Int?>

    /**
     * This uses the same three-day window as the FCM count. today must be in the same millisecond
     * unit as the date column.
     */
    @Query(
        """
            SELECT COUNT(*) FROM notification_v1
            WHERE (date > :today - 259200000)
                AND is_new = 1
                AND server_kind = 'REPRO'
        """
    )
    fun getNewArrivalNotificationREPROCount(today: Long): v_2<Int?>
    /* -- notification_v1 --*/

    /* -- sale_v1 --*/
    @Query("SELECT * FROM sale_v1")
    fun getSaleList(): v_2<List<SaleEntity>>
    /* -- sale_v1 --*/

    @Query(
        """
            SELECT thumbnail_file_uri 
            FROM item_v1 
            WHERE collection_id = :collectionId 
            ORDER BY collection_index DESC,
                    org_sales_from DESC
            LIMIT 1
    """
    )
    fun getThumbnailUrlByCollectionId(collectionId: String): String?

    @Query(
        """
            SELECT thumbnail_file_uri 
            FROM item_v1 
            WHERE title_id = :titleId 
            ORDER BY collection_index DESC,
                    org_sales_from DESC
            LIMIT 1
    """
    )
    fun getThumbnailUrlByTitleId(titleId: Int): String?

    /* -- star_v1 --*/
    @Query("SELECT * FROM star_v1")
    fun getStarList(): v_2<List<StarEntity>>
    /* -- star_v1 --*/

    /* -- read_end_pos_v1 --*/
    @Query(
        """
            SELECT * 
            FROM read_end_pos_v1
            WHERE update_time IN (
                SELECT MAX(update_time) FROM read_end_pos_v1
                    GROUP BY file_id, use_flg
                    HAVING use_flg = 1
            )
            AND use_flg = 1
        """
    )
    /**
     * Keeps only use_flg = 1 rows whose update_time equals the newest update_time of some file_id
     * among use_flg = 1 rows. The match is made on the timestamp value alone.
     */
    fun getNotUseReadEndPositionInfo(): v_2<List<ReadEndPosEntity>>


    @Query(
        """
            SELECT current_pos FROM read_end_pos_v1
                WHERE file_id = :fileId
                AND use_flg = :useFlag
        """
    )
    fun getReadEndCurrentPosition(fileId: String, useFlag: Int): v_2<ByteArray>

    @Query(
        """
            SELECT update_time FROM read_end_pos_v1
                WHERE file_id = :fileId
                AND use_flg = :useFlag
        """
    )
    fun getReadEndUpdateTime(fileId: String, useFlag: Int): v_2<Long>
    /* -- read_end_pos_v1 --*/

    /* -- search_history_v1 --*/
    @Query("SELECT * FROM search_history_v1 ORDER BY date DESC")
    fun getSearchHistoryList(): v_2<List<SearchHistoryEntity>>

    @Query("SELECT COUNT(*) FROM search_history_v1 WHERE keyword = :keyword")
    fun getSameKeywordCount(keyword: String): v_2<Int?>
    /* -- search_history_v1 --*/

    /* -- item_retry_v1 --*/
    @Query("SELECT * FROM item_retry_v1")
    fun getItemRetryList(): v_2<List<ItemRetryEntity>>
    /* -- item_retry_v1 --*/

    /* -- reading_deadline_notice_v1 --*/
    @Query("SELECT * FROM reading_deadline_notice_v1")
    fun getReadingDeadlineNoticeList(): v_2<List<ReadingDeadlineNoticeEntity>>
    /* -- reading_deadline_notice_v1 --*/

    @Query(
        """
            SELECT id FROM 
                (SELECT id, MAX(date) 
                FROM timeline_v1 
                WHERE kind = :kind AND kind_detail = :kindDetail AND date >= :lowerLimitTime 
                    AND CASE WHEN :isFilterReadType = 1 THEN reading_status = 2 ELSE 1=1 END 
                    AND CASE WHEN :isGroupCollectionId = 1 THEN collection_id IS NOT NULL ELSE 1=1 END 
                GROUP BY date(date,'unixepoch','localtime'), CASE WHEN :isGroupCollectionId = 1 THEN collection_id END 
                HAVING COUNT(*) > 1)
        """
    )
    /**
     * Groups rows by the local calendar day of date (read as Unix seconds), and also by
     * collection_id when isGroupCollectionId is 1. It returns one id for each group with more than
     * one row. SQLite takes the bare id from the row holding MAX(date), so each group yields its
     * latest row. Both flags act only when equal to 1; any other value turns that filter off.
     * Example: three matching rows on one local day give one id, the latest of the three, and a
     * day with a single row gives nothing.
     */
    fun getParentIdList(
        kind: Int,
        kindDetail: Int,
        lowerLimitTime: Int,
        isFilterReadType: Int,
        isGroupCollectionId: Int
    ): v_2<List<Int>>
}
