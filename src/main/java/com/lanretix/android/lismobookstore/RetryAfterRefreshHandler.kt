package com.lanretix.android.lismobookstore

import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor

import jb.v_2
import jb.z_2

class RetryAfterRefreshHandler(
    private val retryResponse: CoreApiResponse?,
    private val assetResponse: v_2<CoreApiResponse>,
    private val response: CoreApiResponse
) : (CoreApiInterceptor.RefreshResult) -> z_2<CoreApiResponse> {

    // On a successful refresh the retried response is used, falling back to the asset response.
    override fun invoke(it: CoreApiInterceptor.RefreshResult): z_2<CoreApiResponse> =
        if (it is CoreApiInterceptor.RefreshResult.Success)
            /**
             * A null retryResponse falls back to assetResponse as given, and any refresh result
             * other than Success returns the original response.
             */
            retryResponse?.let{ r -> v_2.o(r) } ?: assetResponse
        else v_2.o(response)
}
