/*
 * Builds and sends a ReadEndPageArray request for a given core token. The repository's base body
 * gets coreToken and, when the date formats to a non-empty string, strDate; that list becomes the
 * request body, and the token also produces a core interceptor. The body, the interceptor and a
 * ReadEndPageArrayCallLambda holding both go to sendErrorFirebaseSingle under code A060, and its
 * source is returned.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadEndPageArrayResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource
import java.util.Date

internal class ReadEndPageArrayTokenLambda(
    private val repository: ServerApiRepositoryImpl,
    private val strDate: Date,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetReadEndPageArrayResponse,
) : (String) -> SingleSource<out GetReadEndPageArrayResponse> {
    /**
     * The body and interceptor are created before the call lambda so that the lambda reuses
     * exactly these instances instead of building its own.
     */
    override fun invoke(newCoreToken: String) : SingleSource<out GetReadEndPageArrayResponse> {
        val queryBeforeHash = repository.getCoreRequestBaseBody()

        queryBeforeHash.add(Pair("coreToken", newCoreToken))

        val strDateStr = ApiServiceEntity.convertDateToString1(strDate)
        // A null or empty formatted date leaves strDate out of the query entirely rather than
        // sending an empty value.
        if (!strDateStr.isNullOrEmpty()) {
            queryBeforeHash.add(Pair("strDate", strDateStr))
        }

        val requestBody = repository.getRequestBody(queryBeforeHash)
        val coreApiInterceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        // The logged 40L is the same value passed as the call timeout below, so change both
        // together.
        repository.putApiLog(scriptName, 40L)
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A060,
            requestBody,
            coreApiInterceptor,
            ReadEndPageArrayCallLambda(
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
