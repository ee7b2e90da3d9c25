/*
 * Turns a newly issued core token into a setHighlight request and sends it. When invoked, it
 * appends the token, aid, process class, highlight name, range bounds and an optional update time
 * to the base parameters. It then encodes them and creates a token-bound interceptor. After
 * logging the call, it hands the request to sendErrorFirebaseSingle along with a
 * SetHighlightRetryLambda holding the same body, timeout and interceptor.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 * Builds the setHighlight request with a refreshed core token and sends it.
 */
internal class SetHighlightTokenLambda(
    private val repository: ServerApiRepositoryImpl,
    private val aid: String,
    private val processClass: ApiServiceEntity.ProcessClass2,
    private val highlightName: String?,
    private val highlightBegin: String,
    private val highlightEnd: String,
    private val userUpdateDatetime: String,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: SetCoreApiResponse
): Function1<String, SingleSource<out SetCoreApiResponse>> {
    override operator fun invoke(newCoreToken: String): SingleSource<out SetCoreApiResponse> {
        val apiParamList = repository.getCoreRequestBaseBody().apply {
            add("coreToken" to newCoreToken)
            add("aid" to aid)
            add("processClass" to processClass.value)
            // A missing name is sent as a fixed default label
            highlightName.also {
                // isNullOrEmpty treats both null and "" as missing, so either one gets the default
                // label, while a name such as "Ch1" is sent unchanged.
                if (it.isNullOrEmpty()) {
                    add("highlightName" to "ブックマーク名無し")
                } else {
                    add("highlightName" to it)
                }
            }
            add("highlightBegin" to highlightBegin)
            add("highlightEnd" to highlightEnd)
            // An empty userUpdateDatetime leaves the key out entirely rather than sending a blank
            // value.
            if (userUpdateDatetime.isNotEmpty()) {
                add("userUpdateDatetime" to userUpdateDatetime)
            }
        }
        val requestBody = repository.getRequestBody(apiParamList)
        // This interceptor is bound to newCoreToken, and the same instance goes to both
        // sendErrorFirebaseSingle and the retry lambda.
        val coreApiInterceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        val timeout = 40L
        repository.putApiLog(scriptName, timeout)
        // The retry lambda receives this exact requestBody, so a repeated call resends the same
        // token and highlight fields.
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A300,
            requestBody,
            coreApiInterceptor,
            SetHighlightRetryLambda(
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
