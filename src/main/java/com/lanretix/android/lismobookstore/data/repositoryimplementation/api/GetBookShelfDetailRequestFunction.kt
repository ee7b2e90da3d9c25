/*
 * Sends the bookshelf-detail call when invoked, using the static Retrofit service prepared by
 * GetBookShelfDetailFunction. It passes the result, the interceptor and a fallback response to
 * addReplaceResultCode.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfDetailResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

internal class GetBookShelfDetailRequestFunction(
    private val repository: ServerApiRepositoryImpl,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val retErrorResponse: GetBookShelfDetailResponse
) : () -> Single<GetBookShelfDetailResponse> {

    override fun invoke(): Single<GetBookShelfDetailResponse> {

        // If invoke runs before retrofitGetBookShelfDetail is assigned, the !! throws a
        // NullPointerException.
        val rsi = ServerApiRepositoryImpl.retrofitGetBookShelfDetail!!

        return repository.addReplaceResultCode(
            rsi.getBookShelfDetail(scriptName, repository.header, requestBody),
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
