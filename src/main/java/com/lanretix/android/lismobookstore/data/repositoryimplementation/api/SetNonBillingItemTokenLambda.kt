/*
 * Turns a newly issued core token into a setNonBillingItem request and sends it. When invoked, it
 * appends the token, aid and collection id to the repository's base parameters. It then encodes
 * them and creates an interceptor for that token. After logging the call, it passes the request to
 * sendErrorFirebaseSingle with a SetNonBillingItemRetryLambda that can resend the same body.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetNonBillingItem
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 * Builds the setNonBillingItem request with a refreshed core token and sends it.
 */
internal class SetNonBillingItemTokenLambda(
    private val repository: ServerApiRepositoryImpl,
    private val aid: String,
    private val collectionId: String,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: SetNonBillingItem
): Function1<String, SingleSource<out SetNonBillingItem>> {
    override operator fun invoke(newCoreToken: String): SingleSource<out SetNonBillingItem> {
        val apiParamList = repository.getCoreRequestBaseBody().apply {
            add("coreToken" to newCoreToken)
            add("aid" to aid)
            // collectionId is a plain String in this class and is sent as given under the key
            // collectionid.
            add("collectionid" to collectionId)
        }
        val requestBody = repository.getRequestBody(apiParamList)
        val coreApiInterceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        // The same timeout value is passed to both the log entry and the retry lambda.
        val timeout = 40L
        repository.putApiLog(scriptName, timeout)
        // The literal 176128 sits in the argument slot where the other builders pass a named
        // ResultCodeRepositoryImpl code.
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            176128,
            requestBody,
            coreApiInterceptor,
            SetNonBillingItemRetryLambda(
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
