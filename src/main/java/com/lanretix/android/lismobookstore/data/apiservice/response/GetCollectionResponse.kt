/*
 * Models the collection reply: the collection name, item count, the integer fields isCompleted and
 * unlimitedType, and a list of ProductItemInfo entries, plus a result code derived from result.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetCollectionResponse : ProductApiResponse() {

    /**
     * Recomputed on each read: a null or empty result gives 2; otherwise the value comes from
     * ResultCodeRepositoryImpl.
     */
    override val resultCode: Int
        get() {
            return if (result.isNullOrEmpty()) {
                2
            } else {
                ResultCodeRepositoryImpl.parseResultCodeFromProductApi(result)
            }
        }

    @Json(name = "collectionInfo")
    var collectionInfo: CollectionInfo? = null

    /**
     * A plain class rather than a data class, so two instances compare by identity.
     */
    class CollectionInfo(
        @Json(name = "itemCount")
        var itemCount: Int? = 0,
        @Json(name = "collectionName")
        var collectionName: String? = null,
        @Json(name = "isCompleted")
        var isCompleted: Int? = 0,
        @Json(name = "unlimitedType")
        var unlimitedType: Int? = 0,
        @Json(name = "itemInfo")
        var itemInfo: List<ProductItemInfo>? = null
    )
}
