/*
 * Implements the sale repository against the remote API. fetchSaleList pages through the AIDs of
 * items on sale and returns them with a total count. fetchSaleInfo turns a list of AIDs into Sale
 * objects by requesting book info in concurrent chunks and converting each response with
 * responseToSaleList. fetchSaleInfo folds failures into a result code paired with an empty list,
 * while fetchSaleList reports failure through its Single.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single
import app.model2.Url
import app.model.Sale
import app.repository.SaleRepository
import app.constant.ResponseCode
import app.util.PriceDiscount
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.kotlin.toObservable

object ApiSaleListRepositoryImpl : BaseApiRepository(), SaleRepository {

    /**
     * Each item needs contentInfo, collectionInfo, a device entry with id "Dl001", an aid, a
     * collectionId, a collectionIndex and both promotion dates, or it is skipped. Because
     * return@forEach can fire while the constructor arguments are being built, nothing is added
     * for such an item. A missing name, thumbnail or price falls back to an empty string or 0.
     */
    private fun responseToSaleList(response: GetBookInfoResponse): MutableList<Sale> {
        val saleList: MutableList<Sale> = mutableListOf()
        response.items?.forEach {
            val contentInfo = it.contentInfo ?: return@forEach
            val collectionInfo = it.collectionInfo ?: return@forEach
            val deviceInfo =
                it.contentInfo?.deviceInfoList?.find { it.deviceId == "Dl001" }
                    ?: return@forEach
            saleList.add(
                Sale(
                    Sale.SaleId(null),
                    aid = AId(contentInfo.aid ?: return@forEach),
                    collectionId = CollectionId(collectionInfo.collectionId ?: return@forEach),
                    collectionIndex = contentInfo.collectionIndex ?: return@forEach,
                    contentsName = contentInfo.itemName ?: "",
                    imageUrl = Url.Builder(contentInfo.thumbnailFileUri ?: "").build(),
                    price = contentInfo.priceInclTax ?: 0,
                    discountedPrice = deviceInfo.promotionPriceInclTax ?: 0,
                    discountRate = PriceDiscount.discountRate(contentInfo.priceInclTax ?: 0, deviceInfo.promotionPriceInclTax ?: 0),
                    startDate = deviceInfo.promotionFrom ?: return@forEach,
                    endDate = deviceInfo.promotionTo ?: return@forEach,
                    0
                )
            )
        }
        return saleList
    }

    override fun fetchSaleInfo(aidList: List<AId>, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<Pair<List<Sale>, Int>> {
        // Book info is requested in chunks of 25 AIDs
        return aidList.map {
            it.value
        }.chunked(
            25
        ).toObservable().flatMapSingle {
            // Each chunk is subscribed on its own new thread, so the calls run concurrently and
            // collect receives responses in completion order, not chunk order. A null API produces
            // an F01 error for that chunk.
            getApi()?.getBookInfo(it, firebaseParam = firebaseParam)?.subscribeOn(Schedulers.newThread())
                ?: Single.error(ServerApiException(GetBookInfoResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_F01))
        }.collect({ mutableListOf<GetBookInfoResponse>() }, { t1, t2 ->
            t1.add(t2)
        }).map<Pair<List<Sale>, Int>> { responseList ->
            // The first non-OK result code is reported for the whole request
            responseList.find {
                it.resultCode != ResponseCode.STATUS_OK.code
            }?.resultCode?.let { resultCode ->
                Pair(emptyList(), resultCode)
            } ?: run {
                // An empty aidList makes no requests, so it reaches this branch and returns an
                // empty list with STATUS_OK.
                val saleList: MutableList<Sale> = mutableListOf()
                responseList.forEach {
                    saleList.addAll(responseToSaleList(it))
                }
                Pair(saleList, ResponseCode.STATUS_OK.code)
            }
        }.onErrorReturn {
            // Any error, including the F01 error above or a single failed chunk, discards every
            // collected response and reports NO_RESPONSE.
            Pair(emptyList(), ResponseCode.NO_RESPONSE.code)
        }
    }

    override fun fetchSaleList(offset: Int?, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<Pair<List<AId>, Int>> {
        return getApi()?.getSaleList(sessionId, firebaseParam = firebaseParam, offset = offset)?.map {
            if (it.isSuccess.not()) {
                throw ServerApiException(it, ResultCodeRepositoryImpl.CORE_APICODE_A440)
            }
            // Null AIDs are dropped and then duplicates are removed, while allDataNum passes
            // through unchanged and defaults to 0.
            Pair((it.retrievedData?.productList?.mapNotNull { aid ->
                aid.aid?.let { AId(it) }
            } ?: emptyList()).distinct().toList(), it.retrievedData?.allDataNum ?: 0)
        }?.onErrorReturn {
            throw ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A440)
        } ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A440))
    }
}
