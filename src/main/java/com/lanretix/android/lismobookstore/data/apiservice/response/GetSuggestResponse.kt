/*
 * Moshi-mapped shape of a suggestion search reply: a status, a query id, a hit count and a list of
 * hits, each carrying the suggested query, an optional label/type attribute and a new flag, all
 * nullable and null by default.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json

data class GetSuggestResponse(
    @Json(name = "status") var status: Int? = null,
    @Json(name = "query_id") var queryId: String? = null,
    @Json(name = "total_hits") var total_hits: Int? = null,
    @Json(name = "hits") var hits: List<Hits>? = null
) {
    data class Hits(
        @Json(name = "query") var query: String? = null,
        @Json(name = "attr") var attr: Attr? = null,
        @Json(name = "new") var new: Boolean? = null
    )
    data class Attr(
        @Json(name = "label") var label: String? = null,
        @Json(name = "type") var type: String? = null
    )
}
