/*
 * Builds and sends the user-attribute update once a new core token is supplied. Invoking an
 * instance with a token appends the token and info type to the repository's base body, adds the
 * attribute under "data" when the list is non-empty, serializes the list and creates a core
 * interceptor for that token. sendErrorFirebaseSingle receives the body, the interceptor and a
 * SetUserAttributeCallLambda built from those same values, so the deferred call sends exactly the
 * request composed here.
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
 * Same shape as SetStarInfoTokenLambda, but it carries an info type and an attribute string
 * instead of a process class and collection id.
 */
internal class SetUserAttributeTokenLambda(
    private val repository: ServerApiRepositoryImpl,
    private val infoType: ApiServiceEntity.UserInfoType,
    private val userAttribute: String,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: SetCoreApiResponse,
) : (String) -> SingleSource<out SetCoreApiResponse> {
    override operator fun invoke(newCoreToken: String): SingleSource<out SetCoreApiResponse> {
        // The entries go into repository.getCoreRequestBaseBody() in place, not into a new list. The
        // result is then serialized.
        repository.getCoreRequestBaseBody().apply {
            add("coreToken" to newCoreToken)
            // Entries are appended in order: token, then info type, then data.
            add("infoType" to infoType.value)
            // checks the request list itself, which already holds the entries above
            if (!isEmpty()) {
                add("data" to userAttribute)
            }
        }.let {
            val requestBody: RequestBody = repository.getRequestBody(it)
            // The interceptor uses the same token as the body and is shared with
            // SetUserAttributeCallLambda, so both work on one instance.
            val coreApiInterceptor: CoreApiInterceptor = repository.createCoreApiInterceptor(
                newCoreToken,
                firebaseParam = firebaseParam,
            )
            // The 40 logged here matches the timeout passed to SetUserAttributeCallLambda below.
            repository.putApiLog(scriptName, 40L)
            // CORE_APICODE_A230 marks this request for sendErrorFirebaseSingle, while
            // SetStarInfoTokenLambda uses A350, so the two flows can be told apart there.
            return repository.sendErrorFirebaseSingle(
                firebaseParam = firebaseParam,
                checkPoint = ResultCodeRepositoryImpl.CORE_APICODE_A230,
                requestBody = requestBody,
                coreInterceptor = coreApiInterceptor,
                executeCall = SetUserAttributeCallLambda(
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
