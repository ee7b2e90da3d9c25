package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.AnnotationEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.BrowseHistoryEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.CategoryEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DirectoryCategoryRelationEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DirectoryKeywordRelationEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DirectoryTitleRelationEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DirectoryUpdateEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DownloadListEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemRetryEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.NotificationEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReadEndPosEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReadingDeadlineNoticeEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReferenceBookEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReferenceRelationEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReferenceTitleEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SaleEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SearchHistoryEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ShelfEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.StarEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TimelineEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TitleEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.WishlistEntity
import jb.b_2
import jb.h_2
import jb.v_2

@androidx.room.Dao
interface Dao {

    /**
     * If several rows share the aid, Room returns the first.
     */
    @Query("""            
            SELECT * FROM item_v1 
            WHERE aid = :aid
        """)
    fun queryAidMatchItem(aid: String): v_2<ItemEntity?>

    /**
     * Room expands aidList into one placeholder per element. An empty list matches nothing, and a
     * very long one can exceed SQLite's bound-parameter limit.
     */
    @Query("""
            SELECT *
            FROM item_v1
            WHERE aid IN (:aidList)
        """)
    fun queryAidMatchItemList(aidList: List<String>): v_2<List<ItemEntity>>

    @Query("""            
            SELECT COUNT(*) FROM item_v1
        """)
    fun queryAllItemCount(): v_2<Int>

    /**
     * Only stars with operation = 0 are counted. With lockStatus 1, titles whose private_flg is
     * NULL are excluded along with private ones, since NULL != 1 is not true. Any other lockStatus
     * counts every star whose collection exists in title_v1.
     */
    @Query("""            
            SELECT COUNT(collection_id) 
            FROM star_v1 
            WHERE CASE WHEN :lockStatus = 1
                THEN collection_id IN (
                    SELECT title_v1.collection_id
                    FROM title_v1 WHERE private_flg != 1)
                ELSE collection_id IN (
                    SELECT title_v1.collection_id
                    FROM title_v1)
            END
            AND operation = 0
        """)
    fun queryAllStarTitleCount(lockStatus: Int): v_2<Int>

    /**
     * With lockStatus 1, titles with private_flg NULL are left out as well as private ones.
     * COUNT(title_id) skips rows whose title_id is NULL.
     */
    @Query("""            
            SELECT COUNT(title_id) 
            FROM title_v1 
            WHERE CASE WHEN :lockStatus = 1
                THEN private_flg != 1  
                ELSE 1 = 1
            END
        """)
    fun queryAllTitleCount(lockStatus: Int): v_2<Int>

    /**
     * This gives the total for paging with queryCollectionIdNullItemAid.
     */
    @Query(
        """
            SELECT COUNT(*) FROM item_v1
            WHERE collection_id IS NULL 
        """
    )
    fun queryCollectionIdNullItemAidCount(): v_2<Int>

    /**
     * Pair this with the count query above to page through items lacking a collection_id. There is
     * no ORDER BY, so page order is whatever SQLite returns. A row that gains a collection_id
     * between calls leaves the set and shifts later offsets.
     */
    @Query(
        """
            SELECT aid FROM item_v1
            WHERE collection_id IS NULL 
            LIMIT :limit OFFSET :offset
        """
    )
    /**
     * Room binds parameters by name, so the offset/limit order here need not follow the SQL.
     */
    fun queryCollectionIdNullItemAid(offset: Int, limit: Int): v_2<List<String>?>

    @Query("""            
            SELECT * 
            FROM title_v1 
            WHERE collection_id = :collectionId
        """)
    fun queryCollectionIdMatchTitle(collectionId: String): v_2<TitleEntity?>

    @Query("""            
            SELECT * 
            FROM item_v1 
            WHERE collection_id = :collectionId
        """)
    fun queryCollectionMatchItem(collectionId: String): v_2<List<ItemEntity>?>

    /**
     * Same SQL as queryCollectionIdMatchTitle, but collectionId may be null. collection_id = NULL
     * is never true, so null finds no title.
     */
    @Query(
        "\n" +
                "            SELECT *\n" +
                "            FROM title_v1\n" +
                "            WHERE collection_id = :collectionId\n" +
                "    "
    )
    fun queryCollectionMatchTitle(collectionId: String?): v_2<TitleEntity?>?

