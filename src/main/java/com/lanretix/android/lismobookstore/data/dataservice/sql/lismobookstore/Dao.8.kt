package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Room queries and updates for reading-deadline notices, wishlist, star, annotation, title and item data.
 */
@androidx.room.Dao
interface Dao {

    @Query("""
            UPDATE annotations_v1
            SET sync_flg = :syncFlg
            WHERE _id = :id
        """)
    /**
     * Emits completion even when no row has this id.
     */
    fun updateAnnotationSyncFlg(id: Long, syncFlg: Int): Completable

    @Query("""
            UPDATE annotations_v1 
            SET bookpath = :filePath
            WHERE file_id = :fileId
        """)
    /**
     * Repoints every annotation of the file, not just one.
     */
    fun updateAnnotationByFileId(fileId: String, filePath: String): Completable

    @Query("""
            UPDATE annotations_v1
                SET status = :status,
                    sync_flg = :syncFlg
                WHERE _id = :id
        """)
    /**
     * A null id never matches, because _id = NULL is never true, so nothing is updated.
     */
    fun updateAnnotationStatusAndSyncFlg(id: Long?, status: Int, syncFlg: Int): Completable

    @Update
    fun updateAnnotation(annotation: Entities.AnnotationEntity): Completable

    @Query("""
            UPDATE download_list_v1 
            SET download_order = :order
            WHERE downloadlist_id = :downloadId
        """)
    /**
     * Returns the number of rows changed. This is 0 when no row has that downloadId.
     */
    fun updateDownloadListOrder(downloadId: Int, order: Int): Int

    /**
     * Rows are matched by primary key. REPLACE only applies when the new values clash with a
     * unique constraint on another row, and that row is then deleted.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateDownloadList(item: Entities.DownloadListEntity): Int

    @Query("""
            UPDATE item_v1 
            SET cover_image  = :imageData
            WHERE item_id = :itemId
        """)
    /**
     * The image is stored inline as a blob in item_v1.
     */
    fun updateItemCoverData(itemId: Int, imageData: ByteArray): Int

    @Query("""        
            UPDATE item_v1 SET license_type = :licenseType
            WHERE aid = :aid
        """)
    /**
     * The methods without an Rx return type run synchronously on the calling thread. Room rejects
     * such calls on the main thread unless it is configured to allow them.
     */
    fun updateItemLicenseByAid(aid: String, licenseType: Int)

    @Update
    fun updateItem(itemEntity: Entities.ItemEntity): Int

    @Query(
        """
            UPDATE item_v1 
            SET read_type = :readType,
                browse_start_time = :browseStartDateTime
            WHERE aid = :aid
        """
    )
    /**
     * Keyed by aid, so every item row with that aid is updated.
     */
    fun updateBrowseStartDate(aid: String, readType: Int, browseStartDateTime: Long): Completable

    @Update
    fun updateItemList(items: List<Entities.ItemEntity>)

    /**
     * The title takes the label of its item with the latest org_sales_from. If the collection has
     * no items, label_name becomes NULL.
     */
    @Query(
        """
        UPDATE title_v1 
            SET label_name = 
                ( SELECT label_name FROM item_v1 
                    WHERE title_v1.collection_id
                        = item_v1.collection_id 
                    ORDER BY org_sales_from DESC 
                    LIMIT 1 ) 
            WHERE title_v1.collection_id = :collectionId
        """
    )
    fun setupTitleLabel(collectionId: String)

    @Query(
        """
        UPDATE title_v1 
            SET author = 
                ( SELECT author 
                    FROM item_v1 
                    WHERE item_v1.collection_id 
                        = title_v1.collection_id 
                    ORDER BY org_sales_from DESC 
                    LIMIT 1 ) 
            WHERE title_v1.collection_id = :collectionId
        """
    )
    /**
     * Author comes from the item with the latest org_sales_from. No items gives NULL.
     */
    fun setupTitleAuthor(collectionId: String)

    @Query(
        """
        UPDATE title_v1 
            SET author_read = 
                ( SELECT author_read 
                        FROM item_v1 
                        WHERE item_v1.collection_id
                            = title_v1.collection_id 
                    ORDER BY org_sales_from DESC 
                    LIMIT 1 )
            WHERE title_v1.collection_id = :collectionId
        """
    )
    /**
     * Reading comes from the same latest item as setupTitleAuthor, so the two stay paired when run
     * together.
     */
    fun setupTitleAuthorRead(collectionId: String)

