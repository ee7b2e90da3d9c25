/*
 * Defines the Room database for the bookstore app: it creates, drops, checks, clears and tracks
 * the SQLite tables behind the entities and hands out the DAO. createOpenHelper wraps a
 * RoomOpenHelper delegate. On first open the delegate writes all 21 tables, their indices and the
 * room_master_table identity row. On each open it records the database and starts change tracking,
 * and after a migration it compares every table with the schema it expects.
 * createInvalidationTracker and clearAllTables name the same 21 tables, and the DAO is built
 * lazily once per database instance. When a table, column, default or index changes, the CREATE
 * statement, the validation block and the table lists all have to change together.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database class that Room builds from the abstract Database type. Each table appears in
 * four places: createAllTables, dropAllTables, onValidateSchema and the table lists of
 * createInvalidationTracker and clearAllTables. An entity added in only some of these places will
 * fail validation on open, will be missed by observers, or will keep its rows through
 * clearAllTables.
 */
@SuppressWarnings("unchecked")
public final class Database_Impl extends Database {
  /**
   * Holds the single DAO for this database once getLismoBookStoreDao has built it. It is volatile
   * so that the lock-free read in that method sees a fully constructed Dao_Impl that another
   * thread published. It stays null until the first call.
   */
  private volatile Dao _dao;

