package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

/** Pairs a book info response with its number of items (0 when there are none). */
internal data object ResponseWithItemCount :
    (GetBookInfoResponse) -> SingleSource<Pair<GetBookInfoResponse, Int>> {
    /**
     * Null items counts as 0, like an empty list, so the count is never null.
     */
    override fun invoke(response: GetBookInfoResponse): SingleSource<Pair<GetBookInfoResponse, Int>> =
        Single.just(response to (response.items?.size ?: 0))
}
