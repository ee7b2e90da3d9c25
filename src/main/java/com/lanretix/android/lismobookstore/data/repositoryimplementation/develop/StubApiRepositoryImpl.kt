/*
 * Serves the book store API by sending each call to a fixed resource name through Retrofit
 * services built from the inherited RetrofitBaseService builders, and adds two raw downloads: the
 * font file pair and the server's app version text. Each method picks a builder (core with an API
 * version, product with a contents directory, bef with a converter type, or general with a base
 * URL), creates a RetrofitStubInterface proxy, and passes a constant name with the inherited
 * header. Apart from the few arguments used to build resource names, the caller's arguments do not
 * reach the request. Most Single results then pass through one of two error mappers, which turn a
 * failure into a fresh response object carrying result code 1, 2 or 6, so subscribers see a
 * success and must read the result field. getPoint, getSearchResponse and getSuggest skip that
 * mapping and let errors reach onError, while getRecommend maps them inline.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.develop

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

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
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.RetrofitBaseService
import com.lanretix.android.lismobookstore.data.apiservice.retrofit.RetrofitStubInterface
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UriRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FontRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import com.squareup.moshi.JsonEncodingException

import app.repository.BookStoreApi
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Interceptor
import okhttp3.ResponseBody

import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.net.SocketTimeoutException
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger

/**
 * The primary constructor takes a nullable context and four identity strings. In this class the
 * context is read only by getFontFile, to locate the font files. The four strings go unchanged to
 * RetrofitBaseService together with UriRepositoryImpl.
 */
