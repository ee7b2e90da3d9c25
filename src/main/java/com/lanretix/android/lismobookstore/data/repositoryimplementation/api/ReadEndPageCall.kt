/*
 * Issues the read-end-page request from parts the caller has already prepared. The encoded body
 * and the core interceptor arrive through the constructor, so unlike the token-driven calls, this
 * class neither builds the body nor calls putApiLog or sendErrorFirebaseSingle.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadEndPageResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

/**
 * ReadEndPage API Rx作成クラス
 * @param interfaceVersion インターフェースバージョン
 * @param timeout タイムアウト値
 * @param requestBody リクエストボディ
 * @param coreApiInterceptor 共通ヘッダークラス
 * @param scriptName スクリプト名
 */
class ReadEndPageCall(
    private val impl: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: GetReadEndPageResponse
) : Function0<Single<GetReadEndPageResponse>> {
    override fun invoke(): Single<GetReadEndPageResponse> {
        val retrofitService = impl.buildRetrofitForCore(
            interfaceVersion,
            timeout,
            listOf(coreApiInterceptor)
        )
        // The interceptor given to the Retrofit client is the same one passed to
        // addReplaceResultCode. The caller's instance therefore serves both the request and the
        // result-code replacement.
        return impl.addReplaceResultCode(
            retrofitService.getReadEndPage(
                scriptName,
                impl.header,
                requestBody
            ),
            coreApiInterceptor,
            retErrorResponse
        )
    }
}