    @Query("""
        SELECT Min(read_type) AS read_type
        FROM   item_v1 A
               LEFT OUTER JOIN license_v1
                            ON A.item_id = license_v1.item_id
        WHERE  collection_id = :collectionId
               AND ( ( un_purchase_flg = 1
                       AND ( ( download_status IN ( 1, 2 ) )
                              OR ( ( ( A.license_type IN ( 1, 3, 5, 7 ) )
                                      OR ( A.license_type IN ( 0 )
                                           AND A.is_unlimited = 0
                                           AND A.is_magazine_unlimited = 0 )
                                      OR ( A.license_type IN ( 2, 4, 3, 5,
                                                               6, 7 )
                                           AND ( A.download_time > 1577804400000
                                                  OR A.kdr_fmt_type = 0 )
                                           AND NOT ( ( A.unlimited_play_end_at IS NULL
                                                        OR A.unlimited_play_end_at = ''
                                                        OR A.unlimited_play_end_at >=
                                                           :today )
                                                     AND ( A.unlimited_from IS NULL
                                                            OR A.unlimited_from = ''
                                                            OR A.unlimited_from <=
                                                               :today
                                                         )
                                                   ) )
                                      OR ( A.license_type NOT IN ( 2, 4, 3, 5,
                                                                   6, 7 )
                                           AND A.is_unlimited = 0
                                           AND A.is_magazine_unlimited = 0 ) )
                                   AND ( A.license_type IN ( 1, 3, 5, 7 )
                                          OR ( A.license_type = 0
                                               AND A.un_purchase_flg = 1 ) )
                                   AND ( A.env_expire_at IS NULL
                                          OR A.env_expire_at = ''
                                          OR A.env_expire_at >= :today
                                       ) )
                              OR ( NOT ( ( A.license_type IN ( 1, 3, 5, 7 ) )
                                          OR ( A.license_type IN ( 0 )
                                               AND A.is_unlimited = 0
                                               AND A.is_magazine_unlimited = 0 )
                                          OR ( A.license_type IN ( 2, 4, 3, 5,
                                                                   6, 7 )
                                               AND ( A.download_time > 1577804400000
                                                      OR A.kdr_fmt_type = 0 )
                                               AND NOT ( ( A.unlimited_play_end_at IS
                                                           NULL
                                                            OR A.unlimited_play_end_at =
                                                               ''
                                                            OR A.unlimited_play_end_at
                                                               >=
                                                               :today
                                                         )
                                                         AND ( A.unlimited_from IS NULL
                                                                OR A.unlimited_from = ''
                                                                OR A.unlimited_from <=
                                                         :today )
                                                       )
                                             )
                                          OR ( A.license_type NOT IN ( 2, 4, 3, 5,
                                                                       6, 7 )
                                               AND A.is_unlimited = 0
                                               AND A.is_magazine_unlimited = 0 ) )
                                   AND A.download_time <= 1577804400000
                                   AND ( end_date0 IS NULL
                                          OR ( end_date0 = ''
                                                OR end_date0 >= :today
                                             ) ) )
                              OR ( NOT ( ( A.license_type IN ( 1, 3, 5, 7 ) )
                                          OR ( A.license_type IN ( 0 )
                                               AND A.is_unlimited = 0
                                               AND A.is_magazine_unlimited = 0 )
                                          OR ( A.license_type IN ( 2, 4, 3, 5,
                                                                   6, 7 )
                                               AND ( A.download_time > 1577804400000
                                                      OR A.kdr_fmt_type = 0 )
                                               AND NOT ( ( A.unlimited_play_end_at IS
                                                           NULL
                                                            OR A.unlimited_play_end_at =
                                                               ''
                                                            OR A.unlimited_play_end_at
                                                               >=
                                                               :today
                                                         )
                                                         AND ( A.unlimited_from IS NULL
                                                                OR A.unlimited_from = ''
                                                                OR A.unlimited_from <=
                                                         :today )
                                                       )
                                             )
                                          OR ( A.license_type NOT IN ( 2, 4, 3, 5,
                                                                       6, 7 )
                                               AND A.is_unlimited = 0
                                               AND A.is_magazine_unlimited = 0 ) )
                                   AND ( A.download_time > 1577804400000
                                          OR end_date0 IS NULL )
                                   AND ( ( A.unlimited_play_end_at IS NULL
                                            OR A.unlimited_play_end_at = ''
                                            OR A.unlimited_play_end_at >=
                                               :today
                                         )
                                         AND ( A.unlimited_from IS NULL
                                                OR A.unlimited_from = ''
                                                OR A.unlimited_from <=
                                                   :today
                                             ) )
                                 )
                           ) )
                      OR ( browse_start_time <> 0 ) )
        GROUP  BY collection_id 
        """)
    /**
     * Returns the smallest read_type among this collection's items that qualify, or null when none
     * do. The WHERE clause pins a single collection_id, so GROUP BY yields at most one row. An
     * item with browse_start_time <> 0 always qualifies, whatever un_purchase_flg is, because that
     * OR sits outside the un_purchase_flg = 1 group. Any other item needs un_purchase_flg = 1 plus
     * one of four things. The first is download_status 1 or 2. The second is the license test
     * passing, with license_type 1, 3, 5 or 7 (or 0) and env_expire_at not yet past. The third is
     * the license test failing, download_time at or below the fixed cutoff and end_date0 not past.
     * The fourth is the license test failing, download_time above the cutoff or end_date0 NULL,
     * and the unlimited window open today.
     */
    fun getUpdatedReadType(
        collectionId: String,
        today: String?
    ): Int?

