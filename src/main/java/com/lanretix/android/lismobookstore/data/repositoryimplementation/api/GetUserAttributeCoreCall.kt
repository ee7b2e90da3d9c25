/*
 * Deferred core getUserAttribute request. Each invoke gets a core Retrofit service for the
 * interface version and timeout, with this call's interceptor as the only one in the list. It
 * posts the prepared body under the script name and the repository's current header. The resulting
 * Single then passes through addReplaceResultCode along with the same interceptor and the fallback
 * error response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

internal class GetUserAttributeCoreCall(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: GetUserAttributeResponse,
) : () -> Single<GetUserAttributeResponse> {
    /**
     * The header is read from the repository when invoke runs, not when this object is built.
     */
    override fun invoke(): Single<GetUserAttributeResponse> =
        repository.addReplaceResultCode(
            repository.buildRetrofitForCore(
                interfaceVersion,
                timeout,
                listOf(coreApiInterceptor)
            ).getUserAttribute(
                scriptName,
                repository.header,
                requestBody
            ),
            coreApiInterceptor,
            retErrorResponse
        )
}
