/*
 * Models the bookshelf list response: a list of shelf entries on top of the common CoreApiResponse
 * fields. Each entry holds mostly optional strings plus an optional list of collection ids. The
 * @JsonClass annotation makes Moshi look up GetBookShelfListResponseJsonAdapter for the outer
 * object.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

@JsonClass(generateAdapter = true)
class GetBookShelfListResponse : CoreApiResponse() {
    @Json(name = "retrievedData")
    var retrievedData: List<RetrievedData>? = null

    data class RetrievedData(
        @param:Json(name = "dataNum")
        val dataNum: String?,

        @param:Json(name = "bookshelfId")
        val bookshelfId: String?,

        @param:Json(name = "bookshelfName")
        val bookshelfName: String?,

        @param:Json(name = "sort")
        val sort: String?,

        @param:Json(name = "lockStatus")
        val lockStatus: String?,

        @param:Json(name = "bookshelfType")
        val bookshelfType: String?,

        @param:Json(name = "collectionList")
        val collectionList: List<CollectionList>?,

        @param:Json(name = "appConditions")
        val appConditions: String?
    ) {
        /**
         * repCollectionId is non-null, so a collection element without it cannot be decoded into
         * this type.
         */
        data class CollectionList(
                @param:Json(name = "repCollectionId")
                val repCollectionId: String
        )

        /**
         * appConditions holds JSON inside a string. This decodes it with a new reflective Moshi
         * instance on each call. It returns null when the string is null, is the literal null, or
         * throws while parsing.
         */
        fun parseAppConditions(): ApiServiceEntity.ShelfListParameter.AppConditions? {
            var appConditions: ApiServiceEntity.ShelfListParameter.AppConditions? = null
            try {
                if (this.appConditions != null) {
                    appConditions = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                            .adapter(ApiServiceEntity.ShelfListParameter.AppConditions::class.java)
                            .fromJson(this.appConditions)
                }

            } catch (e: Exception) {
            }
            return appConditions
        }
    }
}
