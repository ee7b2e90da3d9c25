package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.Query
import jb.v_2

/**
 * Room generates this DAO's implementation from the annotations. Most reads are wrapped in v_2.
 * Only queryShelfCoverImage and queryStar return their rows directly.
 */
@androidx.room.Dao
interface Dao {

    /**
     * lockStatus 1 hides shelves whose private_flg is 1, and also those where it is null, because
     * NULL != 1 is not true in SQL. Any other lockStatus value returns every shelf.
     */
    @Query("\n" +
            "            SELECT * \n" +
            "            FROM directory_v1 \n" +
            "            WHERE CASE WHEN :lockStatus = 1\n" +
            "              THEN private_flg != 1 \n" +
            "              ELSE 1 = 1 \n" +
            "            END \n" +
            "           ORDER BY directory_order ASC\n" +
            "        ")
    /**
     * Shelves come back in ascending directory_order. Rows with equal directory_order have no
     * fixed order between them.
     */
    fun queryShelfList(lockStatus: Int): v_2<List<Entities.ShelfEntity>>

    /**
     * Both shelfType and privateFlg must match exactly; a null column never matches. There is no
     * ORDER BY, so callers must not rely on the row order.
     */
    @Query("\n" +
            "            SELECT * FROM directory_v1\n" +
            "                WHERE directory_kind = :shelfType\n" +
            "                    AND private_flg = :privateFlg\n" +
            "        "
    )
    /**
     * Overload of the lockStatus query. It looks shelves up by directory_kind and private_flg
     * instead of hiding private shelves.
     */
    fun queryShelfList(shelfType: Int, privateFlg: Int): v_2<List<Entities.ShelfEntity>>

