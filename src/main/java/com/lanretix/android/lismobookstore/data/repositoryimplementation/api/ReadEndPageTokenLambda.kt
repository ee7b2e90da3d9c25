/*
 * Builds and sends a ReadEndPage request for a given core token and the stored aid. The base body
 * gets coreToken and then aid, and that list becomes the request body; the token also produces a
 * core interceptor. Both are passed, together with a ReadEndPageCall built from the same values,
 * to sendErrorFirebaseSingle under code A060, and its source is returned.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadEndPageResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

internal class ReadEndPageTokenLambda(
    private val repository: ServerApiRepositoryImpl,
    private val aid: String,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetReadEndPageResponse,
) : (String) -> SingleSource<out GetReadEndPageResponse> {
    override fun invoke(newCoreToken: String) : SingleSource<out GetReadEndPageResponse> {
        val queryBeforeHash = repository.getCoreRequestBaseBody()

        queryBeforeHash.add(Pair("coreToken", newCoreToken))
        // aid is non-nullable in this class, so every request carries it, unlike the status
        // variant, which can omit it.
        queryBeforeHash.add(Pair("aid", aid))

        val requestBody =
            repository.getRequestBody(queryBeforeHash)
        val coreApiInterceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        // The logged 40L matches the timeout given to ReadEndPageCall below; keep the two values
        // equal.
        repository.putApiLog(
            scriptName,
            40L
        )
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A060,
            requestBody,
            coreApiInterceptor,
            ReadEndPageCall(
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
