package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUnlimitedResultResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import jb.v_2
import okhttp3.RequestBody

/**
 * Deferred Core request. The interceptor passed to the client is the same instance given to
 * addReplaceResultCode, so both refer to one object.
 */
internal class GetUnlimitedResultCoreCall(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: GetUnlimitedResultResponse,
) : () -> v_2<GetUnlimitedResultResponse> {
    /**
     * The header is read on each invoke, and retErrorResponse is handed to addReplaceResultCode
     * with the result.
     */
    override fun invoke(): v_2<GetUnlimitedResultResponse> =
        repository.addReplaceResultCode(
            repository.buildRetrofitForCore(
                interfaceVersion,
                timeout,
                listOf(coreApiInterceptor)
            ).getUnlimitedResult(
                scriptName,
                repository.getHeader(),
                requestBody
            ),
            coreApiInterceptor,
            retErrorResponse
        )
}
