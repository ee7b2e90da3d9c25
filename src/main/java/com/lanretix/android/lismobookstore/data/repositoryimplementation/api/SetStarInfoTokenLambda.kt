/*
 * Builds and sends the star-info setting request once a fresh core token is supplied. Invoking an
 * instance with a token appends the token, process class and collection id to the repository's
 * base body and serializes it. It then creates a core interceptor for that token, logs the call
 * and passes everything to sendErrorFirebaseSingle. The network call itself is a SetStarInfoCall
 * built from the same body, interceptor and timeout, so the call and the error wrapper work on one
 * request.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource
import okhttp3.RequestBody

/**
 * Constructor values are fixed, while each invocation builds its own body and interceptor from the
 * token it is given.
 */
internal class SetStarInfoTokenLambda(
    private val repository: ServerApiRepositoryImpl,
    private val processClass: ApiServiceEntity.ProcessClass,
    private val collectionId: String,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: SetCoreApiResponse,
) : (String) -> SingleSource<out SetCoreApiResponse> {
    override operator fun invoke(newCoreToken: String): SingleSource<out SetCoreApiResponse> {
        // The token, process class and collection are added in place to
        // repository.getCoreRequestBaseBody(). The result is then serialized into the request body.
        repository.getCoreRequestBaseBody().apply {
            add("coreToken" to newCoreToken)
            add("processClass" to processClass.value)
            add("collectionId" to collectionId)
        }.let {
            val requestBody: RequestBody = repository.getRequestBody(it)
            // The interceptor is made from the same token written into the body, and this one
            // instance goes to both sendErrorFirebaseSingle and SetStarInfoCall.
            val coreApiInterceptor: CoreApiInterceptor = repository.createCoreApiInterceptor(
                newCoreToken,
                firebaseParam = firebaseParam,
            )
            // The 40 logged here matches the timeout given to SetStarInfoCall below, so change
            // both together.
            repository.putApiLog(scriptName, 40L)
            // The returned source comes from sendErrorFirebaseSingle. CORE_APICODE_A350 identifies
            // this request there, and SetStarInfoCall is passed as an object rather than run at
            // this point.
            return repository.sendErrorFirebaseSingle(
                firebaseParam = firebaseParam,
                checkPoint = ResultCodeRepositoryImpl.CORE_APICODE_A350,
                requestBody = requestBody,
                coreInterceptor = coreApiInterceptor,
                executeCall = SetStarInfoCall(
                    repository = repository,
                    timeout = 40L,
                    interfaceVersion = interfaceVersion,
                    coreApiInterceptor = coreApiInterceptor,
                    scriptName = scriptName,
                    requestBody = requestBody,
                    retErrorResponse = retErrorResponse
                )
            )
        }
    }
}
