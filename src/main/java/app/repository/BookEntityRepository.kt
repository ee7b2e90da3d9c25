/*
 * Declares storage access for book items, titles and licenses. Most lookups by aid, file path,
 * title id or private flag return a nullable entity; inserts return a nullable Long, and updates
 * and deletes a nullable Int. Files come in through verifyMnhFile and parseFile. The convert
 * methods turn parseFile's ParseData into an ItemEntity or a TitleEntity, optionally on top of a
 * base entity. The create methods build entities from many optional arguments, and a cancel flag
 * is read through isCancel and set through cancel.
 */
package app.repository

import android.content.Context
import app.model.ParseData
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.LicenseEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TitleEntity
import com.draratro.jp.DrmManager.LicenseInfo
import java.io.File
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * Mixes lookups, inserts, updates, file parsing and entity building. Only getItemByAid and
 * deleteThumbnailCache return Rx types; the other calls return their results directly.
 */
interface BookEntityRepository {
    /**
     * RxJava 3 forbids null emissions, so unlike the nullable lookups below, a missing item cannot
     * arrive as a null value through this Single.
     */
    fun getItemByAid(aid: String): Single<ItemEntity>
    /**
     * Uses the same aid key as getItemByAid, but it answers directly and can return null.
     */
    fun getItemByAidAndNoFilePath(aid: String): ItemEntity?
    fun getItemByFilePath(filePath: String): ItemEntity?
    fun getTitleByAid(aid: String): TitleEntity?
    fun getTitleSync(titleId: Int): TitleEntity?
    fun getTitleByPrivateFlag(privateFlg: Int): TitleEntity?

    fun insertItem(itemEntity: ItemEntity): Long?
    fun updateItem(itemEntity: ItemEntity): Int?
    fun updateItemNotSymbolicFilePath(itemEntity: ItemEntity): Int?
    fun deleteItem(itemEntity: ItemEntity): Int?
    fun insertTitle(titleEntity: TitleEntity): Long?

    fun getBookLicenseInfo(itemEntity: ItemEntity?, dbInsertFlg: Boolean): List<LicenseInfo>?
    /**
     * Only this path-based overload defaults dbInsertFlg to false; the ItemEntity overload needs
     * it passed. Both return null when no license is found.
     */
    fun getBookLicenseInfo(filePath: String?, dbInsertFlg: Boolean = false): List<LicenseInfo>?

    fun deleteThumbnailCache(context: Context): Completable

    /**
     * Both list queries are nullable, so callers must handle null as well as an empty list.
     */
    fun getItemListDownloaded(): List<ItemEntity>?
    fun getItemListNotFilePath(): List<ItemEntity>?

    fun cleanupAndGetFileList(path: String): List<File>
    /**
     * A null or empty list skips its part of the deletion.
     */
    fun deleteItemAndTitleInDB(context: Context, removedList: List<String>?, emptyTitleEntities: List<Int>?, aidList: List<String>?)

    /**
     * baseItemEntity defaults to null, so a ParseData alone is enough; parseFile's nullable result
     * has to be checked before it is passed here.
     */
    fun convertItemEntity(parseData: ParseData, baseItemEntity: ItemEntity? = null): ItemEntity
    /**
     * Unlike convertItemEntity, this also needs a Context, and its optional base is a TitleEntity.
     */
    fun convertTitleEntity(context: Context, parseData: ParseData, baseTitleEntity: TitleEntity? = null): TitleEntity

    /**
     * Takes a non-null File, whereas parseFile accepts null.
     */
    fun verifyMnhFile(file: File): Boolean
    /**
     * Returns null for a null or missing file and for a file without an ebook id. verifyMnhFile
     * is a separate call.
     */
    fun parseFile(file: File?): ParseData?

    fun conversionSymbolicFilePath(filePath: String?): String?

    /** The entity with its file path in the stored symbolic form. */
    fun convertSymbolicFilePath(itemEntity: ItemEntity): ItemEntity

    /**
     * A Boolean check on an ItemEntity alone; it takes neither a Context nor a File.
     */
    fun isSKbContents(itemEntity: ItemEntity): Boolean

    /**
     * Read-only here; cancel is the only setter exposed, and because it takes a Boolean it can
     * clear the flag as well as raise it.
     */
    val isCancel: Boolean
    fun cancel(isCancel: Boolean)