    @Query(
        "SELECT EXISTS\n" +
                "            (\n" +
                "                SELECT collection_id FROM directory_title_relation_v1\n" +
                "                JOIN directory_v1 ON directory_v1.directory_id = directory_title_relation_v1.directory_id\n" +
                "                WHERE collection_id = :collectionId AND private_flg = 1\n" +
                "            )\n" +
                "            "
    )
    /**
     * EXISTS yields 0 or 1, which maps to Boolean. A null collectionId gives false.
     */
    fun isExistCollectionInPrivateShelf(collectionId: String?): Boolean

    @Query("SELECT * FROM timeline_v1")
    fun getTimelineList(): v_2<List<TimelineEntity?>?>
    /**
     * With lockStatus 1, private titles are hidden, but rows with no matching title stay because
     * the LEFT JOIN leaves private_flg NULL. Rows whose contents_name is NULL are always dropped.
     * reading_status is NULL when no item matches the timeline aid. DISTINCT removes the duplicate
     * rows a repeated aid in item_v1 would produce.
     */
    @Query(
        """
            SELECT DISTINCT id, kind, kind_detail, date, sort_date, expired_date, tl.aid, 
                tl.contents_name, tl.collection_id, tl.thumbnail_file_uri, 
                item.read_type reading_status, reading_page, reading_page_reflow, reading_page_fixed, tl.download_status, target_grouping, parent_id, data_source_type, 
                title.private_flg, read_on_browser, tl.device_id, create_date 
            FROM timeline_v1 tl LEFT OUTER JOIN title_v1 title ON tl.collection_id = title.collection_id
             LEFT OUTER JOIN item_v1 item ON tl.aid = item.aid
            WHERE CASE WHEN :lockStatus = 1 THEN title.private_flg <> 1 OR title.private_flg IS NULL ELSE 1=1 END 
                AND tl.contents_name IS NOT NULL
            ORDER BY sort_date DESC, parent_id DESC, date DESC
        """
    )
    /**
     * Rows are ordered newest sort_date first, then by parent_id, then by date.
     */
    fun getTimelineList(lockStatus: Int): v_2<List<TimelineEntity?>?>

    @Query("SELECT * FROM timeline_v1 WHERE aid = :aid")
    fun getTimelineByAid(aid: String?): List<TimelineEntity?>?

    @Query("SELECT * FROM timeline_v1 WHERE id = :id")
    fun getTimelineById(id: Int): v_2<TimelineEntity?>?

