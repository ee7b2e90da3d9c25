/*
 * Keeps a folder of mnh ebook files in order, reads each file's metadata and DRM licenses, and
 * turns the results into title, item and license database rows. cleanupAndGetFileList moves files
 * that do not parse as mnh into an "other" subfolder, pulling back any that now parse, and then
 * lists the .mnh files. parseFile turns each file into ParseData, and convertTitleEntity and
 * convertItemEntity merge that data over an existing row, where one is given. insertItem and
 * updateItem store the file path in a prefixed symbolic form, which deploymentSymbolicFilePath
 * expands back to a real path. The singleton shares the DAO from BaseRepository and the storage
 * paths set by init, so init has to run before the DAO calls or the path expansion.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.syncmnh.external

import android.content.Context

import androidx.room.rxjava3.EmptyResultSetException

import com.bumptech.glide.Glide
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.StorageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.DrmRepositoryImpl
import com.draratro.jp.DrmManager.LicenseInfo
import com.draratro.jp.DrmManager.MetadataElement
import com.draratro.jp.DrmManager.MetadataParser

import app.model.ParseData
import app.repository.BookEntityRepository
import app.repository.StorageInfo
import app.util.CalendarUtil
import app.util.LogUtils

import java.io.File
import java.io.FileFilter
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * A single shared instance, so the DAO, the storage reference and the cancel flag are global to
 * every caller.
 */
object SyncMnhCommonRepositoryImpl : BaseRepository(), BookEntityRepository {
    /**
     * Only cancel() changes this flag, because the setter is private.
     */
    override var isCancel = false
        private set

    /**
     * Written to each item's viewerType as the string "10".
     */
    private const val SKB_VIEWER = 10
    /**
     * Largest number of keys sent to one DAO delete call. This matches SQLite's default limit of
     * 999 bound parameters per statement.
     */
    private const val SQL_IN_MAX = 999
    /**
     * Set by init. deploymentSymbolicFilePath reads it, so it stays null until init has run.
     */
    private var storageRepository: StorageInfo? = null

    override fun cancel(isCancel: Boolean) {
        this.isCancel = isCancel
    }

    /**
     * The DAO calls in this object go through getDao() with ?., so they return null whenever
     * getDao() gives null.
     */
    override fun init(dao: Dao?) {
        super.init(dao)
        storageRepository = StorageRepositoryImpl
    }

    /**
     * 名前が修正されている可能性があるPCLibrary用コンテンツファイルのクリーンナップと、mnhファイルのリストを取得
     */
    override fun cleanupAndGetFileList(path: String): List<File> {
        // 予め、バラバラになっているPCLibraryコンテンツ達を復元させる
        cleanupContentFolder(path)

        // Srcフォルダの mnh ファイルのみを取得
        return getMnhContentFilesList(path)
    }

    /**
     * 実ファイルパスをDB用のシンボリックパスに変換
     */
    override fun conversionSymbolicFilePath(filePath: String?): String? {
        // When the path is null or empty, or equals one of the two prefixes exactly, it comes back
        // unchanged.
        var converted: String? = filePath
        // Keeps only the last two path segments and replaces everything before them with a prefix.
        // The path needs at least two '/' characters, or substring is handed -1.
        if (!filePath.isNullOrEmpty() && !filePath.matches(Regex("externalSD:|internalSD:"))) {
            val path1Index = filePath.lastIndexOf("/")
            val path1 = filePath.substring(path1Index)
            val path2 = filePath.substring(0, path1Index)
            val path2Index = path2.lastIndexOf("/")
            val sdcard = path2.substring(path2Index)
            var rootPath = path2.substring(0, path2Index + 1)
            // Example: for "/storage/emulated/0/Android/data/x/files/book/a.mnh", path1 is
            // "/a.mnh", sdcard is "/book", and the root contains "/emulated/0/Android/data", so
            // the result is "internalSD:/book/a.mnh". Any other root gives "externalSD:".
            val rootPathIndex = rootPath.indexOf("/emulated/0/Android/data")
            rootPath = if (rootPathIndex >= 0) {
                "internalSD:"
            } else {
                "externalSD:"
            }
            converted = rootPath + sdcard + path1
        }

        return converted
    }

    /**
     * A file passes when the last three characters of its name are "mnh" (case ignored) and
     * parseFile finds an ID. The dot is not checked, so "xmnh" passes here, while
     * getMnhContentFilesList would not list it.
     */
    override fun verifyMnhFile(file: File): Boolean {
        val fileNameLength = file.name.length
        if (fileNameLength < 4) {
            return false
        }
        val fileNameEX = file.name.substring(fileNameLength - 3)
        if (!fileNameEX.endsWith("mnh", true)) {
            return false
        }
        // Parsing reads the file's metadata and licenses, so every verify call costs a full parse.
        return (parseFile(file) != null)
    }

