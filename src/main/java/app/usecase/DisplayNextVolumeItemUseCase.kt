/*
 * Builds the data for a next-volume screen: a followed-titles list that is fetched as notification
 * entries and then filled in with product details, and a recommended list filtered by the
 * safe-search preference. It also reformats date strings for display and offers a few login,
 * version and preference lookups. Network work is returned as RxJava Singles, but the Firebase
 * call-method record is set as soon as the method is called. The synchronous methods each wrap
 * their work in a start/stop trace pair on the shared tracer, and each of their return paths must
 * reach the matching stop.
 */
package app.usecase

import app.repository.LockStatusStore
import app.repository.LoginStateStore
import app.repository.NewPublicationRepository
import app.repository.PackageVersionProvider
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.repository.ApiRecommendRepository
import app.repository.ResourceProvider
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.response.GetRecommendResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.ProductItemInfo
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Single
import app.preference.PreferenceKeys
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no mutable state of its own; every result comes from the injected stores on each call.
 */
class DisplayNextVolumeItemUseCase(
    private val recommendRepository: ApiRecommendRepository,
    private val followTitleRepository: NewPublicationRepository,
    private val preferenceRepository: PreferenceStore,
    private val lockStatusRepository: LockStatusStore,
    private val appResourceRepository: ResourceProvider,
    private val packageRepository: PackageVersionProvider,
    private val loginRepository: LoginStateStore,
    private val firebaseParam: FirebaseEventParameterRepositoryImpl
) {

    /**
     * Bound to the PerformanceMonitoringRepositoryImpl object rather than injected, so every
     * instance of this use case reports to the same tracer.
     */
    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl


    // お気に入り続巻
    fun getNextVolumeListFollow(startId: Int?, limit: Int? = null): Single<Pair<List<Pair<ProductItemInfo, String>>, Int>> {
        // Runs when the method is called, before anything subscribes to the returned Single.
        firebaseParam.setCallMethod(  "DisplayNextVolumeItemUseCase", "getNextVolumeListFollow",
            99 )

        // フォロー作品のAIDと通知日を取得し、25件ずつ商品詳細を取得して通知日と結合する
        return performanceMonitoringRepository.monitorSingle("DisplayNextVolumeItemUseCase#getNextVolumeListFollow") {

            // A null startId becomes an empty category id, and a null limit falls back to
            // REQUEST_AID_LIMIT.
            followTitleRepository.fetchNewPublicationList(
                categoryId = startId?.toString().orEmpty(),
                limitDataNum = limit ?: REQUEST_AID_LIMIT,
                firebaseParam = firebaseParam
            )
                .map { response ->
                    val list = arrayListOf<Pair<AId, String?>>()
                    // Entries without an aid are skipped; a null or empty product list yields an
                    // empty list, which takes the Single.just branch below.
                    response.retrievedData?.productList?.takeIf { it.isNotEmpty() }?.forEach { item ->
                        item.aid?.let {
                            list.add(Pair(AId(it), item.notificationDate))
                        }
                    }
                    // The second value is the total count allDataNum, defaulting to 0, and it is
                    // passed through unchanged as nextId.
                    return@map Pair(list, response.retrievedData?.allDataNum ?: 0)
                }
                .flatMap { (dataList, nextId) ->
                    if (dataList.isNotEmpty()) {
                        val ids = dataList.map { it.first }
                        // Splits the aids into requests of at most 25 each; for example, 60 aids
                        // give chunks of 25, 25 and 10, so three detail requests run and zip waits
                        // for all of them, failing if any one fails.
                        val apiRequests = ids
                            .chunked(REQUEST_AID_LIMIT)
                            .map { chunk ->
                                followTitleRepository.fetchNewlyArrivedForFollowItemDetail(chunk,firebaseParam)
                            }

                        // zip hands its callback an array of untyped results, hence the
                        // filterIsInstance before flattening; products keep the order of the
                        // chunks and of each response.
                        Single.zip(apiRequests) { responses ->
                            val productList = responses
                                .filterIsInstance<List<ProductItemInfo>>() // 各要素の List<ProductItemInfo> を抜き出す
                                .flatten() // List<List<T>> を List<T> にフラット化

                            val mergedList = productList.mapNotNull {
                                // Linear search over the notification entries for each product;
                                // when an aid repeats, the first entry's date wins, and a null
                                // notification date becomes an empty string.
                                val kDate = dataList.find { dl ->
                                    dl.first.value == it.contentInfo?.aid
                                }?.let { dl -> dl.second ?: "" }

                                // A product whose aid matches no requested entry is dropped from
                                // the result.
                                if (kDate != null) {
                                    Pair(it, kDate)
                                } else {
                                    null
                                }
                            }
                            return@zip Pair(mergedList, nextId)

                        }
                    } else {
                        // With no aids, no detail request is made, and the total count still
                        // passes through.
                        Single.just(Pair(listOf(), nextId))
                    }
                }
                .onErrorReturn {
                    throw it
                }
        }
    }

    fun getItemDetail(aidList: List<AId>): Single<List<ProductItemInfo>> {
        return performanceMonitoringRepository.monitorSingle("DisplayNextVolumeItemUseCase#getItemDetail") {
            // Unlike getNextVolumeListFollow, this sends the whole list in one request without
            // 25-item chunking.
            followTitleRepository.fetchNewlyArrivedForFollowItemDetail(aidList,firebaseParam)
        }

    }

    // おすすめ続巻
    fun getNextVolumeListForYou(startId: Int?): Single<List<GetRecommendResponse.Store>> {
        firebaseParam.setCallMethod(  "DisplayNextVolumeItemUseCase", "getNextVolumeListForYou",
            69 )
        return performanceMonitoringRepository.monitorSingle("DisplayNextVolumeItemUseCase#getNextVolumeListForYou") {
            // The flag passed on is the inverse of the safe-search preference, so false is sent
            // while safe search is on.
            val nextVolumeEnabled = !preferenceRepository.getPrefBoolean(
                PreferenceKeys.PREF_KEY_SAFE_SEARCH_ENABLED
            )
            recommendRepository.fetchNewlyArrivedForYouItemList(startId, nextVolumeEnabled, 100,firebaseParam)
        }
    }


    // プロモーション開始日時を yyyy/MM/dd 形式に変換する
    fun convertPromotionDate(promotionStartDt: String?): String {
        performanceMonitoringRepository.startTrace("DisplayNextVolumeItemUseCase#convertDateFormat")
        // Null or blank input returns an empty string without trying any format.
        val result = if (promotionStartDt == null || promotionStartDt.isBlank()) {
            ""
        } else {
            try {
                val currentFormat = SimpleDateFormat("yyyy MMM dd HH:mm:ss", Locale.ENGLISH)
                val converterFormat = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
                // The first pattern expects space-separated text whose second to fourth tokens are
                // the month abbreviation, day and time, and whose sixth token is the year, as
                // Date.toString() produces; fewer than six tokens throw an index error that falls
                // through to the next pattern.
                val lowerDate = promotionStartDt.split(" ")
                // 通常パターン
                val date : Date? = currentFormat.parse(lowerDate[5] + " " + lowerDate[1] + " " + lowerDate[2] + " " + lowerDate[3])
                // The zone token at index 4 is not used, so the time is read in the default zone.
                date?.let { converterFormat.format(it) } ?: ""

            } catch (e: Exception) {
                try {
                    // Next it tries an ISO-style timestamp with a 'T' separator and a numeric zone
                    // offset; the day is then formatted in the default zone, so an offset far from
                    // it can shift the date by one.
                    val currentFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.JAPAN)
                    val converterFormat = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
                    val date : Date? = currentFormat.parse(promotionStartDt)
                    date?.let { converterFormat.format(it) } ?: ""
                }catch (e: Exception) {
                    try {
                        // The third attempt reads a space-separated date and time with no zone.
                        val currentFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN)
                        val converterFormat = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
                        val date : Date? = currentFormat.parse(promotionStartDt)
                        date?.let { converterFormat.format(it) } ?: ""
                    } catch (e: Exception) {
                        // 通常のフォーマットでパースできない場合はここに来る
                        try {
                            // The last attempt reads eight packed digits; if this also fails the
                            // result is an empty string, so no parse error leaves the method.
                            val currentFormat = SimpleDateFormat("yyyyMMdd", Locale.JAPAN)
                            val converterFormat = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
                            val date : Date? = currentFormat.parse(promotionStartDt)
                            date?.let { converterFormat.format(it) } ?: ""
                        } catch (e: Exception) {
                            ""
                        }
                    }
                }
            }
        }
        // Reached on every path because each attempt catches Exception.
        performanceMonitoringRepository.stopTrace("DisplayNextVolumeItemUseCase#convertDateFormat")
        return result

    }

    // おすすめ 続巻 セクションタイトル変換
    fun convertDisplayDateFormat(promotionStartDt: String): String {
        performanceMonitoringRepository.startTrace("DisplayNextVolumeItemUseCase#convertDisplayDateFormat")
        // Accepts only seven-character input; the separator at index 4 is not checked, so any
        // single character there passes.
        if (promotionStartDt.length != "yyyy/MM".length) { // "yyyy-MM" の形式チェック
            // 形式が不正な場合は計測を終了する
            performanceMonitoringRepository.stopTrace("DisplayNextVolumeItemUseCase#convertDisplayDateFormat")
            return ""
        }
        return try {
            // The year comes from characters 0–3 and the month from 5–6; non-digit text there
            // throws NumberFormatException, which is handled below.
            val year = promotionStartDt.substring(0, 4).toInt() // 年を取得
            val month = promotionStartDt.substring(5, 7).toInt() // 月を取得
            val template = appResourceRepository.getString(R.string.garrano_nextvolume_itemlist_section_title)
            // A null template gives an empty format string, so the result is then empty.
            val formatString = template ?: ""
            // Year and month are passed as Ints, in that order, and formatted with the default
            // locale.
            val result = String.format(formatString, year, month)
            performanceMonitoringRepository.stopTrace("DisplayNextVolumeItemUseCase#convertDisplayDateFormat")
            result
        } catch (e: NumberFormatException) {
            // 年や月が不正な数値の場合は計測を終了する
            performanceMonitoringRepository.stopTrace("DisplayNextVolumeItemUseCase#convertDisplayDateFormat")
            return "" // パースエラー時は空文字を返す
        }
    }


    fun isLogin(): Boolean{
        performanceMonitoringRepository.startTrace("DisplayWellaLioInfoUseCase#isLogin")
        // also runs the stop after the value is obtained, so the trace covers the call and the
        // value is returned unchanged.
        return loginRepository.isLoggedIn().also{
            performanceMonitoringRepository.stopTrace("DisplayWellaLioInfoUseCase#isLogin")
        }
    }

    fun getApplicationVersion(): String{
        performanceMonitoringRepository.startTrace("DisplayWellaLioInfoUseCase#getApplicationVersion")
        return packageRepository.getPackageVersionName().also{
            performanceMonitoringRepository.stopTrace("DisplayWellaLioInfoUseCase#getApplicationVersion")
        }
    }

    fun isIgnoreShowBrowserConfirm(): Boolean{
        performanceMonitoringRepository.startTrace("DisplayWellaLioInfoUseCase#isIgnoreShowBrowserConfirm")
        // Reads the same key that setIgnoreShowBrowserConfirm sets to true.
        return (preferenceRepository.getPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_VIEW_BOOK_IN_BROWSER_DIALOG)).also{
            performanceMonitoringRepository.stopTrace("DisplayWellaLioInfoUseCase#isIgnoreShowBrowserConfirm")
        }
    }

    fun setIgnoreShowBrowserConfirm() {
        performanceMonitoringRepository.startTrace("DisplayWellaLioInfoUseCase#setIgnoreShowBrowserConfirm")
        // Only ever writes true; nothing in this class clears the flag.
        preferenceRepository.setPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_VIEW_BOOK_IN_BROWSER_DIALOG, true)
        performanceMonitoringRepository.stopTrace("DisplayWellaLioInfoUseCase#setIgnoreShowBrowserConfirm")
    }

    companion object {
        /**
         * Serves both as the default page size for the followed-titles request and as the chunk
         * size for detail requests.
         */
        private const val REQUEST_AID_LIMIT = 25
    }
}
