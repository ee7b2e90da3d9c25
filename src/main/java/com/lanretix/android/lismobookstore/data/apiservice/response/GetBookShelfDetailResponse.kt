/*
 * Maps the bookshelf detail response: its shelf ID, its book count and the IDs of the collections
 * it contains, with the shared fields coming from CoreApiResponse.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetBookShelfDetailResponse : CoreApiResponse() {
    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    data class RetrievedData(
        // 本棚ID
        @Json(name = "bookshelfId") val bookshelfId: String?,
        // 本件数
        @Json(name = "dataNum") val dataNum: Int?,

        @Json(name = "collectionList") val collectionList: List<CollectionList>?
    ) {
        data class CollectionList(
            // 集合ID
            @Json(name = "collectionId") val collectionId: String?
        )

        /**
         * Returns null when collectionList is null. Otherwise it joins each entry's data class
         * toString with the separator shown, so an empty list gives an empty string.
         */
        fun getCollectionListString(): String? {
            return collectionList?.joinToString("\u0010")
        }
    }
}
