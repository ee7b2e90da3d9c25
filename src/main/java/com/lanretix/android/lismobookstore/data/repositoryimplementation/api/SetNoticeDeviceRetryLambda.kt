/*
 * Sends one setNoticeDevice core call per invocation and returns it as a Single of
 * SetNoticeDeviceResponse. Each call builds a Retrofit client from the stored version, timeout and
 * interceptor, then wraps the call with addReplaceResultCode and the stored error response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetNoticeDeviceResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

internal class SetNoticeDeviceRetryLambda(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: SetNoticeDeviceResponse
): Function0<Single<SetNoticeDeviceResponse>> {
    override operator fun invoke(): Single<SetNoticeDeviceResponse> {
        val setNoticeDevice = repository
            .buildRetrofitForCore(
                interfaceVersion,
                timeout,
                listOf(coreApiInterceptor)
            ).setNoticeDevice(
                scriptName,
                repository.header,
                requestBody
            )
        // The same interceptor instance is used both for the client above and for this wrapper,
        // and retErrorResponse does not change between invokes.
        return repository.addReplaceResultCode(
            setNoticeDevice,
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
