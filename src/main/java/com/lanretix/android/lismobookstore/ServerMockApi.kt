/*
 * Serves every BookStoreApi call either from a canned response object handed to the constructor
 * or, when that object is null, by delegating to a real ServerApiRepositoryImpl. Token-bearing
 * calls go through getResponseAfterRefreshTokenIfNeed: if a canned response carries the
 * expired-token result code, it first asks a CoreApiInterceptor to refresh the token and then
 * emits a retry response or the server result. The canned objects are written as Moshi JSON text
 * files into a folder under the app's code cache directory by saveMockToCache. The companion's
 * initFromMock reads them back into a new instance, and isMockResponseSaved and deleteMockResponse
 * check and clear that folder. The file names written and read must match one for one. The only
 * state that changes after construction is getTimelineResponse, which is cleared once it has been
 * served.
 */
package com.lanretix.android.lismobookstore

import android.app.Application
import android.content.Context
import android.os.Build

import androidx.core.content.ContextCompat

import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookInfoResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookMarkResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfDetailResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfListResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetBookShelfResponse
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
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ServerApiRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UriRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.LOLaUserAuthorizationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import app.repository.AuthService
import app.repository.BookStoreApi

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.util.Date

/**
 * この クラスは 通信が必要な場合に参照するクラス
 * Json形式の レスポンスデータを コードキャッシュディレクトリ 配下に 格納する事で
 * 通信処理を行わず Json形式のデータを処理します。
 */
