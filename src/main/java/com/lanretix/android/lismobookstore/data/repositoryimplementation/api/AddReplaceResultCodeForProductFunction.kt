/*
 * Wraps a product API response unchanged in a Single that emits it once. Unlike
 * AddReplaceResultCodeFunction, it sets no replace result code on the response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.ProductApiResponse
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

internal object AddReplaceResultCodeForProductFunction :
    (ProductApiResponse) -> SingleSource<ProductApiResponse> {

    override fun invoke(response: ProductApiResponse): SingleSource<ProductApiResponse> {
        return Single.just(response)
    }
}