    @Query(
        """
        UPDATE title_v1 
            SET browse_start_time =
                ( SELECT MAX(browse_start_time) 
                    FROM item_v1 
                    WHERE title_v1.collection_id 
                        = item_v1.collection_id ) 
            WHERE title_v1.collection_id = :collectionId
        """
    )
    /**
     * MAX skips NULLs. With no items, or none with a start time, the title gets NULL.
     */
    fun setupTitleBrowsStartDate(collectionId: String)

    @Query(
        """
        UPDATE title_v1
            SET read_type = :readType
            WHERE title_v1.collection_id = :collectionId
    """
    )
    fun setupTitleReadType(collectionId: String, readType: Int)

    @Query(
        """
        UPDATE title_v1 
            SET has_expired_item = 
                CASE WHEN EXISTS( 
                    SELECT item_id FROM item_v1 
                        WHERE collection_id = :collectionId
                        AND ( 
                            CASE WHEN un_purchase_flg = 1
                                THEN env_expire_at < :today
                            ELSE CASE WHEN is_unlimited = 1
                                THEN unlimited_play_end_at < :today 
                            ELSE 0
                            END END
                        ) 
                    ) THEN 1 ELSE 0 
                END 
            WHERE title_v1.collection_id = :collectionId
        """
    )
    /**
     * An item counts as expired when un_purchase_flg is 1 and env_expire_at is before :today, or
     * else when it is unlimited and unlimited_play_end_at is before :today. Items meeting neither
     * test never count. :today is compared as text, so it must use the same format as the stored
     * values.
     */
    fun setupTitleHasExpiredItem(collectionId: String, today: String)

    @Query(
        """
            UPDATE title_v1
            SET has_expired_item = 
              CASE WHEN EXISTS(
                SELECT item_id
                FROM item_v1
                WHERE item_v1.collection_id = 
                  title_v1.collection_id
                  AND  (
                    (is_available = 1
                      AND env_expire_at < :nowTime) 
                    OR (is_unlimited = 1
                      AND unlimited_play_end_at < :nowTime)
                  )
              ) THEN 1
                ELSE 0
              END
        """
    )
    /**
     * This rewrites every title. A title with no items, or no expired items, gets 0. The test here
     * differs from setupTitleHasExpiredItem: it keys on is_available rather than un_purchase_flg
     * and takes a number rather than text. SQLite orders every number before every text value, so
     * the comparison only reflects time order when the stored values are numeric.
     */
    fun updateHasExpiredItemAll(nowTime: Long)

    @Query(
        """
            UPDATE title_v1
            SET has_expired_item = 
              CASE WHEN EXISTS(
                SELECT item_id
                FROM item_v1
                WHERE item_v1.collection_id = 
                  title_v1.collection_id
                  AND  (
                    (is_available = 1
                      AND env_expire_at < :nowTime) 
                    OR (is_unlimited = 1
                      AND unlimited_play_end_at < :nowTime)
                  )
              ) THEN 1
                ELSE 0
              END
            WHERE collection_id = :collectionId 
        """
    )
    /**
     * Same expiry test as updateHasExpiredItemAll, limited to one collection.
     */
    fun updateHasExpiredItemByCollectionId(nowTime: Long, collectionId: String)

    @Query(
        """
            UPDATE title_v1
            SET has_expired_item = 
              CASE WHEN EXISTS(
                SELECT item_id
                FROM item_v1
                WHERE item_v1.collection_id = 
                  title_v1.collection_id
                  AND  (
                    (is_available = 1
                      AND env_expire_at < :nowTime) 
                    OR (is_unlimited = 1
                      AND unlimited_play_end_at < :nowTime)
                  )
              ) THEN 1
                ELSE 0
              END
            WHERE title_id = :titleId
        """
    )
    /**
     * Same expiry test as updateHasExpiredItemAll, limited to one title_id.
     */
    fun updateHasExpiredItemByTitleId(nowTime: Long, titleId: Int)

