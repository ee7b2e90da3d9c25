/*
 * Room step from schema 14 to 15, with all SQL delegated to OldMigrationUtil.upgradeDBVersion15.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration14to15 : Migration(14, 15) {

    override fun migrate(db: SupportSQLiteDatabase) {
        OldMigrationUtil.upgradeDBVersion15(db)
    }
}
