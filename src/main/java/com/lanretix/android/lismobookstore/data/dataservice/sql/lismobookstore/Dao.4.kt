package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import jb.v_2

/**
 * Several counts below repeat the same filter on un_purchase_flg, private_flg, license_type and
 * memberStatus; when changing it, change every copy the same way.
 */
@androidx.room.Dao
interface Dao {

    @Query("""
        SELECT * 
        FROM item_v1
        WHERE aid = :aId
    """)
    fun queryItem(aId: String): v_2<Entities.ItemEntity>

    @Query("SELECT * FROM item_v1 WHERE aid = :aid AND file_path IS NULL")
    fun queryItemByAidNoneFilePath(aid: String): v_2<Entities.ItemEntity>

    /**
     * AND binds tighter than OR, so a row counts if it matches either of two whole branches.
     * Branch one is un_purchase_flg = 1 with license_type 1, 3, 5 or 7. Branch two is
     * un_purchase_flg = 1, a license_type allowed for memberStatus, and unlimited_play_end_at at
     * or after :today or download_time under the fixed cutoff. memberStatus 1 allows types 2 to 7
     * and 2 allows 4 to 7; any other value makes branch two match nothing. lockStatus 1 drops rows
     * whose private_flg is 1 or NULL, since NULL != 1 is not true; any other value keeps all rows.
     * :today is compared as text with unlimited_play_end_at, so it must use the same format.
     */
    @Query("""
            SELECT COUNT(item_id) 
            FROM item_v1 
            WHERE un_purchase_flg = 1 
              AND CASE WHEN :lockStatus = 1
                THEN private_flg != 1  
                ELSE 1 = 1
                END
              AND (
              license_type = 1
              OR license_type = 3
              OR license_type = 5
              OR license_type = 7
                )
            OR un_purchase_flg = 1
              AND CASE WHEN :lockStatus = 1
                THEN private_flg != 1  
                ELSE 1 = 1
                END
              AND CASE :memberStatus
                WHEN 1 THEN (
                             license_type = 2  
                             OR license_type = 4
                             OR license_type = 3
                             OR license_type = 5
                             OR license_type = 6
                             OR license_type = 7
                         ) 
                WHEN 2 THEN (
                             license_type = 4
                             OR license_type = 5
                             OR license_type = 6
                             OR license_type = 7
                         ) 
                ELSE 1 = 0 
                END
              AND
                (unlimited_play_end_at >= :today
                OR download_time < 1577804400000)
        """)
    fun queryItemAllCount(lockStatus: Int, memberStatus: Int, today: String): v_2<Int>

    // スター付きコレクションのアイテム数を取得
    @Query("""
             SELECT COUNT(item_id) 
             FROM item_v1 
             WHERE collection_id IN (
                   SELECT collection_id 
                   FROM star_v1
                   WHERE operation = 0
               ) 
               AND CASE WHEN :lockStatus = 1
                 THEN private_flg != 1 
                 ELSE 1 = 1 
               END
              AND (
              license_type = 1
              OR license_type = 3
              OR license_type = 5
              OR license_type = 7
              )
             OR un_purchase_flg = 1
               AND collection_id IN (
                   SELECT collection_id 
                   FROM star_v1
                   WHERE operation = 0
               ) 
               AND CASE WHEN :lockStatus = 1
                THEN private_flg != 1  
                ELSE 1 = 1
               END
               AND CASE :memberStatus
                 WHEN 1 THEN (
                             license_type = 2  
                             OR license_type = 4
                             OR license_type = 3
                             OR license_type = 5
                             OR license_type = 6
                             OR license_type = 7
                         ) 
                 WHEN 2 THEN (
                             license_type = 4
                             OR license_type = 5
                             OR license_type = 6
                             OR license_type = 7
                         ) 
                 ELSE 1 = 0 
                 END
               AND
                 (unlimited_play_end_at >= :today
                 OR download_time < 1577804400000)
        """)
    /**
     * Branch one needs only a starred collection, the lock rule and license_type 1, 3, 5 or 7;
     * only branch two also requires un_purchase_flg = 1. A collection counts as starred when a
     * star_v1 row for it has operation 0.
     */
    fun queryItemStarCount(lockStatus: Int, memberStatus: Int, today: String): v_2<Int>

    /**
     * The caller supplies the whole statement, and Room cannot check it at compile time. Its
     * result columns must map onto SearchResultTitleEntity fields.
     */
    @RawQuery
    fun querySearchResultList(
        query: SupportSQLiteQuery
    ): v_2<List<Entities.SearchResultTitleEntity>>

