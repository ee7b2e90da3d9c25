/*
 * Declares the local store behind book downloads: the download queue rows (DownloadListEntity),
 * library items (ItemEntity) and titles (TitleEntity), plus member status and the .MNH files on
 * storage. Changes to an entity go through the create* factories, which take a baseEntity and only
 * the fields to change. The three default copy* methods wrap those factories, and their results
 * are handed back through updateDownloadList, updateItem or updateTitle. Queueing by AId or ItemId
 * returns a Completable, while row-level reads and writes return their value directly.
 */
package app.repository

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DownloadListEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.TitleEntity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import app.model.DownloadItem
import app.model2.DownloadId
import app.model2.TitleId
import app.constant.DownloadMode
import app.constant.MemberStatus
import kotlin.Pair
import io.reactivex.rxjava3.core.Completable
import java.io.File
import java.util.Date

/**
 * Four methods return a Completable: the two AId queueing calls, addDownloadList and
 * deleteAllDownloadList. The rest answer synchronously with an entity, a list, a number or
 * nothing.
 */
interface LibraryDao {


    /**
     * Overloaded lookup of one download row, either by its DownloadId or by its fileId string. The
     * nullable result means callers must handle the case where no row matches.
     */
    fun getDownloadItem(downloadId: DownloadId): DownloadListEntity?
    fun getDownloadItem(fileId: String): DownloadListEntity?

    fun createItemEntity(
        baseEntity: ItemEntity? = null,
        itemId: Int? = null,
        titleId: Int? = null,
        productsId: String? = null,
        divisionId: Int? = null,
        viewerType: String? = null,
        fileSize: Int? = null,
        contentsName: String? = null,
        contentsNameRead: String?= null,
        author: String? = null,
        authorRead: String? = null,
        renewableLimitedPeriod: Int? = null,
        renewableLimitedTerm: Int? = null,
        renewableLimitedNumber: Int? = null,
        downloadTime: Long? = null,
        browseStartTime: Long? = null,
        readType: Int? = null,
        subscriptionFlg: Int? = null,
        sampleFlg: Int? = null,
        downloadStatus: Int? = null,
        coverImage: ByteArray? = null,
        filePath: String? = null,
        views: Int? = null,
        renewableViews: Int? = null,
        performanceInfo: Int? = null,
        shortDescription: String? = null,
        privateFlg: Int? = null,
        kdrFmtType: Int? = null,
        unPurchaseFlg: Int? = null,
        iid: String? = null,
        fileId: String? = null,
        formatId: String? = null,
        contentsUpdateTime: String? = null,
        hasSample: Int? = null,
        isAvailable: Int? = null,
        isUnlimited: Int? = null,
        aid: String? = null,
        genreId: String? = null,
        genreName: String? = null,
        collectionIndex: Int? = null,
        isAdult: Int? = null,
        magazineName: String? = null,
        publisherName: String? = null,
        thumbnailFileUri: String? = null,
        envDeviceCount: Int? = null,
        envDownloadTerm: Int? = null,
        envUnlimitedExpireAt: Int? = null,
        envUnlimitedTerm: Int? = null,
        isEnvUnlimited: Int? = null ,
        authorId:String? =null,
        collectionId: String? = null,
        deviceId: String? = null,
        isMagazineUnlimited: Int? = null,
        licenseType: Int? = null,
        price : Int? = null,
        categoryId: Int? = null,
        categoryName: String? = null,
        envExpireAt: String? = null,
        unlimitedPlayEndAt: String? = null,
        payAid: String? = null,
        unlimitedFrom: String? = null,
        unlimitedTo: String? = null,
        orgSalesFrom: Long? = null,
        discountedPrice: Int? = null,
        discountedAt: String? = null,
        discountedFrom: String? = null,
        purchaseDate: String? = null,
        readingPage:Int? = null,
        labelName: String? = null,
        isTrialIncreased: Int? = null,
        isDownloadOnly: Int? = null,
        isValidated: Int? =null,
        salesFrom: String? = null,
        salesTo: String? = null,
        salesStopFrom: String? = null,
        salesStopTo: String? = null,
        unlimitedOnly: Int? = null
    ): ItemEntity

