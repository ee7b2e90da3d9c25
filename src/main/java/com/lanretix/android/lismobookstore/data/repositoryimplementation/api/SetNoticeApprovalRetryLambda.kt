/*
 * Sends one setNoticeApproval core call each time it is invoked and returns it as a Single. Every
 * call builds a Retrofit client from the stored interface version, timeout and interceptor. The
 * call then goes through the repository's result-code replacement with the stored error response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

internal class SetNoticeApprovalRetryLambda(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: SetCoreApiResponse
): Function0<Single<SetCoreApiResponse>> {
    override operator fun invoke(): Single<SetCoreApiResponse> {
        val setNoticeApproval = repository
            .buildRetrofitForCore(
                interfaceVersion,
                timeout,
                listOf(coreApiInterceptor)
            ).setNoticeApproval(
                scriptName,
                repository.header,
                requestBody
            )
        // The wrapper gets the same interceptor instance that was attached to the client, and the
        // same retErrorResponse object on every invoke.
        return repository.addReplaceResultCode(
            setNoticeApproval,
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
