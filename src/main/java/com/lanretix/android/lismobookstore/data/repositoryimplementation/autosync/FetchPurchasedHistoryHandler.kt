/*
 * Checks a purchased-history response: it passes the response through when isSuccess is true, and
 * otherwise fails the Single with a ServerApiException carrying the response and code 45056. As an
 * object, it holds no state.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetPurchasedHistoryResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import kotlin.jvm.functions.Function1
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

/** サーバーから購入履歴リストを成功時に [GetPurchasedHistoryResponse] を返し、失敗時は [ServerApiException] 例外をエラーとして返す処理 */
internal object FetchPurchasedHistoryHandler : Function1<GetPurchasedHistoryResponse, SingleSource<out GetPurchasedHistoryResponse>> {
    override fun invoke(response: GetPurchasedHistoryResponse): SingleSource<out GetPurchasedHistoryResponse> {
        // The same response instance is emitted, not a copy.
        return if (response.isSuccess) Single.just(response)
        else ServerApiException(response, 45056).let {
            Single.error(it)
        }
    }
}
