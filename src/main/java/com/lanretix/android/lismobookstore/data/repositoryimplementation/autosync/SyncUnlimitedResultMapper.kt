/*
 * Passes a successful unlimited result response downstream unchanged and turns a failed one into
 * an error Single.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUnlimitedResultResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

internal object SyncUnlimitedResultMapper :
    Function1<GetUnlimitedResultResponse, SingleSource<out GetUnlimitedResultResponse>> {
    /**
     * On failure the whole response and a fixed code are wrapped in ServerApiException for
     * downstream handlers.
     */
    override fun invoke(response: GetUnlimitedResultResponse): SingleSource<out GetUnlimitedResultResponse> = if (response.isSuccess)
        Single.just(response) else
        Single.error(ServerApiException(response, 49152))
}
