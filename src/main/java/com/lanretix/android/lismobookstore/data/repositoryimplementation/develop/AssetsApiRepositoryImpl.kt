/*
 * Serves the book store API from canned files in the app's assets instead of the network. Each
 * BookStoreApi method maps its call to one asset path, made of a ServerType folder prefix and a
 * file name, and ignores most of its arguments. Only the ranking, recommend and user-attribute
 * calls build their file names from arguments. Every JSON read goes through getAssetsJsonFileData,
 * which opens the asset when the returned Single is subscribed, decodes it with Moshi into the
 * requested response class, and turns any failure into a generic "no data" error. The methods here
 * read no state other than the Context, and if that Context is null every lookup fails with that
 * error.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.develop

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import app.repository.BookStoreApi

import app.util.LogUtils

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookMarkResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfDetailResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfListResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBpasSortTagCategoryResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCartInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCollectionAidResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCollectionResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetContentsObtainActualResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetCoreTokenResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetDownloadContentsSrvcDrmidResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetFollowCollectionResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetHiddenBookResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetHighlightResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetKdrBookInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetNewPublicationListResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetPointResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetPurchaseUnlimitedHistoryResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetPurchasedHistoryResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRankingResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadEndPageArrayResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadEndPageResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadStatusArrayResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadStatusResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRegistTerminalDrmidResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetReleaseTerminalDrmidResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSaleListResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSameAuthorResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSearchResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetStarInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetSuggestResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetTerminalListDrmidAplResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetTimelineResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetTopDisplayItemResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUnlimitedResultResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserAttributeResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetUserSubscriptionServiceResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetNonBillingItem
import com.lanretix.android.lismobookstore.data.apiservice.response.SetNoticeDeviceResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetReleaseTerminalOverlapDrmid
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.RetrofitBaseService
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UriRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.File
import java.io.InputStreamReader
import java.io.StringReader
import java.util.Date

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Serves API responses from files bundled in the assets instead of the network.
 */
