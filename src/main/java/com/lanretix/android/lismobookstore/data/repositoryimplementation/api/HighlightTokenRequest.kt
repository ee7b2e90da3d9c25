/*
 * Given a newly obtained core token, builds the highlight request body with the token, the aid and
 * optional paging values, then returns the single from sendErrorFirebaseSingle under result code
 * A290. The Retrofit client, the getHighlight call and addReplaceResultCode are set up inside the
 * block handed to sendErrorFirebaseSingle. All of them share one interceptor created from the same
 * token, and retErrorResponse is given to addReplaceResultCode.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetHighlightResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

internal class HighlightTokenRequest(
    private val repository: ServerApiRepositoryImpl,
    private val aid: String,
    private val limitDataNum: Int?,
    private val offset: Int?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetHighlightResponse,
) : (String) -> SingleSource<out GetHighlightResponse> {

    override fun invoke(newCoreToken: String): SingleSource<out GetHighlightResponse> {
        val requestBody = repository.getCoreRequestBaseBody().apply {
            add(Pair("coreToken", newCoreToken))
            // aid is added unconditionally, whereas limitDataNum and offset are dropped when null.
            add(Pair("aid", aid))
            limitDataNum?.let { add(Pair("limitDataNum", it.toString())) }
            offset?.let { add(Pair("offset", it.toString())) }
        }.let(repository::getRequestBody)
        // This one interceptor is handed to error reporting, the client and result-code
        // replacement alike.
        val interceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        repository.putApiLog(scriptName, 40L)
        return repository
            .sendErrorFirebaseSingle(
                firebaseParam,
                ResultCodeRepositoryImpl.CORE_APICODE_A290,
                requestBody,
                interceptor,
            ) {
                repository
                    .buildRetrofitForCore(interfaceVersion, 40L, listOf(interceptor))
                    .getHighlight(scriptName, repository.header, requestBody)
                    .let { repository.addReplaceResultCode(it, interceptor, retErrorResponse) }
            }
    }
}
