/*
 * Wraps the shared fetchDownloadStatus step as a function for the wish-list flow. It passes the
 * content list, the FOLLOW type and the stored Firebase parameters.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

class WishDownloadStatusMapper(
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) : (RecommendContentsRepositoryImpl.RecommendContentList) -> SingleSource<out RecommendContentsRepositoryImpl.RecommendContentList> {

    override fun invoke(contentList: RecommendContentsRepositoryImpl.RecommendContentList): SingleSource<out RecommendContentsRepositoryImpl.RecommendContentList> {
        // The list comes back as a SingleSource, ready to be chained after WishBaseInfoMapper's
        // output.
        return RecommendContentsRepositoryImpl.fetchDownloadStatus(contentList, RecommendContentsRepositoryImpl.RecommendType.FOLLOW, firebaseParam)
    }
}