    /**
     * 書棚内のタイトル一覧を絞り込み条件付きで取得
     */
    @Query(
        "\n" +
                "            SELECT title_v1.title_id, title_v1.title_name, title_v1.title_name_read,title_v1.category_id,title_v1.category,title_v1.genre,title_v1.author_id,title_v1.author,title_v1.author_read,title_v1.publisher,title_v1.directory_id,title_v1.read_type,title_v1.private_flg,title_v1.read_date,title_v1.thumbnail_file_uri,title_v1.collection_id,title_v1.is_completed,title_v1.magazine_category_id,title_v1.magazine_category,title_v1.label_name,title_v1.magazine_name,title_v1.follow_status,title_v1.is_unlimited,title_v1.has_expired_item,title_v1.org_sales_from,title_v1.browse_start_time,title_v1.purchase_date,purchase_item_count,is_all_unlimited,is_all_unlimited_magazine,has_unlimited_magazine,isAvailableForViewing,isInPlayablePeriod,isUnlimitedExpired\n" +
                "            FROM title_v1\n" +
                "            JOIN ( SELECT \n" +
                "                    item_v1.collection_id, \n" +
                "                    /* 購入冊数 */\n" +
                "                    \n" +
                "                sum(\n" +
                "                    (\n" +
                "                        item_v1.un_purchase_flg = 1\n" +
                "                        AND (\n" +
                "                            license_type = 1\n" +
                "                            OR license_type = 3\n" +
                "                            OR license_type = 5\n" +
                "                            OR license_type = 7\n" +
                "                        )\n" +
                "                        AND :today < env_expire_at\n" +
                "                    )\n" +
                "                    OR (\n" +
                "                        item_v1.un_purchase_flg = 1 \n" +
                "                        AND CASE :memberStatus\n" +
                "                        WHEN 1 THEN (\n" +
                "                            (\n" +
                "                                license_type = 2   \n" +
                "                                OR license_type = 4\n" +
                "                                OR license_type = 6\n" +
                "                            )\n" +
                "                            AND (\n" +
                "                                (\n" +
                "                                    file_path IS NOT NULL \n" +
                "                                    AND unlimited_play_end_at IS NOT NULL\n" +
                "                                    AND :today BETWEEN unlimited_from\n" +
                "                                    AND unlimited_play_end_at\n" +
                "                                )\n" +
                "                                OR (\n" +
                "                                    file_path IS NULL\n" +
                "                                    AND unlimited_to IS NOT NULL\n" +
                "                                    AND :today BETWEEN unlimited_from\n" +
                "                                    AND unlimited_to\n" +
                "                                )\n" +
                "                                OR download_time < 1577804400000\n" +
                "                            )\n" +
                "                            AND (\n" +
                "                                is_available = 1\n" +
                "                                AND (\n" +
                "                                    sales_from IS NOT NULL\n" +
                "                                    AND sales_to IS NOT NULL\n" +
                "                                    AND :today BETWEEN sales_from\n" +
                "                                    AND sales_to\n" +
                "                                )\n" +
                "                                AND (\n" +
                "                                    sales_stop_from IS NULL\n" +
                "                                    OR sales_stop_to IS NULL\n" +
                "                                    OR NOT :today BETWEEN sales_stop_from\n" +
                "                                    AND sales_stop_to\n" +
                "                                )\n" +
                "                            )\n" +
                "                        ) \n" +
                "                        WHEN 2 THEN (\n" +
                "                            (\n" +
                "                                license_type = 4\n" +
                "                                OR license_type = 6\n" +
                "                            )\n" +
                "                            AND (\n" +
                "                                (\n" +
                "                                    file_path IS NOT NULL \n" +
                "                                    AND unlimited_play_end_at IS NOT NULL\n" +
                "                                    AND :today BETWEEN unlimited_from\n" +
                "                                    AND unlimited_play_end_at\n" +
                "                                )\n" +
                "                                OR (\n" +
                "                                    file_path IS NULL\n" +
                "                                    AND unlimited_to IS NOT NULL\n" +
                "                                    AND :today BETWEEN unlimited_from\n" +
                "                                    AND unlimited_to\n" +
                "                                )\n" +
                "                                OR download_time < 1577804400000\n" +
                "                            )\n" +
                "                            AND (\n" +
                "                                is_available = 1\n" +
                "                                AND (\n" +
                "                                    sales_from IS NOT NULL\n" +
                "                                    AND sales_to IS NOT NULL\n" +
                "                                    AND :today BETWEEN sales_from\n" +
                "                                    AND sales_to\n" +
                "                                )\n" +
                "                                AND (\n" +
                "                                    sales_stop_from IS NULL\n" +
                "                                    OR sales_stop_to IS NULL\n" +
                "                                    OR NOT :today BETWEEN sales_stop_from\n" +
                "                                    AND sales_stop_to\n" +
                "                                )\n" +
                "                            )\n" +
                "                        ) \n" +
                "                        ELSE 1 = 0 \n" +
                "                        END\n" +
                "                    )\n" +
                "                    OR (\n" +
                "                        item_v1.un_purchase_flg = 2 \n" +
                "                        AND (\n" +
                "                            (\n" +
                "                                price = 0\n" +
                "                                OR (\n" +
                "                                    discounted_price = 0\n" +
                "                                    AND :today BETWEEN discounted_from\n" +
                "                                    AND discounted_at\n" +
                "                                )\n" +
                "                            )\n" +
                "                            OR CASE :memberStatus\n" +
                "                            WHEN 1 THEN (\n" +
                "                                :today BETWEEN unlimited_from\n" +
                "                                AND unlimited_to                          \n" +
                "                            )\n" +
                "                            WHEN 2 THEN (\n" +
                "                                :today BETWEEN unlimited_from\n" +
                "                                AND unlimited_to  \n" +
                "                                AND collection_id\n" +
                "                                IN (\n" +
                "                                    SELECT collection_id\n" +
                "                                    FROM title_v1\n" +
                "                                    WHERE title_v1.magazine_category_id IS NOT NULL\n" +
                "                                    AND title_v1.magazine_category_id != ''\n" +
                "                                )           \n" +
                "                            ) \n" +
                "                            ELSE 1 = 0 \n" +
                "                            END\n" +
                "                        )   \n" +
                "                        AND (\n" +
                "                            sales_from IS NOT NULL\n" +
                "                            AND sales_to IS NOT NULL\n" +
                "                            AND :today BETWEEN sales_from\n" +
                "                            AND sales_to\n" +
                "                        )\n" +
                "                        AND (\n" +
                "                            sales_stop_from IS NULL\n" +
                "                            OR sales_stop_to IS NULL\n" +
                "                            OR NOT :today BETWEEN sales_stop_from\n" +
                "                            AND sales_stop_to\n" +
                "                        )\n" +
                "                        AND (\n" +
                "                            is_available = 1\n" +
                "                        )\n" +
                "                    )                       \n" +
                "                )\n" +
                "            \n" +
                "                        AS purchase_item_count,\n" +
                "                    /* すべて読み放題か(読み放題じゃないものが1件も無いか) 「読み放題じゃない」をカウントして、1件も無いかを判定 */\n" +
                "                    (CASE WHEN (sum(CASE WHEN item_v1.is_unlimited = 0 THEN 1 ELSE 0 END) = 0) THEN 1 ELSE 0 END) \n" +
                "                        AS is_all_unlimited,\n" +
                "                    /* すべて読み放題雑誌書籍か(読み放題雑誌書籍じゃないものが1件も無いか) 「読み放題雑誌書籍じゃない」をカウントして、1件も無いかを判定 */\n" +
                "                    (CASE WHEN (sum(CASE WHEN item_v1.is_magazine_unlimited = 0 THEN 1 ELSE 0 END) = 0) THEN 1 ELSE 0 END)\n" +
                "                        AS is_all_unlimited_magazine,\n" +
                "                    /* 雑誌書籍が少なくても1件以上あるか */\n" +
                "                    (CASE WHEN (sum(CASE WHEN item_v1.is_magazine_unlimited = 1 THEN 1 ELSE 0 END) > 0) THEN 1 ELSE 0 END) \n" +
                "                        AS has_unlimited_magazine,\n" +
                "                    /* 閲覧権限のあるアイテムがあるか */\n" +
                "                    \n" +
                "                    (\n" +
                "                        item_v1.un_purchase_flg = 1\n" +
                "                        AND (\n" +
                "                            license_type = 1\n" +
                "                            OR license_type = 3\n" +
                "                            OR license_type = 5\n" +
                "                            OR license_type = 7\n" +
                "                        )\n" +
                "                    )\n" +
                "                    OR (\n" +
                "                        item_v1.un_purchase_flg = 1 \n" +
                "                        AND CASE :memberStatus\n" +
                "                        WHEN 1 THEN (\n" +
                "                            (\n" +
                "                                license_type = 2   \n" +
                "                                OR license_type = 4\n" +
                "                                OR license_type = 6\n" +
                "                            )\n" +
                "                            AND (\n" +
                "                                (\n" +
                "                                    file_path IS NOT NULL \n" +
                "                                    AND unlimited_play_end_at IS NOT NULL\n" +
                "                                    AND :today BETWEEN unlimited_from\n" +
                "                                    AND unlimited_play_end_at\n" +
                "                                )\n" +
                "                                OR (\n" +
                "                                    file_path IS NULL\n" +
                "                                    AND unlimited_to IS NOT NULL\n" +
                "                                    AND :today BETWEEN unlimited_from\n" +
                "                                    AND unlimited_to\n" +
                "                                )\n" +
                "                                OR download_time < 1577804400000\n" +
                "                            )\n" +
                "                        ) \n" +
                "                        WHEN 2 THEN (\n" +
                "                            (\n" +
                "                                license_type = 4\n" +
                "                                OR license_type = 6\n" +
                "                            )\n" +
                "                            AND (\n" +
                "                                (\n" +
                "                                    file_path IS NOT NULL \n" +
                "                                    AND unlimited_play_end_at IS NOT NULL\n" +
                "                                    AND :today BETWEEN unlimited_from\n" +
                "                                    AND unlimited_play_end_at\n" +
                "                                )\n" +
                "                                OR (\n" +
                "                                    file_path IS NULL\n" +
                "                                    AND unlimited_to IS NOT NULL\n" +
                "                                    AND :today BETWEEN unlimited_from\n" +
                "                                    AND unlimited_to\n" +
                "                                )\n" +
                "                                OR download_time < 1577804400000\n" +
                "                            )\n" +
                "                        ) \n" +
                "                        ELSE 1 = 0 \n" +
                "                        END\n" +
                "                    )\n" +
                "                    OR (\n" +
                "                        item_v1.un_purchase_flg = 2 \n" +
                "                        AND (\n" +
                "                            CASE :memberStatus\n" +
                "                            WHEN 1 THEN (\n" +
                "                                :today BETWEEN unlimited_from\n" +
                "                                AND unlimited_to                          \n" +
                "                            )\n" +
                "                            WHEN 2 THEN (\n" +
                "                                :today BETWEEN unlimited_from\n" +
                "                                AND unlimited_to  \n" +
                "                                AND collection_id\n" +
                "                                IN (\n" +
                "                                    SELECT collection_id\n" +
                "                                    FROM title_v1\n" +
                "                                    WHERE title_v1.magazine_category_id IS NOT NULL\n" +
                "                                    AND title_v1.magazine_category_id != ''\n" +
                "                                )           \n" +
                "                            ) \n" +
                "                            ELSE 1 = 0 \n" +
                "                            END\n" +
                "                        )   \n" +
                "                    )     \n" +
                "            \n" +
                "                        AS isAvailableForViewing,\n" +
                "                    /* ライセンステーブルの時間もしくはアイテムのダウンロード時間をみて期限内であるか */\n" +
                "                    \n" +
                "                    (\n" +
                "                        :today < env_expire_at\n" +
                "                    )\n" +
                "                    OR (\n" +
                "                        CASE\n" +
                "                            WHEN item_v1.download_time < 1577804400000 THEN \n" +
                "                            (CASE :memberStatus\n" +
                "                                WHEN 1 THEN (\n" +
                "                                    (\n" +
                "                                        file_path IS NOT NULL \n" +
                "                                        AND unlimited_play_end_at IS NOT NULL\n" +
                "                                        AND :today BETWEEN unlimited_from\n" +
                "                                        AND unlimited_play_end_at\n" +
                "                                    )\n" +
                "                                    OR (\n" +
                "                                        file_path IS NULL\n" +
                "                                        AND unlimited_to IS NOT NULL\n" +
                "                                        AND :today BETWEEN unlimited_from\n" +
                "                                        AND unlimited_to\n" +
                "                                    )\n" +
                "                                ) \n" +
                "                                WHEN 2 THEN (\n" +
                "                                    (\n" +
                "                                        file_path IS NOT NULL \n" +
                "                                        AND unlimited_play_end_at IS NOT NULL\n" +
                "                                        AND :today BETWEEN unlimited_from\n" +
                "                                        AND unlimited_play_end_at\n" +
                "                                    )\n" +
                "                                    OR (\n" +
                "                                        file_path IS NULL\n" +
                "                                        AND unlimited_to IS NOT NULL\n" +
                "                                        AND :today BETWEEN unlimited_from\n" +
                "                                        AND unlimited_to\n" +
                "                                    )\n" +
                "                                    AND collection_id\n" +
                "                                        IN (\n" +
                "                                            SELECT collection_id\n" +
                "                                            FROM title_v1\n" +
                "                                            WHERE title_v1.magazine_category_id IS NOT NULL\n" +
                "                                            AND title_v1.magazine_category_id != ''\n" +
                "                                        )    \n" +
                "                                ) \n" +
                "                                ELSE 1 = 0 \n" +
                "                                END\n" +
                "                            ) AND (\n" +
                "                                item_id\n" +
                "                                    IN (\n" +
                "                                        SELECT item_id\n" +
                "                                        FROM license_v1\n" +
                "                                        WHERE :today BETWEEN start_date0\n" +
                "                                        AND end_date0\n" +
                "                                    )    \n" +
                "                            )\n" +
                "                        WHEN item_v1.download_time >= 1577804400000 THEN\n" +
                "                            CASE :memberStatus\n" +
                "                            WHEN 1 THEN (\n" +
                "                                (\n" +
                "                                    file_path IS NOT NULL \n" +
                "                                    AND unlimited_play_end_at IS NOT NULL\n" +
                "                                    AND :today BETWEEN unlimited_from\n" +
                "                                    AND unlimited_play_end_at\n" +
                "                                )\n" +
                "                                OR (\n" +
                "                                    file_path IS NULL\n" +
                "                                    AND unlimited_to IS NOT NULL\n" +
                "                                    AND :today BETWEEN unlimited_from\n" +
                "                                    AND unlimited_to\n" +
                "                                )\n" +
                "                            ) \n" +
                "                            WHEN 2 THEN (\n" +
                "                                (\n" +
                "                                    file_path IS NOT NULL \n" +
                "                                    AND unlimited_play_end_at IS NOT NULL\n" +
                "                                    AND :today BETWEEN unlimited_from\n" +
                "                                    AND unlimited_play_end_at\n" +
                "                                )\n" +
                "                                OR (\n" +
                "                                    file_path IS NULL\n" +
                "                                    AND unlimited_to IS NOT NULL\n" +
                "                                    AND :today BETWEEN unlimited_from\n" +
                "                                    AND unlimited_to\n" +
                "                                )\n" +
                "                                AND collection_id\n" +
                "                                    IN (\n" +
                "                                        SELECT collection_id\n" +
                "                                        FROM title_v1\n" +
                "                                        WHERE title_v1.magazine_category_id IS NOT NULL\n" +
                "                                        AND title_v1.magazine_category_id != ''\n" +
                "                                    )    \n" +
                "                            ) \n" +
                "                            ELSE 1 = 0 \n" +
                "                            END\n" +
                "                        ELSE 1 = 0 \n" +
                "                        END\n" +
                "                    )\n" +
                "            \n" +
                "                        AS isInPlayablePeriod,\n" +
                "                    /* ファイルパスがありアイテムにライセンスを持っているか */\n" +
                "                    \n" +
                "                sum (\n" +
                "                    item_v1.un_purchase_flg = 1 \n" +
                "                        AND CASE :memberStatus\n" +
                "                        WHEN 1 THEN (\n" +
                "                            (\n" +
                "                                license_type = 2   \n" +
                "                                OR license_type = 4\n" +
                "                                OR license_type = 6\n" +
                "                            )\n" +
                "                            AND (\n" +
                "                                (\n" +
                "                                    file_path IS NOT NULL \n" +
                "                                    AND unlimited_play_end_at IS NOT NULL\n" +
                "                                    AND :today NOT BETWEEN unlimited_from\n" +
                "                                    AND unlimited_play_end_at\n" +
                "                                )\n" +
                "                            )\n" +
                "                        ) \n" +
                "                        WHEN 2 THEN (\n" +
                "                            (\n" +
                "                                license_type = 4\n" +
                "                                OR license_type = 6\n" +
                "                            )\n" +
                "                            AND (\n" +
                "                                (\n" +
                "                                    file_path IS NOT NULL \n" +
                "                                    AND unlimited_play_end_at IS NOT NULL\n" +
                "                                    AND :today NOT BETWEEN unlimited_from\n" +
                "                                    AND unlimited_play_end_at\n" +
                "                                )\n" +
                "                            )\n" +
                "                        ) \n" +
                "                        ELSE 1 = 0 \n" +
                "                        END\n" +
                "                )\n" +
                "            \n" +
                "                        AS isUnlimitedExpired\n" +
                "                FROM item_v1 \n" +
                "            \tGROUP BY collection_id\n" +
                "            ) AS item\n" +
                "              ON title_v1.collection_id = item.collection_id\n" +
                "            INNER JOIN directory_title_relation_v1 d ON title_v1.collection_id = d.collection_id AND d.directory_id = :shelfId \n" +
                "            WHERE \n" +
                "            /* カテゴリ */\n" +
                "            CASE\n" +
                "                WHEN :categorySize > 0 THEN category_id IN (:categoryList) \n" +
                "                ELSE 1 = 1\n" +
                "            END \n" +
                "            /* ダウンロード状況 */\n" +
                "            AND CASE\n" +
                "              WHEN (:downloadFilter = 0)\n" +
                "                  THEN title_v1.collection_id \n" +
                "                      IN (\n" +
                "                          SELECT collection_id FROM item_v1\n" +
                "                          WHERE (download_status = :downloadFilter OR download_status = 3)\n" +
                "                      )\n" +
                "              WHEN (:downloadFilter = 1)\n" +
                "                  THEN title_v1.collection_id \n" +
                "                      IN (\n" +
                "                          SELECT collection_id FROM item_v1\n" +
                "                          WHERE download_status = :downloadFilter\n" +
                "                      )              \n" +
                "              ELSE 1 = 1\n" +
                "            END \n" +
                "            /* 読書ステータス 要素があれば検索対象 */\n" +
                "            AND CASE\n" +
                "              WHEN :readingStatusSize > 0  THEN read_type IN (:readingStatusList)\n" +
                "              ELSE 1 = 1\n" +
                "            END \n" +
                "            /* 期限切れ除く */\n" +
                "            AND CASE\n" +
                "              WHEN :withoutExpired = 1 THEN has_expired_item == 0 \n" +
                "              ELSE 1 = 1\n" +
                "            END \n" +
                "            /* 読み放題 */\n" +
                "            AND CASE\n" +
                "              WHEN :unlimited = 1 THEN is_unlimited == 1 \n" +
                "              ELSE 1 = 1\n" +
                "            END \n" +
                "            /* 完結フラグ */\n" +
                "            AND CASE\n" +
                "              WHEN :completed = 1 THEN is_completed == 1 \n" +
                "              ELSE 1 = 1\n" +
                "            END \n" +
                "            /* 書庫フラグ */\n" +
                "            AND CASE\n" +
                "              WHEN :lockStatus = 1 THEN private_flg != 1\n" +
                "              ELSE 1 = 1\n" +
                "            END \n" +
                "        ")
    /**
     * Room expands each list parameter into IN (?, ?, ...), and the size arguments decide whether
     * that IN is checked at all. With categorySize 0 the category filter is off whatever
     * categoryList holds. The sizes are never checked against the lists, so categorySize 2 with an
     * empty list gives an empty IN (), which SQLite treats as false, and no title matches.
     */
    fun queryShelfTitleList(
        shelfId: Int?,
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
     * 書棚カバー用のサムネイルURIを最大4件取得
     */
    @Query(
        "\n" +
                "            SELECT t.thumbnail_file_uri\n" +
                "            FROM item_v1\n" +
                "            LEFT JOIN title_v1 t ON item_v1.collection_id = t.collection_id\n" +
                "            WHERE item_v1.collection_id IN (:collectionIdList)\n" +
                "                AND CASE WHEN :lockStatus = 1\n" +
                "                    THEN item_v1.private_flg != 1  \n" +
                "                    ELSE 1 = 1\n" +
                "                END\n" +
                "            GROUP BY item_v1.collection_id\n" +
                "            HAVING (MAX(item_v1.purchase_date) OR\n" +
                "                item_v1.purchase_date IS NULL)\n" +
                "            ORDER BY item_v1.purchase_date DESC, \n" +
                "                t.org_sales_from DESC\n" +
                "            LIMIT 4\n" +
                "        "
    )
    /**
     * Returns at most 4 thumbnail URIs, one row per collection in collectionIdList. An empty list
     * gives an empty IN (), so the result is empty.
     */
    fun queryShelfCoverImage(collectionIdList: List<String?>, lockStatus: Int): List<String>

    /**
     * The WHERE clause alone does not limit the result to one row. When several star_v1 rows share
     * a collection_id, Room maps the first row returned.
     */
    @Query("SELECT * FROM star_v1\n" +
            "            WHERE collection_id = :collectionId")
    /**
     * Returns null when no star_v1 row has this collection_id.
     */
    fun queryStar(collectionId: String): Entities.StarEntity?

    @Query("SELECT * FROM star_v1\n" +
            "            WHERE sync_status = :syncStatus")
    /**
     * Returns every star_v1 row with the given sync_status, in no fixed order.
     */
    fun queryStarList(syncStatus: Int): v_2<List<Entities.StarEntity>>

    /* ---------------------------------- directory_keyword_relation ---------------------------------- */
    @Query(
        "\n" +
                "            SELECT *\n" +
                "            FROM directory_keyword_relation_v1 relation\n" +
                "            WHERE relation.directory_id = :shelfId\n" +
                "        "
    )
    /**
     * Returns an empty list when the shelf has no keyword relations; a shelf id that does not
     * exist gives the same result.
     */
    fun queryShelfKeywordRelation(shelfId: Int): v_2<List<Entities.DirectoryKeywordRelationEntity>>

    /* ---------------------------------- directory_title_relation ---------------------------------- */  @Query(
        "\n" +
                "            SELECT collection_id\n" +
                "            FROM directory_title_relation_v1 \n" +
                "            WHERE directory_id = :shelfId\n" +
                "        "
    )
    /**
     * There is no DISTINCT, so a collection linked to the shelf more than once appears more than
     * once. An unknown shelfId gives an empty list.
     */
    fun queryShelfTitleCollectionIdRelation(shelfId: Int): v_2<List<String>>
}
