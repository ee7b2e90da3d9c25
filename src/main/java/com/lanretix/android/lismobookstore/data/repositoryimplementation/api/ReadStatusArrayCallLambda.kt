/*
 * Performs one ReadStatusArray request against the core server and returns it after the
 * repository's result-code step. Each invocation builds a Retrofit service from the stored
 * version, timeout and single interceptor, and sends the stored body with the repository header.
 * The same interceptor and the fallback response then go to addReplaceResultCode.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadStatusArrayResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

/**
 * コアトークン再取得用lambda
 */
internal class ReadStatusArrayCallLambda(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: GetReadStatusArrayResponse
) :
    () -> Single<GetReadStatusArrayResponse> {
    /**
     * Nothing is cached here, so a repeated invocation rebuilds the service and sends identical
     * content.
     */
    override fun invoke(): Single<GetReadStatusArrayResponse> {
        return repository.addReplaceResultCode(
            repository.buildRetrofitForCore(
                interfaceVersion,
                timeout,
                listOf(coreApiInterceptor)
            ).getReadStatusArray(
                scriptName,
                repository.header,
                requestBody
            ),
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
