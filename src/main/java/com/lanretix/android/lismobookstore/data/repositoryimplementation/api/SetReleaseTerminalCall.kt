/*
 * Wraps one setReleaseTerminal core API request as a zero-argument function, so nothing is built
 * until invoke runs. SetReleaseTerminalToken creates it with a prepared body and interceptor.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor

import io.reactivex.rxjava3.core.Single

import okhttp3.RequestBody

internal class SetReleaseTerminalCall(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: SetCoreApiResponse,
) : Function0<Single<SetCoreApiResponse>> {
    /**
     * Each call obtains the service from buildRetrofitForCore using only coreApiInterceptor and
     * sends requestBody with the repository header. The result is wrapped by addReplaceResultCode
     * with that interceptor and retErrorResponse.
     */
    override fun invoke(): Single<SetCoreApiResponse> = repository.addReplaceResultCode(
        repository
            .buildRetrofitForCore(interfaceVersion, timeout, listOf(coreApiInterceptor))
            .setReleaseTerminal(scriptName, repository.header, requestBody),
        coreApiInterceptor, retErrorResponse
    )
}