  /**
   * Builds the SupportSQLiteOpenHelper that Room uses for every connection. The open callback is a
   * RoomOpenHelper, so create, upgrade and open events all go through the delegate below. The
   * configuration is then built from the caller's context and file name and passed to the factory
   * the caller supplied. Changing the schema means updating the version number, the identity hash
   * and the delegate bodies together.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The number given to the Delegate is the schema version. RoomOpenHelper compares it with the
    // version stored in the database file to decide whether to run migrations or, where
    // destructive fallback is allowed, to call dropAllTables followed by createAllTables. The two
    // strings after the delegate are identity hashes. The first one must match the value that
    // createAllTables inserts into room_master_table, or later opens are refused.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(16) {
      // Runs only against an empty or just-dropped database, and writes the full schema in one
      // pass. Every statement uses IF NOT EXISTS, so re-running it over tables that already exist
      // does not fail. The table definitions, column types, DEFAULT clauses and index names here
      // must match the expected TableInfo built in onValidateSchema character for character,
      // because validation after a migration compares the two.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Join table with a two-column primary key, so the same directory can hold many
        // collections and the same collection can appear in many directories. Rows (5, "a") and
        // (5, "b") can both exist, but a second (5, "a") breaks the key. Both columns are NOT
        // NULL, which the validation block mirrors by passing true for notNull.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `directory_title_relation_v1` (`directory_id` INTEGER NOT NULL, `collection_id` TEXT NOT NULL, PRIMARY KEY(`directory_id`, `collection_id`))");
        // Keyed by collection_id alone, so each collection has at most one star row. The row's
        // sync_status and operation are both required integers. The column has TEXT affinity, so
        // it is not a rowid alias and a value must always be supplied.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `star_v1` (`collection_id` TEXT NOT NULL, `sync_status` INTEGER NOT NULL, `operation` INTEGER NOT NULL, PRIMARY KEY(`collection_id`))");
        // Same shape as star_v1 but keyed by aid. Each aid has at most one wishlist row, which
        // carries its own sync_status and operation. All three columns are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wishlist_v1` (`aid` TEXT NOT NULL, `sync_status` INTEGER NOT NULL, `operation` INTEGER NOT NULL, PRIMARY KEY(`aid`))");
        // directory_id is a nullable INTEGER PRIMARY KEY, which SQLite treats as the rowid.
        // Inserting NULL for it assigns one more than the current largest id. Columns left out of
        // an insert take their DEFAULT: change_enable_flg becomes 1, directory_filter_read_type
        // becomes 7, and the counts and filter columns become 0. These default strings reappear in
        // the validation map for directory_v1 and must stay identical there.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `directory_v1` (`directory_id` INTEGER, `directory_name` TEXT, `directory_order` INTEGER, `private_flg` INTEGER, `change_enable_flg` INTEGER DEFAULT 1, `dummy1` TEXT, `dummy2` TEXT, `dummy3` TEXT, `shelf_uuid` TEXT, `directory_kind` INTEGER DEFAULT 0, `directory_filter_label` TEXT, `directory_filter_read_type` INTEGER DEFAULT 7, `directory_filter_dl_status` INTEGER DEFAULT 0, `directory_filter_extra` INTEGER DEFAULT 0, `purchase_item_count` INTEGER DEFAULT 0, `locked_purchase_item_count` INTEGER DEFAULT 0, `thumbnail_file_uri_list` TEXT, `locked_thumbnail_file_uri_list` TEXT, PRIMARY KEY(`directory_id`))");
        // title_id is a rowid alias like directory_id. directory_id defaults to 2 and private_flg
        // and grayout_flg default to 0 when an insert omits them. cover_image is stored as a BLOB.
        // The two indices created next belong to this table, so they must come after it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `title_v1` (`title_id` INTEGER, `products_id` TEXT, `title_name` TEXT, `title_name_read` TEXT, `category_id` TEXT, `category` TEXT, `genre` TEXT, `author_id` TEXT, `author` TEXT, `author_read` TEXT, `publisher` TEXT, `short_description` TEXT, `cover_image` BLOB, `directory_id` INTEGER DEFAULT 2, `read_type` INTEGER, `private_flg` INTEGER DEFAULT 0, `title_order` INTEGER, `read_date` INTEGER, `thumbnail_file_uri` TEXT, `collection_id` TEXT, `is_completed` TEXT, `magazine_category_id` TEXT, `magazine_category` TEXT, `grayout_flg` INTEGER DEFAULT 0, `label_name` TEXT, `magazine_name` TEXT, `follow_status` INTEGER, `is_unlimited` INTEGER, `has_expired_item` INTEGER, `org_sales_from` INTEGER, `browse_start_time` INTEGER, `purchase_date` TEXT, PRIMARY KEY(`title_id`))");
        // Non-unique indices on directory_id and collection_id of title_v1. The names
        // directoryid_index and title_collectionid_index are matched against the index set in the
        // title_v1 validation block, so renaming one here without renaming it there makes
        // validation fail.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `directoryid_index` ON `title_v1` (`directory_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `title_collectionid_index` ON `title_v1` (`collection_id`)");
        // Widest table, with 75 columns keyed by item_id as a rowid alias. Several columns have
        // defaults that differ from NULL or 0. For example, an item inserted without price,
        // performance_info or org_sales_from gets -1 in each, without un_purchase_flg gets 2, and
        // without sample_flg, private_flg or license_type gets 0. The validation map for item_v1
        // repeats every column in the same terms.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `item_v1` (`item_id` INTEGER, `title_id` INTEGER, `products_id` TEXT, `division_id` INTEGER, `viewer_type` TEXT, `file_size` INTEGER, `contents_name` TEXT, `contents_name_read` TEXT, `author` TEXT, `author_read` TEXT, `renewable_limited_period` INTEGER, `renewable_limited_term` INTEGER, `renewable_limited_number` INTEGER, `download_time` INTEGER, `browse_start_time` INTEGER, `read_type` INTEGER, `subscription_flg` INTEGER, `sample_flg` INTEGER DEFAULT 0, `download_status` INTEGER, `cover_image` BLOB, `file_path` TEXT, `views` INTEGER, `renewable_views` INTEGER, `performance_info` INTEGER DEFAULT -1, `short_description` TEXT, `private_flg` INTEGER DEFAULT 0, `kdr_fmt_type` INTEGER, `un_purchase_flg` INTEGER DEFAULT 2, `iid` TEXT, `file_id` TEXT, `format_id` TEXT, `contents_update_time` TEXT, `has_sample` INTEGER, `is_available` INTEGER, `is_unlimited` INTEGER, `aid` TEXT, `genre_id` TEXT, `genre_name` TEXT, `collection_index` INTEGER, `is_adult` INTEGER, `magazine_name` TEXT, `publisher_name` TEXT, `thumbnail_file_uri` TEXT, `env_device_count` INTEGER, `env_download_term` INTEGER, `env_unlimited_expire_at` INTEGER, `env_unlimited_term` INTEGER, `is_env_unlimited` INTEGER, `author_id` TEXT, `collection_id` TEXT, `device_id` TEXT, `is_magazine_unlimited` INTEGER, `license_type` INTEGER DEFAULT 0, `price` INTEGER DEFAULT -1, `category_id` INTEGER, `category_name` TEXT, `env_expire_at` TEXT, `unlimited_play_end_at` TEXT, `pay_aid` TEXT, `unlimited_from` TEXT, `unlimited_to` TEXT, `org_sales_from` INTEGER DEFAULT -1, `discounted_price` INTEGER, `discounted_at` TEXT, `discounted_from` TEXT, `purchase_date` TEXT, `label_name` TEXT, `is_trial_increased` INTEGER, `is_download_only` INTEGER, `is_validated` INTEGER, `sales_from` TEXT, `sales_to` TEXT, `sales_stop_from` TEXT, `sales_stop_to` TEXT, `unlimited_only` INTEGER, PRIMARY KEY(`item_id`))");
        // Two non-unique indices on item_v1, on collection_id and on aid. Both names also appear
        // in the item_v1 index set checked during validation.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `item_collectionid_index` ON `item_v1` (`collection_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `item_aid_index` ON `item_v1` (`aid`)");
        // Every column is NOT NULL and category_id is the primary key. Because the key is declared
        // INTEGER NOT NULL, inserting a NULL id is rejected instead of being filled from the
        // rowid.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category_v1` (`category_id` INTEGER NOT NULL, `category_name` TEXT NOT NULL, `category_index` INTEGER NOT NULL, `is_included_in_safe_search` INTEGER NOT NULL, PRIMARY KEY(`category_id`))");
        // Keyed by id as a rowid alias with no AUTOINCREMENT, so a deleted top id can be handed
        // out again. The columns whose names end in _array are plain TEXT. Whatever encoding they
        // hold is decided outside this class.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `directory_update_v1` (`id` INTEGER, `shelf_uuid` TEXT, `update_kind` INTEGER, `name` TEXT, `is_locked` INTEGER, `directory_filter_reading_status` TEXT, `directory_filter_download_status` INTEGER, `kind` INTEGER, `add_title_array` TEXT, `delete_title_array` TEXT, `filter_keyword_array` TEXT, `filter_exclude_keyword_array` TEXT, `filter_category_id_array` TEXT, `filter_extra` INTEGER, `display_order` INTEGER, PRIMARY KEY(`id`))");
        // The only column with an inline PRIMARY KEY AUTOINCREMENT here, so ids are never reused,
        // even after a delete. If the largest id ever used was 40, the next row gets 41 even when
        // that row has been removed. private_flg defaults to 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `timeline_v1` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `kind` INTEGER, `kind_detail` INTEGER, `date` INTEGER, `sort_date` INTEGER, `expired_date` INTEGER, `aid` TEXT, `contents_name` TEXT, `collection_id` TEXT, `thumbnail_file_uri` TEXT, `reading_status` INTEGER, `reading_page` INTEGER, `reading_page_reflow` INTEGER, `reading_page_fixed` INTEGER, `download_status` INTEGER, `target_grouping` INTEGER, `parent_id` INTEGER, `data_source_type` INTEGER, `private_flg` INTEGER DEFAULT 0, `read_on_browser` INTEGER, `device_id` TEXT, `create_date` INTEGER)");
        // Non-unique index on timeline_v1.aid.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `timeline_aid_index` ON `timeline_v1` (`aid`)");
        // The index name is spelled timline_collectionid_index, and the timeline validation block
        // uses the same spelling. Changing the spelling in only one place fails validation, and
        // changing it in both needs a migration that drops and recreates the index under the new
        // name.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `timline_collectionid_index` ON `timeline_v1` (`collection_id`)");
        // AUTOINCREMENT key license_id and an index on item_id for looking up licenses by item.
        // Nothing in the schema enforces that item_id refers to an existing item_v1 row, because
        // no table declares foreign keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `license_v1` (`license_id` INTEGER PRIMARY KEY AUTOINCREMENT, `item_id` INTEGER, `content_id` TEXT, `service_id` TEXT, `start_date0` TEXT, `start_date1` TEXT, `end_date0` TEXT, `end_date1` TEXT)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `license_itemid_index` ON `license_v1` (`item_id`)");
        // AUTOINCREMENT table keyed by _id. Every other column is nullable TEXT apart from is_new,
        // which is an INTEGER. No index is defined, so the validation block expects an empty index
        // set.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notification_v1` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` TEXT, `title` TEXT, `body` TEXT, `is_new` INTEGER, `free_text` TEXT, `user_id` TEXT, `url` TEXT, `start_date` TEXT, `end_date` TEXT, `opo_id` TEXT, `image_url` TEXT, `content` TEXT, `kpp_serial_id` TEXT, `push_version` TEXT, `push_kind` TEXT, `server_notification_id` TEXT, `server_kind` TEXT)");
        // AUTOINCREMENT notice_id, plus an index on item_id that is checked by name during
        // validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reading_deadline_notice_v1` (`notice_id` INTEGER PRIMARY KEY AUTOINCREMENT, `item_id` INTEGER, `is_new` INTEGER)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `reading_deadline_notice_itemid_index` ON `reading_deadline_notice_v1` (`item_id`)");
        // _id is a rowid alias. current_pos is a BLOB, and file_id gets the index created next.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `read_end_pos_v1` (`_id` INTEGER, `path` TEXT, `current_pos` BLOB, `update_time` INTEGER, `file_id` TEXT, `finish_flg` INTEGER, `store_service_id` TEXT, `use_flg` INTEGER, `read_percent` INTEGER, `read_page` INTEGER, `total_page` INTEGER, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `read_end_pos_fileid_index` ON `read_end_pos_v1` (`file_id`)");
        // downloadlist_id is a rowid alias. The table has two separate single-column indices, on
        // item_id and on file_id, rather than one composite index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download_list_v1` (`downloadlist_id` INTEGER, `products_id` TEXT, `division_id` INTEGER, `err_code` INTEGER, `dl_progress` INTEGER, `dl_status` INTEGER, `title_name` TEXT, `author` TEXT, `file_size` INTEGER, `item_id` INTEGER, `list_type` INTEGER, `download_complete_time` INTEGER, `download_order` INTEGER, `file_id` TEXT, `ex_msg` TEXT, PRIMARY KEY(`downloadlist_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `download_list_itemid_index` ON `download_list_v1` (`item_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `download_list_fileid_index` ON `download_list_v1` (`file_id`)");
        // The only table whose name carries _v2. It uses the same name in the drop list, the
        // validation block, the tracker list and the delete list, so all five spots must change
        // together if it is renamed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `browse_history_v2` (`browse_history_id` INTEGER PRIMARY KEY AUTOINCREMENT, `aid` TEXT, `play_start_datetime` TEXT, `play_end_datetime` TEXT, `finish_flag` TEXT, `file_type` TEXT, `store_service_id` TEXT)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `browse_history_aid_index` ON `browse_history_v2` (`aid`)");
        // AUTOINCREMENT id, with prices and discount_rate stored as INTEGER and the dates as TEXT.
        // It has a single index on aid.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sale_v1` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `aid` TEXT, `collection_id` TEXT, `contents_name` TEXT, `image_url` TEXT, `price` INTEGER, `discounted_price` INTEGER, `discount_rate` INTEGER, `start_date` TEXT, `end_date` TEXT, `is_new` INTEGER, `create_date` INTEGER)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `sale_aid_index` ON `sale_v1` (`aid`)");
        // AUTOINCREMENT id with no index. is_valid is declared TEXT, not INTEGER, and validation
        // expects TEXT as well.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_history_v1` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` INTEGER, `keyword` TEXT, `is_valid` TEXT, `create_date` INTEGER)");
        // Keyed by a required TEXT aid, so at most one retry row exists per aid. The two retry
        // columns are nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `item_retry_v1` (`aid` TEXT NOT NULL, `item_read_type_retry` INTEGER, `browse_start_time_retry` INTEGER, PRIMARY KEY(`aid`))");
        // Join table between directories and categories with a composite NOT NULL key. The pair
        // (directory_id, category_id) can appear only once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `directory_category_relation_v1` (`directory_id` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, PRIMARY KEY(`directory_id`, `category_id`))");
        // keyword_kind is not part of the key. The same directory and keyword therefore cannot be
        // stored twice under two different kinds; an insert of (1, "x", kind 2) after (1, "x",
        // kind 1) conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `directory_keyword_relation_v1` (`directory_id` INTEGER NOT NULL, `keyword` TEXT NOT NULL, `keyword_kind` INTEGER NOT NULL, PRIMARY KEY(`directory_id`, `keyword`))");
        // _id is a rowid alias. begin_pos and end_pos are BLOBs, and books_db_id defaults to 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `annotations_v1` (`_id` INTEGER, `markuptitle` TEXT, `anno_type` INTEGER, `begin_pos` BLOB, `end_pos` BLOB, `created` INTEGER, `updated` INTEGER, `bookpath` TEXT, `books_db_id` INTEGER DEFAULT 0, `file_id` TEXT, `status` INTEGER, `sync_flg` INTEGER, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `annotations_fileid_index` ON `annotations_v1` (`file_id`)");
        // Bookkeeping table that RoomOpenHelper reads on each open to compare identity hashes. It
        // is not an entity, so it is absent from dropAllTables, the tracker and clearAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the identity hash under the fixed row id that RoomOpenHelper reads back. INSERT
        // OR REPLACE keeps exactly one row even if this runs again after a destructive recreate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '02462b2ed74a218f66a3c96a8ececb79')");
      }

      // Called by RoomOpenHelper for a destructive migration, just before createAllTables rebuilds
      // the schema. It drops each of the 21 entity tables. SQLite drops their indices along with
      // them, so no DROP INDEX is needed. room_master_table is left in place and gets its row
      // replaced on recreate.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `directory_title_relation_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `star_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `wishlist_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `directory_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `title_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `item_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `category_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `directory_update_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `timeline_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `license_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `notification_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `reading_deadline_notice_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `read_end_pos_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `download_list_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `browse_history_v2`");
        _db.execSQL("DROP TABLE IF EXISTS `sale_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `search_history_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `item_retry_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `directory_category_relation_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `directory_keyword_relation_v1`");
        _db.execSQL("DROP TABLE IF EXISTS `annotations_v1`");
        // After the drops, every registered RoomDatabase callback is told the data was destroyed.
        // The list size is read once before the loop, so the list must not change while callbacks
        // run. When no callbacks are registered the field is null and nothing is called.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new database and forwards the event to each
      // registered callback. At that point the callbacks see the full schema but no rows.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open once creation or migration has finished. The order matters: the
      // database must be stored and the invalidation tracker wired up before user callbacks run,
      // so that a callback that queries or writes through Room already has a live connection and
      // table tracking.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection in the RoomDatabase field that the rest of Room reads to
        // reach the database.
        mDatabase = _db;
        // Sets up the invalidation tracker's bookkeeping on this connection. Observers registered
        // through createInvalidationTracker's table list only start receiving change notifications
        // from here on.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before migrations are applied. It removes full-text-search sync triggers so that
      // migration steps can alter tables freely. This schema defines no FTS tables, as the empty
      // shadow-table map in createInvalidationTracker shows.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because there are no FTS triggers to restore after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Called by RoomOpenHelper after migrations. For each table it builds the expected
      // TableInfo, reads the actual one from the file with TableInfo.read and compares the two. It
      // checks tables in the same order createAllTables writes them and returns at the first
      // mismatch, so one failure report names only one table, even if others differ too. A true
      // result is returned only after all 21 tables match.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity of each column map equals that table's column count: 2 here, 75 for
        // item_v1. Adding a column means adding a put and, to keep the pattern, raising this
        // number.
        final HashMap<String, TableInfo.Column> _columnsDirectoryTitleRelationEntity = new HashMap<String, TableInfo.Column>(2);
        // Column arguments are name, declared type, notNull, primary-key position and default.
        // Position 0 means the column is outside the key, and 1 or 2 gives its place in a
        // composite key, matching the order in PRIMARY KEY(`directory_id`, `collection_id`).
        _columnsDirectoryTitleRelationEntity.put("directory_id", new TableInfo.Column("directory_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryTitleRelationEntity.put("collection_id", new TableInfo.Column("collection_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDirectoryTitleRelationEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDirectoryTitleRelationEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDirectoryTitleRelationEntity = new TableInfo("directory_title_relation_v1", _columnsDirectoryTitleRelationEntity, _foreignKeysDirectoryTitleRelationEntity, _indicesDirectoryTitleRelationEntity);
        // Reads the table's columns, foreign keys and indices from the live database by name, so
        // the comparison uses what the file actually contains.
        final TableInfo _existingDirectoryTitleRelationEntity = TableInfo.read(_db, "directory_title_relation_v1");
        // The comparison covers the table name, columns, foreign keys and indices. A nullable
        // column where NOT NULL was expected, a type of TEXT instead of INTEGER, or a missing
        // index all count as a mismatch.
        if (! _infoDirectoryTitleRelationEntity.equals(_existingDirectoryTitleRelationEntity)) {
          // The failure message names the table and its entity class, followed by the expected and
          // found TableInfo dumps. RoomOpenHelper raises it as an exception, so a migration that
          // leaves any table in the wrong shape stops the open, even though data is still in the
          // file.
          return new RoomOpenHelper.ValidationResult(false, "directory_title_relation_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DirectoryTitleRelationEntity).\n"
                  + " Expected:\n" + _infoDirectoryTitleRelationEntity + "\n"
                  + " Found:\n" + _existingDirectoryTitleRelationEntity);
        }
        // Three required columns, with collection_id as the whole key. Its position is 1 and the
        // other two columns are 0.
        final HashMap<String, TableInfo.Column> _columnsStarEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsStarEntity.put("collection_id", new TableInfo.Column("collection_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStarEntity.put("sync_status", new TableInfo.Column("sync_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStarEntity.put("operation", new TableInfo.Column("operation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStarEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStarEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStarEntity = new TableInfo("star_v1", _columnsStarEntity, _foreignKeysStarEntity, _indicesStarEntity);
        final TableInfo _existingStarEntity = TableInfo.read(_db, "star_v1");
        if (! _infoStarEntity.equals(_existingStarEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "star_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.StarEntity).\n"
                  + " Expected:\n" + _infoStarEntity + "\n"
                  + " Found:\n" + _existingStarEntity);
        }
        // The wishlist check mirrors the star check, with aid as the sole key column.
        final HashMap<String, TableInfo.Column> _columnsWishlistEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsWishlistEntity.put("aid", new TableInfo.Column("aid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWishlistEntity.put("sync_status", new TableInfo.Column("sync_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWishlistEntity.put("operation", new TableInfo.Column("operation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWishlistEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWishlistEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWishlistEntity = new TableInfo("wishlist_v1", _columnsWishlistEntity, _foreignKeysWishlistEntity, _indicesWishlistEntity);
        final TableInfo _existingWishlistEntity = TableInfo.read(_db, "wishlist_v1");
        if (! _infoWishlistEntity.equals(_existingWishlistEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "wishlist_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.WishlistEntity).\n"
                  + " Expected:\n" + _infoWishlistEntity + "\n"
                  + " Found:\n" + _existingWishlistEntity);
        }
        // The directory_v1 check uses the entity name ShelfEntity even though the table is
        // directory_v1. Only directory_id is in the key, and every column is nullable, matching
        // the CREATE statement that has no NOT NULL clauses.
        final HashMap<String, TableInfo.Column> _columnsShelfEntity = new HashMap<String, TableInfo.Column>(18);
        _columnsShelfEntity.put("directory_id", new TableInfo.Column("directory_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShelfEntity.put("directory_name", new TableInfo.Column("directory_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShelfEntity.put("directory_order", new TableInfo.Column("directory_order", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShelfEntity.put("private_flg", new TableInfo.Column("private_flg", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Defaults are given as the exact SQL text from the CREATE statement, for example "1" here
        // and "7" for directory_filter_read_type. Writing 1 in one place and '1' in the other can
        // make the two sides disagree.
        _columnsShelfEntity.put("change_enable_flg", new TableInfo.Column("change_enable_flg", "INTEGER", false, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsShelfEntity.put("dummy1", new TableInfo.Column("dummy1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShelfEntity.put("dummy2", new TableInfo.Column("dummy2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShelfEntity.put("dummy3", new TableInfo.Column("dummy3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShelfEntity.put("shelf_uuid", new TableInfo.Column("shelf_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShelfEntity.put("directory_kind", new TableInfo.Column("directory_kind", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsShelfEntity.put("directory_filter_label", new TableInfo.Column("directory_filter_label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShelfEntity.put("directory_filter_read_type", new TableInfo.Column("directory_filter_read_type", "INTEGER", false, 0, "7", TableInfo.CREATED_FROM_ENTITY));
        _columnsShelfEntity.put("directory_filter_dl_status", new TableInfo.Column("directory_filter_dl_status", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsShelfEntity.put("directory_filter_extra", new TableInfo.Column("directory_filter_extra", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsShelfEntity.put("purchase_item_count", new TableInfo.Column("purchase_item_count", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsShelfEntity.put("locked_purchase_item_count", new TableInfo.Column("locked_purchase_item_count", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsShelfEntity.put("thumbnail_file_uri_list", new TableInfo.Column("thumbnail_file_uri_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShelfEntity.put("locked_thumbnail_file_uri_list", new TableInfo.Column("locked_thumbnail_file_uri_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShelfEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShelfEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShelfEntity = new TableInfo("directory_v1", _columnsShelfEntity, _foreignKeysShelfEntity, _indicesShelfEntity);
        final TableInfo _existingShelfEntity = TableInfo.read(_db, "directory_v1");
        if (! _infoShelfEntity.equals(_existingShelfEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "directory_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ShelfEntity).\n"
                  + " Expected:\n" + _infoShelfEntity + "\n"
                  + " Found:\n" + _existingShelfEntity);
        }
        // 32 columns, with title_id as the key. directory_id is expected to default to "2" and
        // private_flg and grayout_flg to "0", as in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsTitleEntity = new HashMap<String, TableInfo.Column>(32);
        _columnsTitleEntity.put("title_id", new TableInfo.Column("title_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("products_id", new TableInfo.Column("products_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("title_name", new TableInfo.Column("title_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("title_name_read", new TableInfo.Column("title_name_read", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("genre", new TableInfo.Column("genre", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("author_id", new TableInfo.Column("author_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("author_read", new TableInfo.Column("author_read", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("publisher", new TableInfo.Column("publisher", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("short_description", new TableInfo.Column("short_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("cover_image", new TableInfo.Column("cover_image", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("directory_id", new TableInfo.Column("directory_id", "INTEGER", false, 0, "2", TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("read_type", new TableInfo.Column("read_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("private_flg", new TableInfo.Column("private_flg", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("title_order", new TableInfo.Column("title_order", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("read_date", new TableInfo.Column("read_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("thumbnail_file_uri", new TableInfo.Column("thumbnail_file_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("collection_id", new TableInfo.Column("collection_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("is_completed", new TableInfo.Column("is_completed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("magazine_category_id", new TableInfo.Column("magazine_category_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("magazine_category", new TableInfo.Column("magazine_category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("grayout_flg", new TableInfo.Column("grayout_flg", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("label_name", new TableInfo.Column("label_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("magazine_name", new TableInfo.Column("magazine_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("follow_status", new TableInfo.Column("follow_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("is_unlimited", new TableInfo.Column("is_unlimited", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("has_expired_item", new TableInfo.Column("has_expired_item", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("org_sales_from", new TableInfo.Column("org_sales_from", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("browse_start_time", new TableInfo.Column("browse_start_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTitleEntity.put("purchase_date", new TableInfo.Column("purchase_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTitleEntity = new HashSet<TableInfo.ForeignKey>(0);
        // Expected indices are matched by name, uniqueness flag and column list. Both title_v1
        // indices are non-unique and single-column, so false and a one-element list are given.
        final HashSet<TableInfo.Index> _indicesTitleEntity = new HashSet<TableInfo.Index>(2);
        _indicesTitleEntity.add(new TableInfo.Index("directoryid_index", false, Arrays.asList("directory_id")));
        _indicesTitleEntity.add(new TableInfo.Index("title_collectionid_index", false, Arrays.asList("collection_id")));
        final TableInfo _infoTitleEntity = new TableInfo("title_v1", _columnsTitleEntity, _foreignKeysTitleEntity, _indicesTitleEntity);
        final TableInfo _existingTitleEntity = TableInfo.read(_db, "title_v1");
        if (! _infoTitleEntity.equals(_existingTitleEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "title_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TitleEntity).\n"
                  + " Expected:\n" + _infoTitleEntity + "\n"
                  + " Found:\n" + _existingTitleEntity);
        }
        // Capacity 75 matches the 75 put calls that follow. This block must list every column of
        // item_v1 in the CREATE statement, no more and no fewer, or validation fails on the column
        // comparison.
        final HashMap<String, TableInfo.Column> _columnsItemEntity = new HashMap<String, TableInfo.Column>(75);
        _columnsItemEntity.put("item_id", new TableInfo.Column("item_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("title_id", new TableInfo.Column("title_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("products_id", new TableInfo.Column("products_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("division_id", new TableInfo.Column("division_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("viewer_type", new TableInfo.Column("viewer_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("file_size", new TableInfo.Column("file_size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("contents_name", new TableInfo.Column("contents_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("contents_name_read", new TableInfo.Column("contents_name_read", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("author_read", new TableInfo.Column("author_read", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("renewable_limited_period", new TableInfo.Column("renewable_limited_period", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("renewable_limited_term", new TableInfo.Column("renewable_limited_term", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("renewable_limited_number", new TableInfo.Column("renewable_limited_number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("download_time", new TableInfo.Column("download_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("browse_start_time", new TableInfo.Column("browse_start_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("read_type", new TableInfo.Column("read_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("subscription_flg", new TableInfo.Column("subscription_flg", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("sample_flg", new TableInfo.Column("sample_flg", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("download_status", new TableInfo.Column("download_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("cover_image", new TableInfo.Column("cover_image", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("views", new TableInfo.Column("views", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("renewable_views", new TableInfo.Column("renewable_views", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // One of the columns with a non-zero default. An item inserted without performance_info
        // stores -1, and validation expects the default text "-1".
        _columnsItemEntity.put("performance_info", new TableInfo.Column("performance_info", "INTEGER", false, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("short_description", new TableInfo.Column("short_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("private_flg", new TableInfo.Column("private_flg", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("kdr_fmt_type", new TableInfo.Column("kdr_fmt_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // un_purchase_flg defaults to "2" here and in the CREATE statement, so an insert that
        // omits it stores 2.
        _columnsItemEntity.put("un_purchase_flg", new TableInfo.Column("un_purchase_flg", "INTEGER", false, 0, "2", TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("iid", new TableInfo.Column("iid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("file_id", new TableInfo.Column("file_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("format_id", new TableInfo.Column("format_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("contents_update_time", new TableInfo.Column("contents_update_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("has_sample", new TableInfo.Column("has_sample", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("is_available", new TableInfo.Column("is_available", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("is_unlimited", new TableInfo.Column("is_unlimited", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("aid", new TableInfo.Column("aid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("genre_id", new TableInfo.Column("genre_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("genre_name", new TableInfo.Column("genre_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("collection_index", new TableInfo.Column("collection_index", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("is_adult", new TableInfo.Column("is_adult", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("magazine_name", new TableInfo.Column("magazine_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("publisher_name", new TableInfo.Column("publisher_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("thumbnail_file_uri", new TableInfo.Column("thumbnail_file_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("env_device_count", new TableInfo.Column("env_device_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("env_download_term", new TableInfo.Column("env_download_term", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("env_unlimited_expire_at", new TableInfo.Column("env_unlimited_expire_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("env_unlimited_term", new TableInfo.Column("env_unlimited_term", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("is_env_unlimited", new TableInfo.Column("is_env_unlimited", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("author_id", new TableInfo.Column("author_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("collection_id", new TableInfo.Column("collection_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("is_magazine_unlimited", new TableInfo.Column("is_magazine_unlimited", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("license_type", new TableInfo.Column("license_type", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // price and org_sales_from both default to "-1", so an item saved without a price reads
        // back as -1 rather than NULL or 0.
        _columnsItemEntity.put("price", new TableInfo.Column("price", "INTEGER", false, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("category_id", new TableInfo.Column("category_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("env_expire_at", new TableInfo.Column("env_expire_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("unlimited_play_end_at", new TableInfo.Column("unlimited_play_end_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("pay_aid", new TableInfo.Column("pay_aid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("unlimited_from", new TableInfo.Column("unlimited_from", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("unlimited_to", new TableInfo.Column("unlimited_to", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("org_sales_from", new TableInfo.Column("org_sales_from", "INTEGER", false, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("discounted_price", new TableInfo.Column("discounted_price", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("discounted_at", new TableInfo.Column("discounted_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("discounted_from", new TableInfo.Column("discounted_from", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("purchase_date", new TableInfo.Column("purchase_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("label_name", new TableInfo.Column("label_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("is_trial_increased", new TableInfo.Column("is_trial_increased", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("is_download_only", new TableInfo.Column("is_download_only", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("is_validated", new TableInfo.Column("is_validated", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("sales_from", new TableInfo.Column("sales_from", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("sales_to", new TableInfo.Column("sales_to", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("sales_stop_from", new TableInfo.Column("sales_stop_from", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("sales_stop_to", new TableInfo.Column("sales_stop_to", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemEntity.put("unlimited_only", new TableInfo.Column("unlimited_only", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemEntity = new HashSet<TableInfo.ForeignKey>(0);
        // The two item_v1 indices, on collection_id and aid, each covering one column.
        final HashSet<TableInfo.Index> _indicesItemEntity = new HashSet<TableInfo.Index>(2);
        _indicesItemEntity.add(new TableInfo.Index("item_collectionid_index", false, Arrays.asList("collection_id")));
        _indicesItemEntity.add(new TableInfo.Index("item_aid_index", false, Arrays.asList("aid")));
        final TableInfo _infoItemEntity = new TableInfo("item_v1", _columnsItemEntity, _foreignKeysItemEntity, _indicesItemEntity);
        final TableInfo _existingItemEntity = TableInfo.read(_db, "item_v1");
        if (! _infoItemEntity.equals(_existingItemEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "item_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity).\n"
                  + " Expected:\n" + _infoItemEntity + "\n"
                  + " Found:\n" + _existingItemEntity);
        }
        // Every column in category_v1 is NOT NULL, so each notNull argument is true, and
        // category_id holds key position 1.
        final HashMap<String, TableInfo.Column> _columnsCategoryEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsCategoryEntity.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryEntity.put("category_name", new TableInfo.Column("category_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryEntity.put("category_index", new TableInfo.Column("category_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryEntity.put("is_included_in_safe_search", new TableInfo.Column("is_included_in_safe_search", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategoryEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategoryEntity = new TableInfo("category_v1", _columnsCategoryEntity, _foreignKeysCategoryEntity, _indicesCategoryEntity);
        final TableInfo _existingCategoryEntity = TableInfo.read(_db, "category_v1");
        if (! _infoCategoryEntity.equals(_existingCategoryEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "category_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.CategoryEntity).\n"
                  + " Expected:\n" + _infoCategoryEntity + "\n"
                  + " Found:\n" + _existingCategoryEntity);
        }
        // Checks directory_update_v1: 15 nullable columns with id as the key and no indices.
        final HashMap<String, TableInfo.Column> _columnsDirectoryUpdateEntity = new HashMap<String, TableInfo.Column>(15);
        _columnsDirectoryUpdateEntity.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryUpdateEntity.put("shelf_uuid", new TableInfo.Column("shelf_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryUpdateEntity.put("update_kind", new TableInfo.Column("update_kind", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryUpdateEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryUpdateEntity.put("is_locked", new TableInfo.Column("is_locked", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryUpdateEntity.put("directory_filter_reading_status", new TableInfo.Column("directory_filter_reading_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryUpdateEntity.put("directory_filter_download_status", new TableInfo.Column("directory_filter_download_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryUpdateEntity.put("kind", new TableInfo.Column("kind", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryUpdateEntity.put("add_title_array", new TableInfo.Column("add_title_array", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryUpdateEntity.put("delete_title_array", new TableInfo.Column("delete_title_array", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryUpdateEntity.put("filter_keyword_array", new TableInfo.Column("filter_keyword_array", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryUpdateEntity.put("filter_exclude_keyword_array", new TableInfo.Column("filter_exclude_keyword_array", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryUpdateEntity.put("filter_category_id_array", new TableInfo.Column("filter_category_id_array", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryUpdateEntity.put("filter_extra", new TableInfo.Column("filter_extra", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryUpdateEntity.put("display_order", new TableInfo.Column("display_order", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDirectoryUpdateEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDirectoryUpdateEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDirectoryUpdateEntity = new TableInfo("directory_update_v1", _columnsDirectoryUpdateEntity, _foreignKeysDirectoryUpdateEntity, _indicesDirectoryUpdateEntity);
        final TableInfo _existingDirectoryUpdateEntity = TableInfo.read(_db, "directory_update_v1");
        if (! _infoDirectoryUpdateEntity.equals(_existingDirectoryUpdateEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "directory_update_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DirectoryUpdateEntity).\n"
                  + " Expected:\n" + _infoDirectoryUpdateEntity + "\n"
                  + " Found:\n" + _existingDirectoryUpdateEntity);
        }
        // Checks timeline_v1: 22 columns. id is recorded with key position 1 and notNull false,
        // which is how SQLite reports an INTEGER PRIMARY KEY AUTOINCREMENT column with no NOT NULL
        // clause.
        final HashMap<String, TableInfo.Column> _columnsTimelineEntity = new HashMap<String, TableInfo.Column>(22);
        _columnsTimelineEntity.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("kind", new TableInfo.Column("kind", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("kind_detail", new TableInfo.Column("kind_detail", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("sort_date", new TableInfo.Column("sort_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("expired_date", new TableInfo.Column("expired_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("aid", new TableInfo.Column("aid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("contents_name", new TableInfo.Column("contents_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("collection_id", new TableInfo.Column("collection_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("thumbnail_file_uri", new TableInfo.Column("thumbnail_file_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("reading_status", new TableInfo.Column("reading_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("reading_page", new TableInfo.Column("reading_page", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("reading_page_reflow", new TableInfo.Column("reading_page_reflow", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("reading_page_fixed", new TableInfo.Column("reading_page_fixed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("download_status", new TableInfo.Column("download_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("target_grouping", new TableInfo.Column("target_grouping", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("parent_id", new TableInfo.Column("parent_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("data_source_type", new TableInfo.Column("data_source_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("private_flg", new TableInfo.Column("private_flg", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("read_on_browser", new TableInfo.Column("read_on_browser", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineEntity.put("create_date", new TableInfo.Column("create_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimelineEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTimelineEntity = new HashSet<TableInfo.Index>(2);
        _indicesTimelineEntity.add(new TableInfo.Index("timeline_aid_index", false, Arrays.asList("aid")));
        // Uses the same timline_collectionid_index spelling as createAllTables, which this
        // comparison requires.
        _indicesTimelineEntity.add(new TableInfo.Index("timline_collectionid_index", false, Arrays.asList("collection_id")));
        final TableInfo _infoTimelineEntity = new TableInfo("timeline_v1", _columnsTimelineEntity, _foreignKeysTimelineEntity, _indicesTimelineEntity);
        final TableInfo _existingTimelineEntity = TableInfo.read(_db, "timeline_v1");
        if (! _infoTimelineEntity.equals(_existingTimelineEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "timeline_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TimelineEntity).\n"
                  + " Expected:\n" + _infoTimelineEntity + "\n"
                  + " Found:\n" + _existingTimelineEntity);
        }
        // Checks license_v1: 8 columns and one index on item_id.
        final HashMap<String, TableInfo.Column> _columnsLicenseEntity = new HashMap<String, TableInfo.Column>(8);
        _columnsLicenseEntity.put("license_id", new TableInfo.Column("license_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLicenseEntity.put("item_id", new TableInfo.Column("item_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLicenseEntity.put("content_id", new TableInfo.Column("content_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLicenseEntity.put("service_id", new TableInfo.Column("service_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLicenseEntity.put("start_date0", new TableInfo.Column("start_date0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLicenseEntity.put("start_date1", new TableInfo.Column("start_date1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLicenseEntity.put("end_date0", new TableInfo.Column("end_date0", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLicenseEntity.put("end_date1", new TableInfo.Column("end_date1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLicenseEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLicenseEntity = new HashSet<TableInfo.Index>(1);
        _indicesLicenseEntity.add(new TableInfo.Index("license_itemid_index", false, Arrays.asList("item_id")));
        final TableInfo _infoLicenseEntity = new TableInfo("license_v1", _columnsLicenseEntity, _foreignKeysLicenseEntity, _indicesLicenseEntity);
        final TableInfo _existingLicenseEntity = TableInfo.read(_db, "license_v1");
        if (! _infoLicenseEntity.equals(_existingLicenseEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "license_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity).\n"
                  + " Expected:\n" + _infoLicenseEntity + "\n"
                  + " Found:\n" + _existingLicenseEntity);
        }
        // Checks notification_v1: 18 columns and no indices, with _id as the autoincrement key.
        final HashMap<String, TableInfo.Column> _columnsNotificationEntity = new HashMap<String, TableInfo.Column>(18);
        _columnsNotificationEntity.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("is_new", new TableInfo.Column("is_new", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("free_text", new TableInfo.Column("free_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("start_date", new TableInfo.Column("start_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("end_date", new TableInfo.Column("end_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("opo_id", new TableInfo.Column("opo_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("kpp_serial_id", new TableInfo.Column("kpp_serial_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("push_version", new TableInfo.Column("push_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("push_kind", new TableInfo.Column("push_kind", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("server_notification_id", new TableInfo.Column("server_notification_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationEntity.put("server_kind", new TableInfo.Column("server_kind", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificationEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificationEntity = new TableInfo("notification_v1", _columnsNotificationEntity, _foreignKeysNotificationEntity, _indicesNotificationEntity);
        final TableInfo _existingNotificationEntity = TableInfo.read(_db, "notification_v1");
        if (! _infoNotificationEntity.equals(_existingNotificationEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "notification_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.NotificationEntity).\n"
                  + " Expected:\n" + _infoNotificationEntity + "\n"
                  + " Found:\n" + _existingNotificationEntity);
        }
        // Checks reading_deadline_notice_v1: three columns and one index on item_id.
        final HashMap<String, TableInfo.Column> _columnsReadingDeadlineNoticeEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsReadingDeadlineNoticeEntity.put("notice_id", new TableInfo.Column("notice_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingDeadlineNoticeEntity.put("item_id", new TableInfo.Column("item_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingDeadlineNoticeEntity.put("is_new", new TableInfo.Column("is_new", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadingDeadlineNoticeEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadingDeadlineNoticeEntity = new HashSet<TableInfo.Index>(1);
        _indicesReadingDeadlineNoticeEntity.add(new TableInfo.Index("reading_deadline_notice_itemid_index", false, Arrays.asList("item_id")));
        final TableInfo _infoReadingDeadlineNoticeEntity = new TableInfo("reading_deadline_notice_v1", _columnsReadingDeadlineNoticeEntity, _foreignKeysReadingDeadlineNoticeEntity, _indicesReadingDeadlineNoticeEntity);
        final TableInfo _existingReadingDeadlineNoticeEntity = TableInfo.read(_db, "reading_deadline_notice_v1");
        if (! _infoReadingDeadlineNoticeEntity.equals(_existingReadingDeadlineNoticeEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "reading_deadline_notice_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReadingDeadlineNoticeEntity).\n"
                  + " Expected:\n" + _infoReadingDeadlineNoticeEntity + "\n"
                  + " Found:\n" + _existingReadingDeadlineNoticeEntity);
        }
        // Checks read_end_pos_v1: 11 columns, where current_pos must read back as BLOB and file_id
        // must be indexed.
        final HashMap<String, TableInfo.Column> _columnsReadEndPosEntity = new HashMap<String, TableInfo.Column>(11);
        _columnsReadEndPosEntity.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadEndPosEntity.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadEndPosEntity.put("current_pos", new TableInfo.Column("current_pos", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadEndPosEntity.put("update_time", new TableInfo.Column("update_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadEndPosEntity.put("file_id", new TableInfo.Column("file_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadEndPosEntity.put("finish_flg", new TableInfo.Column("finish_flg", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadEndPosEntity.put("store_service_id", new TableInfo.Column("store_service_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadEndPosEntity.put("use_flg", new TableInfo.Column("use_flg", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadEndPosEntity.put("read_percent", new TableInfo.Column("read_percent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadEndPosEntity.put("read_page", new TableInfo.Column("read_page", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadEndPosEntity.put("total_page", new TableInfo.Column("total_page", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadEndPosEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadEndPosEntity = new HashSet<TableInfo.Index>(1);
        _indicesReadEndPosEntity.add(new TableInfo.Index("read_end_pos_fileid_index", false, Arrays.asList("file_id")));
        final TableInfo _infoReadEndPosEntity = new TableInfo("read_end_pos_v1", _columnsReadEndPosEntity, _foreignKeysReadEndPosEntity, _indicesReadEndPosEntity);
        final TableInfo _existingReadEndPosEntity = TableInfo.read(_db, "read_end_pos_v1");
        if (! _infoReadEndPosEntity.equals(_existingReadEndPosEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "read_end_pos_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReadEndPosEntity).\n"
                  + " Expected:\n" + _infoReadEndPosEntity + "\n"
                  + " Found:\n" + _existingReadEndPosEntity);
        }
        // Checks download_list_v1: 15 columns and two separate indices, one on item_id and one on
        // file_id.
        final HashMap<String, TableInfo.Column> _columnsDownloadListEntity = new HashMap<String, TableInfo.Column>(15);
        _columnsDownloadListEntity.put("downloadlist_id", new TableInfo.Column("downloadlist_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadListEntity.put("products_id", new TableInfo.Column("products_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadListEntity.put("division_id", new TableInfo.Column("division_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadListEntity.put("err_code", new TableInfo.Column("err_code", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadListEntity.put("dl_progress", new TableInfo.Column("dl_progress", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadListEntity.put("dl_status", new TableInfo.Column("dl_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadListEntity.put("title_name", new TableInfo.Column("title_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadListEntity.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadListEntity.put("file_size", new TableInfo.Column("file_size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadListEntity.put("item_id", new TableInfo.Column("item_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadListEntity.put("list_type", new TableInfo.Column("list_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadListEntity.put("download_complete_time", new TableInfo.Column("download_complete_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadListEntity.put("download_order", new TableInfo.Column("download_order", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadListEntity.put("file_id", new TableInfo.Column("file_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadListEntity.put("ex_msg", new TableInfo.Column("ex_msg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadListEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadListEntity = new HashSet<TableInfo.Index>(2);
        _indicesDownloadListEntity.add(new TableInfo.Index("download_list_itemid_index", false, Arrays.asList("item_id")));
        _indicesDownloadListEntity.add(new TableInfo.Index("download_list_fileid_index", false, Arrays.asList("file_id")));
        final TableInfo _infoDownloadListEntity = new TableInfo("download_list_v1", _columnsDownloadListEntity, _foreignKeysDownloadListEntity, _indicesDownloadListEntity);
        final TableInfo _existingDownloadListEntity = TableInfo.read(_db, "download_list_v1");
        if (! _infoDownloadListEntity.equals(_existingDownloadListEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "download_list_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DownloadListEntity).\n"
                  + " Expected:\n" + _infoDownloadListEntity + "\n"
                  + " Found:\n" + _existingDownloadListEntity);
        }
        // Checks browse_history_v2 under its _v2 name: seven columns and an index on aid.
        final HashMap<String, TableInfo.Column> _columnsBrowseHistoryEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsBrowseHistoryEntity.put("browse_history_id", new TableInfo.Column("browse_history_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBrowseHistoryEntity.put("aid", new TableInfo.Column("aid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBrowseHistoryEntity.put("play_start_datetime", new TableInfo.Column("play_start_datetime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBrowseHistoryEntity.put("play_end_datetime", new TableInfo.Column("play_end_datetime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBrowseHistoryEntity.put("finish_flag", new TableInfo.Column("finish_flag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBrowseHistoryEntity.put("file_type", new TableInfo.Column("file_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBrowseHistoryEntity.put("store_service_id", new TableInfo.Column("store_service_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBrowseHistoryEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBrowseHistoryEntity = new HashSet<TableInfo.Index>(1);
        _indicesBrowseHistoryEntity.add(new TableInfo.Index("browse_history_aid_index", false, Arrays.asList("aid")));
        final TableInfo _infoBrowseHistoryEntity = new TableInfo("browse_history_v2", _columnsBrowseHistoryEntity, _foreignKeysBrowseHistoryEntity, _indicesBrowseHistoryEntity);
        final TableInfo _existingBrowseHistoryEntity = TableInfo.read(_db, "browse_history_v2");
        if (! _infoBrowseHistoryEntity.equals(_existingBrowseHistoryEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "browse_history_v2(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.BrowseHistoryEntity).\n"
                  + " Expected:\n" + _infoBrowseHistoryEntity + "\n"
                  + " Found:\n" + _existingBrowseHistoryEntity);
        }
        // Checks sale_v1: 12 columns and an index on aid.
        final HashMap<String, TableInfo.Column> _columnsSaleEntity = new HashMap<String, TableInfo.Column>(12);
        _columnsSaleEntity.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleEntity.put("aid", new TableInfo.Column("aid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleEntity.put("collection_id", new TableInfo.Column("collection_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleEntity.put("contents_name", new TableInfo.Column("contents_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleEntity.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleEntity.put("price", new TableInfo.Column("price", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleEntity.put("discounted_price", new TableInfo.Column("discounted_price", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleEntity.put("discount_rate", new TableInfo.Column("discount_rate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleEntity.put("start_date", new TableInfo.Column("start_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleEntity.put("end_date", new TableInfo.Column("end_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleEntity.put("is_new", new TableInfo.Column("is_new", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSaleEntity.put("create_date", new TableInfo.Column("create_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSaleEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSaleEntity = new HashSet<TableInfo.Index>(1);
        _indicesSaleEntity.add(new TableInfo.Index("sale_aid_index", false, Arrays.asList("aid")));
        final TableInfo _infoSaleEntity = new TableInfo("sale_v1", _columnsSaleEntity, _foreignKeysSaleEntity, _indicesSaleEntity);
        final TableInfo _existingSaleEntity = TableInfo.read(_db, "sale_v1");
        if (! _infoSaleEntity.equals(_existingSaleEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "sale_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SaleEntity).\n"
                  + " Expected:\n" + _infoSaleEntity + "\n"
                  + " Found:\n" + _existingSaleEntity);
        }
        // Checks search_history_v1: five columns and no indices, with is_valid expected as TEXT.
        final HashMap<String, TableInfo.Column> _columnsSearchHistoryEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsSearchHistoryEntity.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchHistoryEntity.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchHistoryEntity.put("keyword", new TableInfo.Column("keyword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchHistoryEntity.put("is_valid", new TableInfo.Column("is_valid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchHistoryEntity.put("create_date", new TableInfo.Column("create_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistoryEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistoryEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchHistoryEntity = new TableInfo("search_history_v1", _columnsSearchHistoryEntity, _foreignKeysSearchHistoryEntity, _indicesSearchHistoryEntity);
        final TableInfo _existingSearchHistoryEntity = TableInfo.read(_db, "search_history_v1");
        if (! _infoSearchHistoryEntity.equals(_existingSearchHistoryEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "search_history_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.SearchHistoryEntity).\n"
                  + " Expected:\n" + _infoSearchHistoryEntity + "\n"
                  + " Found:\n" + _existingSearchHistoryEntity);
        }
        // Only aid is NOT NULL in item_retry_v1, and it is the key. The two retry columns are
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsItemRetryEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsItemRetryEntity.put("aid", new TableInfo.Column("aid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemRetryEntity.put("item_read_type_retry", new TableInfo.Column("item_read_type_retry", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemRetryEntity.put("browse_start_time_retry", new TableInfo.Column("browse_start_time_retry", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemRetryEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemRetryEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemRetryEntity = new TableInfo("item_retry_v1", _columnsItemRetryEntity, _foreignKeysItemRetryEntity, _indicesItemRetryEntity);
        final TableInfo _existingItemRetryEntity = TableInfo.read(_db, "item_retry_v1");
        if (! _infoItemRetryEntity.equals(_existingItemRetryEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "item_retry_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemRetryEntity).\n"
                  + " Expected:\n" + _infoItemRetryEntity + "\n"
                  + " Found:\n" + _existingItemRetryEntity);
        }
        // Composite key check: directory_id is at position 1 and category_id at position 2, both
        // NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsDirectoryCategoryRelationEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsDirectoryCategoryRelationEntity.put("directory_id", new TableInfo.Column("directory_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryCategoryRelationEntity.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDirectoryCategoryRelationEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDirectoryCategoryRelationEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDirectoryCategoryRelationEntity = new TableInfo("directory_category_relation_v1", _columnsDirectoryCategoryRelationEntity, _foreignKeysDirectoryCategoryRelationEntity, _indicesDirectoryCategoryRelationEntity);
        final TableInfo _existingDirectoryCategoryRelationEntity = TableInfo.read(_db, "directory_category_relation_v1");
        if (! _infoDirectoryCategoryRelationEntity.equals(_existingDirectoryCategoryRelationEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "directory_category_relation_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DirectoryCategoryRelationEntity).\n"
                  + " Expected:\n" + _infoDirectoryCategoryRelationEntity + "\n"
                  + " Found:\n" + _existingDirectoryCategoryRelationEntity);
        }
        // directory_id and keyword form the key at positions 1 and 2. keyword_kind is required but
        // sits outside the key with position 0.
        final HashMap<String, TableInfo.Column> _columnsDirectoryKeywordRelationEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsDirectoryKeywordRelationEntity.put("directory_id", new TableInfo.Column("directory_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryKeywordRelationEntity.put("keyword", new TableInfo.Column("keyword", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectoryKeywordRelationEntity.put("keyword_kind", new TableInfo.Column("keyword_kind", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDirectoryKeywordRelationEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDirectoryKeywordRelationEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDirectoryKeywordRelationEntity = new TableInfo("directory_keyword_relation_v1", _columnsDirectoryKeywordRelationEntity, _foreignKeysDirectoryKeywordRelationEntity, _indicesDirectoryKeywordRelationEntity);
        final TableInfo _existingDirectoryKeywordRelationEntity = TableInfo.read(_db, "directory_keyword_relation_v1");
        if (! _infoDirectoryKeywordRelationEntity.equals(_existingDirectoryKeywordRelationEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "directory_keyword_relation_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DirectoryKeywordRelationEntity).\n"
                  + " Expected:\n" + _infoDirectoryKeywordRelationEntity + "\n"
                  + " Found:\n" + _existingDirectoryKeywordRelationEntity);
        }
        // Checks annotations_v1, the last table: 12 columns, books_db_id defaulting to "0", and an
        // index on file_id. The entity class in the message is AnnotationEntity.
        final HashMap<String, TableInfo.Column> _columnsAnnotationsEntity = new HashMap<String, TableInfo.Column>(12);
        _columnsAnnotationsEntity.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnotationsEntity.put("markuptitle", new TableInfo.Column("markuptitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnotationsEntity.put("anno_type", new TableInfo.Column("anno_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnotationsEntity.put("begin_pos", new TableInfo.Column("begin_pos", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnotationsEntity.put("end_pos", new TableInfo.Column("end_pos", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnotationsEntity.put("created", new TableInfo.Column("created", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnotationsEntity.put("updated", new TableInfo.Column("updated", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnotationsEntity.put("bookpath", new TableInfo.Column("bookpath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnotationsEntity.put("books_db_id", new TableInfo.Column("books_db_id", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnotationsEntity.put("file_id", new TableInfo.Column("file_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnotationsEntity.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnotationsEntity.put("sync_flg", new TableInfo.Column("sync_flg", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnnotationsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnnotationsEntity = new HashSet<TableInfo.Index>(1);
        _indicesAnnotationsEntity.add(new TableInfo.Index("annotations_fileid_index", false, Arrays.asList("file_id")));
        final TableInfo _infoAnnotationsEntity = new TableInfo("annotations_v1", _columnsAnnotationsEntity, _foreignKeysAnnotationsEntity, _indicesAnnotationsEntity);
        final TableInfo _existingAnnotationsEntity = TableInfo.read(_db, "annotations_v1");
        if (! _infoAnnotationsEntity.equals(_existingAnnotationsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "annotations_v1(com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.AnnotationEntity).\n"
                  + " Expected:\n" + _infoAnnotationsEntity + "\n"
                  + " Found:\n" + _existingAnnotationsEntity);
        }
        // Reached only when all 21 tables matched. A null message marks success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "02462b2ed74a218f66a3c96a8ececb79", "ba0d50d52723eb93a0bec9991bc7dbc7");
    // The helper configuration takes the context and database file name from Room's configuration
    // and attaches the RoomOpenHelper callback, so opening the file goes through the delegate
    // above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the caller's Room configuration, so the SQLite implementation is
    // chosen outside this class. The helper is returned unopened and opens on its first
    // getWritableDatabase or getReadableDatabase call.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Builds the tracker Room uses to notify observers, such as LiveData or Flow queries, when
   * tables change. The tracker knows only the names listed here, so observing a table missing from
   * the list is rejected.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no database views that
    // would map onto other tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The 21 names here match the tables in createAllTables one for one. A new entity table must
    // be added here, or writes to it will not invalidate queries that read it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "directory_title_relation_v1","star_v1","wishlist_v1","directory_v1","title_v1","item_v1","category_v1","directory_update_v1","timeline_v1","license_v1","notification_v1","reading_deadline_notice_v1","read_end_pos_v1","download_list_v1","browse_history_v2","sale_v1","search_history_v1","item_retry_v1","directory_category_relation_v1","directory_keyword_relation_v1","annotations_v1");
  }

  /**
   * Deletes every row from all 21 tables but keeps the schema and room_master_table. It has to run
   * off the main thread, and it finishes by compacting the file. AUTOINCREMENT counters are kept,
   * so after clearing, the next timeline_v1 row gets the next id after the old maximum rather than
   * 1.
   */
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and VACUUM can take a long time.
    super.assertNotMainThread();
    // Gets the writable connection through the open helper, which opens the database and runs
    // create or migrate first if it is not open yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The deletes share one transaction, so either every table is emptied or, if any statement
      // throws, none of them is.
      super.beginTransaction();
      // Order does not matter here because no table declares foreign keys, so no delete can be
      // blocked by rows in another table.
      _db.execSQL("DELETE FROM `directory_title_relation_v1`");
      _db.execSQL("DELETE FROM `star_v1`");
      _db.execSQL("DELETE FROM `wishlist_v1`");
      _db.execSQL("DELETE FROM `directory_v1`");
      _db.execSQL("DELETE FROM `title_v1`");
      _db.execSQL("DELETE FROM `item_v1`");
      _db.execSQL("DELETE FROM `category_v1`");
      _db.execSQL("DELETE FROM `directory_update_v1`");
      _db.execSQL("DELETE FROM `timeline_v1`");
      _db.execSQL("DELETE FROM `license_v1`");
      _db.execSQL("DELETE FROM `notification_v1`");
      _db.execSQL("DELETE FROM `reading_deadline_notice_v1`");
      _db.execSQL("DELETE FROM `read_end_pos_v1`");
      _db.execSQL("DELETE FROM `download_list_v1`");
      _db.execSQL("DELETE FROM `browse_history_v2`");
      _db.execSQL("DELETE FROM `sale_v1`");
      _db.execSQL("DELETE FROM `search_history_v1`");
      _db.execSQL("DELETE FROM `item_retry_v1`");
      _db.execSQL("DELETE FROM `directory_category_relation_v1`");
      _db.execSQL("DELETE FROM `directory_keyword_relation_v1`");
      _db.execSQL("DELETE FROM `annotations_v1`");
      // Marking success commits the deletes when endTransaction runs. Without this call the
      // finally block would roll all of them back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in the finally block, so a failed delete still releases it. The
      // rollback then happens here and the exception continues to the caller after the cleanup
      // steps.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller opened an outer transaction before
      // calling this method, the connection is still in one after endTransaction, and this check
      // skips the VACUUM.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns one DAO shared by all callers of this database instance, building it on first use with
   * double-checked locking. The first check avoids taking the lock once the DAO exists. The second
   * check, inside the lock, stops two threads that both saw null from creating two instances.
   */
  @Override
  public Dao getLismoBookStoreDao() {
    if (_dao != null) {
      return _dao;
    } else {
      synchronized(this) {
        // Re-checked under the lock because another thread may have created the DAO after the
        // unlocked check.
        if(_dao == null) {
          // The DAO gets this database as its argument, so all its queries run through this
          // instance's open helper and invalidation tracker.
          _dao = new Dao_Impl(this);
        }
        return _dao;
      }
    }
  }
}
