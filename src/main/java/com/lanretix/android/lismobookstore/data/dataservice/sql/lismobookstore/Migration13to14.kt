/*
 * Room step from schema 13 to 14, with all SQL delegated to OldMigrationUtil.upgradeDBVersion14.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration13to14 : Migration(13, 14) {

    override fun migrate(db: SupportSQLiteDatabase) {
        OldMigrationUtil.upgradeDBVersion14(db)
    }
}
