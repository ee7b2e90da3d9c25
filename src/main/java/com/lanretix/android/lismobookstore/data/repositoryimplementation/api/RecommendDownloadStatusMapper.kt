/*
 * Wraps the shared fetchDownloadStatus step as a function for the recommend flow. It passes the
 * content list, the RECOMMEND type and the stored Firebase parameters.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.core.SingleSource

class RecommendDownloadStatusMapper(
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) : (RecommendContentsRepositoryImpl.RecommendContentList) -> SingleSource<out RecommendContentsRepositoryImpl.RecommendContentList> {

    override fun invoke(contentList: RecommendContentsRepositoryImpl.RecommendContentList): SingleSource<out RecommendContentsRepositoryImpl.RecommendContentList> {
        // The list comes back as a SingleSource, so this mapper fits a flatMap step.
        return RecommendContentsRepositoryImpl.fetchDownloadStatus(contentList, RecommendContentsRepositoryImpl.RecommendType.RECOMMEND, firebaseParam)
    }
}
