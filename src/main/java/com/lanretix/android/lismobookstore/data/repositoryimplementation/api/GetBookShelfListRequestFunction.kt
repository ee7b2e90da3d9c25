/*
 * Sends the bookshelf-list call when invoked, through the static service that
 * GetBookShelfListFunction assigned. It passes the result, the interceptor and a fallback response
 * to addReplaceResultCode.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfListResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

internal class GetBookShelfListRequestFunction(
    private val repository: ServerApiRepositoryImpl,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val retErrorResponse: GetBookShelfListResponse
) : () -> Single<GetBookShelfListResponse> {

    override fun invoke(): Single<GetBookShelfListResponse> {

        // A null retrofitGetBookShelfList throws here, so this must run only after that field is
        // assigned.
        val rsi = ServerApiRepositoryImpl.retrofitGetBookShelfList!!

        return repository.addReplaceResultCode(
            rsi.getBookShelfList(scriptName, repository.header, requestBody),
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
