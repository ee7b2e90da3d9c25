/*
 * Builds the core-API request for user attributes once a core token is known, then hands the
 * actual call off for deferred execution. invoke appends the token and the account-type value to
 * the repository's base parameters and encodes them into one request body. It also creates an
 * interceptor bound to that token. Both are passed to sendErrorFirebaseSingle with API code
 * CORE_APICODE_A220, and again to GetUserAttributeCoreCall, so the call and its error handling use
 * the same body and interceptor instances.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 * ユーザ属性情報を取得
 * @property infoType アカウント区分
 **/
internal class GetUserAttributeTokenFunction(
    private val repository: ServerApiRepositoryImpl,
    private val infoType: ApiServiceEntity.UserInfoType,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: GetUserAttributeResponse
) : Function1<String, SingleSource<out GetUserAttributeResponse>> {
    /**
     * The token arrives as the argument, so a fresh token yields a fresh body and interceptor on
     * every invocation.
     */
    override operator fun invoke(newCoreToken: String): SingleSource<out GetUserAttributeResponse> {
        // The base list is mutable; the parameters below are appended after the repository's
        // common fields, in this order.
        val list = repository.getCoreRequestBaseBody()
        list.add(Pair("coreToken", newCoreToken))
        // The enum's value string is sent, not its name.
        list.add(Pair("infoType", infoType.value))

        val postData = repository.getRequestBody(list)
        // One interceptor per invocation, shared by the error reporting and the request built
        // below.
        val coreApiInterceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        // One value serves both the API log and the client timeout set in
        // GetUserAttributeCoreCall, so the two stay equal.
        val maxTimeoutSecond = 40L
        // The log entry is written before the request object is even constructed.
        repository.putApiLog(scriptName, maxTimeoutSecond)
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A220,
            postData,
            coreApiInterceptor,
            GetUserAttributeCoreCall(
                repository,
                interfaceVersion,
                maxTimeoutSecond,
                coreApiInterceptor,
                scriptName,
                postData,
                retErrorResponse
            )
        )
    }
}
