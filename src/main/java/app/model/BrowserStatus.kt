package app.model

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TimelineEntity
import java.util.Calendar

/**
 * タイムラインの1件（端末で発生した閲覧・ダウンロードの履歴）
 *
 * An entry the app itself adds to timeline_v1 when a book is read or downloaded. The codes of the
 * enums below are the values stored in the table's integer columns (kind, kind_detail,
 * reading_status, download_status, read_on_browser).
 *
 * @property aid 本のAID
 * @property kind 種類（閲覧履歴・ダウンロード履歴など）
 * @property readingStatus 閲覧状態（閲覧履歴のみ）
 * @property downloadStatus ダウンロード状態（ダウンロード履歴のみ）
 * @property readOnBrowser ビューアで読んだか、ブラウザで読んだか
 * @property collectionId シリーズID（分かっている場合のみ）
 */
class BrowserStatus private constructor(
    val aid: String,
    val kind: TimelineKind,
    val readingStatus: ReadingStatus?,
    val readingPage: Int,
    val readingPageReflow: Int,
    val readingPageFixed: Int,
    val downloadStatus: DownloadStatus?,
    val readOnBrowser: ReadOnBrowserStatus,
    val collectionId: String? = null
) {
    /**
     * ダウンロード履歴
     */
    constructor(aid: String, downloadStatus: DownloadStatus) : this(
        aid, TimelineKind.DownloadHistory, null, 0, 0, 0, downloadStatus, ReadOnBrowserStatus.Viewer
    )

    /**
     * 閲覧履歴. The three page values are stored as they are given (total page, reflow and fixed
     * positions).
     */
    constructor(
        aid: String,
        readingStatus: ReadingStatus,
        readingPage: Int,
        readingPageReflow: Int,
        readingPageFixed: Int,
        readOnBrowser: ReadOnBrowserStatus
    ) : this(
        aid, TimelineKind.ReadingHistory, readingStatus, readingPage, readingPageReflow, readingPageFixed, null, readOnBrowser
    )

    /**
     * タイムラインの種類（kind列）
     */
    enum class TimelineKind(val value: Int) {
        Announce(0),
        PurchaseHistory(1),
        ReadingHistory(2),
        DownloadHistory(3)
    }

    /**
     * お知らせの種類（kind_detail列）. Histories are stored with NotAnnounce.
     */
    enum class AnnounceStatus(val value: Int) {
        NotAnnounce(0),
        NewRelease(3),
        Sale(6)
    }

    /**
     * 閲覧状態（reading_status列）
     */
    enum class ReadingStatus(val value: Int) {
        NotYetRead(0),
        Reading(1),
        Read(2)
    }

    /**
     * ダウンロード状態（download_status列）. DownLoading rows are the ones the DAO treats as in
     * progress (download_status = 4).
     */
    enum class DownloadStatus(val value: Int) {
        Complete(0),
        DownLoading(4)
    }

    /**
     * 読んだ場所（read_on_browser列）
     */
    enum class ReadOnBrowserStatus(val value: Int) {
        Viewer(0),
        Browser(1)
    }

    /**
     * The row to insert: a new id, the current time (unix seconds) as date, sort date and create
     * date, kind_detail NotAnnounce, stored by the app (data source DB), not grouped yet. Title,
     * thumbnail and collection are filled in later from item_v1 by the repository.
     */
    /**
     * 公開範囲（private_flg列）. A private entry is shown to its owner only, with the lock mark.
     */
    enum class Visibility(val value: Int) {
        Public(0),
        Private(1)
    }

    /** 公開範囲. The histories the app records itself are public; toTimelineEntity stores it. */
    val visibility: Visibility = Visibility.Public

    /** 閲覧・ダウンロードした時刻（このエントリを作った時） */
    val readTime: Calendar = Calendar.getInstance()

    /** タイムラインの詳細行. The app's own entries have none; only the server's entries carry one. */
    val timelineEntry: String? = null

    fun toTimelineEntity(): TimelineEntity {
        val now = (System.currentTimeMillis() / 1000L).toInt()
        return TimelineEntity(
            timelineId = null,
            kind = kind.value,
            kindDetail = AnnounceStatus.NotAnnounce.value,
            date = now,
            sortDate = now,
            aid = aid,
            contentsName = null,
            collectionId = collectionId,
            thumbnailFileUri = null,
            readingStatus = readingStatus?.value,
            readingPage = readingPage,
            readingPageReflow = readingPageReflow,
            readingPageFixed = readingPageFixed,
            downloadStatus = downloadStatus?.value,
            targetGrouping = TimelineEntity.NON_TARGET,
            parentId = null,
            dataSourceType = TimelineEntity.DB,
            privateFlg = visibility.value,
            readOnBrowser = readOnBrowser.value,
            deviceId = null,
            createDate = now
        )
    }
}
