/*
 * Turns a newly issued core token into a ready-to-send setHiddenBook request. When invoked with
 * the token, it appends the token, process class and collection id to the repository's base
 * parameters and encodes them. It then builds an interceptor bound to that token and logs the
 * call. Finally it passes everything to sendErrorFirebaseSingle, with a SetHiddenBookRetryLambda
 * that can rebuild and resend the same request.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.SingleSource

/**
 * Builds the setHiddenBook request with a refreshed core token and sends it.
 */
internal class SetHiddenBookTokenLambda(
    private val repository: ServerApiRepositoryImpl,
    private val processClass: ApiServiceEntity.ProcessClass,
    private val collectionId: CollectionId,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: SetCoreApiResponse
): Function1<String, SingleSource<out SetCoreApiResponse>> {
    /**
     * Because it takes a String and returns a SingleSource, it has the shape of the mapper
     * function Single.flatMap accepts.
     */
    override operator fun invoke(newCoreToken: String): SingleSource<out SetCoreApiResponse> {
        // The three entries are appended after the base entries in this order, and the collection
        // id goes under the key collectionid exactly as written.
        val apiParamList = repository.getCoreRequestBaseBody().apply {
            add("coreToken" to newCoreToken)
            add("processClass" to processClass.value)
            add("collectionid" to collectionId.value)
        }
        val requestBody = repository.getRequestBody(apiParamList)
        val coreApiInterceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        // This one value feeds both the log entry and the retry lambda, so the logged timeout and
        // the applied timeout always match.
        val timeout = 40L
        repository.putApiLog(scriptName, timeout)
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A410,
            requestBody,
            coreApiInterceptor,
            SetHiddenBookRetryLambda(
                repository = repository,
                interfaceVersion = interfaceVersion,
                timeout = timeout,
                coreApiInterceptor = coreApiInterceptor,
                scriptName = scriptName,
                requestBody = requestBody,
                retErrorResponse = retErrorResponse
            )
        )
    }
}
