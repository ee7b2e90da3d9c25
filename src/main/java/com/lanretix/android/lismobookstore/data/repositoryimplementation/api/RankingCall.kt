/*
 * Builds the ranking request when invoked. It creates a product-side Retrofit service for the
 * given directory and timeout, then sends scriptName, the shared header and queryData through
 * getRanking.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetRankingResponse
import io.reactivex.rxjava3.core.Single

/**
 * ランキングAPI 作成クラス
 *
 * @param directory ディレクトリ
 * @param timeout タイムアウト値
 * @param scriptName スクリプト名
 * @param queryData クエリデータ
 *
 */
class RankingCall(
    private val impl: ServerApiRepositoryImpl,
    private val directory: String,
    private val timeout: Long,
    private val scriptName: String,
    private val queryData: HashMap<String, String>,
    private val retErrorResponse: GetRankingResponse
) : Function0<Single<GetRankingResponse>> {
    override fun invoke(): Single<GetRankingResponse> {
        val retrofitService = impl.buildRetrofitForProduct(directory, timeout)
        // Product responses use addReplaceResultCodeForProduct, which takes no interceptor, so no
        // core token or interceptor takes part in this call.
        return impl.addReplaceResultCodeForProduct(
            retrofitService.getRanking(
                scriptName,
                impl.header,
                queryData
            ),
            retErrorResponse
        )
    }
}
