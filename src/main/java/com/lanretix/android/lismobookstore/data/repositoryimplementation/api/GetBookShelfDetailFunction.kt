/*
 * Takes a core token and returns the Single for a bookshelf-detail request under API code A490. It
 * adds the token and the hyphen-free shelf id to the base request pairs, then builds the body and
 * an interceptor. Before logging and calling sendErrorFirebaseSingle, it replaces the shared
 * static Retrofit service with one built for this interceptor and interfaceVersion.
 * GetBookShelfDetailRequestFunction reads that static service later, so the assignment must happen
 * before the request function runs.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfDetailResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

internal class GetBookShelfDetailFunction(
    private val repository: ServerApiRepositoryImpl,
    private val bookshelfId: String,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val interfaceVersion: String,
    private val scriptName: String,
    private val retErrorResponse: GetBookShelfDetailResponse
) : (String) -> SingleSource<out GetBookShelfDetailResponse> {

    override fun invoke(newCoreToken: String): SingleSource<out GetBookShelfDetailResponse> {
        val request = repository.getCoreRequestBaseBody().apply {
            add(Pair("coreToken", newCoreToken))
            // Hyphens are removed from the shelf id, so "ab-12-cd" is sent as "ab12cd".
            add(Pair("bookshelfId", bookshelfId.replace("-", "")))
        }
        val requestBody = repository.getRequestBody(request)

        val interceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)

        // Build the shared Retrofit client for this call, so it uses this call's interceptor and
        // interfaceVersion.
        ServerApiRepositoryImpl.retrofitGetBookShelfDetail = repository.buildRetrofitForCore(
            interfaceVersion,
            40L,
            listOf(interceptor)
        )

        repository.putApiLog(
            scriptName,
            40L
        )

        // The request function is only constructed here. The service it will read was set just
        // above, built with the same interceptor it receives.
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A490,
            requestBody,
            interceptor,
            GetBookShelfDetailRequestFunction(
                repository,
                scriptName,
                requestBody,
                interceptor,
                retErrorResponse
            )
        )
    }
}
