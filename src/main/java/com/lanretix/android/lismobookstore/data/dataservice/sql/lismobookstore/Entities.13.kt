package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * In SimpleTitleEntity, the Kotlin defaults shelfId = 2 and privateFlg = 0 mirror the defaultValue
 * strings on their columns, so change both together. Every field is a nullable Int, Long or
 * String, so Serializable holds; any new field must also be Serializable.
 */
internal object Entities {

    /**
     * タイトル
     *
     * タイトルの簡易情報です。
     */
    data class SimpleTitleEntity(
        @ColumnInfo(name = "title_id")
        @PrimaryKey(autoGenerate = false) val titleId: Int?,
        @ColumnInfo(name = "title_name")
        val titleName: String? = null,
        @ColumnInfo(name = "title_name_read")
        val titleNameRead: String? = null,
        @ColumnInfo(name = "category_id")
        val categoryId: String? = null,
        @ColumnInfo(name = "category")
        val category: String? = null,
        @ColumnInfo(name = "genre")
        val genre: String? = null,
        @ColumnInfo(name = "author_id")
        val authorId: String? = null,
        @ColumnInfo(name = "author")
        val author: String? = null,
        @ColumnInfo(name = "author_read")
        val authorRead: String? = null,
        @ColumnInfo(name = "publisher")
        val publisher: String? = null,
        @ColumnInfo(name = "directory_id", defaultValue = "2")
        val shelfId: Int? = 2,
        @ColumnInfo(name = "read_type")
        val readType: Int? = null,
        @ColumnInfo(name = "private_flg", defaultValue = "0")
        val privateFlg: Int? = 0,
        @ColumnInfo(name = "read_date")
        val readDate: Long? = null,
        @ColumnInfo(name = "thumbnail_file_uri")
        val thumbnailFileUri: String? = null,
        @ColumnInfo(name = "collection_id")
        val collectionId: String? = null,
        @ColumnInfo(name = "is_completed")
        val isCompleted: String? = null,
        @ColumnInfo(name = "magazine_category_id")
        val magazineCategoryId: String? = null,
        @ColumnInfo(name = "magazine_category")
        val magazineCategory: String? = null,
        @ColumnInfo(name = "label_name")
        val labelName: String? = null,
        @ColumnInfo(name = "magazine_name")
        val magazineName: String? = null,
        @ColumnInfo(name = "follow_status")
        val followStatus: Int? = null,
        @ColumnInfo(name = "is_unlimited")
        val isUnlimited: Int? = null,
        @ColumnInfo(name = "has_expired_item")
        val hasExpiredItem: Int? = null,
        @ColumnInfo(name = "org_sales_from")
        val orgSalesFrom: Long? = null,
        @ColumnInfo(name = "browse_start_time")
        val browseStartTime: Int? = null,
        @ColumnInfo(name = "purchase_date")
        val purchaseDate: String? = null,
        @ColumnInfo(name = "purchase_item_count")
        val purchaseItemCount: String? = null,
        @ColumnInfo(name = "is_all_unlimited")
        val isAllUnlimited: Int? = null,
        @ColumnInfo(name = "is_all_unlimited_magazine")
        val isAllUnlimitedMagazine: Int? = null,
        @ColumnInfo(name = "has_unlimited_magazine")
        val hasAnyUnlimitedMagazine: Int? = null,
        @ColumnInfo(name = "isAvailableForViewing")
        val isAvailableForViewing: Int? = null,
        @ColumnInfo(name = "isInPlayablePeriod")
        val isInPlayablePeriod: Int? = null,
        @ColumnInfo(name = "isUnlimitedExpired")
        val isUnlimitedExpired: Int? = null
    ) : Serializable {
        // Every SQL fragment here reads the named parameters :today and :memberStatus, so a query
        // that embeds one must bind both. :today must be in the same units as the date columns it
        // is compared with, including the cutoff 1577804400000. The branch logic relies on
        // memberStatus 1 and 2 only; any other value reaches ELSE 1 = 0.
        companion object {
            internal const val DOWNLOAD_FILTER_NONE = 2
            internal const val COLUMN_PURCHASE_ITEM_COUNT = "purchase_item_count"

            internal const val COLUMN_IS_IN_PLAYABLE_PERIOD = "isInPlayablePeriod"
            internal const val COLUMN_IS_AVAILABLE_FOR_VIEWING = "isAvailableForViewing"
            /**
             * An Int value, not a column name, despite the COLUMN_ prefix.
             */
            internal const val COLUMN_IS_ALL_UNLIMITED_MAGAZINE_ALL = 1
            internal const val COLUMN_IS_ALL_UNLIMITED_MAGAZINE = "is_all_unlimited_magazine"
            internal const val COLUMN_IS_UNLIMITED_EXPIRED = "isUnlimitedExpired"

            /**
             * True when :today is before env_expire_at (strictly; being equal is not enough).
             * Otherwise the result depends on item_v1.download_time against the fixed cutoff
             * 1577804400000. Below the cutoff, the memberStatus branch must hold, and the item
             * also needs a license_v1 row whose start_date0..end_date0 contains :today. At or
             * above the cutoff, only the memberStatus branch applies. The unlimited period ends at
             * unlimited_play_end_at when file_path is set, and at unlimited_to when file_path is
             * NULL; the chosen end must be non-NULL. A NULL download_time matches neither branch
             * and yields false, as does any memberStatus other than 1 or 2. BETWEEN includes both
             * ends.
             */
            internal const val QUERY_IS_IN_PLAYABLE_PERIOD = """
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
            """

            /**
             * Three cases. First, un_purchase_flg = 1 with license_type 1, 3, 5 or 7 is always
             * true, with no date or member check. Second, un_purchase_flg = 1 with an even type
             * needs memberStatus 1 (types 2, 4, 6) or memberStatus 2 (types 4 and 6 only). It also
             * needs either :today inside the unlimited period or a download_time below the same
             * cutoff used in QUERY_IS_IN_PLAYABLE_PERIOD. Third, un_purchase_flg = 2 needs :today
             * within unlimited_from..unlimited_to; for memberStatus 2, collection_id must also
             * belong to a title_v1 row with a non-empty magazine_category_id. Other memberStatus
             * values can pass only through the first case. Unlike QUERY_PLAYABLE_ITEM_COUNT,
             * env_expire_at and the sales windows are not checked here.
             */
            internal const val QUERY_IS_AVAILABLE_FOR_VIEWING = """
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
            """

            /**
             * Counts rows by summing a boolean, since SQLite evaluates a comparison to 1 or 0.
             * Rows where the expression is NULL add nothing, and with no rows at all sum returns
             * NULL rather than 0. This is stricter than QUERY_IS_AVAILABLE_FOR_VIEWING. Odd
             * license types also need :today before env_expire_at. The memberStatus branches and
             * the un_purchase_flg = 2 case also need is_available = 1, a sales_from..sales_to
             * window with both bounds set and containing :today, and :today outside the sales stop
             * window. A stop window with either bound NULL never blocks. For un_purchase_flg = 2,
             * a price of 0 satisfies the unlimited-period part for any memberStatus. So does a
             * discounted_price of 0 while :today is within discounted_from..discounted_at.
             */
            internal const val QUERY_PLAYABLE_ITEM_COUNT =
                """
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
            """

            /**
             * Counts rows whose unlimited play period has lapsed. Each counted row has
             * un_purchase_flg = 1 and license type 2, 4 or 6 for memberStatus 1, or 4 or 6 for
             * memberStatus 2. Both file_path and unlimited_play_end_at must be set, and :today
             * must fall outside unlimited_from..unlimited_play_end_at. Rows with a NULL file_path
             * are never counted, even if unlimited_to has passed. Any other memberStatus counts
             * nothing. The sum follows the same NULL and empty-input rules as
             * QUERY_PLAYABLE_ITEM_COUNT.
             */
            internal const val QUERY_IS_UNLIMITED_EXPIRED =
                """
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
            """
        }
    }
}
