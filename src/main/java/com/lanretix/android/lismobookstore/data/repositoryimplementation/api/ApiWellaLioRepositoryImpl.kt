/*
 * Loads recommendation lists, ranking lists and book info through the inherited `api` and returns
 * RxJava Singles and Observables. Recommendations start in fetchWellaLio, which picks a frame id
 * for the view type and calls fetchRecommend. The resulting store lists are the input that
 * fetchContentsObtainActual filters and that fetchBookInfo and fetchBookInfoSingle pair with
 * product info by aid. Rankings go through fetchRecommendRankingList to fetchRanking, which first
 * gets the ranked aids and then their book info. When `api` is null, the fetch methods return an
 * error wrapping ServerApiException with a result code instead of throwing.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import app.model.ViewType
import app.repository.RecommendRepository
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.AdultFlag
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.Category
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.RankingTerm
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.RankingUnlimitedFlag
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRankingResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A singleton, so `term` and the inherited `api`, `sessionId` and `userId` are shared by every
 * caller.
 */
object ApiWellaLioRepositoryImpl : BaseApiRepository(), RecommendRepository {

    /**
     * Every ranking request uses this fixed term, so a caller cannot choose another one.
     */
    private val term = RankingTerm.WEEK

    /**
     * レコメンド取得件数の上限
     */
    private const val maxFetchCountRecommend = 200

    /**
     * Upper bound on aids per getBookInfo call in fetchBookInfo; for example, 60 aids are split
     * into chunks of 25, 25 and 10, which makes three requests.
     */
    private const val GET_BOOK_INFO_MAX_AID_SIZE = 25

