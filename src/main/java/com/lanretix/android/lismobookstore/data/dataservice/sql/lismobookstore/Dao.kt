package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.Delete
import androidx.room.Query
import androidx.room.Transaction
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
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
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.BrowseHistoryEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.CategoryEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DirectoryCategoryRelationEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DirectoryKeywordRelationEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DirectoryUpdateEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TitleEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.WishlistEntity
import io.reactivex.rxjava3.core.Flowable
import androidx.room.Update

@androidx.room.Dao
interface Dao {

    /**
     * An item qualifies when read_type is not 2 and one of three end dates lies between :today and
     * datetime(:today, '+3 days'), both ends included. Items with a file_path use
     * unlimited_play_end_at and items without one use unlimited_to; both of these apply only when
     * license_type is not 1. Owned license_type 1 items use env_expire_at. A NULL read_type fails
     * the != 2 test, so such items never qualify.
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
     * The LEFT OUTER JOIN carries an existing notice's notice_id and is_new into the written row,
     * so an item that already has a notice keeps its read state. An item with no notice gets a
     * NULL notice_id, and IFNULL gives it is_new 1. The last AND group keeps only two kinds of
     * item: available items inside sales_from..sales_to and outside any sales stop, and
     * unavailable owned license_type 1 items. If :today is not a form datetime() accepts, the
     * upper bound is NULL and nothing is inserted. deleteReadingDeadlineNotice removes notices
     * once read_type is 2 or an end date has passed.
     */
    fun createReadingDeadlineNotice(today: String): Completable

    /**
     * Runs as one transaction, so other connections never see the table empty between the two
     * steps. If the insert throws, the delete is rolled back.
     * Runs the delete and the insert in one transaction, so if the insert throws, the delete is
     * rolled back and the old categories stay. An empty list leaves the table empty. The delete
     * must come first so that no old rows survive alongside the new list.
     */
    @Transaction
    fun deleteAndInsertCategoryList(categoryList: List<Entities.CategoryEntity>) {
        deleteCategoryList()
        // insertCategoryList uses plain @Insert, whose default conflict strategy is ABORT. Two
        // entries with the same key in categoryList therefore make this call throw, and that
        // failure is what rolls back the preceding delete.
        insertCategoryList(categoryList)
    }

    /**
     * Called on its own, outside deleteAndInsertCategoryList, this leaves category_v1 empty until
     * the next insert. It returns Unit, so it runs at once on the calling thread.
     */
    @Query("DELETE FROM category_v1")
    fun deleteCategoryList()

    /**
     * Rows come back in no defined order; queryCategoryList returns the same rows sorted by
     * category_index.
     */
    @Query("SELECT * FROM category_v1")
    fun getCategoryList(): Single<List<Entities.CategoryEntity>>

    /**
     * Clears the category links of every shelf at once, synchronously; category_v1 itself is
     * untouched.
     */
    @Query(
        """
            DELETE FROM directory_category_relation_v1
        """
    )
    fun deleteAllDirectoryCategoryRelation()

    /**
     * Room expands shelfIdList into one bound placeholder per element. An empty list becomes IN
     * (), which SQLite accepts and which matches no row, so nothing is deleted. This clears only
     * the category relation; deleteListDirectoryTitleRelation and
     * deleteListDirectoryKeywordRelation take the same id list for the other two relation tables.
     */
    @Query(
        """
        DELETE FROM directory_category_relation_v1 
            WHERE directory_id IN (:shelfIdList)
        """
    )
    fun deleteListDirectoryCategoryRelation(shelfIdList: List<Int>)

    /**
     * Only collection_id is tested, so the collection is removed from every shelf at once.
     * deleteDirectoryTitleRelation(shelfId, collectionIdList) limits such a delete to one shelf.
     */
    @Query(
        """
            DELETE FROM directory_title_relation_v1 
            WHERE collection_id = :collectionId
    """
    )
    fun deleteDirectoryTitleRelationByCollectionId(collectionId: String)

    /**
     * List handling is the same as in deleteListDirectoryCategoryRelation: an empty shelfIdList
     * deletes nothing.
     */
    @Query(
        """
        DELETE FROM directory_title_relation_v1
            WHERE directory_id IN (:shelfIdList)
        """
    )
    fun deleteListDirectoryTitleRelation(shelfIdList: List<Int>)

    /**
     * Unlike the other two methods that clear a whole relation table, this one returns
     * Completable, so no row is deleted until the caller subscribes.
     */
    @Query(
        """
            DELETE FROM directory_title_relation_v1
        """
    )
    fun deleteAllDirectoryTitleRelation(): Completable

    @Delete
    fun delete(vararg directionTitleRelationEntity: Entities.DirectoryTitleRelationEntity): Completable

    @Delete
    fun delete(vararg directoryUpdateEntity: Entities.DirectoryUpdateEntity): Completable

    /**
     * Clears the keyword links of every shelf, synchronously.
     */
    @Query(
        """
            DELETE FROM directory_keyword_relation_v1
        """
    )
    fun deleteAllDirectoryKeywordRelation()

    /**
     * An empty shelfIdList deletes nothing, as in deleteListDirectoryCategoryRelation.
     */
    @Query(
        """
        DELETE FROM directory_keyword_relation_v1 
            WHERE directory_id IN (:shelfIdList)
        """
    )
    fun deleteListDirectoryKeywordRelation(shelfIdList: List<Int>)

    /**
     * Clears every collection from one shelf; the shelf row in directory_v1 stays.
     */
    @Query("DELETE FROM directory_title_relation_v1 WHERE directory_id = :shelfId")
    fun deleteDirectoryTitleRelation(shelfId: Int)

    /**
     * Keeps only the listed collections on the shelf. With an empty collectionIdList, NOT IN () is
     * true for every row, so all of the shelf's relations are deleted. With a non-empty list, a
     * row whose collection_id is NULL gives NULL for NOT IN and is kept. Example: shelf 3 holds A,
     * B and C and the list is [A, C]; only B's row is deleted.
     */
    @Query("DELETE FROM directory_title_relation_v1 WHERE directory_id = :shelfId AND collection_id NOT IN (:collectionIdList)")
    fun deleteDirectoryTitleRelationNotInList(shelfId: Int, collectionIdList: List<String>)

    /**
     * Clears all category links of one shelf; the categories themselves stay in category_v1.
     */
    @Query("DELETE FROM directory_category_relation_v1 WHERE directory_id = :shelfId")
    fun deleteDirectoryCategoryRelation(shelfId: Int)

    /**
     * Keeps the listed category ids for the shelf and deletes the others. As with
     * deleteDirectoryTitleRelationNotInList, an empty categoryIdList deletes every category link
     * of the shelf.
     */
    @Query("DELETE FROM directory_category_relation_v1 WHERE directory_id = :shelfId AND category_id NOT IN (:categoryIdList)")
    fun deleteDirectoryCategoryRelation(shelfId: Int, categoryIdList: List<Int>)

    /**
     * Clears all keyword links of one shelf, whatever their keyword_kind.
     */
    @Query("DELETE FROM directory_keyword_relation_v1 WHERE directory_id = :shelfId")
    fun deleteDirectoryKeywordRelation(shelfId: Int)

    /**
     * Keeps only the keywords in keywordList. An empty list makes NOT IN () true for every row and
     * removes all of the shelf's keywords.
     */
    @Query("DELETE FROM directory_keyword_relation_v1 WHERE directory_id = :shelfId  AND keyword NOT IN (:keywordList)")
    fun deleteDirectoryKeywordRelation(shelfId: Int, keywordList: List<String>)

    /**
     * Reads the whole relation table in no defined order.
     */
    @Query("SELECT * FROM directory_category_relation_v1")
    fun getDirectoryCategoryRelationList(): Single<List<Entities.DirectoryCategoryRelationEntity>>

    /**
     * Returns null when the shelf has no link to the category; if several rows share the pair,
     * Room maps only the first.
     */
    @Query(
        """
            SELECT *
            FROM directory_category_relation_v1 
            WHERE directory_id = :shelfId AND
            category_id = :categoryId
        """
    )
    /**
     * Runs synchronously on the calling thread, unlike the Single list read above it.
     */
    fun getDirectoryCategoryRelation(shelfId: Int, categoryId: Int): Entities.DirectoryCategoryRelationEntity?

    @Query("SELECT * FROM directory_keyword_relation_v1")
    fun getDirectoryKeywordRelationList(): Single<List<Entities.DirectoryKeywordRelationEntity>>

    /**
     * Returns null when no row links the keyword to the shelf; the keyword is compared with =, not
     * LIKE.
     */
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

    /**
     * Returns one id per relation row, and an empty list, not null, when the shelf has no
     * categories.
     */
    @Query(
        """
            SELECT category_id
            FROM directory_category_relation_v1 
            WHERE directory_id = :shelfId
        """
    )
    fun getCategoryIdListByShelfId(shelfId: Int): MutableList<Int>

    /**
     * Returns the collection ids linked to a shelf; queryShelfTitleCollectionIdRelation runs the
     * same SQL wrapped in Single.
     */
    @Query(
        """
            SELECT collection_id
            FROM directory_title_relation_v1 
            WHERE directory_id = :shelfId
        """
    )
    fun getCollectionIdListByShelfId(shelfId: Int): List<String>

    /**
     * Removes only directory_v1 rows. Relation rows for the same ids go through the three
     * deleteList*Relation methods, and directory_update_v1 rows through deleteDirectoryUpdate. An
     * empty list deletes nothing.
     */
    @Query(
        """
        DELETE FROM directory_v1 
            WHERE directory_id IN (:shelfIdList)
            
        """
    )
    fun deleteShelf(shelfIdList: List<Int>)

    /**
     * Deletes every shelf row, synchronously.
     */
    @Query(
        """
            DELETE FROM directory_v1
        """
    )
    fun deleteAllShelf()

    /**
     * directory_order > 1 leaves out rows whose order is 0, 1 or NULL, since NULL > 1 is not true.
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

    /**
     * Uses the same table keyed by shelf_uuid; every row with that uuid is removed.
     */
    @Query("DELETE FROM directory_update_v1 WHERE shelf_uuid = :shelfUuid")
    fun deleteDirectoryUpdateByUuid(shelfUuid: String)

    /**
     * Empties directory_update_v1 when the Completable is subscribed.
     */
    @Query(
        """
            DELETE FROM directory_update_v1
        """
    )
    fun deleteAllDirectoryUpdate(): Completable

    /**
     * Removes every annotation of every file.
     */
    @Query(
        """
            DELETE FROM annotations_v1
        """
    )
    fun deleteAnnotation(): Completable

    /**
     * Deletes at most the one row whose _id matches.
     */
    @Query(
        """
            DELETE FROM annotations_v1
                WHERE _id = :id
            
        """
    )
    fun deleteAnnotation(id: Long): Completable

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
     * end_pos = :endPos is never true when either side is NULL, so the extra OR branch lets a null
     * endPos find rows whose end_pos is NULL. Positions are bound as blobs and compared byte by
     * byte, so the ByteArray must hold exactly the stored bytes. When nothing matches, the Single
     * emits an empty list rather than an error.
     */
    fun getAnnotationsByFileIdWithPosition(
        fileId: String,
        beginPos: ByteArray,
        endPos: ByteArray?
    ): Single<MutableList<Entities.AnnotationEntity>>

    /**
     * Deletes every annotation at that begin position in the file, whatever its end_pos, type,
     * status or sync flag.
     */
    @Query(
        """DELETE FROM annotations_v1
            WHERE file_id = :fileId
                AND begin_pos = :beginPos"""
    )
    fun deleteAnnotation(fileId: String, beginPos: ByteArray): Completable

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
     * end_pos = :endPos is never true for NULL, so rows whose end_pos is NULL are never deleted
     * here; the two-argument overload removes those.
     */
    fun deleteAnnotation(fileId: String, beginPos: ByteArray, endPos: ByteArray): Completable

    /**
     * Narrows the begin-position delete to one sync_flg value.
     */
    @Query(
        """DELETE FROM annotations_v1
            WHERE file_id = :fileId
                AND begin_pos = :beginPos
                AND sync_flg = :syncFlg"""
    )
    fun deleteAnnotation(fileId: String, beginPos: ByteArray, syncFlg: Int): Completable

    /**
     * Deletes every annotation of one anno_type for the file; getFailureSyncAnnotations reads with
     * the same type parameter.
     */
    @Query(
        """DELETE FROM annotations_v1
            WHERE file_id = :fileId
            AND anno_type = :type"""
    )
    fun deleteAnnotationByFileId(fileId: String, type: Int): Completable

    /**
     * Returns the number of rows deleted and runs synchronously, unlike the Completable overloads.
     */
    @Query(
        """
            DELETE FROM annotations_v1
            WHERE file_id = :fileId
        """
    )
    fun deleteAnnotation(fileId: String): Int

