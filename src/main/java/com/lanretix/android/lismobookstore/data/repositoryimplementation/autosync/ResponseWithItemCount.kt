package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import jb.v_2
import jb.z_2

/** Pairs a book info response with its number of items (0 when there are none). */
internal data object ResponseWithItemCount :
    (GetBookInfoResponse) -> z_2<Pair<GetBookInfoResponse, Int>> {
    /**
     * Null items counts as 0, like an empty list, so the count is never null.
     */
    override fun invoke(response: GetBookInfoResponse): z_2<Pair<GetBookInfoResponse, Int>> =
        v_2.o(response to (response.items?.size ?: 0))
}
