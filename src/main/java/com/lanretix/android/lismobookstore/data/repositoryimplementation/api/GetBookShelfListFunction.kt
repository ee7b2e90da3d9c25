/*
 * Takes a core token and returns the Single for a bookshelf-list request under API code A460. It
 * adds the token, plus an optional shelf id and an optional formatted update date, to the base
 * request pairs, then builds the body and an interceptor. It stores a Retrofit service built with
 * that interceptor in the shared static field. It then logs the call and passes everything to
 * sendErrorFirebaseSingle with a GetBookShelfListRequestFunction, which reads the static service
 * when it runs.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfListResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource
import java.util.Date

internal class GetBookShelfListFunction(
    private val repository: ServerApiRepositoryImpl,
    private val bookshelfId: String?,
    private val updateDate: Date?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val interfaceVersion: String,
    private val scriptName: String,
    private val retErrorResponse: GetBookShelfListResponse
) : (String) -> SingleSource<out GetBookShelfListResponse> {

    override fun invoke(newCoreToken: String): SingleSource<out GetBookShelfListResponse> {
        val request = repository.getCoreRequestBaseBody().apply {
            add(Pair("coreToken", newCoreToken))

            // Unlike the detail call, the id is sent as given with its hyphens kept, and a null id
            // leaves the key out.
            if (bookshelfId != null) {
                add(Pair("bookshelfId", bookshelfId))
            }

            if (updateDate != null) {
                val dateString = ApiServiceEntity.convertDateToString2(updateDate)
                // The key is added only when the conversion yields a non-empty string. A null or
                // empty result drops it, so the request then carries no date.
                if (dateString?.isNotEmpty() == true) {
                    add(Pair("updateDate", dateString))
                }
            }
        }
        val requestBody = repository.getRequestBody(request)

        // This interceptor is used both in the static Retrofit service built below and in the
        // request function.
        val interceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)

        // Build the shared Retrofit client for this call, so it uses this call's interceptor,
        // interfaceVersion and 40L timeout.
        ServerApiRepositoryImpl.retrofitGetBookShelfList = repository.buildRetrofitForCore(
            interfaceVersion,
            40L,
            listOf(interceptor)
        )

        repository.putApiLog(
            scriptName,
            40L
        )

        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A460,
            requestBody,
            interceptor,
            GetBookShelfListRequestFunction(
                repository,
                scriptName,
                requestBody,
                interceptor,
                retErrorResponse
            )
        )
    }
}
