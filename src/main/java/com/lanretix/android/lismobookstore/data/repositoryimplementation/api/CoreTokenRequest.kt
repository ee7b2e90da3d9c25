/*
 * Requests a new core token. Each invoke builds a core Retrofit service with the caller's timeout
 * and a CoreTokenApiInterceptor made from the repository context and the autoLogin flag, then
 * posts the prepared request body.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetCoreTokenResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreTokenApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

internal class CoreTokenRequest(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val autoLogin: Boolean,
    private val scriptName: String,
    private val requestBody: RequestBody
) : Function0<Single<GetCoreTokenResponse>> {
    /**
     * Unlike the token handlers, this applies no result-code replacement and no Firebase error
     * wrapper.
     */
    override fun invoke(): Single<GetCoreTokenResponse> =
        repository
            .buildRetrofitForCore(interfaceVersion, timeout, listOf(CoreTokenApiInterceptor(repository.context, autoLogin)))
            .getCoreToken(scriptName, repository.header, requestBody)
}