    /**
     * Returns null for a null file, and also whenever no ID element is found, including when the
     * file does not exist.
     */
    override fun parseFile(file: File?): ParseData? {
        if (file == null) {
            return null
        }

        // Inside apply, the bare names refer to ParseData properties. shelfId, privateFlg,
        // sampleFlg, kdrFmtType and file are set even for a missing file, but the null-ID check
        // below throws that data away. A path containing "bookprivate" gives shelfId 3 and
        // privateFlg 1; any other path gives null and 0.
        val parseData = ParseData().apply {
            if (file.exists()) {
                val mp = MetadataParser(file.path)
                val elementsArray = mp.getElementsAll()
                // Unmatched element names are ignored. For title and creator, only the first
                // "file-as" attribute sets the reading.
                if (!elementsArray.isNullOrEmpty()) {
                    for (element in elementsArray) {
                        when (element.mName) {
                            "sony:ebookID" -> {
                                fileId = element.mText
                            }
                            "dc:title" -> {
                                title = element.mText
                                for (attribute in element.mAttributes.orEmpty()) {
                                    if (attribute != null && attribute.mName == "file-as") {
                                        titleRead = attribute.mText
                                        break
                                    }
                                }
                            }
                            "dc:creator" -> {
                                author = element.mText
                                for (attribute in element.mAttributes.orEmpty()) {
                                    if (attribute != null && attribute.mName == "file-as") {
                                        authorRead = attribute.mText
                                        break
                                    }
                                }
                            }
                            "dc:description" -> {
                                shortDescription = element.mText
                            }
                            "dc:publisher" -> {
                                publisher = element.mText
                            }
                        }
                    }
                    // The cover and size are set only when at least one metadata element was read.
                    // toInt keeps the file length as an Int.
                    coverImage = mp.coverImage
                    fileSize = file.length().toInt()
                }
            }
            // 棚番
            shelfId = if (file.path.indexOf("bookprivate") == -1) null else 3
            // 非公開フラグ
            privateFlg = if (file.path.indexOf("bookprivate") == -1) 0 else 1
            // サンプルフラグ
            sampleFlg = if (isSKbSampleFromFileId(fileId)) 1 else null
            // パスコンテンツの判定
            kdrFmtType = setPassContentTag(file.path)
            // ファイル
            this.file = file
        }

        // 取得に失敗すると無効のコンテンツとして認識する
        if (parseData.fileId == null) {
            // A file without an ID is treated as not being valid content.
            return null
        }

        return parseData
    }

    /**
     * Fills the fixed "uncategorized" name and category and the shelf and private values from
     * parseData. All other fields come from baseTitleEntity when one is given.
     */
    override fun convertTitleEntity(context: Context, parseData: ParseData, baseTitleEntity: Entities.TitleEntity?) : Entities.TitleEntity {
        return createTitleEntity(
            baseEntity = baseTitleEntity,
            titleName = context.getString(R.string.garrano_repair_title_uncategorized),
            categoryId = "Z9999",
            category = context.getString(R.string.garrano_repair_title_uncategorized),
            shelfId = parseData.shelfId,
            privateFlg = parseData.privateFlg
        )
    }

    override fun convertItemEntity(parseData: ParseData, baseItemEntity: Entities.ItemEntity?) : Entities.ItemEntity {
        // aid is the first 20 characters of a fileId longer than 20, and "" otherwise. For
        // example, a 24-character ID gives its first 20 characters, and an ID of exactly 20 gives
        // "". The empty string is not null, so it also replaces the base entity's aid.
        val sAid = if (parseData.fileId != null && (parseData.fileId?.length ?: 0) > 20) {
            parseData.fileId?.substring(0, 20)
        } else {
            ""
        }
        // Existing names and authors on the base entity win over the parsed ones, while size,
        // path, flags and fileId are always overwritten. coverImage and shortDescription are not
        // passed, so they come from the base entity.
        return createItemEntity(
            baseEntity = baseItemEntity,
            fileSize = parseData.fileSize,
            viewerType = SKB_VIEWER.toString(),
            contentsName = if (baseItemEntity?.contentsName != null) baseItemEntity.contentsName else parseData.title,
            contentsNameRead = if (baseItemEntity?.contentsNameRead != null) baseItemEntity.contentsNameRead else parseData.titleRead,
            author = if (baseItemEntity?.author != null) baseItemEntity.author else parseData.author,
            authorRead = if (baseItemEntity?.authorRead != null) baseItemEntity.authorRead else parseData.authorRead,
            downloadTime = System.currentTimeMillis(),
            readType = 2,
            sampleFlg = parseData.sampleFlg,
            downloadStatus = 0,
            filePath = parseData.file?.path,
            privateFlg = parseData.privateFlg,
            kdrFmtType = parseData.kdrFmtType,
            unPurchaseFlg = 1,
            fileId = parseData.fileId,
            aid = sAid,
            licenseType = parseData.kdrFmtType
        )
    }

