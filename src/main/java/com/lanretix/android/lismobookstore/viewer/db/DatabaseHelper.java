package com.lanretix.android.lismobookstore.viewer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

/**
 * Plain SQLite access to the reader's database file "lismobookviewer.db", which Room also opens as
 * ViewerDatabase (version 2). Whichever of the two opens a missing file first creates it: this
 * helper creates the same tables and indexes as Room does (Room then adds its identity table on its
 * own first open), and upgrades version 1 the way Room's migration 1 to 2 does.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "lismobookviewer.db";
    private static final int DATABASE_VERSION = 2;

    private static DatabaseHelper sInstance;

    private DatabaseHelper(@NonNull Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `read_end_pos_v1` (`_id` INTEGER, `path` TEXT, `current_pos` BLOB, `update_time` INTEGER, `file_id` TEXT, `finish_flg` INTEGER, `store_service_id` TEXT, `use_flg` INTEGER, `read_percent` INTEGER, `read_page` INTEGER, `total_page` INTEGER, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `read_end_pos_fileid_index` ON `read_end_pos_v1` (`file_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `annotations_v1` (`_id` INTEGER, `markuptitle` TEXT, `anno_type` INTEGER, `begin_pos` BLOB, `end_pos` BLOB, `created` INTEGER, `updated` INTEGER, `bookpath` TEXT, `books_db_id` INTEGER DEFAULT 0, `file_id` TEXT, `status` INTEGER, `sync_flg` INTEGER, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `annotations_fileid_index` ON `annotations_v1` (`file_id`)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE read_end_pos_v1 ADD COLUMN read_percent INTEGER;");
            db.execSQL("ALTER TABLE read_end_pos_v1 ADD COLUMN read_page INTEGER;");
            db.execSQL("ALTER TABLE read_end_pos_v1 ADD COLUMN total_page INTEGER;");
            db.execSQL("create index IF NOT EXISTS read_end_pos_fileid_index on read_end_pos_v1(file_id)");
            db.execSQL("create index IF NOT EXISTS annotations_fileid_index on annotations_v1(file_id)");
        }
    }
}