    @Query(
        """
            UPDATE title_v1
            SET has_expired_item = 
              CASE WHEN EXISTS(
                SELECT item_id
                FROM item_v1
                WHERE item_v1.collection_id = 
                  title_v1.collection_id
                  AND  (
                    (is_available = 1
                      AND env_expire_at < :nowTime) 
                    OR (is_unlimited = 1
                      AND unlimited_play_end_at < :nowTime)
                  )
              ) THEN 1
                ELSE 0
              END
            WHERE title_id = :titleId 
              AND collection_id = :collectionId 
        """
    )
    /**
     * Touches a row only when both title_id and collection_id match. A mismatched pair updates
     * nothing.
     */
    fun updateHasExpiredItemByTitleIdAndCollectionId(nowTime: Long, titleId: Int, collectionId: String)

    @Query(
        """
        UPDATE title_v1 
            SET is_unlimited = 
                CASE WHEN EXISTS( 
                    SELECT item_id FROM item_v1 
                        WHERE item_v1.collection_id
                            = title_v1.collection_id 
                        AND item_v1.is_unlimited 
                            = 1 
                    ) THEN 1 ELSE 0 
                END 
            WHERE title_v1.collection_id = :collectionId
        """
    )
    /**
     * 1 when any item in the collection is unlimited, otherwise 0, including when there are no
     * items.
     */
    fun setupTitleUnlimited(collectionId: String)

    @Query(
        """
        UPDATE title_v1 
            SET magazine_name = 
                ( SELECT magazine_name 
                    FROM item_v1 
                    WHERE title_v1.collection_id 
                        = item_v1.collection_id 
                ORDER BY org_sales_from DESC 
                LIMIT 1 ) 
            WHERE title_v1.collection_id = :collectionId
    """
    )
    fun setupTitleMagazineName(collectionId: String)

    @Query(
        """
        UPDATE title_v1 
            SET private_flg = 
                CASE WHEN EXISTS( 
                    SELECT A.directory_id 
                        FROM directory_title_relation_v1 AS A
                            JOIN directory_v1 AS B
                            ON A.directory_id
                                = B.directory_id 
                        WHERE A.collection_id = :collectionId
                            AND B.private_flg = 1 ) 
                THEN 1 ELSE 0 
                END 
            WHERE title_v1.collection_id = :collectionId
        """
    )
    /**
     * Private when any directory holding this collection has private_flg 1. Removing the
     * collection from its last private directory turns this back to 0 only when this is run again.
     */
    fun setupTitlePrivateFlag(collectionId: String)

    @Query(
        """
        UPDATE title_v1 
            SET purchase_date = 
                ( SELECT MAX(purchase_date) 
                    FROM item_v1 
                    WHERE title_v1.collection_id
                        = item_v1.collection_id )
            WHERE title_v1.collection_id = :collectionId
        """
    )
    /**
     * Latest purchase among the collection's items. NULL when none has a purchase date.
     */
    fun setupTitlePurchaseDate(collectionId: String)

    @Query(
        """
        UPDATE title_v1 
            SET org_sales_from = 
                ( SELECT MAX(org_sales_from) FROM item_v1 
                    WHERE title_v1.collection_id 
                        = item_v1.collection_id ) 
        
        
            WHERE title_v1.collection_id = :collectionId
        """
    )
    fun setupTitleSalesFromData(collectionId: String)

    @Query(
        """
        UPDATE title_v1
             SET thumbnail_file_uri =
                ( 
                    SELECT thumbnail_file_uri FROM item_v1
                    WHERE collection_id = :collectionId 
                    ORDER BY collection_index DESC, org_sales_from DESC, is_unlimited DESC
                    LIMIT 1
                )
            WHERE title_v1.collection_id = :collectionId 
        """
    )
    /**
     * Thumbnail comes from the highest collection_index. Ties fall to newer org_sales_from, then
     * to unlimited items first.
     */
    fun setupTitleThumbnailUrl(collectionId: String)

    @Update
    fun updateBrowseHistory(entity: Entities.BrowseHistoryEntity)

    @Query("""
            UPDATE item_v1
            SET un_purchase_flg = 2
            ,license_type = 0
            ,purchase_date = null
            WHERE item_id = :itemId
        """)
    /**
     * Marks the item as not purchased: un_purchase_flg 2, license_type 0, and purchase_date
     * cleared.
     */
    fun updateItemToUnPurchase(itemId: Long)

