/*
 * Builds a function that turns a list of AId values into follow recommendation entries, using the
 * captured Firebase parameter repository for the lookup. It unwraps each AId to its raw value
 * before delegating.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.RecommendContentsRepositoryImpl.RecommendContentInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

private fun FetchFollowBaseInfoMapper(firebaseParam: FirebaseEventParameterRepositoryImpl) =
    fun(aidList: List<AId>): SingleSource<out List<RecommendContentInfo>> {
        val aidList = aidList.map { it.value }
        when {
            // An empty id list short-circuits to an empty result, so extractShowFollowContent is
            // only called with at least one aid.
            aidList.isNotEmpty() ->
                return RecommendContentsRepositoryImpl.extractShowFollowContent(aidList, firebaseParam)

            else ->
                return Single.just(emptyList())
        }
    }