    // 指定値が無い項目はベースのエンティティの値を引き継ぐ
    override fun createItemEntity(
        baseEntity: Entities.ItemEntity?,
        itemId: Int?,
        titleId: Int?,
        productsId: String?,
        divisionId: Int?,
        viewerType: String?,
        fileSize: Int?,
        contentsName: String?,
        contentsNameRead: String?,
        author: String?,
        authorRead: String?,
        renewableLimitedPeriod: Int?,
        renewableLimitedTerm: Int?,
        renewableLimitedNumber: Int?,
        downloadTime: Long?,
        browseStartTime: Long?,
        readType: Int?,
        subscriptionFlg: Int?,
        sampleFlg: Int?,
        downloadStatus: Int?,
        coverImage: ByteArray?,
        filePath: String?,
        views: Int?,
        renewableViews: Int?,
        performanceInfo: Int?,
        shortDescription: String?,
        privateFlg: Int?,
        kdrFmtType: Int?,
        unPurchaseFlg: Int?,
        iid: String?,
        fileId: String?,
        formatId: String?,
        contentsUpdateTime: String?,
        hasSample: Int?,
        isAvailable: Int?,
        isUnlimited: Int?,
        aid: String?,
        genreId: String?,
        genreName: String?,
        collectionIndex: Int?,
        isAdult: Int?,
        magazineName: String?,
        publisherName: String?,
        thumbnailFileUri: String?,
        envDeviceCount: Int?,
        envDownloadTerm: Int?,
        envUnlimitedExpireAt: Int?,
        envUnlimitedTerm: Int?,
        isEnvUnlimited: Int?,
        authorId: String?,
        collectionId: String?,
        deviceId: String?,
        isMagazineUnlimited: Int?,
        licenseType: Int?,
        price: Int?,
        categoryId: Int?,
        categoryName: String?,
        envExpireAt: String?,
        unlimitedPlayEndAt: String?,
        payAid: String?,
        unlimitedFrom: String?,
        unlimitedTo: String?,
        orgSalesFrom: Long?,
        discountedPrice: Int?,
        discountedAt: String?,
        discountedFrom: String?,
        purchaseDate: String?,
        readingPage: Int?,
        labelName: String?,
        isTrialIncreased: Int?,
        isDownloadOnly: Int?,
        isValidated: Int?,
        salesFrom: String?,
        salesTo: String?,
        salesStopFrom: String?,
        salesStopTo: String?,
        unlimitedOnly: Int?
    ): Entities.ItemEntity {
        // Every field uses the argument if it is non-null and the base value otherwise. Because of
        // this, passing null can never clear a field that the base entity already has.
        return Entities.ItemEntity(
            itemId ?: baseEntity?.itemId,
            titleId ?: baseEntity?.titleId,
            productsId ?: baseEntity?.productsId,
            divisionId ?: baseEntity?.divisionId,
            viewerType ?: baseEntity?.viewerType,
            fileSize ?: baseEntity?.fileSize,
            contentsName ?: baseEntity?.contentsName,
            contentsNameRead ?: baseEntity?.contentsNameRead,
            author ?: baseEntity?.author,
            authorRead ?: baseEntity?.authorRead,
            renewableLimitedPeriod ?: baseEntity?.renewableLimitedPeriod,
            renewableLimitedTerm ?: baseEntity?.renewableLimitedTerm,
            renewableLimitedNumber ?: baseEntity?.renewableLimitedNumber,
            downloadTime ?: baseEntity?.downloadTime,
            browseStartTime ?: baseEntity?.browseStartTime,
            readType ?: baseEntity?.readType,
            subscriptionFlg ?: baseEntity?.subscriptionFlg,
            sampleFlg ?: baseEntity?.sampleFlg,
            downloadStatus ?: baseEntity?.downloadStatus,
            coverImage ?: baseEntity?.coverImage,
            filePath ?: baseEntity?.filePath,
            views ?: baseEntity?.views,
            renewableViews ?: baseEntity?.renewableViews,
            performanceInfo ?: baseEntity?.performanceInfo,
            shortDescription ?: baseEntity?.shortDescription,
            privateFlg ?: baseEntity?.privateFlg,
            kdrFmtType ?: baseEntity?.kdrFmtType,
            unPurchaseFlg ?: baseEntity?.unPurchaseFlg,
            iid ?: baseEntity?.iid,
            fileId ?: baseEntity?.fileId,
            formatId ?: baseEntity?.formatId,
            contentsUpdateTime ?: baseEntity?.contentsUpdateTime,
            hasSample ?: baseEntity?.hasSample,
            isAvailable ?: baseEntity?.isAvailable,
            isUnlimited ?: baseEntity?.isUnlimited,
            aid ?: baseEntity?.aid,
            genreId ?: baseEntity?.genreId,
            genreName ?: baseEntity?.genreName,
            collectionIndex ?: baseEntity?.collectionIndex,
            isAdult ?: baseEntity?.isAdult,
            magazineName ?: baseEntity?.magazineName,
            publisherName ?: baseEntity?.publisherName,
            thumbnailFileUri ?: baseEntity?.thumbnailFileUri,
            envDeviceCount ?: baseEntity?.envDeviceCount,
            envDownloadTerm ?: baseEntity?.envDownloadTerm,
            envUnlimitedExpireAt ?: baseEntity?.envUnlimitedExpireAt,
            envUnlimitedTerm ?: baseEntity?.envUnlimitedTerm,
            isEnvUnlimited ?: baseEntity?.isEnvUnlimited,
            authorId ?: baseEntity?.authorId,
            collectionId ?: baseEntity?.collectionId,
            deviceId ?: baseEntity?.deviceId,
            isMagazineUnlimited ?: baseEntity?.isMagazineUnlimited,
            licenseType ?: baseEntity?.licenseType,
            price ?: baseEntity?.price,
            categoryId ?: baseEntity?.categoryId,
            categoryName ?: baseEntity?.categoryName,
            envExpireAt ?: baseEntity?.envExpireAt,
            unlimitedPlayEndAt ?: baseEntity?.unlimitedPlayEndAt,
            payAid ?: baseEntity?.payAid,
            unlimitedFrom ?: baseEntity?.unlimitedFrom,
            unlimitedTo ?: baseEntity?.unlimitedTo,
            orgSalesFrom ?: baseEntity?.orgSalesFrom,
            discountedPrice ?: baseEntity?.discountedPrice,
            discountedAt ?: baseEntity?.discountedAt,
            discountedFrom ?: baseEntity?.discountedFrom,
            purchaseDate ?: baseEntity?.purchaseDate,
            labelName ?: baseEntity?.labelName,
            isTrialIncreased ?: baseEntity?.isTrialIncreased,
            isDownloadOnly ?: baseEntity?.isDownloadOnly,
            isValidated ?: baseEntity?.isValidated,
            salesFrom ?: baseEntity?.salesFrom,
            salesTo ?: baseEntity?.salesTo,
            salesStopFrom ?: baseEntity?.salesStopFrom,
            salesStopTo ?: baseEntity?.salesStopTo,
            unlimitedOnly ?: baseEntity?.unlimitedOnly
        )
    }