class AssetsApiRepositoryImpl(
    val context: Context?,
    storeType: String,
    productName: String,
    aplVersion: String,
    osVersion: String
) : RetrofitBaseService(
    UriRepositoryImpl,
    storeType,
    productName,
    aplVersion,
    osVersion
), BookStoreApi {
    /**
     * Fills the store fields from the device and the installed package. versionName is read
     * through the PackageInfoFlags overload on API 33 (TIRAMISU) and above, and through the
     * int-flag overload, deprecated there, on older releases; that overload is why DEPRECATION is
     * suppressed. The !! throws NullPointerException if the package declares no versionName, so
     * construction fails rather than passing null on.
     */
    @Suppress("DEPRECATION")
    constructor(context: Context) : this(
        context,
        "ApAn1",
        Build.PRODUCT,
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // getPackageInfo throws PackageManager.NameNotFoundException if the name is not
            // installed; for the app's own packageName it resolves.
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())
            )
        } else {
            // Pre-33 path, with the same GET_META_DATA request passed as a plain int flag.
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
        }).versionName!!,
        Build.VERSION.RELEASE
    )

    /**
     * Folder prefix under assets for each backend group. Every path ends in "/" so a bare file
     * name can be appended, e.g. PRODUCTS plus "itemdetail.json" gives
     * "api/shohinkanri/itemdetail.json". Adding a constant means adding a matching asset folder.
     */
    enum class ServerType(val path: String) {
        CORE("api/kaiinkiban/"),
        PRODUCTS("api/shohinkanri/"),
        RECOMMEND("api/recome/"),
        BEF("api/bef/"),
        OPO("api/opo/"),
        GENERAL("api/other/"),
    }

    /**
     * Ignores the id and both flags. Every call decodes the same item detail file, whatever book
     * is asked for.
     */
    override fun getBookInfo(
        aid: String,
        isXLThumbnail: Boolean?,
        addCouponItem: Boolean?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetBookInfoResponse> {
        // Any id, including one the file does not describe, yields the same response.
        return getAssetsJsonFileData(ServerType.PRODUCTS, "itemdetail.json", GetBookInfoResponse::class.java)
    }

    // Joins the ids and delegates to the single-id lookup
    override fun getBookInfo(
        aidList: List<String>,
        shouldStopTraceSeparateMax: Boolean?,
        shouldStartTrace: Boolean?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetBookInfoResponse> {
        // The id transform is the identity, so ["a", "b"] becomes "a,b" and an empty list becomes
        // "". Neither string affects the result, because the single-id overload ignores aid.
        return getBookInfo(aidList.joinToString(",") { it }, firebaseParam = firebaseParam)
    }

    /**
     * Decodes the same itemdetail.json that getBookInfo uses, but into GetCollectionAidResponse.
     * The call succeeds only as far as that file's JSON fits this class; otherwise the Single
     * fails with "no data".
     */
    fun getBookInfoNext(
        collectionId: String,
        isGetAllContents: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ):Single<GetCollectionAidResponse> {
        return getAssetsJsonFileData(ServerType.PRODUCTS, "itemdetail.json", GetCollectionAidResponse::class.java)
    }

    /**
     * Core account endpoints from here on read fixed files under the CORE folder. Tokens, ids and
     * paging values (limitDataNum, offset) are accepted only to satisfy the interface.
     */
    override fun getBookMark(
        coreToken: String,
        aid: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetBookMarkResponse> {
        // Paging is not applied, so every offset returns the same list.
        return getAssetsJsonFileData(ServerType.CORE, "getBookMark.json", GetBookMarkResponse::class.java)
    }

    override fun getBookShelfDetail(
        coreToken: String,
        bookshelfId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetBookShelfDetailResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getBookShelfDetail.json", GetBookShelfDetailResponse::class.java)
    }

    override fun getBookShelfList(
        coreToken: String,
        bookshelfId: String?,
        updateDate: Date?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetBookShelfListResponse> {
        // bookshelfId and updateDate are not used to filter, so incremental or per-shelf requests
        // still return the whole file.
        return getAssetsJsonFileData(ServerType.CORE, "getBookShelfList.json", GetBookShelfListResponse::class.java)
    }

    override fun getBpasSortTagCategory(
        isExclusionAdult: Int?,
        sortType: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetBpasSortTagCategoryResponse> {
        // The adult-exclusion and sort parameters do not change which file is read.
        return getAssetsJsonFileData(ServerType.PRODUCTS, "bpassorttagcategory.json", GetBpasSortTagCategoryResponse::class.java)
    }

    /**
     * A cart lookup that is not an override; it follows the same fixed-file pattern as the
     * interface methods.
     */
    fun getCartInfo(
        coreToken: String,
        categoryId: String?,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCartInfoResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getCartInfo.json", GetCartInfoResponse::class.java)
    }

    override fun getCollection(
        collectionId: String,
        bpDeviceId: String?,
        state: Int?,
        limit: Int?,
        offset: Int?,
        sort: String?,
        collectionIndex: Int?,
        isMagazineUnlimitedOnly: Int?,
        aid: String?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetCollectionResponse> {
        // All nine query parameters are ignored, so every collection id resolves to
        // collection.json.
        return getAssetsJsonFileData(ServerType.PRODUCTS, "collection.json", GetCollectionResponse::class.java)
    }

    override fun getCollectionAid(
        aid: String?,
        collectionId: String?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetCollectionAidResponse> {
        return getAssetsJsonFileData(ServerType.PRODUCTS, "collectionAid.json", GetCollectionAidResponse::class.java)
    }

    override fun getContentsObtainActual(
        coreToken: String,
        aid: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetContentsObtainActualResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getContentsObtainActual.json", GetContentsObtainActualResponse::class.java)
    }

    /**
     * The token argument is not checked. Any string, including an empty one, gets the canned token
     * response.
     */
    override fun getCoreToken(
        auoneToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetCoreTokenResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getCoreToken.json", GetCoreTokenResponse::class.java)
    }

    override fun getCoreTokenAutoLogin(
        auoneToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetCoreTokenResponse> {
        // Auto-login gives exactly what the normal token call gives, re-reading getCoreToken.json
        // on each subscription.
        return getCoreToken(auoneToken, firebaseParam)
    }

    override fun getDownloadContentsSrvcDrmid(
        coreToken: String,
        aid: String,
        sampleFlag: ApiServiceEntity.SampleFlag,
        cdevid: String,
        magazineFlag: ApiServiceEntity.MagazineFlag,
        shouldDownloadTrace: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetDownloadContentsSrvcDrmidResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getDownloadContentsSrvcDrmid.json", GetDownloadContentsSrvcDrmidResponse::class.java)
    }

    override fun getFollowCollection(
        coreToken: String,
        limitDataNum: Int?,
        offset: Int?,
        collectionList: List<String>?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetFollowCollectionResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getFollowCollection.json", GetFollowCollectionResponse::class.java)
    }

    /**
     * Font download has no asset equivalent. The listener is never called, and the Completable
     * fails on each subscription with a "not support" Throwable, so callers take their error path.
     */
    override fun getFontFile(
        listener: ApiServiceEntity.GetFontProgressListener,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Completable {
        return Completable.create { emitter -> emitter.onError(Throwable("not support")) }

    }
    override fun getHiddenBook(
        coreToken: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetHiddenBookResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getHiddenBook.json", GetHiddenBookResponse::class.java)
    }
    override fun getHighlight(
        coreToken: String,
        aid: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetHighlightResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getHighlight.json", GetHighlightResponse::class.java)
    }
    /**
     * Reads coreitemdetail.json, a different file from the itemdetail.json used by getBookInfo.
     * productId and divisionId are not used.
     */
    fun getKdrBookInfo(
        productId: String,
        divisionId: Int,
        shouldTrace: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetKdrBookInfoResponse> {
        return getAssetsJsonFileData(ServerType.PRODUCTS, "coreitemdetail.json", GetKdrBookInfoResponse::class.java)
    }
    override fun getNewPublicationList(
        coreToken: String,
        categoryId: String?,
        genreId: String?,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetNewPublicationListResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getNewPublicationList.json", GetNewPublicationListResponse::class.java)
    }

    /**
     * Points come from a JSON file in the BEF folder. This method decodes it through
     * getAssetsJsonFileData rather than through the XML helper at the end of the class.
     */
    override fun getPoint(
        auOneToken: String,
        invalidPeriod: String,
        invalidPeriodKbn: ApiServiceEntity.PointPeriod,
        isIncludeExpectation: Boolean?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetPointResponse> {
        return getAssetsJsonFileData(ServerType.BEF, "apps_point.json", GetPointResponse::class.java)
    }
    /**
     * Every filter, sort and paging argument is dropped, so the purchase history returned never
     * changes with the query.
     */
    fun getPurchaseUnlimitedHistory(
        coreToken: String,
        sort: ApiServiceEntity.SortItem?,
        order: ApiServiceEntity.SortOrder?,
        genreId: String?,
        expiredFlg: ApiServiceEntity.ExpiredFlag?,
        starBookshelfFlg: ApiServiceEntity.StarBookShelfFlag?,
        keyword: String?,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetPurchaseUnlimitedHistoryResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getPurchaseUnlimitedHistory.json", GetPurchaseUnlimitedHistoryResponse::class.java)
    }
    override fun getPurchasedHistory(
        coreToken: String,
        sortOrder: ApiServiceEntity.SortOrder?,
        limitDataNum: Int?,
        offset: Int?,
        strDate: Date?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetPurchasedHistoryResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getPurchasedHistory.json", GetPurchasedHistoryResponse::class.java)
    }
    override fun getRanking(
        term: ApiServiceEntity.RankingTerm,
        limit: Int?,
        offset: Int?,
        categoryId: String?,
        isUnlimitedOnly: ApiServiceEntity.RankingUnlimitedFlag?,
        genreId: String?,
        isAdult: ApiServiceEntity.AdultFlag?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetRankingResponse> {
        // Only categoryId and the unlimited flag pick the file; term, paging, genre and adult flag
        // are ignored. The comma replacement covers the whole name. With categoryId null and flag
        // null the path is "ranking-all-ALL.json"; with categoryId "10,20" and flag null it is
        // "ranking-10_20-ALL.json". A combination with no matching asset fails with "no data".
        return getAssetsJsonFileData(
            ServerType.PRODUCTS,
            "ranking-${categoryId ?: "all"}-${isUnlimitedOnly?.name ?: ApiServiceEntity.RankingUnlimitedFlag.ALL.name}.json".replace(",","_"),
            GetRankingResponse::class.java
        )
    }
    override fun getReadEndPage(
        coreToken: String,
        aid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetReadEndPageResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getReadEndPage.json", GetReadEndPageResponse::class.java)
    }
    /**
     * Reads the same getReadEndPage.json as the single-book call but decodes it as the array
     * response, so one file has to suit both shapes.
     */
    fun getReadEndPageArray(
        coreToken: String,
        strDate: Date,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadEndPageArrayResponse> {
        // The strDate argument is not used.
        return getAssetsJsonFileData(ServerType.CORE, "getReadEndPage.json", GetReadEndPageArrayResponse::class.java)
    }

    override fun getReadStatus(
        coreToken: String,
        aid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetReadStatusResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getReadStatus.json", GetReadStatusResponse::class.java)
    }

    /**
     * Shares getReadStatus.json with the single-book variant and decodes it into the array
     * response type.
     */
    override fun getReadStatusArray(
        coreToken: String,
        strDate: Date,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetReadStatusArrayResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getReadStatus.json", GetReadStatusArrayResponse::class.java)
    }

    override fun getRecommend(
        frame_id: String,
        user_id: String,
        item_id: String?,
        adult_flg: Int?,
        exclude_item_id: List<String>?,
        category: List<Int>?,
        exc_category: List<Int>?,
        class_tag_ids: List<String>?,
        exclude_class_tag_ids: List<String>?,
        price_min: String?,
        price_max: String?,
        count: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetRecommendResponse> {
        // Only frame_id and exclude_class_tag_ids affect the asset name. Every other filter,
        // including item, category, price and count, is ignored.
        var fileName = "recommend-${frame_id}"
        // Tags are appended in list order, each with a leading underscore. Reordering them asks
        // for a different file.
        exclude_class_tag_ids?.forEach { tag ->
            fileName += "_${tag}"
        }
        // Example: frame_id "f1" with tags ["a", "b"] gives "recommend-f1_a_b.json". A null or
        // empty tag list gives "recommend-f1.json".
        fileName += ".json"
        return getAssetsJsonFileData(ServerType.RECOMMEND, fileName, GetRecommendResponse::class.java)
    }

    override fun getRegistTerminalDrmid(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetRegistTerminalDrmidResponse> {
        // Device registration and release calls do not record anything. They only return the
        // stored reply for the cdevid given.
        return getAssetsJsonFileData(ServerType.CORE, "getRegistTerminalDrmid.json", GetRegistTerminalDrmidResponse::class.java)
    }
    override fun getReleaseTerminalDrmid(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetReleaseTerminalDrmidResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getReleaseTerminalDrmid.json", GetReleaseTerminalDrmidResponse::class.java)
    }
    override fun getSaleList(
        coreToken: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetSaleListResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getSaleList.json", GetSaleListResponse::class.java)
    }
    override fun getSameAuthor(
        aid: String,
        authorId: String,
        isAdult: Int?,
        limit: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetSameAuthorResponse> {
        // aid, authorId and limit do not narrow the result.
        return getAssetsJsonFileData(ServerType.PRODUCTS, "sameauthor.json", GetSameAuthorResponse::class.java)
    }
    override fun getSearchResponse(
        searchParameter: ApiServiceEntity.SearchQueryParameter,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetSearchResponse> {
        // Every search query, whatever its parameters, returns the single stored search result.
        return getAssetsJsonFileData(ServerType.BEF, "apps_search.json", GetSearchResponse::class.java)
    }
    /**
     * Has no asset backing. Each subscription fails with a "not support" Throwable, so no version
     * string is ever emitted.
     */
    fun getServerAppVersion(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<String> {
        return Single.create { it.onError(Throwable("not support")) }
    }
    override fun getStarInfo(
        coreToken: String,
        limitDataNum: Int?,
        offset: Int?,
        collectionIdList: List<String>?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetStarInfoResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getStarInfo.json", GetStarInfoResponse::class.java)
    }
    override fun getSuggest(
        query: String,
        adultFilter: Boolean?,
        size: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetSuggestResponse> {
        // The query text is ignored, so suggestions do not change as the user types.
        return getAssetsJsonFileData(ServerType.BEF, "apps_suggest.json", GetSuggestResponse::class.java)
    }
    override fun getTerminalListDrmidApl(
        coreToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetTerminalListDrmidAplResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getTerminalListDrmidApl.json", GetTerminalListDrmidAplResponse::class.java)
    }
    override fun getTimeline(
        coreToken: String,
        targetDateFrom: Date,
        targetDateTo: Date?,
        eventType: ApiServiceEntity.EventType?,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetTimelineResponse> {
        // The date range and event type are not applied to the stored timeline.
        return getAssetsJsonFileData(ServerType.CORE, "getTimeline.json", GetTimelineResponse::class.java)
    }
    fun getTopDisplayItem(
        isUnlimitedFlag: ApiServiceEntity.GetRecommendUnlimitedFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTopDisplayItemResponse> {
        // The unlimited flag does not choose between files; the general top display items always
        // come from coretopdisplayitem.json.
        return getAssetsJsonFileData(ServerType.PRODUCTS, "coretopdisplayitem.json", GetTopDisplayItemResponse::class.java)
    }

    fun getTopDisplayMagazineItem(
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTopDisplayItemResponse> {
        // Same response type as getTopDisplayItem but a separate file, so magazine and general top
        // screens can differ.
        return getAssetsJsonFileData(ServerType.PRODUCTS, "coremagazinetopdisplayitem.json", GetTopDisplayItemResponse::class.java)
    }

    override fun getUnlimitedResult(
        coreToken: String,
        sortOrder: ApiServiceEntity.SortOrder?,
        limitDataNum: Int?,
        offset: Int?,
        strDate: Date?,
        courseType: ApiServiceEntity.CourseType,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetUnlimitedResultResponse> {
        // courseType and the date and paging filters do not change which file is read.
        return getAssetsJsonFileData(ServerType.CORE, "getUnlimitedResult.json", GetUnlimitedResultResponse::class.java)
    }
    override fun getUserAttribute(
        coreToken: String,
        infoType: ApiServiceEntity.UserInfoType,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetUserAttributeResponse> {
        // The info type's value becomes part of the file name, so each type needs its own asset. A
        // value of X reads "api/kaiinkiban/getUserAttribute_infoType=X.json". A type without a
        // file fails with "no data".
        return getAssetsJsonFileData(ServerType.CORE, "getUserAttribute_infoType=${infoType.value}.json", GetUserAttributeResponse::class.java)
    }
    override fun getUserSubscriptionService(
        coreToken: String,
        magazineFlg: ApiServiceEntity.MagazineFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<GetUserSubscriptionServiceResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "getUserSubscriptionService.json", GetUserSubscriptionServiceResponse::class.java)
    }

    /**
     * The set methods below store nothing and do not look at their payloads. Each one returns the
     * stored reply for its operation, so a later get call does not reflect the change.
     */
    override fun setBookMark(
        coreToken: String,
        aid: String,
        processClass: ApiServiceEntity.ProcessClass2,
        bookmarkName: String,
        bookmarkPos: String,
        userUpdateDatetime: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetCoreApiResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "setBookMark.json", SetCoreApiResponse::class.java)
    }
    override fun setBookShelfDetail(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        bookshelfId: String,
        collectionList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetCoreApiResponse> {
        // The shelf id and collection list are discarded; the same canned acknowledgement is
        // returned each time.
        return getAssetsJsonFileData(ServerType.CORE, "setBookShelfDetail.json", SetCoreApiResponse::class.java)
    }
    override fun setBookShelfList(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass2,
        requestData: List<ApiServiceEntity.ShelfListParameter>,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetCoreApiResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "setBookShelfList.json", SetCoreApiResponse::class.java)
    }

    /**
     * Cart update that is not an override; processClass and aidList have no effect on the reply.
     */
    fun setCartInfo(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        aidList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "setCartInfo.json", SetCoreApiResponse::class.java)
    }

    override fun setContentsPlayHistory(
        coreToken: String,
        num: Int,
        contentsPlayHistoryList: List<ApiServiceEntity.ContentsPlayHistory>,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetCoreApiResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "setContentsPlayHistory.json", SetCoreApiResponse::class.java)
    }

    /**
     * The zip file is neither read nor deleted. Any cleanup stays with the caller.
     */
    override fun setDeviceLog(
        coreToken: String,
        sendZipFile: File,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetCoreApiResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "setDeviceLog.json", SetCoreApiResponse::class.java)
    }
    override fun setDownloadContentsSrvc(
        coreToken: String,
        aid: String,
        sampleFlag: ApiServiceEntity.SampleFlag,
        downloadResult: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetCoreApiResponse> {
        // downloadResult is not used, so success and failure reports get the same stored reply.
        return getAssetsJsonFileData(ServerType.CORE, "setDownloadContentsSrvc.json", SetCoreApiResponse::class.java)
    }
    override fun setFollowCollection(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        collectionList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetCoreApiResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "setFollowCollection.json", SetCoreApiResponse::class.java)
    }
    override fun setHiddenBook(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        aid: AId,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetCoreApiResponse> {
        // Both setHiddenBook overloads, by AId and by CollectionId, read the same
        // setHiddenBook.json.
        return getAssetsJsonFileData(ServerType.CORE, "setHiddenBook.json", SetCoreApiResponse::class.java)
    }

    override fun setHiddenBook(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        collectionId: CollectionId,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetCoreApiResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "setHiddenBook.json", SetCoreApiResponse::class.java)
    }
    override fun setHighlight(
        coreToken: String,
        aid: String,
        processClass: ApiServiceEntity.ProcessClass2,
        highlightName: String,
        highlightBegin: String,
        highlightEnd: String,
        userUpdateDatetime: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetCoreApiResponse> {
        // Positions, names and timestamps are dropped. Nothing links a later getHighlight result
        // to this call.
        return getAssetsJsonFileData(ServerType.CORE, "setHighlight.json", SetCoreApiResponse::class.java)
    }
    override fun setNonBillingItem(
        coreToken: String,
        aid: String,
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetNonBillingItem> {
        // Decodes into SetNonBillingItem rather than the shared SetCoreApiResponse, so this file
        // must match that class's fields.
        return getAssetsJsonFileData(ServerType.CORE, "setNonBillingItem.json", SetNonBillingItem::class.java)
    }

    override fun setNoticeApproval(
        coreToken: String,
        noticeDeviceId: String,
        noticeKind: ApiServiceEntity.NoticeKindFlag,
        approvalFlag: ApiServiceEntity.NoticeApprovalFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetCoreApiResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "setNoticeApproval.json", SetCoreApiResponse::class.java)
    }

    override fun setNoticeDevice(
        coreToken: String,
        fcmToken: String,
        noticeDeviceId: String?,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetNoticeDeviceResponse> {
        // The FCM token and device id are not stored. The stored response decides what notice
        // device id the caller sees.
        return getAssetsJsonFileData(ServerType.CORE, "setNoticeDevice.json", SetNoticeDeviceResponse::class.java)
    }
    override fun setReadEndPage(
        coreToken: String,
        dataClass: ApiServiceEntity.DataClass,
        num: Int,
        readEndPageList: List<ApiServiceEntity.ReadEndPage>,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetCoreApiResponse> {
        // The read-end page list and count are not applied; getReadEndPage keeps returning its own
        // file.
        return getAssetsJsonFileData(ServerType.CORE, "setReadEndPage.json", SetCoreApiResponse::class.java)
    }
    override fun setRegistTerminal(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetCoreApiResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "setRegistTerminal.json", SetCoreApiResponse::class.java)
    }
    override fun setReleaseTerminal(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetCoreApiResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "setReleaseTerminal.json", SetCoreApiResponse::class.java)
    }

    override fun setReleaseTerminalOverlapDrmid(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetReleaseTerminalOverlapDrmid> {
        // Uses its own response type, so setReleaseTerminalOverlapDrmid.json is decoded into
        // SetReleaseTerminalOverlapDrmid.
        return getAssetsJsonFileData(ServerType.CORE, "setReleaseTerminalOverlapDrmid.json", SetReleaseTerminalOverlapDrmid::class.java)
    }

    override fun setStarInfo(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetCoreApiResponse> {
        return getAssetsJsonFileData(ServerType.CORE, "setStarInfo.json", SetCoreApiResponse::class.java)
    }

    override fun setUserAttribute(
        coreToken: String,
        infoType: ApiServiceEntity.UserInfoType,
        userAttribute: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl,
    ): Single<SetCoreApiResponse> {
        // infoType chooses the file for getUserAttribute, but here the same setUserAttribute.json
        // is used for every type.
        return getAssetsJsonFileData(ServerType.CORE, "setUserAttribute.json", SetCoreApiResponse::class.java)
    }

    /**
     * Decodes the asset at serverType.path plus fileName into type and emits it. A null Context, a
     * missing or empty file, a JSON null, or a decode error all end as onError with a Throwable
     * saying "no data", and only exceptions are logged first. The read happens on whichever
     * scheduler the subscriber uses, so callers wanting it off the main thread must set
     * subscribeOn.
     */
    private fun <T : Any> getAssetsJsonFileData(
        serverType: ServerType,
        fileName: String,
        type: Class<T>
    ): Single<T> {
        // Single.create defers the work, so nothing is opened until subscription. Each
        // subscription reads and decodes the file again.
        return Single.create { emitter ->
            val url = "${serverType.path}${fileName}"
            LogUtils.logMessage("getAssetsJsonFileData: ${url}")
            try{
                // A null Context leaves stream null and falls through to the empty-data branch. A
                // path missing from assets makes open throw, which the catch below handles.
                val stream = context?.assets?.let { it.open(url) }
                // use closes the asset stream even if reading throws, and the whole file is read
                // into memory as UTF-8 text.
                val data = stream?.use {
                    InputStreamReader(it, Charsets.UTF_8).readText()
                }
                // Covers both a null read, from a missing Context, and a zero-length file.
                if (!data.isNullOrEmpty()) {
                    // A new Moshi instance is built on every call. KotlinJsonAdapterFactory lets
                    // Moshi use reflection to fill Kotlin classes, including constructor default
                    // values and non-null checks on properties.
                    val result = Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(type)
                        .fromJson(data)
                    if (result != null) {
                        emitter.onSuccess(result)
                    }
                    else {
                        // Reached for a file whose content is just null.
                        emitter.onError(Throwable("no data"))
                    }
                }
                else {
                    emitter.onError(Throwable("no data"))
                }
            } catch(e: Exception) {
                LogUtils.printError(e)
                emitter.onError(Throwable("no data"))
            }
        }
    }

    // Reads only the "useableAuIdPoint" value from an XML asset into a point response
    private fun getAssetsXmlFileData(
        serverType: ServerType,
        fileName: String
    ): Single<GetPointResponse> {
        // Same deferral and error rules as the JSON reader, but the result is always a
        // GetPointResponse built by hand.
        return Single.create { emitter ->
            val url = "${serverType.path}${fileName}"
            LogUtils.logMessage("getAssetsXmlFileData: ${url}")
            try{
                val stream = context?.assets?.let { it.open(url) }
                // The text is copied into a StringReader before use closes the asset stream, so
                // the parser works on an in-memory copy after the stream is gone.
                val reader = stream?.use {
                    StringReader(InputStreamReader(it, Charsets.UTF_8).readText())
                }
                if (reader != null) {
                    val factory: XmlPullParserFactory = XmlPullParserFactory.newInstance()
                    val xpp: XmlPullParser = factory.newPullParser()

                    xpp.setInput(reader)

                    // Pull-parser loop: start at the current event and step with next() until
                    // END_DOCUMENT.
                    var eventType: Int = xpp.eventType

                    // Stays 0 if no useableAuIdPoint element with text is found, so a file without
                    // that element still succeeds with "0".
                    var pointValue: Int = 0

                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            // Matches on the local name only. If the element appears several
                            // times, the last one with text wins.
                            if (xpp.name == "useableAuIdPoint") {
                                // This next() consumes the event after the start tag. Only an
                                // element whose first child is text is read; an empty element
                                // moves straight to its END_TAG and keeps the earlier value.
                                if (xpp.next() == XmlPullParser.TEXT) {
                                    LogUtils.logMessage(xpp.toString())
                                    // toInt throws NumberFormatException for text that is not a
                                    // plain integer, such as "1,000" or text with surrounding
                                    // whitespace. The catch turns that into "no data".
                                    pointValue = xpp.text.toInt()
                                }
                            }
                        }
                        // Moves past the text (or end tag) already looked at. The loop therefore
                        // never re-reads an event, and it ends at END_DOCUMENT.
                        eventType = xpp.next()
                    }

                    // Only the point value comes from the file. resultCd is always set to "0", and
                    // the other response fields come from the constructors' own values.
                    val result = GetPointResponse(
                        pointIf = GetPointResponse.PointIf(
                            control = GetPointResponse.Control(
                                resultCd = "0"
                            ),
                            processResult = GetPointResponse.ProcessResult(
                                useableAuIdPoint = pointValue.toString()
                            )
                        )
                    )

                    emitter.onSuccess(result)
                }
                else {
                    // Reached only when the Context or its assets are null; a missing file throws
                    // and is handled by the catch.
                    emitter.onError(Throwable("no data"))
                }
            } catch(e: Exception) {
                // Parser, I/O and number errors all end the same way as in the JSON reader: the
                // error is logged, then the Single fails with a generic "no data" error.
                LogUtils.printError(e)
                emitter.onError(Throwable("no data"))
            }
        }
    }
}
