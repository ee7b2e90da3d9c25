/*
 * Turns book-info API responses into wish list data. The API comes from getApi() in
 * BaseApiRepository. The batch fetch splits the aid list into requests of 25, runs them through
 * syncSingleListOnSingle with up to 4 threads, and either merges every returned item or reports
 * the first non-OK result code. The single-aid fetch maps its response through
 * responseToWishItemDetail into WishItemDetail values. In both paths, stream errors and a null API
 * result end as an empty list paired with a result code, so callers branch on the Int code rather
 * than on an error.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import analytics.TimingLogger.syncSingleListOnSingle
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import java.math.BigDecimal
import java.math.RoundingMode
import app.model2.Url
import app.model.WishItemDetail
import app.repository.WishItemListRepository
import app.constant.ResponseCode

/**
 * @Description Implementation of wish item list repository using api
 */

internal object ApiWishItemListRepositoryImpl : BaseApiRepository(),
    WishItemListRepository {
    /**
     * Whole-percent discount, truncated rather than rounded; 0 when either price is null or the
     * price is 0. Example: 999 and 700 give 299/999 = 0.299…, cut to 0.29, so 29. 1000 and 850
     * give 15.
     */
    private fun getDiscountedRate(price: Int?, promotionPrice: Int?): Int =
        promotionPrice?.let {
            // The takeIf guard keeps a zero price away from divide, which would otherwise throw
            // ArithmeticException. A promotion price above the price gives a negative rate: 100
            // and 120 give -0.20, so -20.
            price?.takeIf { it != 0 }?.let { orgPrice ->
                BigDecimal(orgPrice - promotionPrice).divide(
                    BigDecimal(orgPrice), 2, RoundingMode.DOWN
                ).multiply(BigDecimal(100)).toInt()
            }
        } ?: 0

    /**
     * An item is added only when all of these are non-null: contentInfo, collectionInfo, a device
     * entry with the listed id, aid, collectionId, the tag category id and name, isAvailable,
     * isUnlimited, salesFrom and salesTo. An item missing any of them is skipped silently rather
     * than raising an error.
     */
    fun responseToWishItemDetail(response: GetBookInfoResponse): List<WishItemDetail> {
        // Output keeps the order of response.items, so it can hold fewer entries than the response
        // but never more.
        val listWishItemDetail = mutableListOf<WishItemDetail>()
        // A null items list leaves the result empty.
        response.items?.forEach { item ->
            item.contentInfo?.let { contentInfo ->
                item.collectionInfo?.let { collectionInfo ->
                    item.contentInfo?.deviceInfoList?.let { deviceInfoList ->
                        deviceInfoList.find { deviceInfo ->
                            deviceInfo.deviceId == "Dl001"
                        }?.let { deviceInfo ->
                            contentInfo.aid?.let { aid ->
                                collectionInfo.collectionId?.let { collectionId ->
                                    contentInfo.assortTagCategoryId?.let { categoryId ->
                                        contentInfo.assortTagCategoryName?.let { categoryName ->
                                            val itemName: String = contentInfo.itemName ?: ""
                                            val authorName: String =
                                                contentInfo.authors?.mapNotNull { author ->
                                                    author.authorName
                                                }?.joinToString("\u0010").let {
                                                    // A null authors list leads here and becomes an
                                                    // empty string.
                                                    it ?: ""
                                                }

                                            // A missing thumbnail URI is passed to the builder as
                                            // an empty string instead of skipping the item.
                                            val thumbUrl: Url? =
                                                Url.Builder(contentInfo.thumbnailFileUri ?: "").build()

                                            // assort tag categories 9 to 13 are the adult ones
                                            val isAdult: Boolean = (categoryId in 9..13)
                                            // The price comes from contentInfo, while the
                                            // promotion price comes from the chosen device entry,
                                            // so the discount compares values from two sources.
                                            val price: Int? = contentInfo.priceInclTax
                                            val promotionPrice: Int? =
                                                deviceInfo.promotionPriceInclTax
                                            // This is 0 whenever either price is null, so a 0 rate
                                            // does not prove there is no promotion.
                                            val discountRate: Int =
                                                getDiscountedRate(price, promotionPrice)
                                            // The two sales-stop dates may be null and are passed
                                            // through as they are, while these four fields decide
                                            // whether the item is kept at all.
                                            deviceInfo.isAvailable?.let { isAvailable ->
                                                deviceInfo.isUnlimited?.let { isUnlimited ->
                                                    deviceInfo.salesFrom?.let { salesFrom ->
                                                        deviceInfo.salesTo?.let { salesTo ->
                                                            listWishItemDetail.add(
                                                                WishItemDetail(
                                                                    aid = AId(aid),
                                                                    collectionId = CollectionId(
                                                                        collectionId
                                                                    ),
                                                                    categoryId = CategoryId(
                                                                        categoryId
                                                                    ),
                                                                    categoryName = categoryName,
                                                                    contentsName = itemName,
                                                                    authorsName = authorName,
                                                                    imageUrl = thumbUrl,
                                                                    isAdult = isAdult,
                                                                    price = price,
                                                                    discountedPrince = promotionPrice,
                                                                    discountRate = discountRate,
                                                                    isAvailable = isAvailable,
                                                                    isUnlimited = isUnlimited,
                                                                    startDate = salesFrom,
                                                                    endDate = salesTo,
                                                                    stopStartDate = deviceInfo.salesStopFrom,
                                                                    stopEndDate = deviceInfo.salesStopTo,
                                                                )
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Can be empty even when the response result code was OK.
        return listWishItemDetail
    }

    /**
     * @return Pair(*, Int)
     * The first element is response list, the second element is result code.
     */
    override fun fetchWishItemListInAllCategory(
        aidList: List<AId>, firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Pair<MutableList<ProductItemInfo>, Int>> {
        // With an empty list no request is made, and the caller gets an empty list with OK.
        if (aidList.isEmpty()) {
            return Single.just(Pair(mutableListOf(), ResponseCode.STATUS_OK.code))
        }

        // Sets the chunk size; 60 aids become three requests of 25, 25 and 10.
        val maxElementInRequest = 25
        // Each chunk becomes its own Single subscribed on a new thread.
        val singleList = aidList.map { aId: AId ->
            aId.value
        }.chunked(maxElementInRequest).map { aidStringList ->
            getApi()?.getBookInfo(aidStringList, false, false, firebaseParam)?.flatMap {
                // A null API gives an error Single carrying PRODUCT_APICODE_F01 for that chunk
                // instead of a request.
                Single.just(Pair(it, it.items?.size ?: 0))
            }?.subscribeOn(Schedulers.newThread())
                ?: Single.error(ServerApiException(GetBookInfoResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_F01))
        }

        // These three values are handed straight to syncSingleListOnSingle: no disposable, no
        // UI-thread observation, and at most 4 threads.
        val disposable: Disposable? = null
        val isObserveUiThread = false
        val maxThread = 4

        // If any chunk's result code is not OK, all items are discarded and that first code is
        // returned. For example, chunks OK, X, OK give an empty list with X. Otherwise items are
        // concatenated in chunk order.
        return singleList.syncSingleListOnSingle(
            maxThread, disposable, isObserveUiThread,
            javaClass.simpleName,
            "fetchWishItemListInAllCategory",
        ).map<Pair<MutableList<ProductItemInfo>, Int>> { responseList ->
            responseList.find { responseItem ->
                responseItem.resultCode != ResponseCode.STATUS_OK.code
            }?.resultCode?.let { resultCode ->
                Pair(mutableListOf(), resultCode)
            } ?: Pair(mutableListOf<ProductItemInfo>().apply {
                // A response whose items list is null adds nothing.
                responseList.forEach { response ->
                    addAll(response.items ?: emptyList())
                }
            }, ResponseCode.STATUS_OK.code)
        }.onErrorReturn {
            // Any error reaching this point, whatever its cause, is reported as NO_RESPONSE with
            // an empty list.
            Pair(mutableListOf(), ResponseCode.NO_RESPONSE.code)
        }
    }

    /**
     * Used for getting wish list...
     */
    fun fetchWishItemListInAllCategory(
        aid: AId,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<Pair<List<WishItemDetail>, Int>> {
        // A single-aid variant that returns mapped WishItemDetail values instead of raw
        // ProductItemInfo.
        return getApi()?.getBookInfo(
            aid = aid.value,
            firebaseParam = firebaseParam
        )?.map { response ->
            if (response.resultCode == ResponseCode.STATUS_OK.code) {
                // OK is reported even if the mapping drops every item.
                Pair(responseToWishItemDetail(response), ResponseCode.STATUS_OK.code)
            } else {
                // The server's own non-OK code is passed through unchanged.
                Pair(emptyList(), response.resultCode)
            }
        }?.onErrorReturn {
            // Stream errors are reported as NO_RESPONSE, and so is a null API, through the
            // Single.just fallback on the next line.
            Pair(emptyList(), ResponseCode.NO_RESPONSE.code)
        } ?: Single.just(Pair(emptyList(), ResponseCode.NO_RESPONSE.code))

    }
}