    @Query(
        "\n" +
                "            SELECT * FROM title_v1\n" +
                "            WHERE \n" +
                "            (SELECT item_v1.collection_id FROM item_v1 WHERE item_v1.aid = :aid\n" +
                "            GROUP BY item_v1.collection_id\n" +
                "            ) = title_v1.collection_id\n" +
                "        "
    )
    /**
     * The scalar subquery yields the aid's collection_id. If the aid belongs to several
     * collections, SQLite uses the first grouped row. If the aid is unknown, the subquery is NULL
     * and no title matches.
     */
    fun getTitleByAid(aid: String?): TitleEntity?

    @Query("SELECT * FROM title_v1")
    fun getTitleList(): v_2<List<TitleEntity?>?>

    @Query("SELECT * FROM title_v1 WHERE collection_id = :collectionId")
    fun getTitleListByCollectionId(collectionId: String?): List<TitleEntity?>?

    @Query("SELECT * FROM title_v1 WHERE collection_id = :collectionId")
    fun getTitle(collectionId: String?): v_2<TitleEntity?>?

    @Query(
        """
            SELECT * FROM title_v1
            WHERE title_id IN (
                SELECT item_id FROM item_v1
                WHERE aid = :aid )
            AND private_flg = :privateFlag 
            AND category_id = :categoryId
            LIMIT 1
    """
    )
    /**
     * title_id is matched against item_v1.item_id for rows with this aid. LIMIT 1 with no ORDER BY
     * returns whichever matching row SQLite reaches first. A null aid or categoryId matches
     * nothing.
     */
    fun getTitleByAidPrivateCategory(
        aid: String?, privateFlag: Int,
        categoryId: String?
    ): TitleEntity?

    @Query("SELECT * FROM title_v1 WHERE title_id = :titleId LIMIT 1")
    fun getTitleByTitleId(titleId: Long): TitleEntity?

    @Query(
        "\n" +
                "        SELECT COUNT(*) FROM item_v1\n" +
                "        WHERE collection_id = :collectionId\n" +
                "        AND ( \n" +
                "            un_purchase_flg = 1\n" +
                "            AND (\n" +
                "                 license_type = 1\n" +
                "                 OR license_type = 3\n" +
                "                 OR license_type = 5\n" +
                "                 OR license_type = 7\n" +
                "            )\n" +
                "            AND env_expire_at < :today  \n" +
                "        )   \n" +
                "        "
    )
    /**
     * An env_expire_at of NULL is never counted, because NULL < :today is unknown. An
     * env_expire_at of '' sorts before any non-empty today, so here it counts as expired. This is
     * the opposite of getUpdatedReadType, where '' means no expiry. A null today gives 0.
     */
    fun getTitleHasExpiredItem(collectionId: String?, today: String?): Int

    @Query(
        "\n" +
                "            SELECT title_id FROM title_v1\n" +
                "            WHERE category_id = :categoryId\n" +
                "    "
    )
    fun getTitleIdListByCategory(categoryId: String?): List<Int?>?

    @Query("SELECT * FROM title_v1 WHERE collection_id = :collectionId LIMIT 1")
    fun getTitleByCollectionId(collectionId: String?): TitleEntity?

    @Query("SELECT * FROM title_v1 WHERE title_id = :titleId AND private_flg = :privateFlg")
    fun getTitleByIdAndPrivateFlag(titleId: Int, privateFlg: Int): TitleEntity?

    @Query("SELECT * FROM title_v1 WHERE category_id = 'Z9999' AND private_flg = :privateFlg LIMIT 1")
    fun getTitleByPrivateFlag(privateFlg: Int): TitleEntity?

    @Query(
        "\n" +
                "        SELECT * FROM title_v1 \n" +
                "        WHERE collection_id = :collectionId \n" +
                "            AND private_flg = :privateFlag LIMIT 1\n" +
                "    "
    )
    fun getTitleByCollectionId(collectionId: String?, privateFlag: Int): TitleEntity?

    @Query("SELECT * FROM title_v1 WHERE title_id = :titleId")
    fun getTitleSync(titleId: Int): TitleEntity?

