package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

class Entities {
    companion object {
        const val MAX_SELECTED_CATEGORY_COUNT = 3
        const val INVALID_ID = "invalid"
        /**
         * An empty string gives a one-element list holding an empty string, so an empty list does
         * not come back empty after joining and splitting. A value that itself contains a comma
         * comes back as several items.
         */
        fun convertStringToStringList(str: String): List<String> {
            return str.split(",")
        }

        /**
         * Items are joined with a bare comma and no escaping, e.g. ["a", "b"] becomes "a,b", which
         * converts back to the same list.
         */
        fun convertStringListToString(stringList: List<String>): String {
            return stringList.joinToString(",")
        }
    }

    @Entity(tableName = DirectoryEntity.TABLE_NAME)
    data class DirectoryEntity(
        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = COLUMN_DIRECTORY_ID) var id: Int,
        @ColumnInfo(name = COLUMN_DISPLAY_ORDER) var order: Int,
        @ColumnInfo(name = COLUMN_VERSION) val version: Int
    ) {
        companion object {
            const val TABLE_NAME = "directories_v1"
            const val COLUMN_DIRECTORY_ID = "directory_id"
            const val COLUMN_DISPLAY_ORDER = "display_order"
            const val COLUMN_VERSION = "version"
        }
    }


    /**
     * The composite key allows one row per directory and collection pair.
     */
    @Entity(
        tableName = DirectoryTitleRelationEntity.TABLE_NAME,
        primaryKeys = [
            DirectoryTitleRelationEntity.COLUMN_DIRECTORY_ID,
            DirectoryTitleRelationEntity.COLUMN_COLLECTION_ID
        ]
    )
    data class DirectoryTitleRelationEntity(
        @ColumnInfo(name = COLUMN_DIRECTORY_ID) val directoryId: Int,
        @ColumnInfo(name = COLUMN_COLLECTION_ID) val collectionId: String
    ) {
        companion object {
            const val TABLE_NAME = "directory_title_relation_v1"
            const val COLUMN_DIRECTORY_ID = "directory_id"
            const val COLUMN_COLLECTION_ID = "collection_id"
        }

        override fun toString(): String {
            return "DirectoryTitleRelation [directoryId=" + directoryId + ", collectionId='" + collectionId + '\'' + ']'
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DirectoryTitleRelationEntity) return false

            if (directoryId != other.directoryId) return false
            if (collectionId != other.collectionId) return false

            return true
        }

        /**
         * Uses the same fields as equals, so equal relations hash alike.
         */
        override fun hashCode(): Int {
            var result = directoryId
            result = 31 * result + collectionId.hashCode()
            return result
        }

    }


    @Entity(
        tableName = DirectoryCategoryRelationEntity.TABLE_NAME,
        primaryKeys = [
            DirectoryCategoryRelationEntity.COLUMN_DIRECTORY_ID,
            DirectoryCategoryRelationEntity.COLUMN_CATEGORY_ID
        ]
    )
    data class DirectoryCategoryRelationEntity(
        @ColumnInfo(name = COLUMN_DIRECTORY_ID) val directoryId: Int,
        @ColumnInfo(name = COLUMN_CATEGORY_ID) var categoryId: Int
    ) {
        companion object {
            const val TABLE_NAME = "directory_category_relation_v1"
            const val COLUMN_DIRECTORY_ID = "directory_id"
            const val COLUMN_CATEGORY_ID = "category_id"
        }

        override fun toString(): String {
            return "DirectoryCategoryRelation [directoryId=" + directoryId + ", categoryId=" + categoryId + ']'
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DirectoryCategoryRelationEntity) return false
            if (directoryId != other.directoryId) return false
            if (categoryId != other.categoryId) return false
            return true
        }

        /**
         * For directoryId 2 and categoryId 5 this gives 31 * 2 + 5 = 67.
         */
        override fun hashCode(): Int {
            var result = directoryId
            result = 31 * result + categoryId
            return result
        }


    }


    /**
     * keywordKind is not part of the key, so a directory holds a keyword once whatever its kind.
     * Yet equals and hashCode compare keywordKind.
     */
    @Entity(
        tableName = DirectoryKeywordRelationEntity.TABLE_NAME,
        primaryKeys = [
            DirectoryKeywordRelationEntity.COLUMN_DIRECTORY_ID,
            DirectoryKeywordRelationEntity.COLUMN_KEYWORD
        ]
    )
    data class DirectoryKeywordRelationEntity(
        @ColumnInfo(name = COLUMN_DIRECTORY_ID) val directoryId: Int,
        @ColumnInfo(name = COLUMN_KEYWORD) var keyword: String,
        @ColumnInfo(name = COLUMN_KEYWORD_KIND) var keywordKind: Int = KEYWORD_KIND_INCLUDE
    ) {
        companion object {
            const val TABLE_NAME = "directory_keyword_relation_v1"
            const val COLUMN_DIRECTORY_ID = "directory_id"
            const val COLUMN_KEYWORD = "keyword"
            const val COLUMN_KEYWORD_KIND = "keyword_kind"
            const val KEYWORD_KIND_INCLUDE = 0
        }

        override fun toString(): String {
            return "DirectoryKeywordRelation [directoryId=" + directoryId + ", keyword='" + keyword + '\'' + ", keywordKind=" + keywordKind + ']'
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DirectoryKeywordRelationEntity) return false

            if (directoryId != other.directoryId) return false
            if (keyword != other.keyword) return false
            if (keywordKind != other.keywordKind) return false

            return true
        }

        override fun hashCode(): Int {
            var result = directoryId
            result = 31 * result + keyword.hashCode()
            result = 31 * result + keywordKind
            return result
        }


    }


}
