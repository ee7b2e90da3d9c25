package app.model

import app.model2.DownloadId
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DownloadListEntity

/**
 * ダウンロードマネージャの1件（download_list_v1 の行）
 *
 * aid is the content id, the first 20 characters of the file id (as AId builds it from a FileId);
 * a shorter file id is kept whole.
 */
data class DownloadItem(
    val downloadId: DownloadId,
    val itemId: Long,
    val aid: String,
    val state: DownloadState,
    val progress: Int,
    val errorCode: Int,
    val titleName: String,
    val author: String,
    val fileSize: Long,
    val content: Content
) {
    constructor(entity: DownloadListEntity) : this(
        DownloadId(entity.downloadId ?: 0),
        entity.itemId ?: -1L,
        (entity.fileId ?: "").take(AID_LENGTH),
        DownloadState.fromValue(entity.dlStatus ?: 0),
        entity.dlProgress ?: 0,
        entity.errCode ?: 0,
        entity.titleName ?: "",
        entity.author ?: "",
        entity.fileSize ?: 0L,
        Content(entity.fileId ?: "")
    )

    /**
     * The book file being fetched. The file names of a content start with its content id, so
     * prefix picks out every file of the content.
     */
    data class Content(val fileId: String) {
        val prefix: String
            get() = fileId.take(AID_LENGTH)
    }

    /**
     * dl_status of download_list_v1 (see DownloadListEntity.DL_STATUS_*).
     */
    enum class DownloadState(val value: Int) {
        /** ダウンロード待ち */
        WAIT(0),

        /** ダウンロード中 */
        DOWNLOAD(1),

        /** ダウンロード失敗 */
        ERROR(2),

        /** Wi-Fi 接続待ち */
        WIFI_WAIT(3),

        /** リトライ待ち */
        RETRY(4),

        /** ダウンロード対象でない */
        NORMAL(5);

        fun isFailed(): Boolean = this == ERROR

        companion object {
            /**
             * An unknown value gives NORMAL.
             */
            fun fromValue(value: Int): DownloadState = values().find { it.value == value } ?: NORMAL
        }
    }

    companion object {
        /** Length of a content id (aid) at the start of a file id. */
        const val AID_LENGTH = 20
    }
}
