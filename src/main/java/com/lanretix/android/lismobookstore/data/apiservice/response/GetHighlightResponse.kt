/*
 * Holds the highlight list response: the inherited CoreApiResponse fields plus an optional
 * RetrievedData block, with Moshi told to produce an adapter for it.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetHighlightResponse : CoreApiResponse() {
    @Json(name = "retrievedData")
    var retrievedData: RetrievedData? = null

    /**
     * Returns null when the response carried no retrievedData, otherwise the server's allDataNum,
     * which may differ from the dataNum entries in this page.
     */
    fun getTotalCount(): Int? {
        return retrievedData?.allDataNum
    }

    /**
     * allDataNum and dataNum are non-null Ints, so a payload missing either of them fails to
     * parse, while highlight may be absent.
     */
    data class RetrievedData(
        @Json(name = "allDataNum")
        val allDataNum: Int,
        @Json(name = "dataNum")
        val dataNum: Int,
        @Json(name = "highlight")
        val highlight: List<Highlight>?
    ) {
        data class Highlight(
            @Json(name = "highlightName")
            val highlightName: String?,
            @Json(name = "highlightBegin")
            val highlightBegin: String?,
            @Json(name = "highlightEnd")
            val highlightEnd: String?,
            @Json(name = "userUpdateDatetime")
            val userUpdateDatetime: String?,
            @Json(name = "updateDatetime")
            val updateDatetime: String?
        )
    }
}