    /**
     * Narrows the begin-position delete to one status value.
     */
    @Query(
        """DELETE FROM annotations_v1
            WHERE file_id = :fileId
                AND begin_pos = :beginPos
                AND status = :status"""
    )
    fun deleteAnnotationWithStatus(fileId: String, beginPos: ByteArray, status: Int): Completable

    /**
     * Deletes every row with that start time, whatever its aid; getBrowseHistory narrows by aid as
     * well.
     */
    @Query("DELETE FROM browse_history_v2 WHERE play_start_datetime = :playStartDatetime")
    fun deleteBrowseHistory(playStartDatetime: String)

    /**
     * Rows are ordered by browse_history_id; getAllBrowseHistory reads the same rows unordered.
     */
    @Query("SELECT * FROM browse_history_v2 ORDER BY browse_history_id")
    fun getBrowseHistoryList(): Single<List<Entities.BrowseHistoryEntity>>

    /**
     * Empties browse_history_v2, synchronously.
     */
    @Query(
        """
            DELETE FROM browse_history_v2
        """
    )
    fun deleteBrowseHistory()

    /**
     * An empty startDateList deletes nothing.
     */
    @Query("DELETE FROM browse_history_v2 WHERE play_start_datetime IN (:startDateList)")
    fun deleteBrowseHistoryList(startDateList: List<String>): Completable

    @Query("SELECT * FROM browse_history_v2")
    fun getAllBrowseHistory(): Single<List<Entities.BrowseHistoryEntity>>

    /**
     * LIMIT 1 returns one row even when several share the aid and start time; the result is null
     * when none does.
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
     * title_name_read IS NULL evaluates to 0 or 1, so ascending order puts titles that have a
     * reading before those that do not. No second sort key is given, so the order inside each part
     * is not defined.
     */
    @Query(
        """
            SELECT * FROM title_v1 
            ORDER BY title_name_read IS NULL ASC
        """
    )
    fun getAllTitleOrderByNameReadAsc(): MutableList<Entities.TitleEntity>

    /**
     * Compares private_flg with =, so rows whose private_flg is NULL never match.
     */
    @Query(
        """
            SELECT * FROM title_v1
                WHERE private_flg = :privateFlg
        """
    )
    fun getAllTitleByPrivateFlg(privateFlg: Int): MutableList<Entities.TitleEntity>


    /**
     * The String overload deletes by collection_id and the Int overload by title_id; neither
     * touches item_v1.
     */
    @Query("DELETE FROM title_v1 WHERE collection_id = :collectionId")
    fun deleteTitle(collectionId: String)

    @Query("DELETE FROM title_v1 WHERE title_id = :titleId")
    fun deleteTitle(titleId: Int)

    /**
     * For each title, the correlated COUNT finds how many item_v1 rows carry its title_id, and
     * only titles in the given category with none are removed. Example: category C holds titles 1
     * and 2 and only title 1 has items, so title 2 is deleted.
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
    fun deleteTitleByCategoryId(categoryId: String): Completable

    /**
     * Empties title_v1 when subscribed; items are not touched.
     */
    @Query(
        """
            DELETE FROM title_v1
        """
    )
    fun deleteAllTitle(): Completable

    /**
     * There is no DISTINCT, so the result has one entry per title row.
     */
    @Query("SELECT collection_id FROM title_v1")
    fun getCollectionIdListInTitleTable(): MutableList<String>

    /**
     * Returns null when no title has that id.
     */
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
    /**
     * Returns one entry per title in the category, or an empty list when there are none.
     */
    fun getCollectionIdListByCategory(categoryId: String): List<String>

    /**
     * Empties the download queue when subscribed.
     */
    @Query(
        """
            DELETE FROM download_list_v1
        """
    )
    fun deleteAllDownloadList(): Completable

    /**
     * Clears item_v1 only; this statement does not touch license_v1.
     */
    @Query(
        """
            DELETE FROM item_v1
        """
    )
    fun deleteAllItemLicense(): Completable

    /**
     * Empties notification_v1; deleteOldNotification trims the table instead.
     */
    @Query(
        """
            DELETE FROM notification_v1
        """
    )
    fun deleteAllNotification(): Completable

    @Query("DELETE FROM search_history_v1")
    fun deleteAllSearchHistory(): Completable

    @Query("DELETE FROM timeline_v1")
    fun deleteAllTimeline(): Completable

    @Delete
    fun deleteDownLoadList(deleteDownLoadList: List<Entities.DownloadListEntity>): Int

    /**
     * Returns the number of rows deleted, which is 0 when the id is absent.
     */
    @Query("DELETE FROM download_list_v1 WHERE downloadlist_id = :downLoadListId")
    fun deleteDownLoadListById(downLoadListId: Int): Int

    /**
     * Takes the ids as Long; deleteDownloadList matches the same column with strings. An empty
     * list deletes nothing.
     */
    @Query("DELETE FROM download_list_v1 WHERE item_id IN (:itemIdList)")
    fun deleteDownLoadListByItemId(itemIdList: List<Long>): Int

    @Query("DELETE FROM download_list_v1 WHERE item_id IN (:itemIdList)")
    fun deleteDownloadList(itemIdList: Collection<String>): Int

    /**
     * Matches file_id and returns the count; an empty list deletes nothing.
     */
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
     * Each candidate row is scored as date * 1000 plus 1 for kind 1, 2 for kind 3, 3 for kind 2
     * and 0 otherwise. A later date therefore always outranks a better kind, and kind only breaks
     * ties within one date. Example: rows dated 100 with kinds 1 and 2 score 100001 and 100003.
     * HAVING also needs that maximum to be non-zero. The outer download_status != 4 test covers
     * every kind, so rows with status 4 or a NULL status are never deleted here.
     */
    fun deleteDuplicatePurchaseAndReadingAndDownloadHistory(): Completable

    /**
     * The comparison is strict, so a row whose date equals time is kept.
     */
    @Query("DELETE FROM timeline_v1 WHERE date < :time")
    fun deleteExceededDisplayRange(time: Int): Completable

    /**
     * Removes every kind 1, 2 and 3 row of one aid, whatever its download_status. Other kinds for
     * the aid stay; deleteTimeline removes all kinds.
     */
    @Query(
        """
            DELETE FROM timeline_v1 
            WHERE (kind = 1 OR kind = 2 OR kind = 3) 
                AND aid = :aid
        """
    )
    fun deleteExistsPurchaseAndReadingAndDownloadHistoryByAid(aid: String): Completable

    /**
     * The Long overload deletes by item_id and the String overload by collection_id; license_v1
     * rows for the item are left for deleteLicense.
     */
    @Query("DELETE FROM item_v1 WHERE item_id = :itemId")
    fun deleteItem(itemId: Long)

    @Query("DELETE FROM item_v1 WHERE collection_id = :collectionId")
    fun deleteItem(collectionId: String)

    /**
     * Removes every item row with that aid.
     */
    @Query("DELETE FROM item_v1 WHERE aid = :aid")
    fun deleteItemByAid(aid: String)

    /**
     * An empty aidList deletes nothing.
     */
    @Query("DELETE FROM item_v1 WHERE aid IN (:aidList)")
    fun deleteItemByAidList(aidList: List<String>)

    /**
     * Matches by primary key and returns the deleted count, 0 or 1.
     */
    @Delete
    fun deleteItemByEntity(itemEntity: Entities.ItemEntity): Int

    /**
     * Returns the number of rows deleted; an empty collection deletes nothing.
     */
    @Query("DELETE FROM item_v1 WHERE item_id IN (:itemIdList)")
    fun deleteItemList(itemIdList: Collection<String>): Int

    /**
     * Deletes the retry row of one aid when subscribed.
     */
    @Query("DELETE FROM item_retry_v1 WHERE aid = :aId")
    fun deleteItemRetry(aId: String): Completable

    /**
     * This method takes string ids and returns the count. deleteLicense and deleteLicenseByItemId
     * each take one numeric id, and only the latter returns the count.
     */
    @Query("DELETE FROM license_v1 WHERE item_id IN (:itemIdList)")
    fun deleteLicenceList(itemIdList: List<String>): Int

    @Query("DELETE FROM license_v1 WHERE item_id = :itemId")
    fun deleteLicense(itemId: Long)

    @Query("DELETE FROM license_v1 WHERE item_id = :itemId")
    fun deleteLicenseByItemId(itemId: Int): Int

    /**
     * Keeps the 40 rows with the newest date and deletes the rest. When several rows share the
     * date at the cut, SQLite's ordering decides which survive. With 40 rows or fewer nothing is
     * deleted.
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
    fun deleteOldNotification(): Completable

    @Delete
    fun deleteReadEndPos(readEndPosEntity: Entities.ReadEndPosEntity): Completable

    @Delete
    fun deleteReadEndPos(readEndPosEntity: List<Entities.ReadEndPosEntity>): Completable

    /**
     * Removes only the file's use_flg 1 rows, so its use_flg 0 rows stay; returns the count.
     */
    @Query(
        """
        DELETE FROM read_end_pos_v1
        WHERE file_id = :fileId AND 
            use_flg = 1
    """
    )
    fun deleteReadEndPosByFileId(fileId: String): Int

    /**
     * Clears the whole reading-position table.
     */
    @Query(
        """
            DELETE FROM read_end_pos_v1
        """
    )
    fun deleteReadEndPosition(): Completable

    /**
     * Deletes notices for items that are read (read_type 2), whose env_expire_at is before :today,
     * or whose unlimited end has passed. Items with a file_path are checked by
     * unlimited_play_end_at, except rows holding exactly the literal in the query; items without
     * one are checked by unlimited_to. Every test is a strict <, so an end equal to :today keeps
     * the notice. Notices whose item is no longer in item_v1 are not matched.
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
    fun deleteReadingDeadlineNotice(today: String): Completable

    /**
     * Keeps sales whose aid is listed and deletes the rest. An empty aidList makes NOT IN () true
     * for every row, so every sale is deleted. With a non-empty list, rows whose aid is NULL are
     * kept.
     */
    @Query("DELETE FROM sale_v1 WHERE aid NOT IN(:aidList)")
    fun deleteSaleList(aidList: List<String>): Completable

    @Delete
    fun deleteSearchHistory(searchHistoryEntity: Entities.SearchHistoryEntity): Completable

    /**
     * Keeps the limitCount newest rows by date. The subquery finds the smallest date among those
     * rows, and only strictly older rows are deleted, so every row tied at the cut survives.
     * Example: dates 9, 8, 7, 7, 5 with limitCount 3 give a cut of 7; only 5 is deleted and four
     * rows remain. With no more rows than limitCount, or with limitCount 0, nothing is deleted.
     */
    @Query(
        """DELETE FROM search_history_v1
                     WHERE date < (SELECT min(date) FROM (
                       SELECT * FROM search_history_v1 ORDER BY date DESC LIMIT :limitCount))"""
    )
    fun deleteSearchHistoryOverCount(limitCount: Int): Completable

    /**
     * Removes every timeline row of the aid, of any kind.
     */
    @Query("DELETE FROM timeline_v1 WHERE aid = :aid")
    fun deleteTimeline(aid: String)

    /**
     * Removes every timeline row of the collection.
     */
    @Query("DELETE FROM timeline_v1 WHERE collection_id = :collectionId")
    fun deleteTimelineCollection(collectionId: String)

    /**
     * Removes kind 3 rows with download_status 4 for all aids;
     * deleteTimelineForIncompleteDownloadHistory does the same for one aid.
     */
    @Query(
        """
            DELETE FROM timeline_v1 
                WHERE kind = 3 AND download_status = 4
            """
    )
    fun deleteTimelineDownloadHistoryInDownloading(): Completable

    @Query(
        """
            DELETE FROM timeline_v1 
                WHERE kind = 3 AND download_status = 4
                    AND aid = :aid
            """
    )
    fun deleteTimelineForIncompleteDownloadHistory(aid: String): Completable

    /**
     * SELECT EXISTS yields 0 or 1, which Room maps to Boolean; the call runs synchronously.
     */
    @Query(
        """SELECT EXISTS
            (SELECT * FROM star_v1
            WHERE collection_id = :collectionId
            AND operation = :operation)"""
    )
    fun existAddedStar(collectionId: String, operation: Int): Boolean

    /**
     * Runs the same test on wishlist_v1, keyed by aid.
     */
    @Query(
        """SELECT EXISTS
            (SELECT * FROM wishlist_v1
            WHERE aid = :aid
            AND operation = :operation)"""
    )
    fun existAddedWishlist(aid: String, operation: Int): Boolean

    /**
     * Adds a sync_status test to existAddedStar.
     */
    @Query(
        """SELECT EXISTS
            (SELECT * FROM star_v1
            WHERE collection_id = :collectionId  
            AND sync_status = :syncStatus  
            AND operation = :operation)"""
    )
    fun existsStar(collectionId: String, syncStatus: Int, operation: Int): Boolean

