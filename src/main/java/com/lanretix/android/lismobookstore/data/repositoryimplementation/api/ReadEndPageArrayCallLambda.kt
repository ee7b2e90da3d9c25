/*
 * Performs one ReadEndPageArray request against the core server and returns it after the
 * repository's result-code step. A Retrofit service is built on each invocation from the stored
 * version, timeout and single interceptor. That same interceptor is then handed, with the fallback
 * response, to addReplaceResultCode, so the request and the result handling share one instance.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadEndPageArrayResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

/**
 * コアトークン再取得用lambda
 */
internal class ReadEndPageArrayCallLambda(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: GetReadEndPageArrayResponse
) :
    () -> Single<GetReadEndPageArrayResponse> {
    /**
     * Nothing is cached between invocations, so each call builds a new service and a new Single
     * from the same stored body.
     */
    override fun invoke(): Single<GetReadEndPageArrayResponse> {
        return repository.addReplaceResultCode(
            repository.buildRetrofitForCore(
                interfaceVersion,
                timeout,
                listOf(coreApiInterceptor)
            ).getReadEndPageArray(
                scriptName,
                repository.header,
                requestBody
            ),
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
