package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfListResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

/**
 * Sync Shelf From Server To DB
 *
 */

internal object ServerShelfListFlattener :
    (List<GetBookShelfListResponse.RetrievedData>) -> ObservableSource<GetBookShelfListResponse.RetrievedData> {

    /**
     * Passes the server shelf list to Observable.fromIterable as is, so each shelf is handled by the following step.
     */
    override fun invoke(shelfList: List<GetBookShelfListResponse.RetrievedData>): ObservableSource<GetBookShelfListResponse.RetrievedData> {
        return Observable.fromIterable(shelfList)
    }
}
