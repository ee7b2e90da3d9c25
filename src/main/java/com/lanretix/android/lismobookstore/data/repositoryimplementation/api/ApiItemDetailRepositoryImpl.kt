/*
 * Fetches product detail from the book info API, either for one id or for a list of ids split into
 * batches. Both methods read the api inherited from BaseApiRepository, and when it is null they
 * fail with a ServerApiException carrying PRODUCT_APICODE_F01. The list method gathers every batch
 * response into one result and turns any error or non-OK result code into an empty list instead of
 * failing.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import rxutil.toObservable
import io.reactivex.rxjava3.core.Single
import app.constant.ResponseCode
import app.repository.ItemDetailRepository

/**
 * 商品の詳細を取得する
 */
object ApiItemDetailRepositoryImpl: BaseApiRepository(), ItemDetailRepository {

    override fun fetchItemDetail(aid: String, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<GetBookInfoResponse> {
        return api?.let { api ->
            api.getBookInfo(aid, firebaseParam = firebaseParam)
        } ?: Single.error(ServerApiException(GetBookInfoResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_F01))
    }

    /**
     * With 60 ids the chunks hold 25, 25 and 10, so three requests are made; flatMapSingle
     * subscribes to them together, so responses, and their items, can come back in any order.
     */
    override fun fetchItemDetailList(
        aidList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<MutableList<ProductItemInfo>> {
        // 25件ずつに分けて取得する
        return aidList.chunked(25).toObservable()
            .flatMapSingle { param ->
                api?.let { api ->
                    api.getBookInfo(param, firebaseParam = firebaseParam)
                } ?: Single.error(ServerApiException(GetBookInfoResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_F01))
            }
            .collect({ ArrayList<GetBookInfoResponse>() }, { list: ArrayList<GetBookInfoResponse>, response: GetBookInfoResponse -> list.add(response) })
            .map { responseList ->
                val errorResponse = responseList.find { it.resultCode != ResponseCode.STATUS_OK.value }
                // A single non-OK batch throws away the items of every other batch, so the caller
                // gets all items or none.
                if (errorResponse != null) {
                    mutableListOf()
                } else {
                    // Responses whose items are null are skipped rather than failing the flatten.
                    responseList.mapNotNull { it.items }.flatten().toMutableList()
                }
            }
            .onErrorReturn { mutableListOf() }
    }

}