    @Query("""
            UPDATE item_v1
            SET download_status = 1
            ,file_path = null
            ,contents_update_time = null
            ,file_id = null
            ,cover_image = null
            ,kdr_fmt_type = 0
            ,viewer_type = 0
            ,download_time = 0
            WHERE item_id = :itemId
        """)
    /**
     * Clears all downloaded-file state and sets download_status to 1. Unlike the entity overload,
     * it returns nothing and changes only these columns.
     */
    fun updateItem(itemId: Long)

    @Query("""
            UPDATE item_v1
            SET private_flg = 
                CASE WHEN collection_id IN 
                    (SELECT DISTINCT collection_id
                        FROM directory_title_relation_v1
                        JOIN directory_v1 
                        ON directory_v1.directory_id = directory_title_relation_v1.directory_id
                        WHERE collection_id = :collectionId
                        AND private_flg = 1 
                        LIMIT 1) > 0 THEN 1
                   ELSE 0
                   END
            WHERE collection_id = :collectionId
        """)
    /**
     * Applies to every item of the collection the same private test that setupTitlePrivateFlag
     * applies to the title.
     */
    fun updateItemPrivateFlg(collectionId: String)

    @Query("""
            UPDATE item_v1 
                SET private_flg = :privateFlg
                WHERE collection_id IN (:collectionIdList)
        """)
    /**
     * Room expands the list into one placeholder per element. An empty list matches no row, and a
     * very long list can exceed SQLite's bound-parameter limit.
     */
    fun updateItemPrivateFlg(collectionIdList: List<String>, privateFlg: Int)

    @Query(
        """
            UPDATE download_list_v1 
            SET dl_status = :newStatus
            WHERE dl_status = :oldStatus
        """
    )
    /**
     * Moves every row in oldStatus to newStatus and returns how many rows changed.
     */
    fun updateDownloadStatus(oldStatus: Int, newStatus: Int): Int

    @Query(
        """
            UPDATE download_list_v1 
            SET dl_status = :newStatus,
            err_code = :errorCode, list_type = :apiCode, ex_msg = :exMessage
            WHERE dl_status = :oldStatus
        """
    )
    /**
     * Also stamps the error code, API code and message on every moved row.
     */
    fun updateDownloadStatus(
        oldStatus: Int,
        newStatus: Int,
        errorCode: Int,
        apiCode: Int,
        exMessage: String
    ): Int

    @Query(
        """
            UPDATE download_list_v1  
            SET dl_status = 5 
            WHERE dl_status =:status
    """
    )
    /**
     * Sends every row in the given status to status 5 in one statement.
     */
    fun resetDownloadStatusAtOnce(status: Int)

    @Query("DELETE FROM star_v1\n            WHERE collection_id = :collectionId")
    fun removeStar(collectionId: String): Completable

    @Query("DELETE FROM star_v1\n            WHERE sync_status = :syncStatus")
    fun removeStarSyncStatus(syncStatus: Int): Completable

    @Query("""
            DELETE FROM star_v1
        """)
    fun removeAllStar(): Completable

    @Query(
        """
            UPDATE title_v1
            SET author = (
              SELECT author
              FROM item_v1
              WHERE item_v1.collection_id = 
                title_v1.collection_id
              ORDER BY org_sales_from DESC
              LIMIT 1 
            ),
              author_read = (
                SELECT author_read
                FROM item_v1
                WHERE item_v1.collection_id = 
                  title_v1.collection_id
                ORDER BY org_sales_from DESC
                LIMIT 1 
              )
        """
    )
    /**
     * Rewrites author and reading on every title from its newest item. Titles without items get
     * NULL in both.
     */
    fun updateAuthorAndAuthorReadAll()

    @Query(
        """
            UPDATE title_v1
            SET author = (
              SELECT author
              FROM item_v1
              WHERE item_v1.collection_id = 
                title_v1.collection_id
              ORDER BY org_sales_from DESC
              LIMIT 1 
            ),
              author_read = (
                SELECT author_read
                FROM item_v1
                WHERE item_v1.collection_id = 
                  title_v1.collection_id
                ORDER BY org_sales_from DESC
                LIMIT 1 
              )
            WHERE collection_id = :collectionId 
        """
    )
    fun updateAuthorAndAuthorReadByCollectionId(collectionId: String)

