/*
 * Runs a product search through the Bef Retrofit service with a JSON converter, posting the stored
 * body with the repository header under scriptName.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetSearchResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.RetrofitBaseService
import io.reactivex.rxjava3.core.Single
import okhttp3.RequestBody

/**
 * The Single is returned as is, with no result-code replacement or fallback response, so its
 * errors reach the caller unchanged.
 */
internal class SearchResponseFunction(
    private val repository: ServerApiRepositoryImpl,
    private val timeout: Long,
    private val scriptName: String,
    private val requestBody: RequestBody,
) : () -> Single<GetSearchResponse> {

    /**
     * 本メソッドを定義することで関数自身を引数にとる「関数型引数」となります。
     * @return 商品検索取得Api実行の戻り値。
     */
    override fun invoke(): Single<GetSearchResponse> =
        repository.buildRetrofitForBef(timeout, RetrofitBaseService.ConverterType.JSON)
            .getSearchResponse(
                scriptName, repository.header, requestBody
            )
}