    override fun fetchWellaLio(
        viewType: ViewType,
        isIncludeAdult: Boolean,
        isEnvUnlimitedMember: Boolean,
        isMagazineUnlimitedMember: Boolean,
        categoryId: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<MutableList<GetRecommendResponse.Store>> {
        // FREE and FREE_RANKING send the same frame id. Any other view type throws here
        // synchronously, before a Single exists, so the caller gets the exception directly and not
        // through onError.
        return when (viewType) {
            ViewType.FOR_YOU -> fetchRecommend("130003", isIncludeAdult, categoryId, firebaseParam)
            ViewType.SALE -> fetchRecommend("130004", isIncludeAdult, categoryId, firebaseParam)
                .flatMap { stores ->
                    val notAccessRestrictedStores = mutableListOf<GetRecommendResponse.Store>()
                    // Only for SALE: keeps a store only when its isUnlimited check with the two
                    // member flags returns false, and the original order is preserved.
                    stores.forEach {
                        val isAccessRestricted = it.isUnlimited(isEnvUnlimitedMember, isMagazineUnlimitedMember)
                        if (!isAccessRestricted) {
                            notAccessRestrictedStores.add(it)
                        }
                    }
                    Single.just(notAccessRestrictedStores)
                }
            ViewType.FREE -> fetchRecommend("130005", isIncludeAdult, categoryId, firebaseParam)
            ViewType.FREE_RANKING -> fetchRecommend("130005", isIncludeAdult, categoryId, firebaseParam)
            else -> throw IllegalArgumentException("this type is not recommend type.")
        }
    }

    override fun fetchBookInfo(
        response: List<GetRecommendResponse.Store>,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Observable<Pair<GetRecommendResponse.Store, ProductItemInfo>> {
        // Stores with a null itemId are left out of the request and so can never appear in the
        // output.
        val targetList = response.mapNotNull { it.itemId }

        // concatMap sends one chunk request at a time, in chunk order, and an error from any chunk
        // ends the whole stream.
        return Observable.fromIterable(targetList.chunked(GET_BOOK_INFO_MAX_AID_SIZE))
            .concatMap { aids ->
                api?.getBookInfo(
                    aids,
                    firebaseParam = firebaseParam,
                )?.toObservable()
                    ?: Observable.error(ServerApiException(GetBookInfoResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_F01))
            }
            .concatMap { booksInfo ->
                val targetBooksInfo = mutableListOf<Pair<GetRecommendResponse.Store, ProductItemInfo>>()
                // Each chunk's reply is matched against the full store list, so a store is emitted
                // with the chunk whose reply holds its aid. Stores whose aid is missing from every
                // reply are dropped.
                response.forEach { store ->
                    val booksItemInfo = booksInfo.items?.find { item -> item.contentInfo?.aid == store.itemId }?.let {
                        store to it
                    }
                    if (booksItemInfo != null) {
                        targetBooksInfo.add(booksItemInfo)
                    }
                }
                Observable.fromIterable(targetBooksInfo)
            }
    }

    override fun fetchBookInfoSingle(
        response: List<GetRecommendResponse.Store>,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<List<Pair<GetRecommendResponse.Store, ProductItemInfo>>> {
        // Same aid collection as fetchBookInfo, but every aid goes into one request without
        // chunking.
        val targetAids = ArrayList<String>()
        response.forEach { products ->
            val aid = products.itemId?.let { it } ?: return@forEach
            targetAids.add(aid)
        }

        return api?.getBookInfo(
            targetAids,
            firebaseParam = firebaseParam,
        )?.flatMap { bookInfo ->
            val targetBooksInfo = mutableListOf<Pair<GetRecommendResponse.Store, ProductItemInfo>>()
            // The output follows the order of `response`, not the order of the items in the reply.
            response.forEach { store ->
                val booksItemInfo = bookInfo.items?.find { item -> item.contentInfo?.aid == store.itemId }?.let {
                    store to it
                }
                if (booksItemInfo != null) {
                    targetBooksInfo.add(booksItemInfo)
                }
            }
            Single.just(targetBooksInfo)
        } ?: Single.error(ServerApiException(GetBookInfoResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_F01))
    }

    override fun fetchContentsObtainActual(
        recommendResponse: List<GetRecommendResponse.Store>,
        isLoggedIn: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<MutableList<GetRecommendResponse.Store>> {
        val targetList = recommendResponse.mapNotNull { it.itemId }

        // Only logged-in users are checked. Otherwise the list comes back as an unchanged copy and
        // no request is made.
        return (
            if (isLoggedIn) {
                api?.getContentsObtainActual(sessionId, targetList, firebaseParam)
                    ?.map { contentsObtainActualResponse ->
                        if (!contentsObtainActualResponse.isSuccess) {
                            // Throwing inside `map` turns into an error signal, which
                            // onErrorReturn below wraps once more.
                            throw ServerApiException(
                                contentsObtainActualResponse,
                                ResultCodeRepositoryImpl.CORE_APICODE_A010,
                            )
                        }
                        recommendResponseToDomain(recommendResponse, contentsObtainActualResponse)
                    } ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A010))
            } else {
                Single.just(recommendResponse.toMutableList())
            }
            ).onErrorReturn {
            // 発生したエラーは ServerApiException で包み直して投げる
            throw ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A010, it)
        }
    }

    override fun fetchRecommendRankingList(
        viewType: ViewType,
        isIncludeAdult: Boolean,
        categoryId: Int?,
        offset: Int,
        limit: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<MutableList<ProductItemInfo>> {
        // RANKING_BOX ranks all titles and UNLIMITED_BOX ranks only unlimited ones. Other view
        // types throw synchronously.
        return when (viewType) {
            ViewType.RANKING_BOX -> fetchRanking(
                categoryId?.toString(), RankingUnlimitedFlag.ALL,
                isIncludeAdult, offset, limit, firebaseParam,
            )
            ViewType.UNLIMITED_BOX -> fetchRanking(
                categoryId?.toString(), RankingUnlimitedFlag.UNLIMITED,
                isIncludeAdult, offset, limit, firebaseParam,
            )
            else -> throw IllegalArgumentException("this type is not ranking type.")
        }
    }

    /**
     * 　取得内容検索 APIのレスポンスパラメータをRecommend用ドメインモデルに変換
     */
    internal fun recommendResponseToDomain(
        response: List<GetRecommendResponse.Store>,
        checkPurchases: GetContentsObtainActualResponse,
    ): MutableList<GetRecommendResponse.Store> {
        // If `retrievedData` or its `contentsInfo` is null, no store is excluded.
        val purchaseCheckItem = checkPurchases.retrievedData?.contentsInfo

        val result = mutableListOf<GetRecommendResponse.Store>()
        response.forEach {
            // 購入済み・読み放題対象で、かつ非表示でない作品は除外する
            val isBoughtAndShown = purchaseCheckItem?.any { contentsInfo ->
                it.itemId == contentsInfo.aid &&
                    (
                        contentsInfo.purchasedFoundFlag == "1" ||
                            contentsInfo.unlimitedFoundFlag == "1" ||
                            contentsInfo.magazineUnlimitedFoundFlag == "1"
                        ) &&
                    contentsInfo.hiddenFlag == 0
            } ?: false

            // A store is removed only when one entry has its aid, at least one found flag equal to
            // "1", and hiddenFlag 0. For example, purchasedFoundFlag "1" with hiddenFlag 1 keeps
            // the store.
            if (!isBoughtAndShown) {
                result.add(it)
            }
        }
        return result
    }

    private fun fetchRanking(
        categoryId: String?,
        isUnlimitedOnly: RankingUnlimitedFlag,
        isIncludeAdult: Boolean,
        offset: Int,
        limit: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<MutableList<ProductItemInfo>> {
        // `limit` and `offset` page through the ranking and are passed to the API unchanged.
        return api?.getRanking(
            term,
            limit,
            offset,
            categoryId,
            isUnlimitedOnly,
            isAdult = if (isIncludeAdult) {
                AdultFlag.INCLUDE_ADULT
            } else {
                AdultFlag.EXCLUDE_ADULT
            },
            firebaseParam = firebaseParam,
        )?.flatMap { rankingResponse ->
            if (rankingResponse.isSuccess) {
                val rankingInfo = rankingResponse.rankingInfo
                if (rankingInfo.isNullOrEmpty()) {
                    // A null or empty ranking gives an empty list without a book-info request.
                    return@flatMap Single.just(mutableListOf<ProductItemInfo>())
                }

                // All ranked aids go into one getBookInfo call, so the chunk limit used by
                // fetchBookInfo does not apply here.
                val rankingTargets = rankingInfo.map { it.aid }
                // 書誌情報はこの場で同期的に取得する
                val bookInfo = api?.getBookInfo(
                    aidList = rankingTargets,
                    firebaseParam = firebaseParam,
                )?.blockingGet()
                // blockingGet blocks the thread that delivered the ranking reply, and any error it
                // raises fails the returned Single. The items come back in the order the book-info
                // reply gives them, since this code does not reorder them by rank. If `api` is
                // null at this point, the result is an empty list.
                Single.just(bookInfo?.items.orEmpty().toMutableList())
            } else {
                // A reply marked as failed becomes an error carrying the ranking result code.
                Single.error(ServerApiException(rankingResponse, ResultCodeRepositoryImpl.PRODUCT_APICODE_RANKING_API))
            }
        } ?: Single.error(ServerApiException(GetRankingResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_RANKING_API))
    }

    private fun fetchRecommend(
        frameId: String,
        isIncludeAdult: Boolean,
        categoryId: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<MutableList<GetRecommendResponse.Store>> {
        // The recommend API takes the adult setting as the integer 1 or 0, while fetchRanking
        // passes an AdultFlag value.
        val ageTarget = if (isIncludeAdult) {
            1
        } else {
            0
        }
        val targetCategories = when {
            // The comics category is compared as a string and replaced by the men's and ladies'
            // comics ids, so both sub-categories are requested together.
            categoryId?.toString() == Category.COMICS.value -> {
                listOf(
                    Category.MENS_COMICS.value.toInt(),
                    Category.LADIES_COMICS.value.toInt(),
                )
            }
            // A null category sends no category filter at all.
            categoryId == null -> null
            else -> listOf(categoryId)
        }

        // At most maxFetchCountRecommend stores are requested for the shared userId. A reply
        // without `dt` or `store` becomes an empty list, not an error.
        return api?.getRecommend(
            frame_id = frameId,
            user_id = userId,
            adult_flg = ageTarget,
            category = targetCategories,
            firebaseParam = firebaseParam,
            count = maxFetchCountRecommend,
        )?.flatMap { response ->
            response.dt?.store?.let { Single.just(it.toMutableList()) }
                ?: Single.just(mutableListOf())
        } ?: Single.error(ServerApiException(apiCode = ResultCodeRepositoryImpl.RECOMMEND_APICODE))
    }

    fun getDiscountedRate(price: Int, promotionPrice: Int): Int {
        // A zero or negative price returns 0, which also avoids dividing by zero.
        if (price <= 0) {
            return 0
        }
        // The quotient is truncated toward zero to two decimals and then scaled to a percentage.
        // For example, price 1000 and promotionPrice 667 give 333/1000 = 0.333, which becomes 0.33
        // and then 33. A promotion above the price gives a negative result: 100 and 150 give -50.
        return BigDecimal(price - promotionPrice).divide(BigDecimal(price), 2, RoundingMode.DOWN)
            .multiply(BigDecimal(100)).toInt()
    }
}
