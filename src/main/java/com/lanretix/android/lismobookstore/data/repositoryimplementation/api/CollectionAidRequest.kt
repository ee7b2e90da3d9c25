/*
 * Fetches collection AID data through the shared static retrofitCollectionAid service and passes
 * the Single through the repository's product result-code handling with a fallback error response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetCollectionAidResponse
import io.reactivex.rxjava3.core.Single

internal class CollectionAidRequest(
    private val repository: ServerApiRepositoryImpl,
    private val scriptName: String,
    private val queryData: HashMap<String, String>,
    private val retErrorResponse: GetCollectionAidResponse,
) : Function0<Single<GetCollectionAidResponse>> {
    override fun invoke(): Single<GetCollectionAidResponse> {
        // retrofitCollectionAid must be assigned before invoke, because if it is null, the !!
        // operator throws NullPointerException here.
        val retCollectionAid: Single<GetCollectionAidResponse> = ServerApiRepositoryImpl.retrofitCollectionAid!!.getCollectionAid(scriptName, repository.header, queryData)

        return repository.addReplaceResultCodeForProduct(retCollectionAid, retErrorResponse)
    }
}