    override fun createLicenseEntity(
        licenseId: Int?,
        itemId: Int?,
        contentId: String?,
        serviceId: String?,
        startDate0: String?,
        startDate1: String?,
        endDate0: String?,
        endDate1: String?
    ): Entities.LicenseEntity {
        return Entities.LicenseEntity(licenseId, itemId, contentId, serviceId, startDate0, startDate1, endDate0, endDate1)
    }

    // 指定値が無い項目はベースのエンティティの値を引き継ぐ
    override fun createTitleEntity(
        baseEntity: Entities.TitleEntity?,
        titleId: Int?,
        productsId: String?,
        titleName: String?,
        titleNameRead: String?,
        categoryId: String?,
        category: String?,
        genre: String?,
        authorId: String?,
        author: String?,
        authorRead: String?,
        publisher: String?,
        shortDescription: String?,
        coverImage: ByteArray?,
        shelfId: Int?,
        readType: Int?,
        privateFlg: Int?,
        titleOrder: Int?,
        readDate: Long?,
        thumbnailFileUri: String?,
        collectionId: String?,
        isCompleted: String?,
        magazineCategoryId: String?,
        magazineCategory: String?,
        grayoutFlg: Int?,
        labelName: String?,
        magazineName: String?,
        followStatus: Int?,
        isUnlimited: Int?,
        hasExpiredItem: Int?,
        orgSalesFrom: Long?,
        browseStartTime: Long?,
        purchaseDate: String?
    ): Entities.TitleEntity {
        // Same merge rule as createItemEntity: a null argument keeps the base value.
        return Entities.TitleEntity(
            titleId ?: baseEntity?.titleId,
            productsId ?: baseEntity?.productsId,
            titleName ?: baseEntity?.titleName,
            titleNameRead ?: baseEntity?.titleNameRead,
            categoryId ?: baseEntity?.categoryId,
            category ?: baseEntity?.category,
            genre ?: baseEntity?.genre,
            authorId ?: baseEntity?.authorId,
            author ?: baseEntity?.author,
            authorRead ?: baseEntity?.authorRead,
            publisher ?: baseEntity?.publisher,
            shortDescription ?: baseEntity?.shortDescription,
            coverImage ?: baseEntity?.coverImage,
            shelfId ?: baseEntity?.shelfId,
            readType ?: baseEntity?.readType,
            privateFlg ?: baseEntity?.privateFlg,
            titleOrder ?: baseEntity?.titleOrder,
            readDate ?: baseEntity?.readDate,
            thumbnailFileUri ?: baseEntity?.thumbnailFileUri,
            collectionId ?: baseEntity?.collectionId,
            isCompleted ?: baseEntity?.isCompleted,
            magazineCategoryId ?: baseEntity?.magazineCategoryId,
            magazineCategory ?: baseEntity?.magazineCategory,
            grayoutFlg ?: baseEntity?.grayoutFlg,
            labelName ?: baseEntity?.labelName,
            magazineName ?: baseEntity?.magazineName,
            followStatus ?: baseEntity?.followStatus,
            isUnlimited ?: baseEntity?.isUnlimited,
            hasExpiredItem ?: baseEntity?.hasExpiredItem,
            orgSalesFrom ?: baseEntity?.orgSalesFrom,
            browseStartTime ?: baseEntity?.browseStartTime,
            purchaseDate ?: baseEntity?.purchaseDate
        )
    }