    @Query(
        "\n" +
                "            SELECT item_id FROM item_v1 \n" +
                "                        WHERE collection_id = :collectionId\n" +
                "                        AND is_unlimited = 1\n" +
                "        "
    )
    fun getUnlimitedItem(collectionId: String?): List<ItemEntity?>?

    @Query("SELECT * FROM wishlist_v1")
    fun getWishlistList(): v_2<List<WishlistEntity?>?>
    /**
     * REPLACE makes SQLite delete a row that conflicts on a unique key and then insert the new
     * one. The replacement row therefore gets a new rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg downloadListEntity: DownloadListEntity?): b_2?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg readEndPosEntity: ReadEndPosEntity?): b_2?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg shelf: ShelfEntity?): b_2?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg titleEntity: TitleEntity?): b_2?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg categoryEntity: CategoryEntity?): b_2?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg readingDeadlineNoticeEntity: ReadingDeadlineNoticeEntity?): b_2?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDownloadList(dto: DownloadListEntity?): b_2?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBrowseHistory(browseHistoryEntity: BrowseHistoryEntity?)
    /**
     * Returns the rowid of the inserted row. Under REPLACE, that is the new row's id even when it
     * replaced an old one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)

    fun insertDownloadListSync(dto: DownloadListEntity?): Long?

    @Insert
    fun insertCategoryList(categoryList: List<CategoryEntity?>?)

    /**
     * With no conflict strategy, Room uses ABORT. A duplicate key throws, and a list insert rolls
     * back all of its rows.
     */
    @Insert
    fun insertDirectoryCategoryRelation(directoryCategoryRelationEntity: DirectoryCategoryRelationEntity?)

    @Insert
    fun insertDirectoryCategoryRelation(directoryCategoryRelationList: List<DirectoryCategoryRelationEntity?>?)

    @Insert
    fun insertDirectoryKeywordRelation(directoryKeywordRelationEntity: DirectoryKeywordRelationEntity?)