    /**
     * Runs the same test as existsStar on wishlist_v1, wrapped in Single.
     */
    @Query(
        """SELECT EXISTS
            (SELECT * FROM wishlist_v1
            WHERE aid = :aid  
            AND sync_status = :syncStatus  
            AND operation = :operation)"""
    )
    fun existsWishlist(aid: String, syncStatus: Int, operation: Int): Single<Boolean>

    /**
     * LIMIT 1 picks one of possibly several rows with the aid, in no defined order. The result is
     * null when there is no row or its status is NULL. getItemDownloadStatusByAid runs the same
     * SQL.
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
    /**
     * Returns null when no item has that id; getAidByItemSync runs the same query.
     */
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

    /**
     * DISTINCT and IS NOT NULL return each non-null aid once; getAidListInItemTable returns every
     * row's aid, duplicates included.
     */
    @Query(
        """
            SELECT DISTINCT aid 
            FROM item_v1 
            WHERE aid IS NOT NULL
        """
    )
    fun getAllAId(): List<String>

    /**
     * Rows come back unordered; getOrderedDownloadIncompleteList returns the same rows sorted by
     * download_order.
     */
    @Query("SELECT * FROM download_list_v1 ")
    fun getAllDownloadList(): List<Entities.DownloadListEntity>

    /**
     * Returns the collection ids of the given aids, each once, with NULLs dropped; an empty
     * aidList gives an empty list.
     */
    @Query(
        """
            SELECT DISTINCT collection_id 
            FROM item_v1 
            WHERE aid IN (:aidList)
                AND collection_id IS NOT NULL
        """
    )
    fun getCollectionIdListByAid(aidList: List<String>): List<String>

    /**
     * Returns every distinct non-null collection id in item_v1.
     */
    @Query(
        """
            SELECT DISTINCT collection_id 
            FROM item_v1 
            WHERE collection_id IS NOT NULL
        """
    )
    fun getCollectionIdListInItem(): List<String>

    /**
     * Counts every download_list_v1 row, whatever its dl_status.
     */
    @Query("SELECT COUNT(*) FROM download_list_v1 ")
    fun getCount(): Int

    /* -- timeline_v1 --*/
    @Query("SELECT COALESCE(MAX(date), 0) FROM timeline_v1 WHERE data_source_type = 1")
    fun getLastUpdatedDate(): Single<Int>

    /**
     * Returns rows still missing a name or a thumbnail; the updateTimelineFor* statements fill
     * these fields from item_v1 and title_v1.
     */
    @Query("SELECT * FROM timeline_v1 WHERE contents_name IS NULL OR thumbnail_file_uri IS NULL")
    fun getEmptyContentsNameOrThumbnailTimelineList(): Single<List<TimelineEntity>>

    /**
     * Besides rows of the given aids, kind 3 rows with download_status 4 are always included, so
     * an empty aidList returns only those. Every row returned still needs contents_name or
     * thumbnail_file_uri to be NULL.
     */
    @Query(
        """
        SELECT * FROM timeline_v1 
        WHERE (contents_name IS NULL OR thumbnail_file_uri IS NULL)
            AND ((aid IN (:aidList)) OR (kind = 3 AND download_status = 4))
        """
    )
    fun getEmptyContentsNameOrThumbnailTimelineListFromAid(aidList: List<String>): Single<List<TimelineEntity>>

    /**
     * Only contents_name is tested; a row missing only its thumbnail does not match.
     */
    @Query("SELECT * FROM timeline_v1 WHERE aid = :aid AND contents_name IS NULL")
    fun getEmptyContentsNameTimelineByAid(aid: String): Single<List<TimelineEntity>>
    /* -- timeline_v1 --*/

    /* -- item_v1 --*/
    @Query("SELECT * FROM item_v1 WHERE collection_id = :collectionId")
    fun getItemListByCollectionId(collectionId: String): Single<List<ItemEntity>>

    /**
     * LIMIT 1; returns null when no item has the id.
     */
    @Query("SELECT * FROM item_v1 WHERE item_id = :itemId LIMIT 1")
    fun getItem(itemId: Long): ItemEntity?

    @Query("\n        SELECT * FROM item_v1 \n            WHERE title_id = :titleId\n            ")
    fun getItemListByTitleId(titleId: Int): List<ItemEntity>

    /**
     * Picks one item of the aid that has no file_path, or null when there is none;
     * queryItemByAidNoneFilePath runs the same test wrapped in Single.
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
     * download_status 0 or 3 is the same pair that the isDownloaded filters of
     * queryPurchaseItemCount, queryReadableItemList and queryUnlimitedReadableItemCount accept.
     */
    @Query("SELECT * FROM item_v1 WHERE download_status IN ( 0, 3 )")
    fun getItemListDownloaded(): List<ItemEntity>

    /**
     * Returns every item with no file_path.
     */
    @Query(
        """
        SELECT * FROM item_v1 
            WHERE file_path IS NULL
            """
    )
    /**
     * Runs synchronously and returns an empty list when every item has a file.
     */
    fun getItemListNotFilePath(): List<ItemEntity>

    /**
     * LIMIT 1 chooses one row when several share the aid; getItemByAidFirst runs the same query.
     */
    @Query("SELECT * FROM item_v1 WHERE aid = :aid LIMIT 1")
    fun getItem(aid: String): ItemEntity?

    @Query("SELECT * FROM item_v1 WHERE aid = :aid")
    fun getItemByAid(aid: String): Single<ItemEntity>

    /**
     * Returns every row of the aid, or an empty list.
     */
    @Query("SELECT * FROM item_v1 WHERE aid = :aid")
    fun getItemByAidSync(aid: String): List<ItemEntity>

    /**
     * Matches the path exactly; LIMIT 1, null when absent.
     */
    @Query("SELECT * FROM item_v1 WHERE file_path = :filePath LIMIT 1")
    fun getItemByFilePath(filePath: String): ItemEntity?

    @Query(
        """
        SELECT * FROM item_v1
            WHERE file_path LIKE :filePath
        """
    )
    /**
     * LIKE lets the caller pass % and _ wildcards; without them it is an equality test that
     * ignores ASCII case. An underscore inside a real path also matches any single character. With
     * no match the Single fails with Room's EmptyResultSetException; with several matches only the
     * first row is emitted.
     */
    fun getItemFromFilePath(filePath: String): Single<ItemEntity>

    /**
     * Runs the same SQL as getItem(aid).
     */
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
    /**
     * Emits the first row of the collection, in no defined order; the Single fails when the
     * collection has no items.
     */
    fun getItemByCollectionId(collectionId: String): Single<ItemEntity>

    /**
     * getItemList and getItemListAsync run the same unfiltered read.
     */
    @Query("SELECT * FROM item_v1")
    fun getItemList(): Single<List<ItemEntity>>

    @Query("SELECT * FROM item_v1")
    fun getItemListAsync(): Single<List<ItemEntity>>

    /**
     * Emits an empty list, not an error, when no item has the aid.
     */
    @Query("SELECT * FROM item_v1 WHERE aid = :aid")
    fun getItemListByAid(aid: String): Single<List<ItemEntity>>

    /**
     * An empty collectionIdList gives an empty list.
     */
    @Query(
        """
            SELECT * FROM item_v1 
            WHERE collection_id IN (:collectionIdList)
        """
    )
    fun getItemListByCollectionIdList(collectionIdList: List<String>): Single<List<ItemEntity>>

    /**
     * Room reads only the first row; the result is null when no item matches or its file_path is
     * NULL.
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
    /**
     * Keeps only rows whose private_flg is 1.
     */
    fun getItemByAidSample(aid: String): List<ItemEntity>

    /**
     * IS NOT 1, unlike != 1, also keeps rows whose private_flg is NULL, so for the aid this
     * returns exactly the rows getItemByAidSample does not.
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
     * Looks up the item whose collection_index is one more than the given index. Example: index 4
     * finds index 5. The Single fails when the collection has no such item; getNextItemList
     * returns a list instead.
     */
    @Query("SELECT * FROM item_v1 WHERE collection_id = :collectionId AND collection_index = :collectionIndex + 1")
    fun getNextItem(collectionId: String, collectionIndex: Int): Single<ItemEntity>

    /**
     * The single-id form returns the first match or null; the list overload takes many ids at
     * once.
     */
    @Query("\n            SELECT * FROM download_list_v1 \n            WHERE item_id = :itemId\n        ")
    fun getDownloadListByItemId(itemId: Long): DownloadListEntity?

    @Query("\n            SELECT * FROM download_list_v1 \n            WHERE item_id IN (:itemList)\n        ")
    fun getDownloadListByItemId(itemList: List<Long>): List<DownloadListEntity>

    /**
     * Performs the same next-index lookup as getNextItem but returns a list. ORDER BY aid IS NULL
     * ASC puts items that have an aid first, and the list is empty when there is no next item.
     */
    @Query(
        """
            SELECT * FROM item_v1
            WHERE collection_id = :collectionId
              AND collection_index = :collectionIndex + 1
            ORDER BY aid IS NULL ASC
        """
    )
    /**
     * collectionIndex is a Long here but an Int in getNextItem; both bind as integers.
     */
    fun getNextItemList(collectionId: String, collectionIndex: Long): List<ItemEntity>

    @RawQuery
    fun getGrayOutTitleIdWithTitleId(query: SupportSQLiteQuery): Int?

    @RawQuery
    fun getReadableItem(query: SupportSQLiteQuery): List<ItemEntity>

    /**
     * Returns every item row, synchronously.
     */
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
    /**
     * Returns the item with the highest collection_index in the collection. SQLite sorts NULL
     * lowest, so descending order puts rows with no index last, and they are picked only when no
     * other row exists.
     */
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
    /**
     * Uses the same ordering as getLastItemOfSameCollectionId, selected by title_id.
     */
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
    /**
     * An item counts as expired when it is available and env_expire_at is before nowTime, or
     * unlimited and unlimited_play_end_at is before nowTime. The updateHasExpiredItem* statements
     * use the same test to set title_v1.has_expired_item.
     */
    fun getExpiredItem(nowTime: Long, collectionId: String): List<ItemEntity>

    /**
     * MAX over an empty table is NULL, so the result is null until an item exists.
     */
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
    /**
     * With lockStatus 1, only rows whose private_flg is not 1 are returned; a NULL private_flg
     * also fails != 1 and is dropped.
     */
    fun getItemAllContent(lockStatus: Int): Single<List<ItemEntity>>

    /**
     * Returns the collection's items with un_purchase_flg 1.
     */
    @Query(
        """
            SELECT * 
            FROM item_v1
            WHERE collection_id = :collectionId 
                AND un_purchase_flg = 1
        """
    )
    fun getPurchasedCollectionIdMatchItem(collectionId: String): Single<List<ItemEntity>>

    /**
     * Counts items with read_type 2; with lockStatus 1, rows whose private_flg is 1 or NULL are
     * left out.
     */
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
    fun getItemAllReadCount(lockStatus: Int): Single<Int>

    /**
     * Runs the same SQL as fetchItemDownloadStatusByAid.
     */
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
     * Picks the next queue entry. Among rows with dl_status 0 or 4, the descending sort puts
     * status 4 first, and the lowest download_order breaks ties. Example: rows (status 0, order 1)
     * and (status 4, order 7) give the status 4 row. Returns null when no row waits.
     */
    fun getNextDownloadListItem(): DownloadListEntity?

    @Query(
        """
            SELECT * FROM download_list_v1 
            WHERE dl_status = 1 
            LIMIT 1
        """
    )
    /**
     * Returns at most one row with dl_status 1, or null.
     */
    fun getDownloadingListItem(): DownloadListEntity?

    @Query(
        """
            SELECT * FROM download_list_v1 
            WHERE file_id = :aid 
            AND item_id = :itemId 
            AND dl_status IS NOT NULL
        """
    )
    /**
     * The parameter named aid is matched against file_id, together with item_id; rows whose
     * dl_status is NULL are skipped.
     */
    fun getDownloadStatusNotNullItem(itemId: Int, aid: String): DownloadListEntity?

    @Query(
        """
            SELECT * FROM download_list_v1 
            WHERE file_id = :fileId
        """
    )
    /**
     * Returns every row of the file id; there may be several.
     */
    fun getDownloadListByFileId(fileId: String): Single<List<DownloadListEntity>>

    /**
     * Looks up one row by downloadlist_id; null when it is missing.
     */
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
    /**
     * Returns every row of the product, in any division; getDownloadIdByProductId narrows by
     * division_id.
     */
    fun getDownloadListByProductId(productId: String): List<DownloadListEntity>

    /**
     * getDownloadListList, getDownloadList and queryDownloadList all run the same unfiltered read.
     */
    @Query("SELECT * FROM download_list_v1")
    fun getDownloadListList(): Single<List<DownloadListEntity>>

    @Query("SELECT * FROM download_list_v1")
    fun getDownloadList(): Single<List<DownloadListEntity>>

