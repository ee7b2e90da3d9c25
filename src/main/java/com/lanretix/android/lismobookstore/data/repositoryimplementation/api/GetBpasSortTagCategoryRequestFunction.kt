/*
 * On each invoke, builds a fresh product Retrofit service from directory and timeout, then calls
 * getBpasSortTagCategory with the header and query map. It wraps the result through
 * addReplaceResultCodeForProduct with a fallback response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBpasSortTagCategoryResponse
import io.reactivex.rxjava3.core.Single

internal class GetBpasSortTagCategoryRequestFunction(
    private val repository: ServerApiRepositoryImpl,
    private val directory: String,
    private val timeout: Long,
    private val scriptName: String,
    private val queryData: HashMap<String, String>,
    private val retErrorResponse: GetBpasSortTagCategoryResponse
) : () -> Single<GetBpasSortTagCategoryResponse> {

    override fun invoke(): Single<GetBpasSortTagCategoryResponse> {

        // No interceptor is passed on this product path, unlike the core calls, which hand theirs
        // to addReplaceResultCode.
        return repository.addReplaceResultCodeForProduct(
            repository.buildRetrofitForProduct(directory, timeout)
                .getBpasSortTagCategory(scriptName, repository.header, queryData),
            retErrorResponse
        )
    }
}
