/*
 * Builds and sends the bookmark call when invoked. It creates a new core Retrofit service from the
 * interface version, the timeout and the single interceptor, then sends getBookMark with the
 * header and the prepared body. It passes the result, the interceptor and the fallback response to
 * addReplaceResultCode.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookMarkResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

internal class GetBookMarkRequestFunction(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: GetBookMarkResponse
) : () -> Single<GetBookMarkResponse> {

    override fun invoke(): Single<GetBookMarkResponse> {

        // No shared static service is read here, unlike the bookshelf request functions, so each
        // invoke builds its own client and needs no prior setup.
        return repository.addReplaceResultCode(
            repository.buildRetrofitForCore(
                interfaceVersion,
                timeout,
                listOf(coreApiInterceptor)
            ).getBookMark(scriptName, repository.header, requestBody),
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
