/*
 * Turns a freshly obtained core token into a getTerminalListDrmidApl request. Its (String) ->
 * SingleSource shape lets it act as a flatMap mapper over a Single of the token. It builds the
 * body and interceptor from the token, logs the call, and returns whatever sendErrorFirebaseSingle
 * produces for a deferred GetTerminalListDrmidAplCoreCall.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetTerminalListDrmidAplResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

internal class GetTerminalListDrmidAplLambda(
    private val repository: ServerApiRepositoryImpl,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetTerminalListDrmidAplResponse,
) : (String) -> SingleSource<out GetTerminalListDrmidAplResponse> {
    override fun invoke(
        newCoreToken: String
    ): SingleSource<out GetTerminalListDrmidAplResponse> {
        val requestBaseBodyList = repository.getCoreRequestBaseBody()
        // The token pair is appended after the repository's base pairs and is the only extra field
        // this request sends.
        requestBaseBodyList.add(Pair("coreToken", newCoreToken))
        val requestBody = repository.getRequestBody(requestBaseBodyList)
        val interceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        // One fixed 40-second value is used both for the log entry and for the call's timeout.
        val timeout = 40L
        repository.putApiLog(scriptName, timeout)
        // The core call is handed over unexecuted, together with the fixed code 73728, the body
        // and the interceptor.
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            73728,
            requestBody,
            interceptor,
            GetTerminalListDrmidAplCoreCall(
                repository,
                interfaceVersion,
                timeout,
                interceptor,
                scriptName,
                requestBody,
                retErrorResponse
            )
        )
    }
}
