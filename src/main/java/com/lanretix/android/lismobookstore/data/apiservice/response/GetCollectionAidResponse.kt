/*
 * Models the collection-aid reply: a collection's id, name, item count and list of aid strings,
 * plus a result code derived from the inherited result text.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetCollectionAidResponse : ProductApiResponse() {

    /**
     * Computed on every read rather than stored, so it follows result: null or empty gives 2, and
     * anything else is parsed by ResultCodeRepositoryImpl.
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

    data class CollectionInfo(
        @Json(name = "itemCount")
        var itemCount: Int? = 0,
        @Json(name = "collectionId")
        var collectionId: String? = null,
        @Json(name = "collectionName")
        var collectionName: String? = null,
        @Json(name = "aid")
        var aid: List<String>? = null
    )
}