    /**
     * An empty list matches no rows.
     */
    @Query("""
            SELECT aid FROM item_v1
            WHERE collection_id IN (:collectionIdList)
        """)
    fun queryMatchCollectionIdItemAid(collectionIdList: List<String>): v_2<List<String>>

    @Query("""
            SELECT * FROM item_v1 
            WHERE title_id IN (:titleIdList)
            """)
    fun queryItemListByTitleId(titleIdList: List<Int>): v_2<List<Entities.ItemEntity>>

    // 4つの表紙画像のURIリストを取得
    @Query("""
            SELECT title_v1.thumbnail_file_uri
            FROM title_v1 
            LEFT JOIN item_v1 i ON title_v1.collection_id = i.collection_id
            WHERE CASE WHEN :lockStatus = 1
                THEN title_v1.private_flg != 1  
                ELSE 1 = 1
            END
            GROUP BY i.collection_id
            HAVING (MAX(i.purchase_date) OR i.purchase_date IS NULL)
            ORDER BY i.purchase_date DESC, title_v1.org_sales_from DESC
            LIMIT 4
        """)
    /**
     * The LEFT JOIN keeps titles that have no items. Their i.collection_id is NULL, and GROUP BY
     * puts them all in one group, so at most one of them can appear. DESC puts NULL purchase dates
     * after dated ones, and org_sales_from breaks ties. At most four URIs come back, fewer when
     * there are fewer groups.
     */
    fun queryItemCoverImage(lockStatus: Int): v_2<List<String>>

    @Query("""
            SELECT title_v1.thumbnail_file_uri
            FROM title_v1 
            LEFT JOIN item_v1 i ON title_v1.collection_id = i.collection_id
            WHERE CASE WHEN :lockStatus = 1
                THEN title_v1.private_flg != 1  
                ELSE 1 = 1
            END
            AND title_v1.collection_id IN (
                SELECT star_v1.collection_id FROM star_v1
                    WHERE operation = 0)
            GROUP BY i.collection_id            
            HAVING (MAX(i.purchase_date) OR i.purchase_date IS NULL)
            ORDER BY i.purchase_date DESC, title_v1.org_sales_from DESC
            LIMIT 4
        """)
    /**
     * Uses the same grouping and order as queryItemCoverImage, limited to collections starred with
     * operation 0.
     */
    fun queryItemStarCoverImage(lockStatus: Int): v_2<List<String>>

    @Query("""
            SELECT COUNT(directory_id) 
            FROM directory_v1 
        """)
    fun queryDirectoryCount(): v_2<Int>

    //棚IDから棚を取得
    @Query("""
            SELECT * 
            FROM directory_v1 
            WHERE directory_id = :directoryId
        """)
    fun queryDirectoryIdMatchShelf(directoryId: Int): v_2<Entities.ShelfEntity>

    @Query("SELECT * FROM directory_update_v1")
    fun queryDirectoryUpdateAllList(): List<Entities.DirectoryUpdateEntity>

    @Query("SELECT * FROM directory_update_v1 WHERE update_kind = :updateKind")
    fun queryDirectoryUpdateAllList(updateKind: Int): List<Entities.DirectoryUpdateEntity>

    @Query("SELECT * FROM directory_update_v1 WHERE id = :shelfId")
    fun queryDirectoryUpdateByShelfId(shelfId: Int): Entities.DirectoryUpdateEntity

    @Query("SELECT * FROM directory_update_v1 WHERE shelf_uuid = :shelfUuid")
    fun queryDirectoryUpdateByShelfUuid(shelfUuid: String): Entities.DirectoryUpdateEntity

    /**
     * The WHERE on relation.directory_id drops categories that have no relation row. The result
     * therefore matches an inner join: only categories linked to the shelf come back.
     */
    @Query("""
            SELECT *
            FROM category_v1 category LEFT OUTER JOIN directory_category_relation_v1 relation ON category.category_id = relation.category_id
             WHERE relation.directory_id = :shelfId
        """)
    fun queryShelfCategoryRelation(shelfId: Int): v_2<List<Entities.CategoryEntity>>