    /**
     * Room maps the first row when several share the file id; null when none does.
     */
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
    /**
     * Returns every row, whatever its dl_status, sorted by download_order; rows with a NULL order
     * come first.
     */
    fun getOrderedDownloadIncompleteList(): List<DownloadListEntity>?

    @Query(
        """
            SELECT downloadlist_id
            FROM download_list_v1 
            WHERE file_id = :fileId
        """
    )
    fun getDownloadIdByFileId(fileId: String): Boolean?

    @Query(
        """
            SELECT downloadlist_id
            FROM download_list_v1 
            WHERE products_id = :productId AND division_id = :divisionId
            LIMIT 1
    """
    )
    /**
     * Returns null when no row has that product and division.
     */
    fun getDownloadIdByProductId(productId: String, divisionId: Int): Int?

    /* -- download_list_v1 --*/

    /* -- directory_v1 --*/
    @Query(
        """
        SELECT * FROM directory_v1 
            WHERE directory_id = :shelfId
        """
    )
    /**
     * Returns null when the shelf id is absent.
     */
    fun getShelf(shelfId: Int): ShelfEntity?

    @Query(
        """
        SELECT * FROM directory_v1 
            WHERE directory_kind = :shelfType
        """
    )
    /**
     * Returns every shelf of one directory_kind.
     */
    fun getShelfByType(shelfType: Int): List<ShelfEntity>

    /**
     * Returns null when no shelf has the uuid; Room maps the first of several.
     */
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
    /**
     * Returns null when the shelf is absent or has no uuid.
     */
    fun getShelfUuid(shelfId: Int): String?

    @Query(
        """
        SELECT directory_id FROM directory_v1 
            WHERE directory_name = :shelfName AND
            directory_filter_label = :filterLabel AND
            directory_kind = :shelfType
        """
    )
    /**
     * All three columns are compared with =, so a shelf whose filter label is NULL is never found;
     * null when nothing matches.
     */
    fun getShelfId(shelfName: String, filterLabel: String, shelfType: Int): Int?

    @Query("SELECT * FROM directory_v1")
    fun getShelfList(): List<ShelfEntity>

    /**
     * An empty excludeShelfList makes NOT IN () true for every row, so every shelf is returned.
     */
    @Query(
        """
            SELECT * 
            FROM directory_v1 
            WHERE directory_id NOT IN (:excludeShelfList)
        """
    )
    /**
     * Runs synchronously, like the no-argument getShelfList.
     */
    fun getShelfList(excludeShelfList: List<Int>): List<ShelfEntity>

    /**
     * Excludes by name in the same way; once the list is non-empty, rows whose directory_name is
     * NULL drop out.
     */
    @Query(
        """
            SELECT * 
            FROM directory_v1 
            WHERE directory_name NOT IN (:excludeShelfName)
        """
    )
    fun getShelfListByName(excludeShelfName: List<String>): List<ShelfEntity>

    /**
     * Returns every shelf, wrapped in Single.
     */
    @Query("SELECT * FROM directory_v1")
    fun getDirectoryList(): Single<List<ShelfEntity>>

    /**
     * Returns shelves linked to the category through directory_category_relation_v1; a shelf
     * appears once per matching link row.
     */
    @Query(
        """
            SELECT * FROM directory_v1
                JOIN directory_category_relation_v1 ON directory_v1.directory_id = directory_category_relation_v1.directory_id
                WHERE directory_category_relation_v1.category_id = :categoryId
        """
    )
    fun getShelfListByCategory(categoryId: Int): List<ShelfEntity>

    /**
     * MAX over an empty table is NULL, so the result is null when there are no shelves.
     */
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
    /**
     * Reads directory_order for one shelf id.
     */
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
    /**
     * Returns null when the collection is not on the shelf.
     */
    fun getDirectoryTitleRelation(shelfId: Int, collectionId: String): DirectoryTitleRelationEntity?

    @Query("SELECT * FROM directory_title_relation_v1")
    fun getDirectoryTitleRelationList(): Single<List<DirectoryTitleRelationEntity>>

    /**
     * Returns one shelf's relation rows, synchronously; the no-argument overload returns every row
     * in a Single.
     */
    @Query(
        """
             SELECT * FROM directory_title_relation_v1 
             WHERE directory_id = :shelfId
         """
    )
    fun getDirectoryTitleRelationList(shelfId: Int): List<DirectoryTitleRelationEntity>

    /**
     * Returns every shelf holding the collection, or an empty list.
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
     * Only keywords whose keyword_kind is 0 are returned.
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
     * The subquery groups this file's rows with sync_flg not 1 by file_id, markuptitle, begin_pos,
     * sync_flg and status, and takes each group's latest updated value. The outer query keeps rows
     * of the given anno_type whose updated equals one of those maxima, so older versions of an
     * annotation drop out. Example: two rows of one group updated at 10 and 20 give a maximum of
     * 20, and the 20 row is kept. A NULL sync_flg fails != 1, so such rows never appear.
     */
    fun getFailureSyncAnnotations(fileId: String, type: Int): Single<List<AnnotationEntity>>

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
     * Applies the same latest-per-group selection as getFailureSyncAnnotations to every file
     * except fileId.
     */
    fun getFailureSyncAnnotationsOfOtherTargetFileId(
        fileId: String,
        type: Int
    ): Single<List<AnnotationEntity>>
    /* -- annotations_v1 --*/

    /* -- license_v1 --*/
    @Query("SELECT * FROM license_v1 WHERE item_id = :itemId")
    fun getLicenseListByItemId(itemId: Long): List<LicenseEntity>

    /**
     * getLicenseList and getExpirationDateLicenceList both read the whole table; only the first
     * wraps it in Single.
     */
    @Query("SELECT * FROM license_v1")
    fun getLicenseList(): Single<List<LicenseEntity>>

    @Query("SELECT * FROM license_v1")
    fun getExpirationDateLicenceList(): List<LicenseEntity>

    /**
     * Returns rows whose end_date0 is strictly before nowDateTime; rows with a NULL end_date0
     * never match.
     */
    @Query("SELECT * FROM license_v1 WHERE end_date0 < :nowDateTime")
    fun getExpiredLicenseList(nowDateTime: String): List<LicenseEntity>

    @Query("SELECT * FROM license_v1 WHERE rowid IN(:rowIdList)")
    fun getLicenseListByRowId(rowIdList: List<Long>): List<LicenseEntity>

    /**
     * The caller builds the SQL, and Room maps the first column of the first row to a non-null
     * Int.
     */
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
    /**
     * A notification is shown when start_date is before :today or absent and end_date is after
     * :today or absent; both bounds are strict. The 20 newest by date are returned.
     */
    fun getNotificationList(today: String): Single<List<NotificationEntity>>

    /**
     * Returns every notification, unfiltered.
     */
    @Query("SELECT * FROM notification_v1")
    fun getNotificationList(): Single<List<NotificationEntity>>

    /**
     * Counts unread (is_new 1) notifications inside the same strict start_date and end_date window
     * as getNotificationList.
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
    fun getNotificationCount(today: String): Single<Int>

    // New notifications from the last three days (259200000 ms)
    @Query(
        """
            SELECT COUNT(*) FROM notification_v1
            WHERE (date > :today - 259200000)
                AND is_new = 1
                AND server_kind = 'FCM'
        """
    )
    /**
     * Counts unread rows whose server_kind is 'FCM' and whose date is after :today minus
     * 259200000. Example: today 1000000000 gives a cut of 740800000, and only rows dated after it
     * count.
     */
    fun getNewArrivalNotificationFCMCount(today: Long): Single<Int>

    /**
     * Applies the same window and unread test as getNewArrivalNotificationFCMCount to server_kind
     * 'REPRO'.
     */
    @Query(
        """
            SELECT COUNT(*) FROM notification_v1
            WHERE (date > :today - 259200000)
                AND is_new = 1
                AND server_kind = 'REPRO'
        """
    )
    fun getNewArrivalNotificationREPROCount(today: Long): Single<Int>
    /* -- notification_v1 --*/

    /* -- sale_v1 --*/
    @Query("SELECT * FROM sale_v1")
    fun getSaleList(): Single<List<SaleEntity>>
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
    /**
     * Returns the thumbnail of the item with the highest collection_index, the newest
     * org_sales_from breaking ties; null when the collection has no items.
     */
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
    /**
     * Chooses the thumbnail the same way as getThumbnailUrlByCollectionId, selected by title_id.
     */
    fun getThumbnailUrlByTitleId(titleId: Int): String?

    /* -- star_v1 --*/
    @Query("SELECT * FROM star_v1")
    fun getStarList(): Single<List<StarEntity>>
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
     * The subquery finds the latest update_time of each file's use_flg 1 rows, and the outer query
     * keeps use_flg 1 rows whose update_time equals one of those values. Older use_flg 1 rows of a
     * file therefore drop out.
     */
    fun getNotUseReadEndPositionInfo(): Single<List<ReadEndPosEntity>>


    /**
     * Room emits the first row's current_pos; the Single fails when the file has no row with that
     * use_flg.
     */
    @Query(
        """
            SELECT current_pos FROM read_end_pos_v1
                WHERE file_id = :fileId
                AND use_flg = :useFlag
        """
    )
    fun getReadEndCurrentPosition(fileId: String, useFlag: Int): Single<ByteArray>

    /**
     * Emits the first matching row's update_time; the Single fails when there is none.
     */
    @Query(
        """
            SELECT update_time FROM read_end_pos_v1
                WHERE file_id = :fileId
                AND use_flg = :useFlag
        """
    )
    /**
     * update_time maps to Long; a NULL in the stored row cannot map to the non-null Single value.
     */
    fun getReadEndUpdateTime(fileId: String, useFlag: Int): Single<Long>
    /* -- read_end_pos_v1 --*/

    /* -- search_history_v1 --*/
    @Query("SELECT * FROM search_history_v1 ORDER BY date DESC")
    fun getSearchHistoryList(): Single<List<SearchHistoryEntity>>

    /**
     * Counts exact keyword matches; updateSearchHistory sets a new date on those same rows.
     */
    @Query("SELECT COUNT(*) FROM search_history_v1 WHERE keyword = :keyword")
    fun getSameKeywordCount(keyword: String): Single<Int>
    /* -- search_history_v1 --*/

    /* -- item_retry_v1 --*/
    @Query("SELECT * FROM item_retry_v1")
    fun getItemRetryList(): Single<List<ItemRetryEntity>>
    /* -- item_retry_v1 --*/

    /* -- reading_deadline_notice_v1 --*/
    @Query("SELECT * FROM reading_deadline_notice_v1")
    fun getReadingDeadlineNoticeList(): Single<List<ReadingDeadlineNoticeEntity>>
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
     * Finds groups of timeline rows with the given kind and kind_detail and a date at or after
     * lowerLimitTime. Rows are grouped by local calendar day, reading date as Unix seconds, and
     * also by collection_id when isGroupCollectionId is 1. isFilterReadType 1 keeps only
     * reading_status 2. Only groups with more than one row count. For each group, SQLite's rule
     * for a bare column beside a single MAX() returns the id of the latest row.
     * updateTimelineForGrouping tags a group's members with such a parent id.
     */
    fun getParentIdList(
        kind: Int,
        kindDetail: Int,
        lowerLimitTime: Int,
        isFilterReadType: Int,
        isGroupCollectionId: Int
    ): Single<List<Int>>

    /**
     * Emits the first item of the aid and fails when there is none; queryItem runs the same query.
     */
    @Query("""            
            SELECT * FROM item_v1 
            WHERE aid = :aid
        """)
    fun queryAidMatchItem(aid: String): Single<ItemEntity>

    /**
     * An empty aidList gives an empty list.
     */
    @Query("""
            SELECT *
            FROM item_v1
            WHERE aid IN (:aidList)
        """)
    fun queryAidMatchItemList(aidList: List<String>): Single<List<ItemEntity>>

    /**
     * Counts every item row.
     */
    @Query("""            
            SELECT COUNT(*) FROM item_v1
        """)
    fun queryAllItemCount(): Single<Int>

    /**
     * Counts star rows with operation 0 whose collection_id is in title_v1; with lockStatus 1 only
     * titles whose private_flg is not 1 count. COUNT(collection_id) skips NULL ids. A star row
     * counts once even when several titles share its collection.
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
    fun queryAllStarTitleCount(lockStatus: Int): Single<Int>

    /**
     * lockStatus 1 drops titles whose private_flg is 1 or NULL; any other value counts every
     * title.
     */
    @Query("""            
            SELECT COUNT(title_id) 
            FROM title_v1 
            WHERE CASE WHEN :lockStatus = 1
                THEN private_flg != 1  
                ELSE 1 = 1
            END
        """)
    fun queryAllTitleCount(lockStatus: Int): Single<Int>

