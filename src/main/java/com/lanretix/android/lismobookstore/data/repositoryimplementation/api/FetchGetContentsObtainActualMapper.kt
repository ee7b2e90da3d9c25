/*
 * Builds a function that copies purchase, download and per-type details from a
 * GetContentsObtainActualResponse onto the matching entries of a RecommendContentList, working in
 * place. It emits no data and completes whether or not anything matched.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl.RecommendContentList
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl.RecommendType
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource

private fun FetchGetContentsObtainActualMapper(
    contentList: RecommendContentList,
    recommendType: RecommendType
) = fun(response: GetContentsObtainActualResponse): CompletableSource {
    // A failed response leaves every entry untouched and still completes normally, so the caller's
    // chain carries on with the existing values.
    if (!response.isSuccess) return Completable.complete()

    contentList.recommendList?.forEach { ele ->
        val find =
            response.retrievedData?.contentsInfo?.find { value -> value.aid == ele.aid }
        // Only entries whose aid appears in contentsInfo are updated. Entries with no match keep
        // all their previous purchased, downloaded and path values.
        if (find != null) {
            ele.purchased = response.isPurchasedOrUnlimitedFound(ele.aid)
            ele.downloaded = RecommendContentsRepositoryImpl.isDownloaded(ele.aid.orEmpty())
            // blockingGet blocks the calling thread. If the call throws, downloadFailed keeps its
            // previous value.
            runCatching {
                ele.downloadFailed = (DownloadUseCase.getDownloadState(
                        AId(ele.aid ?: "")
                ).blockingGet()).isFailed()
            }
            // RANKING entries get a file path, UNLIMITED entries get nothing further, and every
            // other type copies the matched contents info through setValueOther.
            when (recommendType) {
                RecommendType.RANKING -> ele.filePath = RecommendContentsRepositoryImpl.getFilePath(ele.aid)
                RecommendType.UNLIMITED -> {
                }
                else -> ele.setValueOther(
                    response.retrievedData?.contentsInfo?.find { value -> value.aid == ele.aid })
            }
        }
    }

    return Completable.complete()
}
