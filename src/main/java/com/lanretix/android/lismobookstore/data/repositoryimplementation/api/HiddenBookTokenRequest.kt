/*
 * Given a newly obtained core token, builds the hidden-book request body from the base body, the
 * token and optional paging values, then returns the single from sendErrorFirebaseSingle under
 * result code A420. The getHiddenBook call is built inside the block passed to
 * sendErrorFirebaseSingle. A single interceptor created from the token is shared by that step, the
 * Retrofit client and addReplaceResultCode, which is given retErrorResponse.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetHiddenBookResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

internal class HiddenBookTokenRequest(
    private val repository: ServerApiRepositoryImpl,
    private val limitDataNum: Int?,
    private val offset: Int?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetHiddenBookResponse,
) : (String) -> SingleSource<out GetHiddenBookResponse> {

    override fun invoke(newCoreToken: String): SingleSource<out GetHiddenBookResponse> {
        val requestBody = repository.getCoreRequestBaseBody().apply {
            add(Pair("coreToken", newCoreToken))
            // Null paging values leave their keys out instead of sending an empty value.
            limitDataNum?.let { add(Pair("limitDataNum", it.toString())) }
            offset?.let { add(Pair("offset", it.toString())) }
        }.let(repository::getRequestBody)
        // The interceptor is created once and passed to all three calls below, so error reporting,
        // the client and result-code replacement work with the same instance.
        val interceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        // The same 40L value is passed here and to buildRetrofitForCore.
        repository.putApiLog(scriptName, 40L)
        return repository
            .sendErrorFirebaseSingle(
                firebaseParam,
                ResultCodeRepositoryImpl.CORE_APICODE_A420,
                requestBody,
                interceptor,
            ) {
                repository
                    .buildRetrofitForCore(
                        interfaceVersion,
                        40L,
                        listOf(interceptor)
                    )
                    .getHiddenBook(scriptName, repository.header, requestBody)
                    .let { repository.addReplaceResultCode(it, interceptor, retErrorResponse) }
            }
    }
}
