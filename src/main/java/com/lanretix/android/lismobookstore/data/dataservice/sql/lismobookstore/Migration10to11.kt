/*
 * Room step from schema 10 to 11, with all SQL delegated to OldMigrationUtil.upgradeDBVersion11.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal class Migration10to11 : Migration(10, 11) {

    override fun migrate(db: SupportSQLiteDatabase) {
        OldMigrationUtil.upgradeDBVersion11(db)
    }
}
