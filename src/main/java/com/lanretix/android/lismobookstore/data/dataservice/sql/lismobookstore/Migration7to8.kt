/*
 * Room migration from schema version 7 to 8; all the work is handed to
 * OldMigrationUtil.createNewTableDBVersion8 on the given database.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * リスモ書店データベースマイグレーション処理のバージョン7からバージョン8への差分
 */
class Migration7to8 : Migration(7, 8) {
    override fun migrate(db: SupportSQLiteDatabase) {
        OldMigrationUtil.createNewTableDBVersion8(db)
    }
}