    /**
     * Every argument defaults to null, so callers name just the fields they set, for example
     * createItemEntity(baseEntity = item, filePath = path). Int flags such as sampleFlg or
     * privateFlg carry no range in the signature.
     */
    fun createItemEntity(
        baseEntity: ItemEntity? = null
        , itemId: Int? = null
        , titleId: Int? = null
        , productsId: String? = null
        , divisionId: Int? = null
        , viewerType: String? = null
        , fileSize: Int? = null
        , contentsName: String? = null
        , contentsNameRead: String? = null
        , author: String? = null
        , authorRead: String? = null
        , renewableLimitedPeriod: Int? = null
        , renewableLimitedTerm: Int? = null
        , renewableLimitedNumber: Int? = null
        , downloadTime: Long? = null
        , browseStartTime: Long? = null
        , readType: Int? = null
        , subscriptionFlg: Int? = null
        , sampleFlg: Int? = null
        , downloadStatus: Int? = null
        , coverImage: ByteArray? = null
        , filePath: String? = null
        , views: Int? = null
        , renewableViews: Int? = null
        , performanceInfo: Int? = null
        , shortDescription: String? = null
        , privateFlg: Int? = null
        , kdrFmtType: Int? = null
        , unPurchaseFlg: Int? = null
        , iid: String? = null
        , fileId: String? = null
        , formatId: String? = null
        , contentsUpdateTime: String? = null
        , hasSample: Int? = null
        , isAvailable: Int? = null
        , isUnlimited: Int? = null
        , aid: String? = null
        , genreId: String? = null
        , genreName: String? = null
        , collectionIndex: Int? = null
        , isAdult: Int? = null
        , magazineName: String? = null
        , publisherName: String? = null
        , thumbnailFileUri: String? = null
        , envDeviceCount: Int? = null
        , envDownloadTerm: Int? = null
        , envUnlimitedExpireAt: Int? = null
        , envUnlimitedTerm: Int? = null
        , isEnvUnlimited: Int? = null
        , authorId: String? = null
        , collectionId: String? = null
        , deviceId: String? = null
        , isMagazineUnlimited: Int? = null
        , licenseType: Int? = null
        , price: Int? = null
        , categoryId: Int? = null
        , categoryName: String? = null
        , envExpireAt: String? = null
        , unlimitedPlayEndAt: String? = null
        , payAid: String? = null
        , unlimitedFrom: String? = null
        , unlimitedTo: String? = null
        , orgSalesFrom: Long? = null
        , discountedPrice: Int? = null
        , discountedAt: String? = null
        , discountedFrom: String? = null
        , purchaseDate: String? = null
        , readingPage: Int? = null
        , labelName: String? = null
        , isTrialIncreased: Int? = null
        , isDownloadOnly: Int? = null
        , isValidated: Int? = null
        , salesFrom: String? = null
        , salesTo: String? = null
        , salesStopFrom: String? = null
        , salesStopTo: String? = null
        , unlimitedOnly: Int? = null
    ): ItemEntity

    /**
     * Title counterpart of createItemEntity. categoryId is a String here but an Int there, so the
     * value needs converting between the two builders.
     */
    fun createTitleEntity(baseEntity: TitleEntity? = null
        , titleId: Int? = null
        , productsId: String? = null
        , titleName: String? = null
        , titleNameRead: String? = null
        , categoryId: String? = null
        , category: String? = null
        , genre: String? = null
        , authorId: String? = null
        , author: String? = null
        , authorRead: String? = null
        , publisher: String? = null
        , shortDescription: String? = null
        , coverImage: ByteArray? = null
        , shelfId: Int? = null
        , readType: Int? = null
        , privateFlg: Int? = null
        , titleOrder: Int? = null
        , readDate: Long? = null
        , thumbnailFileUri: String? = null
        , collectionId: String? = null
        , isCompleted: String? = null
        , magazineCategoryId: String? = null
        , magazineCategory: String? = null
        , grayoutFlg: Int? = null
        , labelName: String? = null
        , magazineName: String? = null
        , followStatus: Int? = null
        , isUnlimited: Int? = null
        , hasExpiredItem: Int? = null
        , orgSalesFrom: Long? = null
        , browseStartTime: Long? = null
        , purchaseDate: String? = null
    ): TitleEntity

    /**
     * Unlike the other two builders, this takes no base entity, so every argument left out
     * defaults to null. Dates come as two numbered start Strings and two numbered end Strings.
     */
    fun createLicenseEntity(
        licenseId: Int? = null
        , itemId: Int? = null
        , contentId: String? = null
        , serviceId: String? = null
        , startDate0: String? = null
        , startDate1: String? = null
        , endDate0: String? = null
        , endDate1: String? = null
    ): LicenseEntity

}
