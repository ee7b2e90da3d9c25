/*
 * Room migration from version 9 to 10; it runs OldMigrationUtil.upgradeDBVersion10, the same call
 * Migration8to10 makes from version 8.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * リスモ書店データベースマイグレーション処理のバージョン9からバージョン10への差分
 */
class Migration9to10 : Migration(9, 10) {
    override fun migrate(db: SupportSQLiteDatabase) {
        OldMigrationUtil.upgradeDBVersion10(db)
    }
}
