/*
 * Creates the book-info request as a Single. It calls getBookInfo on the shared static Retrofit
 * service with the script name, repository header and query map, then passes the result and a
 * fallback error response to addReplaceResultCodeForProduct.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import io.reactivex.rxjava3.core.Single

internal class GetBookInfoRequestFunction(
    private val repository: ServerApiRepositoryImpl,
    private val scriptName: String,
    private val queryData: HashMap<String, String>,
    private val retErrorResponse: GetBookInfoResponse
) : () -> Single<GetBookInfoResponse> {

    override fun invoke(): Single<GetBookInfoResponse> {

        // The shared service must be set before invoke runs, or the !! throws a
        // NullPointerException.
        val rsi = ServerApiRepositoryImpl.retrofitGetBookInfo!!

        return repository.addReplaceResultCodeForProduct(
            rsi.getBookInfo(scriptName, repository.header, queryData),
            retErrorResponse
        )
    }
}
