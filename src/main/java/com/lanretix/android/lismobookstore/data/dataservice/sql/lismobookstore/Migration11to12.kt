/*
 * Room step from schema 11 to 12, with all SQL delegated to OldMigrationUtil.upgradeDBVersion12.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal class Migration11to12 : Migration(11, 12) {

    override fun migrate(db: SupportSQLiteDatabase) {
        OldMigrationUtil.upgradeDBVersion12(db)
    }
}