    @Query(
        """
            UPDATE title_v1
            SET author = (
              SELECT author
              FROM item_v1
              WHERE item_v1.collection_id = 
                title_v1.collection_id
              ORDER BY org_sales_from DESC
              LIMIT 1 
            ),
              author_read = (
                SELECT author_read
                FROM item_v1
                WHERE item_v1.collection_id = 
                  title_v1.collection_id
                ORDER BY org_sales_from DESC
                LIMIT 1 
              )
            WHERE title_id = :titleId
        """
    )
    fun updateAuthorAndAuthorReadByTitleId(titleId: Int)

    @Query(
        """
            UPDATE title_v1
            SET author = (
              SELECT author
              FROM item_v1
              WHERE item_v1.collection_id = 
                title_v1.collection_id
              ORDER BY org_sales_from DESC
              LIMIT 1 
            ),
              author_read = (
                SELECT author_read
                FROM item_v1
                WHERE item_v1.collection_id = 
                  title_v1.collection_id
                ORDER BY org_sales_from DESC
                LIMIT 1 
              )
            WHERE title_id = :titleId 
              AND collection_id = :collectionId 
        """
    )
    fun updateAuthorAndAuthorReadByTitleIdAndCollectionId(titleId: Int, collectionId: String)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateItemRetry(entity: Entities.ItemRetryEntity): Completable

    @Query(
        """
            UPDATE reading_deadline_notice_v1 
            SET is_new = 0
        """
    )
    /**
     * Marks all deadline notices as read.
     */
    fun updateAllReadNotification(): Completable

    @Query(
        """
            UPDATE sale_v1 
            SET is_new = 0
        """
    )
    /**
     * Marks all sales as read.
     */
    fun updateAllReadSale(): Completable

    @Query("SELECT * FROM wishlist_v1\n            WHERE aid = :aid")
    fun queryWishlist(aid: String): Single<Entities.WishlistEntity>

    @Query("SELECT * FROM wishlist_v1\n            WHERE sync_status = :syncStatus")
    fun queryWishlistList(syncStatus: Int): Single<List<Entities.WishlistEntity>>

    /**
     * Deleted from the wishlist
     */
    @Query("DELETE FROM wishlist_v1\n            WHERE aid = :aid")
    fun removeWishlist(aid: String): Completable

    /**
     * Deleted from the wishlist
     */
    @Query(
        """
            DELETE FROM wishlist_v1
            WHERE aid IN (:aidList)
            """
    )
    fun removeWishlist(aidList: List<String>): Completable

    /**
     * Deleted from the wish lists
     */
    @Query(
        """
            DELETE FROM wishlist_v1
            WHERE aid IN (:aidList) 
            AND sync_status = :syncStatus  
            AND operation = :operation
        """
    )
    /**
     * Deletes only rows that match the list and both the sync status and the operation.
     */
    fun removeWishlistSyncStatusAndOperation(aidList: List<String>, syncStatus: Int, operation: Int): Completable

    @Query("DELETE FROM wishlist_v1\n            WHERE sync_status = :syncStatus")
    fun removeWishlistSyncStatus(syncStatus: Int)

    @Query("""
            DELETE FROM wishlist_v1
        """)
    fun removeAllWishList(): Completable


    @Query("""
            SELECT * FROM annotations_v1
            WHERE file_id = :fileId
            AND anno_type = 2
            AND begin_pos = :beginPos
            AND end_pos = :endPos
            """)
    /**
     * Returns the matching rows, not a count. The positions are compared as blobs, byte for byte.
     */
    fun searchSameHighlightCount(
        fileId: String,
        beginPos: ByteArray,
        endPos: ByteArray
    ): Single<List<Entities.AnnotationEntity>>

