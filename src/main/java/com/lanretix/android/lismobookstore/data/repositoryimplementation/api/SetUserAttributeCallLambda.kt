/*
 * Runs the user-attribute request as a no-argument function returning a Single, so whoever holds
 * it decides when the call is built.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

internal class SetUserAttributeCallLambda(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: SetCoreApiResponse,
) : () -> Single<SetCoreApiResponse> {
    /**
     * Each invocation builds a core client through buildRetrofitForCore, using the interface
     * version, the timeout and only the supplied interceptor. It calls setUserAttribute with the
     * repository header and the prebuilt body. It then wraps the resulting Single in
     * addReplaceResultCode, together with the same interceptor and the fallback response.
     */
    override operator fun invoke(): Single<SetCoreApiResponse> = repository.addReplaceResultCode(
        repository.buildRetrofitForCore(
            interfaceVersion = interfaceVersion,
            timeout = timeout,
            coreApiInterceptorList = listOf(coreApiInterceptor)
        ).setUserAttribute(
            scriptName = scriptName,
            header = repository.header,
            body = requestBody
        ),
        coreInterceptor = coreApiInterceptor,
        retErrorResponse = retErrorResponse,
    )
}
