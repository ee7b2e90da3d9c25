/*
 * Wraps one setReleaseTerminalOverlapDrmid request as a zero-argument function. Unlike the other
 * call wrappers, its result type is SetReleaseTerminalOverlapDrmid rather than SetCoreApiResponse.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetReleaseTerminalOverlapDrmid
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor

import io.reactivex.rxjava3.core.Single

import okhttp3.RequestBody

internal class SetReleaseTerminalOverlapDrmidCall(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: SetReleaseTerminalOverlapDrmid,
) : Function0<Single<SetReleaseTerminalOverlapDrmid>> {
    /**
     * Each call builds the service through buildRetrofitForCore with a single interceptor. It
     * passes the Single to addReplaceResultCode along with that interceptor and a retErrorResponse
     * of the same SetReleaseTerminalOverlapDrmid type.
     */
    override fun invoke(): Single<SetReleaseTerminalOverlapDrmid> = repository.addReplaceResultCode(
        repository
            .buildRetrofitForCore(interfaceVersion, timeout, listOf(coreApiInterceptor))
            .setReleaseTerminalOverlapDrmid(scriptName, repository.header, requestBody),
        coreApiInterceptor, retErrorResponse
    )
}
