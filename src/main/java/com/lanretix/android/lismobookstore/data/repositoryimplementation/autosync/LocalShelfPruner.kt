/*
 * Checks a server shelf-list response and, on a non-renewal sync, deletes each local shelf the
 * server no longer lists, together with its title, category and keyword relations. An unsuccessful
 * response throws ServerApiException with code A460, which ends the Rx chain with an error. Either
 * way the server list is returned unchanged for the next step.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfListResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl

internal class LocalShelfPruner(private val isRenewal: Boolean) :
    (GetBookShelfListResponse) -> List<GetBookShelfListResponse.RetrievedData> {

    override fun invoke(response: GetBookShelfListResponse): List<GetBookShelfListResponse.RetrievedData> {
        if (!response.isSuccess) throw ServerApiException(response, ResultCodeRepositoryImpl.CORE_APICODE_A460)
        // A null retrievedData becomes an empty list, so on a non-renewal sync every local shelf
        // with a shelfId is pruned.
        val shelfList = response.retrievedData.orEmpty()

        // When isRenewal is true, no local data is touched.
        if (!isRenewal) {
            val updatedShelfUuidList = arrayListOf<String>()
            // Example: the server lists uuids "a" and "b" and local shelves are a, b and c, so
            // only c is selected. A local shelf with a null shelfUuid never matches and is also
            // selected.
            shelfList.forEach {
                it.bookshelfId?.let { shelfUuid ->
                    updatedShelfUuidList.add(shelfUuid)
                }
            }
            val serverDeleteShelfList = SyncShelfRepositoryImpl.dao?.getShelfList().orEmpty()
                .filter { !updatedShelfUuidList.contains(it.shelfUuid) }
            if (serverDeleteShelfList.isNotEmpty()) {
                val shelfIdList = arrayListOf<Int>()
                serverDeleteShelfList.forEach {
                    // Selected shelves with a null shelfId are left out of the delete list.
                    it.shelfId?.let { id ->
                        shelfIdList.add(id)
                    }
                }
                //Delete all servers does not exist shelfId in App DB
                SyncShelfRepositoryImpl.dao?.deleteShelf(shelfIdList)
                // The relation tables are cleared with the same id list used for the shelves.
                SyncShelfRepositoryImpl.dao?.deleteListDirectoryTitleRelation(shelfIdList)
                SyncShelfRepositoryImpl.dao?.deleteListDirectoryCategoryRelation(shelfIdList)
                SyncShelfRepositoryImpl.dao?.deleteListDirectoryKeywordRelation(shelfIdList)
            }
        }

        return shelfList
    }
}
