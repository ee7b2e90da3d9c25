package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfDetailResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

/**
 * Update Shelf on Server if difference with app db
 */

internal class ShelfDetailDiffBuilder(
    private val collectionList: List<CollectionId>) : (GetBookShelfDetailResponse) -> SingleSource<Pair<List<CollectionId>, List<CollectionId>>> {

    /**
     * Splits local and server collections into first = to add on server and second = to delete
     * from server. For example, local [1,2,3] and server [2,3,4] give ([1], [4]).
     */
    override fun invoke(shelfDetail: GetBookShelfDetailResponse): SingleSource<Pair<List<CollectionId>, List<CollectionId>>> {
        // This throws before any diff is built, so a failed response never yields a pair.
        if (!shelfDetail.isSuccess) throw ServerApiException(shelfDetail, ResultCodeRepositoryImpl.CORE_APICODE_A490)
        return Single.create { emitter ->
            val updateShelf = arrayListOf<CollectionId>()
            val deleteShelf = arrayListOf<CollectionId>()

            val list = arrayListOf<CollectionId>()
            // Server entries with a null collectionId are ignored.
            shelfDetail.retrievedData?.collectionList?.forEach {
                it.collectionId?.let { id ->
                    list.add(CollectionId(id))
                }
            }
            collectionList.forEach { id ->
                // if server has collectionID but app list local does not have -> delete server
                list.find { it.value == id.value }?.let {
                    // Only one matching server entry is removed per local ID. Server [2,2] with
                    // local [2] gives delete [2].
                    list.remove(it)
                } ?: run {
                    // if app list local has but server does not have -> update
                    updateShelf.add(id)
                }
            }
            //Delete server list still have dosen't match shelf detail in app
            deleteShelf.addAll(list)

            emitter.onSuccess(Pair(updateShelf, deleteShelf))
        }
    }
}
