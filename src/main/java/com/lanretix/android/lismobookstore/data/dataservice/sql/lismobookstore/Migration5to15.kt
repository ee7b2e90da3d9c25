/*
 * Upgrades a schema-5 database straight to 15: it creates tables through OldMigrationUtil first,
 * then drops the legacy tables and views.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration5to15 : Migration(5, 15) {

    override fun migrate(db: SupportSQLiteDatabase) {
        val migrationUtil = OldMigrationUtil

        migrationUtil.createNewTableDBVersion8(db)
        migrationUtil.createNewTable(db)

        // Plain DROP without IF EXISTS aborts the migration if any of these objects is missing.
        db.execSQL("DROP TABLE title")
        db.execSQL("DROP TABLE item")
        db.execSQL("DROP TABLE browse_history")
        db.execSQL("DROP TABLE recommend")
        db.execSQL("DROP TABLE downloadlist")
        db.execSQL("drop view viewtitle")
        db.execSQL("drop view viewItem")
    }
}
