/*
 * Performs the user-subscription request when invoked. It builds a core Retrofit service from the
 * interface version, timeout and its single interceptor, then posts the prepared body under
 * scriptName with the repository header. The resulting Single is wrapped by addReplaceResultCode
 * together with the same interceptor and the fallback response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserSubscriptionServiceResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

internal class GetUserSubscriptionServiceRequestFunction(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val maxTimeoutSecond: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val postData: RequestBody,
    private val retErrorResponse: GetUserSubscriptionServiceResponse
) : Function0<Single<GetUserSubscriptionServiceResponse>> {
    override fun invoke(): Single<GetUserSubscriptionServiceResponse> {
        // A new Retrofit service is built on every invoke, so each call gets its own client
        // configuration.
        return repository.addReplaceResultCode(
            repository.buildRetrofitForCore(
                interfaceVersion, maxTimeoutSecond, listOf(coreApiInterceptor)
            ).getUserSubscriptionService(scriptName, repository.header, postData),
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
