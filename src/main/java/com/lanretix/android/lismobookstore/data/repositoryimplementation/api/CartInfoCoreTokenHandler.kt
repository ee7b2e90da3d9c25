/*
 * Sends a cart-info request once a core token is known. invoke takes the token and builds the form
 * body with optional category and paging fields. It makes an interceptor tied to that token, logs
 * the call, and returns a Single wrapped by the repository's Firebase error reporting. As a
 * function from token to SingleSource, it can be passed wherever such a function is expected.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetCartInfoResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

internal class CartInfoCoreTokenHandler(
    private val repository: ServerApiRepositoryImpl,
    private val categoryId: String?,
    private val limitDataNum: Int?,
    private val offset: Int?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetCartInfoResponse
) : Function1<String, SingleSource<out GetCartInfoResponse>> {
    override fun invoke(coreToken: String): SingleSource<out GetCartInfoResponse> {
        val coreBody = repository.getCoreRequestBaseBody()
        coreBody.add(Pair("coreToken", coreToken))
        // Category, limit and offset are sent only when non-null, and numbers go as decimal
        // strings, e.g. offset 20 is sent as "20".
        categoryId?.let { coreBody.add(Pair("categoryId", it)) }
        limitDataNum?.let { coreBody.add(Pair("limitDataNum", it.toString())) }
        offset?.let { coreBody.add(Pair("offset", it.toString())) }
        val body = repository.getRequestBody(coreBody)
        val apiInterceptor = repository.createCoreApiInterceptor(coreToken, firebaseParam)
        repository.putApiLog(scriptName, 40)
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            131072,
            body,
            apiInterceptor
        ) {
            // This runs inside the lambda, so the core Retrofit service is built with this token's
            // interceptor each time the lambda runs, and addReplaceResultCode receives the same
            // interceptor plus retErrorResponse.
            repository.addReplaceResultCode(
                repository
                    .buildRetrofitForCore(interfaceVersion, 40, listOf(apiInterceptor))
                    .getCartInfo(scriptName, repository.header, body),
                apiInterceptor, retErrorResponse
            )
        }
    }
}
