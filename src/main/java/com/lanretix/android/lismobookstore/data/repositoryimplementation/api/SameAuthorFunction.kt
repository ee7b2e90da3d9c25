/*
 * Fetches the same-author list from the product API built from directory and timeout, sending
 * queryData with the repository header, and passes the Single to addReplaceResultCodeForProduct
 * with the fallback response.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetSameAuthorResponse
import io.reactivex.rxjava3.core.Single

/**
 * No interceptor or request body is involved here; the query map carries all the parameters.
 */
internal class SameAuthorFunction(
    private val repository: ServerApiRepositoryImpl,
    private val directory: String,
    private val timeout: Long,
    private val scriptName: String,
    private val queryData: HashMap<String, String>,
    private val retErrorResponse: GetSameAuthorResponse,
) : () -> Single<GetSameAuthorResponse> {

    /**
     * 本メソッドを定義することで関数自身を引数にとる「関数型引数」となります。
     * @return 同じ作家の作品一覧のレスポンス。
     */
    override fun invoke(): Single<GetSameAuthorResponse> =
        repository.addReplaceResultCodeForProduct(
            repository.buildRetrofitForProduct(directory, timeout)
                .getSameAuthor(scriptName, repository.header, queryData),
            retErrorResponse
        )
}