class StubApiRepositoryImpl(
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
     * Derives the identity strings from the device and the installed package: store type is fixed
     * to ApAn1, product name is Build.PRODUCT and OS version is Build.VERSION.RELEASE.
     * getPackageInfo throws NameNotFoundException if the context's own package cannot be found.
     * The trailing !! throws NullPointerException when the package has no versionName, so
     * construction fails instead of passing null to the base class.
     */
    @Suppress("DEPRECATION")
    @Throws(PackageManager.NameNotFoundException::class)
    constructor(context: Context) :
            this(
                context = context,
                storeType = "ApAn1",
                productName = Build.PRODUCT,
                aplVersion = context.run {
                    // The PackageInfoFlags overload exists only from TIRAMISU (API 33) on, so the
                    // SDK check picks the overload that the running platform provides.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        packageManager.getPackageInfo(
                            context.packageName,
                            PackageManager.PackageInfoFlags.of(
                                0x80
                            ) // PackageManager.GET_META_DATA
                        ).versionName
                    } else {
                        // The int-flag overload is the one deprecated on newer platforms, and this
                        // call is why the constructor carries the DEPRECATION suppression.
                        packageManager.getPackageInfo(
                            context.packageName,
                            0x80 // PackageManager.GET_META_DATA
                        ).versionName
                    }
                }!!,
                osVersion = Build.VERSION.RELEASE
            )

    /**
     * Error mapper for core responses. Instead of failing, the Single emits retErrorResponse with
     * result and replaceResultCode set from the exception type, so downstream code gets onSuccess
     * in both cases and must branch on the code. Every method below creates a new error object per
     * invocation. If one returned Single fails more than once across subscriptions, that same
     * instance is mutated and emitted again.
     */
    private fun <T : CoreApiResponse> Single<T>.addReplaceResultCode(
        retErrorResponse: T
    ): Single<T> {
        // flatMap with Single.just passes a successful response through unchanged. Only
        // onErrorReturn changes behaviour: it returns the mutated error object instead of
        // propagating the throwable.
        return flatMap { Single.just(it) }.onErrorReturn {
            when (it) {
                is SocketTimeoutException -> {
                    // A timeout gives result "1" and replaceResultCode 1. The when takes the first
                    // matching branch, and SocketTimeoutException is itself an IOException, so
                    // this branch has to stay ahead of any broader IOException test.
                    retErrorResponse.result = "1"
                    retErrorResponse.replaceResultCode = 1
                }
                is JsonEncodingException, is EOFException -> {
                    // Malformed JSON reported by Moshi (JsonEncodingException), or a body that
                    // ends before the JSON does (EOFException), gives "6". result holds the code
                    // as a string and replaceResultCode holds it as a number.
                    retErrorResponse.result = "6"
                    retErrorResponse.replaceResultCode = 6
                }
                else -> {
                    // Any other throwable, for example an UnknownHostException or an error raised
                    // by the HTTP layer, gives "2".
                    retErrorResponse.result = "2"
                    retErrorResponse.replaceResultCode = 2
                }
            }
            // The same object the caller passed in is returned, so every field other than the two
            // codes keeps whatever its no-argument constructor set.
            retErrorResponse
        }
    }

    /**
     * Product-host counterpart of addReplaceResultCode. It uses the same branch order and codes,
     * but only result is written here.
     */
    private fun <T : ProductApiResponse> Single<T>.addReplaceResultCodeForProduct(
        retErrorResponse: T
    ): Single<T> {
        return flatMap { Single.just(it) }.onErrorReturn {
            when (it) {
                is SocketTimeoutException -> {
                    retErrorResponse.result = "1"
                }
                is JsonEncodingException, is EOFException -> {
                    retErrorResponse.result = "6"
                }
                else -> {
                    retErrorResponse.result = "2"
                }
            }
            retErrorResponse
        }
    }

    /**
     * Creates a RetrofitStubInterface proxy from the Retrofit that the base class returns for the
     * core host, apiVersion and timeoutSec. Callers in this class pass only v1 or v3 with 40 and
     * never supply additionalInterceptor, so it stays null.
     */
    private fun buildRetrofitForCore(
        apiVersion: String,
        timeoutSec: Long,
        additionalInterceptor: List<Interceptor>? = null
    ): RetrofitStubInterface =
        getRetrofitForCore(apiVersion, timeoutSec, additionalInterceptor).create(
            RetrofitStubInterface::class.java
        )

    private fun buildRetrofitForOpo(timeoutSec: Long): RetrofitStubInterface =
        getRetrofitForOpo(timeoutSec).create(RetrofitStubInterface::class.java)

    /**
     * converterType is passed through to the base class unchanged. Every caller in this class asks
     * for ConverterType.JSON.
     */
    private fun buildRetrofitForBef(
        timeoutSec: Long,
        converterType: RetrofitBaseService.ConverterType
    ): RetrofitStubInterface =
        getRetrofitForBef(timeoutSec, converterType).create(RetrofitStubInterface::class.java)

    /**
     * Takes a full base URL rather than a host choice. It serves the two raw downloads, whose URLs
     * are first split by getBaseUrlAndScript.
     */
    private fun buildRetrofitForGeneral(
        baseUrl: String,
        timeoutSec: Long
    ): RetrofitStubInterface =
        getRetrofitForGeneral(baseUrl, timeoutSec).create(RetrofitStubInterface::class.java)

    /**
     * Product builder keyed by a contents directory. Callers here pass front for item, collection,
     * ranking and author data, and core for the core item detail and top display resources.
     */
    private fun buildRetrofitForProduct(
        contentsDir: String,
        timeoutSec: Long
    ): RetrofitStubInterface =
        getRetrofitForProduct(contentsDir, timeoutSec).create(RetrofitStubInterface::class.java)

    /**
     * Downloads any URL as a raw ResponseBody, which the subscriber must close; getFontFile does
     * so with use. The URL is split into base URL and path, and the request runs on the io
     * scheduler before its outcome is forwarded to the emitter.
     */
    fun getBinaryFile(url: String): Single<ResponseBody> {
        return Single.create { emitter ->
            val baseAndScript = ApiServiceEntity.getBaseUrlAndScript(url)
            // A null result, or any split that does not yield exactly two parts, fails the Single
            // with Illegal url before a service is built, so a malformed URL never reaches
            // Retrofit.
            if (null == baseAndScript || baseAndScript.size != 2) {
                emitter.onError(Throwable("Illegal url"))
            } else {
                // Part 0 becomes the base URL of a newly built general service with a 40 second
                // timeout. Part 1 is the path handed to getGeneralResponse together with the
                // shared header.
                val service = buildRetrofitForGeneral(baseAndScript[0], 40)
                service.getGeneralResponse(baseAndScript[1], header)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({
                        // Success and failure pass through unchanged. No result-code mapping
                        // applies to raw downloads, so network errors arrive at the subscriber's
                        // onError.
                        emitter.onSuccess(it)
                    }, {
                        emitter.onError(it)
                    })
            }
        }
    }

    /**
     * ブラウズデータを得ます。
     *
     * @param aidList 書籍ID
     * @return GetBookInfoResponseオブジェクト
     */
    override fun getBookInfo(
        aidList: List<String>,
        shouldStopTraceSeparateMax: Boolean?,
        shouldStartTrace: Boolean?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookInfoResponse> {
        // Joins the ids with commas: ["A1", "B2"] becomes A1,B2, and a single id passes unchanged.
        var appendedAId = aidList.joinToString(",") { it.toString() }
        // Delegates to the String overload. isXLThumbnail and addCouponItem take the default
        // values of the overridden declaration, and shouldStopTraceSeparateMax and
        // shouldStartTrace are not passed on.
        return getBookInfo(appendedAId, firebaseParam = firebaseParam)
    }


    /**
     * ブラウズデータを得ます。
     *
     * @param collectionId コレクションID
     * @param isGetAllContents 全コンテンツ取得有無（全コンテンツ取得する場合: *true* , しない場合: *false* ）
     * @return GetCollectionAidResponseオブジェクト
     */
    fun getBookInfoNext(
        collectionId: String,
        isGetAllContents: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCollectionAidResponse> {
        val retErrorCode = GetCollectionAidResponse()
        val service = buildRetrofitForProduct("front", 40)

        // Reads the itemdetail resource from the product front directory, the same name
        // getBookInfo uses. It goes through getCollectionAid, so the body is parsed as
        // GetCollectionAidResponse. collectionId and isGetAllContents do not change the request.
        return service.getCollectionAid("itemdetail", header)
            .addReplaceResultCodeForProduct(retErrorCode)

    }


    /**
     * ブックマーク情報を取得します。
     *
     * @param limitDataNum 1回の取得数
     * @param offset オフセットデータ
     * @return GetBookMarkResponseオブジェクト
     */
    override fun getBookMark(
        coreToken: String,
        aid: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookMarkResponse> {
        val retErrorCode = GetBookMarkResponse()
        // The service proxy is built per call, and the Retrofit Single is cold. No request starts
        // until the caller subscribes, and each subscription issues its own request.
        val service = buildRetrofitForCore("v1", 40)
        // On failure the subscriber receives this GetBookMarkResponse with matching string and
        // numeric codes; aid and the paging values are not sent.
        return service.getBookMark("getBookMark", header).addReplaceResultCode(retErrorCode)
    }



    /**
     * 書棚詳細を取得します
     *
     * @param bookshelfId 書棚ID
     * @return GetBookShelfDetailResponseオブジェクト
     */
    override fun getBookShelfDetail(
        coreToken: String,
        bookshelfId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookShelfDetailResponse> {
        val retErrorCode = GetBookShelfDetailResponse()
        val service = buildRetrofitForCore("v1", 40)
        // Only the fixed getBookShelfDetail name and header reach the core v1 service; bookshelfId
        // does not select anything here.
        return service.getBookShelfDetail("getBookShelfDetail", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * 書棚一覧を取得します
     *
     * @param bookshelfId 書棚ID
     * @param updateDate 日付　YYYYMMDDHH24MISS
     * @return GetBookShelfListResponseオブジェクト
     */
    override fun getBookShelfList(
        coreToken: String,
        bookshelfId: String?,
        updateDate: Date?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookShelfListResponse> {
        val retErrorCode = GetBookShelfListResponse()
        val service = buildRetrofitForCore("v1", 40)
        // bookshelfId and updateDate do not alter this request, so every call reads the same
        // getBookShelfList resource.
        return service.getBookShelfList("getBookShelfList", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * BPソートタグカテゴリ取得APIにアクセスします
     *
     * @return GetBpasSortTagCategoryResponseオブジェクト
     */
    override fun getBpasSortTagCategory(
        isExclusionAdult: Int?,
        sortType: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBpasSortTagCategoryResponse> {
        val errorResponse = GetBpasSortTagCategoryResponse()
        val service = buildRetrofitForProduct("front", 40)
        // Served from the product front directory. Because the product mapper is used, a failure
        // sets only result on errorResponse, and isExclusionAdult and sortType do not affect the
        // name.
        return service.getBpasSortTagCategory("bpassorttagcategory", header)
            .addReplaceResultCodeForProduct(errorResponse)
    }



    /**
     * カートにある本情報を取得します。
     *
     * @param categoryId カテゴリID
     * @param limitDataNum 1回の取得数
     * @param offset オフセットデータ
     * @return GetCartInfoResponseオブジェクト
     */
    fun getCartInfo(
        coreToken: String, categoryId: String?, limitDataNum: Int?, offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCartInfoResponse> {
        val retErrorCode = GetCartInfoResponse()
        val service = buildRetrofitForCore("v1", 40)
        // Declared without override, like setCartInfo, so callers need this concrete type rather
        // than BookStoreApi; categoryId and the paging values are not sent.
        return service.getCartInfo("getCartInfo", header).addReplaceResultCode(retErrorCode)
    }



    /**
     * コレクションを取得します
     *
     * @return GetCollectionResponseオブジェクト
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
        val retErrorCode = GetCollectionResponse()
        val service = buildRetrofitForProduct("front", 40)
        // None of the nine id, filter and paging arguments reach the request, so every combination
        // reads the one collection resource.
        return service.getCollection("collection", header).addReplaceResultCodeForProduct(retErrorCode)
    }

    /**
     * コレクション書籍情報を取得します
     *
     * @return GetCollectionAidResponseオブジェクト
     */
    override fun getCollectionAid(
        aid: String?,
        collectionId: String?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCollectionAidResponse> {
        val errorResponse = GetCollectionAidResponse()
        val service = buildRetrofitForProduct("front", 40)
        // The collectionAid resource in the product front directory is read regardless of aid and
        // collectionId.
        return service.getCollectionAid("collectionAid", header)
            .addReplaceResultCodeForProduct(errorResponse)
    }



    /**
     * 実ファイル取得URLを取得します。
     * 複数取得可
     *
     * @param aid 書籍ID
     * @return GetContentsObtainActualResponseオブジェクト
     */
    override fun getContentsObtainActual(
        coreToken: String, aid: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetContentsObtainActualResponse> {
        val retErrorCode = GetContentsObtainActualResponse()
        val service = buildRetrofitForCore("v1", 40)
        // aid is a list, but only the fixed name is sent, so the number of ids requested does not
        // change the response.
        return service.getContentsObtainActual("getContentsObtainActual", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * コアトークンを取得します
     *
     * @param auoneToken auoneトークン
     * @return GetCoreTokenResponseオブジェクト
     */
    override fun getCoreToken(
        auoneToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCoreTokenResponse> {
        val retErrorCode = GetCoreTokenResponse()
        val service = buildRetrofitForCore("v1", 40)
        // auoneToken is not sent. The core token returned is whatever the getCoreToken resource
        // holds, and on failure it is an empty GetCoreTokenResponse carrying a code.
        return service.getCoreToken("getCoreToken", header).addReplaceResultCode(retErrorCode)
    }

    /**
     * Auto-login shares the plain getCoreToken request and its error mapping, so both flows
     * receive identical responses and result codes.
     */
    override fun getCoreTokenAutoLogin(
        auoneToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetCoreTokenResponse> = getCoreToken(auoneToken, firebaseParam)

    /**
     * 書籍取得URLを取得します。
     *
     * @param aid 書籍ID
     * @param sampleFlag サンプル区分
     * @param cdevid コンテンツデバイスID
     * @return GetDownloadContentsSrvcDrmidResponseオブジェクト
     */
    override fun getDownloadContentsSrvcDrmid(
        coreToken: String,
        aid: String,
        sampleFlag: ApiServiceEntity.SampleFlag,
        cdevid: String,
        magazineFlag: ApiServiceEntity.MagazineFlag,
        shouldDownloadTrace: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetDownloadContentsSrvcDrmidResponse> {
        val retErrorCode = GetDownloadContentsSrvcDrmidResponse()
        // Core API v3 is used here, as in the other Drmid calls and
        // setReleaseTerminalOverlapDrmid; every other core call in this class uses v1.
        val service = buildRetrofitForCore("v3", 40)
        return service.getDownloadContentsSrvcDrmid(
            "getDownloadContentsSrvcDrmid",
            header
        )
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * フォローコレクションを取得します
     *
     * @param limitDataNum 1回の取得数
     * @param offset オフセットデータ
     * @return GetFollowCollectionResponseオブジェクト
     */
    override fun getFollowCollection(
        coreToken: String,
        limitDataNum: Int?,
        offset: Int?,
        collectionList: List<String>?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetFollowCollectionResponse> {
        val retErrorCode = GetFollowCollectionResponse()
        val service = buildRetrofitForCore("v1", 40)
        // collectionList and the paging values are not part of the request.
        return service.getFollowCollection(
            "getFollowCollection",
            header
        )
            .addReplaceResultCode(retErrorCode)
    }

    /**
     * フォントファイルを取得します
     */
    override fun getFontFile(
        listener: ApiServiceEntity.GetFontProgressListener,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Completable {
        // Downloads both font URIs into the encrypted font file locations, reporting weighted
        // progress to listener. It completes after both files are written and fails on the first
        // download error. remaining counts the outstanding downloads down from 2.
        return Completable.create { emitter ->
            val remaining = AtomicInteger(2)
            // Both URIs are emitted on an io thread, and each starts its own getBinaryFile
            // download, so the two files can be written concurrently; this is why the countdown is
            // an AtomicInteger.
            Observable.just(uriRepository.getFontDownload1Uri(), uriRepository.getFontDownload2Uri())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ url ->
                    val file = if (context == null) {
                        // Without a context there is no target file. file stays null, and the
                        // file!! below throws once the body arrives, so this method relies on a
                        // non-null context.
                        null
                    } else {
                        // The target file and weight are chosen by comparing the URL with
                        // getFontDownload1Uri again. If both URIs were equal, both downloads would
                        // write file 1 with ratio 0.4.
                        if (url == uriRepository.getFontDownload1Uri()) {
                            FontRepositoryImpl().getCryptFontFile1(context)
                        } else {
                            FontRepositoryImpl().getCryptFontFile2(context)
                        }
                    }

                    // フォントは２ファイルあるので比率をかけて計算
                    val ratio = if (url == uriRepository.getFontDownload1Uri()) 0.4F else 0.6F

                    // The body is consumed in the success callback, on whichever io thread
                    // getBinaryFile delivers it. body.use closes the ResponseBody after the copy.
                    getBinaryFile(url).subscribe({ body ->
                        body.use {
                            // The declared body size is the denominator of the progress fraction
                            // for this file.
                            val lengthOfFile = it.contentLength().toFloat()
                            val input = it.byteStream()
                            // total counts only this file's bytes, so the two downloads report
                            // progress independently.
                            var total = 0F

                            // Opening a FileOutputStream on the file replaces any existing
                            // content. use closes the stream even if a read or write throws.
                            FileOutputStream(file!!).use { output ->
                                val data = ByteArray(1024)
                                var count: Int
                                // Copies in 1024-byte chunks. read returns -1 at end of stream,
                                // and count keeps each chunk's size so that only the bytes
                                // actually read are written.
                                while (input.read(data).also { count = it } != -1) {
                                    output.write(data, 0, count)
                                    listener?.let {
                                        total += count
                                        // The value is this file's fraction times 100 times its
                                        // weight. For a 2000-byte file 1, after 1000 bytes it is
                                        // 1000 / 2000 * 100 * 0.4 = 20. File 2 reaches 60 when
                                        // finished. toInt truncates, so 19.9 reports 19.
                                        listener.onProgress(100, (total / lengthOfFile * 100 * ratio).toInt())
                                    }
                                }
                                // The stream is flushed before use closes it, so that every
                                // written byte reaches the file.
                                output.flush()
                            }
                        }
                        // Completes once both font files are written.
                        if (remaining.decrementAndGet() == 0) {
                            // decrementAndGet is atomic, so two downloads finishing at the same
                            // moment on different threads still produce exactly one onComplete.
                            emitter.onComplete()
                        }
                    }, {
                        // A failed download, including an Illegal url raised by getBinaryFile,
                        // fails the whole Completable.
                        emitter.onError(it)
                    })
                }, {
                    // Errors from the URI Observable itself are only logged and are not passed to
                    // the emitter.
                    LogUtils.printError(it)
                })
        }
    }



    /**
     * 非表示書籍を取得します
     *
     * @param limitDataNum 1回の最大取得数
     * @param offset オフセットデータ
     * @return GetHiddenBookResponseオブジェクト
     */
    override fun getHiddenBook(
        coreToken: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetHiddenBookResponse> {
        val retErrorCode = GetHiddenBookResponse()
        val service = buildRetrofitForCore("v1", 40)
        return service.getHiddenBook("getHiddenBook", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * ハイライトを取得します
     *
     * @param limitDataNum 1回の取得数
     * @param offset オフセットデータ
     * @return GetHighlightResponseオブジェクト
     */
    override fun getHighlight(
        coreToken: String,
        aid: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetHighlightResponse> {
        val retErrorCode = GetHighlightResponse()
        val service = buildRetrofitForCore("v1", 40)
        return service.getHighlight("getHighlight", header).addReplaceResultCode(retErrorCode)
    }



    /**
     * 1コンテンツ取得APIを取得します。
     *
     * @param productId 商品ID
     * @param divisionId 区分
     * @return GetKdrBookInfoResponseオブジェクト
     */
    fun getKdrBookInfo(
        productId: String,
        divisionId: Int,
        shouldTrace: Boolean,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetKdrBookInfoResponse> {
        val errorResponse = GetKdrBookInfoResponse()
        val service = buildRetrofitForProduct("core", 40)

        // Reads coreitemdetail from the product core directory. productId, divisionId and
        // shouldTrace are not sent.
        return service.getKdrBookInfo("coreitemdetail", header)
            .addReplaceResultCodeForProduct(errorResponse)
    }



    /**
     * 新刊情報を取得します。
     *
     * @param categoryId カテゴリID
     * @param genreId ジャンルID
     * @param limitDataNum 1回の取得数
     * @param offset オフセットデータ
     * @return GetNewPublicationListResponseオブジェクト
     */
    override fun getNewPublicationList(
        coreToken: String,
        categoryId: String?,
        genreId: String?,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetNewPublicationListResponse> {
        val retErrorCode = GetNewPublicationListResponse()
        val service = buildRetrofitForCore("v1", 40)
        return service.getNewPublicationList(
            "getNewPublicationList",
            header
        )
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * 利用可能ポイント数、有効期限、交換可否を取得します。<br></br>
     *
     * @param auOneToken auoneトークン
     * @param invalidPeriod 有効期限高速延長
     * @param invalidPeriodKbn 有効期限高速延長時期区分
     * @param isIncludeExpectation 当月加算申請状況情報出力可否
     * @return GetPointResponseオブジェクト
     */
    override fun getPoint(
        auOneToken: String,
        invalidPeriod: String,
        invalidPeriodKbn: ApiServiceEntity.PointPeriod,
        isIncludeExpectation: Boolean?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetPointResponse> {
        val service = buildRetrofitForBef(40, RetrofitBaseService.ConverterType.JSON)
        // Bef call with no error mapper: a timeout or parse failure reaches the subscriber's
        // onError instead of a GetPointResponse carrying a code. None of the point arguments are
        // sent.
        return service.getPointResponse("apps_point", header)
    }



    /**
     * 定額情報を取得します
     *
     * @param sort  ソート項目コード
     * @param order ソート順
     * @param expiredFlg 定額制許諾終了表示フラグ
     * @param starBookshelfFlg スター書棚表示フラグ
     * @param limitDataNum 1回の取得数
     * @param offset オフセットデータ
     * @return GetPurchaseUnlimitedHistoryResponseオブジェクト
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
        val retErrorCode = GetPurchaseUnlimitedHistoryResponse()
        val service = buildRetrofitForCore("v1", 40)
        // None of the sort, filter, keyword or paging arguments reach the request.
        return service.getPurchaseUnlimitedHistory(
            "getPurchaseUnlimitedHistory",
            header
        )
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * 購入済み情報を取得します
     *
     * @param limitDataNum 1回の取得数
     * @param offset オフセットデータ
     * @param strDate 開始日時
     * @return GetPurchasedHistoryResponseオブジェクト
     */
    override fun getPurchasedHistory(
        coreToken: String,
        sortOrder: ApiServiceEntity.SortOrder?,
        limitDataNum: Int?,
        offset: Int?,
        strDate: Date?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetPurchasedHistoryResponse> {
        val retErrorCode = GetPurchasedHistoryResponse()
        val service = buildRetrofitForCore("v1", 40)
        return service.getPurchasedHistory("getPurchasedHistory", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * ランキングを取得します
     *
     * @param term 集計期間
     * @param limit 1回の取得数
     * @param offset オフセットデータ
     * @param categoryId カテゴリーID
     * @param isUnlimitedOnly 定額制対象のみか否か
     * @return GetRankingResponseオブジェクト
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
        // A null categoryId selects the all file.
        val category = if (categoryId == null) {
            "all"
        } else {
            categoryId
        }
        // A null flag falls back to RankingUnlimitedFlag.ALL, so null and ALL read the same file.
        val unlimitedOnly = if (isUnlimitedOnly == null) {
            ApiServiceEntity.RankingUnlimitedFlag.ALL.name
        } else {
            isUnlimitedOnly.name
        }

        // Example: categoryId 01,02 with a null flag gives ranking-01,02-ALL.json, which the next
        // line turns into ranking-01_02-ALL.json. term, limit, offset, genreId and isAdult do not
        // enter the name.
        var fileName = "ranking-$category-$unlimitedOnly.json"
        // replace covers every comma, not just the first, so a comma-joined category list leaves
        // none in the name.
        fileName = fileName.replace(",", "_")

        val errorResponse = GetRankingResponse()
        val service = buildRetrofitForProduct("front", 40)

        // The computed name takes the place of the fixed names used by other product calls, so
        // each category and flag pair reads its own resource.
        return service.getRanking(fileName, header)
            .addReplaceResultCodeForProduct(errorResponse)
    }



    /**
     * 最終読了ページを取得します。
     *
     * @param aid 書籍ID
     * @return GetReadEndPageResponseオブジェクト
     */
    override fun getReadEndPage(
        coreToken: String,
        aid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadEndPageResponse> {
        val retErrorCode = GetReadEndPageResponse()
        val service = buildRetrofitForCore("v1", 40)
        return service.getReadEndPage("getReadEndPage", header)
            .addReplaceResultCode(retErrorCode)
    }

    fun getReadEndPageArray(
        coreToken: String,
        strDate: Date,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadEndPageArrayResponse> {
        val retErrorCode = GetReadEndPageArrayResponse()
        val service = buildRetrofitForCore("v1", 40)
        // Uses the same getReadEndPage name as getReadEndPage, but through getReadEndPageArray, so
        // the body is parsed as GetReadEndPageArrayResponse. strDate is not sent.
        return service.getReadEndPageArray("getReadEndPage", header)
            .addReplaceResultCode(retErrorCode)
    }

    override fun getReadStatus(
        coreToken: String,
        aid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadStatusResponse> {
        val retErrorCode = GetReadStatusResponse()
        val service = buildRetrofitForCore("v1", 40)
        // Single-book read status. aid is not sent, so every book gets the same getReadStatus
        // response.
        return service.getReadStatus("getReadStatus", header).addReplaceResultCode(retErrorCode)
    }



    /**
     * 既読データを全件取得します。
     *
     * @param strDate 最終更新日時
     * @return GetReadStatusArrayResponseオブジェクト
     */
    override fun getReadStatusArray(
        coreToken: String,
        strDate: Date,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReadStatusArrayResponse> {
        val retErrorCode = GetReadStatusArrayResponse()
        val service = buildRetrofitForCore("v1", 40)
        // Shares the getReadStatus name with getReadStatus, but the array interface method parses
        // the body as GetReadStatusArrayResponse.
        return service.getReadStatusArray("getReadStatus", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * レコメンドを取得します
     * @param frame_id フレームID
     * @param user_id ユーザID
     * @param item_id アイテムID
     * @param adult_flg アダルトフラグ
     * @param exclude_item_id 除外商品IDコード配列
     * @param count 商品数
     * @return GetRecommendResponseオブジェクト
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
        // The name is built from frame_id and each excluded class tag. frame_id f1 with tags a and
        // b gives recommend-f1_a_b.json, while a null or empty list gives recommend-f1.json.
        var fileName = "recommend-${frame_id}"
        // Tags are appended in list order, each after an underscore, and unlike getRanking commas
        // are left as they are. The other recommendation filters do not affect the name.
        exclude_class_tag_ids?.forEach {
            fileName = fileName + "_${it}"
        }
        fileName += ".json"

        val errorResponse = GetRecommendResponse()
        // At 70 seconds, this timeout is longer than the 40 used by every other request in this
        // class.
        val service = buildRetrofitForBef(70, RetrofitBaseService.ConverterType.JSON)  // 70秒で設定
        return service.getRecommend(fileName, header)
            .onErrorReturn {
                when (it) {
                    is SocketTimeoutException -> {
                        errorResponse.result = "1"
                    }
                    is JsonEncodingException, is EOFException -> {
                        errorResponse.result = "6"
                    }
                    else -> {
                        errorResponse.result = "2"
                    }
                }
                errorResponse
            }
    }

    /**
     * デバイス登録情報を取得します
     *
     * @param cdevid コンテンツデバイスID
     * @return GetRegistTerminalDrmidResponseオブジェクト
     */
    override fun getRegistTerminalDrmid(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetRegistTerminalDrmidResponse> {
        val retErrorCode = GetRegistTerminalDrmidResponse()
        val service = buildRetrofitForCore("v3", 40)
        // Device registration lookup on core v3; cdevid is not sent.
        return service.getRegistTerminalDrmid("getRegistTerminalDrmid", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * 利用端末一覧を取得します
     *
     * @param cdevid コンテンツデバイスID
     * @return GetReleaseTerminalDrmidResponseオブジェクト
     */
    override fun getReleaseTerminalDrmid(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetReleaseTerminalDrmidResponse> {
        val retErrorCode = GetReleaseTerminalDrmidResponse()
        val service = buildRetrofitForCore("v3", 40)
        // Same v3 host and mapping as getRegistTerminalDrmid, under the getReleaseTerminalDrmid
        // name.
        return service.getReleaseTerminalDrmid("getReleaseTerminalDrmid", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * 限定公開情報を取得します
     *
     * @param limitDataNum 1回の取得数
     * @param offset オフセットデータ
     * @return GetSaleListResponseオブジェクト
     */
    override fun getSaleList(
        coreToken: String,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSaleListResponse> {
        val retErrorCode = GetSaleListResponse()
        val service = buildRetrofitForCore("v1", 40)
        // The paging values are not sent, so every page request returns the same getSaleList
        // resource.
        return service.getSaleList("getSaleList", header).addReplaceResultCode(retErrorCode)
    }

    /**
     * 同じ著者作品を取得します
     *
     * @return GetSameAuthorResponseオブジェクト
     */
    override fun getSameAuthor(
        aid: String,
        authorId: String,
        isAdult: Int?,
        limit: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSameAuthorResponse> {
        val retErrorCode = GetSameAuthorResponse()
        val service = buildRetrofitForProduct("front", 40)
        // Reads sameauthor from the product front directory. aid, authorId, isAdult and limit are
        // not sent.
        return service.getSameAuthor("sameauthor", header).addReplaceResultCodeForProduct(retErrorCode)
    }



    /**
     * 検索結果を取得します
     *
     * @return GetSearchResponseオブジェクト
     */
    override fun getSearchResponse(
        searchParameter: ApiServiceEntity.SearchQueryParameter,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSearchResponse> {
        val service = buildRetrofitForBef(40, RetrofitBaseService.ConverterType.JSON)

        // Like getPoint, this has no error mapper, so failures reach onError. searchParameter does
        // not reach the request.
        return service.getSearchResponse("apps_search", header)

    }

    /**
     * Fetches the app version data URI as text, with the same split, validate and forward steps as
     * getBinaryFile.
     */
    fun getServerAppVersion(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<String> {
        return Single.create { emitter ->
            val baseAndScript = ApiServiceEntity.getBaseUrlAndScript(uriRepository.getAppVersionDataUri())
            // An app version URI that does not split into exactly base and path fails with Illegal
            // url, as in getBinaryFile.
            if (null == baseAndScript || baseAndScript.size != 2) {
                emitter.onError(Throwable("Illegal url"))
            } else {
                val service = buildRetrofitForGeneral(baseAndScript[0], 40)
                service.getGeneralResponse(baseAndScript[1], header)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({
                        // string() reads the whole body into memory as text and closes it, so no
                        // ResponseBody is left for the caller to close.
                        emitter.onSuccess(it.string())
                    }, {
                        emitter.onError(it)
                    })
            }
        }
    }



    /**
     * スター評価のある書籍リストを取得します<br></br>
     *
     * @param limitDataNum 1回の取得数
     * @param offset オフセットデータ
     * @param collectionIdList コレクションIDリスト
     * @return GetStarInfoResponseオブジェクト
     */
    override fun getStarInfo(
        coreToken: String,
        limitDataNum: Int?,
        offset: Int?,
        collectionIdList: List<String>?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetStarInfoResponse> {
        val retErrorCode = GetStarInfoResponse()
        val service = buildRetrofitForCore("v1", 40)
        // collectionIdList and the paging values are not sent.
        return service.getStarInfo("getStarInfo", header).addReplaceResultCode(retErrorCode)
    }



    override fun getSuggest(
        query: String,
        adultFilter: Boolean?,
        size: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetSuggestResponse> {
        val service = buildRetrofitForBef(40, RetrofitBaseService.ConverterType.JSON)

        // Like getSearchResponse, failures propagate to onError. query, adultFilter and size are
        // not sent.
        return service.getSuggestResponse("apps_suggest", header)

    }



    /**
     * 利用端末一覧を取得します
     *
     * @return GetTerminalListDrmidAplResponseオブジェクト
     */
    override fun getTerminalListDrmidApl(
        coreToken: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTerminalListDrmidAplResponse> {
        val retErrorCode = GetTerminalListDrmidAplResponse()
        val service = buildRetrofitForCore("v3", 40)
        // Terminal list on core v3. The result depends only on the fixed name.
        return service.getTerminalListDrmidApl("getTerminalListDrmidApl", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * タイムラインを取得します
     *
     * @param targetDateFrom イベント日付from
     * @param targetDateTo イベント日付to
     * @param eventType イベントタイプ
     * @param limitDataNum 最大取得件数
     * @param offset 開始位置
     * @return GetTimelineResponseオブジェクト
     */
    override fun getTimeline(
        coreToken: String,
        targetDateFrom: Date,
        targetDateTo: Date?,
        eventType: ApiServiceEntity.EventType?,
        limitDataNum: Int?,
        offset: Int?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTimelineResponse> {
        val retErrorCode = GetTimelineResponse()
        val service = buildRetrofitForCore("v1", 40)
        // The date range, event type and paging values are not sent.
        return service.getTimeline("getTimeline", header).addReplaceResultCode(retErrorCode)
    }



    /**
     * ＴＯＰおすすめを取得します
     *
     * @param isUnlimitedFlag 定額制対象、対象外区分
     * @return GetTopDisplayItemResponseオブジェクト
     */
    fun getTopDisplayItem(
        isUnlimitedFlag: ApiServiceEntity.GetRecommendUnlimitedFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetTopDisplayItemResponse> {
        val errorResponse = GetTopDisplayItemResponse()
        val service = buildRetrofitForProduct("core", 40)

        // Uses the same interface method as getTopDisplayMagazineItem, but reads the
        // coretopdisplayitem resource. isUnlimitedFlag does not change it.
        return service.getTopDisplayItem("coretopdisplayitem", header)
            .addReplaceResultCodeForProduct(errorResponse)
    }



    /**
     * ＴＯＰ雑誌おすすめを取得します
     *
     * @return GetTopDisplayItemResponseオブジェクト
     */
    fun getTopDisplayMagazineItem(firebaseParam: FirebaseEventParameterRepositoryImpl): Single<GetTopDisplayItemResponse> {
        val errorResponse = GetTopDisplayItemResponse()
        val service = buildRetrofitForProduct("core", 40)

        // Differs from getTopDisplayItem only in the resource name. Both are parsed as
        // GetTopDisplayItemResponse from the product core directory.
        return service.getTopDisplayItem("coremagazinetopdisplayitem", header)
            .addReplaceResultCodeForProduct(errorResponse)
    }



    /**
     * 定額結果を取得します
     *
     * @param sortOrder ソートする条件の指定
     * @param limitDataNum 1回の最大取得数
     * @param offset オフセットデータ
     * @param strDate 開始日時
     * @param courseType 消費方法別コース有無の表示情報
     * @return GetUnlimitedResultResponseオブジェクト
     */
    override fun getUnlimitedResult(
        coreToken: String,
        sortOrder: ApiServiceEntity.SortOrder?,
        limitDataNum: Int?,
        offset: Int?,
        strDate: Date?,
        courseType: ApiServiceEntity.CourseType,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetUnlimitedResultResponse> {
        val retErrorCode = GetUnlimitedResultResponse()
        val service = buildRetrofitForCore("v1", 40)
        // sortOrder, strDate, courseType and the paging values are not sent.
        return service.getUnlimitedResult("getUnlimitedResult", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * ユーザ属性を取得します
     *
     * @return GetUserAttributeResponseオブジェクト
     */
    override fun getUserAttribute(
        coreToken: String,
        infoType: ApiServiceEntity.UserInfoType,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetUserAttributeResponse> {
        // The info type value is embedded in the resource name, so each info type maps to its own
        // resource. A value of 1 would give getUserAttribute_infoType=1.
        val paramName = "getUserAttribute_infoType=" + infoType.value
        val retErrorCode = GetUserAttributeResponse()
        val service = buildRetrofitForCore("v1", 40)
        return service.getUserAttribute(paramName, header).addReplaceResultCode(retErrorCode)
    }



    /**
     * 機能利用情報取得APIを取得します。
     *
     * @param magazineFlg 雑誌設定フラグ
     * @return GetUserSubscriptionServiceResponseオブジェクト
     */
    override fun getUserSubscriptionService(
        coreToken: String,
        magazineFlg: ApiServiceEntity.MagazineFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetUserSubscriptionServiceResponse> {
        val retErrorCode = GetUserSubscriptionServiceResponse()
        val service = buildRetrofitForCore("v1", 40)
        // magazineFlg is not sent, so both flag values receive the same getUserSubscriptionService
        // response.
        return service.getUserSubscriptionService("getUserSubscriptionService", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * ブックマークを設定します<br></br>
     * 書籍ＩＤ（aid）の指定は 必須です。<br></br>
     *
     * @param aid 書籍ID
     * @param processClass 処理区分
     * @param bookmarkName ブックマーク名
     * @param bookmarkPos ブックマーク位置情報
     * @param userUpdateDatetime ユーザ変更日時
     * @return SetCoreApiResponseオブジェクト
     */
    override fun setBookMark(
        coreToken: String,
        aid: String,
        processClass: ApiServiceEntity.ProcessClass2,
        bookmarkName: String,
        bookmarkPos: String,
        userUpdateDatetime: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        // The write calls return SetCoreApiResponse through the core mapper. The bookmark fields
        // are not sent, so the response does not depend on them.
        return service.setBookMark("setBookMark", header).addReplaceResultCode(retErrorCode)
    }



    /**
     * 書棚詳細を登録します
     *
     * @param processClass 処理区分
     * @param bookshelfId 書棚ID
     * @param collectionList コレクションIDリスト
     * @return SetCoreApiResponseオブジェクト
     */

    override fun setBookShelfDetail(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        bookshelfId: String,
        collectionList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        // processClass, bookshelfId and collectionList are not sent.
        return service.setBookShelfDetail("setBookShelfDetail", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * 書棚リストを登録します
     *
     * @param processClass 処理区分
     * @param requestData 書棚リスト
     * @return SetCoreApiResponseオブジェクト
     */
    override fun setBookShelfList(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass2,
        requestData: List<ApiServiceEntity.ShelfListParameter>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        // The shelf list in requestData is not sent; only the fixed name is.
        return service.setBookShelfList("setBookShelfList", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * カートに本を登録します。
     *
     * @param processClass 処理区分
     * @param aidList 書籍ID
     * @return SetCoreApiResponseオブジェクト
     */
    fun setCartInfo(
        coreToken: String, processClass: ApiServiceEntity.ProcessClass, aidList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        // Declared without override, so callers need this concrete type. aidList and processClass
        // are not sent.
        return service.setCartInfo("setCartInfo", header).addReplaceResultCode(retErrorCode)
    }



    /**
     * 読み上げ履歴を登録します
     *
     * @param num 読み上げ履歴件数
     * @return SetCoreApiResponseオブジェクト
     */
    override fun setContentsPlayHistory(
        coreToken: String,
        num: Int,
        contentsPlayHistoryList: List<ApiServiceEntity.ContentsPlayHistory>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        // num and contentsPlayHistoryList are not sent, so their counts need not agree for this
        // call.
        return service.setContentsPlayHistory("setContentsPlayHistory", header)
            .addReplaceResultCode(retErrorCode)

    }

    /**
     * クラッシュログを登録します
     *
     * @param sendZipFile 分割されたデバイスログ
     * @return SetCoreApiResponseオブジェクト
     */
    override fun setDeviceLog(
        coreToken: String,
        // ファイル指定
        sendZipFile: File, firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        // sendZipFile is not uploaded; only the fixed setDeviceLog name and the header reach the
        // service.
        return service.setDeviceLog("setDeviceLog", header)
            .addReplaceResultCode(retErrorCode)


    }



    /**
     * ダウンロードの結果を送信します
     *
     * @param aid 書籍ID
     * @param sampleFlag サンプルフラグ
     * @param downloadResult ダウンロード結果
     * @return SetCoreApiResponseオブジェクト
     */
    override fun setDownloadContentsSrvc(
        coreToken: String,
        aid: String,
        sampleFlag: ApiServiceEntity.SampleFlag,
        downloadResult: Int,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        // downloadResult and sampleFlag are not sent.
        return service.setDownloadContentsSrvc("setDownloadContentsSrvc", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * フォローコレクションを登録します
     *
     * @param processClass 処理区分
     * @param collectionList コレクションIDリスト
     * @return SetCoreApiResponseオブジェクト
     */

    override fun setFollowCollection(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        collectionList: List<String>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        // Follow registration depends only on the fixed name; processClass and collectionList do
        // not reach the request.
        return service.setFollowCollection("setFollowCollection", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * 非表示書籍を登録します
     *
     * @param processClass 処理区分
     * @param aid 書籍ID
     * @return SetCoreApiResponseオブジェクト
     */

    override fun setHiddenBook(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        aid: AId,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        // AId overload; it sends the same request as the CollectionId overload.
        return service.setHiddenBook("setHiddenBook", header).addReplaceResultCode(retErrorCode)
    }



    /**
     * ハイライトを設定します<br></br>
     * 書籍ＩＤ（aid）の指定は 必須です。<br></br>
     *
     * @param processClass 処理区分
     * @param aid 書籍ID
     * @param highlightName ハイライト名
     * @param highlightBegin ハイライト始点座標
     * @param highlightEnd ハイライト終点座標
     * @param userUpdateDatetime ユーザ変更日時
     * @return SetCoreApiResponseオブジェクト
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
    ): Single<SetCoreApiResponse> {
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        // The highlight fields are not sent, so the response does not depend on them.
        return service.setHighlight("setHighlight", header).addReplaceResultCode(retErrorCode)
    }



    /**
     * addReplaceResultCode requires a CoreApiResponse, so SetNonBillingItem must be one, and a
     * failure sets both result and replaceResultCode on it.
     */
    override fun setNonBillingItem(
        coreToken: String,
        aid: String,
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetNonBillingItem> {
        val retErrorCode = SetNonBillingItem()
        val service = buildRetrofitForCore("v1", 40)
        return service.setNonBillingItem("setNonBillingItem", header).addReplaceResultCode(retErrorCode)
    }

    override fun setNoticeApproval(
        coreToken: String,
        noticeDeviceId: String,
        noticeKind: ApiServiceEntity.NoticeKindFlag,
        approvalFlag: ApiServiceEntity.NoticeApprovalFlag,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        // noticeDeviceId, noticeKind and approvalFlag are not sent.
        return service.setNoticeApproval("setNoticeApproval", header)
            .addReplaceResultCode(retErrorCode)
    }

    override fun setNoticeDevice(
        coreToken: String,
        fcmToken: String,
        noticeDeviceId: String?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetNoticeDeviceResponse> {
        val retErrorCode = SetNoticeDeviceResponse()
        val service = buildRetrofitForCore("v1", 40)
        // fcmToken and noticeDeviceId are not sent. Failures return a SetNoticeDeviceResponse
        // carrying a code.
        return service.setNoticeDevice("setNoticeDevice", header).addReplaceResultCode(retErrorCode)
    }



    /**
     * 最終読了ページを設定します。<br></br>
     * 書籍ＩＤ(aid)の指定は 必須です。<br></br>
     *
     * @param num 最終読了ページ件数
     * @param dataClass データ区分
     * @return SetCoreApiResponseオブジェクト
     */
    override fun setReadEndPage(
        coreToken: String,
        dataClass: ApiServiceEntity.DataClass,
        num: Int,
        readEndPageList: List<ApiServiceEntity.ReadEndPage>,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        // dataClass, num and readEndPageList are not sent.
        return service.setReadEndPage("setReadEndPage", header).addReplaceResultCode(retErrorCode)
    }



    /**
     * デバイス情報を登録します
     *
     * @param cdevid コンテンツデバイスID
     * @return SetCoreApiResponseオブジェクト
     */
    override fun setRegistTerminal(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        // Registration uses core v1, unlike the v3 Drmid registration lookup.
        return service.setRegistTerminal("setRegistTerminal", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * 利用端末を解除します
     *
     * @param cdevid コンテンツデバイスID
     * @return SetCoreApiResponseオブジェクト
     */
    override fun setReleaseTerminal(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        // Release uses core v1; cdevid is not sent.
        return service.setReleaseTerminal("setReleaseTerminal", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * 重複時にデバイス情報を解除します
     *
     * @param cdevid コンテンツデバイスID
     * @return SetReleaseTerminalOverlapDrmidオブジェクト
     */
    override fun setReleaseTerminalOverlapDrmid(
        coreToken: String,
        cdevid: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetReleaseTerminalOverlapDrmid> {
        val retErrorCode = SetReleaseTerminalOverlapDrmid()
        val service = buildRetrofitForCore("v3", 40)
        // Core v3 write, parsed as SetReleaseTerminalOverlapDrmid rather than SetCoreApiResponse.
        return service.setReleaseTerminalOverlapDrmid("setReleaseTerminalOverlapDrmid", header)
            .addReplaceResultCode(retErrorCode)
    }



    /**
     * スター評価を登録します
     *
     * @param processClass 処理区分
     * @param collectionId コレクションID
     * @return SetCoreApiResponseレスポンス
     */

    override fun setStarInfo(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        collectionId: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        // processClass and collectionId are not sent.
        return service.setStarInfo("setStarInfo", header).addReplaceResultCode(retErrorCode)
    }



    /**
     * ユーザ属性を登録します
     *
     * @return SetCoreApiResponseオブジェクト
     */
    override fun setUserAttribute(
        coreToken: String,
        infoType: ApiServiceEntity.UserInfoType,
        userAttribute: String,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        // Follows getUserAttribute's naming with the set prefix. userAttribute itself is not sent;
        // only the info type appears, inside the name.
        val paramName = "setUserAttribute_infoType=" + infoType.value
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        return service.setUserAttribute(paramName, header).addReplaceResultCode(retErrorCode)
    }



    /**
     * The list overload delegates to this String overload. It reads itemdetail from the product
     * front directory with the product mapper, so only result is set on failure, and aid is not
     * sent.
     */
    override fun getBookInfo(
        aid: String,
        isXLThumbnail: Boolean?,
        addCouponItem: Boolean?,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<GetBookInfoResponse> {
        val retErrorCode = GetBookInfoResponse()
        val service = buildRetrofitForProduct("front", 40)

        return service.getBookInfo("itemdetail", header)
            .addReplaceResultCodeForProduct(retErrorCode)
    }

    /**
     * CollectionId overload. It sends the same setHiddenBook request as the AId overload, so which
     * overload is called makes no difference to the response.
     */
    override fun setHiddenBook(
        coreToken: String,
        processClass: ApiServiceEntity.ProcessClass,
        collectionId: CollectionId,
        firebaseParam: FirebaseEventParameterRepositoryImpl
    ): Single<SetCoreApiResponse> {
        val retErrorCode = SetCoreApiResponse()
        val service = buildRetrofitForCore("v1", 40)
        return service.setHiddenBook("setHiddenBook", header).addReplaceResultCode(retErrorCode)
    }
}
