package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

/**
 * 作品非表示・非表示解除ラムダ関数生成
 *
 * @param repository Data処理
 * @param interfaceVersion Interface Version
 * @param timeout TimeOut
 * @param coreApiInterceptor Core API Interceptor
 * @param scriptName Script Name
 * @param requestBody RequestBody
 * @param retErrorResponse Error Response
 */
internal class SetHiddenBookCall(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: SetCoreApiResponse
) : () -> Single<SetCoreApiResponse> {
    /**
     * Each invocation builds a new core Retrofit whose only interceptor is the one given. It then
     * calls setHiddenBook, the same endpoint HiddenBookCall uses, and passes the result to
     * addReplaceResultCode with that interceptor and retErrorResponse.
     */
    override fun invoke(): Single<SetCoreApiResponse> {
        // Coreサーバ通信データ (/core) を生成
        val coreRetrofit = this.repository.buildRetrofitForCore(
            interfaceVersion = this.interfaceVersion,
            timeout = this.timeout,
            coreApiInterceptorList = listOf(this.coreApiInterceptor)
        )
        // サーバ通信
        return this.repository.addReplaceResultCode(
            repositoryResult = coreRetrofit.setHiddenBook(
                scriptName = this.scriptName, header = this.repository.header, body = this.requestBody
            ),
            coreInterceptor = this.coreApiInterceptor,
            retErrorResponse = retErrorResponse
        )
    }
}
