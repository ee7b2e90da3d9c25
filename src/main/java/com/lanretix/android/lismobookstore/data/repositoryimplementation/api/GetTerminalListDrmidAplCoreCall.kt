/*
 * Deferred core getTerminalListDrmidApl request. On invoke it gets a core Retrofit service for the
 * interface version and timeout, with this call's interceptor as the only one in the list. It
 * posts the prepared body under the script name and the repository's header. The resulting Single
 * goes through addReplaceResultCode together with that same interceptor and the fallback error
 * response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetTerminalListDrmidAplResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

internal class GetTerminalListDrmidAplCoreCall(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: GetTerminalListDrmidAplResponse,
) : () -> Single<GetTerminalListDrmidAplResponse> {
    /**
     * The same interceptor instance is installed on the service and passed to
     * addReplaceResultCode, so both refer to one object for this request.
     */
    override fun invoke(): Single<GetTerminalListDrmidAplResponse> =
        repository.addReplaceResultCode(
            repository.buildRetrofitForCore(
                interfaceVersion,
                timeout,
                listOf(coreApiInterceptor)
            ).getTerminalListDrmidApl(
                scriptName,
                repository.header,
                requestBody
            ),
            coreApiInterceptor,
            retErrorResponse
        )
}
