/*
 * Declares the Retrofit endpoints used by the bookstore data layer. Retrofit turns each method
 * into an HTTP request whose relative path is the caller's scriptName, resolved against the base
 * URL of the Retrofit instance that builds the interface. Most POST methods send a RequestBody and
 * a header map that the caller builds for each call. GET methods send a query map instead, and the
 * three opo methods POST query parameters with no body. Every call returns a cold RxJava 3 Single,
 * so no request leaves until something subscribes, and each new subscription sends the request
 * again. Responses go through that instance's converter into the typed response classes, except
 * for the two getGeneralResponse overloads, which return the raw body.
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

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import io.reactivex.rxjava3.core.Single

import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * Retrofit builds the implementation by reflecting over these annotations. Because the path,
 * headers and body all arrive as arguments, the code does not tie a method to a fixed endpoint.
 * The Retrofit instance fixes only the host and the converters.
 */
interface RetrofitServerInterface {

    /**
     * The {script_name} placeholder is filled with scriptName. With a base URL ending in "/api/"
     * and scriptName "abc", the request goes to ".../api/abc". JvmSuppressWildcards keeps the
     * generic parameter types in the Java signature free of wildcards, because Retrofit rejects
     * wildcard types when it reads parameter types by reflection.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getCoreToken(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetCoreTokenResponse>

    /**
     * The body is sent exactly as the caller built it, content type included. Nothing in this
     * interface serialises objects, so the caller must assemble the payload.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getBookShelf(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetBookShelfResponse>

    /**
     * Many set methods share SetCoreApiResponse as their result type, so one result-handling path
     * can serve all of them.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setBookShelf(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetCoreApiResponse>

    /**
     * A non-2xx status reaches the subscriber as an error (an HttpException from the RxJava call
     * adapter), not as a GetBookMarkResponse. Every subscriber therefore needs onError handling.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getBookMark(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetBookMarkResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setBookMark(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetCoreApiResponse>

    /**
     * This and getReadStatusArray are separate requests with separate response types. Which
     * endpoint is actually hit depends only on the scriptName and body the caller passes.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getReadStatus(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetReadStatusResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getReadEndPage(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetReadEndPageResponse>

    /**
     * No method is bound to one script, so a wrong scriptName still compiles and is still sent.
     * The reply is then parsed as SetCoreApiResponse whatever the server returned, and a
     * conversion failure surfaces as an error on the Single.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setReadEndPage(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetCoreApiResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getReadStatusArray(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetReadStatusArrayResponse>

    /**
     * This is the array counterpart of getReadEndPage. Each call is one request, so fetching many
     * items through the single-item method would cost one round trip per item.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getReadEndPageArray(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetReadEndPageArrayResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setHighlight(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetCoreApiResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getHighlight(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetHighlightResponse>

    /**
     * The response type is specific to this endpoint and is not shared with the set methods.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getTerminalListDrmidApl(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetTerminalListDrmidAplResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setStarInfo(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetCoreApiResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getStarInfo(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetStarInfoResponse>

    /**
     * This returns the shared SetCoreApiResponse, while setReleaseTerminalOverlapDrmid below
     * parses its reply into its own type. Callers must handle the two results differently.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setReleaseTerminal(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetCoreApiResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setReleaseTerminalOverlapDrmid(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetReleaseTerminalOverlapDrmid>

    /**
     * Writes and reads for hidden books are separate endpoints. A set followed by a get only shows
     * the change if the caller subscribes to the get after the set's Single succeeds, because the
     * two Singles are not ordered by anything here.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setHiddenBook(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetCoreApiResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getHiddenBook(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetHiddenBookResponse>

    /**
     * The list, detail and base book shelf endpoints each have their own get and set pair, and
     * each pair goes through the same scriptName and body mechanism.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getBookShelfList(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetBookShelfListResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setBookShelfList(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetCoreApiResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getBookShelfDetail(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetBookShelfDetailResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setBookShelfDetail(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetCoreApiResponse>

    /**
     * This returns its own SetNoticeDeviceResponse rather than the shared SetCoreApiResponse.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setNoticeDevice(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetNoticeDeviceResponse>

    /**
     * This is the only method without a header map. Its request carries just the headers the
     * OkHttp client or its interceptors add, plus the body's content type.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setDeviceLog(@Path("script_name") scriptName: String, @Body body: RequestBody): Single<SetCoreApiResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setContentsPlayHistory(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetCoreApiResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getCartInfo(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetCartInfoResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setCartInfo(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetCoreApiResponse>

    /**
     * Each map entry becomes one URL-encoded query parameter. For example, options {"q"="ab",
     * "n"="5"} yields scriptName?q=ab&n=5, and an empty map adds no query string. HashMap
     * iteration order is unspecified, so the parameter order in the URL may vary.
     */
    @GET("{script_name}")
    @JvmSuppressWildcards
    fun getSuggestResponse(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @QueryMap options: HashMap<String, String>): Single<GetSuggestResponse>

    /**
     * The template ends in a slash, so scriptName "abc" becomes the path "abc/". The other GET
     * methods using "{script_name}/" behave the same way, while getSuggestResponse and
     * getGeneralResponse add no slash.
     */
    @GET("{script_name}/")
    @JvmSuppressWildcards
    fun getKdrBookInfo(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @QueryMap options: HashMap<String, String>): Single<GetKdrBookInfoResponse>

