/*
 * Turns recommendation API results into the lists the store screens show, and filters out titles
 * the user already owns or reads through a subscription. Each public fetch first calls
 * getRecommend, then reads the store list from the response's dt field. Some fetches return that
 * list unchanged. The read-finished fetches send the item ids to getContentsObtainActual in
 * batches and keep only the stores whose contents info passes filterWellaLio or
 * responseToWellaLio. Every call depends on the nullable api and on userId and sessionId, all
 * supplied outside this file; when api is null, each call returns an error Single.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import app.model.Author
import app.model.RecommendItem
import app.model2.AuthorId
import app.model2.Percent
import app.repository.ApiRecommendRepository
import app.util.PriceDiscount
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import io.reactivex.rxjava3.core.Single
import rxutil.toObservable

object ApiRecommendRepositoryImpl : BaseApiRepository(), ApiRecommendRepository {
    private const val MAX_FETCH_COUNT_READ_FINISHED = 200 //読了後の表示の場合に取得件数最大
    /**
     * Used in two ways: as the batch size for contents lookups, and as the recommendation count
     * requested by fetchRecommendListReadFinished.
     */
    private const val MORE_RECOMMEND_COUNT = 25

    /**
     * Asks for recommendations tied to one item, sending the adult flag as 1 or 0; count defaults
     * to 200 unless the caller passes one.
     */
    private fun fetchRecommendReadFinished(
        isIncludeAdult: Boolean,
        itemId: String,
        count: Int = MAX_FETCH_COUNT_READ_FINISHED,
        firebaseRepository: FirebaseEventParameterRepositoryImpl
    ): Single<GetRecommendResponse> {
        // When api is null, no request is made and the Single fails with a ServerApiException
        // carrying RECOMMEND_APICODE_READ_FINISH.
        return api?.getRecommend(
            "130006",
            user_id = userId,
            item_id = itemId,
            adult_flg = if (isIncludeAdult) 1 else 0,
            count = count,
            firebaseParam = firebaseRepository
        ) ?: Single.error(
            ServerApiException(apiCode = ResultCodeRepositoryImpl.RECOMMEND_APICODE_READ_FINISH
            )
        )
    }

    /**
     * Looks up contents info in batches and keeps the stores that filterWellaLio lets through,
     * merged into one list.
     */
    internal fun extractShowContent(
        recommendResponse: List<GetRecommendResponse.Store>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<GetRecommendResponse.Store>> {
        // A null item id becomes an empty string, so every store still adds one entry to the id
        // list.
        val itemIdList = recommendResponse.map {
            it.itemId.orEmpty()
        }
        // The ids are split into batches, for example 60 ids become batches of 25, 25 and 10,
        // which makes three getContentsObtainActual calls.
        return itemIdList
            .chunked(MORE_RECOMMEND_COUNT)
            .toObservable()
            .flatMapSingle { list ->
                api?.getContentsObtainActual(
                    ApiWellaLioRepositoryImpl.sessionId,
                    list,
                    firebaseParam
                )?.map { contentResponse ->
                    filterWellaLio(
                        recommendResponse,
                        contentResponse
                    )
                }?.onErrorReturn { throwable ->
                    throw ServerApiException(
                        CoreApiResponse(),
                        apiCode = ResultCodeRepositoryImpl.CORE_APICODE_A010,
                        throwable = throwable
                    )
                } ?: Single.error(
                    ServerApiException(
                        CoreApiResponse(),
                        apiCode = ResultCodeRepositoryImpl.CORE_APICODE_A010
                    )
                )
            }
            .collect({
                // All batch results are gathered into one mutable list, which is then copied into
                // a read-only List.
                arrayListOf<GetRecommendResponse.Store>()
            }, { acc, value ->
                acc.addAll(value)
            })
            .map {
                it.toList()
            }
    }

    /**
     * Works the same way as extractShowContent, except each batch is mapped to RecommendItem
     * through responseToWellaLio.
     */
    internal fun extractShowContentReadFinished(
        recommendResponse: List<GetRecommendResponse.Store>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<RecommendItem>> {
        val itemIdList = recommendResponse.map {
            it.itemId.orEmpty()
        }
        return itemIdList
            .chunked(MORE_RECOMMEND_COUNT)
            .toObservable()
            .flatMapSingle { list ->
                api?.getContentsObtainActual(
                    ApiWellaLioRepositoryImpl.sessionId,
                    list,
                    firebaseParam
                )?.map { contentResponse ->
                    responseToWellaLio(
                        recommendResponse,
                        contentResponse
                    )
                }?.onErrorReturn { throwable ->
                    throw ServerApiException(
                        CoreApiResponse(),
                        apiCode = ResultCodeRepositoryImpl.CORE_APICODE_A010,
                        throwable = throwable
                    )
                } ?: Single.error(
                    ServerApiException(
                        CoreApiResponse(),
                        apiCode = ResultCodeRepositoryImpl.CORE_APICODE_A010
                    )
                )
            }
            .collect({
                arrayListOf<RecommendItem>()
            }, { acc, value ->
                acc.addAll(value)
            })
            .map {
                it.toList()
            }
    }

    /**
     * Keeps each store whose item id matches an aid in contentsInfo, in input order, unless the
     * title is owned or unlimited and not hidden.
     */
    internal fun filterWellaLio(
        response: List<GetRecommendResponse.Store>,
        contentResponse: GetContentsObtainActualResponse
    ): List<GetRecommendResponse.Store> {
        val contentsInfo = contentResponse.retrievedData?.contentsInfo
        val list = arrayListOf<GetRecommendResponse.Store>()

        for (recommend in response) {
            // Stores with no matching contents info are dropped, and so is every store when
            // contentsInfo is null.
            val info = contentsInfo?.firstOrNull { info ->
                info.aid == recommend.itemId
            } ?: continue

            // For example, purchasedFoundFlag "1" with hiddenFlag 0 drops the store, but with
            // hiddenFlag 1 it is kept. A store with all three flags "0" is always kept.
            if (info.purchasedFoundFlag == "1" || info.unlimitedFoundFlag == "1" || info.magazineUnlimitedFoundFlag == "1") {
                if (info.hiddenFlag == 0) {
                    continue
                }
            }
            list.add(recommend)
        }
        return list
    }

    /**
     * Uses the same keep rule as filterWellaLio, then builds a RecommendItem from each store that
     * remains.
     */
    internal fun responseToWellaLio(
        response: List<GetRecommendResponse.Store>,
        contentResponse: GetContentsObtainActualResponse
    ): List<RecommendItem> {
        val list = arrayListOf<RecommendItem>()
        val contentsInfo = contentResponse.retrievedData?.contentsInfo

        for (recommend in response) {
            val info = contentsInfo?.firstOrNull { info ->
                info.aid == recommend.itemId
            } ?: continue

            if (info.purchasedFoundFlag == "1" || info.unlimitedFoundFlag == "1" || info.magazineUnlimitedFoundFlag == "1") {
                if(info.hiddenFlag == 0) {
                    continue
                }
            }

            list.add(
                RecommendItem(
                    aId = AId(recommend.itemId ?: continue),
                    collectionId = CollectionId(recommend.itemIdCid ?: continue),
                    name = recommend.contentsName.orEmpty(),
                    thumbnailUrl = recommend.imgUrl,
                    author = Author(
                        authorId = AuthorId(""),
                        name = recommend.authorName.orEmpty(),
                        nameRead = recommend.authorName.orEmpty()
                    ),
                    categoryId = recommend.classTagCategories?.firstOrNull()?.let { CategoryId(it) },
                    publishStartDate = recommend.publishStartDt.orEmpty(),
                    isCompleted = recommend.isCompleted?.run {
                        // Only "1" counts as completed; any other value or null gives false.
                        this == "1"
                    } ?: false,
                    price = recommend.price?.toInt() ?: 0,
                    discountedPrice = recommend.promotionPrice?.toInt() ?: 0,
                    discount = Percent(
                        PriceDiscount.discountRate(
                            price = recommend.price?.toInt() ?: 0,
                            specialPrice = recommend.promotionPrice?.toInt() ?: 0
                        )
                    )
                )
            )

        }
        return list
    }

    /**
     * Makes a single contents lookup with no batching, and filters storeList only when the
     * response reports success.
     */
    fun fetchContentsObtainActual(
        storeList: List<GetRecommendResponse.Store>,
        itemIdList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<GetRecommendResponse.Store>> {
        return api?.getContentsObtainActual(
            ApiWellaLioRepositoryImpl.sessionId,
            itemIdList,
            firebaseParam
        )?.flatMap { response ->
            if (response.isSuccess) {
                Single.just(
                    filterWellaLio(
                        storeList,
                        response
                    )
                )
            } else {
                // A response that reports failure becomes an error carrying that response. The
                // onErrorReturn below then wraps it once more, with an empty CoreApiResponse and
                // the first error as its cause.
                Single.error(
                    ServerApiException(
                        response,
                        apiCode = ResultCodeRepositoryImpl.CORE_APICODE_A010
                    )
                )
            }
        }?.onErrorReturn { throwable ->
            throw ServerApiException(
                CoreApiResponse(),
                apiCode = ResultCodeRepositoryImpl.CORE_APICODE_A010,
                throwable = throwable
            )
        } ?: Single.error(
            ServerApiException(
                CoreApiResponse(),
                apiCode = ResultCodeRepositoryImpl.CORE_APICODE_A010
            )
        )
    }

    /**
     * Fetches new arrivals without the contents filter. A null categoryId sends no category
     * filter.
     */
    override fun fetchNewlyArrivedForYouItemList(
        categoryId: Int?,
        isIncludeAdult: Boolean,
        count: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<GetRecommendResponse.Store>> {
        // When categoryId matches the COMICS value, the request is widened to both the men's and
        // the ladies' comics categories; any other id is sent alone.
        val categoryList: List<Int>? = if (categoryId?.toString() == ApiServiceEntity.Category.COMICS.value)
            listOf(
                ApiServiceEntity.Category.MENS_COMICS.value.toInt(),
                ApiServiceEntity.Category.LADIES_COMICS.value.toInt()
            ) else categoryId?.let { listOf(it) }
        return api?.getRecommend(
            "130002",
            user_id = userId,
            adult_flg = if (isIncludeAdult) 1 else 0,
            category = categoryList,
            count = count,
            firebaseParam = firebaseParam
        )?.flatMap { response ->
            val list = response.dt?.store
            // A null or empty store list both give an empty list, so callers never receive null.
            if (!list.isNullOrEmpty()) {
                Single.just(list)
            } else {
                Single.just(
                    emptyList()
                )
            }
        } ?: Single.error(
            ServerApiException(apiCode = ResultCodeRepositoryImpl.RECOMMEND_APICODE_NEW
            )
        )
    }

    override fun fetchRecommendListReadFinished(
        aid: String,
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<RecommendItem>> {
        // Requests only 25 recommendations, which fits in one batch, then maps the results to
        // RecommendItem.
        return fetchRecommendReadFinished(
            isIncludeAdult,
            aid,
            count = MORE_RECOMMEND_COUNT,
            firebaseRepository = firebaseParam
        ).flatMap { response ->
            val list = response.dt?.store ?: return@flatMap Single.just(emptyList())
            if (list.isNotEmpty()) {
                extractShowContentReadFinished(list, firebaseParam)
            } else {
                Single.just(emptyList())
            }
        }
    }

    /**
     * 読了後レコメンド情報適した本取得
     */
    override fun fetchRecommendMoreListReadFinished(
        aid: String,
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<List<GetRecommendResponse.Store>> {
        // Uses the default count of 200, so up to eight batches of 25 may be looked up before the
        // results are merged.
        return fetchRecommendReadFinished(
            isIncludeAdult,
            aid,
            firebaseRepository = firebaseParam
        ).flatMap { response ->
            val list = response.dt?.store ?: return@flatMap Single.just(emptyList())
            if (list.isNotEmpty()) {
                extractShowContent(list, firebaseParam)
            } else {
                Single.just(emptyList())
            }
        }
    }
}
