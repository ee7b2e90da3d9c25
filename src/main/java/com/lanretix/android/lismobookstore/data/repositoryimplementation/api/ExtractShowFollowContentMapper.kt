/*
 * Turns a GetContentsObtainActualResponse into follow recommendation content info by handing the
 * whole conversion to RecommendContentsRepositoryImpl.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse

private val ExtractShowFollowContentMapper =
    fun(response: GetContentsObtainActualResponse) = RecommendContentsRepositoryImpl.responseToFollowRecommendContentInfo(response)
