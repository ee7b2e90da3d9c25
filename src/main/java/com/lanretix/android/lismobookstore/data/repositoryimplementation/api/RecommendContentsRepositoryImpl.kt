/*
 * Builds the book lists shown in the store's recommendation rows, with one fetch path per row
 * kind: server recommendations, weekly and unlimited rankings, newly arrived titles of followed
 * series, and the user's wishlist. fetchBaseInfo picks the path from the content type, and each
 * path turns its API response into mutable RecommendContentInfo entries. The ranking and wish
 * paths then fill those same objects in place from book info requests; the recommendation path
 * adds ownership and download state when the user is logged in; the follow path keeps bare aids
 * filtered by ownership. Enrichment splits the aids into chunks of 25, sends the chunks in
 * parallel on the IO scheduler, and emits the original list object once every chunk completes. The
 * object is a singleton whose dao, api and helper repositories come from init; until then, lookups
 * fall back to empty results or to errors that carry a result code.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import android.annotation.SuppressLint
import app.model.SyncOperation
import app.model.SyncStatus
import app.recommend.ContentKinds
import app.repository.BookStoreApi
import app.repository.LoginStateStore
import app.repository.NewPublicationRepository
import app.repository.PreferenceStore
import app.repository.RecommendContentsRepository
import app.repository.WishlistDao
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.AdultFlag
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.Category
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.RankingTerm
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.RankingUnlimitedFlag
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity.UserInfoType
import com.lanretix.android.lismobookstore.data.apiservice.BaseApiRepository
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRankingResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.squareup.moshi.JsonClass
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * A single shared instance, so every caller sees the same dao, api and repositories. init must run
 * before any fetch; with them unset, local lookups return empty or null and the API paths fail
 * with ServerApiException or give empty lists.
 */
@Suppress("NAME_SHADOWING")
object RecommendContentsRepositoryImpl : BaseApiRepository(), RecommendContentsRepository {


    /**
     * Largest number of aids sent in one request. The follow and wish paths cap their lists to it,
     * and the parallel fetches split longer lists into chunks of this size.
     */
    private const val GET_BOOK_INFO_MAX_AID_SIZE = 25
    private const val MAX_FETCH_COUNT_RECOMMEND = 200
    /**
     * Row limit for each ranking request; the unlimited rankings ask for MAX_FETCH_COUNT_UNLIMITED
     * rows instead.
     */
    private const val MAX_FETCH_COUNT_RANKING = 10
    private const val MAX_FETCH_COUNT_UNLIMITED = 99
    /**
     * Public because it is the message of the Throwable raised by both fetchBookInfo and
     * fetchDownloadStatus when the list to enrich is null or empty. Callers can match on it to
     * tell an empty row from a failed request.
     */
    const val ERROR_MESSAGE_NO_COLLECTION_ID = "no collectionId"
    /**
     * Also the chunk size in fetchBookInfoParallel and in both fetchDownloadStatusParallel
     * overloads, so changing it changes how many aids each request carries.
     */
    private const val MAX_FETCH_COUNT_FOLLOW = GET_BOOK_INFO_MAX_AID_SIZE
    private const val MAX_FETCH_COUNT_WISH = GET_BOOK_INFO_MAX_AID_SIZE
    /**
     * Every ranking and unlimited request asks for the weekly term.
     */
    private val term = RankingTerm.WEEK

    internal var preferenceRepository: PreferenceStore? = null
    /**
     * Read by fetchDownloadStatus: only a logged-in user gets ownership and download state.
     */
    private var loginRepository: LoginStateStore? = null
    private var followTitleRepository: NewPublicationRepository? = null
    private var sqlWishlistRepository: WishlistDao? = null

    /**
     * Reads one item's local download status from the dao; it is called for each matching entry
     * while contents obtain results are applied.
     */
    override fun isDownloaded(aid: String): Boolean {
        // An empty aid (callers pass a missing aid as ""), or a missing dao, counts as not downloaded.
        val result = if (aid.isNullOrEmpty()) {
            false
        } else {
            val status = dao?.fetchItemDownloadStatusByAid(aid)
            // statuses 0 and 3 both count as downloaded
            status == 0 || status == 3
        }
        return result
    }

    /**
     * Local file path for an aid. It is null for a null or empty aid, for a missing dao, or when
     * the dao has none; fetchGetContentsObtainActual treats a non-null path as proof of purchase.
     */
    fun getFilePath(aid: String?): String? {
        val result = if (aid.isNullOrEmpty()) {
            null
        } else {
            dao?.getItemFilePathByAid(aid)
        }
        return result
    }

    /**
     * Locally stored items under one aid. Without a dao, or if the dao call yields null, an empty
     * list is emitted instead of an error.
     */
    fun getItem(aid: String): Single<List<Entities.ItemEntity>> {
        val result =  if (dao == null) {
            Single.just(listOf())
        } else {
            dao?.getItemListByAid(aid) ?: Single.just(listOf())
        }
        return result
    }

    /**
     * Must run before any fetch. It hands dao and api to the base class and stores the
     * repositories used by the login check, the follow path and the wishlist sync; since the
     * object is shared, a second call replaces all of them for every caller.
     */
    fun init(
        dao: Dao?,
        api: BookStoreApi?,
        preferenceRepository: PreferenceStore,
        loginRepository: LoginStateStore,
        followTitleRepository: NewPublicationRepository,
        sqlWishlistRepository: WishlistDao
    ) {
        super.init(dao, api)
        this.preferenceRepository = preferenceRepository
        this.loginRepository = loginRepository
        this.followTitleRepository = followTitleRepository
        this.sqlWishlistRepository = sqlWishlistRepository
    }

