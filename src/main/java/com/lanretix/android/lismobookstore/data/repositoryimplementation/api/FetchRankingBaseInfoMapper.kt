/*
 * Converts a ranking API response into a RecommendContentList and builds one RecommendContentInfo
 * per ranking entry from its item and content info. An unsuccessful response throws a
 * ServerApiException tagged with the ranking API code instead of returning a list.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetRankingResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl.RecommendContentInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl.RecommendContentList
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl

private val FetchRankingBaseInfoMapper =
    fun(response: GetRankingResponse): RecommendContentList {
        if (!response.isSuccess) {
            throw ServerApiException(response, ResultCodeRepositoryImpl.PRODUCT_APICODE_RANKING_API)
        }

        // A null rankingInfo is passed on as a null list rather than an empty one. The discount is
        // the promotion price of the "Dl001" device entry, or null when that entry is absent.
        return RecommendContentList(
                response.rankingInfo?.map { value ->
                    val deviceInfoList = value.itemInfo?.contentInfo?.deviceInfoList
                    RecommendContentInfo(
                            aid = value.itemInfo?.contentInfo?.aid,
                            collectionId = value.itemInfo?.collectionInfo?.collectionId,
                            title = value.itemInfo?.contentInfo?.itemName,
                            price = value.itemInfo?.contentInfo?.price,
                            discount = deviceInfoList?.find { deviceInfo -> deviceInfo.deviceId == "Dl001" }?.promotionPrice,
                            deviceId = when {
                                // A null device list or any entry other than "Br001" gives
                                // "Dl001". An empty list or one holding only "Br001" entries gives
                                // "Br001". For example, [Br001, Dl001] gives "Dl001" and [Br001]
                                // gives "Br001".
                                deviceInfoList == null -> "Dl001"
                                deviceInfoList.any { deviceInfo -> deviceInfo.deviceId != "Br001" } -> "Dl001"
                                else -> "Br001"
                            }
                    )
                }
        )
    }
