/*
 * Upgrades a schema-6 database directly to 13. After the version-8 tables are created, item_v1,
 * download_list_v1 and title_v1 are each rebuilt through updateColumn using a temporary table
 * name. Several tables are then emptied, the default directory is renamed, and the shared
 * upgradeDBVersion13 step runs last.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration6to13 : Migration(6, 13) {

    override fun migrate(db: SupportSQLiteDatabase) {
        val migrationUtil = OldMigrationUtil

        migrationUtil.createNewTableDBVersion8(db)

        //item_v1
        val itemColumnList = migrationUtil.getDBVer6ItemColumnSql().toString()
        val itemCreateTableSql = migrationUtil.getItemCreateSql().toString()

        migrationUtil.updateColumn(
            db,
            itemCreateTableSql,
            "item_v1",
            "tmp_item_v1",
            itemColumnList,
            itemColumnList
        )

        //download_list_v1
        val downloadListColumnList = migrationUtil.getDBVer6DownloadListColumnSql().toString()
        val downloadListCreateTableSql = migrationUtil.getDownloadListCreateSql().toString()

        migrationUtil.updateColumn(
            db,
            downloadListCreateTableSql,
            "download_list_v1",
            "tmp_download_list_v1",
            downloadListColumnList,
            downloadListColumnList
        )

        //データをクリアします
        db.execSQL("delete from download_list_v1")

        //title_v1
        val titleTmpColumnListSql = migrationUtil.getDBVer6TitleColumnSql().toString()
        val createTitleTableSql = migrationUtil.getTitleCreateSql().toString()

        migrationUtil.updateColumn(
            db,
            createTitleTableSql,
            "title_v1",
            "tmp_title_v1",
            titleTmpColumnListSql,
            titleTmpColumnListSql
        )

        // This index is created without IF NOT EXISTS, so it fails if directoryid_index already
        // exists; because it runs after the title_v1 rebuild, the index belongs to the rebuilt
        // table.
        db.execSQL("create index directoryid_index on title_v1(directory_id)")

        // ユーザーフォルダのデフォルトフォルダ名変更
        db.execSQL("update directory_v1 set directory_name='履歴' where directory_id=1;")

        //データをクリアします
        db.execSQL("delete from browse_history_v2")

        db.execSQL("delete from topics_v1")

        db.execSQL("delete from delivery_sample_v1")

        // Runs the same step as Migration12to13, but passes 6 instead of 12 as the second
        // argument.
        migrationUtil.upgradeDBVersion13(db, 6)

    }
}
