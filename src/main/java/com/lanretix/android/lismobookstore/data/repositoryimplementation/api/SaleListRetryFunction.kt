/*
 * Performs one sale list call: each invoke builds a core Retrofit service from the interface
 * version, the timeout and one interceptor, posts the stored body with the repository header under
 * scriptName, and hands the Single to addReplaceResultCode with that interceptor and the fallback
 * error response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetSaleListResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

/**
 * SaleListCoreTokenFunction builds this with a 40L timeout and the interceptor it made from the
 * token.
 */
internal class SaleListRetryFunction(
    private val repository: ServerApiRepositoryImpl,
    private val interfaceVersion: String,
    private val timeout: Long,
    private val coreApiInterceptor: CoreApiInterceptor,
    private val scriptName: String,
    private val requestBody: RequestBody,
    private val retErrorResponse: GetSaleListResponse,
) : () -> Single<GetSaleListResponse> {

    /**
     * 本メソッドを定義することで関数自身を引数にとる「関数型引数」となります。
     * @return セール一覧取得APIのレスポンス。
     */
    override fun invoke(): Single<GetSaleListResponse> {
        // 結果コードを置き換えたセール一覧取得APIの結果を返す。
        return repository.addReplaceResultCode(
            repository.buildRetrofitForCore(
                interfaceVersion, timeout, listOf(
                    coreApiInterceptor
                )
            ).getSaleList(
                scriptName, repository.header, requestBody
            ), coreApiInterceptor, retErrorResponse
        )
    }
}
