/*
 * Sends one setNonBillingItem core call per invocation, returned as a Single of SetNonBillingItem.
 * Each call builds a Retrofit client from the stored version, timeout and interceptor, then wraps
 * the call with addReplaceResultCode using the stored error response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetNonBillingItem
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

internal class SetNonBillingItemRetryLambda(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: SetNonBillingItem
): Function0<Single<SetNonBillingItem>> {
    override operator fun invoke(): Single<SetNonBillingItem> {
        val setNonBillingItem = repository
            .buildRetrofitForCore(
                interfaceVersion,
                timeout,
                listOf(coreApiInterceptor)
            ).setNonBillingItem(
                scriptName,
                repository.header,
                requestBody
            )
        // The interceptor passed here is the same instance attached to the Retrofit client above,
        // so the request and the wrapper work from the same interceptor.
        return repository.addReplaceResultCode(
            setNonBillingItem,
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
