/*
 * Turns a newly issued core token into a setNoticeApproval request and sends it. When invoked, it
 * appends the token, notice device id, notice kind and approval flag to the base parameters. It
 * then encodes them and creates a token-bound interceptor. After logging the call, it hands the
 * request to sendErrorFirebaseSingle together with a SetNoticeApprovalRetryLambda that can resend
 * the identical body.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

/**
 * Builds the setNoticeApproval request with a refreshed core token and sends it.
 */
internal class SetNoticeApprovalTokenLambda(
    private val repository: ServerApiRepositoryImpl,
    private val noticeDeviceId: String,
    private val noticeKind: ApiServiceEntity.NoticeKindFlag,
    private val approvalFlag: ApiServiceEntity.NoticeApprovalFlag,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
    private val scriptName: String,
    private val interfaceVersion: String,
    private val retErrorResponse: SetCoreApiResponse
): Function1<String, SingleSource<out SetCoreApiResponse>> {
    override operator fun invoke(newCoreToken: String): SingleSource<out SetCoreApiResponse> {
        val apiParamList = repository.getCoreRequestBaseBody().apply {
            add("coreToken" to newCoreToken)
            add("noticeDeviceId" to noticeDeviceId)
            // Both flag arguments are sent through their value property, so callers can only pass
            // the typed flag objects, never free text.
            add("noticeKind" to noticeKind.value)
            add("approvalFlag" to approvalFlag.value)
        }
        val requestBody = repository.getRequestBody(apiParamList)
        val coreApiInterceptor = repository.createCoreApiInterceptor(newCoreToken, firebaseParam)
        val timeout = 40L
        // Logging happens once for each token invocation, before the request is handed on;
        // invoking the retry lambda does not log again.
        repository.putApiLog(scriptName, timeout)
        // CORE_APICODE_A520 is the code given for this endpoint, and the retry lambda carries the
        // same body, timeout and interceptor built above.
        return repository.sendErrorFirebaseSingle(
            firebaseParam,
            ResultCodeRepositoryImpl.CORE_APICODE_A520,
            requestBody,
            coreApiInterceptor,
            SetNoticeApprovalRetryLambda(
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
