package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.model.ReproPushInfoId

class Entities {

    // ライセンステーブル
    @Entity(
        tableName = LicenseEntity.TABLE_NAME,
        indices = [Index(
            value = [LicenseEntity.COLUMN_ITEM_ID],
            name = LicenseEntity.INDEX_ITEM_ID,
            unique = false
        )]
    )
    /**
     * The item_id index is not unique, so one title can have several license rows. A null
     * licenseId lets Room generate the key.
     */
    data class LicenseEntity(
        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = COLUMN_LICENSE_ID) val licenseId: Int?,  // ライセンスID
        @ColumnInfo(name = COLUMN_ITEM_ID) val itemId: Int?,  // タイトルID
        @ColumnInfo(name = COLUMN_CONTENT_ID) val contentId: String?,  // コンテンツID
        @ColumnInfo(name = COLUMN_SERVICE_ID) val serviceId: String?,  // サービスID
        @ColumnInfo(name = COLUMN_START_DATE0) val startDate0: String?,  // 開始日時0
        @ColumnInfo(name = COLUMN_START_DATE1) val startDate1: String?,  // 開始日時1
        @ColumnInfo(name = COLUMN_END_DATE0) val endDate0: String?,  // 有効期限0
        @ColumnInfo(name = COLUMN_END_DATE1) val endDate1: String?  // 有効期限1
    ) {
        companion object {
            // テーブル名
            const val TABLE_NAME = "license_v1"

            // テーブルカラム名
            const val COLUMN_ROW_ID = "rowid"
            const val COLUMN_LICENSE_ID = "license_id"
            const val COLUMN_ITEM_ID = "item_id"
            const val COLUMN_CONTENT_ID = "content_id"
            const val COLUMN_SERVICE_ID = "service_id"
            const val COLUMN_START_DATE0 = "start_date0"
            const val COLUMN_START_DATE1 = "start_date1"
            const val COLUMN_END_DATE0 = "end_date0"
            const val COLUMN_END_DATE1 = "end_date1"

            // インデックス名
            const val INDEX_ITEM_ID = "license_itemid_index"   // タイトルIDインデックス
        }

        /**
         * Prints each start date next to its end date (0 then 1), not in column order.
         */
        override fun toString(): String {
            return "License [licenseId=$licenseId, itemId=$itemId, contentId=$contentId, serviceId=$serviceId, startDate0=$startDate0, endDate0=$endDate0, startDate1=$startDate1, endDate1=$endDate1]"
        }
    }

    @Entity(
        tableName = NotificationEntity.TABLE_NAME
    )
    data class NotificationEntity(
        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = NOTIFICATION_ID) val id: Int?,  // 受信番号
        @ColumnInfo(name = DATE) var date: String?,  // 受信日時
        @ColumnInfo(name = "title") var title: String?,  // Title
        @ColumnInfo(name = "body") var body: String?,  // Body
        @ColumnInfo(name = "is_new") var isNew: Int?,  // is_new
        @ColumnInfo(name = "free_text") var freeText: String? = null,  // free_text
        @ColumnInfo(name = "user_id") var userId: String?,  // user_id
        @ColumnInfo(name = "url") var url: String?,  // url
        @ColumnInfo(name = "start_date") var startDate: String?,  // start_date
        @ColumnInfo(name = "end_date") var endDate: String?,  // end_date
        @ColumnInfo(name = "opo_id") var opoId: String?,  // opo_id
        @ColumnInfo(name = "image_url") var imageUrl: String?,  // image_url
        @ColumnInfo(name = "content") var content: String?,  // content
        @ColumnInfo(name = "kpp_serial_id") var kppSerialId: String?,  //kpp_serial_id
        @ColumnInfo(name = "push_version") var pushVersion: String?,  //push_version
        @ColumnInfo(name = "push_kind") var pushKind: String?,  //push_kind
        @ColumnInfo(name = COLUMN_SERVER_NOTIFICATION_ID) var serverNotificationId: String?,  //server_notification_id
        @ColumnInfo(name = COLUMN_SERVER_KIND) var serverKind: String?  //server_kind
    ) {
        companion object {
            // テーブル名
            const val TABLE_NAME = "notification_v1"

            // テーブルカラム名
            const val NOTIFICATION_ID = "_id"
            const val DATE = "date"
            const val COLUMN_SERVER_NOTIFICATION_ID = "server_notification_id"
            const val COLUMN_SERVER_KIND = "server_kind"
            /**
             * Values stored in is_new. An unread row holds 1 and a read row holds 0, the reverse
             * of what isAlreadyRead suggests.
             */
            const val UNREAD = 1
            const val READING = 0
            /**
             * 72 hours in milliseconds (72 × 60 × 60 × 1000 = 259,200,000). The product still fits
             * in an Int before toLong().
             */
            const val NEWLY_TIME_MILLI_SEC = (72 * 60 * 60 * 1000).toLong()
            const val FCM = "FCM"
            const val REPRO = "REPRO"
        }

        /**
         * Builds a REPRO row. The null id lets Room generate _id on insert. The push info id is
         * stored as text in server_notification_id, and read state is mapped onto is_new.
         */
        constructor(
            receivedTime: String?, rprTitle: String?,
            rprBody: String?, isAlreadyRead: Boolean, rprUrl: String?, rprPicture: String?,
            reproPushInfoId: ReproPushInfoId
        ) : this(
            null, receivedTime, rprTitle, rprBody,
            if (isAlreadyRead) READING else UNREAD, null, null, rprUrl,
            null, null, null, rprPicture, null,
            null, null, null, "${reproPushInfoId.value}", REPRO
        )

        /**
         * Builds an FCM row. The id parameter goes to server_notification_id, not to the primary
         * key _id, which stays null for Room to generate.
         */
        constructor(
            id: String, receivedTime: String?,
            title: String?, body: String?, isAlreadyRead: Boolean,
            url: String?, endDate: String?
        ) : this(
            null, receivedTime, title,
            body, if (isAlreadyRead) READING else UNREAD, null, null,
            url, null, endDate, null, null, null, null,
            null, null, id, FCM
        )
    }

}
