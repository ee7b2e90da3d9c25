package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.Query
import jb.v_2

/**
 * Room DAO over title_v1, item_v1, sale_v1 and license_v1. Flag parameters are Ints where only the
 * listed codes switch a filter on.
 */
@androidx.room.Dao
interface Dao {

    /** タイトルリストを取得 */
    @Query("""
            SELECT title_v1.title_id, title_v1.title_name, title_v1.title_name_read,title_v1.category_id,title_v1.category,title_v1.genre,title_v1.author_id,title_v1.author,title_v1.author_read,title_v1.publisher,title_v1.directory_id,title_v1.read_type,title_v1.private_flg,title_v1.read_date,title_v1.thumbnail_file_uri,title_v1.collection_id,title_v1.is_completed,title_v1.magazine_category_id,title_v1.magazine_category,title_v1.label_name,title_v1.magazine_name,title_v1.follow_status,title_v1.is_unlimited,title_v1.has_expired_item,title_v1.org_sales_from,title_v1.browse_start_time,title_v1.purchase_date,purchase_item_count,is_all_unlimited,is_all_unlimited_magazine,has_unlimited_magazine,isAvailableForViewing,isInPlayablePeriod,isUnlimitedExpired
            FROM title_v1
            JOIN ( SELECT 
                    item_v1.collection_id, 
                    /* 購入冊数 */
                    
                sum(
                    (
                        item_v1.un_purchase_flg = 1
                        AND (
                            license_type = 1
                            OR license_type = 3
                            OR license_type = 5
                            OR license_type = 7
                        )
                        AND :today < env_expire_at
                    )
                    OR (
                        item_v1.un_purchase_flg = 1 
                        AND CASE :memberStatus
                        WHEN 1 THEN (
                            (
                                license_type = 2   
                                OR license_type = 4
                                OR license_type = 6
                            )
                            AND (
                                (
                                    file_path IS NOT NULL 
                                    AND unlimited_play_end_at IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_play_end_at
                                )
                                OR (
                                    file_path IS NULL
                                    AND unlimited_to IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_to
                                )
                                OR download_time < 1577804400000
                            )
                            AND (
                                is_available = 1
                                AND (
                                    sales_from IS NOT NULL
                                    AND sales_to IS NOT NULL
                                    AND :today BETWEEN sales_from
                                    AND sales_to
                                )
                                AND (
                                    sales_stop_from IS NULL
                                    OR sales_stop_to IS NULL
                                    OR NOT :today BETWEEN sales_stop_from
                                    AND sales_stop_to
                                )
                            )
                        ) 
                        WHEN 2 THEN (
                            (
                                license_type = 4
                                OR license_type = 6
                            )
                            AND (
                                (
                                    file_path IS NOT NULL 
                                    AND unlimited_play_end_at IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_play_end_at
                                )
                                OR (
                                    file_path IS NULL
                                    AND unlimited_to IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_to
                                )
                                OR download_time < 1577804400000
                            )
                            AND (
                                is_available = 1
                                AND (
                                    sales_from IS NOT NULL
                                    AND sales_to IS NOT NULL
                                    AND :today BETWEEN sales_from
                                    AND sales_to
                                )
                                AND (
                                    sales_stop_from IS NULL
                                    OR sales_stop_to IS NULL
                                    OR NOT :today BETWEEN sales_stop_from
                                    AND sales_stop_to
                                )
                            )
                        ) 
                        ELSE 1 = 0 
                        END
                    )
                    OR (
                        item_v1.un_purchase_flg = 2 
                        AND (
                            (
                                price = 0
                                OR (
                                    discounted_price = 0
                                    AND :today BETWEEN discounted_from
                                    AND discounted_at
                                )
                            )
                            OR CASE :memberStatus
                            WHEN 1 THEN (
                                :today BETWEEN unlimited_from
                                AND unlimited_to                          
                            )
                            WHEN 2 THEN (
                                :today BETWEEN unlimited_from
                                AND unlimited_to  
                                AND collection_id
                                IN (
                                    SELECT collection_id
                                    FROM title_v1
                                    WHERE title_v1.magazine_category_id IS NOT NULL
                                    AND title_v1.magazine_category_id != ''
                                )           
                            ) 
                            ELSE 1 = 0 
                            END
                        )   
                        AND (
                            sales_from IS NOT NULL
                            AND sales_to IS NOT NULL
                            AND :today BETWEEN sales_from
                            AND sales_to
                        )
                        AND (
                            sales_stop_from IS NULL
                            OR sales_stop_to IS NULL
                            OR NOT :today BETWEEN sales_stop_from
                            AND sales_stop_to
                        )
                        AND (
                            is_available = 1
                        )
                    )                       
                )
            
                        AS purchase_item_count,
                    /* すべて読み放題か(読み放題じゃないものが1件も無いか) 「読み放題じゃない」をカウントして、1件も無いかを判定 */
                    (CASE WHEN (sum(CASE WHEN item_v1.is_unlimited = 0 THEN 1 ELSE 0 END) = 0) THEN 1 ELSE 0 END) 
                        AS is_all_unlimited,
                    /* すべて読み放題雑誌書籍か(読み放題雑誌書籍じゃないものが1件も無いか) 「読み放題雑誌書籍じゃない」をカウントして、1件も無いかを判定 */
                    (CASE WHEN (sum(CASE WHEN item_v1.is_magazine_unlimited = 0 THEN 1 ELSE 0 END) = 0) THEN 1 ELSE 0 END)
                        AS is_all_unlimited_magazine,
                    /* 雑誌書籍が少なくても1件以上あるか */
                    (CASE WHEN (sum(CASE WHEN item_v1.is_magazine_unlimited = 1 THEN 1 ELSE 0 END) > 0) THEN 1 ELSE 0 END)
                        AS has_unlimited_magazine,
                    /* 閲覧権限のあるアイテムがあるか */
                    
                    (
                        item_v1.un_purchase_flg = 1
                        AND (
                            license_type = 1
                            OR license_type = 3
                            OR license_type = 5
                            OR license_type = 7
                        )
                    )
                    OR (
                        item_v1.un_purchase_flg = 1 
                        AND CASE :memberStatus
                        WHEN 1 THEN (
                            (
                                license_type = 2   
                                OR license_type = 4
                                OR license_type = 6
                            )
                            AND (
                                (
                                    file_path IS NOT NULL 
                                    AND unlimited_play_end_at IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_play_end_at
                                )
                                OR (
                                    file_path IS NULL
                                    AND unlimited_to IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_to
                                )
                                OR download_time < 1577804400000
                            )
                        ) 
                        WHEN 2 THEN (
                            (
                                license_type = 4
                                OR license_type = 6
                            )
                            AND (
                                (
                                    file_path IS NOT NULL 
                                    AND unlimited_play_end_at IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_play_end_at
                                )
                                OR (
                                    file_path IS NULL
                                    AND unlimited_to IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_to
                                )
                                OR download_time < 1577804400000
                            )
                        ) 
                        ELSE 1 = 0 
                        END
                    )
                    OR (
                        item_v1.un_purchase_flg = 2 
                        AND (
                            CASE :memberStatus
                            WHEN 1 THEN (
                                :today BETWEEN unlimited_from
                                AND unlimited_to                          
                            )
                            WHEN 2 THEN (
                                :today BETWEEN unlimited_from
                                AND unlimited_to  
                                AND collection_id
                                IN (
                                    SELECT collection_id
                                    FROM title_v1
                                    WHERE title_v1.magazine_category_id IS NOT NULL
                                    AND title_v1.magazine_category_id != ''
                                )           
                            ) 
                            ELSE 1 = 0 
                            END
                        )   
                    )     
            
                        AS isAvailableForViewing,
                    /* ライセンステーブルの時間もしくはアイテムのダウンロード時間をみて期限内であるか */
                    
                    (
                        :today < env_expire_at
                    )
                    OR (
                        CASE
                            WHEN item_v1.download_time < 1577804400000 THEN 
                            (CASE :memberStatus
                                WHEN 1 THEN (
                                    (
                                        file_path IS NOT NULL 
                                        AND unlimited_play_end_at IS NOT NULL
                                        AND :today BETWEEN unlimited_from
                                        AND unlimited_play_end_at
                                    )
                                    OR (
                                        file_path IS NULL
                                        AND unlimited_to IS NOT NULL
                                        AND :today BETWEEN unlimited_from
                                        AND unlimited_to
                                    )
                                ) 
                                WHEN 2 THEN (
                                    (
                                        file_path IS NOT NULL 
                                        AND unlimited_play_end_at IS NOT NULL
                                        AND :today BETWEEN unlimited_from
                                        AND unlimited_play_end_at
                                    )
                                    OR (
                                        file_path IS NULL
                                        AND unlimited_to IS NOT NULL
                                        AND :today BETWEEN unlimited_from
                                        AND unlimited_to
                                    )
                                    AND collection_id
                                        IN (
                                            SELECT collection_id
                                            FROM title_v1
                                            WHERE title_v1.magazine_category_id IS NOT NULL
                                            AND title_v1.magazine_category_id != ''
                                        )    
                                ) 
                                ELSE 1 = 0 
                                END
                            ) AND (
                                item_id
                                    IN (
                                        SELECT item_id
                                        FROM license_v1
                                        WHERE :today BETWEEN start_date0
                                        AND end_date0
                                    )    
                            )
                        WHEN item_v1.download_time >= 1577804400000 THEN
                            CASE :memberStatus
                            WHEN 1 THEN (
                                (
                                    file_path IS NOT NULL 
                                    AND unlimited_play_end_at IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_play_end_at
                                )
                                OR (
                                    file_path IS NULL
                                    AND unlimited_to IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_to
                                )
                            ) 
                            WHEN 2 THEN (
                                (
                                    file_path IS NOT NULL 
                                    AND unlimited_play_end_at IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_play_end_at
                                )
                                OR (
                                    file_path IS NULL
                                    AND unlimited_to IS NOT NULL
                                    AND :today BETWEEN unlimited_from
                                    AND unlimited_to
                                )
                                AND collection_id
                                    IN (
                                        SELECT collection_id
                                        FROM title_v1
                                        WHERE title_v1.magazine_category_id IS NOT NULL
                                        AND title_v1.magazine_category_id != ''
                                    )    
                            ) 
                            ELSE 1 = 0 
                            END
                        ELSE 1 = 0 
                        END
                    )
            
                        AS isInPlayablePeriod,
                    /* ファイルパスがありアイテムにライセンスを持っているか */
                    
                sum (
                    item_v1.un_purchase_flg = 1 
                        AND CASE :memberStatus
                        WHEN 1 THEN (
                            (
                                license_type = 2   
                                OR license_type = 4
                                OR license_type = 6
                            )
                            AND (
                                (
                                    file_path IS NOT NULL 
                                    AND unlimited_play_end_at IS NOT NULL
                                    AND :today NOT BETWEEN unlimited_from
                                    AND unlimited_play_end_at
                                )
                            )
                        ) 
                        WHEN 2 THEN (
                            (
                                license_type = 4
                                OR license_type = 6
                            )
                            AND (
                                (
                                    file_path IS NOT NULL 
                                    AND unlimited_play_end_at IS NOT NULL
                                    AND :today NOT BETWEEN unlimited_from
                                    AND unlimited_play_end_at
                                )
                            )
                        ) 
                        ELSE 1 = 0 
                        END
                )
            
                        AS isUnlimitedExpired
                FROM item_v1 
            	GROUP BY collection_id
            ) AS item
              ON title_v1.collection_id = item.collection_id
            WHERE CASE
            /* カテゴリ */
                WHEN :categorySize > 0 THEN category_id IN (:categoryList) 
                ELSE 1 = 1
            END 
            /* ダウンロード状況 */
            AND CASE
              WHEN (:downloadFilter = 0)
                  THEN title_v1.collection_id 
                      IN (
                          SELECT collection_id FROM item_v1
                          WHERE (download_status = :downloadFilter OR download_status = 3)
                      )
              WHEN (:downloadFilter = 1)
                  THEN title_v1.collection_id 
                      IN (
                          SELECT collection_id FROM item_v1
                          WHERE download_status = :downloadFilter
                      )              
              ELSE 1 = 1
            END 
            /* 読書ステータス 要素があれば検索対象 */
            AND CASE
              WHEN :readingStatusSize > 0  THEN read_type IN (:readingStatusList)
              ELSE 1 = 1
            END 
            /* 期限切れ除く */
            AND CASE
              WHEN :withoutExpired = 1 THEN has_expired_item == 0 
              ELSE 1 = 1
            END 
            /* 読み放題 */
            AND CASE
              WHEN :unlimited = 1 THEN is_unlimited == 1 
              ELSE 1 = 1
            END 
            /* 完結フラグ */
            AND CASE
              WHEN :completed = 1 THEN is_completed == 1 
              ELSE 1 = 1
            END 
            /* 書庫フラグ */
            AND CASE
              WHEN :lockStatus = 1 THEN private_flg != 1
              ELSE 1 = 1
            END 
        """)
    /**
     * Only titles whose collection_id has at least one item_v1 row come back, because the grouped
     * item subquery is joined with an inner JOIN. A title with no items is dropped even when every
     * filter is off.
     */
    fun queryTitleList(
        categorySize: Int,
        categoryList: List<Int>,
        readingStatusSize: Int,
        readingStatusList: List<Int>,
        downloadFilter: Int,
        withoutExpired: Int,
        unlimited: Int,
        completed: Int,
        lockStatus: Int,
        memberStatus: Int,
        today: String
    ): v_2<List<Entities.SimpleTitleEntity>>

