/*
 * Implements BookStoreApi, plus a few extra public calls, by turning each call into one RxJava
 * Single or Completable. A core-server method passes the caller's token through waitCoreToken.
 * Inside flatMap it then invokes a new request object built from the method's arguments, its
 * script name, an interface version and a blank response of its own type. A product or search
 * method instead fills a query map or form body, logs the call, and hands a request object to
 * sendErrorFirebaseSingle, which reports failures before the Single reaches the caller.
 * addReplaceResultCode and its product twin write a numeric result code into that blank response
 * when the call errors. State shared across calls sits in compositeDisposable and in the
 * companion's Retrofit clients, which every instance of the class sees.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.repository.BookStoreApi
import app.repository.PerformanceTracer
import app.repository.ServerUriProvider
import app.util.LogUtils
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity
import com.lanretix.android.lismobookstore.data.apiservice.response.CoreApiResponse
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
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetCoreApiResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetNonBillingItem
import com.lanretix.android.lismobookstore.data.apiservice.response.SetNoticeDeviceResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.SetReleaseTerminalOverlapDrmid
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.CoreApiInterceptor
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.RetrofitBaseService
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.RetrofitServerInterface
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.LOLaUserAuthorizationRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.squareup.moshi.JsonEncodingException
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import java.io.EOFException
import java.io.File
import java.net.SocketTimeoutException
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * BookStoreApi through the bookstore server: the core server (member, shelf, reading and
 * licence calls, authenticated by the core token), the product server (item, collection and
 * ranking data) and the search/recommend server.
 *
 * Each core call first waits for a running core-token refresh to end (waitCoreToken), then hands
 * the token to its request function in this package, which builds the form body, the
 * CoreApiInterceptor bound to that token and the Retrofit call. The base URLs come from the
 * ServerUriProvider given here (UriRepositoryImpl in the app); the script name of each call is
 * the last part of its path.
 *
 * Failures of a call come back as its error response with the result code set (1 timeout,
 * 6 unreadable JSON, 2 any other failure), not as an error of the Single.
 */
