/*
 * Performs one RegistTerminalDrmid request against the core server and returns it after the
 * repository's result-code step. Each invocation builds a Retrofit service from the stored
 * version, timeout and single interceptor, and posts the stored body with the repository header.
 * The same interceptor and the fallback response are then handed to addReplaceResultCode.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetRegistTerminalDrmidResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

/**
 * コアトークン再取得用lambda
 */
internal class RegistTerminalDrmidCallLambda(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: GetRegistTerminalDrmidResponse
) :
    () -> Single<GetRegistTerminalDrmidResponse> {
    /**
     * A fresh service and a fresh Single are created on every invocation, and nothing is cached.
     */
    override fun invoke(): Single<GetRegistTerminalDrmidResponse> {
        return repository.addReplaceResultCode(
            repository.buildRetrofitForCore(
                interfaceVersion,
                timeout,
                listOf(coreApiInterceptor)
            ).getRegistTerminalDrmid(
                scriptName,
                repository.header,
                requestBody
            ),
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
