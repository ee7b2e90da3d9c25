/*
 * Builds and sends a ReadStatus request for a given core token and an optional aid. The base body
 * gets coreToken and, when present, aid; that list becomes the request body, and the token also
 * produces a core interceptor. Both go, with a ReadStatusCallLambda built from them, to
 * sendErrorFirebaseSingle under code A060, and its source is returned.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadStatusResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

internal class ReadStatusTokenLambda(
    private val repository: ServerApiRepositoryImpl,
    private val aid: String?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetReadStatusResponse,
) : (String) -> SingleSource<out GetReadStatusResponse> {
    override fun invoke(newCoreToken: String) : SingleSource<out GetReadStatusResponse> {
        val queryBeforeHash = repository.getCoreRequestBaseBody()

        queryBeforeHash.add(Pair("coreToken", newCoreToken))

        // A null aid means the request omits the aid field entirely rather than sending an empty
        // value.
        if (aid != null) {
            queryBeforeHash.add(Pair("aid", aid))
        }

        val requestBody =
            repository.getRequestBody(queryBeforeHash)
        val coreApiInterceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        // The 40L logged here is also the call timeout passed below; keep the two equal.
        repository.putApiLog(
            scriptName,
            40L
        )

        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A060,
            requestBody,
            coreApiInterceptor,
            ReadStatusCallLambda(
                repository,
                interfaceVersion,
                40L,
                coreApiInterceptor,
                scriptName,
                requestBody,
                retErrorResponse
            )
        )
    }
}
