/*
 * Requests recommendations from the Bef server with JSON conversion and turns any failure into a
 * result code on a fallback response. The query map, the category lists and the class tag lists go
 * straight to getRecommend along with the repository header. Unlike the core calls, no interceptor
 * or result-code step is involved.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.RetrofitBaseService
import com.squareup.moshi.JsonEncodingException
import io.reactivex.rxjava3.core.Single
import java.io.EOFException
import java.net.SocketTimeoutException

internal class RecommendLambda(
    private val repository: ServerApiRepositoryImpl,
    private val timeout: Long,
    private val scriptName: String,
    private val queryData: HashMap<String, String>,
    private val categoryQuery: List<String>,
    private val excCategoryQuery: List<String>,
    private val classTagIds: List<String>,
    private val excludeClassTagIds: List<String>,
    private val retErrorResponse: GetRecommendResponse
) :
    () -> Single<GetRecommendResponse> {
    override fun invoke(): Single<GetRecommendResponse> {
        // Errors are converted by onErrorReturn, so subscribers receive a response object instead
        // of onError.
        return repository.buildRetrofitForBef(
            timeout,
            RetrofitBaseService.ConverterType.JSON
        ).getRecommend(
            scriptName,
            repository.header,
            queryData,
            categoryQuery,
            excCategoryQuery,
            classTagIds,
            excludeClassTagIds
        ).onErrorReturn { error ->
            onRecommendError(retErrorResponse, error)
        }
    }

    /**
     * レコメンドエラー処理
     */
    private fun onRecommendError(retErrorResponse: GetRecommendResponse, error: Throwable): GetRecommendResponse {
        // A SocketTimeoutException yields result "1", a JsonEncodingException or an EOFException
        // yields "6", and any other error yields "2".
        if (error is SocketTimeoutException) {
            retErrorResponse.result = "1"
        } else if (error is JsonEncodingException || error is EOFException) {
            retErrorResponse.result = "6"
        } else {
            retErrorResponse.result = "2"
        }
        // The same retErrorResponse instance is mutated and returned, so it holds the result of
        // the most recent error.
        return retErrorResponse
    }
}
