package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.Query
import jb.v_2

/**
 * Room generates the implementation. Each :name placeholder must match a parameter name, and Room
 * checks this, along with table and column names, at compile time.
 */
@androidx.room.Dao
interface Dao {
    /**
     * UNION drops duplicates, so an id present in several tables is returned once and counted once
     * by querySyncTargetAllDbCount. The IS NOT NULL filters keep a NULL row out of the result.
     * LIMIT and OFFSET apply to the whole union, not to each table.
     */
    @Query(
        value = """
            SELECT collection_id FROM star_v1 
                WHERE collection_id IS NOT NULL
            UNION SELECT collection_id FROM directory_title_relation_v1
                WHERE collection_id IS NOT NULL
            UNION SELECT collection_id FROM title_v1
                WHERE collection_id IS NOT NULL
            UNION SELECT collection_id FROM item_v1
                WHERE collection_id IS NOT NULL
            LIMIT :limit OFFSET :offset
        """
    )
    fun querySyncTargetAllDbCollectionId(offset: Int, limit: Int): v_2<List<String>>

    /**
     * Same as the query above but limited to star_v1 and directory_title_relation_v1, so ids found
     * only in title_v1 or item_v1 are left out.
     */
    @Query(
        value = """
            SELECT collection_id FROM star_v1
                WHERE collection_id IS NOT NULL
            UNION SELECT collection_id FROM directory_title_relation_v1
                WHERE collection_id IS NOT NULL
            LIMIT :limit OFFSET :offset
        """
    )
    fun querySyncTargetStarAndDirectoryDbCollectionId(offset: Int, limit: Int): v_2<List<String>>

    /**
     * Counts the same distinct set that querySyncTargetAllDbCollectionId pages through, so the
     * count and the pages stay in step. With a count of 250 and limit 100, offsets 0, 100 and 200
     * cover every id, and the last page holds 50. A change to the tables or filters here must be
     * mirrored in the paged query.
     */
    @Query(
        value = """
            SELECT COUNT(*) FROM (
            SELECT collection_id FROM star_v1
                WHERE collection_id IS NOT NULL
            UNION SELECT collection_id FROM directory_title_relation_v1
                WHERE collection_id IS NOT NULL
            UNION SELECT collection_id FROM title_v1
                WHERE collection_id IS NOT NULL
            UNION SELECT collection_id FROM item_v1
                WHERE collection_id IS NOT NULL
            )
        """
    )
    fun querySyncTargetAllDbCount(): v_2<Int>

    /**
     * Same count as querySyncTargetAllDbCount, but restricted to star_v1 and
     * directory_title_relation_v1 to match querySyncTargetStarAndDirectoryDbCollectionId. The
     * newlines inside the string do not affect the SQL.
     */
    @Query(
        value = "\n            SELECT COUNT(*) FROM (\n" +
            "            SELECT collection_id FROM star_v1\n" +
            "                WHERE collection_id IS NOT NULL\n" +
            "            UNION SELECT collection_id FROM directory_title_relation_v1\n" +
            "                WHERE collection_id IS NOT NULL\n" +
            "            )\n" +
            "        "
    )
    fun querySyncTargetStarAndDirectoryDbCount(): v_2<Int>

    /**
     * Counts non-null title_id rows in the given collections. lockStatus 1 hides rows with
     * private_flg 1, and since NULL != 1 is not true in SQL, rows with a NULL private_flg are
     * hidden too. Any other lockStatus counts every row. Returning a plain Int makes Room run this
     * query on the calling thread.
     */
    @Query(
        value = """
            SELECT COUNT(title_id) 
            FROM title_v1 
            WHERE collection_id IN (:collectionIdList)
                AND CASE WHEN :lockStatus = 1
                THEN private_flg != 1  
                ELSE 1 = 1
            END
        """
    )
    fun queryTitleCount(collectionIdList: List<String>, lockStatus: Int): Int

    @Query(
        value = """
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
            INNER JOIN star_v1 s ON title_v1.collection_id = s.collection_id
            WHERE 
            /* カテゴリ */
            CASE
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
        """
    )
    /**
     * Room maps each selected column to Entities.SimpleTitleEntity by name, so renaming a column
     * alias or a property breaks the mapping. categorySize and readingStatusSize switch their
     * filters. A size of 0 turns the filter off whatever the list holds, so callers pass the list
     * size. For example, categorySize 2 with categoryList [3, 7] keeps categories 3 and 7 only.
     * downloadFilter 0 keeps collections having an item with download_status 0 or 3, and 1 keeps
     * those having an item at 1. Any other value disables that filter. withoutExpired, unlimited,
     * completed and lockStatus act only when equal to 1. lockStatus 1 hides titles with
     * private_flg 1, as queryTitleCount does. today is compared directly with the stored date
     * columns, so it must be in the same form they hold.
     */
    fun queryStarTitleList(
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
}