    /**
     * create Title Entity
     */
    fun createTitleEntity(baseEntity: TitleEntity? = null, titleId: Int? = null, productsId: String? = null, titleName: String? = null,
                          titleNameRead: String? = null,categoryId: String? = null, category: String? = null, genre: String? = null,
                          authorId:String? =null,author: String? = null, authorRead: String? = null, publisher: String? = null,
                          shortDescription: String? = null, coverImage: ByteArray? = null, shelfId: Int? = null,
                          readType: Int? = null, privateFlg: Int? = null, titleOrder: Int? = null, readDate: Long? = null
                          , thumbnailFileUri:String? =null, collectionId:String? =null, isCompleted:String? =null,
                          magazineCategoryId:String? =null, magazineCategory:String? = null,
                          grayoutFlg:Int? =null,labelName: String?=null, magazineName:String?=null, followStatus: Int? = null, isUnlimited: Int? = null,
                          hasExpiredItem: Int? = null, orgSalesFrom: Long? = null,
                          browseStartTime: Long? = null,
                          purchaseDate: String? = null
    ): TitleEntity

    /**
     * Takes AIds where addDownloadList takes ItemIds. forceOpenAid plays the part that
     * forceOpenItemId plays there and may be null.
     */
    fun addDownloadListByAid(aidList: List<AId>, forceOpenAid: AId?): Completable

    /**
     * copyDownloadList builds on this factory: it passes the row as baseEntity and maps only the
     * changed fields. For example, copyDownloadList(row, progressRate = 40) becomes
     * createDownloadEntity(baseEntity = row, dlProgress = 40), with every other argument null and
     * so kept from the row.
     */
    fun createDownloadEntity(baseEntity: DownloadListEntity? = null, downloadId: Int? = null, productsId: String? = null, divisionId: Int? = null,
                             errCode: Int? = null, dlProgress: Int? = null, dlStatus: Int?= null, titleName: String? = null, author: String? = null,
                             fileSize: Long? = null, itemId: Long? = null, listType: Int? = null, dlCompleteTime: Long? = null, downloadOrder: Int? = null,
                             fileId: String? = null, exMsg: String? = null): DownloadListEntity

    /**
     * A copy of the download row with the given fields changed; a null argument keeps the field.
     * The result code goes to err_code, the error detail (the API code) to list_type, as
     * GetDownloadErrorItemUseCase reads them, and the DRM id result to ex_msg.
     */
    fun copyDownloadList(entity: DownloadListEntity, resultCode: Int? = null, progressRate: Int? = null,
                         dlStatus: Int? = null, errorDetail: Int? = null, drmidResult: String? = null): DownloadListEntity =
        createDownloadEntity(baseEntity = entity, errCode = resultCode, dlProgress = progressRate, dlStatus = dlStatus,
            listType = errorDetail, exMsg = drmidResult)

    /**
     * A copy of the item with the given fields changed; a null argument keeps the field. status is
     * the item's download status (downloadStatus, when also given, wins), lastUpdate its download
     * time, flag the pass-content tag of its licence (kept in kdr_fmt_type, as the mnh import
     * does), licenseStatus whether its licence is validated and mbbsUpdateDate the contents'
     * update time.
     */
    fun copyItem(item: ItemEntity, filePath: String? = null, downloadStatus: Int? = null, status: Int? = null,
                 lastUpdate: Long? = null, flag: Int? = null, licenseStatus: Int? = null, mbbsUpdateDate: String? = null): ItemEntity =
        createItemEntity(baseEntity = item, filePath = filePath, downloadStatus = downloadStatus ?: status,
            downloadTime = lastUpdate, kdrFmtType = flag, isValidated = licenseStatus, contentsUpdateTime = mbbsUpdateDate)

    /** A copy of the title with its extension (the grey-out that setTitleExtensionFromTitleId computes) set. */
    fun copyTitle(title: TitleEntity, extensionReset: Int? = null): TitleEntity =
        createTitleEntity(baseEntity = title, grayoutFlg = extensionReset)

