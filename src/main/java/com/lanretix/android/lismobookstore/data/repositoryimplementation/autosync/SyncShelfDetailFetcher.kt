/*
 * Fetches the detail for one shelf list entry as a step in an Rx chain. Its output pair of entry
 * and detail is exactly the input of SyncShelfDbWriter. The work is delegated to
 * SyncShelfRepositoryImpl.getShelfDetailFromServer with the Firebase parameter repository.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfDetailResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfListResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.ObservableSource

/** [GetBookShelfListResponse.RetrievedData] を受け取り本棚詳細を取得する。 */
internal class SyncShelfDetailFetcher(
    private val firebaseParam: FirebaseEventParameterRepositoryImpl,
) :
    Function1<GetBookShelfListResponse.RetrievedData, ObservableSource<out Pair<GetBookShelfListResponse.RetrievedData, GetBookShelfDetailResponse>>> {
    /**
     * toObservable adapts the result to the declared ObservableSource return type.
     */
    override fun invoke(
        shelfData: GetBookShelfListResponse.RetrievedData,
    ) = SyncShelfRepositoryImpl.getShelfDetailFromServer(shelfData, firebaseParam).toObservable()
}
