/*
 * Maps a CoreApiInterceptor.RefreshResult to the response a request should yield, with a function
 * type that fits Single.flatMap. Any result other than Success re-emits the original response
 * unchanged.
 */
package com.lanretix.android.lismobookstore

import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

class RetryAfterRefreshHandler(
    private val retryResponse: CoreApiResponse?,
    private val assetResponse: Single<CoreApiResponse>,
    private val response: CoreApiResponse
) : (CoreApiInterceptor.RefreshResult) -> SingleSource<CoreApiResponse> {

    // On a successful refresh the retried response is used, falling back to the asset response.
    override fun invoke(result: CoreApiInterceptor.RefreshResult): SingleSource<CoreApiResponse> =
        if (result is CoreApiInterceptor.RefreshResult.Success)
            /**
             * Only a null retryResponse reaches assetResponse, through the elvis operator.
             */
            retryResponse?.let{ r -> Single.just(r) } ?: assetResponse
        else Single.just(response)
}
