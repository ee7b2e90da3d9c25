/*
 * Builds and sends a ReadStatusArray request for a given core token. The base body gets coreToken
 * and, only when strDate is set and formats to a non-empty string, strDate; the result becomes the
 * request body, and the token also produces a core interceptor. Both go, with a
 * ReadStatusArrayCallLambda built from them, to sendErrorFirebaseSingle under code A060, and its
 * source is returned.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadStatusArrayResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource
import java.util.Date

internal class ReadStatusArrayTokenLambda(
    private val repository: ServerApiRepositoryImpl,
    private val strDate: Date?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetReadStatusArrayResponse,
) : (String) -> SingleSource<out GetReadStatusArrayResponse> {
    override fun invoke(newCoreToken: String) : SingleSource<out GetReadStatusArrayResponse> {
        val queryBeforeHash = repository.getCoreRequestBaseBody()

        queryBeforeHash.add(Pair("coreToken", newCoreToken))

        // strDate is nullable here, so a null date skips formatting and the query carries no
        // strDate field; an empty formatted string is dropped the same way.
        if (strDate != null) {
            val strDateStr = ApiServiceEntity.convertDateToString1(strDate)
            if (!strDateStr.isNullOrEmpty()) {
                queryBeforeHash.add(Pair("strDate", strDateStr))
            }
        }

        val requestBody = repository.getRequestBody(queryBeforeHash)
        val coreApiInterceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        // The logged 40L is the same value passed as the call timeout below; keep them equal.
        repository.putApiLog(scriptName, 40L)
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A060,
            requestBody,
            coreApiInterceptor,
            ReadStatusArrayCallLambda(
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
