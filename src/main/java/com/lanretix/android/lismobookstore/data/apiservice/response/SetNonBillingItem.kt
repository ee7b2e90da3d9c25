/*
 * Adds to CoreApiResponse's fields a nullable integer read from the capitalised JSON key
 * NonBilling.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SetNonBillingItem : CoreApiResponse() {

    @Json(name = "NonBilling")
    var nonBilling: Int? = null
}