    /**
     * Gives the total of aids that queryCollectionIdNullItemAid pages through.
     */
    @Query(
        """
            SELECT COUNT(*) FROM item_v1
            WHERE collection_id IS NULL 
        """
    )
    fun queryCollectionIdNullItemAidCount(): Single<Int>

    /**
     * Pages through the aids of items with no collection_id. Example: a count of 250 with limit
     * 100 needs offsets 0, 100 and 200. There is no ORDER BY, so pages follow SQLite's scan order,
     * and rows changed between calls can shift page boundaries.
     */
    @Query(
        """
            SELECT aid FROM item_v1
            WHERE collection_id IS NULL 
            LIMIT :limit OFFSET :offset
        """
    )
    fun queryCollectionIdNullItemAid(offset: Int, limit: Int): Single<List<String>>

    /**
     * The Single fails when no title has the collection id and emits only the first row when
     * several do.
     */
    @Query("""            
            SELECT * 
            FROM title_v1 
            WHERE collection_id = :collectionId
        """)
    fun queryCollectionIdMatchTitle(collectionId: String): Single<TitleEntity>

    /**
     * Returns every item of the collection.
     */
    @Query("""            
            SELECT * 
            FROM item_v1 
            WHERE collection_id = :collectionId
        """)
    fun queryCollectionMatchItem(collectionId: String): Single<List<ItemEntity>>

    /**
     * A null collectionId binds NULL, and collection_id = NULL is never true, so the Single then
     * finds no row and fails. Otherwise this runs the same SQL as queryCollectionIdMatchTitle.
     */
    @Query(
        "\n" +
                "            SELECT *\n" +
                "            FROM title_v1\n" +
                "            WHERE collection_id = :collectionId\n" +
                "    "
    )
    fun queryCollectionMatchTitle(collectionId: String?): Single<TitleEntity>?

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
     * Returns the smallest read_type among the collection's qualifying items, or null; GROUP BY
     * gives at most one row. An item qualifies with a non-zero browse_start_time, or when owned
     * and either download_status is 1 or 2 or one of three branches holds, all starting from one
     * license_type test. If that test holds, license_type must be 1, 3, 5 or 7, or 0, and
     * env_expire_at must not be past. If not, items downloaded at or before the fixed threshold
     * need license_v1.end_date0 not past, and the others need :today inside the unlimited window.
     * NULL and empty bounds count as open.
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
     * Returns true when the collection is linked, through directory_title_relation_v1 joined to
     * directory_v1, to a row with private_flg 1; a null collectionId matches nothing and gives
     * false.
     */
    fun isExistCollectionInPrivateShelf(collectionId: String?): Boolean

    /**
     * Returns every timeline row, unfiltered; the lockStatus overload joins titles and items for
     * display.
     */
    @Query("SELECT * FROM timeline_v1")
    fun getTimelineList(): Single<List<TimelineEntity>>
    /**
     * reading_status is taken from item.read_type rather than the timeline row. With lockStatus 1,
     * rows of private titles are hidden, but rows with no matching title, whose private_flg is
     * NULL, stay. Rows without contents_name are skipped. DISTINCT collapses identical rows that
     * the item join repeats when several items share an aid. Rows are sorted by newest sort_date,
     * then parent_id, then date.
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
    fun getTimelineList(lockStatus: Int): Single<List<TimelineEntity>>

    /**
     * A null aid binds NULL, so no row matches.
     */
    @Query("SELECT * FROM timeline_v1 WHERE aid = :aid")
    fun getTimelineByAid(aid: String?): List<TimelineEntity>?

    @Query("SELECT * FROM timeline_v1 WHERE id = :id")
    fun getTimelineById(id: Int): Single<TimelineEntity>?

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
     * The scalar subquery yields the collection_id of the aid's items; when they span several
     * collections, only the first group's id is used. Returns null when nothing matches.
     */
    fun getTitleByAid(aid: String?): TitleEntity?

    @Query("SELECT * FROM title_v1")
    fun getTitleList(): Single<List<TitleEntity>>

    @Query("SELECT * FROM title_v1 WHERE collection_id = :collectionId")
    fun getTitleListByCollectionId(collectionId: String?): List<TitleEntity>?

    @Query("SELECT * FROM title_v1 WHERE collection_id = :collectionId")
    fun getTitle(collectionId: String?): Single<TitleEntity>?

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
     * Counts the collection's owned items with license_type 1, 3, 5 or 7 whose env_expire_at is
     * strictly before today; a NULL env_expire_at never counts.
     */
    fun getTitleHasExpiredItem(collectionId: String?, today: String?): Int

    /**
     * Returns the title_id of every title in the category.
     */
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
    /**
     * Adds a private_flg match to getTitleByCollectionId; LIMIT 1.
     */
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
    fun getUnlimitedItem(collectionId: String?): List<ItemEntity>?

    @Query("SELECT * FROM wishlist_v1")
    fun getWishlistList(): Single<List<WishlistEntity>>
    /**
     * With REPLACE, SQLite deletes any row that conflicts on a key and inserts the new one, so the
     * stored row is fully overwritten rather than merged. The other REPLACE insert overloads below
     * behave the same way, and Kotlin chooses among them by the vararg element type.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg downloadListEntity: DownloadListEntity): Completable?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg readEndPosEntity: ReadEndPosEntity): Completable?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg shelf: ShelfEntity): Completable?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg titleEntity: TitleEntity): Completable?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg categoryEntity: CategoryEntity): Completable?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg readingDeadlineNoticeEntity: ReadingDeadlineNoticeEntity): Completable?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDownloadList(dto: DownloadListEntity): Completable?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBrowseHistory(browseHistoryEntity: BrowseHistoryEntity)
    /**
     * Returns the rowid of the written row; a replaced row gets a new rowid unless its key is the
     * rowid itself.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)

    fun insertDownloadListSync(dto: DownloadListEntity): Long?

    @Insert
    fun insertCategoryList(categoryList: List<CategoryEntity>)

    @Insert
    fun insertDirectoryCategoryRelation(directoryCategoryRelationEntity: DirectoryCategoryRelationEntity)

    @Insert
    fun insertDirectoryCategoryRelation(directoryCategoryRelationList: List<DirectoryCategoryRelationEntity>)

    @Insert
    fun insertDirectoryKeywordRelation(directoryKeywordRelationEntity: DirectoryKeywordRelationEntity)

    @Insert
    fun insertDirectoryKeywordRelation(directoryKeywordRelationList: List<DirectoryKeywordRelationEntity>)

    /**
     * Uses REPLACE, unlike the relation inserts above.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDirectoryUpdate(directoryUpdateEntity: DirectoryUpdateEntity)

    /**
     * A plain insert that returns the new rowid and throws on a key conflict; upsertItem replaces
     * instead.
     */
    @Insert
    fun insertItem(itemEntity: ItemEntity): Long

