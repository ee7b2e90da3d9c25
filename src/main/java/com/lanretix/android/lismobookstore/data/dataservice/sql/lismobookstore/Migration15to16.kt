/*
 * Upgrades the schema from 15 to 16 entirely in raw SQL: it adds columns to directory_v1 and
 * title_v1, rebuilds item_v1 through a copy table and extends it, creates the tables that newer
 * entities map to, and adds indexes to tables that already exist. The statements run in the
 * written order inside the upgrade transaction, so one failing statement rolls back the whole
 * step. When migrate returns, Room compares each table with the version-16 entities, so the names,
 * types, nullability and keys written here must agree with Entities.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal class Migration15to16 : Migration(15, 16) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // ADD COLUMN gives existing rows the column's DEFAULT, or NULL where none is given: after
        // this block every existing directory has directory_kind 0, shelf_uuid NULL and
        // directory_filter_read_type 7. Adding a column that already exists raises an error, so
        // these statements succeed only once per table.
        database.execSQL("ALTER TABLE directory_v1 ADD COLUMN shelf_uuid TEXT;")
        database.execSQL("ALTER TABLE directory_v1 ADD COLUMN directory_kind INTEGER DEFAULT 0;")
        database.execSQL("ALTER TABLE directory_v1 ADD COLUMN directory_filter_label TEXT;")
        database.execSQL("ALTER TABLE directory_v1 ADD COLUMN directory_filter_read_type INTEGER DEFAULT 7;")
        // Line breaks and indentation inside the raw string are only whitespace to SQLite, so this
        // is the same single ALTER statement as the one-line forms around it.
        database.execSQL(
            """
                ALTER TABLE directory_v1 
                ADD COLUMN directory_filter_dl_status INTEGER 
                DEFAULT 0; 
                """
        )
        database.execSQL("ALTER TABLE directory_v1 ADD COLUMN directory_filter_extra INTEGER DEFAULT 0;")
        database.execSQL("ALTER TABLE directory_v1 ADD COLUMN purchase_item_count INTEGER DEFAULT 0;")
        database.execSQL(
            """ALTER TABLE directory_v1 
ADD COLUMN locked_purchase_item_count INTEGER 
DEFAULT 0;"""
        )
        database.execSQL(
            """ALTER TABLE directory_v1 
                ADD COLUMN thumbnail_file_uri_list TEXT;"""
        )
        database.execSQL("ALTER TABLE directory_v1 ADD COLUMN locked_thumbnail_file_uri_list TEXT;")

        // Titles already stored get NULL for label_name, magazine_name and purchase_date, and 0
        // for the flag and time columns.
        database.execSQL("ALTER TABLE title_v1 ADD COLUMN label_name TEXT;")
        database.execSQL("ALTER TABLE title_v1 ADD COLUMN magazine_name TEXT;")
        database.execSQL("ALTER TABLE title_v1 ADD COLUMN follow_status INTEGER DEFAULT 0;")
        database.execSQL("ALTER TABLE title_v1 ADD COLUMN is_unlimited INTEGER DEFAULT 0;")
        database.execSQL("ALTER TABLE title_v1 ADD COLUMN has_expired_item INTEGER DEFAULT 0;")
        database.execSQL("ALTER TABLE title_v1 ADD COLUMN org_sales_from INTEGER DEFAULT 0;")
        database.execSQL("ALTER TABLE title_v1 ADD COLUMN browse_start_time INTEGER DEFAULT 0;")
        database.execSQL("ALTER TABLE title_v1 ADD COLUMN purchase_date TEXT;")
        // IF NOT EXISTS makes this a no-op when directoryid_index is already present, as it is
        // after Migration6to13, which creates it without that clause.
        database.execSQL("create index IF NOT EXISTS directoryid_index on title_v1(directory_id)")
        database.execSQL(
            "create index IF NOT EXISTS title_collectionid_index on title_v1(collection_id)"
        )

        // item_v1_new is filled with SELECT *, which copies by column position and not by name.
        // This list must therefore have the same count and order as item_v1 at version 15: a
        // different count makes the insert fail, and a swapped pair moves data into the wrong
        // columns. The DEFAULT clauses affect only later inserts, because every copied row brings
        // its own value, NULL included.
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS `item_v1_new` (
    `item_id` INTEGER,
    `title_id` INTEGER,
    `products_id` TEXT, 
    `division_id` INTEGER, 
    `viewer_type` TEXT, 
    `file_size` INTEGER, 
    `contents_name` TEXT, 
    `contents_name_read` TEXT, 
    `author` TEXT,
    `author_read` TEXT, 
    `renewable_limited_period` INTEGER, 
    `renewable_limited_term` INTEGER, 
    `renewable_limited_number` INTEGER, 
    `download_time` INTEGER, 
    `browse_start_time` INTEGER, 
    `read_type` INTEGER, 
    `subscription_flg` INTEGER, 
    `sample_flg` INTEGER DEFAULT 0, 
    `download_status` INTEGER, 
    `cover_image` BLOB,
    `file_path` TEXT, 
    `views` INTEGER, 
    `renewable_views` INTEGER, 
    `performance_info` INTEGER DEFAULT -1, 
    `short_description` TEXT, 
    `private_flg` INTEGER DEFAULT 0, 
    `kdr_fmt_type` INTEGER, 
    `un_purchase_flg` INTEGER DEFAULT 2,
    `iid` TEXT,
    `file_id` TEXT,
    `format_id` TEXT, 
    `contents_update_time` TEXT, 
    `has_sample` INTEGER,
    `is_available` INTEGER, 
    `is_unlimited` INTEGER, 
    `aid` TEXT, 
    `genre_id` TEXT, 
    `genre_name` TEXT, 
    `collection_index` INTEGER,
    `is_adult` INTEGER, 
    `magazine_name` TEXT, 
    `publisher_name` TEXT,
    `thumbnail_file_uri` TEXT, 
    `env_device_count` INTEGER, 
    `env_download_term` INTEGER,
    `env_unlimited_expire_at` INTEGER, 
    `env_unlimited_term` INTEGER,
    `is_env_unlimited` INTEGER, 
    `author_id` TEXT,
    `collection_id` TEXT, 
    `device_id` TEXT,
    `is_magazine_unlimited` INTEGER,
    `license_type` INTEGER DEFAULT 0, 
    `price` INTEGER DEFAULT -1,
    `category_id` INTEGER,
    `category_name` TEXT, 
    `env_expire_at` TEXT,
    `unlimited_play_end_at` TEXT,
    `pay_aid` TEXT, 
    `unlimited_from` TEXT,
    `org_sales_from` INTEGER DEFAULT -1,
    PRIMARY KEY(`item_id`)
)"""
        )
        // item_id is INTEGER PRIMARY KEY, so a duplicate item_id in the old table makes this copy
        // fail, while a row whose item_id is NULL is given a new rowid.
        database.execSQL("INSERT INTO item_v1_new SELECT * FROM item_v1")
        // The old table is renamed aside first because the name item_v1 must be free before the
        // copy can take it. Dropping item_v1_old also drops every index that was on it, which is
        // why the item_v1 indexes are built again below.
        database.execSQL("ALTER TABLE item_v1 RENAME TO item_v1_old")
        database.execSQL("ALTER TABLE item_v1_new RENAME TO item_v1")
        database.execSQL("DROP TABLE IF EXISTS item_v1_old")
        // These columns come after org_sales_from in the rebuilt table, and none has a DEFAULT, so
        // every existing item gets NULL in each of them.
        database.execSQL("ALTER TABLE item_v1 ADD COLUMN unlimited_to TEXT;")
        database.execSQL("ALTER TABLE item_v1 ADD COLUMN discounted_price INTEGER;")
        database.execSQL("ALTER TABLE item_v1 ADD COLUMN discounted_at TEXT;")
        database.execSQL("ALTER TABLE item_v1 ADD COLUMN discounted_from TEXT;")
        database.execSQL("ALTER TABLE item_v1 ADD COLUMN purchase_date TEXT;")
        database.execSQL("ALTER TABLE item_v1 ADD COLUMN label_name TEXT;")
        database.execSQL("ALTER TABLE item_v1 ADD COLUMN is_trial_increased INTEGER;")
        database.execSQL("ALTER TABLE item_v1 ADD COLUMN is_download_only INTEGER;")
        database.execSQL("ALTER TABLE item_v1 ADD COLUMN is_validated INTEGER;")
        database.execSQL("ALTER TABLE item_v1 ADD COLUMN sales_from TEXT;")
        database.execSQL("ALTER TABLE item_v1 ADD COLUMN sales_to TEXT;")
        database.execSQL("ALTER TABLE item_v1 ADD COLUMN sales_stop_from TEXT;")
        database.execSQL("ALTER TABLE item_v1 ADD COLUMN sales_stop_to TEXT;")
        database.execSQL("ALTER TABLE item_v1 ADD COLUMN unlimited_only INTEGER;")
        database.execSQL("create index IF NOT EXISTS item_collectionid_index on item_v1(collection_id)")
        database.execSQL("create index IF NOT EXISTS item_aid_index on item_v1(aid)")


        // CREATE TABLE IF NOT EXISTS does nothing when a table of that name already exists, even
        // one with different columns. An older read_end_pos_v1 keeps its own layout and must still
        // pass Room's schema check, and the same holds for every table created below.
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS read_end_pos_v1 (
    `_id` INTEGER, 
    `path` TEXT, 
    `current_pos` BLOB, 
    `update_time` INTEGER, 
    `file_id` TEXT, 
    `finish_flg` INTEGER, 
    `store_service_id` TEXT, 
    `use_flg` INTEGER,
    `read_percent` INTEGER, 
    `read_page` INTEGER, 
    `total_page` INTEGER, 
    PRIMARY KEY(`_id`)
)"""
        )
        database.execSQL(
            """create index IF NOT EXISTS read_end_pos_fileid_index on read_end_pos_v1(file_id)"""
        )

        database.execSQL(
            """CREATE TABLE IF NOT EXISTS annotations_v1 (
    `_id` INTEGER, 
    `markuptitle` TEXT, 
    `anno_type` INTEGER, 
    `begin_pos` BLOB, 
    `end_pos` BLOB, 
    `created` INTEGER, 
    `updated` INTEGER, 
    `bookpath` TEXT, 
    `books_db_id` INTEGER DEFAULT 0, 
    `file_id` TEXT, 
    `status` INTEGER, 
    `sync_flg` INTEGER, 
    PRIMARY KEY(`_id`)
)"""
        )

        database.execSQL(
            """create index IF NOT EXISTS annotations_fileid_index on annotations_v1(file_id)"""
        )

        // AUTOINCREMENT keeps _id growing across deletes, so an id is never handed out twice;
        // SQLite records the last value in sqlite_sequence.
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS notification_v1 (
    `_id` INTEGER PRIMARY KEY AUTOINCREMENT, 
    `date` TEXT, 
    `title` TEXT, 
    `body` TEXT, 
    `is_new` INTEGER, 
    `free_text` TEXT, 
    `user_id` TEXT, 
    `url` TEXT, 
    `start_date` TEXT, 
    `end_date` TEXT, 
    `opo_id` TEXT, 
    `image_url` TEXT, 
    `content` TEXT, 
    `kpp_serial_id` TEXT, 
    `push_version` TEXT, 
    `push_kind` TEXT, 
    `server_notification_id` TEXT, 
    `server_kind` TEXT
)"""
        )

        // The composite key lets each pair of directory_id and collection_id appear once, and
        // every NOT NULL here must match a non-null entity field or Room's check fails.
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS directory_title_relation_v1 (
    `directory_id` INTEGER NOT NULL,
    `collection_id` TEXT NOT NULL,
    PRIMARY KEY(`directory_id`, `collection_id`)
)"""
        )

        // One row per collection_id; sync_status and operation have no DEFAULT, so every insert
        // must supply them.
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS star_v1 (
    `collection_id` TEXT NOT NULL,
    `sync_status` INTEGER NOT NULL,
    `operation` INTEGER NOT NULL,
    PRIMARY KEY(`collection_id`)
)"""
        )

        // Same shape as star_v1, keyed by aid instead of collection_id.
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS wishlist_v1 (
    `aid` TEXT NOT NULL,
    `sync_status` INTEGER NOT NULL,
    `operation` INTEGER NOT NULL,
    PRIMARY KEY(`aid`)
)"""
        )

        database.execSQL(
            """CREATE TABLE IF NOT EXISTS category_v1 (
    `category_id` INTEGER NOT NULL,
    `category_name` TEXT NOT NULL,
    `category_index` INTEGER NOT NULL,
    `is_included_in_safe_search` INTEGER NOT NULL,
    PRIMARY KEY(`category_id`)
)"""
        )

        // Apart from the AUTOINCREMENT id, every column may be NULL, and only private_flg has a
        // DEFAULT, which is 0.
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS timeline_v1 (
                   `id` INTEGER PRIMARY KEY AUTOINCREMENT, 
                    `kind` INTEGER,
                    `kind_detail` INTEGER,
                    `date` INTEGER,
                    `sort_date` INTEGER,
                    `expired_date` INTEGER,
                    `aid` TEXT,
                    `contents_name` TEXT,
                    `collection_id` TEXT,
                    `thumbnail_file_uri` TEXT,
                    `reading_status` INTEGER,
                    `reading_page` INTEGER,
                    `reading_page_reflow` INTEGER,
                    `reading_page_fixed` INTEGER,
                    `download_status` INTEGER,
                    `target_grouping` INTEGER,
                    `parent_id` INTEGER,
                    `data_source_type` INTEGER,
                    `private_flg` INTEGER DEFAULT 0,
                    `read_on_browser` INTEGER,
                    `device_id` TEXT,
                    `create_date` INTEGER
                   )"""
        )

        database.execSQL(
            """create index IF NOT EXISTS timeline_aid_index on timeline_v1(aid)"""
        )

        database.execSQL(
            """create index IF NOT EXISTS timline_collectionid_index on timeline_v1(collection_id)"""
        )

        // id is INTEGER PRIMARY KEY without AUTOINCREMENT, so an insert that leaves it NULL gets
        // the current max id plus one, and an id freed by deleting the newest row can be reused.
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS directory_update_v1 (
    `id` INTEGER,
     `shelf_uuid` TEXT,
     `update_kind` INTEGER,
     `name` TEXT,
     `is_locked` INTEGER,
     `directory_filter_reading_status` TEXT,
     `directory_filter_download_status` INTEGER,
     `kind` INTEGER,
     `add_title_array` TEXT,
     `delete_title_array` TEXT,
     `filter_keyword_array` TEXT,
     `filter_exclude_keyword_array` TEXT,
     `filter_category_id_array` TEXT, 
     `filter_extra` INTEGER,
     `display_order` INTEGER,
     PRIMARY KEY(`id`)
)"""
        )

        database.execSQL(
            """                    CREATE TABLE IF NOT EXISTS search_history_v1 (
                    `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                     `date` INTEGER,
                     `keyword` TEXT,
                     `is_valid` TEXT,
                     `create_date` INTEGER
                )"""
        )

        // The key is directory_id plus keyword only, so a directory holds a keyword once whatever
        // its keyword_kind, and inserting it again with another kind conflicts.
        database.execSQL(
            """                    CREATE TABLE IF NOT EXISTS directory_keyword_relation_v1 (
                    `directory_id` INTEGER NOT NULL,
                     `keyword` TEXT NOT NULL,
                     `keyword_kind` INTEGER NOT NULL,
                     PRIMARY KEY(`directory_id`, `keyword`)
                    )"""
        )

        database.execSQL(
            """CREATE TABLE IF NOT EXISTS directory_category_relation_v1 (
    `directory_id` INTEGER NOT NULL,
     `category_id` INTEGER NOT NULL,
     PRIMARY KEY(`directory_id`, `category_id`)
)"""
        )

        // aid is the only required column; both retry columns may be NULL.
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS item_retry_v1 (
    `aid` TEXT NOT NULL,
     `item_read_type_retry` INTEGER,
     `browse_start_time_retry` INTEGER,
     PRIMARY KEY(`aid`)
    )"""
        )

        database.execSQL(
            """                CREATE TABLE IF NOT EXISTS reading_deadline_notice_v1 (
                    `notice_id` INTEGER PRIMARY KEY AUTOINCREMENT, 
                    `item_id` INTEGER,
                    `is_new` INTEGER
                )"""
        )

        database.execSQL(
            """create index IF NOT EXISTS reading_deadline_notice_itemid_index on 
reading_deadline_notice_v1(item_id)"""
        )

        database.execSQL(
            """CREATE TABLE IF NOT EXISTS sale_v1 (
                   `id` INTEGER PRIMARY KEY AUTOINCREMENT, 
                   `aid` TEXT,
                   `collection_id` TEXT,
                   `contents_name` TEXT,
                   `image_url` TEXT, 
                   `price` INTEGER,
                   `discounted_price` INTEGER,
                   `discount_rate` INTEGER,
                   `start_date` TEXT,
                   `end_date` TEXT,
                   `is_new` INTEGER,
                   `create_date` INTEGER
               )"""
        )

        database.execSQL(
            """create index IF NOT EXISTS sale_aid_index on sale_v1(aid)"""
        )

        // browse_history_v2, license_v1 and download_list_v1 are not created in this migration, so
        // they must already exist at version 15; CREATE INDEX on a missing table fails and rolls
        // back the whole upgrade.
        database.execSQL(
            """create index IF NOT EXISTS browse_history_aid_index on browse_history_v2(aid)"""
        )

        database.execSQL(
            """create index IF NOT EXISTS license_itemid_index on license_v1(item_id)"""
        )

        database.execSQL(
            """create index IF NOT EXISTS download_list_itemid_index on download_list_v1(item_id)"""
        )

        database.execSQL(
            """create index IF NOT EXISTS download_list_fileid_index on download_list_v1(file_id)"""
        )
    }
}
