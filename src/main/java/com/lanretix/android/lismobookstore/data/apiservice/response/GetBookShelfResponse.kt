/*
 * Models the book-shelf API response. Moshi fills retrievedData from JSON, and totalCount reads
 * allDataNum from it, giving null when retrievedData is absent. Each shelf entry counts as
 * available only when its deleteFlag equals "0".
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetBookShelfResponse : CoreApiResponse() {

    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    val totalCount: Int?
        get() = this.retrievedData?.allDataNum

    data class RetrievedData(

        @Json(name = "dataNum")
        val dataNum: Int,

        @Json(name = "alldataNum")
        val allDataNum: Int,

        @Json(name = "bookShelfList")
        val bookShelfList: List<BookShelfList>?
    ) {
        data class BookShelfList(

            @Json(name = "collectionid")
            val collectionId: String?,

            @Json(name = "deleteFlag")
            val deleteFlag: String?,

            @Json(name = "updateDatetime")
            val updateDatetime: String?
        ) {
            // deleteFlag "0" means available
            fun isAvailable() = deleteFlag == DELETE_FLAG_AVAILABLE

            /**
             * This is a body property, not a constructor parameter, so it is left out of the data
             * class's equals, hashCode and copy.
             */
            private val DELETE_FLAG_AVAILABLE = "0"
        }
    }
}
