/*
 * Turns one shelf list entry and its fetched detail into database writes, then returns the saved
 * shelf id with its collection ids. The entry becomes a shelf entity, and its parsed conditions
 * supply category ids and non-blank keywords. When isRenewal is set the shelf is placed after the
 * current highest order. The shelf is saved first, and its returned id keys the collection,
 * category and keyword writes and the final count and thumbnail refresh. Every repository is a
 * nullable static on SyncShelfRepositoryImpl, so a null one silently skips its write.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfDetailResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfListResponse
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import app.model2.ShelfId

/** 本棚detailの結果を受け取りDBを更新し戻り値を返す。 */
internal class SyncShelfDbWriter(private val isRenewal: Boolean) :
    Function1<Pair<GetBookShelfListResponse.RetrievedData, GetBookShelfDetailResponse>, Pair<ShelfId, List<CollectionId>>> {
    override fun invoke(
        pairData: Pair<GetBookShelfListResponse.RetrievedData, GetBookShelfDetailResponse>
    ): Pair<ShelfId, List<CollectionId>> {
        val preList = pairData.first
        val response = pairData.second
        // If conversion yields null, nothing is written and the caller gets ShelfId(-1) with an
        // empty list.
        val shelfEntity = SyncShelfRepositoryImpl.convertApiRequestToShelfEntity(preList)
            ?: return Pair(ShelfId(-1), emptyList())
        val shelfId: ShelfId
        // Collections without an id are dropped, and the result is null when the detail has no
        // retrieved data or collection list.
        val directoryTitles = response.retrievedData?.collectionList?.mapNotNull { it.collectionId?.let { id -> CollectionId(id) } }
        // These stay null when the conditions lack the list, which skips that update entirely; an
        // empty list still triggers the update.
        var directoryCategoryList: ArrayList<CategoryId>? = null
        var directoryKeywordList: ArrayList<Shelf.ShelfKeyword>? = null
        val condition = preList.parseAppConditions()
        val directoryCategory = condition?.categoryIdList
        directoryCategory?.let { list ->
            directoryCategoryList = ArrayList()
            list.forEach {
                directoryCategoryList!!.add(CategoryId(it))
            }
        }
        condition?.keywordList?.let { keywordList ->
            val list = ArrayList<Shelf.ShelfKeyword>()
            keywordList.forEach {
                // 空白のみのキーワードは除外する
                (if (it.trim().isNotEmpty()) Shelf.ShelfKeyword(it) else null)?.let { parameter ->
                    list.add(
                        parameter
                    )
                }
            }
            directoryKeywordList = list
        }
        if (isRenewal) {
            // With a max order of 4 the new shelf gets 5; a null max or null dao gives 1.
            val order = SyncShelfRepositoryImpl.dao?.getShelfMaxOrder()
            val shelfOrder = order?.let { it.toInt() + 1 } ?: 1
            shelfEntity.shelfOrder = shelfOrder
        }
        // 本棚名を保存
        shelfId = SyncShelfRepositoryImpl.updateShelfRepository?.updateShelfToDb(shelfEntity) ?: ShelfId(-1)

        directoryTitles?.let { SyncShelfRepositoryImpl.directoryTitleRepository?.updateDirectoryCollectionToDb(shelfId, it) }
        directoryCategoryList?.let { SyncShelfRepositoryImpl.directoryCategoryRepository?.updateDirectoryCategoryToDb(shelfId, it) }
        directoryKeywordList?.let {
            SyncShelfRepositoryImpl.directoryKeywordRepository?.updateDirectoryKeywordToDb(
                shelfId,
                it
            )
        }
        // This runs after the directory writes.
        SyncShelfRepositoryImpl.updateShelfRepository?.updateCountAndThumbnail(shelfId, shelfEntity.shelfUuid)

        return Pair(shelfId, directoryTitles ?: emptyList())
    }
}