    // 棚に含まれる所有アイテムの表紙URIを購入日の新しい順に取得
    @Query("""
            SELECT thumbnail_file_uri
            FROM item_v1 AS A
            INNER JOIN directory_title_relation_v1 AS B
            ON A.collection_id =
                B.collection_id
            WHERE B.directory_id = :shelfId
                AND A.un_purchase_flg = 1
                AND CASE WHEN :lockStatus = 1
                    THEN A.private_flg != 1  
                    ELSE 1 = 1
                END
              AND (
                A.license_type = 1
                OR A.license_type = 3
                OR A.license_type = 5
                OR A.license_type = 7
                )
            OR B.directory_id = :shelfId
              AND A.un_purchase_flg = 1 
                AND CASE WHEN :lockStatus = 1
                    THEN A.private_flg != 1  
                    ELSE 1 = 1
                END
                AND CASE :memberStatus
                   WHEN 1 THEN (
                             A.license_type = 2  
                             OR A.license_type = 4
                             OR A.license_type = 3
                             OR A.license_type = 5
                             OR A.license_type = 6
                             OR A.license_type = 7
                         ) 
                   WHEN 2 THEN (
                             A.license_type = 4
                             OR A.license_type = 5
                             OR A.license_type = 6
                             OR A.license_type = 7
                         ) 
                   ELSE 1 = 0 
                   END
                AND
                  (A.unlimited_play_end_at >= :today
                  OR A.download_time < 1577804400000)
            ORDER BY A.purchase_date DESC
        """)
    /**
     * The INNER JOIN keeps only items whose collection is related to the shelf. The directory
     * check is repeated in each OR branch because AND binds tighter than OR. The ownership filter
     * matches queryItemAllCount, and the newest purchase_date comes first.
     */
    fun queryShelfCoverImage(shelfId: Int, lockStatus: Int, memberStatus: Int, today: String): List<String>

    //Title一覧からTitle一覧を取得する(コレクションIDと一致するタイトル一覧）
    @Query("""
            SELECT *
            FROM title_v1
            WHERE collection_id IN (:collectionIdList)
            GROUP BY title_id
    """)
    /**
     * GROUP BY title_id returns one row per title. When several rows share a title_id, SQLite
     * takes the other columns from any one of them.
     */
    fun queryCollectionMatchTitleList(collectionIdList: List<String>): v_2<List<Entities.TitleEntity>>

    @Query("""
            SELECT *
            FROM license_v1
            WHERE item_id IN (:itemId)
    """)
    fun queryItemIdMatchLicenseList(itemId: List<Int>): v_2<List<Entities.LicenseEntity>>

    @Query("""
            SELECT *
            FROM license_v1
            WHERE item_id IN (:itemId)
            GROUP BY item_id
    """)
    /**
     * Returns one license row per item_id, and SQLite picks which one when several exist.
     * queryItemIdMatchLicenseList returns all of them.
     */
    fun queryItemIdMatchLicenseListGroupBy(itemId: List<Int>): v_2<List<Entities.LicenseEntity>>

    //棚IDを指定して所有アイテム数を取得する
    @Query("""
            SELECT COUNT(*)
            FROM item_v1 AS A
            INNER JOIN directory_title_relation_v1 AS B
            ON A.collection_id =
                B.collection_id
            WHERE B.directory_id = :shelfId
              AND A.un_purchase_flg = 1 
              AND CASE WHEN :lockStatus = 1
                THEN A.private_flg != 1  
                ELSE 1 = 1
              END
              AND (
                A.license_type = 1
                OR A.license_type = 3
                OR A.license_type = 5
                OR A.license_type = 7
                )
            OR B.directory_id = :shelfId
              AND A.un_purchase_flg = 1 
              AND CASE WHEN :lockStatus = 1
                THEN A.private_flg != 1  
                ELSE 1 = 1
              END
              AND CASE :memberStatus
                 WHEN 1 THEN (
                             A.license_type = 2  
                             OR A.license_type = 4
                             OR A.license_type = 3
                             OR A.license_type = 5
                             OR A.license_type = 6
                             OR A.license_type = 7
                         ) 
                 WHEN 2 THEN (
                             A.license_type = 4
                             OR A.license_type = 5
                             OR A.license_type = 6
                             OR A.license_type = 7
                         ) 
                 ELSE 1 = 0 
                 END
              AND
                (A.unlimited_play_end_at >= :today
                OR A.download_time < 1577804400000)
        """)
    /**
     * Counts the same rows that queryShelfCoverImage lists.
     */
    fun queryPurchasedItemCount(
        shelfId: Int,
        lockStatus: Int,
        memberStatus: Int,
        today: String
    ): Int

