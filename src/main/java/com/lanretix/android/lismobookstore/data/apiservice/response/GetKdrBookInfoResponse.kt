/*
 * Maps a product API reply, through Moshi field names, into one collection block and a list of
 * item blocks, and turns them into database entities. resultCode parses the inherited result text
 * through the result code repository. getItemEntity and getTitleEntity both read collectionInfo
 * and only the first element of itemInfo, so any further items in the reply are ignored. The two
 * builders share no state and can be called in any order.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Json

/**
 * Inherits result from ProductApiResponse and overrides its resultCode, so callers read the parsed
 * code rather than the raw text.
 */
class GetKdrBookInfoResponse : ProductApiResponse() {

    @Json(name = "collectionInfo")
    var collectionInfo: CollectionInfo? = null

    @Json(name = "itemInfo")
    var itemInfo: List<ItemInfo>? = null

    /**
     * A null or empty result falls back to 2 without calling the parser; any non-empty text is
     * handed to parseResultCodeFromProductApi as is.
     */
    override val resultCode: Int get() {
        return result?.let {
            if (it.isNotEmpty()) {
                ResultCodeRepositoryImpl.parseResultCodeFromProductApi(it)
            } else null
        } ?: 2
    }

    /**
     * Builds the entity from the first ItemInfo only. Returns null when collectionInfo is missing,
     * itemInfo is null or empty, or the first item lacks divisionId or fileSize.
     */
    fun getItemEntity() = try {
        // These checks run before any toInt call, so missing fields give null directly, while
        // present but non-numeric text reaches the catch below.
        if (collectionInfo == null || itemInfo == null || itemInfo!!.isEmpty() ||
            itemInfo!![0].divisionId == null || itemInfo!![0].fileSize == null) null
        else {
            // For example, a kddiPartId of "9012" gives divisionId 9012 and adjustedDivisionId 12,
            // while "15" gives 15 for both.
            val divisionId = itemInfo!![0].divisionId?.toInt()
            // Division ids of 9000 and above are passed on without the 9000 offset
            val adjustedDivisionId = if (divisionId != null && divisionId >= 9000) divisionId - 9000 else divisionId
            Entities.ItemEntity(null, null, collectionInfo!!.productId, itemInfo!![0].divisionId!!.toInt(), null,
                itemInfo!![0].fileSize!!.toInt(), itemInfo!![0].itemName,
                itemInfo!![0].itemNameKana, itemInfo!![0].authorName, itemInfo!![0].authorKana, null, null, null, null,
                null, null, null, null, null,
                null, null, null, null, null, itemInfo!![0].descShort, null, null, null, null, null, null, null,
                itemInfo!![0].hasSample, null, itemInfo!![0].isUnlimited, null, itemInfo!![0].genreId,
                itemInfo!![0].genreName, adjustedDivisionId, null, null, itemInfo!![0].publisherName,
                itemInfo!![0].thumbnailFileUri, null, null, null, null, null, null, collectionInfo!!.collectionId,
                null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null)
        }
    }
    catch (ex: NumberFormatException) {
        // Thrown by toInt when divisionId or fileSize holds text such as "12.5" or "abc", so a
        // malformed item yields no entity instead of an exception.
        null
    }

    /**
     * Unlike getItemEntity, this needs no divisionId or fileSize and has no try, since it parses
     * no numbers. When isCompleted is null, Kotlin's toString stores the text "null".
     */
    fun getTitleEntity() =
        if (collectionInfo == null || itemInfo == null || itemInfo?.isEmpty() == true) null
        else Entities.TitleEntity(null, collectionInfo!!.productId,
            collectionInfo!!.collectionName, collectionInfo!!.collectionNameKana,
            collectionInfo!!.categoryId, collectionInfo!!.categoryName, itemInfo!![0].genreName, null,
            itemInfo!![0].authorName, itemInfo!![0].authorKana, itemInfo!![0].publisherName,
            collectionInfo!!.descShort, null, null, null, null, null, null, null,
            collectionInfo!!.collectionId, collectionInfo!!.isCompleted.toString(), null, null,
            null, null, null, null, null, null, null, null, null)


    /**
     * Several JSON keys map to differently named properties, such as kddiItemId to productId and
     * bpCategoryId to categoryId. Every field is nullable text, so numeric-looking values stay as
     * strings.
     */
    data class CollectionInfo(
        @Json(name = "collectionId") var collectionId: String? = null,
        @Json(name = "collectionName") var collectionName: String? = null,
        @Json(name = "collectionNameKana") var collectionNameKana: String? = null,
        @Json(name = "bpCategoryId") var categoryId: String? = null,
        @Json(name = "bpCategoryName") var categoryName: String? = null,
        @Json(name = "descShort") var descShort: String? = null,
        @Json(name = "kddiItemId") var productId: String? = null,
        @Json(name = "itemCount") var itemCount: String? = null,
        @Json(name = "isCompleted") var isCompleted: String? = null,
    )

    /**
     * kddiPartId maps to divisionId and thumbnailUrl to thumbnailFileUri. divisionId and fileSize
     * are kept as strings and converted only in getItemEntity. The Int flags default to 0 when the
     * constructor is called without them.
     */
    data class ItemInfo(
        @Json(name = "aid") var aid: String? = null,
        @Json(name = "formatId") var formatId: String? = null,
        @Json(name = "kddiPartId") var divisionId: String? = null,
        @Json(name = "itemName") var itemName: String? = null,
        @Json(name = "itemNameKana") var itemNameKana: String? = null,
        @Json(name = "authorName") var authorName: String? = null,
        @Json(name = "authorKana") var authorKana: String? = null,
        @Json(name = "descShort") var descShort: String? = null,
        @Json(name = "publisherName") var publisherName: String? = null,
        @Json(name = "bpGenreId") var genreId: String? = null,
        @Json(name = "bpGenreName") var genreName: String? = null,
        @Json(name = "hasSample") var hasSample: Int? = 0,
        @Json(name = "isUnlimited") var isUnlimited: Int? = 0,
        @Json(name = "fileSize") var fileSize: String? = null,
        @Json(name = "thumbnailUrl") var thumbnailFileUri: String? = null,
        @Json(name = "envDeviceCount") var mEnvDeviceCount: String? = null,
        @Json(name = "envExpireAt") var envExpireAt: String? = null,
        @Json(name = "envDownloadTerm") var envDownloadTerm: String? = null,
        @Json(name = "isRedownloadable") var isRedownloadable: Int? = 0,
        @Json(name = "mosContentsId") var mosContentsId: String? = null,
    )
}
