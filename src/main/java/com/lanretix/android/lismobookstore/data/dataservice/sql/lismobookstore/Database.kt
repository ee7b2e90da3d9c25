/*
 * Declares the Room database: the annotation registers the entity classes that map to tables and
 * sets schema version 16, and Room generates the subclass that implements the Dao property.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.RoomDatabase

/**
 * A file with a lower stored version opens only after a migration path up to 16 has run, and Room
 * then checks each listed entity against its table.
 */
@androidx.room.Database(
    entities = [Entities.DirectoryTitleRelationEntity::class,
        Entities.StarEntity::class,
        Entities.WishlistEntity::class,
        Entities.ShelfEntity::class,
        Entities.TitleEntity::class,
        Entities.ItemEntity::class,
        Entities.CategoryEntity::class,
        Entities.DirectoryUpdateEntity::class,
        Entities.TimelineEntity::class,
        Entities.LicenseEntity::class,
        Entities.NotificationEntity::class,
        Entities.ReadingDeadlineNoticeEntity::class,
        Entities.ReadEndPosEntity::class,
        Entities.DownloadListEntity::class,
        Entities.BrowseHistoryEntity::class,
        Entities.SaleEntity::class,
        Entities.SearchHistoryEntity::class,
        Entities.ItemRetryEntity::class,
        Entities.DirectoryCategoryRelationEntity::class,
        Entities.DirectoryKeywordRelationEntity::class,
        Entities.AnnotationEntity::class],
    version = 16
)
abstract class Database : RoomDatabase() {
    abstract val lismoBookStoreDao: Dao

}