    //Collection_IDを指定して所有アイテム数を取得する
    @Query("""
            SELECT COUNT(*)
            FROM item_v1
            WHERE collection_id IN (:collectionIdList)
              AND (un_purchase_flg = 1 
              AND CASE WHEN :lockStatus = 1
                THEN private_flg != 1  
                ELSE 1 = 1
              END
              AND (
              license_type = 1
              OR license_type = 3
              OR license_type = 5
              OR license_type = 7
              )
              OR un_purchase_flg = 1 
              AND CASE WHEN :lockStatus = 1
                THEN private_flg != 1  
                ELSE 1 = 1
              END
              AND CASE :memberStatus
                 WHEN 1 THEN (
                             license_type = 2  
                             OR license_type = 4
                             OR license_type = 3
                             OR license_type = 5
                             OR license_type = 6
                             OR license_type = 7
                         ) 
                 WHEN 2 THEN (
                             license_type = 4
                             OR license_type = 5
                             OR license_type = 6
                             OR license_type = 7
                         ) 
                 ELSE 1 = 0 
                 END
              AND
                (unlimited_play_end_at >= :today
                OR download_time < 1577804400000))
        """)
    /**
     * Unlike the shelf count, the outer parentheses apply the collection filter to both ownership
     * branches.
     */
    fun queryPurchasedItemCount(
        collectionIdList: List<String>,
        lockStatus: Int,
        memberStatus: Int,
        today: String
    ): Int

    @Query("""
        SELECT * 
        FROM item_retry_v1
        WHERE aid = :aId
    """)
    fun queryItemRetry(aId: String): v_2<Entities.ItemRetryEntity>

    @Query("""
        SELECT * 
        FROM item_retry_v1
        WHERE browse_start_time_retry = 1
            OR item_read_type_retry = 1 
    """)
    fun queryItemRetryList(): v_2<List<Entities.ItemRetryEntity>>

    //閲覧終了間近アイテムを取得
    @Query("""
            SELECT * 
            FROM reading_deadline_notice_v1 r
            LEFT OUTER JOIN item_v1 i ON r.item_id = i.item_id
        """)
    /**
     * The LEFT JOIN keeps notice rows that have no matching item; the item columns of those rows
     * come back NULL.
     */
    fun queryIxriVexItemList(): v_2<List<Entities.ItemEntity>>

    //読み終了間近の本位置を取得
    @Query("""
            SELECT * 
            FROM read_end_pos_v1 r
            WHERE r.file_id IN (SELECT i.file_id FROM item_v1 i
            WHERE i.item_id IN (SELECT r.item_id FROM reading_deadline_notice_v1 r
            WHERE i.item_id = r.item_id))
        """)
    /**
     * Returns read positions for the files of items that have a deadline notice.
     */
    fun queryIxriVexReadPosList(): v_2<List<Entities.ReadEndPosEntity>>

    @Query("""
            SELECT * 
            FROM read_end_pos_v1 
            WHERE file_id LIKE :aid
            ORDER BY update_time DESC
        """)
    /**
     * With LIKE, % and _ in aid act as wildcards, and ASCII letters match without regard to case.
     * The newest update_time comes first, so the first row is the latest position.
     */
    fun queryReadStatus(aid: String): v_2<Entities.ReadEndPosEntity>

    @Query("""
            SELECT * 
            FROM read_end_pos_v1 
            WHERE file_id = :fileId
            AND use_flg = :useFlag
        """)
    fun queryReadStatus(fileId: String, useFlag: Int): v_2<List<Entities.ReadEndPosEntity>>

    //読み終了間近アイテムを取得
    @Query("SELECT * FROM reading_deadline_notice_v1 WHERE item_id = :itemId")
    fun queryReadingDeadlineNoticeEntity(itemId: Int?): List<Entities.ReadingDeadlineNoticeEntity>

    @Query("""
            SELECT * FROM reading_deadline_notice_v1 
            WHERE item_id IN (:itemIdList)
            GROUP BY item_id
        """)
    fun queryReadingDeadlineNoticeEntityList(itemIdList: List<Int>): List<Entities.ReadingDeadlineNoticeEntity>

