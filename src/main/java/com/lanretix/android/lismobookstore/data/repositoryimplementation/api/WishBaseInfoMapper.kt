/*
 * Converts a user-attribute response into a wish list of content entries, newest favorite first.
 * It syncs that list through RecommendContentsRepositoryImpl and throws when the response is not
 * successful.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import android.accounts.NetworkErrorException
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import app.util.CalendarUtil

object WishBaseInfoMapper : (GetUserAttributeResponse) -> RecommendContentsRepositoryImpl.RecommendContentList {

    override fun invoke(followCollection: GetUserAttributeResponse): RecommendContentsRepositoryImpl.RecommendContentList {
        if (followCollection.isSuccess) {
            // parseInfo runs on retrievedData before favorites is read. A null anywhere along the
            // chain yields an empty list.
            val fetchResult = followCollection.retrievedData?.apply {
                parseInfo(ApiServiceEntity.GetUerAttributeInfoType.USER_FAVORITES)
            }?.favorites?.let { follow ->
                // Newest favorites first; equal dates fall back to descending key order.
                follow.favorite?.toSortedMap(Comparator<String> { key1, key2 ->
                    val date1 = follow.favorite[key1]?.date ?: ""
                    // The key tiebreak keeps distinct keys from comparing equal, which the sorted
                    // map would otherwise merge. For example, two unparsable dates both give 0, so
                    // key "b" sorts before key "a".
                    val time1 = CalendarUtil.parseDateString(date1)?.timeInMillis
                    val date2 = follow.favorite[key2]?.date ?: ""
                    val time2 = CalendarUtil.parseDateString(date2)?.timeInMillis
                    // An unparsable date on either side counts as 0.
                    (time2 ?: 0L).compareTo(time1 ?: 0L)
                }.thenComparator { key1, key2 -> key2.compareTo(key1) })?.map { it.key }
            }.orEmpty()

            // Each sorted key becomes one content entry, and the list is passed to syncWishList
            // before it is wrapped and returned.
            return RecommendContentsRepositoryImpl.RecommendContentList(fetchResult.map {
                RecommendContentsRepositoryImpl.RecommendContentInfo(it)
            }.apply {
                RecommendContentsRepositoryImpl.syncWishList(this)
            })
        } else {
            // The exception message is the response's result.
            throw NetworkErrorException(followCollection.result)
        }
    }
}
