/*
 * Wraps a plain list of RecommendContentInfo in a RecommendContentList, the container type the
 * other mappers read and update in place.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl.RecommendContentInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl.RecommendContentList

private val ToRecommendContentListMapper =
    fun(contentInfoList: List<RecommendContentInfo>) = RecommendContentList(contentInfoList)
