package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfListResponse
import jb.p_2
import jb.s_2

/**
 * Sync Shelf From Server To DB
 *
 */

internal object SyncShelfRepositoryImplSyncShelfServerToDb3 :
    (List<GetBookShelfListResponse.RetrievedData>) -> s_2<GetBookShelfListResponse.RetrievedData> {

    /**
     * Passes the server shelf list to p_2.K as is, so each shelf is handled by the following step.
     */
    override fun invoke(it: List<GetBookShelfListResponse.RetrievedData>): s_2<GetBookShelfListResponse.RetrievedData> {
        return p_2.K(it)
    }
}
