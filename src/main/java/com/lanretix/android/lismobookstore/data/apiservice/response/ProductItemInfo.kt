/*
 * Holds one catalog product parsed from JSON with Moshi, split into a content part and a
 * collection part, and converts it into the local database rows Entities.ItemEntity and
 * Entities.TitleEntity. getItemEntity chooses one device record from the content's device list,
 * preferring "Dl001" over "Br001". It merges that record with content fields, collection fields
 * and caller-supplied values such as download state, file path and license type.
 * getItemEntityAndDiscount wraps getItemEntity and adds a discount rate from PriceDiscount and the
 * content's isTrialIncreased value. getTitleEntity builds the title row from the two parts, and
 * any author values the caller passes take precedence. Every builder yields no entity unless both
 * parts are present.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import app.util.CalendarUtil
import app.util.PriceDiscount
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.squareup.moshi.Json
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Both parts are nullable vars that callers may replace. A response that carries only one of them
 * produces a null ItemEntity and a null TitleEntity from the methods below.
 */
data class ProductItemInfo(
    @Json(name = "contentInfo")
    var contentInfo: ContentInfo? = null,
    @Json(name = "collectionInfo")
    var collectionInfo: CollectionInfo? = null
) {
    companion object {
        const val UNLIMITED_FLAG_UNLIMITED = 1
        /**
         * One formatter shared by all instances, used only to turn contentsUpdateTime into text.
         * The pattern gives a four-digit year, two-digit month and day separated by slashes, then
         * 24-hour hours, minutes and seconds. It uses the Japanese locale and the JVM default time
         * zone.
         */
        private val updateDatetimeFormat =
            SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN)
    }

    // 書籍エンティティ取得 (४◉◡◉)੭
    fun getItemEntity(
        itemId: Int? = null,
        downloadTime: Date? = null,
        browseStartTime: Date? = null,
        readType: Int? = null,
        downloadStatus: Int? = null,
        filePath: String? = null,
        shortDescription: String? = null,
        privateFlag: Int? = null,
        kdrFmtType: Int? = null,
        fileId: String? = null,
        contentsUpdateTime: Date? = null,
        licenseType: Int? = null,
        unPurchaseFlg: Int? = null
    ): Entities.ItemEntity? {
        // Both parts are required. If either is null, control skips to the else branch at the end
        // and returns null, whatever the caller passed.
        if (collectionInfo != null && contentInfo != null) {
            // The main record is the first entry with deviceId "Dl001", or failing that the first
            // with "Br001". If the list is null, empty, or contains neither, the Elvis chain
            // returns null from the whole method. For example, the list [Br001, Dl001] selects the
            // Dl001 entry. fileSize, formatId, the sales, promotion and unlimited dates, and the
            // device flags are all read from this chosen record.
            val deviceInfo = contentInfo?.deviceInfoList?.firstOrNull {
                it.deviceId == "Dl001"
            } ?: contentInfo?.deviceInfoList?.firstOrNull {
                it.deviceId == "Br001"
            } ?: return null
            // This is looked up separately from deviceInfo, so that isDownloadOnly and hasSample can
            // tell which records actually exist.
            val deviceInfoDl001 = contentInfo?.deviceInfoList?.firstOrNull {
                it.deviceId == "Dl001"
            }
            val deviceInfoBr001 = contentInfo?.deviceInfoList?.firstOrNull {
                it.deviceId == "Br001"
            }

            // Several fields are derived rather than copied. fileSize is multiplied by 1024*1024
            // and truncated, so 1.5 becomes 1572864. iid is the first 26 characters of fileId, or
            // null if fileId is null or shorter than 26. hasSample always reads the Br001 record,
            // even when the other fields come from Dl001. envUnlimitedExpireAt and
            // envUnlimitedTerm start at -1.
            return Entities.ItemEntity(
                itemId = itemId,
                titleId = null,
                fileSize = deviceInfo.fileSize?.times(1024*1024)?.toInt(),
                contentsName = contentInfo?.itemName,
                contentsNameRead = collectionInfo?.collectionNameKana,
                author = contentInfo!!.authors?.map { it.authorName }
                    ?.joinToString(String(Character.toChars(16))),
                authorRead = contentInfo!!.authors?.map { it.authorKana }
                    ?.joinToString(String(Character.toChars(16))),
                renewableLimitedTerm = contentInfo?.envExpireAt?.let {
                    // renewableLimitedTerm is the result of CalendarUtil.parseDateTime on
                    // envExpireAt, narrowed with toInt. It stays null when envExpireAt is null.
                    // The raw envExpireAt string is also stored unchanged further down.
                    return@let CalendarUtil.parseDateTime(it).toInt()
                },
                downloadTime = downloadTime?.time,
                browseStartTime = browseStartTime?.time,
                readType = readType,
                downloadStatus = downloadStatus,
                filePath = filePath,
                views = null,
                renewableViews = null,
                performanceInfo = null,
                shortDescription = shortDescription ?: contentInfo?.descriptionLong,
                privateFlg = privateFlag,
                kdrFmtType = kdrFmtType,
                unPurchaseFlg = licenseType?.let {
                    // A non-null licenseType wins: 0 maps to 2 and any other value maps to 1. Only
                    // a null licenseType falls back to the unPurchaseFlg argument.
                    if (it == 0) 2 else 1
                } ?: unPurchaseFlg,
                iid = fileId?.takeIf { fileId.length >= 26 }
                    ?.substring(0, 26),
                fileId = fileId,
                formatId = deviceInfo.formatId,
                contentsUpdateTime = contentsUpdateTime?.let { dateTime ->
                    return@let updateDatetimeFormat.format(dateTime)
                },
                hasSample = deviceInfoBr001?.hasSample,
                isAvailable = deviceInfo.isAvailable,
                isUnlimited = deviceInfo.isUnlimited,
                aid = contentInfo?.aid,
                genreId = contentInfo?.genreId,
                genreName = contentInfo?.genreName,
                collectionIndex = contentInfo?.collectionIndex,
                isAdult = contentInfo?.isAdult,
                magazineName = contentInfo?.magazineName,
                publisherName = contentInfo?.publisherName,
                thumbnailFileUri = contentInfo?.thumbnailFileUri,
                envDeviceCount = contentInfo?.envDeviceCount,
                envDownloadTerm = contentInfo?.envDownloadTerm,
                envUnlimitedExpireAt = -1,
                envUnlimitedTerm = -1,
                isEnvUnlimited = contentInfo?.isEnvUnlimited,
                authorId = contentInfo!!.authors?.map { it.authorId }
                    ?.joinToString(String(Character.toChars(16))),
                collectionId = collectionInfo?.collectionId,
                deviceId = deviceInfo.deviceId,
                isMagazineUnlimited = deviceInfo.isMagazineUnlimited,
                licenseType = licenseType,
                price = contentInfo?.priceInclTax,
                categoryId = contentInfo?.assortTagCategoryId,
                categoryName = contentInfo?.assortTagCategoryName,
                envExpireAt = contentInfo?.envExpireAt,
                unlimitedPlayEndAt = contentInfo?.unlimitedPlayEndAt,
                payAid = contentInfo?.payAid,
                unlimitedFrom = deviceInfo.unlimitedFrom,
                unlimitedTo = deviceInfo.unlimitedTo,
                orgSalesFrom = contentInfo?.orgSalesFrom?.let {
                    // Prefers the content's orgSalesFrom parsed by CalendarUtil.parseDateTime. The
                    // chosen record's salesFrom is parsed instead only when orgSalesFrom is null
                    // or its parse result is null. The raw salesFrom string is still stored
                    // separately in salesFrom.
                    return@let CalendarUtil.parseDateTime(it)
                } ?: deviceInfo.salesFrom?.let {
                    return@let CalendarUtil.parseDateTime(it)
                },
                discountedPrice = deviceInfo.promotionPriceInclTax,
                discountedAt = deviceInfo.promotionTo,
                discountedFrom = deviceInfo.promotionFrom,
                purchaseDate = null,
                labelName = contentInfo?.labelName,
                isTrialIncreased = null,
                isDownloadOnly = if (deviceInfoDl001 != null && deviceInfoBr001 == null) {
                    // isDownloadOnly is 1 only when a Dl001 record exists and no Br001 record does.
                    // Having both records, only Br001, or none gives 0.
                    1
                } else 0,
                isValidated = deviceInfo.isValidated?.toInt(),
                salesFrom = deviceInfo.salesFrom,
                salesTo = deviceInfo.salesTo,
                salesStopFrom = deviceInfo.salesStopFrom,
                salesStopTo = deviceInfo.salesStopTo,
                unlimitedOnly = contentInfo?.isEnvUnlimited
            )
        } else {
            // Reached only when contentInfo or collectionInfo is null. A missing device record has
            // already returned null earlier, through the Elvis chain.
            return null
        }
    }

    // 書籍エンティティ取得 (★¯(‸)¯☆)
    fun getItemEntityAndDiscount(
        itemId: Int? = null,
        downloadTime: Date? = null,
        browseStartTime: Date? = null,
        readType: Int? = null,
        downloadStatus: Int? = null,
        filePath: String? = null,
        shortDescription: String? = null,
        privateFlag: Int? = null,
        kdrFmtType: Int? = null,
        fileId: String? = null,
        contentsUpdateTime: Date? = null,
        licenseType: Int? = null,
        unPurchaseFlg: Int? = null
    ): Triple<Entities.ItemEntity?, Int?, Int?> {
        // Every argument is passed through unchanged, so the first element of the Triple is
        // exactly what getItemEntity returns, null included.
        val itemEntity = getItemEntity(
            itemId = itemId,
            downloadTime = downloadTime,
            browseStartTime = browseStartTime,
            readType = readType,
            downloadStatus = downloadStatus,
            filePath = filePath,
            shortDescription = shortDescription,
            privateFlag = privateFlag,
            kdrFmtType = kdrFmtType,
            fileId = fileId,
            contentsUpdateTime = contentsUpdateTime,
            licenseType = licenseType,
            unPurchaseFlg = unPurchaseFlg
        )
        // Repeats the Dl001-then-Br001 choice but without the early return. This means a discount
        // can still be computed when the entity is null, for example when contentInfo is present
        // but collectionInfo is null, as long as the list holds one of the two records.
        val deviceInfo = contentInfo?.deviceInfoList?.firstOrNull {
            it.deviceId == "Dl001"
        } ?: contentInfo?.deviceInfoList?.firstOrNull {
            it.deviceId == "Br001"
        }
        val priceInclTax = contentInfo?.priceInclTax
        val promotionPriceInclTax = deviceInfo?.promotionPriceInclTax
        // The rate is computed only when the content's priceInclTax and the chosen record's
        // promotionPriceInclTax are both non-null. With no matching record, or either price null,
        // the second element is null. How the two prices are combined is decided by
        // PriceDiscount.discountRate.
        val discount = if (priceInclTax != null && promotionPriceInclTax != null) {
            PriceDiscount.discountRate(priceInclTax, promotionPriceInclTax)
        } else null
        // isTrialIncreased is returned beside the entity because getItemEntity always stores null
        // in the entity's own isTrialIncreased field.
        return Triple(itemEntity, discount, contentInfo?.isTrialIncreased)
    }

    // タイトルエンティティ取得 (*^ﻌ^)੭
    fun getTitleEntity(
        titleId: Int? = null,
        authorId: String? = null,
        author: String? = null,
        authorRead: String? = null,
        readDate: Date? = null,
        labelName: String? = null,
        magazineName: String? = null,
        followStatus: Int? = null,
        isUnlimited: Int? = null
    ): Entities.TitleEntity? {
        // Applies the same rule as getItemEntity: both parts must be non-null, otherwise the
        // result is null. Unlike getItemEntity, no device record is needed. labelName,
        // magazineName, followStatus and isUnlimited come only from the arguments, never from
        // contentInfo.
        return if (collectionInfo != null && contentInfo != null) {
            // categoryId and isCompleted are stored as text through toString, so 3 becomes "3" and
            // a null value becomes the text null. authorId, author and authorRead each fall back
            // to values joined from contentInfo.authors only when their own argument is null, so a
            // caller may override one and keep the parsed others.
            Entities.TitleEntity(
                titleId = titleId,
                productsId = null,
                titleName = collectionInfo?.collectionName,
                titleNameRead = collectionInfo?.collectionNameKana,
                categoryId = contentInfo?.assortTagCategoryId.toString(),
                category = contentInfo?.assortTagCategoryName,
                genre = contentInfo?.bpAssortTagGenreInfoList?.firstOrNull {
                    // genre is the name of the first assort-tag entry whose genreId contains the
                    // letter B anywhere. A null genreId counts as no match because null == true is
                    // false. No match, or a null list, leaves genre null.
                    it.genreId?.contains("B") == true
                }?.genreName,
                authorId = authorId ?: contentInfo?.authors?.map { it.authorId }
                    ?.joinToString(String(Character.toChars(16))),
                author = author ?: contentInfo?.authors?.map { it.authorName }
                    ?.joinToString(String(Character.toChars(16))),
                authorRead = authorRead ?: contentInfo?.authors?.map { it.authorKana }
                    ?.joinToString(String(Character.toChars(16))),
                publisher = contentInfo?.publisherName,
                shortDescription = null,
                coverImage = null,
                shelfId = null,
                readType = null,
                privateFlg = null,
                titleOrder = null,
                readDate = readDate?.time,
                thumbnailFileUri = null,
                collectionId = collectionInfo?.collectionId,
                isCompleted = collectionInfo?.isCompleted.toString(),
                magazineCategoryId = collectionInfo?.magazineCategoryId,
                magazineCategory = collectionInfo?.magazineCategoryName,
                grayoutFlg = null,
                labelName = labelName,
                magazineName = magazineName,
                followStatus = followStatus,
                isUnlimited = isUnlimited,
                hasExpiredItem = null,
                orgSalesFrom = null,
                browseStartTime = null,
                purchaseDate = null
            )
        } else {
            null
        }
    }

    /**
     * Property names differ from the JSON keys in several places: authorInfo maps to authors,
     * bpGenreId to genreId, unlimitedDLEndAt to envUnlimitedExpireAt, unlimitedOnly to
     * isEnvUnlimited, deviceInfo to deviceInfoList, and bpAssortTagCategoryId to
     * assortTagCategoryId. getItemEntity copies isEnvUnlimited into both isEnvUnlimited and
     * unlimitedOnly of the entity. It writes -1 for envUnlimitedExpireAt rather than this field's
     * value.
     */
    data class ContentInfo(
        @Json(name = "aid")
        var aid: String? = null,
        @Json(name = "kddiItemId")
        var kddiItemId: String? = null,
        @Json(name = "kddiPartId")
        var kddiPartId: String? = null,
        @Json(name = "collectionIndex")
        var collectionIndex: Int? = 0,
        @Json(name = "itemName")
        var itemName: String? = null,
        @Json(name = "authorInfo")
        var authors: List<Author>? = null,
        @Json(name = "descriptionLong")
        var descriptionLong: String? = null,
        @Json(name = "publisherName")
        var publisherName: String? = null,
        @Json(name = "labelName")
        var labelName: String? = null,
        @Json(name = "magazineName")
        var magazineName: String? = null,
        @Json(name = "bpGenreId")
        var genreId: String? = null,
        @Json(name = "bpGenreName")
        var genreName: String? = null,
        @Json(name = "bpDetailGenreId")
        var detailGenreId: String? = null,
        @Json(name = "bpDetailGenreName")
        var detailGenreName: String? = null,
        @Json(name = "bpGenreCategoryId")
        var genreCategoryId: String? = null,
        @Json(name = "bpAssortTagGenreInfo")
        var bpAssortTagGenreInfoList: List<BpAssortTagGenreInfo>? = null,
        @Json(name = "isTrialIncreased")
        var isTrialIncreased: Int? = 0,
        @Json(name = "isAdult")
        var isAdult: Int? = 0,
        @Json(name = "envDeviceCount")
        var envDeviceCount: Int? = 0,
        @Json(name = "envExpireAt")
        var envExpireAt: String? = null,
        @Json(name = "envDownloadTerm")
        var envDownloadTerm: Int? = 0,
        @Json(name = "price")
        var price: Int? = 0,
        @Json(name = "priceInclTax")
        var priceInclTax: Int? = 0,
        @Json(name = "thumbnailFileUri")
        var thumbnailFileUri: String? = null,
        @Json(name = "unlimitedDLEndAt")
        var envUnlimitedExpireAt: String? = null,
        @Json(name = "unlimitedPlayEndAt")
        var unlimitedPlayEndAt: String? = null,
        @Json(name = "unlimitedOnly")
        var isEnvUnlimited: Int? = 0,
        @Json(name = "deviceInfo")
        var deviceInfoList: List<DeviceInfo>? = null,
        @Json(name = "bpAssortTagCategoryId")
        var assortTagCategoryId: Int? = 0,
        @Json(name = "bpAssortTagCategoryName")
        var assortTagCategoryName: String? = null,
        @Json(name = "payAid")
        var payAid: String? = null,
        @Json(name = "orgSalesFrom")
        var orgSalesFrom: String? = null
    )

    /**
     * One assort-tag genre entry. getTitleEntity scans a list of these and uses the genreName of
     * the first entry whose genreId contains B.
     */
    data class BpAssortTagGenreInfo(
        @Json(name = "genreId")
        var genreId: String? = null,
        @Json(name = "genreName")
        var genreName: String? = null
    )

    /**
     * One per-device record, matched by deviceId against "Dl001" and "Br001". Unlike the other
     * nested types it is a plain class, so it has reference equality and no generated copy or
     * toString. fileSize is a Float that getItemEntity multiplies by 1048576 and truncates to an
     * Int.
     */
    class DeviceInfo(
        @Json(name = "bpDeviceId")
        var deviceId: String? = null,
        @Json(name = "iid")
        var iid: String? = null,
        @Json(name = "hasSample")
        var hasSample: Int? = 0,
        @Json(name = "promotionId")
        var promotionId: String? = null,
        @Json(name = "promotionPriceInclTax")
        var promotionPriceInclTax: Int? = 0,
        @Json(name = "promotionPrice")
        var promotionPrice: Int? = 0,
        @Json(name = "promotionFrom")
        var promotionFrom: String? = null,
        @Json(name = "promotionTo")
        var promotionTo: String? = null,
        @Json(name = "isValidated")
        var isValidated: Int? = 0,
        @Json(name = "isNewlyArrived")
        var isNewlyArrived: Int? = 0,
        @Json(name = "isNewlyArrivedUnlimited")
        var isNewlyArrivedUnlimited: Int? = 0,
        @Json(name = "isAvailable")
        var isAvailable: Int? = 0,
        @Json(name = "isUnlimited")
        var isUnlimited: Int? = 0,
        @Json(name = "isRedownloadable")
        var isReDownloadable: Int? = 0,
        @Json(name = "formatId")
        var formatId: String? = null,
        @Json(name = "fileSize")
        var fileSize: Float? = 0f,
        @Json(name = "salesFrom")
        var salesFrom: String? = null,
        @Json(name = "salesTo")
        var salesTo: String? = null,
        @Json(name = "salesStopFrom")
        var salesStopFrom: String? = null,
        @Json(name = "salesStopTo")
        var salesStopTo: String? = null,
        @Json(name = "unlimitedFrom")
        var unlimitedFrom: String? = null,
        @Json(name = "unlimitedTo")
        var unlimitedTo: String? = null,
        @Json(name = "deliveryStatus")
        var deliveryStatus: Int? = 0,
        @Json(name = "isMagazineUnlimited")
        var isMagazineUnlimited: Int? = 0
    )

    /**
     * collectionNameKana feeds both the item's contentsNameRead and the title's titleNameRead.
     * collectionId is copied into both entity types, and isCompleted is stored on the title as
     * text.
     */
    data class CollectionInfo(
        @Json(name = "collectionId")
        var collectionId: String? = null,
        @Json(name = "collectionName")
        var collectionName: String? = null,
        @Json(name = "collectionNameKana")
        var collectionNameKana: String? = null,
        @Json(name = "isCompleted")
        var isCompleted: Int? = 0,
        @Json(name = "bpCategoryId")
        var categoryId: String? = null,
        @Json(name = "bpCategoryName")
        var categoryName: String? = null,
        @Json(name = "magazineCategoryId")
        var magazineCategoryId: String? = null,
        @Json(name = "magazineCategoryName")
        var magazineCategoryName: String? = null,
    )

    /**
     * The three author fields are joined in parallel by separate map and joinToString passes over
     * the same list, using a one-character separator from Character.toChars(16). The nth segment
     * of the joined id, name and kana strings therefore refers to the same author. A null value
     * appears as the text null in its segment.
     */
    data class Author(
        @Json(name = "authorId")
        var authorId: Int? = 0,
        @Json(name = "authorName")
        var authorName: String? = null,
        @Json(name = "authorKana")
        var authorKana: String? = null
    )
}
