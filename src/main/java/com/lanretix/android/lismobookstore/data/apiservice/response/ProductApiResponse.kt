/*
 * Base for product API replies: subclasses supply resultCode, and isSuccess holds only when result
 * equals RESULT_SUCCESS, with a null result counting as failure.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Json

abstract class ProductApiResponse {

    @Json(name = "result")
    var result: String? = null

    abstract val resultCode: Int

    val isSuccess: Boolean
        get() = result?.let {
            RESULT_SUCCESS == it
        } ?: false

    companion object {
        const val RESULT_SUCCESS = "00000"
    }
}
