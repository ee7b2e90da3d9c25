/*
 * Makes the SetDeviceLog Core API call with a multipart body. Like SetContentsPlayHistoryCall,
 * invoke builds a new client from interfaceVersion, timeout and the interceptor and makes a single
 * setDeviceLog call. It then passes the Single through addReplaceResultCode with retErrorResponse.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.MultipartBody

/**
 *ServerApiRepositoryImpl.setDeviceLog内で用いるLambda関数です。
 *以下の処理を行います。
 *  1.CoreApiInterceptorを設定したRetrofitを生成
 *  2.CoreApi(SetDeviceLog API)をコール
 *  3.Response(SetCoreApiResponse)を返却
 *
 *@return Single<SetCoreApiResponse>レスポンスデータ
 */
internal class SetDeviceLogCall(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: MultipartBody,
    private val retErrorResponse: SetCoreApiResponse
) : Function0<Single<SetCoreApiResponse>> {
    /**
     *CoreApiのSetDeviceLogAPIをコールし、実行します。
     *
     * @return SetCoreApiResponse Rx Single.
     */
    override fun invoke():
            Single<SetCoreApiResponse> {

        // Only scriptName and the multipart body are passed here; unlike the other Core calls,
        // repository.header is not given as an argument.
        val apiAddReplace = repository.buildRetrofitForCore(
            interfaceVersion,
            timeout, listOf(coreApiInterceptor)
        )
            .setDeviceLog(scriptName, requestBody)

        // Callers receive the Single produced by addReplaceResultCode, which also gets the
        // interceptor and the fallback response.
        return repository.addReplaceResultCode(
            apiAddReplace,
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
