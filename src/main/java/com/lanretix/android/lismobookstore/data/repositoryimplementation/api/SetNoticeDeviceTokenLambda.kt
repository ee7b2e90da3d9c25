/*
 * Turns a newly issued core token into a setNoticeDevice request and sends it. When invoked, it
 * appends the token and the FCM token to the base parameters, and adds the notice device id only
 * when there is one. It then encodes them and builds a token-bound interceptor. After logging the
 * call, it passes the request to sendErrorFirebaseSingle with a SetNoticeDeviceRetryLambda holding
 * the same body.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetNoticeDeviceResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 * Builds the setNoticeDevice request with a refreshed core token and sends it.
 */
internal class SetNoticeDeviceTokenLambda(
    private val repository: ServerApiRepositoryImpl,
    private val fcmToken: String,
    private val noticeDeviceId: String?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: SetNoticeDeviceResponse
): Function1<String, SingleSource<out SetNoticeDeviceResponse>> {
    override operator fun invoke(newCoreToken: String): SingleSource<out SetNoticeDeviceResponse> {
        val apiParamList = repository.getCoreRequestBaseBody().apply {
            add("coreToken" to newCoreToken)
            // fcmToken is a non-null parameter and is always added, unlike the optional device id.
            add("fcmToken" to fcmToken)
            // Only null leaves the key out; an empty string still adds a noticeDeviceId entry with
            // an empty value.
            noticeDeviceId?.let {
                add("noticeDeviceId" to it)
            }
        }
        val requestBody = repository.getRequestBody(apiParamList)
        // The interceptor is tied to newCoreToken, and the same instance is shared by
        // sendErrorFirebaseSingle and the retry lambda.
        val coreApiInterceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        val timeout = 40L
        repository.putApiLog(scriptName, timeout)
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A510,
            requestBody,
            coreApiInterceptor,
            SetNoticeDeviceRetryLambda(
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