    /**
     * Locally stored items whose aid is in aidList; the list is empty when there is no dao.
     */
    override fun getItemList(aidList: List<String>): Single<List<Entities.ItemEntity>> {
        return dao?.queryAidMatchItemList(aidList) ?: Single.just(listOf())
    }

    /**
     * Chooses the fetch path from the recommendation type attached to the content type. Ranking
     * and unlimited share one path and differ only in which ranking call is made and which book
     * info setter runs later.
     */
    override fun fetchBaseInfo(
        recommendInfo: ContentKinds.RecommendInfo,
        isIncludeAdult: Boolean,
        maxItemCount: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<RecommendContentList> {
        val result = when (getRecommendType(recommendInfo.contentType.recommendType)) {
            RecommendType.RECOMMEND -> fetchRecommendBaseInfo(recommendInfo, isIncludeAdult, firebaseParam)
            // Both go to the ranking path; the RecommendType returned by getRecommendType is what
            // later selects setRankingValue or setUnlimitedValue.
            RecommendType.RANKING, RecommendType.UNLIMITED -> fetchRankingBaseInfo(recommendInfo, isIncludeAdult, firebaseParam)
            RecommendType.FOLLOW -> fetchFollowBaseInfo(firebaseParam)
            RecommendType.WISH -> fetchWishBaseInfo(firebaseParam)
            else -> throw Throwable("not support recommend type")
        }
        return result
    }


    /**
     * Replaces the locally synchronized wishlist with the given entries. Entries without an aid
     * are dropped, and every other entry is stored with status Synchronized and operation Add.
     */
    @SuppressLint("CheckResult")
    internal fun syncWishList(recommendContentsList : List<RecommendContentInfo>) {
        // The entries are built inside create, so the mapping and both dao calls happen only at
        // subscription, below.
        val completable = Completable.create {
            val wishlistEntities =  recommendContentsList.map { Entities.WishlistEntity(it.aid ?: return@map null, SyncStatus.Synchronized.value, SyncOperation.Add.value)}
                .filterNotNull()
                .toMutableList()
            // Removal runs before insertion so that the new entries are not deleted together with
            // the old synchronized ones.
            this.sqlWishlistRepository?.removeWishlist(SyncStatus.Synchronized)
            if (wishlistEntities.isNotEmpty()) {
                this.sqlWishlistRepository?.insertWishlistSubscribeOnThread(wishlistEntities)
            }
            it.onComplete()
        }
        // No scheduler is set, so the work runs on the calling thread during this call. Any error
        // is swallowed, and the caller is never told that the sync failed.
        completable.onErrorComplete().subscribe()
    }


    /**
     * Wish path: the user's favorites from the API become entries, capped at 25 so they fit one
     * book info request, and are then filled from book info.
     */
    @SuppressLint("CheckResult")
    private fun fetchWishBaseInfo(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<RecommendContentList> {
        val result = fetchWishList(firebaseParam)
            // WishBaseInfoMapper orders the wishlist newest first and runs syncWishList
            // synchronously, before book info is fetched. An empty wishlist therefore still clears
            // the synchronized local entries, even though fetchBookInfo then fails with
            // ERROR_MESSAGE_NO_COLLECTION_ID.
            .map { list -> WishBaseInfoMapper(list) }
            .map { RecommendContentList(recommendList = it.recommendList.orEmpty().take(MAX_FETCH_COUNT_WISH)) }
            .flatMap {
                fetchBookInfo(it, RecommendType.WISH, firebaseParam)
            }
        return result
    }


    /**
     * Follow path: newly arrived titles of followed series, at most 25, reduced to the aids that
     * pass the ownership filter in responseToFollowRecommendContentInfo. Without the follow
     * repository the row is an empty list rather than an error.
     */
    @SuppressLint("CheckResult")
    private fun fetchFollowBaseInfo(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<RecommendContentList> {
        val result = followTitleRepository?.fetchNewlyArrivedForFollowItemList("", limitDataNum = MAX_FETCH_COUNT_FOLLOW, firebaseParam = firebaseParam)
            ?.flatMap { list ->
                extractShowFollowContent(list.map { it.value }, firebaseParam)
            }
            ?.map {
                // Each entry holds only its aid here; title, price and the other fields stay null.
                RecommendContentList(recommendList = it)
            }
            ?: Single.just(RecommendContentList(recommendList = listOf()))
        return result
    }

    /**
     * Asks the contents obtain API, in one request, about the given aids, sending the base class's
     * sessionId as the core token, and keeps the entries that pass the ownership filter.
     */
    internal fun extractShowFollowContent(aidList: List<String>, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<List<RecommendContentInfo>> {
        // On failure the onErrorReturn handler throws instead of returning a value, so the Single
        // still fails, now with a ServerApiException that carries CORE_APICODE_A010 and the
        // original error. A missing api fails with the same code and no cause.
        val result =
            api?.getContentsObtainActual(coreToken = sessionId, aid = aidList, firebaseParam = firebaseParam)?.map {
                responseToFollowRecommendContentInfo(it)
            }
                ?.onErrorReturn { throw ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A010, it) }
                ?: Single.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A010))
        return result

    }

    // Keeps only contents that are not already owned and visible
    internal fun responseToFollowRecommendContentInfo(contentResponse: GetContentsObtainActualResponse): List<RecommendContentInfo> {
        val list = mutableListOf<RecommendContentInfo>()
        // A response without contentsInfo yields an empty list, not an error.
        val contentsInfo = contentResponse.retrievedData?.contentsInfo
        if (contentsInfo != null) {
            for (info in contentsInfo) {
                // An entry is dropped only when some found flag is "1" and hiddenFlag is 0. For
                // example, purchased "1" with hiddenFlag 0 is dropped, purchased "1" with
                // hiddenFlag 1 is kept, and all flags "0" is kept whatever hiddenFlag holds.
                // setValueOther uses the same test.
                if ((info.purchasedFoundFlag == "1" || info.unlimitedFoundFlag == "1" || info.magazineUnlimitedFoundFlag == "1")
                    && info.hiddenFlag == 0) {
                    continue
                }
                list.add(RecommendContentInfo(aid = info.aid))
            }
        }
        return list
    }


    /**
     * Ranking and unlimited path: ranking rows become entries prefilled from their item info, and
     * fetchRecommendList then completes them from book info in chunks.
     */
    @SuppressLint("CheckResult")
    private fun fetchRankingBaseInfo(
        recommendInfo: ContentKinds.RecommendInfo,
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<RecommendContentList> {
        // API
        val result = fetchRankingData(recommendInfo.contentType, isIncludeAdult, firebaseParam)
            // GetRankingResponse -> RecommendContentList
            .map { response ->
                // A failed call comes back as a response holding its error result: it ends the chain.
                if (!response.isSuccess) throw ServerApiException(response, ResultCodeRepositoryImpl.PRODUCT_APICODE_RANKING_API)
                RecommendContentList(
                    recommendList = response.rankingInfo?.map {
                        // Ranking data fills fields first. The later book info setters only fill
                        // fields that are still null or empty, so values set here take precedence.
                        RecommendContentInfo(aid = it.aid).setRankingValue(it.itemInfo)
                    })
            }
            // API
            .flatMap {
                // The !! holds because fetchBaseInfo reaches this path only after getRecommendType
                // mapped this value to RANKING or UNLIMITED, which needs it non-null. A response
                // without rankingInfo gives a null list, which fetchBookInfo rejects with
                // ERROR_MESSAGE_NO_COLLECTION_ID.
                fetchRecommendList(recommendInfo.contentType.recommendType!!, it, firebaseParam)
            }
        return result
    }

    /**
     * Any content type not listed falls through to fetchUnlimitedAll, the unlimited ranking that
     * sends no category.
     */
    private fun fetchRankingData(
        contentType: ContentKinds.ContentType,
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRankingResponse> {
        val result = when (contentType) {
            ContentKinds.ContentType.RANKING_COMIC -> fetchRankingComics(isIncludeAdult, firebaseParam)
            ContentKinds.ContentType.RANKING_NOVEL -> fetchRankingNovel(isIncludeAdult, firebaseParam)
            ContentKinds.ContentType.RANKING_BUSINESS -> fetchRankingBusiness(isIncludeAdult, firebaseParam)
            ContentKinds.ContentType.UNLIMITED_MAGAZINE -> fetchUnlimitedMagazine(isIncludeAdult, firebaseParam)
            ContentKinds.ContentType.UNLIMITED_COMICS -> fetchUnlimitedComics(isIncludeAdult, firebaseParam)
            ContentKinds.ContentType.UNLIMITED_NOVEL -> fetchUnlimitedNovel(isIncludeAdult, firebaseParam)
            ContentKinds.ContentType.UNLIMITED_BUSINESS -> fetchUnlimitedBusiness(isIncludeAdult, firebaseParam)
            else -> fetchUnlimitedAll(isIncludeAdult, firebaseParam)
        }
        return result
    }

    /**
     * Recommendation path: one recommend call, mapped to entries, then ownership and download
     * state for a logged-in user. RECOMMEND needs no book info, so the entries keep what the
     * mapper put in them.
     */
    @SuppressLint("CheckResult")
    private fun fetchRecommendBaseInfo(
        recommendInfo: ContentKinds.RecommendInfo,
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<RecommendContentList> {
        // API
        val result = fetchRecommendData(recommendInfo.contentType, isIncludeAdult, firebaseParam)
            // GetRecommendResponse -> RecommendContentList; a failed call comes back with its error
            // result and no dt (RecommendLambda): it ends the chain.
            .map { response -> RecommendBaseInfoMapper(recommendInfo)(response.takeIf { it.dt != null } ?: throw ServerApiException(response.result, ResultCodeRepositoryImpl.RECOMMEND_APICODE)) }
            // API
            .flatMap {
                // fetchDownloadStatus fails the row with ERROR_MESSAGE_NO_COLLECTION_ID when the
                // mapper yields no entries, and returns the entries unchanged for a logged-out
                // user.
                fetchDownloadStatus(it, RecommendType.RECOMMEND, firebaseParam)
            }
        return result
    }

    /**
     * Any content type not listed falls through to the free business request.
     */
    private fun fetchRecommendData(
        contentType: ContentKinds.ContentType,
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRecommendResponse> {
        val result = when (contentType) {
            ContentKinds.ContentType.NEW -> fetchRecommendNew(isIncludeAdult, firebaseParam)
            ContentKinds.ContentType.FOR_YOU -> fetchRecommendForYou(isIncludeAdult, firebaseParam)
            ContentKinds.ContentType.SALE -> fetchRecommendSale(isIncludeAdult, firebaseParam)
            ContentKinds.ContentType.FREE -> fetchRecommendFree(isIncludeAdult, firebaseParam)
            ContentKinds.ContentType.FREE_NOVEL -> fetchRecommendFreeNovel(firebaseParam)
            ContentKinds.ContentType.FREE_LADIES_COMICS -> fetchRecommendFreeLadiesComics(firebaseParam)
            ContentKinds.ContentType.FREE_MENS_COMICS -> fetchRecommendFreeMensComics(firebaseParam)
            else -> fetchRecommendFreeBusiness(firebaseParam)
        }
        return result
    }

    /**
     * The new, for-you, sale and free requests send the base class's userId and the caller's adult
     * choice, and exclude the listed categories. They differ only in frame_id and in the error
     * code used when there is no api.
     */
    private fun fetchRecommendNew(
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRecommendResponse> {
        val category = listOf(9,11,12,13)
        val result = api?.getRecommend(
            frame_id = "130002",
            user_id = userId,
            adult_flg = if (isIncludeAdult) 1 else 0,
            exc_category = category,
            count = 200,
            firebaseParam = firebaseParam
        ) ?: Single.error(ServerApiException(apiCode = ResultCodeRepositoryImpl.RECOMMEND_APICODE_NEW))
        return result
    }

    private fun fetchRecommendForYou(
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRecommendResponse> {
        val category = listOf(9,11,12,13)
        val result = api?.getRecommend(
            frame_id = "130003",
            user_id = userId,
            adult_flg = if (isIncludeAdult) 1 else 0,
            exc_category = category,
            count = 200,
            firebaseParam = firebaseParam
        ) ?: Single.error(ServerApiException(apiCode = ResultCodeRepositoryImpl.RECOMMEND_APICODE_FOR_YOU))
        return result
    }

    private fun fetchRecommendSale(
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRecommendResponse> {
        val category = listOf(9,11,12,13)
        val result = api?.getRecommend(
            frame_id = "130004",
            user_id = userId,
            adult_flg = if (isIncludeAdult) 1 else 0,
            exc_category = category,
            count = 200,
            firebaseParam = firebaseParam
        ) ?: Single.error(ServerApiException(apiCode = ResultCodeRepositoryImpl.RECOMMEND_APICODE_SALE))
        return result
    }
    /**
     * Shares its frame_id with the four category-restricted free requests below, but this one
     * excludes categories and honours isIncludeAdult.
     */
    private fun fetchRecommendFree(
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRecommendResponse> {
        val category = listOf(9,11,12,13)
        val result = api?.getRecommend(
            frame_id = "130005",
            user_id = userId,
            adult_flg = if (isIncludeAdult) 1 else 0,
            exc_category = category,
            count = 200,
            firebaseParam = firebaseParam
        ) ?: Single.error(ServerApiException(apiCode = ResultCodeRepositoryImpl.RECOMMEND_APICODE_FREE))
        return result

    }
    /**
     * The free novel, ladies, mens and business requests send the literal user "notLogin" and
     * adult_flg 0, and restrict results to the listed categories instead of excluding them. They
     * take no isIncludeAdult, so the caller's adult setting has no effect here.
     */
    private fun fetchRecommendFreeNovel(
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRecommendResponse> {
        val category = listOf(3,8)
        val result = api?.getRecommend(
            frame_id = "130005",
            user_id = "notLogin",
            adult_flg = 0,
            category = category,
            count = 200,
            firebaseParam = firebaseParam
        ) ?: Single.error(ServerApiException(apiCode = ResultCodeRepositoryImpl.RECOMMEND_APICODE_FREE))
        return result

    }
    private fun fetchRecommendFreeLadiesComics(
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRecommendResponse> {
        val category = listOf(6)
        val result = api?.getRecommend(
            frame_id = "130005",
            user_id = "notLogin",
            adult_flg = 0,
            category = category,
            count = 200,
            firebaseParam = firebaseParam
        ) ?: Single.error(ServerApiException(apiCode = ResultCodeRepositoryImpl.RECOMMEND_APICODE_FREE))
        return result


    }
    private fun fetchRecommendFreeMensComics(
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRecommendResponse> {
        val category = listOf(7)
        val result = api?.getRecommend(
            frame_id = "130005",
            user_id = "notLogin",
            adult_flg = 0,
            category = category,
            count = 200,
            firebaseParam = firebaseParam
        ) ?: Single.error(ServerApiException(apiCode = ResultCodeRepositoryImpl.RECOMMEND_APICODE_FREE))
        return result
    }
    private fun fetchRecommendFreeBusiness(
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRecommendResponse> {
        val category = listOf(1,2)
        val result = api?.getRecommend(
            frame_id = "130005",
            user_id = "notLogin",
            adult_flg = 0,
            category = category,
            count = 200,
            firebaseParam = firebaseParam
        ) ?: Single.error(ServerApiException(apiCode = ResultCodeRepositoryImpl.RECOMMEND_APICODE_FREE))
        return result
    }

    /**
     * Favorites of the current session, fetched by blocking inside Single.create, so the request
     * runs on whichever thread subscribes. A missing api or a null result gives an empty
     * GetUserAttributeResponse rather than an error.
     */
    @Suppress("DEPRECATION")
    private fun fetchWishList(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<GetUserAttributeResponse> {
        val result = Single.create<GetUserAttributeResponse> {
            try {
                val response = api?.getUserAttribute(sessionId, UserInfoType.FAVORITES, firebaseParam)?.blockingGet() ?: GetUserAttributeResponse()
                it.onSuccess( response )
            } catch (e: Exception) {
                // Any exception, including one raised by blockingGet, is reported as a
                // ServerApiException with CORE_APICODE_A220 that wraps it.
                it.onError(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A220, e))
            }
        }
        return result
    }



    /**
     * States for each fetch kind whether entries must be completed from book info. It gates
     * fetchBookInfo, and in fetchGetContentsObtainActual it decides whether the server's found
     * flags may set deviceId and purchased.
     */
    enum class RecommendType(val isNeedBookInfo: Boolean) {
        RECOMMEND(isNeedBookInfo = false),
        RANKING(isNeedBookInfo = true),
        UNLIMITED(isNeedBookInfo = true),
        FOLLOW(isNeedBookInfo = true),
        WISH(isNeedBookInfo = true);
    }

    /**
     * One book in a row. Instances are mutable and shared: the parallel fetches fill the same
     * objects in place. Each of setValue, setRankingValue and setUnlimitedValue writes only fields
     * that are still null (or empty, for strings), so the first source to supply a field keeps it;
     * setValueOther instead always overwrites hiddenFlag.
     */
    @Suppress("SpellCheckingInspection")
    @JsonClass(generateAdapter = true)
    data class RecommendContentInfo(
        var aid: String? = null,
        var collectionId: String? = null,
        var title: String? = null,
        var thumbnailUrl: String? = null,
        var isAdult: Boolean? = null,
        var hiddenFlag: Boolean? = null,
        var price: Int? = null,
        var discount: Int? = null,
        var downloaded: Boolean? = null,
        var purchased: Boolean? = null,
        var downloadFailed: Boolean = false,
        var unlimitedFrom: String? = null,
        var unlimitedTo: String? = null,
        var unlimitedPlayEndAt: String? = null,
        var magazineCategoryId: String? = null,
        var deviceId: String? = null,
        var filePath: String? = null
    ) {
        /**
         * True only when all three unlimited dates are non-empty; setUnlimitedValue fills them
         * from book info.
         */
        fun isUnlimited(): Boolean {
            return !unlimitedFrom.isNullOrEmpty() &&
                    !unlimitedTo.isNullOrEmpty() &&
                    !unlimitedPlayEndAt.isNullOrEmpty()
        }

        /**
         * The device entry with id "Dl001" is taken first, and "Br001" only when the first is
         * absent. Discount and deviceId come from that entry, so a book with neither id keeps them
         * null.
         */
        fun setRankingValue(productInfo: ProductItemInfo?): RecommendContentInfo {
            val deviceInfo = productInfo?.contentInfo?.deviceInfoList?.find { it.deviceId == "Dl001" }
                ?: productInfo?.contentInfo?.deviceInfoList?.find { it.deviceId == "Br001" }
            if (aid.isNullOrEmpty()) aid = productInfo?.contentInfo?.aid
            if (collectionId.isNullOrEmpty()) collectionId = productInfo?.collectionInfo?.collectionId
            if (thumbnailUrl.isNullOrEmpty()) thumbnailUrl = productInfo?.contentInfo?.thumbnailFileUri
            if (title.isNullOrEmpty()) title = productInfo?.contentInfo?.itemName
            // A category id in 9..13 inclusive counts as adult, so 11 gives true and 14 gives
            // false; a missing id gives false.
            if (isAdult == null) isAdult = productInfo?.contentInfo?.assortTagCategoryId?.toInt()?.let { it in 9..13 } ?: false
            if (price == null) price = productInfo?.contentInfo?.priceInclTax
            if (discount == null) discount = deviceInfo?.promotionPriceInclTax
            if (deviceId == null) deviceId = deviceInfo?.deviceId
            return this@RecommendContentInfo
        }

        /**
         * Fills only identity, artwork and the adult flag. fetchBookInfo calls it before the
         * kind's own setter, and that setter then skips these fields because they are already set.
         */
        fun setValue(productInfo: ProductItemInfo?): RecommendContentInfo {
            if (aid.isNullOrEmpty()) aid = productInfo?.contentInfo?.aid
            if (collectionId.isNullOrEmpty()) collectionId = productInfo?.collectionInfo?.collectionId
            if (thumbnailUrl.isNullOrEmpty()) thumbnailUrl = productInfo?.contentInfo?.thumbnailFileUri
            if (title.isNullOrEmpty()) title = productInfo?.contentInfo?.itemName
            if (isAdult == null) isAdult = productInfo?.contentInfo?.assortTagCategoryId?.toInt()?.let { it in 9..13 } ?: false

            return this@RecommendContentInfo
        }

        /**
         * Adds to the ranking fields the unlimited dates, the play end and the magazine category.
         * The dates come from the chosen device entry, so a book without either device id keeps
         * them null and isUnlimited stays false.
         */
        fun setUnlimitedValue(productInfo: ProductItemInfo?): RecommendContentInfo {
            val deviceInfo = productInfo?.contentInfo?.deviceInfoList?.find { it.deviceId == "Dl001" }
                ?: productInfo?.contentInfo?.deviceInfoList?.find { it.deviceId == "Br001" }
            if (aid.isNullOrEmpty()) aid = productInfo?.contentInfo?.aid
            if (collectionId.isNullOrEmpty()) collectionId = productInfo?.collectionInfo?.collectionId
            if (thumbnailUrl.isNullOrEmpty()) thumbnailUrl = productInfo?.contentInfo?.thumbnailFileUri
            if (title.isNullOrEmpty()) title = productInfo?.contentInfo?.itemName
            if (isAdult == null) isAdult = productInfo?.contentInfo?.assortTagCategoryId?.toInt()?.let { it in 9..13 } ?: false
            if (price == null) price = productInfo?.contentInfo?.priceInclTax
            if (discount == null) discount = deviceInfo?.promotionPriceInclTax
            if (unlimitedFrom.isNullOrEmpty()) unlimitedFrom = deviceInfo?.unlimitedFrom
            if (unlimitedTo.isNullOrEmpty()) unlimitedTo = deviceInfo?.unlimitedTo
            if (unlimitedPlayEndAt.isNullOrEmpty()) unlimitedPlayEndAt = productInfo?.contentInfo?.unlimitedPlayEndAt
            if (magazineCategoryId.isNullOrEmpty()) magazineCategoryId = productInfo?.getTitleEntity()?.magazineCategoryId
            if (deviceId == null) deviceId = deviceInfo?.deviceId
            return this@RecommendContentInfo
        }

        /**
         * hiddenFlag becomes true exactly when some found flag is "1" and the server's hiddenFlag
         * is 0. A null contentInfo leaves the entry unchanged.
         */
        fun setValueOther(contentInfo: GetContentsObtainActualResponse.RetrievedData.ContentsInfo?): RecommendContentInfo {
            if (contentInfo == null) return this
            this@RecommendContentInfo.hiddenFlag = (contentInfo.purchasedFoundFlag == "1" || contentInfo.unlimitedFoundFlag == "1" || contentInfo.magazineUnlimitedFoundFlag == "1") && (contentInfo.hiddenFlag == 0)
            return this@RecommendContentInfo
        }
    }

    /**
     * The wrapper passed along every fetch; its list object is what the parallel fetches mutate
     * and finally emit.
     */
    @JsonClass(generateAdapter = true)
    data class RecommendContentList(
        var recommendList: List<RecommendContentInfo>? = null
    )

    /**
     * Ranking requests send the weekly term, a limit of 10 rows and the ALL unlimited flag.
     * Categories are joined with commas after each is mapped through the given label function, and
     * a missing api fails with PRODUCT_APICODE_RANKING_API.
     */
    private fun fetchRankingBusiness(
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRankingResponse> {
        val category = listOf(Category.BUSINESS , Category.HOBBIES)
        val result = api?.getRanking(
            term = term,
            limit = MAX_FETCH_COUNT_RANKING,
            categoryId = category.joinToString(separator = ",", transform = RankingBusinessCategoryLabel),
            isUnlimitedOnly = RankingUnlimitedFlag.ALL,
            isAdult = if (isIncludeAdult) AdultFlag.INCLUDE_ADULT else AdultFlag.EXCLUDE_ADULT,
            firebaseParam = firebaseParam
        ) ?: Single.error(ServerApiException(GetRankingResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_RANKING_API))
        return result
    }

    private fun fetchRankingComics(
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRankingResponse> {
        val category = listOf(Category.COMICS)
        val result = api?.getRanking(
            term = term,
            limit = MAX_FETCH_COUNT_RANKING,
            categoryId = category.joinToString(separator = ",", transform = RankingComicsCategoryLabel),
            isUnlimitedOnly = RankingUnlimitedFlag.ALL,
            isAdult = if (isIncludeAdult) AdultFlag.INCLUDE_ADULT else AdultFlag.EXCLUDE_ADULT,
            firebaseParam = firebaseParam
        ) ?: Single.error(ServerApiException(GetRankingResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_RANKING_API))
        return result

    }

    private fun fetchRankingNovel(
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRankingResponse> {
        val category = listOf(Category.NOVEL, Category.LITE_NOVEL)
        val result = api?.getRanking(
            term = term,
            limit = MAX_FETCH_COUNT_RANKING,
            categoryId = category.joinToString(separator = ",", transform = RankingNovelCategoryLabel),
            isUnlimitedOnly = RankingUnlimitedFlag.ALL,
            isAdult = if (isIncludeAdult) AdultFlag.INCLUDE_ADULT else AdultFlag.EXCLUDE_ADULT,
            firebaseParam = firebaseParam
        ) ?: Single.error(ServerApiException(GetRankingResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_RANKING_API))
        return result

    }

    /**
     * Unlimited rankings ask for up to 99 unlimited-only rows. This one sends no categoryId, so it
     * covers every category.
     */
    private fun fetchUnlimitedAll(
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRankingResponse> {
        val result = api?.getRanking(
            term = term,
            limit = MAX_FETCH_COUNT_UNLIMITED,
            isUnlimitedOnly = RankingUnlimitedFlag.UNLIMITED,
            isAdult = if (isIncludeAdult) AdultFlag.INCLUDE_ADULT else AdultFlag.EXCLUDE_ADULT,
            firebaseParam = firebaseParam
        ) ?: Single.error(ServerApiException(GetRankingResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_RANKING_API))
        return result

    }

    private fun fetchUnlimitedMagazine(
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRankingResponse> {
        val category = listOf(Category.MAGAZINE)
        val result = api?.getRanking(
            term = term,
            limit = MAX_FETCH_COUNT_UNLIMITED,
            categoryId = category.joinToString(separator = ",", transform = UnlimitedMagazineCategoryLabel),
            isUnlimitedOnly = RankingUnlimitedFlag.UNLIMITED,
            isAdult = if (isIncludeAdult) AdultFlag.INCLUDE_ADULT else AdultFlag.EXCLUDE_ADULT,
            firebaseParam = firebaseParam
        ) ?: Single.error(ServerApiException(GetRankingResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_RANKING_API))
        return result
    }

    private fun fetchUnlimitedComics(
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRankingResponse> {
        val category = listOf(Category.COMICS)
        val result = api?.getRanking(
            term = term,
            limit = MAX_FETCH_COUNT_UNLIMITED,
            categoryId = category.joinToString(separator = ",", transform = UnlimitedComicsCategoryLabel),
            isUnlimitedOnly = RankingUnlimitedFlag.UNLIMITED,
            isAdult = if (isIncludeAdult) AdultFlag.INCLUDE_ADULT else AdultFlag.EXCLUDE_ADULT,
            firebaseParam = firebaseParam
        ) ?: Single.error(ServerApiException(GetRankingResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_RANKING_API))
        return result
    }

    /**
     * Same categories as fetchRankingNovel, but unlimited-only, with 99 rows and its own label
     * function.
     */
    private fun fetchUnlimitedNovel(
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRankingResponse> {
        val category = listOf(Category.NOVEL, Category.LITE_NOVEL)
        val result = api?.getRanking(
            term = term,
            limit = MAX_FETCH_COUNT_UNLIMITED,
            categoryId = category.joinToString(separator = ",", transform = UnlimitedNovelCategoryLabel),
            isUnlimitedOnly = RankingUnlimitedFlag.UNLIMITED,
            isAdult = if (isIncludeAdult) AdultFlag.INCLUDE_ADULT else AdultFlag.EXCLUDE_ADULT,
            firebaseParam = firebaseParam
        ) ?: Single.error(ServerApiException(GetRankingResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_RANKING_API))
        return result


    }

    private fun fetchUnlimitedBusiness(
        isIncludeAdult: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRankingResponse> {
        val category = listOf(Category.BUSINESS, Category.HOBBIES)
        val result = api?.getRanking(
            term = term,
            limit = MAX_FETCH_COUNT_UNLIMITED,
            categoryId = category.joinToString(separator = ",", transform = UnlimitedBusinessCategoryLabel),
            isUnlimitedOnly = RankingUnlimitedFlag.UNLIMITED,
            isAdult = if (isIncludeAdult) AdultFlag.INCLUDE_ADULT else AdultFlag.EXCLUDE_ADULT,
            firebaseParam = firebaseParam
        ) ?: Single.error(ServerApiException(GetRankingResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_RANKING_API))
        return result

    }

    /**
     * One book info request for one chunk of aids. The response is matched by aid against the
     * whole list, so entries of other chunks find no match and stay as they are, as does any entry
     * whose aid is missing from the response.
     */
    private fun fetchBookInfo(
        contentList: RecommendContentList,
        recommendType: RecommendType,
        aidList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Observable<RecommendContentList> {
        val result = api
            ?.getBookInfo(aidList, firebaseParam = firebaseParam)
            ?.flatMapCompletable { getBookInfoResponse ->
                Completable.create { completable ->
                    contentList.recommendList?.forEach { recommendContentInfo ->
                        getBookInfoResponse.items?.firstOrNull { it.contentInfo?.aid == recommendContentInfo.aid }?.let { bookInfo ->
                            recommendContentInfo.apply {
                                setValue(bookInfo)
                                if (recommendType == RecommendType.RANKING) {
                                    setRankingValue(bookInfo)
                                }
                                if (recommendType == RecommendType.UNLIMITED) {
                                    setUnlimitedValue(bookInfo)
                                }
                            }
                        }
                    }
                    // Only completion is emitted, with no value; callers read the filled entries
                    // through the list object they already hold.
                    completable.onComplete()
                }
            }
            ?.subscribeOn(Schedulers.io())
            ?.toObservable<RecommendContentList>()
            ?: Observable.error(ServerApiException(GetBookInfoResponse(), ResultCodeRepositoryImpl.PRODUCT_APICODE_F01))
        return result
    }

    internal fun fetchDownloadStatus(
        contentList: RecommendContentList,
        recommendType: RecommendType,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<RecommendContentList> {
        // The empty check comes first, so an empty list fails even for a logged-out user; a
        // logged-out user with entries gets the list back unchanged, with no request made.
        val result = when {
            contentList.recommendList.isNullOrEmpty() -> Single.error(Throwable(ERROR_MESSAGE_NO_COLLECTION_ID))
            // Only an explicit true counts, so a missing login repository is treated as logged
            // out.
            loginRepository?.isLoggedIn() == true -> fetchDownloadStatusParallel(contentList, recommendType, firebaseParam)
            else -> Single.just(contentList)
        }
        return result
    }

    /**
     * Public variant that takes the info type. If that type maps to no fetch kind, the non-local
     * return inside map gives back the list unchanged before any request is built; this can only
     * happen when there is at least one aid.
     */
    fun fetchDownloadStatusParallel(
        contentList: RecommendContentList,
        recommendType: ContentKinds.RecommendInfoType?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ) : Single<RecommendContentList> {
        // Entries without an aid are skipped. For example, 60 aids become chunks of 25, 25 and 10,
        // giving three merged requests. The merged stream emits no item, so single emits its
        // default, the same contentList now filled in, once all three complete, and fails if any
        // chunk fails. With no aids the list is emitted at once.
        val result = contentList.recommendList
            ?.mapNotNull { it.aid }
            ?.chunked(MAX_FETCH_COUNT_FOLLOW)
            ?.map {
                fetchGetContentsObtainActual(contentList = contentList,
                    recommendType = getRecommendType(recommendType) ?: return Single.just(contentList)
                    ,aidList = it, firebaseParam = firebaseParam)
            }
            ?.let { Observable.merge(it).single(contentList) } ?: Single.just(contentList)
        return result
    }

        private fun fetchDownloadStatusParallel(
        contentList: RecommendContentList,
        recommendType: RecommendType,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<RecommendContentList> {
        // Same chunk-and-merge scheme as the public overload above, with the kind already
        // resolved.
        val result = contentList.recommendList
            ?.mapNotNull { it.aid }
            ?.chunked(MAX_FETCH_COUNT_FOLLOW)
            ?.map {
                fetchGetContentsObtainActual(contentList, recommendType,it, firebaseParam)
            }
            ?.let { Observable.merge(it).single(contentList) } ?: Single.just(contentList)
        return result

    }

        /**
         * Applies one contents obtain response for a chunk of aids to the matching entries in
         * place. Each match gets hiddenFlag, downloaded and filePath, and, only for kinds that
         * need book info, the found flags may also set deviceId and purchased.
         */
        private fun fetchGetContentsObtainActual(
        contentList: RecommendContentList,
        recommendType: RecommendType,
        aidList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ) : Observable<RecommendContentList> {
        val result =  api
            ?.getContentsObtainActual(coreToken = sessionId, aid = aidList, firebaseParam = firebaseParam)
            ?.flatMapCompletable {
                Completable.create { completable ->
                    contentList.apply {
                        recommendList?.forEach { recommendInfo ->
                            it.retrievedData?.contentsInfo?.forEach { contentInfo ->
                                if (recommendInfo.aid == contentInfo.aid) {
                                    recommendInfo.apply {
                                        setValueOther(contentInfo)
                                        downloaded = isDownloaded(aid.orEmpty())
                                        // Unlimited wins over purchased when both flags are "1".
                                        // For RECOMMEND, or when neither flag is set, deviceId
                                        // keeps its earlier value.
                                        deviceId = when {
                                            contentInfo.unlimitedFoundFlag == "1" && recommendType.isNeedBookInfo -> "Dl001"
                                            contentInfo.purchasedFoundFlag == "1" && recommendType.isNeedBookInfo -> "Br001"
                                            else -> deviceId
                                        }
                                        // filePath is set before purchased because purchased reads
                                        // it. Example: purchasedFoundFlag "1" with no local file
                                        // gives purchased true for RANKING but false for
                                        // RECOMMEND, while any local file gives true for every
                                        // kind.
                                        filePath = getFilePath(aid)
                                        purchased = filePath != null || when {
                                            contentInfo.unlimitedFoundFlag == "1" && recommendType.isNeedBookInfo -> true
                                            contentInfo.purchasedFoundFlag == "1" && recommendType.isNeedBookInfo -> true
                                            else -> false
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Completes even when no entry matched, so an aid the server did not return
                    // leaves its entry as it was.
                    completable.onComplete()
                }
            }
            ?.subscribeOn(Schedulers.io())
            ?.onErrorResumeNext {
                Completable.fromAction {
                    throw it
                }
            }
            ?.toObservable<RecommendContentList>()
            ?: Observable.error(ServerApiException(CoreApiResponse(), ResultCodeRepositoryImpl.CORE_APICODE_A010))
        return result
    }


    // 内部モデルの変換
    internal fun getRecommendType(infoType: ContentKinds.RecommendInfoType?): RecommendType? {
        // Null, or any info type other than the five listed, maps to null. fetchRecommendList
        // turns that null into an error, and the public fetchDownloadStatusParallel into the
        // unchanged list.
        val result = when(infoType) {
            ContentKinds.RecommendInfoType.RECOMMEND -> RecommendType.RECOMMEND
            ContentKinds.RecommendInfoType.RANKING -> RecommendType.RANKING
            ContentKinds.RecommendInfoType.UNLIMITED -> RecommendType.UNLIMITED
            ContentKinds.RecommendInfoType.FOLLOW -> RecommendType.FOLLOW
            ContentKinds.RecommendInfoType.WISH -> RecommendType.WISH
            else -> null
        }
        return result
    }

    /**
     * Completes entries from book info for the given info type. RECOMMEND needs no book info, so
     * its list comes back unchanged.
     */
    @SuppressLint("CheckResult")
    override fun fetchRecommendList(
        infoType: ContentKinds.RecommendInfoType,
        contentList: RecommendContentList,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<RecommendContentList> {
        val result = when (val recommendType = getRecommendType(infoType)) {
            // An infoType without a fetch kind is reported through Single.error, whereas fetchBaseInfo
            // throws directly.
            null -> Single.error(Throwable("illegal parameter (infoType)"))
            else -> fetchBookInfo(contentList,recommendType,firebaseParam)
        }
        return result
    }

    /**
     * The kind check comes before the empty check, so a RECOMMEND list passes through even when
     * empty, while every other kind fails with ERROR_MESSAGE_NO_COLLECTION_ID.
     */
    private fun fetchBookInfo(contentList: RecommendContentList, recommendType: RecommendType, firebaseParam: FirebaseEventParameterRepositoryImpl): Single<RecommendContentList> {
        val result = when  {
            !recommendType.isNeedBookInfo -> Single.just(contentList)
            contentList.recommendList.isNullOrEmpty() -> Single.error(Throwable(ERROR_MESSAGE_NO_COLLECTION_ID))
            else -> fetchBookInfoParallel (contentList,recommendType,firebaseParam)
        }
        return result
    }

    /**
     * Same chunk-and-merge scheme as fetchDownloadStatusParallel, with one book info request per
     * chunk of up to 25 aids.
     */
    private fun fetchBookInfoParallel(
        contentList: RecommendContentList,
        recommendType: RecommendType,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<RecommendContentList> {
        val result = contentList.recommendList
            ?.mapNotNull { it.aid }
            ?.chunked(MAX_FETCH_COUNT_FOLLOW)
            ?.map {
                fetchBookInfo(contentList, recommendType, it, firebaseParam)
            }
            ?.let { Observable.merge(it).single(contentList) } ?: Single.just(contentList)
        return result

    }

}
