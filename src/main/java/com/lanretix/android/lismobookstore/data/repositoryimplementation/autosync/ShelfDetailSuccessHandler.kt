package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfDetailResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfListResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import kotlin.jvm.functions.Function1
import io.reactivex.rxjava3.core.SingleEmitter

/** レスポンスが成功した場合にペアを返し、失敗した場合はエラーを返す処理 */
internal class ShelfDetailSuccessHandler(
    private val emitter: SingleEmitter<Pair<GetBookShelfListResponse.RetrievedData, GetBookShelfDetailResponse>>,
    private val shelfData: GetBookShelfListResponse.RetrievedData,
) : Function1<GetBookShelfDetailResponse, Unit> {
    /** レスポンスの結果に応じて処理を分ける */
    override fun invoke(response: GetBookShelfDetailResponse) =
        if (response.isSuccess) emitter.onSuccess(Pair(shelfData, response))
        else emitter.onError(ServerApiException(response, ResultCodeRepositoryImpl.CORE_APICODE_A490))
}
