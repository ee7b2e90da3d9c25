/*
 * Builds a per-type function that copies book details from a GetBookInfoResponse onto the entries
 * of a RecommendContentList. Each entry is matched to a response item by aid. The function changes
 * the list and its entries in place and then completes with no data. For WISH lists it also drops
 * entries whose sales status is an emergency sales stop.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl.RecommendContentInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl.RecommendContentList
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl.RecommendType
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import app.util.SalesStatus
import app.util.SalesStatusChecker

private fun FetchBookInfoMapper(
    recommendType: RecommendType,
    contentList: RecommendContentList
) = fun(response: GetBookInfoResponse): CompletableSource {
    if (recommendType == RecommendType.WISH) {
        // 반복 중에 요소를 제거하므로 리스트를 새로 작성한다
        val currentTime = System.currentTimeMillis()
        val newList = mutableListOf<RecommendContentInfo>()
        // Entries with no matching response item are kept in the copy unchanged, because only a
        // found item can lead to removal or an update.
        contentList.recommendList?.also { newList.addAll(it) }
        contentList.recommendList?.forEach { ele ->
            val newValue = response.items?.find { value -> value.contentInfo?.aid == ele.aid }

            if (newValue != null) {
                // サービス提供停止状態チェック
                val itemEntity = newValue.getItemEntity()
                val status = SalesStatusChecker.resolveStatus(
                    itemEntity?.isAvailable,
                    itemEntity?.salesFrom,
                    itemEntity?.salesTo,
                    itemEntity?.salesStopFrom,
                    itemEntity?.salesStopTo,
                    currentTime
                )
                // An entry is dropped only for EMERGENCY_SALES_STOP. Every other status, including
                // a null item entity, updates the entry from the found item.
                if (status == SalesStatus.EMERGENCY_SALES_STOP) {
                    newList.remove(ele)
                } else {
                    ele.setValue(newValue)
                }
            }
        }
        // The copy replaces the old list even when recommendList was null, so a null list comes
        // out as an empty one.
        contentList.recommendList = newList
    } else {
        // Unlike the WISH branch, this branch passes the lookup result even when no item matched,
        // so the setter receives null for unmatched entries.
        contentList.recommendList?.forEach { ele ->
            when (recommendType) {
                RecommendType.RANKING -> ele.setUnlimitedValue(
                    response.items?.find { value -> value.contentInfo?.aid == ele.aid })
                else -> ele.setValue(response.items?.find { value -> value.contentInfo?.aid == ele.aid })
            }
        }
    }

    // The result is carried only by the mutations above, so downstream code reads contentList
    // rather than anything emitted here.
    return Completable.complete()
}