    @Insert
    fun insertDirectoryKeywordRelation(directoryKeywordRelationList: List<DirectoryKeywordRelationEntity?>?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDirectoryUpdate(directoryUpdateEntity: DirectoryUpdateEntity?)

    /**
     * Returns the new rowid. A key conflict throws, because the default strategy is ABORT.
     */
    @Insert
    fun insertItem(itemEntity: ItemEntity?): Long

    /**
     * The returned rowids follow the input order. One conflict aborts the whole list.
     */
    @Insert
    fun insertLicenseList(licenseList: List<LicenseEntity?>?): List<Long?>?
    @Insert
    fun insertNotification(notificationEntity: NotificationEntity?): b_2?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg itemEntity: ItemEntity?): b_2?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg directionTitleRelationEntity: DirectoryTitleRelationEntity?): b_2?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg entity: ItemRetryEntity?): b_2?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg directoryUpdateEntity: DirectoryUpdateEntity?)

    /**
     * Unlike insertDirectoryCategoryRelation, this replaces conflicting rows instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDirectoryTitleRelationList(directoryTitleRelationList: List<DirectoryTitleRelationEntity?>?)

    @Insert
    fun insertTitle(titleEntity: TitleEntity?): Long

    @Insert
    fun insertSaleList(saleEntity: List<SaleEntity?>?): b_2?

    @Insert
    fun insertSearchHistory(searchHistoryEntity: SearchHistoryEntity?): b_2?

    @Insert
    fun insertShelf(shelfEntity: ShelfEntity?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStar(star: StarEntity?): b_2?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStar(starList: List<StarEntity?>?): b_2?

    @Insert
    fun insertTimeline(timelineEntity: TimelineEntity?): b_2?

    @Insert
    fun insertTimelineList(timelineEntityList: Collection<TimelineEntity?>?): b_2?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWishlist(wishlist: WishlistEntity?): b_2?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWishlist(wishlistList: List<WishlistEntity?>?): b_2?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWishlistSubscribeOnThread(wishlistList: List<WishlistEntity?>?)

    @Query(
        "SELECT * FROM reference_title_v1"
    )
    fun getReferenceTitleList(): v_2<List<ReferenceTitleEntity?>?>

    @Query(
        "SELECT * FROM reference_relation_v1"
    )
    fun getReferenceRelationList(): v_2<List<ReferenceRelationEntity?>?>

    /**
     * A null element binds NULL, which never equals any aid.
     */
    @Query(
        "SELECT * FROM reference_book_v1 " +
                "WHERE reference_book_v1.reference_book_aid IN (:aidList)"
    )
    fun getReferenceBookList(aidList: List<String?>?): v_2<List<ReferenceBookEntity?>?>

    @Query(
        "SELECT * FROM sale_v1 " +
                "WHERE sale_v1.aid IN (:aidList)"
    )
    fun getSaleList(aidList: List<String?>?): v_2<List<SaleEntity?>?>

    @Query("SELECT * FROM item_v1 WHERE title_id = :titleId")
    fun queryByTitleId(titleId: Int): List<ItemEntity?>?

    @Query("SELECT * FROM category_v1 ORDER BY category_index ASC")
    fun queryCategoryList(): v_2<List<CategoryEntity?>?>

    /**
     * Results follow category_index rather than the order of categoryIds.
     */
    @Query(
        "" +
                " SELECT * FROM category_v1" +
                " WHERE category_id in (:categoryIds)" +
                " ORDER BY category_index ASC "
    )
    fun queryCategoryList(categoryIds: List<Int?>?): v_2<List<CategoryEntity?>?>

    @Query(
        "SELECT *" +
                " FROM category_v1" +
                " WHERE is_included_in_safe_search = 1 " +
                "ORDER BY category_index ASC"
    )
    fun queryCategoryListSafeSearch(): v_2<List<CategoryEntity?>?>

    /**
     * Returns only ids, in category_index order.
     */
    @Query("SELECT category_v1.category_id FROM category_v1 WHERE comic = 1 ORDER BY category_index ASC")
    fun queryComicCategoryList(): v_2<List<Int>?>

    @Query("SELECT * FROM download_list_v1 WHERE download_list_v1.category = name")
    fun queryDownloadListMatchCategory(name: String?): v_2<List<DownloadListEntity?>?>

    /**
     * SELECT * with GROUP BY aid returns one row per aid. SQLite fills the other columns from an
     * arbitrary row of that group. The Single variant below runs the same SQL, so keep the two in
     * step.
     */
    @Query(
        "\n" +
                "            SELECT * \n" +
                "            FROM item_v1 \n" +
                "            WHERE aid IN (\n" +
                "                SELECT DISTINCT aid FROM download_list_v1\n" +
                "            ) \n" +
                "            GROUP BY aid\n" +
                "        "
    )
    fun queryDownloadListMatchItem(): h_2<List<ItemEntity>?>?

    @Query(
        "\n" +
                "            SELECT * \n" +
                "            FROM item_v1 \n" +
                "            WHERE aid IN (\n" +
                "                SELECT DISTINCT aid FROM download_list_v1\n" +
                "            ) \n" +
                "            GROUP BY aid\n" +
                "        "
    )
    fun queryDownloadListMatchItemSingle(): v_2<List<ItemEntity>?>?

    @Query("SELECT * FROM download_list_v1")
    fun queryDownloadList(): v_2<List<DownloadListEntity?>?>

    /**
     * Only rows whose expired_date IS NULL are selected, so every element is null. The list size
     * is the number of such download entries for the aid.
     */
    @Query(
        "SELECT expired_date FROM download_list_v1 " +
                "WHERE download_list_v1.expired_date IS NULL AND download_list_v1.aid = :aid"
    )
    fun queryExpiredDateMatchAid(aid: String?): v_2<List<String?>?>

    /**
     * private_flg != 1 also drops titles whose private_flg is NULL. The GROUP BY inside the IN
     * subquery does not change which collection_ids match.
     */
    @Query(
        "\n" +
                "            SELECT * \n" +
                "            FROM title_v1 \n" +
                "            WHERE collection_id IN (\n" +
                "                SELECT collection_id\n" +
                "                FROM item_v1 \n" +
                "                WHERE aid IN (\n" +
                "                    SELECT DISTINCT aid FROM download_list_v1\n" +
                "                ) \n" +
                "                GROUP BY aid\n" +
                "            ) \n" +
                "            AND private_flg != 1\n" +
                "        "
    )
    fun queryDownloadListMatchTitle(): h_2<List<TitleEntity>?>?

    @Query(
        "\n" +
                "            SELECT * \n" +
                "            FROM title_v1 \n" +
                "            WHERE collection_id IN (\n" +
                "                SELECT collection_id\n" +
                "                FROM item_v1 \n" +
                "                WHERE aid IN (\n" +
                "                    SELECT DISTINCT aid FROM download_list_v1\n" +
                "                ) \n" +
                "                GROUP BY aid\n" +
                "            ) \n" +
                "            AND private_flg != 1\n" +
                "        "
    )
    fun queryDownloadListMatchTitleSingle(): v_2<List<TitleEntity>?>?
    @Query(
        "DELETE FROM download_list_v1 " +
                "WHERE download_list_v1.id = :id"
    )
    fun deleteDownloadListByID(id: Int): b_2?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAnnotation(annotation: AnnotationEntity?): v_2<Long?>?

    @Query("\n            SELECT * FROM annotations_v1\n        ")
    fun queryAnnotation(): v_2<List<AnnotationEntity?>?>?

    @Query("\n        SELECT * FROM annotations_v1\n        ")
    fun observeAnnotation(): h_2<List<AnnotationEntity?>?>?

    @Query(
        "\n" +
                "            SELECT * FROM annotations_v1\n" +
                "            WHERE bookpath = :filePath\n" +
                "        "
    )
    fun queryAnnotation(filePath: String?): v_2<List<AnnotationEntity?>?>?

    @Query(
        "\n" +
                "            SELECT * FROM annotations_v1\n" +
                "            WHERE bookpath = :filePath\n" +
                "            AND status = :status\n" +
                "        "
    )
    fun queryAnnotation(filePath: String?, status: Int): v_2<List<AnnotationEntity?>?>?

    @Query(
        "\n" +
                "            SELECT * FROM annotations_v1\n" +
                "            WHERE file_id LIKE :aid\n" +
                "        "
    )
    /**
     * LIKE treats % and _ in the argument as wildcards and, in SQLite, matches ASCII letters
     * case-insensitively. Only the first matching row is returned.
     */
    fun queryAnnotationByAid(aid: String?): v_2<AnnotationEntity?>?

    @Query(
        "\n" +
                "            SELECT * FROM annotations_v1\n" +
                "            WHERE file_id =:fileId\n" +
                "        "
    )
    fun queryAnnotationByFileId(fileId: String?): v_2<List<AnnotationEntity?>?>?

    @Query("""
        SELECT * FROM read_end_pos_v1
        WHERE file_id IN (SELECT aid FROM item_v1 WHERE collection_id = :collectionId)
    """)
    /**
     * An aid per item means several rows can match, but only one entity is returned, taken from
     * the first row with no defined order.
     */
    fun queryReadEndPosByCollectionId(collectionId: String): v_2<ReadEndPosEntity?>?

    @Query("""
        INSERT INTO read_end_pos_v1 ( 
            file_id,
            current_pos,
            update_time,
            use_flg, 
            finish_flg,
            read_percent,
            read_page,
            total_page
        ) 
            VALUES (
                :fileId,
                :currentPos,
                :updateTime,
                0,
                :finishFlag,
                :readPercent,
                :readPage,
                :totalPage
            )
    """)
    /**
     * use_flg is always written as 0. No conflict clause is given, so a constraint violation fails
     * the insert.
     */
    fun insertReadEndPos(
            fileId: String?,
            currentPos: ByteArray,
            updateTime: Long?,
            finishFlag: Int,
            readPercent: Int?,
            readPage: Int?,
            totalPage: Int?
    ): v_2<Long?>?

    @Query("""
        UPDATE read_end_pos_v1 SET 
        read_page=:readPage,
        update_time=:updateTime,
        read_percent=:readPercent,
        current_pos=:currentPos,
        finish_flg=:finishFlg
        WHERE file_id IN (SELECT aid FROM item_v1 WHERE collection_id=:collectionId)
    """)
    /**
     * This only updates existing rows. When no read_end_pos_v1 row has a file_id among the
     * collection's aids, nothing changes and no row is added. Every matching row, one per aid in
     * the collection, gets the same values.
     */
    fun upsertReadEndPositionByCollectionId(
        collectionId: String,
        readPage: Int?,
        readPercent: Int?,
        updateTime: Long?,
        currentPos: ByteArray,
        finishFlg: Int,
    ): b_2

    /**
     * _id is computed as one above the current maximum. On an empty table MAX(_id) is NULL and
     * NULL + 1 is NULL, so _id is bound as NULL.
     */
    @Query("""
        INSERT INTO read_end_pos_v1 ( 
            _id,
            path,
            current_pos,
            update_time,
            finish_flg,
            file_id,
            use_flg, 
            read_percent,
            read_page,
            total_page
        ) 
            VALUES (
                (SELECT MAX(_id) FROM read_end_pos_v1) + 1,
                :path,
                :currentPos,
                :updateTime,
                :finishFlag,
                :fileId,
                :useFlag,
                :readPercent,
                :readPage,
                :totalPage
            );
    """)
    fun insertReadEndPos(
        fileId: String,
        path: String?,
        currentPos: ByteArray?,
        updateTime: Long?,
        finishFlag: Int,
        useFlag: Int,
        readPercent: Int?,
        readPage: Int?,
        totalPage: Int?
    ): b_2

    @Query(
        "\n" +
                "            INSERT INTO read_end_pos_v1\n" +
                "                (\n" +
                "                    file_id,\n" +
                "                    current_pos,\n" +
                "                    update_time,\n" +
                "                    finish_flg,\n" +
                "                    store_service_id,\n" +
                "                    use_flg,\n" +
                "                    read_percent,\n" +
                "                    read_page,\n" +
                "                    total_page\n" +
                "                )\n" +
                "                VALUES (\n" +
                "                    :fileId,\n" +
                "                    :currentPos,\n" +
                "                    :updateTime,\n" +
                "                    :finishFlag,\n" +
                "                    :storeServiceId,\n" +
                "                    :useFlag,\n" +
                "                    :readPercent,\n" +
                "                    :readPage,\n" +
                "                    :totalPage\n" +
                "                )\n" +
                "        "
    )
    /**
     * This is the only insertReadEndPos that writes store_service_id.
     */
    fun insertReadEndPos(
        fileId: String?,
        currentPos: ByteArray?,
        updateTime: Long?,
        finishFlag: Int,
        storeServiceId: String?,
        useFlag: Int,
        readPercent: Int?,
        readPage: Int?,
        totalPage: Int?
    ): v_2<Long?>?

    @Query(
        "\n" +
                "            SELECT * \n" +
                "            FROM item_v1 \n" +
                "            WHERE collection_id IN (\n" +
                "                SELECT collection_id FROM annotations_v1\n" +
                "                WHERE collection_id IS NOT NULL\n" +
                "                GROUP BY collection_id\n" +
                "            )\n" +
                "            GROUP BY collection_id\n" +
                "        "
    )
    /**
     * This returns one item per collection that has annotations. Which item of the collection
     * comes back is not defined, since SELECT * is grouped by collection_id. Keep the SQL
     * identical to the Single variant.
     */
    fun queryItemMatchAnnotationGroupByCollectionId(): h_2<List<ItemEntity>?>?

    @Query(
        "\n" +
                "            SELECT * \n" +
                "            FROM item_v1 \n" +
                "            WHERE collection_id IN (\n" +
                "                SELECT collection_id FROM annotations_v1\n" +
                "                WHERE collection_id IS NOT NULL\n" +
                "                GROUP BY collection_id\n" +
                "            )\n" +
                "            GROUP BY collection_id\n" +
                "        "
    )
    fun queryItemMatchAnnotationGroupByCollectionIdSingle(): v_2<List<ItemEntity>?>?

    @Query("DELETE FROM annotations_v1 WHERE annotations_v1.collection_id = :collectionId")
    fun deleteAnnotationByCollectionId(collectionId: String): b_2?
}
