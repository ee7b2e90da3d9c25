/*
 * Stamps each core API response with the replaceResultCode held by the given interceptor, then
 * emits that same response object through a Single.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

internal class AddReplaceResultCodeFunction(
    private val coreApiInterceptor: CoreApiInterceptor
) : (CoreApiResponse) -> SingleSource<CoreApiResponse> {

    override fun invoke(response: CoreApiResponse): SingleSource<CoreApiResponse> {
        // The value is read at the moment invoke runs, and the response object is changed in place
        // rather than copied.
        response.replaceResultCode = coreApiInterceptor.replaceResultCode
        return Single.just(response)
    }
}
