/*
 * Makes the SetCartInfo Core API call on the client that SetCartInfoTokenLambda stored in
 * ServerApiRepositoryImpl.retrofitSetCartInfo. It then passes the resulting Single through
 * addReplaceResultCode with the interceptor and the error response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

/**
 *ServerApiRepositoryImpl.setCartInfo()内で
 *sendErrorFirebaseSingle()に渡されるLambda関数です。
 *
 *
 * 1.SetCartInfoAPIをコール	　
 * 2.Response(SetCoreApiResponse)を返却
 *
 *
 */
internal class SetCartInfoCall(
    private val repository: ServerApiRepositoryImpl,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val retErrorResponse: SetCoreApiResponse
) : Function0<Single<SetCoreApiResponse>> {
    /**
     *CoreApiのSetCartInfoAPIをコールし、実行します。
     *
     * @return SetCoreApiResponse Rx Single.
     */
    override fun invoke():
            Single<SetCoreApiResponse> {
        // The static client must be assigned first; if it is still null, !! throws a
        // NullPointerException.
        val apiAddReplace = ServerApiRepositoryImpl.retrofitSetCartInfo!!.setCartInfo(
            scriptName,
            repository.header, requestBody
        )

        // Callers receive the Single that addReplaceResultCode returns, not the raw Retrofit
        // Single.
        return repository.addReplaceResultCode(
            apiAddReplace,
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
