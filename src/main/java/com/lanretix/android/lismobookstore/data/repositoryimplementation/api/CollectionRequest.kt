/*
 * Fetches a collection. Each invoke builds a product Retrofit service for the given directory and
 * timeout, then passes the resulting Single through addReplaceResultCodeForProduct with
 * retErrorResponse.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetCollectionResponse
import io.reactivex.rxjava3.core.Single

internal class CollectionRequest(
    private val repository: ServerApiRepositoryImpl,
    private val directory: String,
    private val timeout: Long,
    private val scriptName: String,
    private val queryData: HashMap<String, String>,
    private val retErrorResponse: GetCollectionResponse,
) : Function0<Single<GetCollectionResponse>> {
    override fun invoke(): Single<GetCollectionResponse> {
        // A new service is built on every call, so directory and timeout apply to this request
        // alone and nothing is cached between calls.
        val retrofit = repository.buildRetrofitForProduct(directory, timeout)
        val retCollection: Single<GetCollectionResponse> = retrofit.getCollection(scriptName, repository.header, queryData)

        return repository.addReplaceResultCodeForProduct(retCollection, retErrorResponse)
    }
}
