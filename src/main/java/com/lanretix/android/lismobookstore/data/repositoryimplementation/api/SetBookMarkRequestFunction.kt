/*
 * Performs the bookmark-setting request when invoked. It builds a core Retrofit service from the
 * interface version, timeout and its single interceptor, then posts the prepared body through
 * setBookMark under scriptName with the repository header. Its result passes through
 * addReplaceResultCode with the same interceptor and the fallback response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

internal class SetBookMarkRequestFunction(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val maxTimeoutSecond: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val postData: RequestBody,
    private val retErrorResponse: SetCoreApiResponse
) : Function0<Single<SetCoreApiResponse>> {
    override operator fun invoke(): Single<SetCoreApiResponse> {
        // A Retrofit service is created per invoke, so a changed timeout or version takes effect
        // on the next call.
        return repository.addReplaceResultCode(
            repository.buildRetrofitForCore(
                interfaceVersion, maxTimeoutSecond, listOf(coreApiInterceptor)
            ).setBookMark(scriptName, repository.header, postData),
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
