package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.Database
import androidx.room.RoomDatabase

/*
DB定義
*/
@Database(entities = [Entities.ReadEndPosEntity::class, Entities.AnnotationEntity::class], exportSchema = false, version = 2)
abstract class ViewerDatabase : RoomDatabase() {
    /**
     * ビューアテーブルのDAOを返す
     *
     * @return DAO
     */
    abstract val viewerDao: ViewerDao
}
