package models

/**
 * タイムラインの1件 (セル表示用)
 *
 * What a timeline cell shows of one row of the timeline table: the kind of row, the book's title
 * and image, and the status that the row's text describes.
 *
 * @property type 行の種類 (お知らせ・購入・閲覧・ダウンロード)
 * @property announceType お知らせの種類 (お知らせの行のみ)
 * @property readStatus 閲覧状態 (閲覧の行)
 * @property contentType ビューアで読む本か、ブラウザで読む本か
 * @property downloadStatus ダウンロード状態 (ダウンロードの行)
 * @property currentPage 読んでいるページ
 * @property totalPage 総ページ数。99999 はページ数を持たない本 (進み具合は readPercent)
 * @property readPercent 読んだ割合 (%)
 * @property deviceId 本の配信デバイスID (Br001: ブラウザで読む本)。不明なら null
 */
data class TimelineEntity(
    val type: TimelineType,
    val title: String,
    val imageUrl: String,
    val announceType: TimelineAnnounceType? = null,
    val readStatus: TimelineReadStatus = TimelineReadStatus.NotYetRead,
    val contentType: TimelineContentType = TimelineContentType.Viewer,
    val downloadStatus: DownloadStatus? = null,
    val currentPage: Int = 0,
    val totalPage: Int = 0,
    val readPercent: Int = 0,
    val deviceId: String? = null
) {
    enum class TimelineType {
        Announce,
        PurchaseHistory,
        ReadingHistory,
        DownloadHistory
    }

    enum class TimelineAnnounceType {
        NewRelease,
        Sale
    }

    enum class TimelineReadStatus {
        NotYetRead,
        Reading,
        Read
    }

    enum class TimelineContentType {
        Viewer,
        Browser
    }

    enum class DownloadStatus {
        DownLoading,
        Complete
    }
}
