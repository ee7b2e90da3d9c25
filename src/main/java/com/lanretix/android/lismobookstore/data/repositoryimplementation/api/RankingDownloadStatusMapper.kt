/*
 * Builds a function that decides from the recommend info's content type whether a content list
 * needs its download status filled in. Matching types are sent to fetchDownloadStatus with the
 * captured Firebase parameters, and all others are emitted as they are.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl.RecommendContentList
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl.RecommendType
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import app.recommend.ContentKinds.RecommendInfo
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

private fun RankingDownloadStatusMapper(
    recommendInfo: RecommendInfo,
    firebaseParam: FirebaseEventParameterRepositoryImpl
) = fun(contentList: RecommendContentList): SingleSource<out RecommendContentList> {
    // Types without a fetch kind resolve to null and fall to the pass-through branch.
    val recommendType: RecommendType? =
        RecommendContentsRepositoryImpl.getRecommendType(recommendInfo.contentType.recommendType)
    // Only RANKING and UNLIMITED trigger the download status fetch. WISH and every other type,
    // including null, are returned unchanged in a Single.
    return when (recommendType) {
        RecommendType.RANKING,
        RecommendType.UNLIMITED -> RecommendContentsRepositoryImpl.fetchDownloadStatus(contentList, recommendType, firebaseParam)
        else -> Single.just(contentList)
    }
}
