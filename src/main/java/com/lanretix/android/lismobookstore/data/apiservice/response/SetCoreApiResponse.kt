/*
 * Response type whose Moshi adapter is generated; it adds no fields to CoreApiResponse.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SetCoreApiResponse : CoreApiResponse()