    /**
     * Returns one rowid per license, in list order, which is what getLicenseListByRowId matches
     * against.
     */
    @Insert
    fun insertLicenseList(licenseList: List<LicenseEntity>): List<Long>?
    @Insert
    fun insertNotification(notificationEntity: NotificationEntity): Completable?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg itemEntity: ItemEntity): Completable?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg directionTitleRelationEntity: DirectoryTitleRelationEntity): Completable?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg entity: ItemRetryEntity): Completable?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg directoryUpdateEntity: DirectoryUpdateEntity)

    /**
     * Uses REPLACE, so inserting an existing link again overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDirectoryTitleRelationList(directoryTitleRelationList: List<DirectoryTitleRelationEntity>)

    /**
     * A plain insert that returns the rowid; upsertTitle is the replacing form.
     */
    @Insert
    fun insertTitle(titleEntity: TitleEntity): Long

    /**
     * A plain insert, so a conflicting sale makes the Completable fail; updateSaleList changes
     * rows that are already present.
     */
    @Insert
    fun insertSaleList(saleEntity: List<SaleEntity>): Completable?

    @Insert
    fun insertSearchHistory(searchHistoryEntity: SearchHistoryEntity): Completable?

    @Insert
    fun insertShelf(shelfEntity: ShelfEntity)

    /**
     * Uses REPLACE; the list overload below does the same for many stars.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStar(star: StarEntity): Completable?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStar(starList: List<StarEntity>): Completable?

    @Insert
    fun insertTimeline(timelineEntity: TimelineEntity): Completable?

    @Insert
    fun insertTimelineList(timelineEntityList: Collection<TimelineEntity>): Completable?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWishlist(wishlist: WishlistEntity): Completable?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWishlist(wishlistList: List<WishlistEntity>): Completable?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWishlistSubscribeOnThread(wishlistList: List<WishlistEntity>)

    /**
     * Returns the sales of the listed aids; an empty list gives an empty result.
     */
    @Query(
        "SELECT * FROM sale_v1 " +
                "WHERE sale_v1.aid IN (:aidList)"
    )
    fun getSaleList(aidList: List<String?>?): Single<List<SaleEntity>>

    /**
     * Returns one title's items, synchronously.
     */
    @Query("SELECT * FROM item_v1 WHERE title_id = :titleId")
    fun queryByTitleId(titleId: Int): List<ItemEntity>?

    @Query("SELECT * FROM category_v1 ORDER BY category_index ASC")
    fun queryCategoryList(): Single<List<CategoryEntity>>

    /**
     * Returns only the listed category ids, sorted by category_index; null entries in the list
     * match nothing.
     */
    @Query(
        "" +
                " SELECT * FROM category_v1" +
                " WHERE category_id in (:categoryIds)" +
                " ORDER BY category_index ASC "
    )
    fun queryCategoryList(categoryIds: List<Int?>?): Single<List<CategoryEntity>>

    /**
     * Returns categories whose is_included_in_safe_search is 1, sorted by category_index.
     */
    @Query(
        "SELECT *" +
                " FROM category_v1" +
                " WHERE is_included_in_safe_search = 1 " +
                "ORDER BY category_index ASC"
    )
    fun queryCategoryListSafeSearch(): Single<List<CategoryEntity>>

    /**
     * Returns one item per aid present in download_list_v1; other columns come from one row of
     * each aid group. As a Flowable it runs again and emits whenever item_v1 or download_list_v1
     * changes.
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
    fun queryDownloadListMatchItem(): Flowable<List<ItemEntity>>?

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
    /**
     * Runs the same query as queryDownloadListMatchItem as a one-shot Single.
     */
    fun queryDownloadListMatchItemSingle(): Single<List<ItemEntity>>?

    @Query("SELECT * FROM download_list_v1")
    fun queryDownloadList(): Single<List<DownloadListEntity>>

    /**
     * Returns titles of collections whose items are queued in download_list_v1; private_flg != 1
     * also drops titles whose private_flg is NULL. The Flowable emits again on changes to
     * title_v1, item_v1 or download_list_v1.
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
    fun queryDownloadListMatchTitle(): Flowable<List<TitleEntity>>?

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
    /**
     * The one-shot form of queryDownloadListMatchTitle.
     */
    fun queryDownloadListMatchTitleSingle(): Single<List<TitleEntity>>?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAnnotation(annotation: AnnotationEntity): Single<Long>?

    @Query("\n            SELECT * FROM annotations_v1\n        ")
    fun queryAnnotation(): Single<List<AnnotationEntity>>?

    @Query("\n        SELECT * FROM annotations_v1\n        ")
    fun observeAnnotation(): Flowable<List<AnnotationEntity>>?

    @Query(
        "\n" +
                "            SELECT * FROM annotations_v1\n" +
                "            WHERE bookpath = :filePath\n" +
                "        "
    )
    /**
     * Matches bookpath; a null filePath matches nothing and gives an empty list.
     */
    fun queryAnnotation(filePath: String?): Single<List<AnnotationEntity>>?

    @Query(
        "\n" +
                "            SELECT * FROM annotations_v1\n" +
                "            WHERE bookpath = :filePath\n" +
                "            AND status = :status\n" +
                "        "
    )
    /**
     * Adds a status filter to the bookpath match.
     */
    fun queryAnnotation(filePath: String?, status: Int): Single<List<AnnotationEntity>>?

    @Query(
        "\n" +
                "            SELECT * FROM annotations_v1\n" +
                "            WHERE file_id LIKE :aid\n" +
                "        "
    )
    /**
     * file_id LIKE :aid lets the caller pass wildcards; the Single emits the first match and fails
     * when there is none.
     */
    fun queryAnnotationByAid(aid: String?): Single<AnnotationEntity>?

    @Query(
        "\n" +
                "            SELECT * FROM annotations_v1\n" +
                "            WHERE file_id =:fileId\n" +
                "        "
    )
    /**
     * Matches file_id exactly; the list is empty when nothing matches.
     */
    fun queryAnnotationByFileId(fileId: String?): Single<List<AnnotationEntity>>?

    @Query("""
        SELECT * FROM read_end_pos_v1
        WHERE file_id IN (SELECT aid FROM item_v1 WHERE collection_id = :collectionId)
    """)
    /**
     * Reads the reading positions of every aid in the collection but emits only the first row;
     * fails when there is none.
     */
    fun queryReadEndPosByCollectionId(collectionId: String): Single<ReadEndPosEntity>?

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
     * Writes use_flg 0 and returns the new rowid. It checks for no existing row, so two calls for
     * one file give two rows. The updateReadEndPos overload that writes use_flg 0 returns 0 when
     * there is no such row to update.
     */
    fun insertReadEndPos(
            fileId: String?,
            currentPos: ByteArray,
            updateTime: Long?,
            finishFlag: Int,
            readPercent: Int?,
            readPage: Int?,
            totalPage: Int?
    ): Single<Long>?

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
     * Despite its name, this only updates. It rewrites every read_end_pos_v1 row whose file_id is
     * an aid of the collection, whatever its use_flg, and leaves total_page alone. When no such
     * row exists, nothing is written.
     */
    fun upsertReadEndPositionByCollectionId(
        collectionId: String,
        readPage: Int?,
        readPercent: Int?,
        updateTime: Long?,
        currentPos: ByteArray,
        finishFlg: Int,
    ): Completable

    /**
     * _id is set to the current maximum plus one within the same statement: with 41 as the largest
     * _id, the new row is given 42. On an empty table MAX(_id) is NULL, so the expression given
     * for _id is NULL as well.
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
    ): Completable

    /**
     * Works like the first insertReadEndPos but also writes store_service_id and a caller-chosen
     * use_flg; returns the new rowid.
     */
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
    ): Single<Long>?

    @Query("""
        SELECT * 
        FROM item_v1
        WHERE aid = :aId
    """)
    /**
     * Emits the first item of the aid.
     */
    fun queryItem(aId: String): Single<Entities.ItemEntity>

    /**
     * Emits an item of the aid that has no file_path; fails when every item of the aid has one.
     */
    @Query("SELECT * FROM item_v1 WHERE aid = :aid AND file_path IS NULL")
    fun queryItemByAidNoneFilePath(aid: String): Single<Entities.ItemEntity>

    /**
     * AND binds tighter than OR, so the WHERE holds two alternatives. The first counts owned items
     * (un_purchase_flg 1) with license_type 1, 3, 5 or 7. The second counts owned items whose
     * license_type fits memberStatus (2 to 7 for 1, 4 to 7 for 2, none otherwise). It also needs
     * unlimited_play_end_at not before :today or download_time under the fixed threshold.
     * lockStatus 1 drops private_flg 1 and NULL rows from both. Example: memberStatus 2 with
     * license_type 2 matches neither.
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
    fun queryItemAllCount(lockStatus: Int, memberStatus: Int, today: String): Single<Int>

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
     * Uses the same two alternatives as queryItemAllCount, limited to collections with a star row
     * of operation 0. Here the first alternative tests only the star link, lockStatus and
     * license_type 1, 3, 5 or 7.
     */
    fun queryItemStarCount(lockStatus: Int, memberStatus: Int, today: String): Single<Int>

    /**
     * The caller builds the SQL at run time, so it is not checked at build time; Room maps result
     * columns by name into SearchResultTitleEntity.
     */
    @RawQuery
    fun querySearchResultList(
        query: SupportSQLiteQuery
    ): Single<List<Entities.SearchResultTitleEntity>>

    /**
     * Returns the aids of every item in the listed collections; duplicates are kept.
     */
    @Query("""
            SELECT aid FROM item_v1
            WHERE collection_id IN (:collectionIdList)
        """)
    fun queryMatchCollectionIdItemAid(collectionIdList: List<String>): Single<List<String>>

    /**
     * Returns the items of the listed titles; an empty list gives an empty result.
     */
    @Query("""
            SELECT * FROM item_v1 
            WHERE title_id IN (:titleIdList)
            """)
    fun queryItemListByTitleId(titleIdList: List<Int>): Single<List<Entities.ItemEntity>>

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
     * Titles are left-joined to their items and grouped by the item's collection_id, so all titles
     * with no items fall into one NULL group. HAVING keeps groups whose MAX(purchase_date) is true
     * or whose purchase_date is NULL. The first four are taken, newest purchase_date first, then
     * org_sales_from. lockStatus 1 drops titles whose private_flg is 1 or NULL.
     */
    fun queryItemCoverImage(lockStatus: Int): Single<List<String>>

    /**
     * Selects covers the same way as queryItemCoverImage, limited to collections with a star row
     * of operation 0.
     */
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
    fun queryItemStarCoverImage(lockStatus: Int): Single<List<String>>

    /**
     * COUNT(directory_id) counts the shelves whose id is not NULL.
     */
    @Query("""
            SELECT COUNT(directory_id) 
            FROM directory_v1 
        """)
    fun queryDirectoryCount(): Single<Int>

    //棚IDから棚を取得
    @Query("""
            SELECT * 
            FROM directory_v1 
            WHERE directory_id = :directoryId
        """)
    /**
     * Fails when the id is absent.
     */
    fun queryDirectoryIdMatchShelf(directoryId: Int): Single<Entities.ShelfEntity>

    /**
     * Returns every pending directory update; the overload below filters by update_kind.
     */
    @Query("SELECT * FROM directory_update_v1")
    fun queryDirectoryUpdateAllList(): List<Entities.DirectoryUpdateEntity>

    /**
     * Returns only rows of one update_kind, synchronously.
     */
    @Query("SELECT * FROM directory_update_v1 WHERE update_kind = :updateKind")
    fun queryDirectoryUpdateAllList(updateKind: Int): List<Entities.DirectoryUpdateEntity>

    /**
     * Room maps the first row with that id into a non-null return type.
     */
    @Query("SELECT * FROM directory_update_v1 WHERE id = :shelfId")
    fun queryDirectoryUpdateByShelfId(shelfId: Int): Entities.DirectoryUpdateEntity

    /**
     * Matches by shelf_uuid instead of the numeric id.
     */
    @Query("SELECT * FROM directory_update_v1 WHERE shelf_uuid = :shelfUuid")
    fun queryDirectoryUpdateByShelfUuid(shelfUuid: String): Entities.DirectoryUpdateEntity

    /**
     * The WHERE on relation.directory_id drops the rows the LEFT OUTER JOIN would add for unlinked
     * categories, so only categories linked to the shelf are returned.
     */
    @Query("""
            SELECT *
            FROM category_v1 category LEFT OUTER JOIN directory_category_relation_v1 relation ON category.category_id = relation.category_id
             WHERE relation.directory_id = :shelfId
        """)
    fun queryShelfCategoryRelation(shelfId: Int): Single<List<Entities.CategoryEntity>>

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
     * Uses the same two alternatives as the shelf overload of queryPurchasedItemCount but returns
     * each matching item's thumbnail, newest purchase_date first. There is no limit, so the list
     * has one entry per matching item.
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
     * GROUP BY title_id returns each title once, even when the list repeats a collection.
     */
    fun queryCollectionMatchTitleList(collectionIdList: List<String>): Single<List<Entities.TitleEntity>>

    /**
     * Returns every license row of the listed items.
     */
    @Query("""
            SELECT *
            FROM license_v1
            WHERE item_id IN (:itemId)
    """)
    fun queryItemIdMatchLicenseList(itemId: List<Int>): Single<List<Entities.LicenseEntity>>

    /**
     * GROUP BY item_id returns one license row per item, taken from a single row of that item's
     * group.
     */
    @Query("""
            SELECT *
            FROM license_v1
            WHERE item_id IN (:itemId)
            GROUP BY item_id
    """)
    fun queryItemIdMatchLicenseListGroupBy(itemId: List<Int>): Single<List<Entities.LicenseEntity>>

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
     * Counts items linked to the shelf through directory_title_relation_v1. As in
     * queryItemAllCount, AND binds before OR, so the shelf test appears in both alternatives. The
     * first counts owned items with license_type 1, 3, 5 or 7. The second counts owned items whose
     * license_type fits memberStatus and whose unlimited period has not ended or whose
     * download_time is under the fixed threshold.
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
     * The outer parentheses put both alternatives under collection_id IN (:collectionIdList), so
     * the list test is written once. An empty list counts zero.
     */
    fun queryPurchasedItemCount(
        collectionIdList: List<String>,
        lockStatus: Int,
        memberStatus: Int,
        today: String
    ): Int

    /**
     * Emits the retry row of one aid; fails when there is none.
     */
    @Query("""
        SELECT * 
        FROM item_retry_v1
        WHERE aid = :aId
    """)
    fun queryItemRetry(aId: String): Single<Entities.ItemRetryEntity>

    /**
     * Returns rows with either retry flag set to 1.
     */
    @Query("""
        SELECT * 
        FROM item_retry_v1
        WHERE browse_start_time_retry = 1
            OR item_read_type_retry = 1 
    """)
    fun queryItemRetryList(): Single<List<Entities.ItemRetryEntity>>

    //閲覧終了間近アイテムを取得
    @Query("""
            SELECT * 
            FROM reading_deadline_notice_v1 r
            LEFT OUTER JOIN item_v1 i ON r.item_id = i.item_id
        """)
    /**
     * Joins each notice to its item and maps the combined row into ItemEntity.
     */
    fun queryIxriVexItemList(): Single<List<Entities.ItemEntity>>

    //読み終了間近の本位置を取得
    @Query("""
            SELECT * 
            FROM read_end_pos_v1 r
            WHERE r.file_id IN (SELECT i.file_id FROM item_v1 i
            WHERE i.item_id IN (SELECT r.item_id FROM reading_deadline_notice_v1 r
            WHERE i.item_id = r.item_id))
        """)
    /**
     * Returns reading positions whose file_id belongs to an item that has a reading-deadline
     * notice.
     */
    fun queryIxriVexReadPosList(): Single<List<Entities.ReadEndPosEntity>>

    /**
     * Matches file_id LIKE :aid and sorts by newest update_time, so the Single emits the most
     * recent row.
     */
    @Query("""
            SELECT * 
            FROM read_end_pos_v1 
            WHERE file_id LIKE :aid
            ORDER BY update_time DESC
        """)
    fun queryReadStatus(aid: String): Single<Entities.ReadEndPosEntity>

    /**
     * Returns every row of the file with the given use_flg.
     */
    @Query("""
            SELECT * 
            FROM read_end_pos_v1 
            WHERE file_id = :fileId
            AND use_flg = :useFlag
        """)
    fun queryReadStatus(fileId: String, useFlag: Int): Single<List<Entities.ReadEndPosEntity>>

    //読み終了間近アイテムを取得
    @Query("SELECT * FROM reading_deadline_notice_v1 WHERE item_id = :itemId")
    fun queryReadingDeadlineNoticeEntity(itemId: Int?): List<Entities.ReadingDeadlineNoticeEntity>

    /**
     * Returns one notice per listed item; an empty list gives an empty result.
     */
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
     * isDownloaded 1 adds the download_status 0 or 3 test; any other value counts every item with
     * license_type 1, 3, 5 or 7.
     */
    fun queryPurchaseItemCount(isDownloaded: Int): Single<Int>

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
     * isDownloaded 1 limits the count to download_status 0 or 3, and categoryId -1 turns the
     * category filter off. An item counts when owned (un_purchase_flg 1). For memberStatus 1 it
     * also counts when unlimited or magazine-unlimited, and for memberStatus 2 when
     * magazine-unlimited. Other member statuses count owned items only.
     */
    fun queryReadableItemList(isDownloaded: Int, categoryId: Int, memberStatus: Int): Single<Int>

    /**
     * Room maps the first sale row of the aid into a non-null return type.
     */
    @Query("SELECT * FROM sale_v1 WHERE aid = :aid")
    fun querySaleByAid(aid: String): Entities.SaleEntity

    /**
     * A sale is kept when no item shares its aid or when some matching item has private_flg 0.
     * DISTINCT collapses the duplicate rows that several items with one aid would produce. Results
     * are sorted by start_date.
     */
    @Query("""
        SELECT DISTINCT s.id, s.aid, s.collection_id, s.contents_name, s.image_url, s.price, s.discounted_price, s.discount_rate, s.start_date, s.end_date, s.is_new 
        FROM sale_v1 s 
            LEFT OUTER JOIN item_v1 i ON s.aid = i.aid 
        WHERE i.private_flg = 0 OR i.private_flg IS NULL
        ORDER BY start_date ASC 
        """)
    fun queryLockSaleList(): Single<List<Entities.SaleEntity>>

    // 259200 = 3日分の秒数
    @Query("""
        SELECT COUNT(*) FROM sale_v1 
        WHERE is_new = 1
            AND create_date > (:currentTime - 259200)
        """)
    /**
     * create_date is compared in seconds. Example: currentTime 1000000 gives a cut of 740800, and
     * only unread sales created after it count.
     */
    fun queryNewSaleNotificationCount(currentTime: Long): Single<Int>

    /**
     * Counts every unread sale, with no time window.
     */
    @Query("SELECT COUNT(*) FROM sale_v1 WHERE is_new = 1")
    fun querySaleInfoCount(): Single<Int>

    /**
     * Applies the same plan and date-window tests as queryUnlockIxriVexItem, plus private_flg = 0,
     * which also drops rows whose private_flg is NULL.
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
    fun queryLockIxriVexItem(plan: Int, today: String): Single<List<Entities.ItemEntity>>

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
    /**
     * Besides the rules in the comment above, this differs from queryUnlockIxriVexList only by the
     * private_flg = 0 test on the item.
     */
    fun queryLockIxriVexList(plan: Int, today: String): Single<List<Entities.ReadingDeadlineNoticeEntity>>

    /*
     * Shelf and star reads. Most of them are wrapped in Single.
     * Only queryShelfCoverImage and queryStar return their rows directly.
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
     * lockStatus 1 drops shelves whose private_flg is 1 or NULL; directory_order sorts the rest,
     * with NULLs first.
     */
    fun queryShelfList(lockStatus: Int): Single<List<Entities.ShelfEntity>>

    /**
     * Matches directory_kind and private_flg exactly.
     */
    @Query("\n" +
            "            SELECT * FROM directory_v1\n" +
            "                WHERE directory_kind = :shelfType\n" +
            "                    AND private_flg = :privateFlg\n" +
            "        "
    )
    fun queryShelfList(shelfType: Int, privateFlg: Int): Single<List<Entities.ShelfEntity>>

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
     * The subquery groups item_v1 by collection_id and derives per-collection columns, which Room
     * maps into SimpleTitleEntity by name. purchase_item_count sums a true/false expression, so
     * each qualifying item adds 1. is_all_unlimited is 1 only when no item has is_unlimited 0.
     * Example: items with 1, 1 and 0 sum to 1, giving 0. The two magazine columns count
     * is_magazine_unlimited the same way. The joins are inner, so titles without items drop out,
     * and d restricts the result to the shelf; a null shelfId matches nothing.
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
    ): Single<List<Entities.SimpleTitleEntity>>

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
     * Returns up to four covers for the given collections. Unlike queryItemCoverImage, which
     * filters on the title, the private filter here uses item_v1.private_flg. Grouping and
     * ordering follow queryItemCoverImage.
     */
    fun queryShelfCoverImage(collectionIdList: List<String?>, lockStatus: Int): List<String>

    /**
     * Room maps the first star row of the collection; null when there is none.
     */
    @Query("SELECT * FROM star_v1\n" +
            "            WHERE collection_id = :collectionId")
    fun queryStar(collectionId: String): Entities.StarEntity?

    @Query("SELECT * FROM star_v1\n" +
            "            WHERE sync_status = :syncStatus")
    /**
     * Returns the star rows in one sync_status.
     */
    fun queryStarList(syncStatus: Int): Single<List<Entities.StarEntity>>

    /* ---------------------------------- directory_keyword_relation ---------------------------------- */
    @Query(
        "\n" +
                "            SELECT *\n" +
                "            FROM directory_keyword_relation_v1 relation\n" +
                "            WHERE relation.directory_id = :shelfId\n" +
                "        "
    )
    fun queryShelfKeywordRelation(shelfId: Int): Single<List<Entities.DirectoryKeywordRelationEntity>>

    /* ---------------------------------- directory_title_relation ---------------------------------- */  @Query(
        "\n" +
                "            SELECT collection_id\n" +
                "            FROM directory_title_relation_v1 \n" +
                "            WHERE directory_id = :shelfId\n" +
                "        "
    )
    /**
     * Returns the collection ids on a shelf, wrapped in Single.
     */
    fun queryShelfTitleCollectionIdRelation(shelfId: Int): Single<List<String>>

    /**
     * UNION removes duplicates across the four tables, and LIMIT and OFFSET apply to the merged
     * result. querySyncTargetAllDbCount counts the same union for paging: 250 ids with limit 100
     * need offsets 0, 100 and 200. There is no ORDER BY, so page contents follow the order SQLite
     * produces.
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
    fun querySyncTargetAllDbCollectionId(offset: Int, limit: Int): Single<List<String>>

    /**
     * Pages the same way over star_v1 and directory_title_relation_v1 only;
     * querySyncTargetStarAndDirectoryDbCount gives the total.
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
    fun querySyncTargetStarAndDirectoryDbCollectionId(offset: Int, limit: Int): Single<List<String>>

    /**
     * Counts the distinct non-null collection ids across the four tables, the same set
     * querySyncTargetAllDbCollectionId pages through.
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
    fun querySyncTargetAllDbCount(): Single<Int>

    /**
     * Gives the total for querySyncTargetStarAndDirectoryDbCollectionId.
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
    fun querySyncTargetStarAndDirectoryDbCount(): Single<Int>

    /**
     * Counts titles of the listed collections; lockStatus 1 leaves out titles whose private_flg is
     * 1 or NULL.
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

    /**
     * Builds the per-collection columns as queryShelfTitleList does, and the WHERE filters switch
     * on by flag. categorySize > 0 enables the category list, since an empty list would make IN ()
     * reject every row. downloadFilter 0 keeps titles with an item at download_status 0 or 3, 1
     * keeps status 1, and other values apply no filter. readingStatusSize works the same way for
     * read_type. The remaining flags act only when 1. The star_v1 join has no operation test, so a
     * title appears once per star row of its collection.
     */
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
    ): Single<List<Entities.SimpleTitleEntity>>

    /*
     * Queries over title_v1, item_v1, sale_v1 and license_v1. Flag parameters are Ints where only the
     * listed codes switch a filter on.
     */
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
     * isAvailableForViewing and isInPlayablePeriod are not wrapped in an aggregate, so the grouped
     * subquery evaluates each of them on one row of each collection rather than across all items.
     * isInPlayablePeriod holds when :today is before env_expire_at, or when today falls in the
     * unlimited window for the member status. Downloads under the fixed threshold also need a
     * license_v1 row whose start_date0..end_date0 range holds today. isUnlimitedExpired sums items
     * whose play window excludes today. There is no shelf or star join here.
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
    ): Single<List<Entities.SimpleTitleEntity>>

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
     * Returns plain title rows filtered only by download status and reading status, with the same
     * flag meanings as queryTitleList; no per-collection columns are computed.
     */
    fun queryTitleListDownloadStatusReadEnd(
        readingStatusSize: Int,
        readingStatusList: List<Int>,
        downloadFilter: Int
    ): Single<List<Entities.SimpleTitleEntity>>

    /** セール一覧を開始日の昇順で取得 */
    @Query("""SELECT * FROM sale_v1 ORDER BY start_date ASC""")
    fun queryUnLockSaleList(): Single<List<Entities.SaleEntity>>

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
     * Counts items with license_type 2 to 7, limited to download_status 0 or 3 when isDownloaded
     * is 1.
     */
    fun queryUnlimitedReadableItemCount(isDownloaded: Int): Single<Int>

    /*
     * Queries and updates for reading-deadline notices, wishlist, star, annotation, title and item data.
     */
    @Query("""
            UPDATE annotations_v1
            SET sync_flg = :syncFlg
            WHERE _id = :id
        """)
    /**
     * Sets sync_flg on one annotation; the failure-sync queries select rows whose sync_flg is not
     * 1.
     */
    fun updateAnnotationSyncFlg(id: Long, syncFlg: Int): Completable

    /**
     * Rewrites bookpath on every annotation of the file; updateReadEndPosByFileId does the same
     * for read_end_pos_v1.path.
     */
    @Query("""
            UPDATE annotations_v1 
            SET bookpath = :filePath
            WHERE file_id = :fileId
        """)
    fun updateAnnotationByFileId(fileId: String, filePath: String): Completable

    /**
     * Updates both fields of one row in a single statement; a null id matches nothing.
     */
    @Query("""
            UPDATE annotations_v1
                SET status = :status,
                    sync_flg = :syncFlg
                WHERE _id = :id
        """)
    fun updateAnnotationStatusAndSyncFlg(id: Long?, status: Int, syncFlg: Int): Completable

    @Update
    fun updateAnnotation(annotation: Entities.AnnotationEntity): Completable

    /**
     * Returns the number of rows changed, which is 0 when the id is absent.
     */
    @Query("""
            UPDATE download_list_v1 
            SET download_order = :order
            WHERE downloadlist_id = :downloadId
        """)
    fun updateDownloadListOrder(downloadId: Int, order: Int): Int

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateDownloadList(item: Entities.DownloadListEntity): Int

    /**
     * Stores image bytes for one item, or clears them when imageData is null; returns the count.
     */
    @Query("""
            UPDATE item_v1 
            SET cover_image  = :imageData
            WHERE item_id = :itemId
        """)
    fun updateItemCoverData(itemId: Int, imageData: ByteArray?): Int

    /**
     * Sets license_type on every item of the aid, synchronously.
     */
    @Query("""        
            UPDATE item_v1 SET license_type = :licenseType
            WHERE aid = :aid
        """)
    fun updateItemLicenseByAid(aid: String, licenseType: Int)

    /**
     * Updates the whole entity by primary key; returns 0 when the row is absent.
     */
    @Update
    fun updateItem(itemEntity: Entities.ItemEntity): Int

    /**
     * Sets read_type and browse_start_time on every item of the aid; setupTitleBrowseStartDate
     * copies the latest of these onto the title.
     */
    @Query(
        """
            UPDATE item_v1 
            SET read_type = :readType,
                browse_start_time = :browseStartDateTime
            WHERE aid = :aid
        """
    )
    fun updateBrowseStartDate(aid: String, readType: Int, browseStartDateTime: Long): Completable

    /**
     * Updates each listed item as a whole entity.
     */
    @Update
    fun updateItemList(items: List<Entities.ItemEntity>)

    /**
     * The title takes label_name from its item with the newest org_sales_from. A title with no
     * items gets NULL, because the scalar subquery returns no row. The setupTitle* statements
     * below recompute other derived title columns from item_v1 the same way.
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

    /**
     * Copies author from the item with the newest org_sales_from; NULL when the collection has no
     * items.
     */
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
    fun setupTitleAuthor(collectionId: String)

    /**
     * Chooses author_read the same way as setupTitleAuthor.
     */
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
    fun setupTitleAuthorRead(collectionId: String)

    /**
     * Sets the latest browse_start_time across the collection's items, or NULL when there are
     * none.
     */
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
    fun setupTitleBrowseStartDate(collectionId: String)

    /**
     * Writes the read_type the caller passes to every title of the collection.
     */
    @Query(
        """
        UPDATE title_v1
            SET read_type = :readType
            WHERE title_v1.collection_id = :collectionId
    """
    )
    fun setupTitleReadType(collectionId: String, readType: Int)

    /**
     * For each item of the collection the test depends on un_purchase_flg. Owned items count as
     * expired when env_expire_at is before :today, other unlimited items when
     * unlimited_play_end_at is before :today, and the rest never do. A single expired item sets
     * has_expired_item to 1. The updateHasExpiredItem* statements test is_available instead of
     * un_purchase_flg.
     */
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
    fun setupTitleHasExpiredItem(collectionId: String, today: String)

    /**
     * Recomputes has_expired_item for every title: 1 when any item of its collection is available
     * with env_expire_at before nowTime, or unlimited with unlimited_play_end_at before nowTime,
     * otherwise 0. The three methods below run the same test on fewer titles.
     */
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
    fun updateHasExpiredItemAll(nowTime: Long)

    /**
     * Runs the same test for one collection.
     */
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
    fun updateHasExpiredItemByCollectionId(nowTime: Long, collectionId: String)

    /**
     * Runs the same test for one title_id.
     */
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
    fun updateHasExpiredItemByTitleId(nowTime: Long, titleId: Int)

    /**
     * Runs the same test; both title_id and collection_id must match.
     */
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
    fun updateHasExpiredItemByTitleIdAndCollectionId(nowTime: Long, titleId: Int, collectionId: String)

    /**
     * Sets 1 when any item of the collection has is_unlimited 1, otherwise 0.
     */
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
    fun setupTitleUnlimited(collectionId: String)

    /**
     * Copies magazine_name from the item with the newest org_sales_from.
     */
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

    /**
     * Sets 1 when the collection sits on any shelf whose private_flg is 1, otherwise 0; the
     * updatePrivateFlg* statements compute the same value for more titles at once.
     */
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
    fun setupTitlePrivateFlag(collectionId: String)

    /**
     * Sets the latest purchase_date among the collection's items.
     */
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
    fun setupTitlePurchaseDate(collectionId: String)

    /**
     * Sets the latest org_sales_from among the collection's items.
     */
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

    /**
     * Takes the thumbnail of the item with the highest collection_index, then the newest
     * org_sales_from, then is_unlimited 1 before 0; NULL when the collection has no items.
     */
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
    fun setupTitleThumbnailUrl(collectionId: String)

    /**
     * Updates the whole entity by primary key.
     */
    @Update
    fun updateBrowseHistory(entity: Entities.BrowseHistoryEntity)

    /**
     * Marks one item as not purchased by setting un_purchase_flg 2 and license_type 0 and clearing
     * purchase_date.
     */
    @Query("""
            UPDATE item_v1
            SET un_purchase_flg = 2
            ,license_type = 0
            ,purchase_date = null
            WHERE item_id = :itemId
        """)
    fun updateItemToUnPurchase(itemId: Long)

    /**
     * Clears one item's downloaded state: download_status becomes 1, the file and cover fields are
     * cleared and download_time becomes 0. Kotlin tells it apart from updateItem(entity) by
     * parameter type.
     */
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
    fun updateItemPrivateFlg(collectionId: String)

    /**
     * Sets one private_flg on every item of the listed collections; updateTitlePrivateFlg does the
     * same for titles.
     */
    @Query("""
            UPDATE item_v1 
                SET private_flg = :privateFlg
                WHERE collection_id IN (:collectionIdList)
        """)
    fun updateItemPrivateFlg(collectionIdList: List<String>, privateFlg: Int)

    /**
     * Moves every row from oldStatus to newStatus and returns how many rows changed.
     */
    @Query(
        """
            UPDATE download_list_v1 
            SET dl_status = :newStatus
            WHERE dl_status = :oldStatus
        """
    )
    fun updateDownloadStatus(oldStatus: Int, newStatus: Int): Int

    /**
     * Makes the same move and also writes err_code, list_type and ex_msg on each moved row.
     */
    @Query(
        """
            UPDATE download_list_v1 
            SET dl_status = :newStatus,
            err_code = :errorCode, list_type = :apiCode, ex_msg = :exMessage
            WHERE dl_status = :oldStatus
        """
    )
    fun updateDownloadStatus(
        oldStatus: Int,
        newStatus: Int,
        errorCode: Int,
        apiCode: Int,
        exMessage: String
    ): Int

    /**
     * Sets dl_status 5 on every row in the given status.
     */
    @Query(
        """
            UPDATE download_list_v1  
            SET dl_status = 5 
            WHERE dl_status =:status
    """
    )
    fun resetDownloadStatusAtOnce(status: Int)

    /**
     * Deletes every star row of the collection.
     */
    @Query("DELETE FROM star_v1\n            WHERE collection_id = :collectionId")
    fun removeStar(collectionId: String): Completable

    /**
     * Deletes the star rows in one sync_status.
     */
    @Query("DELETE FROM star_v1\n            WHERE sync_status = :syncStatus")
    fun removeStarSyncStatus(syncStatus: Int): Completable

    /**
     * Empties star_v1.
     */
    @Query("""
            DELETE FROM star_v1
        """)
    fun removeAllStar(): Completable

    /**
     * Both columns come from the item with the newest org_sales_from, each through its own
     * subquery, and titles with no items get NULL in both. This applies to every title; the three
     * methods below narrow the rows.
     */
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
    fun updateAuthorAndAuthorReadAll()

    /**
     * Recomputes author and author_read for one collection.
     */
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

    /**
     * Recomputes author and author_read for one title_id.
     */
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

    /**
     * Recomputes author and author_read when both title_id and collection_id match.
     */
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

    /**
     * Uses REPLACE on update, as updateDownloadList does.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateItemRetry(entity: Entities.ItemRetryEntity): Completable

    /**
     * Marks every deadline notice as read; updateReadNotification marks one.
     */
    @Query(
        """
            UPDATE reading_deadline_notice_v1 
            SET is_new = 0
        """
    )
    fun updateAllReadNotification(): Completable

    /**
     * Marks every sale as read; updateReadSale marks one.
     */
    @Query(
        """
            UPDATE sale_v1 
            SET is_new = 0
        """
    )
    fun updateAllReadSale(): Completable

    /**
     * Emits the first wishlist row of the aid; fails when there is none.
     */
    @Query("SELECT * FROM wishlist_v1\n            WHERE aid = :aid")
    fun queryWishlist(aid: String): Single<Entities.WishlistEntity>

    /**
     * Returns the rows in one sync_status.
     */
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
    /**
     * An empty list removes nothing.
     */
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
     * Removes only rows that match all three tests.
     */
    fun removeWishlistSyncStatusAndOperation(aidList: List<String>, syncStatus: Int, operation: Int): Completable

    /**
     * Runs synchronously, unlike the Completable removals.
     */
    @Query("DELETE FROM wishlist_v1\n            WHERE sync_status = :syncStatus")
    fun removeWishlistSyncStatus(syncStatus: Int)

    /**
     * Empties wishlist_v1.
     */
    @Query("""
            DELETE FROM wishlist_v1
        """)
    fun removeAllWishList(): Completable


    /**
     * Returns highlights (anno_type 2) covering exactly this range; the list size gives the count.
     * Rows whose end_pos is NULL never match.
     */
    @Query("""
            SELECT * FROM annotations_v1
            WHERE file_id = :fileId
            AND anno_type = 2
            AND begin_pos = :beginPos
            AND end_pos = :endPos
            """)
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
    /**
     * Picks items whose reading period ends between :today and three days later at the same time
     * of day; BETWEEN includes both ends. Rows with read_type 2 never match. Plan 0 matches only
     * rows with un_purchase_flg 1 and license_type 1, by env_expire_at. Plan 1 adds unlimited
     * items: downloaded ones (file_path set) by unlimited_play_end_at, the rest by unlimited_to.
     * Any other plan adds a magazine_category_id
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

    /**
     * Sets kdr_fmt_type on one item, synchronously.
     */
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
     * Recomputes private_flg for every title: 1 if its collection is on any shelf with private_flg
     * 1, otherwise 0. The three methods below apply the same test to fewer titles.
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
     * Runs the same test for one collection.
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

    /**
     * Runs the same test for one title_id.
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
            WHERE title_id = :titleId 
        """)
    fun updatePrivateFlgByTitleId(titleId: Int)

    /**
     * Runs the same test; both keys must match.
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
            WHERE title_id = :titleId 
              AND collection_id = :collectionId 
        """)
    fun updatePrivateFlgByTitleIdAndCollectionId(titleId: Int, collectionId: String)

    /**
     * Sets read_date on every title of the collection.
     */
    @Query("""
            UPDATE title_v1
            SET read_date = :readDate 
            WHERE collection_id =:collectionId
       """)
    fun updateReadDate(collectionId: String, readDate: Long)

    /**
     * Matches file_id LIKE :aid and, unlike the other overloads, leaves update_time and use_flg
     * unchanged.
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
     * Updates only the file's use_flg 0 rows and returns the count. A count of 0 means no such row
     * exists, the case insertReadEndPos with fileId first handles by inserting. Writing file_id
     * and use_flg to their matched values leaves them unchanged.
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
     * Works like the use_flg 0 overload for the given use_flg, and also writes store_service_id.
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

    /**
     * Rewrites path on every position row of the file.
     */
    @Query("""
            UPDATE read_end_pos_v1 
            SET path = :filePath
            WHERE file_id = :fileId
        """)
    fun updateReadEndPosByFileId(fileId: String, filePath: String): Completable

    /**
     * Updates the whole entity by primary key.
     */
    @Update
    fun updateShelf(shelf: Entities.ShelfEntity)

    /**
     * Updates the whole star entity by primary key.
     */
    @Update
    fun updateStar(star: Entities.StarEntity): Completable

    /**
     * Chooses the thumbnail as setupTitleThumbnailUrl does, for a title matching both id and
     * collection.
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
     * Writes the given URL to the collection's titles except those whose category_id is the
     * literal in the query. Rows with a NULL category_id also fail != and stay unchanged.
     */
    @Query("""
            UPDATE title_v1
            SET thumbnail_file_uri = :thumbnailUrl
            WHERE collection_id = :collectionId
                AND category_id != 'Z9999'
            """)
    fun updateThumbnailExcUncategorized(thumbnailUrl: String, collectionId: String)

    /**
     * Recomputes every title's thumbnail with the same ordering; titles with no items get NULL.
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

    /**
     * Recomputes the thumbnail for one collection.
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
            WHERE collection_id = :collectionId 
        """)
    fun updateThumbnailUrlByCollectionId(collectionId: String)

    /**
     * Recomputes the thumbnail for one title_id.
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
        """)
    fun updateThumbnailUrlByTitleId(titleId: Int)

    /**
     * Returns how many rows were updated.
     */
    @Update
    fun updateTitle(title: Entities.TitleEntity): Int

    // Title
    @Update
    fun updateTitleList(titleList: List<Entities.TitleEntity>): Int

    /**
     * Sets private_flg on the titles of the listed collections.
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
     * updateType selects the rows and the source of the name. Type 1: kinds 1, 2 and 3, with name
     * and thumbnail from the item of the row's aid. Type 2: kind 0 with kind_detail 3, named from
     * the title of the row's collection. Type 3: kind 0 with kind_detail 6, named from the item.
     * The thumbnail CASE has no ELSE, so types other than 1 set thumbnail_file_uri to NULL. Only
     * data_source_type 1 rows dated strictly after lowerLimitTime change. Other types act like 2
     * without the kind_detail test.
     */
    fun updateTimelineForApiData(updateType: Int, lowerLimitTime: Int): Completable

    /**
     * Works like updateTimelineForApiData, limited to the listed aids; an empty list changes
     * nothing.
     */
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
    fun updateTimelineForApiDataMatchAid(updateType: Int, lowerLimitTime: Int,
                                         aidList: List<String>): Completable

    /**
     * Copies download_status from the aid's item onto all its timeline rows; the value becomes
     * NULL when there is no such item.
     */
    @Query("""
            UPDATE timeline_v1 
            SET download_status = (SELECT download_status FROM item_v1 WHERE aid = :aid)
            WHERE aid = :aid;
        """)
    fun updateTimelineForDownloadStatus(aid: String): Completable

    /**
     * thumbnail_file_uri is written only when updateType is 1 and set to NULL otherwise; every row
     * with the aid is changed.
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


    /**
     * Tags rows of one kind and kind_detail whose date lies in the half-open range from
     * lowerLimitTime to before upperLimitTime. Each gets target_grouping 1, the parent id, and
     * sort_date set to parentDate, so getTimelineList, which sorts by sort_date, keeps the group
     * together. The two flags narrow the rows as in getParentIdList.
     */
    @Query("""
            UPDATE timeline_v1
            SET target_grouping = 1, parent_id = :parentId, sort_date = :parentDate 
            WHERE kind = :parentKind AND kind_detail = :parentKindDetail AND date >= :lowerLimitTime AND date < :upperLimitTime 
                AND CASE WHEN :isFilterReadType = 1 THEN reading_status = 2 ELSE 1=1 END 
                AND CASE WHEN :isGroupCollectionId = 1 THEN collection_id = :parentCollectionId ELSE 1=1 END
        """)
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
     * Copies contents_name, collection_id and the thumbnail from the aid's item; all three become
     * NULL when there is no such item.
     */
    @Query("""
            UPDATE timeline_v1 
            SET contents_name = (SELECT contents_name FROM item_v1 WHERE aid = :aid),
                collection_id = (SELECT collection_id from item_v1 WHERE aid = :aid),
                thumbnail_file_uri = (SELECT thumbnail_file_uri FROM item_v1 WHERE aid = :aid)
            WHERE aid = :aid;
        """)
    fun updateTimelineForWhenReading(aid: String): Completable

    /**
     * Updates the whole entity by primary key.
     */
    @Update
    fun updateWishlist(wishlist: Entities.WishlistEntity): Completable

    /**
     * Updates each listed entity by primary key.
     */
    @Update
    fun updateWishlist(wishlist: List<Entities.WishlistEntity>): Completable

    /**
     * Updates existing sale rows by key; rows not present are not inserted.
     */
    @Update
    fun updateSaleList(saleEntity: List<Entities.SaleEntity>): Completable

    /**
     * Marks one sale as read.
     */
    @Query("""
            UPDATE sale_v1
            SET is_new = 0 WHERE id = :id
        """)
    fun updateReadSale(id: Int): Completable

    /**
     * With REPLACE, a conflicting row is deleted and the new one inserted; returns the rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertItem(itemEntity: Entities.ItemEntity): Long

    /**
     * Uses the same replace behaviour for shelves.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertShelf(shelf: Entities.ShelfEntity)

    /**
     * The replacing form of insertTitle.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertTitle(titleEntity: Entities.TitleEntity): Long

    /**
     * Sets date on every row with that keyword, so a repeated search moves up in
     * getSearchHistoryList.
     */
    @Query("UPDATE search_history_v1 SET date = :time WHERE keyword = :keyword")
    fun updateSearchHistory(time: Int, keyword: String): Completable

    /**
     * Marks one notice as read.
     */
    @Query("""
            UPDATE reading_deadline_notice_v1 
            SET is_new = 0 WHERE notice_id = :noticeId
        """)
    fun updateReadNotification(noticeId: Int): Completable
}