    // Items whose reading period ends within three days of :today, filtered by plan
    @Query("""
        SELECT * FROM item_v1
        WHERE read_type != 2 
        AND CASE :plan
            WHEN 0
                THEN (un_purchase_flg = 1
                    AND license_type = 1
                    AND env_expire_at IS NOT NULL 
                    AND env_expire_at BETWEEN :today AND datetime( :today, '+3 days'))
            WHEN 1
                THEN ((un_purchase_flg = 1
                        AND license_type = 1
                        AND env_expire_at IS NOT NULL
                        AND env_expire_at BETWEEN :today AND datetime( :today, '+3 days'))
                    OR (file_path IS NOT NULL 
                        AND unlimited_play_end_at IS NOT NULL
                        AND unlimited_play_end_at BETWEEN :today AND datetime( :today, '+3 days')
                        AND license_type != 1)
                    OR (file_path IS NULL 
                        AND unlimited_to IS NOT NULL
                        AND unlimited_to BETWEEN :today AND datetime( :today, '+3 days')
                        AND license_type != 1))
            ELSE ((file_path IS NOT NULL 
                        AND license_type = 1
                        AND env_expire_at IS NOT NULL
                        AND env_expire_at BETWEEN :today AND datetime( :today, '+3 days'))
                    OR (file_path IS NOT NULL 
                        AND unlimited_play_end_at IS NOT NULL
                        AND unlimited_play_end_at BETWEEN :today AND datetime( :today, '+3 days')
                        AND license_type != 1)
                    OR (file_path IS NULL 
                        AND unlimited_to IS NOT NULL
                        AND unlimited_to BETWEEN :today AND datetime( :today, '+3 days')
                        AND license_type != 1)
                    AND collection_id IN (SELECT t.collection_id FROM title_v1 t
                        WHERE t.magazine_category_id IS NOT NULL AND t.magazine_category_id != ''
                    ))
        END
    """)
    /**
     * Picks items whose reading period ends between :today and three days later at the same time
     * of day; BETWEEN includes both ends. Rows with read_type 2 never match. Plan 0 matches only
     * rows with un_purchase_flg 1 and license_type 1, by env_expire_at. Plan 1 adds unlimited
     * items: downloaded ones (file_path set) by unlimited_play_end_at, the rest by unlimited_to.
     * Any other plan tests file_path instead of un_purchase_flg and adds a magazine_category_id
     * test on the title. If :today is not a form datetime() accepts, the upper bound is NULL and
     * no row matches.
     */
    fun queryUnlockIxriVexItem(plan: Int, today: String): Single<List<Entities.ItemEntity>>

    // Reading-deadline notices for items near the end of their reading period that are still available
    @Query("""
            SELECT * FROM reading_deadline_notice_v1 r
            WHERE r.item_id IN (SELECT i.item_id FROM item_v1 i
            WHERE CASE :plan 
                WHEN 0
                    THEN (i.un_purchase_flg = 1 AND i.env_expire_at IS NOT NULL)
                WHEN 1
                    THEN (i.un_purchase_flg = 1 AND i.env_expire_at IS NOT NULL) 
                        OR (i.file_path IS NOT NULL AND i.unlimited_play_end_at IS NOT NULL
                            AND i.unlimited_play_end_at BETWEEN :today AND datetime( :today, '+3 days'))
                        OR (i.file_path IS NULL AND i.unlimited_to IS NOT NULL
                            AND i.unlimited_to BETWEEN :today AND datetime( :today, '+3 days'))
                ELSE (i.un_purchase_flg = 1 AND i.env_expire_at IS NOT NULL) 
                    OR (i.file_path IS NOT NULL AND i.unlimited_play_end_at IS NOT NULL
                        AND i.unlimited_play_end_at BETWEEN :today AND datetime( :today, '+3 days'))
                    OR (i.file_path IS NULL AND i.unlimited_to IS NOT NULL
                        AND i.unlimited_to BETWEEN :today AND datetime( :today, '+3 days'))
                    AND i.collection_id IN (SELECT t.collection_id FROM title_v1 t
                        WHERE t.magazine_category_id IS NOT NULL AND t.magazine_category_id != ''
                    )   
            END 
            AND ((i.is_available = 1
                AND (i.sales_from IS NOT NULL AND i.sales_to IS NOT NULL
                    AND :today BETWEEN i.sales_from AND i.sales_to)
                AND (i.sales_stop_from IS NULL OR i.sales_stop_to IS NULL 
                    OR NOT :today BETWEEN i.sales_stop_from AND i.sales_stop_to))
                OR (i.is_available = 0
                    AND i.un_purchase_flg = 1
                    AND i.license_type = 1)))
        """)
    /**
     * The plan test mirrors queryUnlockIxriVexItem, but the env_expire_at branches only
     * require a non-null value, not a date in the window. A matching item must also be either
     * available and inside its sales_from..sales_to range outside any sales stop, or unavailable
     * with un_purchase_flg 1 and license_type 1. A NULL on either sales stop bound counts as no
     * stop.
     */
    fun queryUnlockIxriVexList(plan: Int, today: String): Single<List<Entities.ReadingDeadlineNoticeEntity>>
}
