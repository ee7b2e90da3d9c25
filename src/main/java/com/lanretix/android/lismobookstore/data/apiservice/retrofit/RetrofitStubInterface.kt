/*
 * Declares the Retrofit service through which the app makes every server call as an HTTP GET whose
 * relative URL is one path segment taken from the caller, with all request data carried in a
 * header map. The methods differ only in name and in the type the reply body is converted to, so
 * the server script that runs is chosen by the scriptName argument, not by the method. Retrofit
 * generates the implementation, and each returned Single sends its request only when subscribed,
 * then emits the converted body or an error. Callers must pair each script name with the method
 * whose reply type matches that script's output.
 */
package com.lanretix.android.lismobookstore.data.apiservice.retrofit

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
import com.lanretix.android.lismobookstore.data.apiservice.response.OpoAppPermissionResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.OpoClickThroughReportResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.OpoPushResultReportResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetNonBillingItem
import com.lanretix.android.lismobookstore.data.apiservice.response.SetNoticeDeviceResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetReleaseTerminalOverlapDrmid

import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path

import java.util.HashMap

import io.reactivex.rxjava3.core.Single

import okhttp3.ResponseBody

/**
 * retrofit-stub api interface
 */
interface RetrofitStubInterface {

    /**
     * Like every method here, this has no body and no query parameter, so any data the write needs
     * must travel in the header map; the reply is converted to SetCoreApiResponse, the type shared
     * by most set-style calls.
     */
    @GET("{script_name}")
    fun setBookMark(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    /**
     * The URL comes from putting scriptName into "{script_name}" and resolving it against the
     * Retrofit base URL, so a base path ending in "api/" and a scriptName of "x" produce a request
     * for "api/x".
     */
    @GET("{script_name}")
    fun setReadEndPage(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    @GET("{script_name}")
    fun setHighlight(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    /**
     * An empty header map is allowed and adds no headers. A null key or value makes Retrofit fail
     * with IllegalArgumentException while it builds the request, which reaches the caller through
     * the Single's error path.
     */
    @GET("{script_name}")
    fun setHiddenBook(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    /**
     * This is one of the few set calls that does not use SetCoreApiResponse. With the same
     * scriptName and headers, setBookMark would send an identical request and only parse the reply
     * into a different type.
     */
    @GET("{script_name}")
    fun setNonBillingItem(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetNonBillingItem>

    /**
     * Nothing is sent until the Single is subscribed, and each new subscription issues a fresh
     * request, so subscribing twice fetches book info twice.
     */
    @GET("{script_name}")
    fun getBookInfo(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetBookInfoResponse>

    /**
     * The declared type is the body rather than Response<T>, so a non-2xx status ends the Single
     * with an HttpException instead of emitting a GetBookMarkResponse, and the caller never sees
     * the status code on success.
     */
    @GET("{script_name}")
    fun getBookMark(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetBookMarkResponse>

    /**
     * getBookShelf, getBookShelfList and getBookShelfDetail send the same kind of request; only
     * the conversion target differs, so the script name chosen by the caller must match the type
     * expected here.
     */
    @GET("{script_name}")
    fun getBookShelf(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetBookShelfResponse>

    /**
     * Read half of a pair with setCartInfo further down: this read has its own reply type, while
     * the write reuses SetCoreApiResponse.
     */
    @GET("{script_name}")
    fun getCartInfo(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetCartInfoResponse>

    /**
     * This and getReadEndPage below differ only in reply type, so the caller decides which of the
     * two reply shapes it asks for by the script it names.
     */
    @GET("{script_name}")
    fun getReadEndPageArray(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetReadEndPageArrayResponse>

    @GET("{script_name}")
    fun getReadEndPage(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetReadEndPageResponse>

    /**
     * getRegistTerminalDrmid, getReleaseTerminalDrmid and getTerminalListDrmidApl each convert to
     * their own reply type, whereas setRegistTerminal and setReleaseTerminal below reuse
     * SetCoreApiResponse.
     */
    @GET("{script_name}")
    fun getRegistTerminalDrmid(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetRegistTerminalDrmidResponse>

    @GET("{script_name}")
    fun getReleaseTerminalDrmid(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetReleaseTerminalDrmidResponse>

    @GET("{script_name}")
    fun getTerminalListDrmidApl(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetTerminalListDrmidAplResponse>

    @GET("{script_name}")
    fun getContentsObtainActual(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetContentsObtainActualResponse>

    /**
     * As with every call, the type the reply is converted to is fixed here, but the endpoint is
     * not, so a wrong scriptName still sends a request and fails only in conversion or in the
     * fields the caller reads.
     */
    @GET("{script_name}")
    fun getCoreToken(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetCoreTokenResponse>

    @GET("{script_name}")
    fun getHiddenBook(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetHiddenBookResponse>

    @GET("{script_name}")
    fun getHighlight(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetHighlightResponse>

    @GET("{script_name}")
    fun getReadStatus(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetReadStatusResponse>

    @GET("{script_name}")
    fun getReadStatusArray(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetReadStatusArrayResponse>

    /**
     * getPurchasedHistory and getPurchaseUnlimitedHistory further down have separate reply types;
     * swapping them gives no compile error, because both take the same two parameters.
     */
    @GET("{script_name}")
    fun getPurchasedHistory(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetPurchasedHistoryResponse>

    @GET("{script_name}")
    fun getCollection(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetCollectionResponse>

    @GET("{script_name}")
    fun getCollectionAid(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetCollectionAidResponse>

    /**
     * Paired with setStarInfo below: this read has a dedicated type, and the write returns the
     * shared SetCoreApiResponse.
     */
    @GET("{script_name}")
    fun getStarInfo(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetStarInfoResponse>

    @GET("{script_name}")
    fun setStarInfo(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    /**
     * Unlike setNoticeDevice near the end, which has its own reply type, this call shares
     * SetCoreApiResponse with the other generic writes.
     */
    @GET("{script_name}")
    fun setNoticeApproval(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    @GET("{script_name}")
    fun setRegistTerminal(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    @GET("{script_name}")
    fun setReleaseTerminal(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    /**
     * The reply type lacks the Response suffix, as SetNonBillingItem does; the converter fills
     * whatever fields that class declares, whatever it is named.
     */
    @GET("{script_name}")
    fun setReleaseTerminalOverlapDrmid(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetReleaseTerminalOverlapDrmid>

    @GET("{script_name}")
    fun setDownloadContentsSrvc(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    /**
     * Read counterpart of setDownloadContentsSrvc above, with its own reply type instead of the
     * shared one.
     */
    @GET("{script_name}")
    fun getDownloadContentsSrvcDrmid(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetDownloadContentsSrvcDrmidResponse>

    /**
     * opoAppPermission, opoPushResultReport and opoClickThrough each convert to a separate type;
     * each reply type shares its method's prefix.
     */
    @GET("{script_name}")
    fun opoAppPermission(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<OpoAppPermissionResponse>

    @GET("{script_name}")
    fun getBookShelfList(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetBookShelfListResponse>

    @GET("{script_name}")
    fun opoPushResultReport(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<OpoPushResultReportResponse>

    @GET("{script_name}")
    fun setCartInfo(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    @GET("{script_name}")
    fun setBookShelf(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    /**
     * This write still goes out as GET with its data only in headers, the same as the reads, so
     * nothing at the HTTP level separates it from a query.
     */
    @GET("{script_name}")
    fun setContentsPlayHistory(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    @GET("{script_name}")
    fun getSameAuthor(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetSameAuthorResponse>

    /**
     * Sits between getSameAuthor and getUnlimitedResult; like all of them its call is determined
     * wholly by the two arguments, so adding or removing one of these methods changes no request
     * another method sends.
     */
    @GET("{script_name}")
    fun getKdrBookInfo(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetKdrBookInfoResponse>

    @GET("{script_name}")
    fun getUnlimitedResult(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetUnlimitedResultResponse>

    @GET("{script_name}")
    fun getPurchaseUnlimitedHistory(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetPurchaseUnlimitedHistoryResponse>

    @GET("{script_name}")
    fun getBpasSortTagCategory(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetBpasSortTagCategoryResponse>

    @GET("{script_name}")
    fun getSearchResponse(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetSearchResponse>

    @GET("{script_name}")
    fun getRanking(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetRankingResponse>

    @GET("{script_name}")
    fun getNewPublicationList(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetNewPublicationListResponse>

    @GET("{script_name}")
    fun getTopDisplayItem(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetTopDisplayItemResponse>

    @GET("{script_name}")
    fun getRecommend(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetRecommendResponse>

    @GET("{script_name}")
    fun getSaleList(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetSaleListResponse>

    /**
     * Same constraint as getSearchResponse: input typed by the user reaches the server only as
     * header values, which must not be null.
     */
    @GET("{script_name}")
    fun getSuggestResponse(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetSuggestResponse>

    /**
     * This is the only method whose reply type is ResponseBody rather than one of the named response
     * classes. Keep it paired with scripts whose replies fit that type.
     */
    @GET("{script_name}")
    fun getGeneralResponse(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<ResponseBody>

    /**
     * Write counterpart of getBookShelfList, converted to the shared SetCoreApiResponse rather
     * than a list-specific type.
     */
    @GET("{script_name}")
    fun setBookShelfList(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    @GET("{script_name}")
    fun getBookShelfDetail(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetBookShelfDetailResponse>

    /**
     * Write counterpart of getBookShelfDetail, returning the shared type; the detail read above is
     * the one that yields GetBookShelfDetailResponse.
     */
    @GET("{script_name}")
    fun setBookShelfDetail(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    /**
     * The method name drops the Report suffix its reply type OpoClickThroughReportResponse
     * carries; callers search by method name, so keep both names in mind when tracing it.
     */
    @GET("{script_name}")
    fun opoClickThrough(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<OpoClickThroughReportResponse>

    /**
     * Read and write pair with setFollowCollection below, in the same get/set pattern as the
     * collection and star-info calls.
     */
    @GET("{script_name}")
    fun getFollowCollection(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetFollowCollectionResponse>

    @GET("{script_name}")
    fun setFollowCollection(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    /**
     * Another generic write; whatever is logged must fit in header values, which are single-line
     * strings.
     */
    @GET("{script_name}")
    fun setDeviceLog(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    @GET("{script_name}")
    fun getTimeline(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetTimelineResponse>

    /**
     * One of the set calls that converts to its own reply type rather than SetCoreApiResponse.
     */
    @GET("{script_name}")
    fun setNoticeDevice(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetNoticeDeviceResponse>

    /**
     * Paired with setUserAttribute below; the read returns GetUserAttributeResponse and the write
     * returns the shared type.
     */
    @GET("{script_name}")
    fun getUserAttribute(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetUserAttributeResponse>

    @GET("{script_name}")
    fun setUserAttribute(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<SetCoreApiResponse>

    /**
     * The parameter type is HashMap, not Map, so callers must pass a HashMap or a subclass such as
     * LinkedHashMap; a read-only map from mapOf does not compile here.
     */
    @GET("{script_name}")
    fun getUserSubscriptionService(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetUserSubscriptionServiceResponse>

    @GET("{script_name}")
    fun getPointResponse(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>
    ) : Single<GetPointResponse>
}