    /**
     * ダウンロード状況と読書ステータスでタイトルリストを取得
     */
    @Query("""
            SELECT *
            FROM title_v1
            WHERE CASE
            /* ダウンロード状況 */
              WHEN (:downloadFilter = 0)
                  THEN title_v1.collection_id 
                      IN (
                          SELECT collection_id FROM item_v1
                          WHERE (download_status = :downloadFilter OR download_status = 3)
                      )
              WHEN (:downloadFilter = 1)
                  THEN title_v1.collection_id 
                      IN (
                          SELECT collection_id FROM item_v1
                          WHERE download_status = :downloadFilter
                      )              
              ELSE 1 = 1
            END
            /* 読書ステータス 要素があれば検索対象 */
            AND CASE
              WHEN :readingStatusSize > 0  THEN read_type IN (:readingStatusList)
              ELSE 1 = 1
            END 
        """)
    /**
     * Uses the same download and reading-status filters as queryTitleList, but without the item
     * join. Titles that have no item_v1 rows are still returned when downloadFilter is neither 0
     * nor 1.
     */
    fun queryTitleListDownloadStatusReadEnd(
        readingStatusSize: Int,
        readingStatusList: List<Int>,
        downloadFilter: Int
    ): v_2<List<Entities.SimpleTitleEntity>>

    /** セール一覧を開始日の昇順で取得 */
    @Query("""SELECT * FROM sale_v1 ORDER BY start_date ASC""")
    fun queryUnLockSaleList(): v_2<List<Entities.SaleEntity>>

    /** 読み放題で読めるアイテムの個数を取得 */
    @Query("""
            SELECT COUNT(*) FROM item_v1 
            WHERE license_type IN (2, 3, 4, 5, 6, 7)
            AND CASE WHEN :isDownloaded = 1 
                THEN download_status IN (0, 3) 
                ELSE 1 = 1
              END 
               
        """)
    /**
     * Counts items with license_type 2 to 7, so license_type 1 is never counted. isDownloaded 1
     * restricts the count to download_status 0 or 3, the same pair that downloadFilter 0 uses in
     * the title queries. Any other value counts every matching item.
     */
    fun queryUnlimitedReadableItemCount(isDownloaded: Int): v_2<Int>
}