    /**
     * Counterpart of addDownloadListByAid that takes a ServerApiException in place of a force-open
     * id, for AIds whose request failed on the server.
     */
    fun addErrorDownloadListByAid(aidList: List<AId>, exception: ServerApiException): Completable

    /**
     * The row comes back nullable, so a null answer has to be read as no next row being available.
     */
    fun getNextDownloadItem(): DownloadListEntity?
    fun addDownloadList(itemIdList: List<ItemId>, forceOpenItemId: ItemId?): Completable

    /**
     * A mutable property on the interface. It shares its name and ItemId? type with
     * addDownloadList's second parameter.
     */
    var forceOpenItemId: ItemId?

    fun updateDownloadList(downloadItem: DownloadListEntity): Int

    /**
     * Bulk status change keyed on the current status value rather than on a row id. It returns an
     * Int instead of a Completable.
     */
    fun updateDownloadStatus(oldStatus: Int, newStatus: Int): Int

    /**
     * Carries the same error fields that copyDownloadList writes per row: errorCode for the result
     * code, apiCode for the error detail, and an optional exMessage.
     */
    fun updateDownloadStatus(oldStatus: Int, newStatus: Int, errorCode: Int, apiCode: Int, exMessage: String?): Int

    /**
     * Both arguments are nullable. The answer pairs a DownloadMode with a String, so the caller
     * gets a mode and a text value from one call.
     */
    fun isNeedDownload(itemId: ItemId?, mbbsUpdateString: String?): Pair<DownloadMode, String>

    /**
     * Returns a non-null ItemEntity, unlike getDownloadItem, so a missing item cannot be reported
     * here as null.
     */
    fun getItem(itemId: ItemId): ItemEntity

    /**
     * Typically takes an ItemEntity built by copyItem or createItemEntity. Its result is a Long,
     * while updateTitle and updateDownloadList return Int.
     */
    fun updateItem(item: ItemEntity): Long

    /**
     * Takes a TitleEntity such as one returned by copyTitle or by the setTitleExtension methods.
     */
    fun updateTitle(title: TitleEntity): Int

    /**
     * Like getItem, the result is non-null.
     */
    fun getTitleByTitleId(titleId: TitleId): TitleEntity

    /**
     * Removes one row by DownloadId. deleteDownloadListByItem removes by ItemId instead and,
     * unlike this method, returns a nullable Int.
     */
    fun deleteDownLoadListById(downloadId: DownloadId): Int

    /**
     * The only delete in this interface that returns a Completable instead of an Int.
     */
    fun deleteAllDownloadList():  Completable

    /**
     * The book files (.MNH) in the storage folders; the external ones only while mounted.
     */
    fun getAllMnhFileList(): List<File>

    /**
     * Two views of the row in progress: getDownloadingItem gives the DownloadListEntity and
     * getDownloadingListItem gives the DownloadItem model. Both are nullable.
     */
    fun getDownloadingItem(): DownloadListEntity?
    fun getDownloadingListItem(): DownloadItem?

    fun deleteDownloadListByItem(itemId: ItemId): Int?


    fun setDownloadContentsSrvc(aid: AId, sampleFlag: ApiServiceEntity.SampleFlag, downloadSts: Int, firebaseParam: FirebaseEventParameterRepositoryImpl)


    /**
     * Set while a licence update is tried automatically before a download.
     */
    var tryAutoLicenseUpdateFlg: Boolean

    /**
     * Its MemberStatus is the type both setTitleExtension methods require, together with the
     * current Date.
     */
    fun getMemberStatus(): MemberStatus

    /**
     * The list itself is nullable, so callers must handle null separately from an empty list.
     */
    fun getDownloadItemList(): List<DownloadListEntity>?

    fun setTitleExtensionFromTitleId(titleEntity: TitleEntity, memberStatus: MemberStatus, current: Date): TitleEntity?

    fun setTitleExtensionFromCollectionId(titleEntity: TitleEntity, memberStatus: MemberStatus, current: Date): TitleEntity?

}
