/*
 * Pairs a contents-obtain response with its number of contents entries and emits the pair as a
 * ready Single. The count is 0 when retrievedData or contentsInfo is null, so 3 entries give
 * Pair(res, 3).
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

object ContentsCountMapper : (GetContentsObtainActualResponse) -> SingleSource<out Pair<GetContentsObtainActualResponse, Int>> {
    override fun invoke(res: GetContentsObtainActualResponse): SingleSource<out Pair<GetContentsObtainActualResponse, Int>> {
        val contentsSize = res.retrievedData?.contentsInfo?.size ?: 0
        return Single.just(Pair(res, contentsSize))
    }
}