class ServerMockApi(
    private val application: Application,
    private val userAuthorizationRepository: AuthService,
    private val getContentsObtainActualResponse: GetContentsObtainActualResponse? = null,
    private val getBookShelfResponse: GetBookShelfResponse? = null,
    private val setCoreApiResponse: SetCoreApiResponse? = null,
    private val getDownloadContentsSrvcDrmidResponse: GetDownloadContentsSrvcDrmidResponse? = null,
    private val getReadEndPageResponse: GetReadEndPageResponse? = null,
    private val getReadEndPageArrayResponse: GetReadEndPageArrayResponse? = null,
    private val getBookMarkResponse: GetBookMarkResponse? = null,
    private val getUserSubscriptionServiceResponse: GetUserSubscriptionServiceResponse? = null,
    private val getPurchasedHistoryResponse: GetPurchasedHistoryResponse? = null,
    private val getUnlimitedResultResponse: GetUnlimitedResultResponse? = null,
    private val getCoreTokenAutoLoginResponse: GetCoreTokenResponse? = null,
    private val getRegistTerminalDrmidResponse: GetRegistTerminalDrmidResponse? = null,
    private val getReleaseTerminalDrmidResponse: GetReleaseTerminalDrmidResponse? = null,
    private val getTerminalListDrmidAplResponse: GetTerminalListDrmidAplResponse? = null,
    private val setReleaseTerminalOverlapDrmid: SetReleaseTerminalOverlapDrmid? = null,
    private val getUserAttributeResponse: GetUserAttributeResponse? = null,
    private val getHighlightResponse: GetHighlightResponse? = null,
    private val getStarInfoResponse: GetStarInfoResponse? = null,
    private val getCartInfoResponse: GetCartInfoResponse? = null,
    private val getFollowCollectionResponse: GetFollowCollectionResponse? = null,
    private var getTimelineResponse: GetTimelineResponse? = null,
    private val getHiddenBookResponse: GetHiddenBookResponse? = null,
    private val getPurchaseUnlimitedHistoryResponse: GetPurchaseUnlimitedHistoryResponse? = null,
    private val getSaleListResponse: GetSaleListResponse? = null,
    private val getSaleListRetryResponse: GetSaleListResponse? = null,
    private val getNewPublicationListResponse: GetNewPublicationListResponse? = null,
    private val getBookShelfListResponse: GetBookShelfListResponse? = null,
    private val setNonBillingItem: SetNonBillingItem? = null,
    private val getBookShelfDetailResponse: GetBookShelfDetailResponse? = null,
    private val setNoticeDeviceResponse: SetNoticeDeviceResponse? = null,
    private val getReadStatusResponse: GetReadStatusResponse? = null,
    private val getReadStatusArrayResponse: GetReadStatusArrayResponse? = null,
    private val getBookInfoResponse: GetBookInfoResponse? = null,
    private val getCollectionAidResponse: GetCollectionAidResponse? = null,
    private val getRankingResponse: GetRankingResponse? = null,
    private val getSameAuthorResponse: GetSameAuthorResponse? = null,
    private val getCollectionResponse: GetCollectionResponse? = null,
    private val getRecommendResponse: GetRecommendResponse? = null,
    private val getSearchResponse: GetSearchResponse? = null
) :
    BookStoreApi {
    // Real server access for every call without a canned response, and for the methods that never
    // look at one. It is built once per ServerMockApi from the application, the
    // PerformanceMonitoringRepositoryImpl and UriRepositoryImpl objects, and the device's
    // Build.PRODUCT and Build.VERSION.RELEASE strings, so all delegated calls share this single
    // instance.
    private val serverApi: ServerApiRepositoryImpl = ServerApiRepositoryImpl(
        application,
        PerformanceMonitoringRepositoryImpl,
        UriRepositoryImpl,
        Build.PRODUCT,
        Build.VERSION.RELEASE
    )

    // Builds a fresh CoreApiInterceptor on each call instead of caching one, because the
    // interceptor is bound to the specific coreToken of the request being retried. It receives
    // this ServerMockApi itself as a constructor argument, so any API calls the interceptor makes
    // through that reference come back into this class and may again be answered from canned data.
    private fun getCoreApiInterceptor(coreToken: String): CoreApiInterceptor {
        // PreferenceRepositoryImpl is passed as an object reference. The Firebase parameter holder
        // is given a NullEventScreenIdSender instead of a real screen-id sender, so it does not
        // share the caller's firebaseParam.
        return CoreApiInterceptor(
            application,
            coreToken,
            this,
            this.userAuthorizationRepository,
            PreferenceRepositoryImpl,
            FirebaseEventParameterRepositoryImpl(NullEventScreenIdSender())
        )
    }

    /**
     * コアトークン期限切れの場合はリトライを実行
     * コアトークンが有効の場合はレスポンスを返す
     */
    private fun <T : CoreApiResponse> getResponseAfterRefreshTokenIfNeed(
        coreToken: String,
        response: T?,
        assetResponse: Single<T>,
        retryResponse: T? = null
    ): Single<T> =
        if (response == null) assetResponse
        else {
            // This is the central branch for every token-bearing method. A null canned response
            // means no mock is set, so the server Single is returned unchanged. Because
            // assetResponse is an argument, every caller has already called serverApi to build
            // that Single before this check runs, whichever branch is later taken. Only a canned
            // response whose result equals RESULT_EXPIRED_CORE_TOKEN triggers the refresh path,
            // and any other result code, error codes included, is emitted as-is.
            if (response.result == RESULT_EXPIRED_CORE_TOKEN) {
                // The refresh Single runs first, and the flatMap body is only reached after it
                // succeeds. If the refresh emits an error, that error reaches the subscriber and
                // neither the retry response nor the server call is used. In this branch the
                // canned response itself is never emitted.
                getCoreApiInterceptor(coreToken).refreshToken()
                    .flatMap {
                        // After a refresh, a non-null retryResponse is emitted directly, and
                        // otherwise the server Single built by the caller is used. Only
                        // getSaleList supplies a retry value. For example, if getSaleListResponse
                        // carries the expired code and getSaleListRetryResponse is set, the
                        // subscriber gets the retry object. If the retry is null, the subscriber
                        // gets the result of serverApi.getSaleList with the arguments originally
                        // passed.
                        retryResponse?.let { retry -> Single.just(retry) } ?: assetResponse
                    }
            } else {
                // The also block runs when this helper is called, not when the returned Single is
                // subscribed, so the field is cleared even if the caller never subscribes.
                Single.just(response).also {
                    // The type check means only timeline responses are one-shot. Every other
                    // canned response is returned again on every call for the lifetime of the
                    // instance.
                    if (response is GetTimelineResponse) {
                        // Clearing the var makes the next getTimeline call see null and fall
                        // through to serverApi.getTimeline. For example, the first getTimeline
                        // returns the canned timeline and the second returns the server's. The
                        // expired-token branch above does not clear it, so a canned timeline with
                        // that code triggers a refresh on every call. Once cleared,
                        // saveMockToCache no longer writes getTimelineResponse.txt.
                        getTimelineResponse = null
                    }
                }
            }
        }

    // Removes the whole mock folder, including every saved JSON file, so that a later
    // isMockResponseSaved returns false. The Boolean result of deleteRecursively is ignored, so a
    // partial deletion is not reported. A missing folder is not an error.
    fun deleteMockResponse() {
        File(ContextCompat.getCodeCacheDir(application), MOCK_DIR).deleteRecursively()
    }

    // Joins the id list with commas and forwards it to the single-string overload below. That way
    // the canned getBookInfoResponse check and the server fallback live in one place. For example,
    // listOf("a1", "b2") becomes "a1,b2". Only firebaseParam is passed by name, so isXLThumbnail
    // and addCouponItem take whatever defaults the BookStoreApi declaration gives them.
    override fun getBookInfo(
        aidList: List<String>,
        shouldStopTraceSeparateMax: Boolean?,
        shouldStartTrace: Boolean?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookInfoResponse> {
        return getBookInfo(
            aidList.joinToString(",", transform = { it }),
            firebaseParam = firebaseParam
        )
    }

    // Returns the canned getBookInfoResponse whenever it is set, regardless of aid or flags, so
    // every id and both overloads get the same object. There is no token and no refresh step on
    // this path.
    override fun getBookInfo(
        aid: String,
        isXLThumbnail: Boolean?,
        addCouponItem: Boolean?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookInfoResponse> {
        // The elvis fallback is only evaluated when the field is null, so unlike the token-bearing
        // methods, the server Single is not built when a mock exists.
        return getBookInfoResponse?.let {
            Single.just(it)
        } ?: serverApi.getBookInfo(aid,isXLThumbnail,addCouponItem,firebaseParam)
    }

    // This is a plain pass-through that is not part of the interface. It never consults
    // getCollectionAidResponse, even though it returns the same response type as getCollectionAid.
    fun getBookInfoNext(
        collectionId: String,
        isGetAllContents: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCollectionAidResponse> {
        return serverApi.getBookInfoNext(collectionId, isGetAllContents, firebaseParam)
    }

    // Canned getBookMarkResponse, or a refresh-then-server result if it carries the expired-token
    // code, or serverApi.getBookMark if no mock is set. The arguments only reach the server call.
    override fun getBookMark(
        coreToken: String,
        aid: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookMarkResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getBookMarkResponse,
        serverApi.getBookMark(coreToken,aid,limitDataNum,offset,firebaseParam)
    )

    // Follows the shared token pattern with getBookShelfDetailResponse. The bookshelfId is ignored
    // whenever a canned object is set, so every shelf id receives the same detail.
    override fun getBookShelfDetail(
        coreToken: String,
        bookshelfId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookShelfDetailResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getBookShelfDetailResponse,
        serverApi.getBookShelfDetail(coreToken,bookshelfId,firebaseParam)
    )

    // Follows the same pattern with getBookShelfListResponse. The nullable bookshelfId and
    // updateDate are forwarded as-is to the server call and have no effect on the canned path.
    override fun getBookShelfList(
        coreToken: String,
        bookshelfId: String?,
        updateDate: Date?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookShelfListResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getBookShelfListResponse,
        serverApi.getBookShelfList(coreToken,bookshelfId,updateDate,firebaseParam)
    )

    // Always asks the server. No canned response or refresh step applies to this endpoint in this
    // class.
    override fun getBpasSortTagCategory(
        isExclusionAdult: Int?,
        sortType: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBpasSortTagCategoryResponse> {
        return serverApi.getBpasSortTagCategory(isExclusionAdult, sortType,firebaseParam)
    }

    // This is not an interface override. It serves getCartInfoResponse through the token helper,
    // so paging by limitDataNum and offset has no effect when a mock is present: the same page is
    // returned for any offset.
    fun getCartInfo(
        coreToken: String,
        categoryId: String?,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCartInfoResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getCartInfoResponse,
        serverApi.getCartInfo(coreToken,categoryId,limitDataNum,offset,firebaseParam)
    )

    // Returns getCollectionResponse whenever it is set, without a token refresh check. All ten
    // query arguments, including paging and sort, are only used on the server path.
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
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCollectionResponse> {
        return getCollectionResponse?.let { Single.just(it) } ?: serverApi.getCollection(collectionId,bpDeviceId,state,limit,offset,sort,collectionIndex,isMagazineUnlimitedOnly,aid,firebaseParam)
    }

    // Returns getCollectionAidResponse when it is set, with no token handling. Both aid and
    // collectionId may be null and are forwarded unchanged to the server.
    override fun getCollectionAid(
        aid: String?,
        collectionId: String?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCollectionAidResponse> {
        return getCollectionAidResponse?.let { Single.just(it) } ?: serverApi.getCollectionAid(aid,collectionId,firebaseParam)
    }

    // Named arguments let this call list assetResponse before response. The caller passes no
    // retryResponse, so after a refresh the server Single built here is used.
    override fun getContentsObtainActual(
        coreToken: String,
        aid: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetContentsObtainActualResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        assetResponse    = serverApi.getContentsObtainActual(coreToken,aid,firebaseParam),
        response         = getContentsObtainActualResponse
    )

    // Always reaches the server. getCoreTokenAutoLoginResponse is not consulted here, so only the
    // auto-login variant can be mocked.
    override fun getCoreToken(
        auoneToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCoreTokenResponse> {
        return serverApi.getCoreToken(auoneToken, firebaseParam)
    }

    // Returns the canned core-token response when it is set. It does not pass through the token
    // helper, because this call obtains a token rather than using one.
    override fun getCoreTokenAutoLogin(
        auoneToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCoreTokenResponse> {
        return getCoreTokenAutoLoginResponse?.let { Single.just(it) } ?: serverApi.getCoreTokenAutoLogin(auoneToken,firebaseParam)
    }

    // This is a direct server call with every argument forwarded, including shouldDownloadTrace
    // and the two flag enums. No canned object or refresh step applies.
    override fun getDownloadContentsSrvcDrmid(
        coreToken: String,
        aid: String,
        sampleFlag: ApiServiceEntity.SampleFlag,
        cdevid: String,
        magazineFlag: ApiServiceEntity.MagazineFlag,
        shouldDownloadTrace: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetDownloadContentsSrvcDrmidResponse> = serverApi.getDownloadContentsSrvcDrmid(
        coreToken,
        aid,
        sampleFlag,
        cdevid,
        magazineFlag,
        shouldDownloadTrace,
        firebaseParam
    )

    // Uses getFollowCollectionResponse through the token helper. The optional collectionList
    // filter only affects the server request.
    override fun getFollowCollection(
        coreToken: String, limitDataNum: Int?, offset: Int?, collectionList: List<String>?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetFollowCollectionResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getFollowCollectionResponse,
        serverApi.getFollowCollection(coreToken,limitDataNum,offset,collectionList,firebaseParam)
    )

    // Returns the server's Completable directly, and progress is reported to the given listener by
    // the server implementation. Nothing is mocked for font download.
    override fun getFontFile(
        listener: ApiServiceEntity.GetFontProgressListener,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Completable {
        return serverApi.getFontFile(
            listener,firebaseParam
        )
    }

    // Follows the token pattern with getHiddenBookResponse. The same canned page is returned for
    // every limitDataNum and offset.
    override fun getHiddenBook(
        coreToken: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetHiddenBookResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getHiddenBookResponse,
        serverApi.getHiddenBook(coreToken, limitDataNum, offset,firebaseParam)
    )

    // Follows the token pattern with getHighlightResponse. Every aid gets the same canned
    // highlights while a mock is set.
    override fun getHighlight(
        coreToken: String,
        aid: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetHighlightResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getHighlightResponse,
        serverApi.getHighlight(coreToken,aid,limitDataNum,offset,firebaseParam)
    )

    // This is not an override. It converts the Int divisionId to its decimal string before
    // delegating, for example 12 becomes "12", and it always goes to the server.
    fun getKdrBookInfo(
        productId: String, divisionId: Int,
        shouldTrace: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetKdrBookInfoResponse> {
        return serverApi.getKdrBookInfo(productId, divisionId.toString(), shouldTrace, firebaseParam)
    }

    // Follows the token pattern with getNewPublicationListResponse. The category, genre and paging
    // filters only reach the server request.
    override fun getNewPublicationList(
        coreToken: String,
        categoryId: String?,
        genreId: String?,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetNewPublicationListResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getNewPublicationListResponse,
        serverApi.getNewPublicationList(coreToken,categoryId,genreId,limitDataNum,offset,firebaseParam)
    )

    // This is an expression-bodied pass-through for the point balance. It takes an auOneToken
    // rather than a core token, so no core token refresh applies.
    override fun getPoint(
        auOneToken: String,
        invalidPeriod: String,
        invalidPeriodKbn: ApiServiceEntity.PointPeriod,
        isIncludeExpectation: Boolean?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetPointResponse> = serverApi.getPoint(auOneToken, invalidPeriod,invalidPeriodKbn,isIncludeExpectation,firebaseParam)


    // This is not an override. It serves getPurchaseUnlimitedHistoryResponse through the token
    // helper, and the sort, filter, keyword and paging arguments are used only when no mock is
    // set.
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
    ): Single<GetPurchaseUnlimitedHistoryResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getPurchaseUnlimitedHistoryResponse,
        serverApi.getPurchaseUnlimitedHistory(coreToken,sort,order,genreId,expiredFlg,starBookshelfFlg,keyword,limitDataNum,offset,firebaseParam)
    )

    // Follows the token pattern with getPurchasedHistoryResponse. strDate and the paging values
    // only affect the server call.
    override fun getPurchasedHistory(
        coreToken: String,
        sortOrder: ApiServiceEntity.SortOrder?,
        limitDataNum: Int?,
        offset: Int?,
        strDate: Date?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetPurchasedHistoryResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getPurchasedHistoryResponse,
        serverApi.getPurchasedHistory(coreToken,sortOrder,limitDataNum,offset,strDate,firebaseParam)
    )

    // Returns getRankingResponse whenever it is set, with no token check, so every term, category,
    // genre and adult filter combination yields the same canned ranking.
    override fun getRanking(
        term: ApiServiceEntity.RankingTerm,
        limit: Int?,
        offset: Int?,
        categoryId: String?,
        isUnlimitedOnly: ApiServiceEntity.RankingUnlimitedFlag?,
        genreId: String?,
        isAdult: ApiServiceEntity.AdultFlag?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRankingResponse> {
        // The server call is only constructed on the elvis fallback, when no canned ranking
        // exists.
        return getRankingResponse?.let { Single.just(it) } ?: serverApi.getRanking(
                term,
                limit,
                offset,
                categoryId,
                isUnlimitedOnly,
                genreId,
                isAdult,
                firebaseParam
            )
    }

    // Follows the token pattern with getReadEndPageResponse. The aid is not checked against the
    // canned data.
    override fun getReadEndPage(
        coreToken: String,
        aid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadEndPageResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getReadEndPageResponse,
        serverApi.getReadEndPage(coreToken,aid,firebaseParam)
    )

    // This is not an override. It uses getReadEndPageArrayResponse through the token helper, and
    // the non-null strDate is only sent to the server.
    fun getReadEndPageArray(
        coreToken: String,
        strDate: Date,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadEndPageArrayResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getReadEndPageArrayResponse,
        serverApi.getReadEndPageArray(coreToken,strDate,firebaseParam)
    )

    // Follows the token pattern with getReadStatusResponse, so one canned status serves every aid.
    override fun getReadStatus(
        coreToken: String,
        aid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadStatusResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getReadStatusResponse,
        serverApi.getReadStatus(coreToken,aid,firebaseParam)
    )

    // Follows the token pattern with getReadStatusArrayResponse. This is the array counterpart of
    // getReadStatus.
    override fun getReadStatusArray(
        coreToken: String,
        strDate: Date,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadStatusArrayResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getReadStatusArrayResponse,
        serverApi.getReadStatusArray(coreToken,strDate,firebaseParam)
    )

    // Returns getRecommendResponse when it is set, without token handling. The snake_case
    // parameters are forwarded to the server in the same order as declared.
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
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRecommendResponse> {
        return getRecommendResponse?.let { Single.just(it) } ?: serverApi.getRecommend(
            frame_id,
            user_id,
            item_id,
            adult_flg,
            exclude_item_id,
            category,
            exc_category,
            class_tag_ids,
            exclude_class_tag_ids,
            price_min,
            price_max,
            count,
            firebaseParam
        )
    }

    // Always goes to the server. No canned object and no refresh step are used for this call.
    override fun getRegistTerminalDrmid(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRegistTerminalDrmidResponse> {
        return serverApi.getRegistTerminalDrmid(coreToken,cdevid,firebaseParam)
    }

    // Follows the token pattern with getReleaseTerminalDrmidResponse. cdevid only reaches the
    // server call.
    override fun getReleaseTerminalDrmid(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReleaseTerminalDrmidResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getReleaseTerminalDrmidResponse,
        serverApi.getReleaseTerminalDrmid(coreToken,cdevid,firebaseParam)
    )

    // This is the only method that passes a retry response. The canned getSaleListResponse can
    // carry the expired-token code to force a refresh, after which getSaleListRetryResponse is
    // returned in place of the server's list.
    override fun getSaleList(
        coreToken: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSaleListResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getSaleListResponse,
        serverApi.getSaleList(coreToken,limitDataNum,offset,firebaseParam),
        getSaleListRetryResponse
    )

    // Returns getSameAuthorResponse when it is set, with no token handling. The limit is a String
    // here and is forwarded unchanged.
    override fun getSameAuthor(
        aid: String,
        authorId: String,
        isAdult: Int?,
        limit: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSameAuthorResponse> {
        return getSameAuthorResponse?.let { Single.just(it) } ?: serverApi.getSameAuthor(
            aid,
            authorId,
            isAdult,
            limit,
            firebaseParam
        )
    }

    // Returns the canned getSearchResponse for every query while it is set. Otherwise the whole
    // SearchQueryParameter goes to the server.
    override fun getSearchResponse(
        searchParameter: ApiServiceEntity.SearchQueryParameter,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSearchResponse> {
        return getSearchResponse?.let { Single.just(it) } ?: serverApi.getSearchResponse(searchParameter, firebaseParam)
    }

    // This is not an override. It fetches the server-side app version string directly and is never
    // mocked.
    fun getServerAppVersion(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<String> {
        return serverApi.getServerAppVersion(
            firebaseParam
        )
    }

    // Follows the token pattern with getStarInfoResponse. collectionIdList only filters the server
    // request.
    override fun getStarInfo(
        coreToken: String,
        limitDataNum: Int?,
        offset: Int?,
        collectionIdList: List<String>?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetStarInfoResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getStarInfoResponse,
        serverApi.getStarInfo(coreToken,limitDataNum,offset,collectionIdList,firebaseParam)
    )

    // Suggestions always come from the server, and nothing is mocked or refreshed.
    override fun getSuggest(
        query: String,
        adultFilter: Boolean?,
        size: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSuggestResponse> {
        return serverApi.getSuggest(
            query,
            adultFilter,
            size,
            firebaseParam
        )
    }

    // Follows the token pattern with getTerminalListDrmidAplResponse. The only request input
    // besides the token is firebaseParam.
    override fun getTerminalListDrmidApl(
        coreToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTerminalListDrmidAplResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getTerminalListDrmidAplResponse,
        serverApi.getTerminalListDrmidApl(coreToken,firebaseParam)
    )

    // Serves the canned timeline through the token helper, which clears getTimelineResponse after
    // the first successful hand-out. Later calls therefore reach serverApi.getTimeline with these
    // date, event and paging arguments.
    override fun getTimeline(
        coreToken: String,
        targetDateFrom: Date,
        targetDateTo: Date?,
        eventType: ApiServiceEntity.EventType?,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTimelineResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getTimelineResponse,
        serverApi.getTimeline(coreToken,targetDateFrom,targetDateTo,eventType,limitDataNum,offset,firebaseParam)
    )

    // This is not an override. It collapses the enum to a Boolean before delegating:
    // GetRecommendUnlimitedFlag.UNLIMITED becomes true, and every other value becomes false.
    fun getTopDisplayItem(
        isUnlimitedFlag: ApiServiceEntity.GetRecommendUnlimitedFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTopDisplayItemResponse> {
        return serverApi.getTopDisplayItem(isUnlimitedFlag == ApiServiceEntity.GetRecommendUnlimitedFlag.UNLIMITED, firebaseParam)
    }

    // This is not an override, and it always goes to the server for the magazine variant of the
    // top display items.
    fun getTopDisplayMagazineItem(
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTopDisplayItemResponse> {
        return serverApi.getTopDisplayMagazineItem(firebaseParam)
    }

    // Follows the token pattern with getUnlimitedResultResponse. courseType and the other filters
    // only affect the server request.
    override fun getUnlimitedResult(
        coreToken: String,
        sortOrder: ApiServiceEntity.SortOrder?,
        limitDataNum: Int?,
        offset: Int?,
        strDate: Date?,
        courseType: ApiServiceEntity.CourseType,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetUnlimitedResultResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getUnlimitedResultResponse,
        serverApi.getUnlimitedResult(coreToken,sortOrder,limitDataNum,offset,strDate,courseType,firebaseParam)
    )

    // Follows the token pattern with getUserAttributeResponse. The same canned object is returned
    // for every infoType.
    override fun getUserAttribute(
        coreToken: String,
        infoType: ApiServiceEntity.UserInfoType,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetUserAttributeResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getUserAttributeResponse,
        serverApi.getUserAttribute(coreToken, infoType,firebaseParam)
    )

    // Follows the token pattern with getUserSubscriptionServiceResponse. The magazine flag only
    // reaches the server call.
    override fun getUserSubscriptionService(
        coreToken: String,
        magazineFlg: ApiServiceEntity.MagazineFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetUserSubscriptionServiceResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        getUserSubscriptionServiceResponse,
        serverApi.getUserSubscriptionService(coreToken,magazineFlg,firebaseParam)
    )

    // Writes every non-null canned response as UTF-8 JSON into the mock folder, one file per
    // field, under the name initFromMock searches for. Fields that are null write nothing, and any
    // file of that name left by an earlier save stays in place, so call deleteMockResponse first
    // for a clean set. An IOException partway through leaves the files already written on disk.
    @Throws(IOException::class)
    fun saveMockToCache() {
        // The folder lives in the app's code cache directory. Android clears that directory when
        // the app or the platform is upgraded, so saved mocks do not survive an update.
        val mockDir = File(ContextCompat.getCodeCacheDir(application), MOCK_DIR)
        // mkdir creates only the last path segment and returns false when the folder already
        // exists. The result is ignored, and if creation really failed, the FileOutputStream calls
        // below throw.
        mockDir.mkdir()

        // Each block repeats the same steps: a fresh Moshi with the reflection-based
        // KotlinJsonAdapterFactory serializes one field, and an OutputStreamWriter writes the
        // text. FileOutputStream without append truncates an existing file, so a second save
        // replaces it. This block feeds getContentsObtainActual.
        getContentsObtainActualResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetContentsObtainActualResponse::class.java)
                .toJson(getContentsObtainActualResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getContentsObtainActualResponse.txt")),
                Charsets.UTF_8
            ).use {
                // use closes the writer, and with it the stream, even if write throws, so no file
                // handle is leaked on failure.
                it.write(json)
            }
        }

        // This is written to getBookShelfResponse.txt, and initFromMock reads it back under the
        // same name.
        getBookShelfResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetBookShelfResponse::class.java)
                .toJson(getBookShelfResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getBookShelfResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This single SetCoreApiResponse is shared by most set calls: the bookmark, bookshelf,
        // cart, play history, device log, download, follow, hidden book, highlight, notice
        // approval, read end page, terminal, star and user attribute setters all return this one
        // saved object.
        setCoreApiResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(SetCoreApiResponse::class.java)
                .toJson(setCoreApiResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "setCoreApiResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This is written to getDownloadContentsSrvcDrmidResponse.txt and round-trips through
        // initFromMock. getDownloadContentsSrvcDrmid itself always calls the server.
        getDownloadContentsSrvcDrmidResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetDownloadContentsSrvcDrmidResponse::class.java)
                .toJson(getDownloadContentsSrvcDrmidResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getDownloadContentsSrvcDrmidResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getReadEndPage through the token helper after reloading.
        getReadEndPageResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetReadEndPageResponse::class.java)
                .toJson(getReadEndPageResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getReadEndPageResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getReadEndPageArray after reloading.
        getReadEndPageArrayResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetReadEndPageArrayResponse::class.java)
                .toJson(getReadEndPageArrayResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getReadEndPageArrayResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getBookMark after reloading.
        getBookMarkResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetBookMarkResponse::class.java)
                .toJson(getBookMarkResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getBookMarkResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getUserSubscriptionService after reloading.
        getUserSubscriptionServiceResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetUserSubscriptionServiceResponse::class.java)
                .toJson(getUserSubscriptionServiceResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getUserSubscriptionServiceResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getPurchasedHistory after reloading.
        getPurchasedHistoryResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetPurchasedHistoryResponse::class.java)
                .toJson(getPurchasedHistoryResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getPurchasedHistoryResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getUnlimitedResult after reloading.
        getUnlimitedResultResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetUnlimitedResultResponse::class.java)
                .toJson(getUnlimitedResultResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getUnlimitedResultResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // The field name and file name say auto-login, but the adapter is for
        // GetCoreTokenResponse, which is the type initFromMock must parse back. It only feeds
        // getCoreTokenAutoLogin.
        getCoreTokenAutoLoginResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetCoreTokenResponse::class.java)
                .toJson(getCoreTokenAutoLoginResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getCoreTokenAutoLoginResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This is written to getRegistTerminalDrmidResponse.txt and reloaded under that name.
        // getRegistTerminalDrmid itself always calls the server.
        getRegistTerminalDrmidResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetRegistTerminalDrmidResponse::class.java)
                .toJson(getRegistTerminalDrmidResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getRegistTerminalDrmidResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getReleaseTerminalDrmid after reloading.
        getReleaseTerminalDrmidResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetReleaseTerminalDrmidResponse::class.java)
                .toJson(getReleaseTerminalDrmidResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getReleaseTerminalDrmidResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getTerminalListDrmidApl after reloading.
        getTerminalListDrmidAplResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetTerminalListDrmidAplResponse::class.java)
                .toJson(getTerminalListDrmidAplResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getTerminalListDrmidAplResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This file name has no .txt suffix, and initFromMock looks for exactly
        // "setReleaseTerminalOverlapDrmid". Renaming either side alone makes the mock silently
        // disappear on reload.
        setReleaseTerminalOverlapDrmid?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(SetReleaseTerminalOverlapDrmid::class.java)
                .toJson(setReleaseTerminalOverlapDrmid)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "setReleaseTerminalOverlapDrmid")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getUserAttribute after reloading.
        getUserAttributeResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetUserAttributeResponse::class.java)
                .toJson(getUserAttributeResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getUserAttributeResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getHighlight after reloading.
        getHighlightResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetHighlightResponse::class.java)
                .toJson(getHighlightResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getHighlightResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getStarInfo after reloading.
        getStarInfoResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetStarInfoResponse::class.java)
                .toJson(getStarInfoResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getStarInfoResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getCartInfo after reloading.
        getCartInfoResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetCartInfoResponse::class.java)
                .toJson(getCartInfoResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getCartInfoResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getFollowCollection after reloading.
        getFollowCollectionResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetFollowCollectionResponse::class.java)
                .toJson(getFollowCollectionResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getFollowCollectionResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This reads the var at save time, so if getTimeline has already served the canned
        // timeline, the field is null and no timeline file is written.
        getTimelineResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetTimelineResponse::class.java)
                .toJson(getTimelineResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getTimelineResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getHiddenBook after reloading.
        getHiddenBookResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetHiddenBookResponse::class.java)
                .toJson(getHiddenBookResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getHiddenBookResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getPurchaseUnlimitedHistory after reloading.
        getPurchaseUnlimitedHistoryResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetPurchaseUnlimitedHistoryResponse::class.java)
                .toJson(getPurchaseUnlimitedHistoryResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getPurchaseUnlimitedHistoryResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This is the first response getSaleList returns. Its result code decides whether the
        // retry path is taken.
        getSaleListResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetSaleListResponse::class.java)
                .toJson(getSaleListResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getSaleListResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This uses the same adapter type as the block above but its own file name, so the two
        // sale list objects stay apart on disk. It is only emitted by getSaleList after a token
        // refresh.
        getSaleListRetryResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetSaleListResponse::class.java)
                .toJson(getSaleListRetryResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getSaleListRetryResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getNewPublicationList after reloading.
        getNewPublicationListResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetNewPublicationListResponse::class.java)
                .toJson(getNewPublicationListResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getNewPublicationListResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getBookShelfList after reloading.
        getBookShelfListResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetBookShelfListResponse::class.java)
                .toJson(getBookShelfListResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getBookShelfListResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // Like setReleaseTerminalOverlapDrmid, this file name has no .txt suffix, and the loader
        // matches the bare name "setNonBillingItem", so both sides must change together.
        setNonBillingItem?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(SetNonBillingItem::class.java)
                .toJson(setNonBillingItem)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "setNonBillingItem")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getBookShelfDetail after reloading.
        getBookShelfDetailResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetBookShelfDetailResponse::class.java)
                .toJson(getBookShelfDetailResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getBookShelfDetailResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds setNoticeDevice after reloading, through the token helper.
        setNoticeDeviceResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(SetNoticeDeviceResponse::class.java)
                .toJson(setNoticeDeviceResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "setNoticeDeviceResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getReadStatus after reloading.
        getReadStatusResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetReadStatusResponse::class.java)
                .toJson(getReadStatusResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getReadStatusResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getReadStatusArray after reloading.
        getReadStatusArrayResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetReadStatusArrayResponse::class.java)
                .toJson(getReadStatusArrayResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getReadStatusArrayResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds both getBookInfo overloads after reloading.
        getBookInfoResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetBookInfoResponse::class.java)
                .toJson(getBookInfoResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getBookInfoResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getCollectionAid after reloading. getBookInfoNext does not use it.
        getCollectionAidResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetCollectionAidResponse::class.java)
                .toJson(getCollectionAidResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getCollectionAidResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getRanking after reloading.
        getRankingResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetRankingResponse::class.java)
                .toJson(getRankingResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getRankingResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getSameAuthor after reloading.
        getSameAuthorResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetSameAuthorResponse::class.java)
                .toJson(getSameAuthorResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getSameAuthorResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getCollection after reloading.
        getCollectionResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetCollectionResponse::class.java)
                .toJson(getCollectionResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getCollectionResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This feeds getRecommend after reloading.
        getRecommendResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetRecommendResponse::class.java)
                .toJson(getRecommendResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getRecommendResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }

        // This is the last block. It feeds getSearchResponse after reloading.
        getSearchResponse?.let {
            val json = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
                .adapter(GetSearchResponse::class.java)
                .toJson(getSearchResponse)
            OutputStreamWriter(
                FileOutputStream(File(mockDir, "getSearchResponse.txt")),
                Charsets.UTF_8
            ).use {
                it.write(json)
            }
        }
    }

    // This returns the shared setCoreApiResponse through the token helper. The bookmark fields
    // only travel to the server when no canned object is set.
    override fun setBookMark(
        coreToken: String,
        aid: String,
        processClass: ApiServiceEntity.ProcessClass2,
        bookmarkName: String,
        bookmarkPos: String,
        userUpdateDatetime: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        setCoreApiResponse,
        serverApi.setBookMark(coreToken,aid,processClass,bookmarkName,bookmarkPos,userUpdateDatetime,firebaseParam)
    )

    // This shares setCoreApiResponse with the other setters, so the same result code is seen for
    // both values of processClass.
    override fun setBookShelfDetail(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        bookshelfId: String,
        collectionList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        setCoreApiResponse,
        serverApi.setBookShelfDetail(coreToken,processClass,bookshelfId,collectionList,firebaseParam)
    )

    // This shares setCoreApiResponse. The requestData list is only sent on the server path.
    override fun setBookShelfList(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass2,
        requestData: List<ApiServiceEntity.ShelfListParameter>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        setCoreApiResponse,
        serverApi.setBookShelfList(coreToken,processClass,requestData,firebaseParam)
    )

    // This is not an override. It is the cart setter on the shared setCoreApiResponse and the
    // token helper.
    fun setCartInfo(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        aidList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        setCoreApiResponse,
        serverApi.setCartInfo(coreToken,processClass,aidList,firebaseParam)
    )

    // This shares setCoreApiResponse. num and the history list reach the server only when no mock
    // is set.
    override fun setContentsPlayHistory(
        coreToken: String,
        num: Int,
        contentsPlayHistoryList: List<ApiServiceEntity.ContentsPlayHistory>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        setCoreApiResponse,
        serverApi.setContentsPlayHistory(coreToken,num,contentsPlayHistoryList,firebaseParam)
    )

    // The zip file is only uploaded when no setCoreApiResponse is set. With a mock present, the
    // canned result is returned and the file is left untouched.
    override fun setDeviceLog(
        coreToken: String,
        sendZipFile: File,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        return coreToken?.let {
            getResponseAfterRefreshTokenIfNeed(
                coreToken,
                setCoreApiResponse,
                serverApi.setDeviceLog(coreToken, sendZipFile,firebaseParam)
            )
        } ?: serverApi.setDeviceLog(null, sendZipFile,firebaseParam)
    }

    // This shares setCoreApiResponse through the token helper. downloadResult only reaches the
    // server.
    override fun setDownloadContentsSrvc(
        coreToken: String,
        aid: String,
        sampleFlag: ApiServiceEntity.SampleFlag,
        downloadResult: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        setCoreApiResponse,
        serverApi.setDownloadContentsSrvc(coreToken,aid,sampleFlag,downloadResult,firebaseParam)
    )

    // This shares setCoreApiResponse for following collections.
    override fun setFollowCollection(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        collectionList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        setCoreApiResponse,
        serverApi.setFollowCollection(coreToken,processClass,collectionList,firebaseParam)
    )

    // This is the AId overload of setHiddenBook. It shares setCoreApiResponse with the
    // CollectionId overload further down.
    override fun setHiddenBook(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        aid: AId,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        setCoreApiResponse,
        serverApi.setHiddenBook(coreToken,processClass,aid,firebaseParam)
    )

    // This shares setCoreApiResponse. The highlight range and name are only sent on the server
    // path.
    override fun setHighlight(
        coreToken: String,
        aid: String,
        processClass: ApiServiceEntity.ProcessClass2,
        highlightName: String,
        highlightBegin: String,
        highlightEnd: String,
        userUpdateDatetime: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        setCoreApiResponse,
        serverApi.setHighlight(coreToken,aid,processClass,highlightName,highlightBegin,highlightEnd,userUpdateDatetime,firebaseParam)
    )

    // Returns the canned setNonBillingItem without token handling, and the server call is only
    // built when it is null.
    override fun setNonBillingItem(
        coreToken: String,
        aid: String,
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetNonBillingItem> {
        return setNonBillingItem?.let { Single.just(it) } ?: serverApi.setNonBillingItem(
            coreToken,
            aid,
            collectionId,
            firebaseParam
        )
    }

    // This shares setCoreApiResponse through the token helper.
    override fun setNoticeApproval(
        coreToken: String,
        noticeDeviceId: String,
        noticeKind: ApiServiceEntity.NoticeKindFlag,
        approvalFlag: ApiServiceEntity.NoticeApprovalFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        return getResponseAfterRefreshTokenIfNeed(
            coreToken,
            setCoreApiResponse,
            serverApi.setNoticeApproval(coreToken,noticeDeviceId,noticeKind,approvalFlag,firebaseParam)
        )
    }

    // This uses its own canned SetNoticeDeviceResponse rather than the shared set response,
    // because the return type differs.
    override fun setNoticeDevice(
        coreToken: String,
        fcmToken: String,
        noticeDeviceId: String?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetNoticeDeviceResponse> {
        return getResponseAfterRefreshTokenIfNeed(
            coreToken,
            setNoticeDeviceResponse,
            serverApi.setNoticeDevice(coreToken, fcmToken, noticeDeviceId,firebaseParam)
        )
    }

    // This shares setCoreApiResponse. dataClass, num and the page list only reach the server.
    override fun setReadEndPage(
        coreToken: String,
        dataClass: ApiServiceEntity.DataClass,
        num: Int,
        readEndPageList: List<ApiServiceEntity.ReadEndPage>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        setCoreApiResponse,
        serverApi.setReadEndPage(coreToken,dataClass,num,readEndPageList,firebaseParam)
    )

    // This shares setCoreApiResponse for terminal registration.
    override fun setRegistTerminal(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        setCoreApiResponse,
        serverApi.setRegistTerminal(coreToken,cdevid,firebaseParam)
    )

    // This shares setCoreApiResponse for terminal release.
    override fun setReleaseTerminal(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        setCoreApiResponse,
        serverApi.setReleaseTerminal(coreToken,cdevid,firebaseParam)
    )

    // This uses its own canned setReleaseTerminalOverlapDrmid object through the token helper.
    override fun setReleaseTerminalOverlapDrmid(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetReleaseTerminalOverlapDrmid> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        setReleaseTerminalOverlapDrmid,
        serverApi.setReleaseTerminalOverlapDrmid(coreToken,cdevid,firebaseParam)
    )

    // This shares setCoreApiResponse for star setting.
    override fun setStarInfo(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        setCoreApiResponse,
        serverApi.setStarInfo(coreToken,processClass,collectionId,firebaseParam)
    )

    // This shares setCoreApiResponse. userAttribute is only sent to the server.
    override fun setUserAttribute(
        coreToken: String,
        infoType: ApiServiceEntity.UserInfoType,
        userAttribute: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        setCoreApiResponse,
        serverApi.setUserAttribute(coreToken, infoType, userAttribute,firebaseParam)
    )

    // This is the CollectionId overload. Overload resolution picks it from the static type of the
    // third argument, and the serverApi call it makes is chosen the same way.
    override fun setHiddenBook(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        collectionId: CollectionId,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = getResponseAfterRefreshTokenIfNeed(
        coreToken,
        setCoreApiResponse,
        serverApi.setHiddenBook(coreToken,processClass,collectionId,firebaseParam)
    )

    // Holds the folder name, the result codes and the static helpers that work on saved mocks
    // without needing an instance.
    companion object {
        // This is the single folder name used by save, load, check and delete. Changing it leaves
        // mocks saved under the old name unread.
        const val MOCK_DIR = "mockResponse"

        // These are result codes compared against a response's result field.
        const val RESULT_SUCCESS = "S00001"
        const val RESULT_ERROR_PARAM = "E10010"
        // This is the only code this class reacts to. A canned response whose result equals it
        // sends getResponseAfterRefreshTokenIfNeed down the refresh path instead of returning the
        // response.
        const val RESULT_EXPIRED_CORE_TOKEN = "E10030"
        const val RESULT_NOT_REGISTER_MEMBER = "E10040"
        const val RESULT_NOT_REGISTER_TERMINAL = "E10050"
        const val RESULT_EXPIRED_AU_TOKEN = "E10060"
        const val RESULT_PASS_LIMIT_OVER = "E10070"
        const val RESULT_ERROR_INVALID_PLAY_PERIOD = "E10080"
        const val RESULT_ERROR_DB = "E10020"
        const val RESULT_ERROR_SYSTEM = "E10999"
        const val RESULT_ERROR_REGIST_DUPLICATE = "E20010"
        const val RESULT_ERROR_MAINTE = "E60010"
        const val RESULT_ERROR_PART_MAINTE = "E60100"
        const val RESULT_SORRY = "U80999"
        const val RESULT_ERROR_COOP = "E90010"


        /**
         * モックデータ取得
         */
        @Throws(IOException::class)
        fun initFromMock(application: Application): ServerMockApi {
            // Rebuilds a ServerMockApi from whatever files saveMockToCache left. Each field is
            // null unless its exact file name is present, so a missing folder yields an instance
            // that sends every call to the server.
            val mockDir = File(ContextCompat.getCodeCacheDir(application), MOCK_DIR)
            // listFiles returns null when the folder does not exist, and the safe calls then make
            // the field null. The listing is repeated for every field. A file that is present but
            // holds the JSON literal null also yields null. Malformed JSON makes Moshi throw,
            // which aborts the whole load.
            val getContentsObtainActualResponse = mockDir.listFiles()
                ?.find { it.name == "getContentsObtainActualResponse.txt" }
                ?.let {
                    // The reader wraps the FileInputStream, and use closes the chain after
                    // readText has read the whole file as UTF-8, the same charset the writer used.
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }

                    // Parses with a new reflection-based Moshi, matching the adapter setup
                    // saveMockToCache uses, so any type that serialized also parses.
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetContentsObtainActualResponse::class.java)
                        .fromJson(inputString)
                }

            // This loads the bookshelf response saved under getBookShelfResponse.txt.
            val getBookShelfResponse = mockDir.listFiles()
                ?.find { it.name == "getBookShelfResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetBookShelfResponse::class.java)
                        .fromJson(inputString)
                }

            // This restores the shared response used by most setters.
            val setCoreApiResponse = mockDir.listFiles()
                ?.find { it.name == "setCoreApiResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(SetCoreApiResponse::class.java)
                        .fromJson(inputString)
                }

            val getDownloadContentsSrvcDrmidResponse = mockDir.listFiles()
                ?.find { it.name == "getDownloadContentsSrvcDrmidResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetDownloadContentsSrvcDrmidResponse::class.java)
                        .fromJson(inputString)
                }

            val getReadEndPageResponse = mockDir.listFiles()
                ?.find { it.name == "getReadEndPageResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetReadEndPageResponse::class.java)
                        .fromJson(inputString)
                }

            val getReadEndPageArrayResponse = mockDir.listFiles()
                ?.find { it.name == "getReadEndPageArrayResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetReadEndPageArrayResponse::class.java)
                        .fromJson(inputString)
                }

            val getBookMarkResponse = mockDir.listFiles()
                ?.find { it.name == "getBookMarkResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetBookMarkResponse::class.java)
                        .fromJson(inputString)
                }

            val getUserSubscriptionServiceResponse = mockDir.listFiles()
                ?.find { it.name == "getUserSubscriptionServiceResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetUserSubscriptionServiceResponse::class.java)
                        .fromJson(inputString)
                }

            val getPurchasedHistoryResponse = mockDir.listFiles()
                ?.find { it.name == "getPurchasedHistoryResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetPurchasedHistoryResponse::class.java)
                        .fromJson(inputString)
                }

            val getUnlimitedResultResponse = mockDir.listFiles()
                ?.find { it.name == "getUnlimitedResultResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetUnlimitedResultResponse::class.java)
                        .fromJson(inputString)
                }

            // The file is named for auto-login but is parsed as GetCoreTokenResponse, matching the
            // type it was saved with.
            val getCoreTokenAutoLoginResponse = mockDir.listFiles()
                ?.find { it.name == "getCoreTokenAutoLoginResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetCoreTokenResponse::class.java)
                        .fromJson(inputString)
                }

            val getRegistTerminalDrmidResponse = mockDir.listFiles()
                ?.find { it.name == "getRegistTerminalDrmidResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetRegistTerminalDrmidResponse::class.java)
                        .fromJson(inputString)
                }

            val getReleaseTerminalDrmidResponse = mockDir.listFiles()
                ?.find { it.name == "getReleaseTerminalDrmidResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetReleaseTerminalDrmidResponse::class.java)
                        .fromJson(inputString)
                }

            val getTerminalListDrmidAplResponse = mockDir.listFiles()
                ?.find { it.name == "getTerminalListDrmidAplResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetTerminalListDrmidAplResponse::class.java)
                        .fromJson(inputString)
                }

            // This matches the suffix-less file name written by saveMockToCache.
            val setReleaseTerminalOverlapDrmid = mockDir.listFiles()
                ?.find { it.name == "setReleaseTerminalOverlapDrmid" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(SetReleaseTerminalOverlapDrmid::class.java)
                        .fromJson(inputString)
                }

            val getUserAttributeResponse = mockDir.listFiles()
                ?.find { it.name == "getUserAttributeResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetUserAttributeResponse::class.java)
                        .fromJson(inputString)
                }

            val getHighlightResponse = mockDir.listFiles()
                ?.find { it.name == "getHighlightResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetHighlightResponse::class.java)
                        .fromJson(inputString)
                }

            val getStarInfoResponse = mockDir.listFiles()
                ?.find { it.name == "getStarInfoResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetStarInfoResponse::class.java)
                        .fromJson(inputString)
                }

            val getCartInfoResponse = mockDir.listFiles()
                ?.find { it.name == "getCartInfoResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetCartInfoResponse::class.java)
                        .fromJson(inputString)
                }

            val getFollowCollectionResponse = mockDir.listFiles()
                ?.find { it.name == "getFollowCollectionResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetFollowCollectionResponse::class.java)
                        .fromJson(inputString)
                }

            // This is loaded fresh, so a new instance serves the timeline once more even if the
            // previous instance had already cleared its own copy.
            val getTimelineResponse = mockDir.listFiles()
                ?.find { it.name == "getTimelineResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetTimelineResponse::class.java)
                        .fromJson(inputString)
                }

            val getHiddenBookResponse = mockDir.listFiles()
                ?.find { it.name == "getHiddenBookResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetHiddenBookResponse::class.java)
                        .fromJson(inputString)
                }

            val getPurchaseUnlimitedHistoryResponse = mockDir.listFiles()
                ?.find { it.name == "getPurchaseUnlimitedHistoryResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetPurchaseUnlimitedHistoryResponse::class.java)
                        .fromJson(inputString)
                }

            // Together with the next block, this restores both sale list objects, which are parsed
            // with the same adapter type.
            val getSaleListResponse = mockDir.listFiles()
                ?.find { it.name == "getSaleListResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetSaleListResponse::class.java)
                        .fromJson(inputString)
                }

            // This is the retry object that getSaleList emits after a refresh.
            val getSaleListRetryResponse = mockDir.listFiles()
                ?.find { it.name == "getSaleListRetryResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetSaleListResponse::class.java)
                        .fromJson(inputString)
                }

            val getNewPublicationListResponse = mockDir.listFiles()
                ?.find { it.name == "getNewPublicationListResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetNewPublicationListResponse::class.java)
                        .fromJson(inputString)
                }

            val getBookShelfListResponse = mockDir.listFiles()
                ?.find { it.name == "getBookShelfListResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetBookShelfListResponse::class.java)
                        .fromJson(inputString)
                }

            // This also uses a bare file name with no .txt suffix, as written by saveMockToCache.
            val setNonBillingItem = mockDir.listFiles()
                ?.find { it.name == "setNonBillingItem" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(SetNonBillingItem::class.java)
                        .fromJson(inputString)
                }

            val getBookShelfDetailResponse = mockDir.listFiles()
                ?.find { it.name == "getBookShelfDetailResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetBookShelfDetailResponse::class.java)
                        .fromJson(inputString)
                }

            val setNoticeDeviceResponse = mockDir.listFiles()
                ?.find { it.name == "setNoticeDeviceResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(SetNoticeDeviceResponse::class.java)
                        .fromJson(inputString)
                }

            val getReadStatusResponse = mockDir.listFiles()
                ?.find { it.name == "getReadStatusResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetReadStatusResponse::class.java)
                        .fromJson(inputString)
                }

            val getReadStatusArrayResponse = mockDir.listFiles()
                ?.find { it.name == "getReadStatusArrayResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetReadStatusArrayResponse::class.java)
                        .fromJson(inputString)
                }

            val getBookInfoResponse = mockDir.listFiles()
                ?.find { it.name == "getBookInfoResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetBookInfoResponse::class.java)
                        .fromJson(inputString)
                }

            val getCollectionAidResponse = mockDir.listFiles()
                ?.find { it.name == "getCollectionAidResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetCollectionAidResponse::class.java)
                        .fromJson(inputString)
                }

            val getRankingResponse = mockDir.listFiles()
                ?.find { it.name == "getRankingResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetRankingResponse::class.java)
                        .fromJson(inputString)
                }

            val getSameAuthorResponse = mockDir.listFiles()
                ?.find { it.name == "getSameAuthorResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetSameAuthorResponse::class.java)
                        .fromJson(inputString)
                }

            val getCollectionResponse = mockDir.listFiles()
                ?.find { it.name == "getCollectionResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetCollectionResponse::class.java)
                        .fromJson(inputString)
                }

            val getRecommendResponse = mockDir.listFiles()
                ?.find { it.name == "getRecommendResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetRecommendResponse::class.java)
                        .fromJson(inputString)
                }

            // This is the last file looked up before the instance is built.
            val getSearchResponse = mockDir.listFiles()
                ?.find { it.name == "getSearchResponse.txt" }
                ?.let {
                    val inputString =
                        BufferedReader(InputStreamReader(FileInputStream(it), StandardCharsets.UTF_8))
                            .use { reader -> reader.readText() }
                    Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(GetSearchResponse::class.java)
                        .fromJson(inputString)
                }

            // The arguments are positional and must follow the constructor's parameter order
            // exactly. getSaleListResponse and getSaleListRetryResponse share a type, so swapping
            // them would still compile while reversing first and retry behaviour.
            // LOLaUserAuthorizationRepositoryImpl is the AuthService passed to the interceptor on
            // refresh.
            return ServerMockApi(
                application,
                LOLaUserAuthorizationRepositoryImpl,
                getContentsObtainActualResponse,
                getBookShelfResponse,
                setCoreApiResponse,
                getDownloadContentsSrvcDrmidResponse,
                getReadEndPageResponse,
                getReadEndPageArrayResponse,
                getBookMarkResponse,
                getUserSubscriptionServiceResponse,
                getPurchasedHistoryResponse,
                getUnlimitedResultResponse,
                getCoreTokenAutoLoginResponse,
                getRegistTerminalDrmidResponse,
                getReleaseTerminalDrmidResponse,
                getTerminalListDrmidAplResponse,
                setReleaseTerminalOverlapDrmid,
                getUserAttributeResponse,
                getHighlightResponse,
                getStarInfoResponse,
                getCartInfoResponse,
                getFollowCollectionResponse,
                getTimelineResponse,
                getHiddenBookResponse,
                getPurchaseUnlimitedHistoryResponse,
                getSaleListResponse,
                getSaleListRetryResponse,
                getNewPublicationListResponse,
                getBookShelfListResponse,
                setNonBillingItem,
                getBookShelfDetailResponse,
                setNoticeDeviceResponse,
                getReadStatusResponse,
                getReadStatusArrayResponse,
                getBookInfoResponse,
                getCollectionAidResponse,
                getRankingResponse,
                getSameAuthorResponse,
                getCollectionResponse,
                getRecommendResponse,
                getSearchResponse
            )
        }

        // Reports true only when the mock folder exists and lists at least one entry. Any entry
        // counts, even one that initFromMock never reads, so true does not mean every field will
        // load. A null listing counts as false.
        fun isMockResponseSaved(context: Context): Boolean {
            val mockDir = File(ContextCompat.getCodeCacheDir(context), MOCK_DIR)
            // && short-circuits, so listFiles is only called on an existing folder. The elvis
            // turns a null listing into false.
            return mockDir.exists() && mockDir.listFiles()?.isNotEmpty() ?: false
        }
    }
}