    /**
     * Reads licenses from the DB by itemId first. It falls back to the file only when that gives
     * nothing, for example when itemId is null, no rows exist, or the DAO is unavailable.
     */
    override fun getBookLicenseInfo(itemEntity: Entities.ItemEntity?, dbInsertFlg: Boolean): List<LicenseInfo>? {
        var licenseInfoList: List<LicenseInfo>? = null
        val itemId = itemEntity?.itemId
        if (itemEntity != null && itemId != null) {
            // convertToLicenseInfoList returns an empty list for a null DAO result, and the check
            // below treats that as missing.
            licenseInfoList = convertToLicenseInfoList(getDao()?.getLicenseListByItemId(itemId.toLong()))
        }

        // The fallback uses fullFilePath, and it stores the licenses only if dbInsertFlg is true.
        if (licenseInfoList.isNullOrEmpty()) {
            // DBに無い場合はファイルからライセンス情報を取得する
            licenseInfoList = getBookLicenseInfo(itemEntity?.fullFilePath, dbInsertFlg)
        } else {
            LogUtils.logMessage("License exists in DB")
        }

        return licenseInfoList
    }

    /**
     * Returns null for an empty path and also when the DRM layer yields no licenses, so callers
     * see null rather than an empty list.
     */
    override fun getBookLicenseInfo(filePath: String?, dbInsertFlg: Boolean): List<LicenseInfo>? {
        if (filePath.isNullOrEmpty()) {
            return null
        }

        val licenseInfoList: List<LicenseInfo>? = DrmRepositoryImpl.getLicenseInfo(filePath)?.toList()
        if (!licenseInfoList.isNullOrEmpty()) {
            if (dbInsertFlg) {
                for (licenseInfo in licenseInfoList) {
                    // At most two start dates and two end dates are kept per license, at indices 0
                    // and 1. Any further entries are dropped, and a missing entry becomes null.
                    val licenseEntity = createLicenseEntity(
                        contentId = licenseInfo.mContentID,
                        serviceId = licenseInfo.mServiceID,
                        startDate0 = if (!licenseInfo.mStartDate.isNullOrEmpty()) {
                           licenseInfo.mStartDate[0]
                        } else {
                            null
                        },
                        startDate1 = if ((licenseInfo.mStartDate?.size ?: 0) > 1) {
                           licenseInfo.mStartDate[1]
                        } else {
                            null
                        },
                        endDate0 = if (!licenseInfo.mEndDate.isNullOrEmpty()) {
                           licenseInfo.mEndDate[0]
                        } else {
                            null
                        },
                        endDate1 = if ((licenseInfo.mEndDate?.size ?: 0) > 1) {
                           licenseInfo.mEndDate[1]
                        } else {
                            null
                        }
                    )
                    // Each license is inserted in its own DAO call, one per loop pass.
                    getDao()?.insertLicenseList(listOf(licenseEntity))
                }
            }
            return licenseInfoList
        } else {
            return null
        }
    }

    override fun getTitleByAid(aid: String): Entities.TitleEntity? {
        return getDao()?.getTitleByAid(aid)
    }

    override fun getItemByAid(aid: String): Single<Entities.ItemEntity> {
        // With no DAO, this fails with the same exception type that Room's RxJava support uses for
        // an empty result, so callers handle both cases the same way.
        return getDao()?.getItemByAid(aid) ?: Single.error(EmptyResultSetException(""))
    }

    override fun getItemByAidAndNoFilePath(aid: String): Entities.ItemEntity? {
        return getDao()?.getItemByAidAndNoFilePath(aid)
    }

    override fun getTitleSync(titleId: Int): Entities.TitleEntity? {
        return getDao()?.getTitleSync(titleId)
    }

    override fun getItemByFilePath(filePath: String): Entities.ItemEntity? {
        return getDao()?.getItemByFilePath(filePath)
    }

    override fun getItemListDownloaded(): List<Entities.ItemEntity>? {
        return getDao()?.getItemListDownloaded()
    }

    override fun getItemListNotFilePath(): List<Entities.ItemEntity>? {
        return getDao()?.getItemListNotFilePath()
    }

    override fun getTitleByPrivateFlag(privateFlg: Int): Entities.TitleEntity? {
        return getDao()?.getTitleByPrivateFlag(privateFlg)
    }

    override fun insertTitle(titleEntity: Entities.TitleEntity): Long? {
        return getDao()?.insertTitle(titleEntity)
    }

    override fun insertItem(itemEntity: Entities.ItemEntity): Long? {
        // The path is converted to symbolic form before storing. deploymentSymbolicFilePath
        // reverses this when reading.
        return getDao()?.insertItem(convertSymbolicFilePath(itemEntity))
    }

    override fun updateItem(itemEntity: Entities.ItemEntity): Int? {
        return getDao()?.updateItem(convertSymbolicFilePath(itemEntity))
    }

    override fun updateItemNotSymbolicFilePath(itemEntity: Entities.ItemEntity): Int? {
        // Stores the entity exactly as given, for paths that are already symbolic or must stay
        // real.
        return getDao()?.updateItem(itemEntity)
    }

    override fun deleteItem(itemEntity: Entities.ItemEntity): Int? {
        return getDao()?.deleteItemByEntity(itemEntity)
    }

