package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfDetailResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfListResponse
import kotlin.jvm.functions.Function1
import io.reactivex.rxjava3.core.SingleEmitter

/** レスポンスが失敗した場合、エラー処理 */
internal class ShelfDetailErrorHandler(
    private val emitter: SingleEmitter<Pair<GetBookShelfListResponse.RetrievedData, GetBookShelfDetailResponse>>,
) : Function1<Throwable, Unit> {
    /** 受け取った例外をそのままエラーとして通知する */
    override fun invoke(throwable: Throwable) = emitter.onError(throwable)
}
