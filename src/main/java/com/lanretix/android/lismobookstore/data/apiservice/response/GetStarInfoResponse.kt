/*
 * Response body for star information. Besides what CoreApiResponse holds, it carries an optional
 * retrievedData with two counts and a nullable list of entries, each pairing a collection id with
 * a status. @Json fixes each JSON key, such as the lowercase collectionid.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetStarInfoResponse : CoreApiResponse() {
    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    data class RetrievedData(
        @Json(name = "allDataNum")
        val allDataNum: Int,

        @Json(name = "dataNum")
        val dataNum: Int,

        @Json(name = "collectionList")
        val collectionList: List<CollectionList>?
    ) {
        data class CollectionList(
            @Json(name = "collectionid")
            val collectionId: String?,

            @Json(name = "status")
            val status: String?
        )
    }
}