    //購入アイテム数を取得(isDownloaded = 1 ならダウンロード済みのみ)
    @Query("""
            SELECT COUNT(*) FROM item_v1 
            WHERE license_type IN (1, 3, 5, 7) 
            AND CASE WHEN :isDownloaded = 1 
                THEN download_status IN (0, 3) 
                ELSE 1 = 1
              END 
        """)
    /**
     * When isDownloaded is 1, only download_status 0 or 3 counts; any other value counts every row
     * with license_type 1, 3, 5 or 7.
     */
    fun queryPurchaseItemCount(isDownloaded: Int): v_2<Int>

    //閲覧可能アイテム数
    @Query("""
            SELECT COUNT(*) FROM item_v1 
            WHERE 
              CASE WHEN :isDownloaded = 1 
                THEN download_status IN (0, 3) 
                ELSE 1 = 1 
              END 
              AND CASE WHEN :categoryId != -1 
                THEN category_id = :categoryId 
                ELSE 1 = 1 
              END 
              AND ( 
                 un_purchase_flg = 1 
                 OR (
                     CASE :memberStatus 
                         WHEN 1 THEN (
                             is_unlimited = 1  
                             OR is_magazine_unlimited = 1
                         )
                         WHEN 2 THEN (
                             is_magazine_unlimited = 1
                         ) 
                         ELSE 1 = 0 
                    END 
                 )
              )
        """)
    /**
     * categoryId -1 turns off the category filter. Rows with un_purchase_flg = 1 always count.
     * Other rows count only through the unlimited flags allowed by memberStatus, and never for
     * values other than 1 or 2.
     */
    fun queryReadableItemList(isDownloaded: Int, categoryId: Int, memberStatus: Int): v_2<Int>

    @Query("SELECT * FROM sale_v1 WHERE aid = :aid")
    fun querySaleByAid(aid: String): Entities.SaleEntity

    /**
     * The LEFT JOIN keeps sales with no matching item, whose private_flg is NULL. DISTINCT folds
     * the copies produced when several items share an aid.
     */
    @Query("""
        SELECT DISTINCT s.id, s.aid, s.collection_id, s.contents_name, s.image_url, s.price, s.discounted_price, s.discount_rate, s.start_date, s.end_date, s.is_new 
        FROM sale_v1 s 
            LEFT OUTER JOIN item_v1 i ON s.aid = i.aid 
        WHERE i.private_flg = 0 OR i.private_flg IS NULL
        ORDER BY start_date ASC 
        """)
    fun queryLockSaleList(): v_2<List<Entities.SaleEntity>>

    // 259200 = 3日分の秒数
    @Query("""
        SELECT COUNT(*) FROM sale_v1 
        WHERE is_new = 1
            AND create_date > (:currentTime - 259200)
        """)
    /**
     * currentTime and create_date must both be in seconds, and the bound is strict. With
     * currentTime 1000000, only create_date above 740800 counts.
     */
    fun queryNewSaleNotificationCount(currentTime: Long): v_2<Int>

    @Query("SELECT COUNT(*) FROM sale_v1 WHERE is_new = 1")
    fun querySaleInfoCount(): v_2<Int>

    /**
     * :today passes through datetime(), so it must be in SQLite date-time text form. The window
     * runs from :today to three days later, both ends included, compared as text. plan 0 checks
     * only un_purchase_flg = 1 rows with license_type 1, by env_expire_at. Other plans also check
     * non-type-1 rows, by unlimited_play_end_at when file_path is set and by unlimited_to when it
     * is not. In the ELSE branch, the magazine title filter is ANDed only with the last
     * alternative, because AND binds tighter than OR.
     */
    @Query("""
        SELECT * FROM item_v1
        WHERE private_flg = 0
        AND read_type != 2 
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
            ELSE ((un_purchase_flg = 1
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
    fun queryLockIxriVexItem(plan: Int, today: String): v_2<List<Entities.ItemEntity>>

    /**
     * Unlike queryLockIxriVexItem, un_purchase_flg = 1 rows here need only a non-null
     * env_expire_at, with no date window. A row with is_available = 1 must fall inside its sales
     * window and outside the stop window; the stop window is ignored when either end is NULL. A
     * row with is_available = 0 counts only with un_purchase_flg = 1 and license_type 1.
     */
    @Query("""
            SELECT * FROM reading_deadline_notice_v1 r
            WHERE r.item_id IN (SELECT i.item_id FROM item_v1 i
            WHERE i.private_flg = 0 
            AND CASE :plan 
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
    fun queryLockIxriVexList(plan: Int, today: String): v_2<List<Entities.ReadingDeadlineNoticeEntity>>
}
