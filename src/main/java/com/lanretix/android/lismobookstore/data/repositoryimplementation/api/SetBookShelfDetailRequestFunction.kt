/*
 * Performs the book-shelf-detail request when invoked, using the shared retrofitSetBookShelfDetail
 * service on ServerApiRepositoryImpl rather than building one per call. It posts the prepared body
 * under scriptName with the repository header, then wraps the result with addReplaceResultCode,
 * the interceptor and the fallback response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

internal class SetBookShelfDetailRequestFunction(
    private val repository: ServerApiRepositoryImpl,
    private val scriptName: String,
    private val postData: RequestBody,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val retErrorResponse: SetCoreApiResponse
) : Function0<Single<SetCoreApiResponse>> {
    override operator fun invoke(): Single<SetCoreApiResponse> {
        // The shared service must be set before invoke runs; if it is null, the !! throws a
        // NullPointerException here, before any request exists.
        return repository.addReplaceResultCode(
            ServerApiRepositoryImpl.retrofitSetBookShelfDetail!!
                .setBookShelfDetail(scriptName, repository.header, postData),
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
