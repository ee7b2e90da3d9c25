package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

class Entities {

    @Entity(tableName = DirectoryUpdateEntity.TABLE_NAME)
    data class DirectoryUpdateEntity @Ignore constructor(
        @PrimaryKey(autoGenerate = false)
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_DIRECTORY_ID)
        var id: Int? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_SHELF_UUID)
        var shelf_uuid: String? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_UPDATE_KIND)
        var update_kind: Int? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_NAME)
        var name: String? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_IS_LOCKED)
        var lockStatus: Int? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_DIRECTORY_FILTER_READING_STATUS)
        var directory_filter_reading_status: String? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_DIRECTORY_FILTER_DOWNLOAD_STATUS)
        var directory_filter_download_status: Int? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_KIND)
        var kind: Int? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_ADD_TITLE_ARRAY)
        var add_title_array: String? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_DELETE_TITLE_ARRAY)
        var delete_title_array: String? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_FILTER_KEYWORD_ARRAY)
        var filter_keyword_array: String? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_FILTER_EXCLUDE_KEYWORD_ARRAY)
        var filter_exclude_keyword_array: String? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_FILTER_CATEGORY_ID_ARRAY)
        var filter_category_id_array: String? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_FILTER_EXTRA)
        var filter_extra: Int? = null,
        @ColumnInfo(name = DirectoryUpdateEntity.COLUMN_DISPLAY_ORDER)
        var display_order: Int? = null,
    ) {
        // Leaves out delete_title_array and display_order
        override fun toString(): String {
            // String concatenation prints any null field as "null" rather than failing.
            return "DirectoryUpdate [id=" + id + ", shelf_uuid=" + shelf_uuid + ", update_kind=" + update_kind +
                ", name=" + name + ", is_locked=" + lockStatus + ", directory_filter_reading_status=" +
                directory_filter_reading_status + ", directory_filter_download_status=" +
                directory_filter_download_status + ", kind=" + kind + ", add_title_array=" + add_title_array +
                ", filter_keyword_array=" + filter_keyword_array + ", filter_exclude_keyword_array=" +
                filter_exclude_keyword_array + ", filter_category_id_array=" + filter_category_id_array +
                ", filter_extra=" + filter_extra + "]"
        }

        companion object {
            /**
             * Room stores rows in a table with this name. Changing it points the entity at a
             * different table, and existing rows are not read without a migration.
             */
            const val TABLE_NAME = "directory_update_v1"

            /**
             * These strings are the stored SQLite column names. Renaming one changes the schema
             * and needs a migration. Kotlin property names can change freely.
             */
            const val COLUMN_DIRECTORY_ID = "id"
            const val COLUMN_SHELF_UUID = "shelf_uuid"
            const val COLUMN_UPDATE_KIND = "update_kind"
            const val COLUMN_NAME = "name"
            /**
             * The column is "is_locked" even though the property is lockStatus. Both toString and
             * queries against the table use the column name.
             */
            const val COLUMN_IS_LOCKED = "is_locked"
            const val COLUMN_DIRECTORY_FILTER_READING_STATUS = "directory_filter_reading_status"
            const val COLUMN_DIRECTORY_FILTER_DOWNLOAD_STATUS = "directory_filter_download_status"
            const val COLUMN_KIND = "kind"
            const val COLUMN_ADD_TITLE_ARRAY = "add_title_array"
            const val COLUMN_DELETE_TITLE_ARRAY = "delete_title_array"
            const val COLUMN_FILTER_KEYWORD_ARRAY = "filter_keyword_array"
            const val COLUMN_FILTER_EXCLUDE_KEYWORD_ARRAY = "filter_exclude_keyword_array"
            const val COLUMN_FILTER_CATEGORY_ID_ARRAY = "filter_category_id_array"
            const val COLUMN_FILTER_EXTRA = "filter_extra"
            const val COLUMN_DISPLAY_ORDER = "display_order"
        }
    }
}
