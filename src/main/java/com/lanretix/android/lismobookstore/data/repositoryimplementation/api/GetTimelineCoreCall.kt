/*
 * Deferred core getTimeline request. Each invoke gets a core Retrofit service for the interface
 * version and timeout, with this call's interceptor as its only interceptor. It posts the prepared
 * body with the script name and the repository's current header. The resulting Single is wrapped
 * by addReplaceResultCode, which receives the same interceptor and the fallback error response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetTimelineResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

internal class GetTimelineCoreCall(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: GetTimelineResponse,
) : () -> Single<GetTimelineResponse> {
    /**
     * Nothing is sent when this object is built; the request is created only when invoke runs.
     */
    override fun invoke(): Single<GetTimelineResponse> =
        repository.addReplaceResultCode(
            repository.buildRetrofitForCore(
                interfaceVersion,
                timeout,
                listOf(coreApiInterceptor)
            ).getTimeline(
                scriptName,
                repository.header,
                requestBody
            ),
            coreApiInterceptor,
            retErrorResponse
        )
}
