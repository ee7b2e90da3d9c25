/*
 * Makes the SetContentsPlayHistory Core API call. Unlike the shelf and cart calls, it builds its
 * own client inside invoke from interfaceVersion, timeout and the interceptor instead of reading a
 * static field. Because of that, it does not depend on the token lambda running first, and every
 * invoke creates a new client.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

/**
 *
 * ServerApiRepositoryImpl.setContentsPlayHistory()内で
 * sendErrorFirebaseSingle()に渡されるLambda関数です。
 *
 * 以下の処理を行います。
 *
 *  1.CoreApiInterceptorを設定したRetrofitを生成
 *  2.CoreApiのSetContentsPlayHistoryAPIをコール
 *  3.Response(SetCoreApiResponse)を返却
 *
 *
 * @property repository ServerApiRepositoryImpl
 * @property coreApiInterceptor CoreApiInterceptor
 * @property scriptName Core API script名
 * @property requestBody RequestBody
 */
internal class SetContentsPlayHistoryCall(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: SetCoreApiResponse
) : Function0<Single<SetCoreApiResponse>> {

    /**
     *CoreApiのSetContentsPlayHistoryAPIをコールし、実行します。
     *
     * @return SetCoreApiResponse Rx Single.
     */
    override fun invoke():
            Single<SetCoreApiResponse> {

        // The client is built, used for one setContentsPlayHistory call with scriptName, the
        // header and the body, and is not stored anywhere.
        val apiAddReplace = repository.buildRetrofitForCore(
            interfaceVersion, timeout,
            listOf(coreApiInterceptor)
        )
            .setContentsPlayHistory(
                scriptName,
                repository.header,
                requestBody
            )

        // Callers receive the Single returned by addReplaceResultCode, which is also given the
        // interceptor and the fallback error response.
        return repository.addReplaceResultCode(
            apiAddReplace,
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
