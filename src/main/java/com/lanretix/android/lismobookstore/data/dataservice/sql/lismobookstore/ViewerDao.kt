/*
 * Room DAO for the viewer tables read_end_pos_v1 and annotations_v1, offering one full read and
 * one full wipe of each table.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.Dao
import androidx.room.Query

/**
 * 旧ビューアテーブルのDAO
 */
@Dao
interface ViewerDao {
    /**
     * read_end_pos_v1クエリ
     * @return 読み込み終了ポジションリスト
     */
    @Query(
        """
            SELECT * FROM read_end_pos_v1
        """
    )
    /**
     * Returns every row with no ORDER BY, so list order is whatever SQLite yields; an empty table
     * gives an empty list.
     */
    fun queryReadEndPosList(): List<Entities.ReadEndPosEntity>

    /**
     * read_end_pos_v1削除
     */
    @Query(
        """
            DELETE FROM read_end_pos_v1
        """
    )
    /**
     * Removes every row with no filter, so a later queryReadEndPosList returns an empty list.
     */
    fun deleteReadEndPosList()

    /**
     * annotations_v1クエリ
     * @return 付箋リスト
     */
    @Query(
        """
            SELECT * FROM annotations_v1
        """
    )
    /**
     * Full-table read like queryReadEndPosList, but on annotations_v1.
     */
    fun queryAnnotationList(): List<Entities.AnnotationEntity>

    /**
     * annotations_v1削除
     */
    @Query(
        """
            DELETE FROM annotations_v1
        """
    )
    /**
     * Unfiltered delete of every annotations_v1 row.
     */
    fun deleteAnnotationList()
}
