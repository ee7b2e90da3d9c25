/*
 * Turns a batch of book-info responses into one set of CollectionId per response. It passes each
 * successful response to SyncItemDetailRepositoryImpl.addToDb, together with the shared contents
 * list, a fresh ProcessingValue, the repair flag, the listener and the Dao. Because the result is
 * a SingleSource, the function can serve directly as a flatMap step in an Rx chain. An empty
 * response list yields an empty list.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

class BookInfoResponseMapper(
    private val contentsList: List<GetContentsObtainActualResponse.RetrievedData.ContentsInfo>,
    private val isRepairDbTask: Boolean,
    private val listener: SyncItemDetailRepositoryImpl.SaveBookInfoListener,
    private val rebuildDao: Dao,
) : (List<GetBookInfoResponse>) -> SingleSource<out List<Set<CollectionId>>> {
    override fun invoke(res: List<GetBookInfoResponse>): SingleSource<out List<Set<CollectionId>>> {
        val collectionIdListList = mutableListOf<Set<CollectionId>>()
        res.forEachIndexed { _, getBookInfoResponse ->
            if (getBookInfoResponse.isSuccess) {
                collectionIdListList.add(
                    SyncItemDetailRepositoryImpl.addToDb(
                        getBookInfoResponse, contentsList, SyncItemDetailRepositoryImpl.ProcessingValue(),
                        isRepairDbTask, listener, rebuildDao
                    )
                )
            } else {
                // Stops at the first failed response and emits an error for the whole batch.
                // Responses before it have already gone through addToDb, and nothing here undoes
                // that.
                return Single.error(ServerApiException(getBookInfoResponse, ResultCodeRepositoryImpl.PRODUCT_APICODE_F01))
            }
        }
        return Single.just(collectionIdListList)
    }
}
