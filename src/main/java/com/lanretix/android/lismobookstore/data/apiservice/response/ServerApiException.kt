/*
 * Wraps a failed API call as an exception holding the response's result text and resultCode along
 * with the caller's apiCode and an optional throwable; the secondary constructors copy those
 * values out of a CoreApiResponse or a ProductApiResponse.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

/**
 * Exception carrying the result, result code and cause of a failed API call.
 */
class ServerApiException(
    val result: String = "",
    val apiCode: Int,
    val throwable: Throwable? = null,
    val resultCode: Int = -1
) : Exception() {
    constructor(
        coreApiResponse: CoreApiResponse,
        apiCode: Int,
        throwable: Throwable? = null
    ) : this(
        result = coreApiResponse.result,
        apiCode = apiCode,
        throwable = throwable,
        resultCode = coreApiResponse.resultCode
    )

    /**
     * A null result on the product response becomes an empty string.
     */
    constructor(
        productApiResponse: ProductApiResponse,
        apiCode: Int,
        throwable: Throwable? = null
    ) : this(
        result = productApiResponse.result.orEmpty(),
        apiCode = apiCode,
        throwable = throwable,
        resultCode = productApiResponse.resultCode
    )
}