    /**
     * This returns the raw OkHttp ResponseBody with no conversion, so the caller must read and
     * close it. The POST overload further down differs only in taking a RequestBody instead of a
     * query map, and Kotlin picks between the two by that third argument's type.
     */
    @GET("{script_name}")
    @JvmSuppressWildcards
    fun getGeneralResponse(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @QueryMap options: HashMap<String, String>): Single<ResponseBody>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getUserAttribute(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetUserAttributeResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setUserAttribute(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetCoreApiResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getPurchasedHistory(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetPurchasedHistoryResponse>

    /**
     * This POSTs a body even though its name reads like a query. HTTP method and path come only
     * from the annotations, so the server sees whatever they specify.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getPointResponse(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetPointResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getPurchaseUnlimitedHistory(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetPurchaseUnlimitedHistoryResponse>

    /**
     * Like every POST method here, this sends the header map entries as request headers, in
     * addition to any headers added by the client.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getUnlimitedResult(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetUnlimitedResultResponse>

    /**
     * Query parameters from the map are added first, then each list is expanded into one repeated
     * parameter per element, in declaration order. For example, category ["a","b"] adds
     * ext.category=a&ext.category=b. An empty list adds nothing for that key, so an unfiltered
     * call can pass empty lists.
     */
    @GET("{script_name}")
    @JvmSuppressWildcards
    fun getRecommend(
        @Path("script_name") scriptName: String,
        @HeaderMap header: HashMap<String, String>,
        @QueryMap options: HashMap<String, String>,
        @Query("ext.category") category: List<String>,
        @Query("ext.exc_category") excCategory: List<String>,
        @Query("ext.class_tag_ids") classTagIds: List<String>,
        @Query("ext.exclude_class_tag_ids") excClassTagIds: List<String>
    ): Single<GetRecommendResponse>

    /**
     * This takes the same shape as getKdrBookInfo but is parsed into GetBookInfoResponse. The two
     * differ only by the scriptName given and the converter's target type.
     */
    @GET("{script_name}/")
    @JvmSuppressWildcards
    fun getBookInfo(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @QueryMap options: HashMap<String, String>): Single<GetBookInfoResponse>

    @GET("{script_name}/")
    @JvmSuppressWildcards
    fun getCollection(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @QueryMap options: HashMap<String, String>): Single<GetCollectionResponse>

    @GET("{script_name}/")
    @JvmSuppressWildcards
    fun getCollectionAid(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @QueryMap options: HashMap<String, String>): Single<GetCollectionAidResponse>

    /**
     * The query map carries all request options here. No typed query parameters exist, so keys and
     * values are strings the caller must spell correctly.
     */
    @GET("{script_name}/")
    @JvmSuppressWildcards
    fun getRanking(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @QueryMap options: HashMap<String, String>): Single<GetRankingResponse>

    @GET("{script_name}/")
    @JvmSuppressWildcards
    fun getSameAuthor(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @QueryMap options: HashMap<String, String>): Single<GetSameAuthorResponse>

    @GET("{script_name}/")
    @JvmSuppressWildcards
    fun getTopDisplayItem(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @QueryMap options: HashMap<String, String>): Single<GetTopDisplayItemResponse>

    @GET("{script_name}/")
    @JvmSuppressWildcards
    fun getBpasSortTagCategory(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @QueryMap options: HashMap<String, String>): Single<GetBpasSortTagCategoryResponse>

    /**
     * This is a POST without a Body parameter, so Retrofit sends an empty request body and all
     * data travels in the URL query string built from options. These three opo methods lack
     * JvmSuppressWildcards, which leaves their Java signatures as Kotlin emits them.
     */
    @POST("{script_name}")
    fun opoClickThrough(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @QueryMap options: HashMap<String, String>): Single<OpoClickThroughReportResponse>

    @POST("{script_name}")
    fun opoPushResultReport(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @QueryMap options: HashMap<String, String>): Single<OpoPushResultReportResponse>

    @POST("{script_name}")
    fun opoAppPermission(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @QueryMap options: HashMap<String, String>): Single<OpoAppPermissionResponse>

    /**
     * This returns SetCoreApiResponse, while getRegistTerminalDrmid further down is a separate
     * endpoint with its own response type.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setRegistTerminal(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetCoreApiResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setFollowCollection(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetCoreApiResponse>

    /**
     * The follow state read here is only as current as the last setFollowCollection whose Single
     * has completed, since each call is an independent request.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getFollowCollection(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetFollowCollectionResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getNewPublicationList(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetNewPublicationListResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getUserSubscriptionService(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetUserSubscriptionServiceResponse>

    /**
     * This is the POST overload of getGeneralResponse. It returns the unconverted ResponseBody,
     * which the caller must consume and close so the underlying connection can be released.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getGeneralResponse(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<ResponseBody>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setDownloadContentsSrvc(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetCoreApiResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getDownloadContentsSrvcDrmid(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetDownloadContentsSrvcDrmidResponse>

    /**
     * Search is sent as a POST body here, while getSuggestResponse sends its input as GET query
     * parameters, so callers build the two requests differently.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getSearchResponse(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetSearchResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getRegistTerminalDrmid(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetRegistTerminalDrmidResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getReleaseTerminalDrmid(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetReleaseTerminalDrmidResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getContentsObtainActual(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetContentsObtainActualResponse>

    /**
     * SetNonBillingItem is the parsed response type, not a request payload, even though its name
     * lacks the Response suffix.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setNonBillingItem(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetNonBillingItem>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getSaleList(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetSaleListResponse>

    @POST("{script_name}")
    @JvmSuppressWildcards
    fun setNoticeApproval(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<SetCoreApiResponse>

    /**
     * This is the last endpoint. Like the others it has no default arguments, so callers must
     * supply the path, headers and body on every call.
     */
    @POST("{script_name}")
    @JvmSuppressWildcards
    fun getTimeline(@Path("script_name") scriptName: String, @HeaderMap header: HashMap<String, String>, @Body body: RequestBody): Single<GetTimelineResponse>
}
