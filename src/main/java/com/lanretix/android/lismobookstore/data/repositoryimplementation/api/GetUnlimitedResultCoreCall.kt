/*
 * Deferred core getUnlimitedResult request. On invoke it gets a core Retrofit service for the
 * interface version and timeout, installs only this call's interceptor, and posts the prepared
 * body with the script name and the repository's header. The Single is passed through
 * addReplaceResultCode together with the same interceptor and the fallback error response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUnlimitedResultResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

internal class GetUnlimitedResultCoreCall(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: GetUnlimitedResultResponse,
) : () -> Single<GetUnlimitedResultResponse> {
    /**
     * A new service lookup and request happen on each invoke, so every invocation issues its own
     * call.
     */
    override fun invoke(): Single<GetUnlimitedResultResponse> =
        repository.addReplaceResultCode(
            repository.buildRetrofitForCore(
                interfaceVersion,
                timeout,
                listOf(coreApiInterceptor)
            ).getUnlimitedResult(
                scriptName,
                repository.header,
                requestBody
            ),
            coreApiInterceptor,
            retErrorResponse
        )
}
