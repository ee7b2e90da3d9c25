/*
 * Room migration that jumps straight from version 8 to 10, running the same
 * OldMigrationUtil.upgradeDBVersion10 step that Migration9to10 runs.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * リスモ書店データベースマイグレーション処理のバージョン8からバージョン10への差分
 */
class Migration8to10 : Migration(8, 10) {
    override fun migrate(db: SupportSQLiteDatabase) {
        OldMigrationUtil.upgradeDBVersion10(db)
    }
}
