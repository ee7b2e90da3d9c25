/*
 * Decides what follows the server's reply to a shelf update. On success it pushes the shelf's
 * collection detail to the server and then emits the bookshelfId. An unsuccessful reply with an
 * empty result also emits the id, and any other reply becomes an error.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

internal class SendUpdateShelfResponseHandler(
    private val shelfListData: ApiServiceEntity.ShelfListParameter,
    private val collectionList: List<CollectionId>?,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) : (SetCoreApiResponse) -> SingleSource<out String> {

    override fun invoke(shelfListResponse: SetCoreApiResponse): SingleSource<out String> {
        // The id is emitted only after syncShelfDetailToServer completes, and a null
        // collectionList is sent as empty.
        return if (shelfListResponse.isSuccess) {
            SyncShelfRepositoryImpl.syncShelfDetailToServer(
                shelfListData.bookshelfId,
                collectionList.orEmpty(),
                firebaseParam
            ).andThen(Single.just(shelfListData.bookshelfId))
        } else {
            // An empty result is not treated as a failure: the id is emitted without syncing the
            // detail.
            if (shelfListResponse.result.isEmpty()) {
                Single.just(shelfListData.bookshelfId)
            } else {
                // Uses code A470 so that this failure can be told apart from the other sync steps.
                Single.error(ServerApiException(shelfListResponse, ResultCodeRepositoryImpl.CORE_APICODE_A470))
            }
        }
    }

}
