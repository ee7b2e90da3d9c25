package app.model

import app.constant.ReadingStatus
import app.model2.FileId
import app.model2.FormatType
import app.model2.LicenseType
import app.model2.Percent
import app.model2.TitleId
import app.model2.Url
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId

/**
 * 本棚の1冊（item_v1 の行）
 *
 * Built by ItemRepositoryImpl.entityToDomain. Dates and times the server sends as text
 * (envExpireAt, unlimitedPlayEndAt, unlimitedFrom, discountedAt, purchaseDate, contentsUpdateTime)
 * are kept as that text, "" when absent. formatType is replaced once the licences of the file have
 * been checked.
 */
data class BookItem(
    val itemId: ItemId,
    val titleId: TitleId,
    val contentsName: String,
    val contentsNameRead: String,
    val author: Author,
    val renewableLimitedPeriod: Long,
    val downloadTime: Long,
    val browseStartTime: Long,
    val readingStatus: ReadingStatus,
    val downloadCompletion: DownloadCompletion,
    val filePath: String,
    val shortDescription: String,
    val isPrivate: Boolean,
    var formatType: FormatType,
    /** 未購入（un_purchase_flg が 2） */
    val isUnPurchased: Boolean,
    val iid: String,
    val fileId: FileId,
    val contentsUpdateTime: String,
    val isAvailable: Boolean,
    val isUnlimited: Boolean,
    val aid: AId,
    val genre: Genre,
    val collectionIndex: Long,
    val isAdult: Boolean,
    val magazineName: String,
    val publisherName: String,
    /** null when the stored URI is not a valid URL */
    val thumbnailFileUri: Url?,
    val collectionId: CollectionId,
    val deviceId: String,
    val isMagazineUnlimited: Boolean,
    val licenseType: LicenseType,
    val price: Int,
    val categoryId: CategoryId,
    val envExpireAt: String,
    val unlimitedPlayEndAt: String,
    val payAid: AId,
    val unlimitedFrom: String,
    val orgSalesFrom: Long,
    val discountedPrice: Int,
    val discountedAt: String,
    val purchaseDate: String,
    /** 読んだページ */
    val readPage: Int,
    /** 読んだ割合 */
    val readPercent: Percent
) {
    /**
     * download_status of item_v1: whether the book file is on the device.
     */
    enum class DownloadCompletion(val code: Int) {
        /** 未ダウンロード */
        INCOMPLETE(0),

        /** ダウンロード済み */
        COMPLETE(1)
    }
}