class ServerApiRepositoryImpl(
    val context: Context,
    private val performanceMonitoringRepository: PerformanceTracer,
    uriRepository: ServerUriProvider,
    productName: String,
    osVersion: String
) : RetrofitBaseService(
    uriRepository,
    STORE_TYPE,
    productName,
    readAplVersion(context),
    osVersion
), BookStoreApi {

    /**
     * Disposed by CoreTokenWaitTick when the token is there. Each wait of waitCoreToken
     * keeps its own polling, which ends with its emitter.
     */
    var compositeDisposable = CompositeDisposable()

    //region building blocks used by the request functions of this package

    fun buildRetrofitForCore(
        interfaceVersion: String,
        timeout: Long,
        coreApiInterceptorList: List<Interceptor>? = null
    ): RetrofitServerInterface =
        getRetrofitForCore(interfaceVersion, timeout, coreApiInterceptorList)
            .create(RetrofitServerInterface::class.java)

    /**
     * Builds a Retrofit proxy of RetrofitServerInterface for the product server. The proxy is
     * rooted at the given directory (DIRECTORY_FRONT or DIRECTORY_CORE in this class) and uses the
     * given timeout. A new proxy is made on every call, so callers that want reuse must keep it
     * themselves, as getBookInfo and getCollectionAid do through the companion fields.
     */
    fun buildRetrofitForProduct(directory: String, timeout: Long): RetrofitServerInterface =
        getRetrofitForProduct(directory, timeout).create(RetrofitServerInterface::class.java)

    /**
     * Same proxy building for the Bef server, where the caller also chooses the converter through
     * converterType. None of the methods shown here call it; it is public so request functions
     * elsewhere in this package can use it.
     */
    fun buildRetrofitForBef(timeout: Long, converterType: ConverterType): RetrofitServerInterface =
        getRetrofitForBef(timeout, converterType).create(RetrofitServerInterface::class.java)

    /**
     * Proxy rooted at an arbitrary base URL. getBinaryFile and getServerAppVersion use it with the
     * base part returned by ApiServiceEntity.getBaseUrlAndScript, and send the script part as the
     * path of getGeneralResponse.
     */
    fun buildRetrofitForGeneral(baseUrl: String, timeout: Long): RetrofitServerInterface =
        getRetrofitForGeneral(baseUrl, timeout).create(RetrofitServerInterface::class.java)

    /**
     * The interceptor that refreshes an expired core token and resends the call once with the new
     * token. One instance serves one call: its client, its error report and its result code.
     */
    fun createCoreApiInterceptor(
        coreToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): CoreApiInterceptor = CoreApiInterceptor(
        context,
        coreToken,
        this,
        LOLaUserAuthorizationRepositoryImpl,
        PreferenceRepositoryImpl,
        firebaseParam
    )

    /**
     * Called before each request is sent, so the log shows the attempt even when the Single is
     * never subscribed or fails at once.
     */
    fun putApiLog(scriptName: String, timeout: Long) {
        // With getCoreToken this writes "ServerApiRepositoryImpl : call getCoreToken (timeout
        // Ns)", where N is the timeout value passed in; the "s" suffix is text only and no unit
        // conversion happens.
        LogUtils.logMessage("ServerApiRepositoryImpl : call $scriptName (timeout ${timeout}s)")
    }

    /**
     * Copies the interceptor's replacement code onto the response. A failed call becomes
     * retErrorResponse with result and replaceResultCode set to 1 (timeout), 6 (unreadable JSON)
     * or 2 (anything else).
     */
    fun <T : CoreApiResponse> addReplaceResultCode(
        repositoryResult: Single<T>,
        coreInterceptor: CoreApiInterceptor,
        retErrorResponse: T
    ): Single<T> {
        // One function object per call binds the interceptor of that call. When the response
        // arrives, the function can read what the interceptor recorded during the request, such as
        // a refreshed token or a replacement code.
        val replaceResultCode = AddReplaceResultCodeFunction(coreInterceptor)
        // The function's Single is used only for its completion or error. map discards its value
        // and re-emits the original response, so the caller always receives the server's object on
        // success. An error raised inside the function falls through to onErrorReturn just like a
        // network error.
        return repositoryResult.flatMap { response ->
            Single.wrap(replaceResultCode(response)).map { response }
        }.onErrorReturn { error ->
            val code = errorResultCode(error)
            // The code is stored as text in result and as an Int in replaceResultCode. For
            // example, a SocketTimeoutException gives result "1" and replaceResultCode 1, and an
            // EOFException from an empty body gives "6" and 6.
            retErrorResponse.result = code.toString()
            // Writing the code into replaceResultCode as well lets callers that read only the
            // replacement code see failures too. The object is mutated in place, so each call must
            // pass its own fresh instance.
            retErrorResponse.replaceResultCode = code
            // The same instance the caller passed in comes back as a successful emission. After
            // this point the Single never signals onError for this call.
            retErrorResponse
        }
    }

    /**
     * Same error folding for the product server's responses, which have no replacement code.
     */
    fun <T : ProductApiResponse> addReplaceResultCodeForProduct(
        repositoryResult: Single<T>,
        retErrorResponse: T
    ): Single<T> {
        // The product variant runs its response check the same way and keeps the original
        // response. Since product responses have no replacement field, only result is set on
        // failure.
        return repositoryResult.flatMap { response ->
            Single.wrap(AddReplaceResultCodeForProductFunction(response)).map { response }
        }.onErrorReturn { error ->
            retErrorResponse.result = errorResultCode(error).toString()
            // For example, an HTTP error wrapped by Retrofit is neither a timeout nor a JSON
            // fault, so result becomes "2".
            retErrorResponse
        }
    }

    /**
     * Runs executeCall and reports a failed response or an error as an error event with checkPoint
     * (the API code) and the posted data.
     */
    fun <T : Any> sendErrorFirebaseSingle(
        firebaseParam: FirebaseEventParameterRepositoryImpl,
        checkPoint: Int,
        requestBody: RequestBody,
        coreInterceptor: CoreApiInterceptor?,
        executeCall: () -> Single<T>
    ): Single<T> {
        // Both reporters get the same checkPoint and requestBody. A report therefore names the API
        // code and the posted data whichever path the call ends on. coreInterceptor is null for
        // every call made from this class.
        val onResponse = SendErrorFirebaseSingleResponseFunction(firebaseParam, this, checkPoint, coreInterceptor, requestBody)
        // The error reporter only fires for errors that reach this point. Call chains that already
        // applied onErrorReturn, as requestCoreToken does, deliver their failures to the response
        // reporter instead.
        val onError = SendErrorFirebaseSingleErrorFunction(firebaseParam, this, checkPoint, coreInterceptor, requestBody)
        // executeCall runs right here, while the Single is being assembled, not on subscribe.
        // Anything it does eagerly therefore happens even if nobody subscribes, such as building a
        // Retrofit client in getKdrBookInfo's lambda. The do-hooks only observe, and leave the
        // value and the error unchanged.
        return executeCall()
            .doOnSuccess { onResponse(it) }
            .doOnError { onError(it) }
    }

    /**
     * Emits the core token to send. While the application refreshes the token, it polls every
     * 50 ms and emits the refreshed one; otherwise it emits coreToken as given.
     */
    fun waitCoreToken(coreToken: String): Single<String> {
        // A safe cast, so a context whose application is not GarranoApplication (a test context,
        // for example) simply skips the wait.
        val application = context.applicationContext as? GarranoApplication
        // The refresh flag is read once, at the moment waitCoreToken is called, not at
        // subscription. A refresh that starts later is not waited for by this Single.
        if (application == null || !application.isRefreshCoreTokenStatusProcessing()) {
            // No refresh is running, so the caller's token goes out unchanged, even if it is an
            // empty string.
            return Single.just(coreToken)
        }
        // During a refresh, the token emitted is the application's current token at the first tick
        // after the refresh ends, not the argument. For example, if the refresh ends 120 ms after
        // subscription, the tick at 150 ms emits the new token and the caller's stale value is
        // dropped.
        return Single.create { emitter ->
            val disposables = CompositeDisposable()
            // Registering the container before the timer is added means a downstream dispose, or
            // the onSuccess in CoreTokenWaitTick, disposes the container and stops the timer. If
            // the emitter is already disposed, the later add disposes the timer subscription at
            // once.
            emitter.setDisposable(disposables)
            // Observable.interval ticks on RxJava's computation scheduler by default, so the
            // emitted token, and the flatMap that sends the request, continue on that thread.
            // Errors from the tick handler are only logged by CoreTokenWaitErrorLogger, which
            // means the Single then never emits.
            disposables.add(
                Observable.interval(50, TimeUnit.MILLISECONDS)
                    .subscribe(CoreTokenWaitTick(this, emitter), CoreTokenWaitErrorLogger)
            )
        }
    }

    /**
     * Reads url as one file. The part after the last "/" is the script name.
     */
    fun getBinaryFile(url: String): Single<ResponseBody> {
        // The request starts when the Single is subscribed, because all the work sits inside the
        // create block.
        return Single.create { emitter ->
            val baseAndScript = ApiServiceEntity.getBaseUrlAndScript(url)
            // The URL must split into exactly two parts, a base and a script. A null result, or
            // any other size, ends the Single with an error before any request is made.
            if (null == baseAndScript || baseAndScript.size != 2) {
                // Unlike the API calls, this failure is a real onError and not a folded response,
                // so subscribers must handle it.
                emitter.onError(Throwable("Illegal url"))
            } else {
                // The request uses the plain CONNECT_TIMEOUT with an empty query map and runs on
                // the io scheduler. The body and any error are passed to the outer emitter by the
                // two function objects.
                buildRetrofitForGeneral(baseAndScript[0], ApiServiceEntity.CONNECT_TIMEOUT)
                    .getGeneralResponse(baseAndScript[1], header, HashMap<String, String>())
                    .subscribeOn(Schedulers.io())
                    .subscribe(GetBinaryFileSuccessFunction(emitter), GetBinaryFileErrorFunction(emitter))
            }
        }
    }

    /**
     * Maps a failure to the result code used by all error responses in this class. Order matters
     * only for readability here, because the three groups do not overlap. For example, a Moshi
     * JsonEncodingException gives 6, while any unlisted type, including an IOException other than
     * EOFException, falls to 2.
     */
    private fun errorResultCode(error: Throwable): Int = when (error) {
        is SocketTimeoutException -> 1
        is JsonEncodingException, is EOFException -> 6
        else -> 2
    }

    /**
     * The query of a GET call as the posted data of its error report.
     */
    private fun queryPostData(queryData: Map<String, String>): RequestBody =
        if (queryData.isEmpty()) "".toRequestBody() else getRequestBody(HashMap(queryData))

    //endregion

    //region core server: token

    override fun getCoreToken(
        auoneToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCoreTokenResponse> = requestCoreToken(auoneToken, false, firebaseParam)

    /**
     * Differs from getCoreToken only by the autoLogin flag passed to requestCoreToken. Both report
     * under the same API code.
     */
    override fun getCoreTokenAutoLogin(
        auoneToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCoreTokenResponse> = requestCoreToken(auoneToken, true, firebaseParam)

    /**
     * With autoLogin, an expired login found in the answer is renewed by CoreTokenApiInterceptor.
     */
    private fun requestCoreToken(
        auoneToken: String,
        autoLogin: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCoreTokenResponse> {
        // This request fetches the core token itself, so unlike the core calls below it does not
        // go through waitCoreToken.
        val scriptName = "getCoreToken"
        // The base body from RetrofitBaseService comes first, and auoneToken is appended after it,
        // so the posted pairs keep that order.
        val body = getCoreRequestBaseBody()
        body.add("auoneToken" to auoneToken)
        // The body is encoded once and reused. The request and the error report therefore post the
        // same bytes.
        val requestBody = getRequestBody(body)
        // Uses the token-specific timeout CONNECT_TIMEOUT_CORE_TOKEN rather than the general one.
        putApiLog(scriptName, ApiServiceEntity.CONNECT_TIMEOUT_CORE_TOKEN)
        // No CoreApiInterceptor is passed, since no core token exists yet to be refreshed.
        return sendErrorFirebaseSingle(firebaseParam, API_CODE_GET_CORE_TOKEN, requestBody, null) {
            // The request object is built and invoked at once inside executeCall. Its Single's
            // errors are replaced below, so the error reporter of sendErrorFirebaseSingle never
            // sees a failure from this call; the response reporter receives the folded response
            // instead.
            CoreTokenRequest(
                repository = this,
                interfaceVersion = VERSION_1,
                timeout = ApiServiceEntity.CONNECT_TIMEOUT_CORE_TOKEN,
                autoLogin = autoLogin,
                scriptName = scriptName,
                requestBody = requestBody
            )().onErrorReturn { error ->
                GetCoreTokenResponse().apply {
                    // Same code mapping as addReplaceResultCode, done inline because
                    // GetCoreTokenResponse is created fresh here rather than passed in.
                    val code = errorResultCode(error)
                    // A timeout, for example, yields a response whose result is "1", emitted as
                    // success.
                    result = code.toString()
                    // Both fields carry the same number, matching what addReplaceResultCode writes
                    // for the other core calls.
                    replaceResultCode = code
                }
            }
        }
    }

    //endregion

    //region core server: notices, timeline, sale

    override fun setNoticeDevice(
        coreToken: String,
        fcmToken: String,
        noticeDeviceId: String?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetNoticeDeviceResponse> = waitCoreToken(coreToken).flatMap { token ->
        SetNoticeDeviceTokenLambda(
            repository = this, fcmToken = fcmToken, noticeDeviceId = noticeDeviceId,
            firebaseParam = firebaseParam, scriptName = "setNoticeDevice", interfaceVersion = VERSION_1,
            retErrorResponse = SetNoticeDeviceResponse()
        )(token)
    }

    /**
     * Like every core call, the request object is constructed inside flatMap. It is therefore
     * built only after waitCoreToken emits, and again for each subscription.
     */
    override fun setNoticeApproval(
        coreToken: String,
        noticeDeviceId: String,
        noticeKind: ApiServiceEntity.NoticeKindFlag,
        approvalFlag: ApiServiceEntity.NoticeApprovalFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken).flatMap { token ->
        SetNoticeApprovalTokenLambda(
            repository = this, noticeDeviceId = noticeDeviceId, noticeKind = noticeKind,
            approvalFlag = approvalFlag, firebaseParam = firebaseParam, scriptName = "setNoticeApproval",
            interfaceVersion = VERSION_1, retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    /**
     * targetDateFrom is required while the other filters are nullable, and the request object
     * receives them unchanged. Any date formatting happens there.
     */
    override fun getTimeline(
        coreToken: String,
        targetDateFrom: Date,
        targetDateTo: Date?,
        eventType: ApiServiceEntity.EventType?,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTimelineResponse> = waitCoreToken(coreToken).flatMap { token ->
        GetTimelineLambda(
            repository = this, targetDateFrom = targetDateFrom, targetDateTo = targetDateTo,
            eventType = eventType, limitDataNum = limitDataNum, offset = offset,
            firebaseParam = firebaseParam, scriptName = "getTimeline", interfaceVersion = VERSION_1,
            retErrorResponse = GetTimelineResponse()
        )(token)
    }

    /**
     * The paging values limitDataNum and offset are passed through as nullable, leaving the
     * decision on omitted keys to the request object.
     */
    override fun getSaleList(
        coreToken: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSaleListResponse> = waitCoreToken(coreToken).flatMap { token ->
        SaleListCoreTokenFunction(
            repository = this, limitDataNum = limitDataNum, offset = offset,
            firebaseParam = firebaseParam, scriptName = "getSaleList", interfaceVersion = VERSION_1,
            retErrorResponse = GetSaleListResponse()
        )(token)
    }

    /**
     * Has no override, so it is not part of BookStoreApi. Callers must hold this class's type to
     * reach it.
     */
    fun getCartInfo(
        coreToken: String,
        categoryId: String?,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCartInfoResponse> = waitCoreToken(coreToken).flatMap { token ->
        CartInfoCoreTokenHandler(
            repository = this, categoryId = categoryId, limitDataNum = limitDataNum, offset = offset,
            firebaseParam = firebaseParam, scriptName = "getCartInfo", interfaceVersion = VERSION_1,
            retErrorResponse = GetCartInfoResponse()
        )(token)
    }

    /**
     * Also not declared in BookStoreApi. Note that scriptName and interfaceVersion are named
     * arguments, so their order here does not matter.
     */
    fun setCartInfo(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        aidList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken).flatMap { token ->
        SetCartInfoTokenLambda(
            repository = this, processClass = processClass, aidList = aidList,
            firebaseParam = firebaseParam, interfaceVersion = VERSION_1, scriptName = "setCartInfo",
            retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    /**
     * The request object of this call takes the repository as impl rather than repository; the
     * value passed is the same instance.
     */
    override fun getNewPublicationList(
        coreToken: String,
        categoryId: String?,
        genreId: String?,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetNewPublicationListResponse> = waitCoreToken(coreToken).flatMap { token ->
        NewPublicationListCall(
            impl = this, categoryId = categoryId, genreId = genreId, limitDataNum = limitDataNum,
            offset = offset, firebaseParam = firebaseParam, scriptName = "getNewPublicationList",
            interfaceVersion = VERSION_1, retErrorResponse = GetNewPublicationListResponse()
        )(token)
    }

    //endregion

    //region core server: shelves

    override fun getBookShelfList(
        coreToken: String,
        bookshelfId: String?,
        updateDate: Date?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookShelfListResponse> = waitCoreToken(coreToken).flatMap { token ->
        GetBookShelfListFunction(
            repository = this, bookshelfId = bookshelfId, updateDate = updateDate,
            firebaseParam = firebaseParam, interfaceVersion = VERSION_1, scriptName = "getBookShelfList",
            retErrorResponse = GetBookShelfListResponse()
        )(token)
    }

    /**
     * Uses ProcessClass2, unlike setBookShelfDetail below, which takes ProcessClass.
     */
    override fun setBookShelfList(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass2,
        requestData: List<ApiServiceEntity.ShelfListParameter>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken).flatMap { token ->
        SetBookShelfListTokenLambda(
            repository = this, processClass = processClass, requestData = requestData,
            firebaseParam = firebaseParam, interfaceVersion = VERSION_1, scriptName = "setBookShelfList",
            retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    /**
     * bookshelfId is required here, whereas getBookShelfList accepts null.
     */
    override fun getBookShelfDetail(
        coreToken: String,
        bookshelfId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookShelfDetailResponse> = waitCoreToken(coreToken).flatMap { token ->
        GetBookShelfDetailFunction(
            repository = this, bookshelfId = bookshelfId, firebaseParam = firebaseParam,
            interfaceVersion = VERSION_1, scriptName = "getBookShelfDetail",
            retErrorResponse = GetBookShelfDetailResponse()
        )(token)
    }

    /**
     * collectionList is passed as given. An empty list is not filtered out at this level.
     */
    override fun setBookShelfDetail(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        bookshelfId: String,
        collectionList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken).flatMap { token ->
        SetBookShelfDetailTokenLambda(
            repository = this, processClass = processClass, bookshelfId = bookshelfId,
            collectionList = collectionList, firebaseParam = firebaseParam, interfaceVersion = VERSION_1,
            scriptName = "setBookShelfDetail", retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    /**
     * Paged like the other list calls, with both paging values optional.
     */
    override fun getHiddenBook(
        coreToken: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetHiddenBookResponse> = waitCoreToken(coreToken).flatMap { token ->
        HiddenBookTokenRequest(
            repository = this, limitDataNum = limitDataNum, offset = offset, firebaseParam = firebaseParam,
            scriptName = "getHiddenBook", interfaceVersion = VERSION_1, retErrorResponse = GetHiddenBookResponse()
        )(token)
    }

    /**
     * This overload identifies the book by an AId value, and the overload below it by a
     * CollectionId. Both share the script name setHiddenBook but use different request objects.
     */
    override fun setHiddenBook(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        aid: AId,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken).flatMap { token ->
        HiddenBookFunction(
            repository = this, processClass = processClass, aid = aid, firebaseParam = firebaseParam,
            scriptName = "setHiddenBook", interfaceVersion = VERSION_1, retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    /**
     * Chosen by Kotlin overload resolution on the type of the third argument, so callers cannot
     * mix an aid and a collection id in one call.
     */
    override fun setHiddenBook(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        collectionId: CollectionId,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken).flatMap { token ->
        SetHiddenBookTokenLambda(
            repository = this, processClass = processClass, collectionId = collectionId,
            firebaseParam = firebaseParam, scriptName = "setHiddenBook", interfaceVersion = VERSION_1,
            retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    /**
     * setFollowCollection and getFollowCollection form a pair: this one changes the followed list
     * according to processClass, and the next reads it back.
     */
    override fun setFollowCollection(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        collectionList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken).flatMap { token ->
        FollowCollectionFunction(
            repository = this, processClass = processClass, collectionList = collectionList,
            firebaseParam = firebaseParam, scriptName = "setFollowCollection", interfaceVersion = VERSION_1,
            retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    /**
     * collectionList is optional here. Whether null means all collections is decided by the
     * request object.
     */
    override fun getFollowCollection(
        coreToken: String,
        limitDataNum: Int?,
        offset: Int?,
        collectionList: List<String>?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetFollowCollectionResponse> = waitCoreToken(coreToken).flatMap { token ->
        FollowCollectionTokenRequest(
            repository = this, limitDataNum = limitDataNum, offset = offset, collectionList = collectionList,
            firebaseParam = firebaseParam, scriptName = "getFollowCollection", interfaceVersion = VERSION_1,
            retErrorResponse = GetFollowCollectionResponse()
        )(token)
    }

    /**
     * Takes one collection id as a plain String, not a CollectionId.
     */
    override fun setStarInfo(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken).flatMap { token ->
        SetStarInfoTokenLambda(
            repository = this, processClass = processClass, collectionId = collectionId,
            firebaseParam = firebaseParam, scriptName = "setStarInfo", interfaceVersion = VERSION_1,
            retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    /**
     * Reads the star data for an optional list of collection ids, paged by limitDataNum and
     * offset.
     */
    override fun getStarInfo(
        coreToken: String,
        limitDataNum: Int?,
        offset: Int?,
        collectionIdList: List<String>?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetStarInfoResponse> = waitCoreToken(coreToken).flatMap { token ->
        StarInfoCoreTokenFunction(
            repository = this, limitDataNum = limitDataNum, offset = offset,
            collectionIdList = collectionIdList, firebaseParam = firebaseParam, scriptName = "getStarInfo",
            interfaceVersion = VERSION_1, retErrorResponse = GetStarInfoResponse()
        )(token)
    }

    //endregion

    //region core server: purchases and member

    override fun getPurchasedHistory(
        coreToken: String,
        sortOrder: ApiServiceEntity.SortOrder?,
        limitDataNum: Int?,
        offset: Int?,
        strDate: Date?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetPurchasedHistoryResponse> = waitCoreToken(coreToken).flatMap { token ->
        PurchasedHistoryCall(
            impl = this, sortOrder = sortOrder, limitDataNum = limitDataNum, offset = offset,
            strDate = strDate, firebaseParam = firebaseParam, scriptName = "getPurchasedHistory",
            interfaceVersion = VERSION_1, retErrorResponse = GetPurchasedHistoryResponse()
        )(token)
    }

    /**
     * Not part of BookStoreApi. All nine filters are nullable and forwarded unchanged to
     * PurchaseUnlimitedHistoryCall.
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
    ): Single<GetPurchaseUnlimitedHistoryResponse> = waitCoreToken(coreToken).flatMap { token ->
        PurchaseUnlimitedHistoryCall(
            impl = this, sort = sort, order = order, genreId = genreId, expiredFlg = expiredFlg,
            starBookshelfFlg = starBookshelfFlg, keyword = keyword, limitDataNum = limitDataNum,
            offset = offset, firebaseParam = firebaseParam, scriptName = "getPurchaseUnlimitedHistory",
            interfaceVersion = VERSION_1, retErrorResponse = GetPurchaseUnlimitedHistoryResponse()
        )(token)
    }

    /**
     * courseType is the only required filter, and the remaining paging and date values may be
     * null.
     */
    override fun getUnlimitedResult(
        coreToken: String,
        sortOrder: ApiServiceEntity.SortOrder?,
        limitDataNum: Int?,
        offset: Int?,
        strDate: Date?,
        courseType: ApiServiceEntity.CourseType,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetUnlimitedResultResponse> = waitCoreToken(coreToken).flatMap { token ->
        GetUnlimitedResultLambda(
            repository = this, sortOrder = sortOrder, limitDataNum = limitDataNum, offset = offset,
            strDate = strDate, courseType = courseType, firebaseParam = firebaseParam,
            scriptName = "getUnlimitedResult", interfaceVersion = VERSION_1,
            retErrorResponse = GetUnlimitedResultResponse()
        )(token)
    }

    /**
     * infoType selects which attribute is read. setUserAttribute below writes one with the same
     * selector.
     */
    override fun getUserAttribute(
        coreToken: String,
        infoType: ApiServiceEntity.UserInfoType,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetUserAttributeResponse> = waitCoreToken(coreToken).flatMap { token ->
        GetUserAttributeTokenFunction(
            repository = this, infoType = infoType, firebaseParam = firebaseParam,
            scriptName = "getUserAttribute", interfaceVersion = VERSION_1,
            retErrorResponse = GetUserAttributeResponse()
        )(token)
    }

    /**
     * userAttribute is sent as a single String value.
     */
    override fun setUserAttribute(
        coreToken: String,
        infoType: ApiServiceEntity.UserInfoType,
        userAttribute: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken).flatMap { token ->
        SetUserAttributeTokenLambda(
            repository = this, infoType = infoType, userAttribute = userAttribute,
            firebaseParam = firebaseParam, scriptName = "setUserAttribute", interfaceVersion = VERSION_1,
            retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    /**
     * magazineFlg is required, so the caller must state whether magazine subscriptions are meant.
     */
    override fun getUserSubscriptionService(
        coreToken: String,
        magazineFlg: ApiServiceEntity.MagazineFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetUserSubscriptionServiceResponse> = waitCoreToken(coreToken).flatMap { token ->
        GetUserSubscriptionServiceTokenFunction(
            repository = this, magazineFlg = magazineFlg, firebaseParam = firebaseParam,
            scriptName = "getUserSubscriptionService", interfaceVersion = VERSION_1,
            retErrorResponse = GetUserSubscriptionServiceResponse()
        )(token)
    }

    /**
     * Its response type is SetNonBillingItem rather than SetCoreApiResponse, so its blank error
     * response is of that type too.
     */
    override fun setNonBillingItem(
        coreToken: String,
        aid: String,
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetNonBillingItem> = waitCoreToken(coreToken).flatMap { token ->
        SetNonBillingItemTokenLambda(
            repository = this, aid = aid, collectionId = collectionId, firebaseParam = firebaseParam,
            scriptName = "setNonBillingItem", interfaceVersion = VERSION_1, retErrorResponse = SetNonBillingItem()
        )(token)
    }

    //endregion

    //region core server: books, download and terminals

    override fun getDownloadContentsSrvcDrmid(
        coreToken: String,
        aid: String,
        sampleFlag: ApiServiceEntity.SampleFlag,
        cdevid: String,
        magazineFlag: ApiServiceEntity.MagazineFlag,
        shouldDownloadTrace: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetDownloadContentsSrvcDrmidResponse> = waitCoreToken(coreToken).flatMap { token ->
        DownloadDrmidCoreTokenHandler(
            repository = this, aid = aid, sampleFlag = sampleFlag, cdevid = cdevid,
            magazineFlag = magazineFlag, firebaseParam = firebaseParam,
            scriptName = "getDownloadContentsSrvcDrmid", interfaceVersion = VERSION_3,
            retErrorResponse = GetDownloadContentsSrvcDrmidResponse()
        )(token)
    }

    /**
     * downloadResult is passed as a raw Int and is not checked here.
     */
    override fun setDownloadContentsSrvc(
        coreToken: String,
        aid: String,
        sampleFlag: ApiServiceEntity.SampleFlag,
        downloadResult: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken).flatMap { token ->
        DownloadContentsSrvcFunction(
            repository = this, aid = aid, sampleFlag = sampleFlag, downloadResult = downloadResult,
            firebaseParam = firebaseParam, scriptName = "setDownloadContentsSrvc", interfaceVersion = VERSION_1,
            retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    /**
     * Sends a list of aids in one request, under interface version v1.
     */
    override fun getContentsObtainActual(
        coreToken: String,
        aid: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetContentsObtainActualResponse> = waitCoreToken(coreToken).flatMap { token ->
        ContentsObtainActualCoreTokenHandler(
            repository = this, aid = aid, firebaseParam = firebaseParam, interfaceVersion = VERSION_1,
            scriptName = "getContentsObtainActual", retErrorResponse = GetContentsObtainActualResponse()
        )(token)
    }

    /**
     * Single-book read status, keyed by aid.
     */
    override fun getReadStatus(
        coreToken: String,
        aid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadStatusResponse> = waitCoreToken(coreToken).flatMap { token ->
        ReadStatusTokenLambda(
            repository = this, aid = aid, firebaseParam = firebaseParam, scriptName = "getReadStatus",
            interfaceVersion = VERSION_1, retErrorResponse = GetReadStatusResponse()
        )(token)
    }

    /**
     * Sends the script name "getReadStatus", the same as the single-book call; only the request
     * object and its strDate parameter differ.
     */
    override fun getReadStatusArray(
        coreToken: String,
        strDate: Date,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadStatusArrayResponse> = waitCoreToken(coreToken).flatMap { token ->
        ReadStatusArrayTokenLambda(
            repository = this, strDate = strDate, firebaseParam = firebaseParam, scriptName = "getReadStatus",
            interfaceVersion = VERSION_1, retErrorResponse = GetReadStatusArrayResponse()
        )(token)
    }

    /**
     * Single-book end page, keyed by aid.
     */
    override fun getReadEndPage(
        coreToken: String,
        aid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadEndPageResponse> = waitCoreToken(coreToken).flatMap { token ->
        ReadEndPageTokenLambda(
            repository = this, aid = aid, firebaseParam = firebaseParam, scriptName = "getReadEndPage",
            interfaceVersion = VERSION_1, retErrorResponse = GetReadEndPageResponse()
        )(token)
    }

    /**
     * Not part of BookStoreApi. Like getReadStatusArray, it reuses the single call's script name,
     * "getReadEndPage".
     */
    fun getReadEndPageArray(
        coreToken: String,
        strDate: Date,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadEndPageArrayResponse> = waitCoreToken(coreToken).flatMap { token ->
        ReadEndPageArrayTokenLambda(
            repository = this, strDate = strDate, firebaseParam = firebaseParam, scriptName = "getReadEndPage",
            interfaceVersion = VERSION_1, retErrorResponse = GetReadEndPageArrayResponse()
        )(token)
    }

    /**
     * num and readEndPageList are passed separately, and no check here keeps num equal to the list
     * size.
     */
    override fun setReadEndPage(
        coreToken: String,
        dataClass: ApiServiceEntity.DataClass,
        num: Int,
        readEndPageList: List<ApiServiceEntity.ReadEndPage>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken).flatMap { token ->
        SetReadEndPageToken(
            repository = this, num = num, dataClass = dataClass, readEndPageList = readEndPageList,
            firebaseParam = firebaseParam, scriptName = "setReadEndPage", interfaceVersion = VERSION_1,
            retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    /**
     * As with setReadEndPage, the count num travels beside the list and is not derived from it.
     */
    override fun setContentsPlayHistory(
        coreToken: String,
        num: Int,
        contentsPlayHistoryList: List<ApiServiceEntity.ContentsPlayHistory>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken).flatMap { token ->
        SetContentsPlayHistoryTokenLambda(
            repository = this, num = num, contentsPlayHistoryList = contentsPlayHistoryList,
            firebaseParam = firebaseParam, scriptName = "setContentsPlayHistory", interfaceVersion = VERSION_1,
            retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    /**
     * All bookmark fields, including userUpdateDatetime, are Strings already formatted by the
     * caller.
     */
    override fun setBookMark(
        coreToken: String,
        aid: String,
        processClass: ApiServiceEntity.ProcessClass2,
        bookmarkName: String,
        bookmarkPos: String,
        userUpdateDatetime: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken).flatMap { token ->
        SetBookMarkTokenFunction(
            repository = this, aid = aid, processClass = processClass, bookmarkName = bookmarkName,
            bookmarkPos = bookmarkPos, userUpdateDatetime = userUpdateDatetime, firebaseParam = firebaseParam,
            scriptName = "setBookMark", interfaceVersion = VERSION_1, retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    /**
     * Bookmarks for one aid, paged.
     */
    override fun getBookMark(
        coreToken: String,
        aid: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookMarkResponse> = waitCoreToken(coreToken).flatMap { token ->
        GetBookMarkFunction(
            repository = this, aid = aid, limitDataNum = limitDataNum, offset = offset,
            firebaseParam = firebaseParam, scriptName = "getBookMark", interfaceVersion = VERSION_1,
            retErrorResponse = GetBookMarkResponse()
        )(token)
    }

    /**
     * Highlight range begin and end, and the update time, are caller-formatted Strings passed
     * through unchanged.
     */
    override fun setHighlight(
        coreToken: String,
        aid: String,
        processClass: ApiServiceEntity.ProcessClass2,
        highlightName: String,
        highlightBegin: String,
        highlightEnd: String,
        userUpdateDatetime: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken).flatMap { token ->
        SetHighlightTokenLambda(
            repository = this, aid = aid, processClass = processClass, highlightName = highlightName,
            highlightBegin = highlightBegin, highlightEnd = highlightEnd,
            userUpdateDatetime = userUpdateDatetime, firebaseParam = firebaseParam,
            scriptName = "setHighlight", interfaceVersion = VERSION_1, retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    /**
     * Highlights for one aid, paged.
     */
    override fun getHighlight(
        coreToken: String,
        aid: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetHighlightResponse> = waitCoreToken(coreToken).flatMap { token ->
        HighlightTokenRequest(
            repository = this, aid = aid, limitDataNum = limitDataNum, offset = offset,
            firebaseParam = firebaseParam, scriptName = "getHighlight", interfaceVersion = VERSION_1,
            retErrorResponse = GetHighlightResponse()
        )(token)
    }

    /**
     * One of the calls sent with interface version v3; the others are
     * getDownloadContentsSrvcDrmid, getReleaseTerminalDrmid, setReleaseTerminalOverlapDrmid and
     * getTerminalListDrmidApl.
     */
    override fun getRegistTerminalDrmid(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRegistTerminalDrmidResponse> = waitCoreToken(coreToken).flatMap { token ->
        RegistTerminalDrmidCoreTokenFunction(
            repository = this, cdevid = cdevid, firebaseParam = firebaseParam,
            scriptName = "getRegistTerminalDrmid", interfaceVersion = VERSION_3,
            retErrorResponse = GetRegistTerminalDrmidResponse()
        )(token)
    }

    /**
     * v3, like getRegistTerminalDrmid.
     */
    override fun getReleaseTerminalDrmid(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReleaseTerminalDrmidResponse> = waitCoreToken(coreToken).flatMap { token ->
        ReleaseTerminalDrmidCoreTokenFunction(
            repository = this, cdevid = cdevid, firebaseParam = firebaseParam,
            scriptName = "getReleaseTerminalDrmid", interfaceVersion = VERSION_3,
            retErrorResponse = GetReleaseTerminalDrmidResponse()
        )(token)
    }

    /**
     * Registers the terminal with interface version v1, unlike the Drmid variants above.
     */
    override fun setRegistTerminal(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken).flatMap { token ->
        SetRegistTerminalToken(
            repository = this, cdevid = cdevid, firebaseParam = firebaseParam, scriptName = "setRegistTerminal",
            interfaceVersion = VERSION_1, retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    /**
     * v1 counterpart of getReleaseTerminalDrmid.
     */
    override fun setReleaseTerminal(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken).flatMap { token ->
        SetReleaseTerminalToken(
            repository = this, cdevid = cdevid, firebaseParam = firebaseParam, scriptName = "setReleaseTerminal",
            interfaceVersion = VERSION_1, retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    /**
     * v3. Its response type is SetReleaseTerminalOverlapDrmid, so its blank error response is of
     * that type.
     */
    override fun setReleaseTerminalOverlapDrmid(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetReleaseTerminalOverlapDrmid> = waitCoreToken(coreToken).flatMap { token ->
        SetReleaseTerminalOverlapDrmidToken(
            repository = this, cdevid = cdevid, firebaseParam = firebaseParam,
            scriptName = "setReleaseTerminalOverlapDrmid", interfaceVersion = VERSION_3,
            retErrorResponse = SetReleaseTerminalOverlapDrmid()
        )(token)
    }

    /**
     * Needs no arguments beyond the token, and uses v3.
     */
    override fun getTerminalListDrmidApl(
        coreToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTerminalListDrmidAplResponse> = waitCoreToken(coreToken).flatMap { token ->
        GetTerminalListDrmidAplLambda(
            repository = this, firebaseParam = firebaseParam, scriptName = "getTerminalListDrmidApl",
            interfaceVersion = VERSION_3, retErrorResponse = GetTerminalListDrmidAplResponse()
        )(token)
    }

    /**
     * The cast to String? makes Kotlin pick the nullable overload below, instead of calling this
     * method again.
     */
    override fun setDeviceLog(
        coreToken: String,
        sendZipFile: File,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = setDeviceLog(coreToken as String?, sendZipFile, firebaseParam)

    /**
     * Without a core token the log is sent with no coreToken part.
     */
    @JvmName("setDeviceLogWithOptionalToken")
    fun setDeviceLog(
        coreToken: String?,
        sendZipFile: File,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> = waitCoreToken(coreToken ?: "").flatMap { token ->
        DeviceLogUploadFunction(
            coreToken = coreToken, repository = this, sendZipFile = sendZipFile, firebaseParam = firebaseParam,
            scriptName = "setDeviceLog", interfaceVersion = VERSION_1, retErrorResponse = SetCoreApiResponse()
        )(token)
    }

    //endregion

    //region product server

    override fun getBookInfo(
        aid: String,
        isXLThumbnail: Boolean?,
        addCouponItem: Boolean?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookInfoResponse> {
        // The product calls use the script name as the request path, without waitCoreToken and
        // without a core interceptor.
        val scriptName = "itemdetail"
        // aid is always sent. For the list overload it holds comma-joined ids, for example
        // "A1,B2".
        val queryData = hashMapOf("aid" to aid)
        // The flags are only added when given. true becomes "true" and false becomes "false".
        isXLThumbnail?.let { queryData["isXLThumbnail"] = it.toString() }
        addCouponItem?.let { queryData["addCouponItem"] = it.toString() }
        // The client lives in the companion and is built on first use. Every instance and every
        // later call then reuse it until the field is set back to null.
        if (retrofitGetBookInfo == null) {
            retrofitGetBookInfo = buildRetrofitForProduct(DIRECTORY_FRONT, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API)
        }
        // Product calls log CONNECT_TIMEOUT_SKB_API, the same timeout the client was built with.
        putApiLog(scriptName, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API)
        // The request object is passed directly as executeCall, so sendErrorFirebaseSingle invokes
        // it at once. The query map doubles as the posted data of the error report.
        return sendErrorFirebaseSingle(firebaseParam, API_CODE_GET_BOOK_INFO, queryPostData(queryData), null,
            GetBookInfoRequestFunction(this, scriptName, queryData, GetBookInfoResponse()))
    }

    /**
     * The aids go out as one comma-separated "aid" value.
     */
    override fun getBookInfo(
        aidList: List<String>,
        shouldStopTraceSeparateMax: Boolean?,
        shouldStartTrace: Boolean?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookInfoResponse> =
        getBookInfo(aidList.joinToString(","), null, null, firebaseParam)

    /**
     * The collection's items, read through the item-detail script.
     */
    fun getBookInfoNext(
        collectionId: String,
        isGetAllContents: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCollectionAidResponse> {
        // Same "itemdetail" script as getBookInfo, but it is queried by collectionId and decoded
        // as a GetCollectionAidResponse.
        val scriptName = "itemdetail"
        // isGetAllContents is always present, as "true" or "false".
        val queryData = hashMapOf("collectionId" to collectionId, "isGetAllContents" to isGetAllContents.toString())
        // This call shares the companion client retrofitCollectionAid with getCollectionAid.
        if (retrofitCollectionAid == null) {
            retrofitCollectionAid = buildRetrofitForProduct(DIRECTORY_FRONT, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API)
        }
        // Logged the same way as the other product calls.
        putApiLog(scriptName, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API)
        // Reported under API_CODE_GET_COLLECTION_AID, not the book-info code, matching its
        // response type.
        return sendErrorFirebaseSingle(firebaseParam, API_CODE_GET_COLLECTION_AID, queryPostData(queryData), null,
            CollectionAidRequest(this, scriptName, queryData, GetCollectionAidResponse()))
    }

    /**
     * Both ids are optional. The query holds only those that are given.
     */
    override fun getCollectionAid(
        aid: String?,
        collectionId: String?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCollectionAidResponse> {
        // Uses the "collectionAid" script, not "itemdetail", although it shares the client and
        // request class with getBookInfoNext.
        val scriptName = "collectionAid"
        // A null aid or collectionId leaves its key out of the query.
        val queryData = hashMapOf<String, String>().apply {
            // The key is added only when aid is not null.
            aid?.let { put("aid", it) }
            // The key is added only when collectionId is not null.
            collectionId?.let { put("collectionId", it) }
        }
        // Lazy build shared with getBookInfoNext: whichever runs first creates the client.
        if (retrofitCollectionAid == null) {
            retrofitCollectionAid = buildRetrofitForProduct(DIRECTORY_FRONT, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API)
        }
        // Logged before the request is made.
        putApiLog(scriptName, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API)
        // With both ids null, the query is empty and queryPostData reports an empty body.
        return sendErrorFirebaseSingle(firebaseParam, API_CODE_GET_COLLECTION_AID, queryPostData(queryData), null,
            CollectionAidRequest(this, scriptName, queryData, GetCollectionAidResponse()))
    }

    /**
     * collectionId is required and the other eight filters are optional.
     */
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
        // The collection script is requested with the front directory.
        val scriptName = "collection"
        // The map starts with the required key, and each optional filter below adds one entry only
        // when it is given.
        val queryData = hashMapOf("collectionId" to collectionId)
        // bpDeviceId is sent as given.
        bpDeviceId?.let { queryData["bpDeviceId"] = it }
        // Int filters are sent as decimal text, so state 3 becomes "3".
        state?.let { queryData["state"] = it.toString() }
        // With limit 20 and offset 0, for example, the query gains limit=20 and offset=0 next to
        // collectionId.
        limit?.let { queryData["limit"] = it.toString() }
        // An offset of 0 is still sent; only null leaves the key out.
        offset?.let { queryData["offset"] = it.toString() }
        // sort is already a String and is not validated here.
        sort?.let { queryData["sort"] = it }
        // collectionIndex is sent as decimal text.
        collectionIndex?.let { queryData["collectionIndex"] = it.toString() }
        // isMagazineUnlimitedOnly is an Int and is sent as its number, not as a boolean word.
        isMagazineUnlimitedOnly?.let { queryData["isMagazineUnlimitedOnly"] = it.toString() }
        // aid is added only when given.
        aid?.let { queryData["aid"] = it }
        // Logged with the product timeout.
        putApiLog(scriptName, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API)
        // Unlike getBookInfo, no companion client is used. CollectionRequest receives the
        // directory and timeout, so the client can be built per call.
        return sendErrorFirebaseSingle(firebaseParam, API_CODE_GET_COLLECTION, queryPostData(queryData), null,
            CollectionRequest(this, DIRECTORY_FRONT, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API, scriptName, queryData, GetCollectionResponse()))
    }

    /**
     * term is required; each other filter is optional and added only when not null.
     */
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
        // The ranking script on the front directory.
        val scriptName = "ranking"
        // Enum filters are sent through their value property, not their names.
        val queryData = hashMapOf("term" to term.value)
        // limit is sent as decimal text when given.
        limit?.let { queryData["limit"] = it.toString() }
        // offset is sent as decimal text when given.
        offset?.let { queryData["offset"] = it.toString() }
        // categoryId is sent as given.
        categoryId?.let { queryData["categoryId"] = it }
        // isUnlimitedOnly is sent as the enum's value.
        isUnlimitedOnly?.let { queryData["isUnlimitedOnly"] = it.value }
        // genreId is sent as given.
        genreId?.let { queryData["genreId"] = it }
        // isAdult is sent as the enum's value.
        isAdult?.let { queryData["isAdult"] = it.value }
        // Logged with the product timeout.
        putApiLog(scriptName, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API)
        // The query map is used both for the request and as the report's post data.
        return sendErrorFirebaseSingle(firebaseParam, API_CODE_GET_RANKING, queryPostData(queryData), null,
            RankingCall(this, DIRECTORY_FRONT, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API, scriptName, queryData, GetRankingResponse()))
    }

    /**
     * limit arrives as a String, so it goes into the query without conversion.
     */
    override fun getSameAuthor(
        aid: String,
        authorId: String,
        isAdult: Int?,
        limit: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSameAuthorResponse> {
        // aid, authorId and limit are always present.
        val scriptName = "sameauthor"
        // The three required keys are set together; isAdult is the only optional one.
        val queryData = hashMapOf("aid" to aid, "authorId" to authorId, "limit" to limit)
        // isAdult is sent as decimal text when given.
        isAdult?.let { queryData["isAdult"] = it.toString() }
        // Logged with the product timeout.
        putApiLog(scriptName, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API)
        // SameAuthorFunction gets the directory and timeout, as the collection and ranking calls
        // do.
        return sendErrorFirebaseSingle(firebaseParam, API_CODE_GET_SAME_AUTHOR, queryPostData(queryData), null,
            SameAuthorFunction(this, DIRECTORY_FRONT, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API, scriptName, queryData, GetSameAuthorResponse()))
    }

    /**
     * sortType is required; isExclusionAdult is optional.
     */
    override fun getBpasSortTagCategory(
        isExclusionAdult: Int?,
        sortType: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBpasSortTagCategoryResponse> {
        // The script name is all lowercase.
        val scriptName = "bpassorttagcategory"
        // sortType is always sent.
        val queryData = hashMapOf("sortType" to sortType)
        // isExclusionAdult is sent as decimal text when given.
        isExclusionAdult?.let { queryData["isExclusionAdult"] = it.toString() }
        // Logged with the product timeout.
        putApiLog(scriptName, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API)
        // Reported under API_CODE_GET_BPAS_SORT_TAG_CATEGORY.
        return sendErrorFirebaseSingle(firebaseParam, API_CODE_GET_BPAS_SORT_TAG_CATEGORY, queryPostData(queryData), null,
            GetBpasSortTagCategoryRequestFunction(this, DIRECTORY_FRONT, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API, scriptName, queryData, GetBpasSortTagCategoryResponse()))
    }

    /**
     * Not part of BookStoreApi. It uses the core directory of the product server, not the front
     * one.
     */
    fun getKdrBookInfo(
        productId: String,
        divisionId: String,
        shouldTrace: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetKdrBookInfoResponse> {
        // Script on DIRECTORY_CORE.
        val scriptName = "coreitemdetail"
        // Both ids are always sent.
        val queryData = hashMapOf("productId" to productId, "divisionId" to divisionId)
        // Logged with the product timeout.
        putApiLog(scriptName, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API)
        // The lambda runs inside sendErrorFirebaseSingle before that method returns, so the client
        // below is built on every call to getKdrBookInfo.
        return sendErrorFirebaseSingle(firebaseParam, API_CODE_GET_KDR_BOOK_INFO, queryPostData(queryData), null) {
            // Errors of the Retrofit Single are folded into a fresh GetKdrBookInfoResponse whose
            // result holds 1, 6 or 2.
            addReplaceResultCodeForProduct(
                buildRetrofitForProduct(DIRECTORY_CORE, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API)
                    .getKdrBookInfo(scriptName, header, queryData),
                GetKdrBookInfoResponse()
            )
        }
    }

    /**
     * Sends isUnlimited as "true" or "false" to the coretopdisplayitem script.
     */
    fun getTopDisplayItem(
        isUnlimitedFlag: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTopDisplayItemResponse> =
        requestTopDisplayItem("coretopdisplayitem", hashMapOf("isUnlimited" to isUnlimitedFlag.toString()), firebaseParam)

    /**
     * Uses the magazine script with no query at all.
     */
    fun getTopDisplayMagazineItem(
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTopDisplayItemResponse> =
        requestTopDisplayItem("coremagazinetopdisplayitem", HashMap(), firebaseParam)

    /**
     * Shared by the two top-display calls. They differ only by script name and query, and both
     * report under API_CODE_GET_TOP_DISPLAY_ITEM.
     */
    private fun requestTopDisplayItem(
        scriptName: String,
        queryData: HashMap<String, String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTopDisplayItemResponse> {
        // Logged with the product timeout.
        putApiLog(scriptName, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API)
        // For the magazine call the query is empty, so the report's post data is an empty body.
        return sendErrorFirebaseSingle(firebaseParam, API_CODE_GET_TOP_DISPLAY_ITEM, queryPostData(queryData), null) {
            // A new client on DIRECTORY_CORE is built on each call, and errors become a fresh
            // GetTopDisplayItemResponse with result set.
            addReplaceResultCodeForProduct(
                buildRetrofitForProduct(DIRECTORY_CORE, ApiServiceEntity.CONNECT_TIMEOUT_SKB_API)
                    .getTopDisplayItem(scriptName, header, queryData),
                GetTopDisplayItemResponse()
            )
        }
    }

    //endregion

    //region search and recommend server

    override fun getSuggest(
        query: String,
        adultFilter: Boolean?,
        size: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSuggestResponse> {
        // The search-server calls use the universal proxy timeout and no core token.
        val scriptName = "apps_suggest"
        // query is always sent, even when empty.
        val queryData = hashMapOf("query" to query)
        // The key is adult_filter in snake case, and its value is "true" or "false" when given.
        adultFilter?.let { queryData["adult_filter"] = it.toString() }
        // size is sent as decimal text when given.
        size?.let { queryData["size"] = it.toString() }
        // Logged with the universal proxy timeout.
        putApiLog(scriptName, ApiServiceEntity.CONNECT_TIMEOUT_UNIVERSAL_PROXY_API)
        // GetSuggestCall takes no blank response, so any error handling lives in it.
        return sendErrorFirebaseSingle(firebaseParam, API_CODE_GET_SUGGEST, queryPostData(queryData), null,
            GetSuggestCall(this, ApiServiceEntity.CONNECT_TIMEOUT_UNIVERSAL_PROXY_API, scriptName, queryData))
    }

    /**
     * The search parameters travel as a form body rather than a query map.
     */
    override fun getSearchResponse(
        searchParameter: ApiServiceEntity.SearchQueryParameter,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSearchResponse> {
        // The search script name.
        val scriptName = "apps_search"
        // The body is built once from the parameter object's request data and reused for the
        // request and the report.
        val requestBody = getRequestBody(searchParameter.getRequestData())
        // Logged with the universal proxy timeout.
        putApiLog(scriptName, ApiServiceEntity.CONNECT_TIMEOUT_UNIVERSAL_PROXY_API)
        // Reported under API_CODE_GET_SEARCH with the same body that is sent.
        return sendErrorFirebaseSingle(firebaseParam, API_CODE_GET_SEARCH, requestBody, null,
            SearchResponseFunction(this, ApiServiceEntity.CONNECT_TIMEOUT_UNIVERSAL_PROXY_API, scriptName, requestBody))
    }

    /**
     * frame_id and user_id are required; every other filter is optional.
     */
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
        // Uses the recommend timeout, which differs from the search server's.
        val scriptName = "recommend"
        // The two required keys are always present.
        val queryData = hashMapOf("frame_id" to frame_id, "user_id" to user_id)
        // item_id is added only when given.
        item_id?.let { queryData["item_id"] = it }
        // adult_flg is sent as decimal text.
        adult_flg?.let { queryData["adult_flg"] = it.toString() }
        // An empty or null list leaves the key out. ["X", "Y"] becomes "X,Y".
        exclude_item_id?.takeIf { it.isNotEmpty() }?.let { queryData["exclude_item_id"] = it.joinToString(",") }
        // price_min is a String sent as given.
        price_min?.let { queryData["price_min"] = it }
        // price_max is a String sent as given.
        price_max?.let { queryData["price_max"] = it }
        // count is sent as decimal text.
        count?.let { queryData["count"] = it.toString() }
        // Logged with the recommend timeout.
        putApiLog(scriptName, ApiServiceEntity.CONNECT_TIMEOUT_RECOMMEND_API)
        // The category and tag lists are passed to RecommendLambda outside queryData, so the error
        // report's post data lacks them. Integer categories are turned into decimal strings and
        // null lists become empty ones.
        return sendErrorFirebaseSingle(firebaseParam, API_CODE_GET_RECOMMEND, queryPostData(queryData), null,
            RecommendLambda(
                this,
                ApiServiceEntity.CONNECT_TIMEOUT_RECOMMEND_API,
                scriptName,
                queryData,
                category.orEmpty().map { it.toString() },
                exc_category.orEmpty().map { it.toString() },
                class_tag_ids.orEmpty(),
                exclude_class_tag_ids.orEmpty(),
                GetRecommendResponse()
            ))
    }

    /**
     * The points of the au ID, authenticated by its token instead of the core token.
     */
    override fun getPoint(
        auOneToken: String,
        invalidPeriod: String,
        invalidPeriodKbn: ApiServiceEntity.PointPeriod,
        isIncludeExpectation: Boolean?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetPointResponse> {
        // The provider's point URI is used as the script name; when it returns an empty string,
        // the fixed name "info-get" is used instead.
        val scriptName = uriRepository.getPointUri().ifEmpty { "info-get" }
        // Pairs are posted in this order: token, period, then the period kind's value.
        val body = arrayListOf(
            "auoneToken" to auOneToken,
            "invalidPeriod" to invalidPeriod,
            "invalidPeriodKbn" to invalidPeriodKbn.value
        )
        // The optional flag goes last and is sent as "true" or "false".
        isIncludeExpectation?.let { body.add("isIncludeExpectation" to it.toString()) }
        // One body serves the request and the report.
        val requestBody = getRequestBody(body)
        // Logged with the universal proxy timeout.
        putApiLog(scriptName, ApiServiceEntity.CONNECT_TIMEOUT_UNIVERSAL_PROXY_API)
        // Unlike the other search calls, PointCall receives header explicitly, together with the
        // form body.
        return sendErrorFirebaseSingle(firebaseParam, API_CODE_GET_POINT, requestBody, null,
            PointCall(this, ApiServiceEntity.CONNECT_TIMEOUT_UNIVERSAL_PROXY_API, scriptName, header, requestBody))
    }

    //endregion

    //region files

    /**
     * Downloads the two font files into the encrypted font files, reporting progress to listener
     * (the first font fills 0–40 %, the second 40–100 %).
     */
    override fun getFontFile(
        listener: ApiServiceEntity.GetFontProgressListener,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Completable = Completable.create { emitter ->
        val processedCount = Ref.IntRef()
        // The counters are plain mutable ints shared by reference between the handler's
        // invocations for both URLs.
        val downloadedCount = Ref.IntRef()
        // The handler holds the emitter, so the Completable completes or fails only through it;
        // nothing here calls onComplete.
        val handler = FontFileDownloadHandler(this, listener, processedCount, downloadedCount, emitter)
        // Both URLs are emitted in order on the io scheduler, so the handler finishes the first
        // font before it receives the second. Errors of this Observable are only passed to
        // FontFileErrorLogger, so a failure that reaches this callback does not end the
        // Completable by itself.
        Observable.just(uriRepository.getFontDownload1Uri(), uriRepository.getFontDownload2Uri())
            .subscribeOn(Schedulers.io())
            .subscribe({ url -> handler(url) }, { error -> FontFileErrorLogger(error) })
    }

    /**
     * The text of the app version file, read from the ServerUriProvider's app version URI.
     */
    fun getServerAppVersion(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<String> {
        // Same flow as getBinaryFile, with the URL taken from the provider when the Single is
        // subscribed.
        return Single.create { emitter ->
            val baseAndScript = ApiServiceEntity.getBaseUrlAndScript(uriRepository.getAppVersionDataUri())
            // Anything other than exactly a base and a script ends the Single with an error.
            if (null == baseAndScript || baseAndScript.size != 2) {
                // A real onError, which subscribers must handle.
                emitter.onError(Throwable("Illegal url"))
            } else {
                // The body goes to ServerAppVersionSuccessFunction, which turns it into the
                // emitted String, and an error is passed straight to the emitter.
                buildRetrofitForGeneral(baseAndScript[0], ApiServiceEntity.CONNECT_TIMEOUT)
                    .getGeneralResponse(baseAndScript[1], header, HashMap<String, String>())
                    .subscribeOn(Schedulers.io())
                    .subscribe(ServerAppVersionSuccessFunction(emitter)) { emitter.onError(it) }
            }
        }
    }

    //endregion

    companion object {
        /**
         * Public, and passed to RetrofitBaseService as the store type when each instance is
         * constructed.
         */
        const val STORE_TYPE = "ApAn1"

        /**
         * Interface version for most core calls.
         */
        private const val VERSION_1 = "v1"
        /**
         * Interface version for the five Drmid calls.
         */
        private const val VERSION_3 = "v3"
        /**
         * Product-server directory for the item, collection, ranking, author and tag calls.
         */
        private const val DIRECTORY_FRONT = "front"
        /**
         * Product-server directory for getKdrBookInfo and both top-display calls.
         */
        private const val DIRECTORY_CORE = "core"

        /*
         * API codes of the error reports. The core calls carry theirs in their request functions;
         * these are the ones made here, as the repositories of this package report them (0x80000
         * and up for the product server, 0x100000 recommend, 0x180000 and up the search server).
         */
        private const val API_CODE_GET_CORE_TOKEN = 0x2000
        /**
         * Used only by getRecommend.
         */
        private const val API_CODE_GET_RECOMMEND = 0x100000
        /**
         * Used only by getSuggest.
         */
        private const val API_CODE_GET_SUGGEST = 0x180000
        /**
         * Used only by getSearchResponse.
         */
        private const val API_CODE_GET_SEARCH = 0x181000
        /**
         * Used only by getPoint.
         */
        private const val API_CODE_GET_POINT = 0x182000
        /**
         * Used by getBookInfo, and so also by its list overload, which delegates to it.
         */
        private const val API_CODE_GET_BOOK_INFO = 0x80000
        /**
         * Shared by getCollectionAid and getBookInfoNext.
         */
        private const val API_CODE_GET_COLLECTION_AID = 0x81000
        /**
         * Used only by getSameAuthor.
         */
        private const val API_CODE_GET_SAME_AUTHOR = 0x82000
        /**
         * Used only by getRanking.
         */
        private const val API_CODE_GET_RANKING = 0x83000
        /**
         * Used only by getBpasSortTagCategory.
         */
        private const val API_CODE_GET_BPAS_SORT_TAG_CATEGORY = 0x84000
        /**
         * Used only by getKdrBookInfo.
         */
        private const val API_CODE_GET_KDR_BOOK_INFO = 0x85000
        /**
         * Used only by getCollection.
         */
        private const val API_CODE_GET_COLLECTION = 0x86000
        /**
         * Shared by getTopDisplayItem and getTopDisplayMagazineItem through requestTopDisplayItem.
         */
        private const val API_CODE_GET_TOP_DISPLAY_ITEM = 0x87000

        /*
         * Clients shared by all instances. The request functions build theirs anew on each call,
         * with that call's interceptor; getBookInfo/getCollectionAid above build theirs on first
         * use.
         */
        var retrofitGetBookShelfList: RetrofitServerInterface? = null
        /**
         * Public and mutable, and shared by every instance through the companion.
         */
        var retrofitGetBookShelfDetail: RetrofitServerInterface? = null
        var retrofitSetBookShelfList: RetrofitServerInterface? = null
        var retrofitSetBookShelfDetail: RetrofitServerInterface? = null
        var retrofitSetCartInfo: RetrofitServerInterface? = null
        var retrofitContentsObtainActual: RetrofitServerInterface? = null
        /**
         * Built lazily by getBookInfo. Setting it to null makes the next call build a new one.
         */
        var retrofitGetBookInfo: RetrofitServerInterface? = null
        /**
         * Built lazily by whichever of getCollectionAid or getBookInfoNext runs first.
         */
        var retrofitCollectionAid: RetrofitServerInterface? = null

        /**
         * The app's version name, sent as aplVersion; "" when the package manager has none.
         */
        @Suppress("DEPRECATION")
        private fun readAplVersion(context: Context): String = try {
            // On API 33 and later the PackageInfoFlags overload is used; older releases take the
            // int-flags overload, whose deprecation is suppressed above. It lives in the companion
            // because it runs in the supertype constructor call, before any instance member
            // exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Flags 0 ask for the basic package info, which is enough for versionName.
                context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                // Same lookup through the older int overload. A null versionName becomes "", and a
                // missing package is caught and also yields "".
                context.packageManager.getPackageInfo(context.packageName, 0)
            }.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
