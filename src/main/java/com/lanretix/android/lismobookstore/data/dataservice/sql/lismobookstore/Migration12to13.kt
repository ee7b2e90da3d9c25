/*
 * Room step from 12 to 13 via upgradeDBVersion13, passing 12 where Migration6to13 passes 6.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal class Migration12to13 : Migration(12, 13) {

    override fun migrate(db: SupportSQLiteDatabase) {
        OldMigrationUtil.upgradeDBVersion13(db, 12)
    }
}