    override fun deleteThumbnailCache(context: Context) : Completable {
        // サムネイルキャッシュの削除
        val glide: Glide = Glide.get(context)
        // This runs at once on the calling thread, before anyone subscribes. Glide requires
        // disk-cache clearing to happen on a background thread.
        glide.clearDiskCache()
        // Clearing memory waits for subscription and runs on the main thread, which Glide requires
        // for clearMemory.
        return Completable.create { emitter: CompletableEmitter ->
            glide.clearMemory()
            emitter.onComplete()
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    override fun deleteItemAndTitleInDB(
        context: Context,
        removedList: List<String>?,
        emptyTitleEntities: List<Int>?,
        aidList: List<String>?
    ) {
        // DBから削除
        if (!removedList.isNullOrEmpty()) {
            // Deletes in chunks of SQL_IN_MAX keys. For example, 2100 keys give the ranges
            // [0,999), [999,1998) and [1998,2100). The item, download and license deletes share
            // each chunk.
            var start = 0
            while (start < removedList.size) {
                var end = start + SQL_IN_MAX
                if (end >= removedList.size) {
                    end = removedList.size
                }
                val subList = removedList.subList(start, end)
                getDao()?.deleteItemList(subList)
                getDao()?.deleteDownloadList(subList)
                getDao()?.deleteLicenceList(subList)
                start = end
            }

            // AIDリストのダウンロードキャッシュファイルを削除
            if (!aidList.isNullOrEmpty()) {
                // Cache files for these AIDs are deleted only when removedList is non-empty.
                for (aid in aidList) {
                    deleteDownloadCacheWithAID(aid)
                }
            }
        }

        // This runs after the item deletes, so a title is removed only when none of its items
        // remain.
        if (!emptyTitleEntities.isNullOrEmpty()) {
            for (titleId in emptyTitleEntities) {
                val itemList = getDao()?.getItemListByTitleId(titleId)
                if (itemList.isNullOrEmpty()) {
                    getDao()?.deleteTitle(titleId)
                }
            }
        }
    }

    /**
     * mnhファイルとして認識できないファイルをotherフォルダへ退避
     */
    private fun cleanupContentFolder(targetFolder: String) {
        // Restoring comes first so that files in "other" that now verify are back before the scan.
        // They then pass verification and stay where they are.
        restoreMnhContentFiles(targetFolder)
        // targetFolder must end with a separator, because the subfolder path is built as
        // targetFolder + "other".
        val contentList: Array<out File>? = File(targetFolder).listFiles()
        if (contentList != null) {
            val otherList: ArrayList<File> = ArrayList()
            for (content in contentList) {
                // Only the "other" directory is skipped. Any other directory fails verification
                // and is moved like a file.
                if (content.isDirectory) {
                    if (content.name == "other") {
                        continue
                    }
                }
                if (!verifyMnhFile(content)) {
                    // PCLibraryのコンテンツで無い場合は除外リストに追加する
                    otherList.add(content)
                }
            }

            // サイズが0より大きい場合は、otherフォルダ内に退避させる
            if (otherList.isNotEmpty()) {
                // Every file that fails to verify is moved in one batch into the "other"
                // subfolder.
                FileRepositoryImpl.moveFile(otherList, "${targetFolder}other")
            }
        }
    }

    /**
     * mnhのファイルを全て次の階層へ戻す
     */
    private fun restoreMnhContentFiles(targetFolder: String) {
        // Returns silently if the "other" folder is missing or cannot be listed.
        val restoreList = File("${targetFolder}other").listFiles() ?: return

        val verifiedFileList = ArrayList<File>()
        for (file in restoreList) {
            if (verifyMnhFile(file)) {
                verifiedFileList.add(file)
            }
        }

        // サイズが0より大きい場合は、次の階層に戻す
        if (verifiedFileList.isNotEmpty()) {
            // Only the files that now verify are moved back. The rest stay in "other".
            FileRepositoryImpl.moveFile(verifiedFileList, targetFolder)
        }
    }

    /**
     * mnhファイルのリストを取得
     */
    private fun getMnhContentFilesList(targetFolder: String): List<File> {
        // Matches by name only, ignoring case, with no parsing. An unreadable folder gives an
        // empty list.
        return File(targetFolder).listFiles(
            FileFilter { file ->
                val filename = file.name
                filename.uppercase().endsWith(".MNH")
            }
        )?.toList() ?: ArrayList()
    }

    // ライセンス情報からパスコンテンツの種別フラグを取得
    private fun setPassContentTag(filePath: String): Int {
        // Builds a bit set: 0x01 for purchased and 0x02 for subscription. Bits from all usable
        // licenses are ORed together, so one purchased license plus one subscription license gives
        // 0x03. When nothing qualifies, the result is 0.
        var passContent = 0

        // ファイルのライセンス情報を取得
        val getList: List<LicenseInfo>? = getBookLicenseInfo(filePath)
        if (!getList.isNullOrEmpty()) {
            for (licenceData: LicenseInfo in getList) {
                val mServiceID = licenceData.mServiceID ?: continue
                if (mServiceID.isNotEmpty()) {
                    // The service ID is split on '_', with trailing empty parts removed. For
                    // example, "s_1_purchased" gives the parts "s", "1" and "purchased".
                    val texts = mServiceID.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // An ID with fewer than three parts is skipped.
                    if (texts.size < 3) {
                        continue
                    }

                    val isMagazineSubscription = texts[2].contains("magazinesubscription")

                    // サービスのタイプ
                    val serviceType: Int
                    try {
                        // The middle part must be an integer. If it is not, the error is logged
                        // and the license is skipped.
                        serviceType = texts[1].toInt()
                    } catch (e: Exception) {
                        LogUtils.printError(e)
                        continue
                    }
                    // The highest allowed service type is 1, or 2 when the third part contains
                    // "magazinesubscription". For example, type 2 with "purchased" is skipped.
                    var checkNum = 1
                    if (isMagazineSubscription) {
                        checkNum = 2
                    }
                    // 読めないタイプは無視する
                    if (checkNum < serviceType) {
                        continue
                    }

                    // Only the first start date and the first end date are checked.
                    val startDate = if (licenceData.mStartDate == null) {
                        null
                    } else {
                        licenceData.mStartDate[0]
                    }
                    val endDate = if (licenceData.mEndDate == null) {
                        null
                    } else {
                        licenceData.mEndDate[0]
                    }

                    // A license outside its valid period adds no bits.
                    if (!isValidLicenseDate(startDate, endDate)) {
                        continue
                    }

                    // The purchased and subscription checks come first, and each one ends this
                    // license's processing.
                    if (texts[2].contains("purchased")) {
                        // 購入コンテンツ
                        passContent = passContent.or(0x01)
                        continue
                    } else if (texts[2].contains("subscription")) {
                        // 定期配信コンテンツ
                        passContent = passContent.or(0x02)
                        continue
                    }
                    // 雑誌サブスクリプション
                    if (isMagazineSubscription) {
                        passContent = passContent.or(0x04)
                    }
                }
            }
        }
        return passContent
    }

    // 現在日時がライセンス期間内かを判定
    private fun isValidLicenseDate(startDate: String?, endDate: String?, isLicenseInfoDate: Boolean = true): Boolean {
        // Both dates must pass when both are present. When only one is present, only that one is
        // checked.
        if (
            !startDate.isNullOrEmpty() && !endDate.isNullOrEmpty()
        ) {
            return isValidLicenseStartDate(startDate, isLicenseInfoDate) && isValidLicenseEndDate(endDate, isLicenseInfoDate)
        } else if (!startDate.isNullOrEmpty()) {
            return isValidLicenseStartDate(startDate, isLicenseInfoDate)
        } else if (!endDate.isNullOrEmpty()) {
            return isValidLicenseEndDate(endDate, isLicenseInfoDate)
        }
        // A license with no dates counts as valid.
        return true
    }

    // 現在日時と開始日を比較して判定
    private fun isValidLicenseStartDate(startDate: String, isLicenseInfoDate: Boolean): Boolean {
        // A date string that cannot be parsed counts as not yet started.
        val timeStartDate: Calendar? = CalendarUtil.parseDateString(startDate)
        if (timeStartDate != null) {
            val current = Calendar.getInstance(Locale.JAPAN)
            // Both calendars are set to GMT. Kotlin's comparison operators call
            // Calendar.compareTo, which compares the instants in milliseconds.
            if (isLicenseInfoDate) { // LicenseInfo は日付がUTCのため、TIMEZONE を統一する
                timeStartDate.timeZone = TimeZone.getTimeZone("GMT")
                current.timeZone = TimeZone.getTimeZone("GMT")
            }
            // 現在の時刻が開始日より後の場合のみtrueを返す
            return current > timeStartDate
        }
        return false
    }

    // 現在日時と終了日を比較して判定
    private fun isValidLicenseEndDate(endDate: String?, isLicenseInfoDate: Boolean): Boolean {
        val timeEndDate: Calendar? = CalendarUtil.parseDateString(endDate)
        if (timeEndDate != null) {
            val current = Calendar.getInstance(Locale.JAPAN)
            if (isLicenseInfoDate) { // LicenseInfo は日付がUTCのため、TIMEZONE を統一する
                timeEndDate.timeZone = TimeZone.getTimeZone("GMT")
                current.timeZone = TimeZone.getTimeZone("GMT")
            }
            // The check is strict: at the exact end instant, the license has expired. A date
            // string that cannot be parsed counts as expired.
            return current < timeEndDate
        }
        return false
    }

    private fun deleteDownloadCacheWithAID(aid: String) {
        // The same AID is cleaned from both internal and external storage: .cache and .part files
        // in the work folders, and .tmp_mnh files in the book folders.
        val sConverter = StorageRepositoryImpl
        val internalBookPath = "${sConverter.internalSdPath}/LISMO/book/"
        val internalWorkPath = "${sConverter.internalSdPath}/LISMO/work/"
        val externalBookPath = "${sConverter.externalSdPath}/LISMO/book/"
        val externalWorkPath = "${sConverter.externalSdPath}/LISMO/work/"
        deleteCacheFiles(internalWorkPath, aid)
        deleteCacheFiles(externalWorkPath, aid)
        deleteTmpFiles(internalBookPath, aid)
        deleteTmpFiles(externalBookPath, aid)
    }

    private fun deleteCacheFiles(strPathDir: String, aid: String): Int {
        // fullPathListWithExtensions gives null when the folder is empty or cannot be listed. In
        // that case the count is 0.
        val externalCache = fullPathListWithExtensions(strPathDir, arrayOf(".cache", ".part"))
        var ret = 0
        if (!externalCache.isNullOrEmpty()) {
            ret = deleteFiles(externalCache.toList(), aid)
        }
        return ret
    }

    private fun deleteTmpFiles(strPathDir: String, aid: String): Int {
        // Same flow as deleteCacheFiles, but for .tmp_mnh files only.
        val tmp = fullPathListWithExtensions(strPathDir, arrayOf(".tmp_mnh"))
        var ret = 0
        if (!tmp.isNullOrEmpty()) {
            ret = deleteFiles(tmp.toList(), aid)
        }
        return ret
    }

    private fun deleteFiles(fileList: List<File>, aid: String): Int {
        var successCount = 0
        if (fileList.isNotEmpty()) {
            for (result in fileList) {
                val strFileName = result.name
                // The ID is the part of the name before the first '.'. Names without a dot are
                // never deleted.
                val nEndName = strFileName.indexOf('.')
                if (nEndName >= 0) {
                    val strFileID = strFileName.substring(0, nEndName)
                    // This is a substring match, not an equality check. For example, with aid
                    // "ABC", both "ABC123.cache" and "XABC.part" are deleted.
                    if (strFileID.contains(aid)) {
                        // 削除したファイル数を加算する
                        val path: String = result.absolutePath
                        FileRepositoryImpl.deleteFile(path)
                        // The count includes every file passed to deleteFile, whatever that call
                        // reports.
                        successCount++
                    }
                }
            }
        }
        return successCount
    }

    private fun fullPathListWithExtensions(strPathDir: String, extensionList: Array<String>): List<File>? {
        val directoryPath = File(strPathDir)
        // ディレクトリのファイルリストを取得
        val listItems: Array<out File>? = directoryPath.listFiles()
        // The names are lowercased before matching, so ".CACHE" also matches ".cache".
        if (!listItems.isNullOrEmpty()) {
            val result = listItems.filter {
                val ex = extensionList.firstOrNull { ex ->
                    it.name.lowercase(Locale.getDefault()).endsWith(ex)
                }
                if (ex.isNullOrEmpty()) {
                    return@filter false
                }
                true
            }.toList()
            return result
        }
        // null here means the folder was empty or unreadable. An empty list means files existed
        // but none matched.
        return null
    }

    /**
     * Rebuilds LicenseInfo arrays from the two nullable date columns and skips nulls. So a row
     * with only startDate1 set gets that date at index 0, and a row with neither keeps a null
     * array.
     */
    private fun convertToLicenseInfoList(licenseList: List<Entities.LicenseEntity>?): List<LicenseInfo> {
        val licenseInfoList = ArrayList<LicenseInfo>()

        licenseList?.forEach {
            val licenseInfo = LicenseInfo()
            licenseInfo.mContentID = it.contentId
            licenseInfo.mServiceID = it.serviceId

            licenseInfo.mStartDate = null
            licenseInfo.mEndDate = null

            val startList = mutableListOf<String>()
            it.startDate0?.let { date -> startList.add(date) }
            it.startDate1?.let { date -> startList.add(date) }
            if (startList.isNotEmpty()) {
                licenseInfo.mStartDate = startList.toTypedArray()
            }

            val endList = mutableListOf<String>()
            it.endDate0?.let { date -> endList.add(date) }
            it.endDate1?.let { date -> endList.add(date) }
            if (endList.isNotEmpty()) {
                licenseInfo.mEndDate = endList.toTypedArray()
            }

            licenseInfoList.add(licenseInfo)
        }

        return licenseInfoList.toList()
    }

    private fun isSKbSampleFromFileId(fileId: String?): Boolean {
        var sample = false
        if (!fileId.isNullOrEmpty()) {
            val pathId = fileId
            // A fileId ending in "_000" is flagged as a sample, for example "abc_000".
            if (pathId.endsWith("_000")) {
                sample = true
            }
        }
        return sample
    }

    override fun isSKbContents(itemEntity: Entities.ItemEntity): Boolean {
        // An item counts as this content type when productsId is null or empty.
        return (itemEntity.productsId == null || itemEntity.productsId!!.isEmpty())
    }

    /**
     * DB上のファイルパスを実パスに変更
     */
    fun deploymentSymbolicFilePath(filePath: String): String {
        // Replaces the symbolic prefix with the storage path plus "/LISMO". For example,
        // "internalSD:/book/a.mnh" becomes the internal path followed by "/LISMO/book/a.mnh".
        // Before init, storageRepository is null, and the prefix becomes the text "null".
        return if (filePath.contains("internalSD:")) {
            filePath.replace("internalSD:", storageRepository?.getInternalSdPath() + "/LISMO")
        } else if (filePath.contains("externalSD:")) {
            filePath.replace("externalSD:", storageRepository?.getExternalSdPath() + "/LISMO")
        } else {
            filePath
        }
    }

    /**
     * ファイルパスをDB用のシンボリックパスに変更
     */
    override fun convertSymbolicFilePath(itemEntity: Entities.ItemEntity) : Entities.ItemEntity {
        // Only filePath is passed, so every other field is copied from itemEntity. If the
        // converted path is null, the original path is kept.
        return createItemEntity(
            baseEntity = itemEntity,
            filePath = itemEntity.conversionSymbolicFilePath()
        )
    }

}
