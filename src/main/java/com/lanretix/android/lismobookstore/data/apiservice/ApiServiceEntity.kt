/*
 * Holds the constants, helpers and wire types that the app's API layer shares when it talks to its
 * servers. Every host getter goes through hostIn, which reads the server URI system property on
 * each call: a usable value sends each server to a folder under that base, and otherwise the fixed
 * host constant is returned. The date helpers convert between Date and the two string layouts the
 * requests carry, and turn any parse or format failure into null. Nested enums map request flags
 * to their wire strings. The data classes either serialise through Moshi names or flatten
 * themselves into comma-joined strings or key/value pairs, and ReadEndPage is built from
 * read-status responses and written back out as a request string.
 */
package com.lanretix.android.lismobookstore.data.apiservice

import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadEndPageResponse
import com.lanretix.android.lismobookstore.data.apiservice.response.GetReadStatusResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class ApiServiceEntity {

    /**
     * Members here are reached as ApiServiceEntity.NAME. The var entries can be reassigned at run
     * time by any caller, unlike the const values.
     */
    companion object {

        var OPO_VERSION = "2.0"
        var OPO_RESULT_REPORT_RETRY_COUNT = 1

        const val KPPLIB_CLIENT_PLATFORM_VERSION_NOT_SUPPORTED = 0
        const val KPPLIB_CLIENT_PLATFORM_VERSION_DISABLE = 1
        const val KPPLIB_CLIENT_PLATFORM_VERSION_ENABLE = 2

        const val RETRY_COUNT = 1
        const val KPP_PROVISIONING_RETRY_COUNT = 3

        /**
         * The server URI setting: when the system property "bookstore.server.uri" holds a base
         * such as http://127.0.0.1:8080 (the stand-in server in stubs/standin/server sets it),
         * every server of the app is a folder of it (core, product, bef, opo, front).
         */
        const val SERVER_URI_PROPERTY = "bookstore.server.uri"

        private fun serverUri(): String? = System.getProperty(SERVER_URI_PROPERTY)?.trimEnd('/')?.takeIf { it.contains("://") }

        private fun hostIn(folder: String, host: String): String = serverUri()?.let { "${it.substringAfter("://")}/$folder" } ?: host

        fun getServerProtocol(): String {
            return serverUri()?.substringBefore("://") ?: "https"
        }

        fun getScheme(): String {
            return this.getServerProtocol() + "://"
        }

        const val ACCESS_KEY = ""

        fun getBaseUrlAndScript(url: String): List<String>? {
            val lastIndex = url.lastIndexOf('/') + 1
            if (lastIndex <= 0) {
                return null
            }
            val baseUrl = url.substring(0, lastIndex)
            val script = url.substring(lastIndex)
            return listOf(baseUrl, script)
        }

        // Front Server
        const val FRONT_RENEWAL_SERVICE = "renewal.store.example"
        const val FRONT_SERVICE = "store.example"
        const val FRONT_STG = "stg.store.example"
        const val FRONT_STG_K1 = "stg-k1-storefront.store.example"
        const val FRONT_DEV = "dev.store.example"
        /**
         * These path fragments are appended after the front host. Some end with a slash and some
         * do not, so the joining code must supply or omit the separator to match.
         */
        const val HTTP_URL_TYPE_PATH_ARRIVAL = "/releasenext/"
        const val HTTP_URL_TYPE_PATH_MORE_READ = "/viewer/after_read"
        const val HTTP_URL_TYPE_PATH_UNPURCHASE = "/pack/detail"
        const val HTTP_URL_TYPE_PATH_PURCHASE_HISTORY = "/mypage/history/"
        const val HTTP_URL_TYPE_PATH_FREECOMIC = "/appli/freecomics/"
        const val HTTP_URL_TYPE_PATH_MAGAZINE = "/magazine/"
        const val HTTP_URL_TYPE_PATH_MAGAZINE_NONE_SLASH = "/magazine"
        const val HTTP_URL_TYPE_PATH_MAGAZINE_MYPAGE = "/magazine/mypage"
        const val HTTP_URL_TYPE_PATH_MAGAZINE_FAVORITE = "/magazine/mypage/favorite"
        const val HTTP_URL_TYPE_PATH_FAVORITE = "/mypage/favorite"
        const val HTTP_URL_TYPE_PATH_MYPAGE = "/mypage"
        const val HTTP_URL_TYPE_PATH_TERMINAL = "/mypage/registered-devices/"
        const val HTTP_URL_TYPE_PATH_FAQ = ""

        const val OPO_TEST = ""
        const val OPO_SERVICE = ""
        const val OPO_DEV = ""

        /**
         * These query constants are bare key=value pairs joined by '&', with no leading '?'. They
         * are meant to follow HTTP_URL_TYPE_QUERY_ANDROID, whose trailing '&' lets another pair
         * come after it.
         */
        const val HTTP_URL_TYPE_QUERY_RECOMMEND = "did=lbs_A00_bookshelf_recommend_detail&cs=bookshelf_nofloor_recotab_pack_none_app"
        /**
         * This form closes the query after androidApp. The next constant keeps it open with a
         * trailing '&' for further pairs.
         */
        const val HTTP_URL_TYPE_QUERY_ANDROID_END = "?androidApp=1"
        const val HTTP_URL_TYPE_QUERY_ANDROID = "?androidApp=1&"
        const val HTTP_URL_TYPE_QUERY_FAVORITE_MAGAZINE = "did=lbs_A00_bookshelf_favorite"
        const val HTTP_URL_TYPE_QUERY_FAVORITE = "did=lbs_A00_bookshelf_favorite&cs=favorite_nofloor_all_none_sm_app"
        const val HTTP_URL_TYPE_QUERY_READ_END = "did=lbs_A00_bookshelf_read-end&cs=endpage_nofloor_none_none_none_app"
        const val HTTP_URL_TYPE_QUERY_TITILE_STORE = "did=lbs_A00_bookshelf_title_store&cs=bookshelf_nofloor_mytab_title_none_app"
        const val HTTP_URL_TYPE_QUERY_MYPAGE_MAGAZINE = "did=lbs_A00_bookshelf_mypage"
        const val HTTP_URL_TYPE_QUERY_MYPAGE  = "did=lbs_A00_bookshelf_mypage&cs=mypage_nofloor_none_none_sm_app"
        const val HTTP_URL_TYPE_QUERY_ARRIVAL = "did=lbs_A00_bookshelf_releasenext&cs=releasenext_nofloor_all_none_sm_app"
        const val HTTP_URL_TYPE_QUERY_UNPURCHASE = "did=lbs_A00_bookshelf_pack_store&cs=bookshelf_nofloor_mytab_pack_none_app"
        const val HTTP_URL_TYPE_QUERY_PURCHASE_HISTORY = "did=lbs_A00_bookshelf_purchasehist&cs=purchasehist_nofloor_active_none_sm_app"
        const val HTTP_URL_TYPE_QUERY_HELP = "did=lbs_A00_bookshelf_help"
        const val HTTP_URL_TYPE_QUERY_STORE_TOP = "did=lbs_A00_bookshelf_store"
        const val HTTP_URL_TYPE_QUERY_TERMINAL = "did=lbs_A00_release_othereq"

        fun getOpoHostName():String {
            // When the property is unset, this falls back to OPO_TEST rather than OPO_SERVICE.
            return hostIn("opo", OPO_TEST)
        }

        fun getFrontHostName():String {
            // Gives the same result as getRenewalFrontHostName: both use the "front" folder or
            // FRONT_SERVICE.
            return hostIn("front", FRONT_SERVICE)
        }

        fun getHostName():String {
            // When the property is unset, this returns CORE_SERVICE. When it is set, the result
            // has the form "host:port/core".
            return hostIn("core", CORE_SERVICE)
        }

        /**
         * The CORE, FRONT, PRODUCT and OTHER folder names are interpolated into the stub paths
         * below, so renaming one changes both stub families. The Opo and Bef stub paths spell
         * their folder literally.
         */
        const val BEF_STUB_FOLDER = ""
        const val CORE_STUB_FOLDER = "KaiinKiban"
        const val FRONT_STUB_FOLDER = "Front"
        const val OPO_STUB_FOLDER = ""
        const val PRODUCT_STUB_FOLDER = "ShohinKanri"
        const val OTHER_STUB_FOLDER = "other"
        const val FRONT_STUB_BOOKLISTA = "stub-server.example/files/$FRONT_STUB_FOLDER"
        const val OPO_STUB_BOOKLISTA = "stub-server.example/files/Opo"
        const val CORE_STUB_BOOKLISTA = "stub-server.example/files/$CORE_STUB_FOLDER"
        const val BEF_STUB_BOOKLISTA = "stub-server.example/files/Bef"
        const val PRODUCT_STUB_BOOKLISTA = "stub-server.example/files/$PRODUCT_STUB_FOLDER"
        const val OTHER_STUB_BOOKLISTA = "stub-server.example/files/$OTHER_STUB_FOLDER"
        const val STUB_URL_BOOKLISTA = "stub-server.example/files/"
        const val FRONT_STUB_NSW = "10.14.8.22/auGarraNo/renewal/master/$FRONT_STUB_FOLDER"
        const val OPO_STUB_NSW = "10.14.8.22/auGarraNo/renewal/master/Opo"
        const val CORE_STUB_NSW = "10.14.8.22/auGarraNo/renewal/master/$CORE_STUB_FOLDER"
        const val BEF_STUB_NSW = "10.14.8.22/auGarraNo/renewal/master/Bef"
        const val PRODUCT_STUB_NSW = "10.14.8.22/auGarraNo/renewal/master/$PRODUCT_STUB_FOLDER"
        const val OTHER_STUB_NSW = "10.14.8.22/auGarraNo/renewal/master/$OTHER_STUB_FOLDER"
        const val STUB_URL_NSW = "10.14.8.22/auGarraNo/renewal/master/"
        const val BEF_SERVICE = "universal-proxy.store.example"
        const val BEF_STG_K1 = "stg-renewal-universal-proxy.store.example"
        const val BEF_STG = "stg-universal-proxy.store.example"
        const val BEF_DEV = "dev-universal-proxy.store.example"


        const val CORE_SERVICE = "apl.core-store.example"
        const val CORE_STG = "pre-apl.core-store.example"
        const val CORE_STG_k1 = "k1t-apl.core-store.example"
        const val CORE_DEV = "dev-apl.core-store.example"
        /**
         * This version is baked into PRODUCT_SERVICE and PRODUCT_STG but not into PRODUCT_DEV.
         */
        private const val SKB_PRODUCT_VERSION = "4.0"
        const val PRODUCT_SERVICE = "core-api.store-item.example/$SKB_PRODUCT_VERSION"
        const val PRODUCT_STG = "core-api-stg.store-item.example/$SKB_PRODUCT_VERSION"
        const val PRODUCT_DEV = "core-api-dev.store-item.example"

        fun getBefHostName(): String {
           return hostIn("bef", BEF_SERVICE)
        }

        fun getProductHostName():String {
            // When the property is unset, the result already carries a path segment,
            // "core-api.store-item.example/4.0", so callers append further paths after it. With
            // the property set it becomes "host:port/product", without the version.
            return hostIn("product", PRODUCT_SERVICE)
        }

        fun getRenewalFrontHostName(): String {
            return hostIn("front", FRONT_SERVICE)
        }

        // Front
        fun getFrontServerPort(): Int {
            // Always returns 443, and does not look at the server URI property.
            return 443
        }

        /**
         * These timeouts are plain Longs with no unit attached. The unit is whatever the code that
         * hands them to the HTTP client assumes.
         */
        const val CONNECT_TIMEOUT: Long = 40
        const val CONNECT_TIMEOUT_GET_TERMINAL_LIST: Long = 22
        const val CONNECT_TIMEOUT_CORE_TOKEN: Long = 22
        const val CONNECT_TIMEOUT_SET_BOOKSHELF: Long = 22
        const val CONNECT_TIMEOUT_REGIST_TERMINAL: Long = 37
        const val CONNECT_TIMEOUT_RELEASE_TERMINAL: Long = 37
        const val CONNECT_TIMEOUT_RELEASE_TERMINAL_DIRECT: Long = 22
        const val CONNECT_TIMEOUT_DOWNLOAD: Long = 37
        const val CONNECT_TIMEOUT_RECOMMEND_API: Long = 70
        const val CONNECT_TIMEOUT_SKB_API: Long = 40
        const val CONNECT_TIMEOUT_UNIVERSAL_PROXY_API: Long = 40
        const val READ_TIMEOUT: Long = 20
        const val WRITE_TIMEOUT: Long = 13
        const val READ_TIMEOUT_LARGE_SIZE : Long = 50

        const val BP_DEVICE_ID = ""
        const val GARRANO_DEVICE_ID_BR001 = ""
        const val GARRANO_DEVICE_ID_DL001 = ""
        const val BOOKLISTA_USER = ""
        const val BOOKLISTA_PASS = ""

        fun convertDateFromString1(dateString: String): Date? {
            // A new SimpleDateFormat is built on each call, so no formatter instance is shared
            // between threads. Parsing uses the default locale and time zone. Any failure is
            // swallowed and null is returned: "2024-01-31 23:59:59" parses, but "20240131235959"
            // gives null. DateFormat.parse(String) reads only from the start of the text, so
            // trailing extra characters are ignored.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            var result: Date? = null
            try {
                result = formatter.parse(dateString)
            } catch (ignored: Throwable) {
            }
            return result
        }
        /**
         * The compact form the shelf-list and timeline calls send, e.g. "20240131235959".
         */
        const val DATE_FORMAT_2 = "yyyyMMddHHmmss"

        fun convertDateFromString2(dateString: String): Date? {
            // The formatter is lenient by default, so out-of-range fields roll over instead of
            // failing. For example "20240132000000" becomes February 1, 2024. Input that does not
            // match still returns null.
            val formatter = SimpleDateFormat(DATE_FORMAT_2)
            var result: Date? = null
            try {
                result = formatter.parse(dateString)
            } catch (ignored: Throwable) {
            }
            return result
        }

        fun convertDateToString1(date: Date?): String? {
            // A null date returns null without formatting. Otherwise the output uses the default
            // time zone, for example "2024-01-31 10:00:00".
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            var result: String? = null
            if (date != null) {
                try {
                    result = formatter.format(date)
                } catch (ignored: Throwable) {
                }
            }
            return result
        }

        fun convertDateToString2(date: Date): String? {
            // Writes the same compact layout that convertDateFromString2 reads, for example
            // "20240131235959", using the default time zone.
            val formatter = SimpleDateFormat(DATE_FORMAT_2)
            var result: String? = null
            try {
                result = formatter.format(date)
            } catch (ignored: Throwable) {
            }
            return result
        }
    }

    enum class URL_TYPE {
        TUTORIAL,
        TOP,
        HELP,
        SEARCH,
        SEARCH_HEADER,
        FAVORITE,
        MYPAGE,
        MORE_READ,
        UNPURCHASE,
        ARRIVAL,
        PURCHASE_HISTORY,
        UNDEFINED,
        FREE_COMICS,
        TERMINAL,
        FAQ
    }


    /**
     * Moshi writes this under "CT_result" as a list of CtResult objects.
     */
    data class OpoClickThroughReportRequestParam (
        @Json(name = "CT_result") var ctResult: List<CtResult>? = null
    ) {
        /**
         * opoId is serialised under "push_ID", the same key that PushResult.pushId uses.
         */
        data class CtResult (
            @Json(name = "push_ID")
            var opoId: String? = null,
            @Json(name = "reaction")
            var reaction: String? = null,
            @Json(name = "CT_time")
            var ctTime: Long? = null
        )
    }

    /**
     * Unlike the click-through parameter, this is a plain class, so it has no generated equals,
     * hashCode or copy.
     */
    class OpoPushResultReportRequestParam (
        @Json(name = "push_result") var pushResult: List<PushResult>? = null
    )
    {
        /**
         * pullSettingString is written under the key "push_setting", not under a name that matches
         * the property.
         */
        data class PushResult (
            @Json(name = "push_ID")
            var pushId: String? = null,
            @Json(name = "receive_time")
            var receiveTime: String? = null,
            @Json(name = "content_pull")
            var contentPull: String? = null,
            @Json(name = "push_setting")
            var pullSettingString: String? = null
        )
    }


    /**
     * A mutable holder with no Moshi names. Unlike PushResult, it keeps the setting as a Boolean
     * that defaults to false.
     */
    class PushResultReport(){
        var pushId: String? = null
        var receiveTime: String? = null
        var contentPull: String? = null
        var pullSetting: Boolean = false
    }

    interface GetFontProgressListener {
        fun onProgress(progress: Int, contentLength: Int)
    }

    /**  SearchQuery Parameter
     *   クエリー(query)
     *　クエリー属性(query_attr)
     *  Search mode(mode)
     *　検索結果取得フィールド(fl)
     *　カテゴリ ID(cid)
     *　結果取得件数(size)
     *　検索結果開始位置(from)
     *　価格下限(price_from)
     *　価格上限(price_to)
     *　全巻数下限(aid_count_from)
     *　全巻数上限(aid_count_to)
     *　最旧画像使用フラグ(use_oldest_img)
     *　価格区分(price_type)
     *　発売日フィルタ設定(dt)
     *　値引き中(sale)
     *　完結(st)
     *　サンプルのみ(sample_only)
     *　全巻有効(completed_only)
     *　成人向けコンテンツを除外するフラ(adult_filter)
     *　新刊フラグ(new_flg)
     *　集計項目設定(aggs)
     *　ソート項目設定(sort)
     *　プロファイル(profile)
     *　ユーザー属性(user_attr)
     *　検索対象ID絞り込み(ids)
     *　検索対象ID除外(exclude_ids)
     *　タグ(assort_tags)
     *　除外タグ(exclude_assort_tags)
     *　アダルトフラグ(exclude_thumbnail_adult)
     *　税込フラグ(tax_included)
     *　シナリオ ID(tag_ids)
     *　リリース日指定(date)
     */
    @JsonClass(generateAdapter = true)
    data class SearchQueryParameter(
        @Json(name = "query")  var query: String? = null,
        @Json(name = "query_attr") var query_attr: String? = null,
        @Json(name = "mode") var mode: String? = null,
        @Json(name = "qf") var qf: String? = null,
        @Json(name = "fl") var fl: String? = null,
        @Json(name = "cid") var cid: String? = null,
        @Json(name = "size") var size: Int? = null,
        @Json(name = "from") var from: Int? = null,
        @Json(name = "price_from") var price_from: Int? = null,
        @Json(name = "price_to") var price_to: Int? = null,
        @Json(name = "aid_count_from") var aid_count_from: Int? = null,
        @Json(name = "aid_count_to") var aid_count_to: Int? = null,
        @Json(name = "use_oldest_img") var use_oldest_img: Int? = null,
        @Json(name = "price_type") var price_type: String? = null,
        @Json(name = "dt") var dt: String? = null,
        @Json(name = "sale") var sale: Int? = null,
        @Json(name = "st") var st: String? = null,
        @Json(name = "sample_only") var sample_only: Int? = null,
        @Json(name = "completed_only") var completed_only: Int? = null,
        @Json(name = "adult_filter") var adult_filter: Int? = null,
        @Json(name = "new_flg") var new_flg: Int? = null,
        @Json(name = "aggs") var aggs: String? = null,
        @Json(name = "sort") var sort: String? = null,
        @Json(name = "profile") var profile: String? = null,
        @Json(name = "user_attr") var user_attr: String? = null,
        @Json(name = "ids") var ids: String? = null,
        @Json(name = "exclude_ids") var exclude_ids: String? = null,
        @Json(name = "assort_tags") var assort_tags: String? = null,
        @Json(name = "exclude_assort_tags") var exclude_assort_tags: String? = null,
        @Json(name = "exclude_thumbnail_adult") var exclude_thumbnail_adult: String? = null,
        @Json(name = "tax_included") var tax_included: Int? = null,
        @Json(name = "tag_ids") var tag_ids: String? = null,
        @Json(name = "date") var date: String? = null
    ) {

        // Builds the pairs in a fixed order, skips every null field, and turns numbers into
        // strings with toString. For example, query "cat" with size 20 gives [("query","cat"),
        // ("size","20")]. An all-null parameter gives an empty list.
        fun getRequestData(): ArrayList<Pair<String, String>> {
            val requestData: ArrayList<Pair<String, String>> = ArrayList()

            query?.let { requestData.add(Pair("query", it)) }
            query_attr?.let{ requestData.add(Pair("query_attr", it))}
            mode?.let{ requestData.add(Pair("mode", it))}
            qf?.let{ requestData.add(Pair("", it))}
            fl?.let{ requestData.add(Pair("", it))}
            cid?.let{ requestData.add(Pair("", it))}
            size?.let{ requestData.add(Pair("size", it.toString()))}
            from?.let{ requestData.add(Pair("from", it.toString()))}
            price_from?.let{ requestData.add(Pair("price_from", it.toString()))}
            price_to?.let{ requestData.add(Pair("price_to", it.toString()))}
            aid_count_from?.let{ requestData.add(Pair("aid_count_from", it.toString()))}
            aid_count_to?.let{ requestData.add(Pair("aid_count_to", it.toString()))}
            use_oldest_img?.let{ requestData.add(Pair("use_oldest_img", it.toString()))}
            price_type?.let{ requestData.add(Pair("price_type", it))}
            dt?.let{ requestData.add(Pair("", it))}
            sale?.let{ requestData.add(Pair("sale", it.toString()))}
            st?.let{ requestData.add(Pair("st", it))}
            sample_only?.let{ requestData.add(Pair("sample_only", it.toString()))}
            completed_only?.let{ requestData.add(Pair("completed_only", it.toString()))}
            adult_filter?.let{ requestData.add(Pair("adult_filter", it.toString()))}
            new_flg?.let{ requestData.add(Pair("new_flg", it.toString()))}
            aggs?.let{ requestData.add(Pair("aggs", it))}
            sort?.let{ requestData.add(Pair("sort", it))}
            profile?.let{ requestData.add(Pair("profile", it))}
            user_attr?.let{ requestData.add(Pair("user_attr", it))}
            ids?.let{ requestData.add(Pair("ids", it))}
            exclude_ids?.let{ requestData.add(Pair("exclude_ids", it))}
            assort_tags?.let{ requestData.add(Pair("assort_tags", it))}
            exclude_assort_tags?.let{ requestData.add(Pair("exclude_assort_tags", it))}
            exclude_thumbnail_adult?.let{ requestData.add(Pair("exclude_thumbnail_adult", it))}
            tax_included?.let{ requestData.add(Pair("tax_included", it.toString()))}
            tag_ids?.let{ requestData.add(Pair("tag_ids", it))}

            return  requestData
        }

    }

    data class ContentsPlayHistory(
        val aid: String,
        val playStartDatetime: Date,
        val playEndDatetime: Date,
        val finishFlag: FinishFlag,
        val fileType: FileType,
        val storeServiceid: List<String>
    ) {
        /**
         * Joins the columns with commas, and the service-id list is also comma-joined, so its
         * entries spill into extra trailing columns. For example aid "A1", COMPLETE, SAMPLE and
         * ids ["s1","s2"] give "A1,<start>,<end>,1,3,s1,s2". The dates use convertDateToString1,
         * so a formatting failure would appear as the text "null".
         */
        fun getString(): String {
            val aidString = this.aid
            val finishFlagString = this.finishFlag.value
            val fileTypeString = this.fileType.value
            val storeServiceIdString = storeServiceid.joinToString(",")
            return "${aidString},${
                convertDateToString1(this.playStartDatetime)
            },${
                convertDateToString1(this.playEndDatetime)
            },$finishFlagString,$fileTypeString,$storeServiceIdString"
        }
    }

    /**
     * DELETE is "1" here but "2" in ProcessClass2, so the two enums cannot be swapped for the same
     * request.
     */
    enum class ProcessClass(val value: String) {
        ADD("0"),
        DELETE("1")
    }

    enum class ProcessClass2(val value: String) {
        ADD("0"),
        UPDATE("1"),
        DELETE("2");

        companion object {
            /**
             * Each value string is parsed to Int and compared with the operation. A number with no
             * match falls back to ADD: 2 gives DELETE, while 5 or -1 give ADD.
             */
            fun getProcessClass(operation: Int): ProcessClass2
            {
                var ret: ProcessClass2? = null
                for (processClass in values()) {
                    if (processClass.value.toInt() == operation) {
                        ret = processClass
                        break
                    }
                }
                if (ret == null) {
                    ret = ADD
                }
                return ret
            }
        }
    }

    enum class NoticeApprovalFlag(val value: String) {
        NOT_NOTIFY("0"),
        NOTIFY("1")
    }

    enum class NoticeKindFlag(val value: String) {
        NEW("new_release"),
        SALE("sale")
    }

    enum class ReadStatus(val value: String) {
        READING("0"),
        COMPLETE("1"),
        UNREAD("2");

        companion object {
            /**
             * Uses an exact string match, so a null or unknown input returns null. For example "1"
             * gives COMPLETE, but " 1" gives null.
             */
            fun get(value: String?): ReadStatus?
            {
                var ret: ReadStatus? = null
                for (readStatus in values()) {
                    if (readStatus.value == value) {
                        ret = readStatus
                        break
                    }
                }
                return ret
            }
        }
    }

    /**
     * These strings line up with ReadEndPage's FINISH_FLAG_READING and FINISH_FLAG_FINISHED Int
     * constants.
     */
    enum class FinishFlag(val value: String) {
        READING("0"),
        COMPLETE("1")
    }

    enum class FileType(val value: String) {
        A_LA_CARTE("1"),
        COMPREHENSIVE("2"),
        SAMPLE("3"),
        MAGAZINE("4")
    }

    /**
     * The codes for attributes and settings are offset from GetUerAttributeInfoType ("0"/"1" here
     * against "1"/"2" there), while favorites, safe search and the higher codes agree. Map between
     * the two enums by value, not by position.
     */
    enum class UserInfoType(val value: String) {
        ATTRIBUTES("0"),
        SETTING("1"),
        FAVORITES("3"),
        SAFE_SEARCH("10"),
        SEARCH_CRITERIA("11"),
        SHELF_PASSWORD("12"),
        REPRO("90")
    }

    enum class GetUerAttributeInfoType(val value: String) {
        USER_ATTRIBUTE("1"),
        USER_SETTINGS("2"),
        USER_FAVORITES("3"),
        USER_SAFE_SEARCH("10"),
        USER_PASS_CODE("12"),
        USER_REPRO_SETTING("90"),
    }

    enum class Category(val value: String) {
        BUSINESS("1"),
        HOBBIES("2"),
        NOVEL("3"),
        MAGAZINE("4"),
        COMICS("5"),
        LADIES_COMICS("6"),
        MENS_COMICS("7"),
        LITE_NOVEL("8"),
        BL("9"),
        MONTH("11"),
        ADULT_LADIES("12"),
        ADULT_MENS("13")
    }

    enum class MagazineFlag(val value: String) {
        NON_TARGET("0"),
        TARGET("1")
    }

    enum class ExpiredFlag(val value: String) {
        INCLUDE_EXPIRED("0"),
        EXCLUDE_EXPIRED("1")
    }

    enum class StarBookShelfType(val value: String) {
        MANUAL("0"),
        AUTO("1")
    }

    enum class StarBookShelfFlag(val value: String) {
        STAR_SHELF("0"),
        APPLICABLE_SHELF("1")
    }

    enum class LockStatus(val value: String) {
        RELEASE("0"),
        LOCKED("1")
    }

    enum class ShelfSortFlag(val value: String) {
        ASC("playasc"),
        DESC("playdesc")
    }

    enum class CourseType(val value: String) {
        TOTAL("1"),
        MAGAZINE("2")
    }

    /**
     * This enum carries Int values, unlike the String-valued enums around it.
     */
    enum class NonBillingStatus(val value: Int) {
        NON_BILLING(0),
        BILLING(1),
        NOT_EXIST_AID(2)
    }

    enum class PointPeriod(val value: String) {
        MID_OF_MONTH("0"),
        END_OF_MONTH("1")
    }

    /**
     * This enum only selects the layout in ReadEndPage.getRequestString. FINISH_FLAG's value is
     * null, so code that reads .value gets no wire string for it.
     */
    enum class DataClass(val value: String?) {
        FINISH_FLAG(null),
        READ_END("1")
    }

    enum class AdultFlag(val value: String) {
        INCLUDE_ADULT("1"),
        EXCLUDE_ADULT("0")
    }

    enum class SortItem(val value: String) {
        ACQUIRE_RIGHT_DATE("0"),
        SALES_START_DATE("1"),
        BROWSING_DATE("2")
    }

    enum class SortOrder(val value: String) {
        ASC(""),
        DESC("desc")
    }

    enum class EventType(val value: String) {
        PURCHASE_HISTORY("0"),
        READING_HISTORY("1"),
        NEW_NOTIFICATION("2"),
        SALE_NOTIFICATION("3"),
        DOWNLOAD_HISTORY("4"),
    }

    enum class SampleFlag(val value: String) {
        SAMPLE("0"),
        PRODUCT("1")
    }

    enum class GetUnlimitedResultCourseType(val value: String) {
        TOTAL("1"),
        MAGAZINE("2")
    }

    enum class RankingTerm(val value: String) {
        DAY(""),
        WEEK(""),
        MONTH("")
    }

    enum class RankingUnlimitedFlag(val value: String) {
        UNLIMITED("1"),
        ALL("0")
    }


    enum class GetRecommendUnlimitedFlag(val value: String) {
        UNLIMITED("1"),
        FREE("0")
    }

    enum class DeletedDataFlag(val value: String) {
        INCLUDE("0"),
        EXCLUDE("1")
    }


    data class ReadEndPage(
        val aid: String,
        val finishFlag: Int,
        val playEndPos: String,
        val userUpdateDatetime: Date?,
        val readStatus: ReadStatus?,
        val readRate: Int?,
        val readPosition: Int?,
        val totalPageNum: Int?
    ) {
        companion object {
            const val FILE_ID_FORMAT_ID = ""
            const val FILE_ID_SUFFIX = "_001"

            /**
             * The constructors store one of these two values in finishFlag.
             */
            const val FINISH_FLAG_READING = 0

            /** 既読（最終ページまで読んだ） */
            const val FINISH_FLAG_FINISHED = 1

        }


        /**
         * Both layouts always produce seven columns: an optional Int that is null leaves its
         * column empty. userUpdateDatetime is concatenated as a nullable String, so a null date is
         * written as the text "null". For example the FINISH_FLAG layout gives "A1,1,12,2024-01-31
         * 10:00:00,100,200,200". READ_END drops finishFlag and adds the readStatus value after the
         * date, giving "A1,12,2024-01-31 10:00:00,1,100,200,200".
         */
        fun getRequestString(dataClass: DataClass): String {
            return when (dataClass) {
                DataClass.FINISH_FLAG -> {
                    val userUpdateDatetimeString = convertDateToString1(this.userUpdateDatetime)
                    aid +
                            "," + finishFlag +
                            "," + playEndPos +
                            "," + userUpdateDatetimeString +
                            "," + (readRate?.toString().orEmpty()) +
                            "," + (readPosition?.toString().orEmpty()) +
                            "," + (totalPageNum?.toString().orEmpty())

                }
                DataClass.READ_END -> {
                    val userUpdateDatetimeString = convertDateToString1(this.userUpdateDatetime)
                    aid +
                            "," + playEndPos +
                            "," + userUpdateDatetimeString +
                            "," + (readStatus?.value.orEmpty()) +
                            "," + ( readRate?.toString().orEmpty()) +
                            "," + (readPosition?.toString().orEmpty()) +
                            "," + (totalPageNum?.toString().orEmpty())
                }
            }
        }

        /**
         * The book counts as finished when the total page count equals the read position, so
         * 200/200 gives 1 and 150/200 gives 0. Because null == null is true in Kotlin, a response
         * with neither value also counts as finished. A missing aid becomes an empty string, and a
         * missing playEndPos becomes a single space.
         */
        @Throws(ParseException::class)
        constructor(response: GetReadEndPageResponse) : this (
            aid = response.aId ?: "",
            finishFlag = if (response.totalPageNum == response.readPosition) FINISH_FLAG_FINISHED else FINISH_FLAG_READING,
            playEndPos = response.playEndPos ?: " ",
            userUpdateDatetime = response.userUpdateDateTime,
            readStatus = response.readStatus?.let { ReadStatus.get(it) },
            readRate = response.readRate,
            readPosition = response.readPosition,
            totalPageNum = response.totalPageNum)
        /**
         * The date string is parsed with Locale.JAPAN in the default time zone. Unlike
         * convertDateFromString1, this parse does not catch errors, so a malformed date throws
         * ParseException out of the constructor.
         */
        @Throws(ParseException::class)
        constructor(retrievedData: GetReadEndPageResponse.RetrievedData) : this (
            aid = retrievedData.aid ?: "",
            finishFlag = if (retrievedData.totalPageNum == retrievedData.readPosition) FINISH_FLAG_FINISHED else FINISH_FLAG_READING,
            playEndPos = retrievedData.playEndPos ?: " ",
            userUpdateDatetime = retrievedData.userUpdateDatetime?.let { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).parse(it) },
            readStatus = retrievedData.readStatus?.let { ReadStatus.get(it) },
            readRate = retrievedData.readRate,
            readPosition = retrievedData.readPosition,
            totalPageNum = retrievedData.totalPageNum)


        /**
         * Applies the same field mapping and finish rule as the read-end-page response
         * constructor, with the date already given as a Date.
         */
        @Throws(ParseException::class)
        constructor(response: GetReadStatusResponse) : this (
            aid = response.aId ?: "",
            finishFlag = if (response.totalPageNum == response.readPosition) FINISH_FLAG_FINISHED else FINISH_FLAG_READING,
            playEndPos = response.playEndPos ?: " ",
            userUpdateDatetime = response.userUpdateDateTime,
            readStatus = response.readStatus?.let { ReadStatus.get(it) },
            readRate = response.readRate,
            readPosition = response.readPosition,
            totalPageNum = response.totalPageNum)

        /**
         * Parses the date string the same way as the read-end-page RetrievedData constructor, and
         * a malformed value throws ParseException in the same way.
         */
        @Throws(ParseException::class)
        constructor(retrievedData: GetReadStatusResponse.RetrievedData) : this (
            aid = retrievedData.aid ?: "",
            finishFlag = if (retrievedData.totalPageNum == retrievedData.readPosition) FINISH_FLAG_FINISHED else FINISH_FLAG_READING,
            playEndPos = retrievedData.playEndPos ?: " ",
            userUpdateDatetime = retrievedData.userUpdateDatetime?.let { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).parse(it) },
            readStatus = retrievedData.readStatus?.let { ReadStatus.get(it) },
            readRate = retrievedData.readRate,
            readPosition = retrievedData.readPosition,
            totalPageNum = retrievedData.totalPageNum)
    }

    data class ShelfListParameter(
        var bookshelfId: String,
        var bookshelfName: String? = null,
        var sort: Int? = null,
        var lockStatus: Int? = null,
        var bookshelfType: Int? = null,
        var appConditions: String? = null
    ) {

        /**
         * Hyphens are stripped from the id. The name and the conditions are URL-encoded in UTF-8,
         * so a comma or space inside them cannot break the column layout: ',' becomes %2C and a
         * space becomes '+'. A null field is left out entirely rather than left blank, so later
         * columns move left. For example id "ab-cd", name "My Shelf", sort 1, lock null and type 0
         * give "abcd,My+Shelf,1,0".
         */
        fun getString(): String {
            val builder = StringBuilder()
            builder.append(bookshelfId.replace("-", ""))
            if (!bookshelfName.isNullOrEmpty()) {
                builder.append("," + URLEncoder.encode(bookshelfName, "UTF-8"))
            }
            sort?.let { builder.append(",$it") }
            lockStatus?.let { builder.append(",$it") }
            bookshelfType?.let { builder.append(",$it") }
            if (!appConditions.isNullOrEmpty()) {
                builder.append("," + URLEncoder.encode(appConditions, "UTF-8"))
            }
            return builder.toString()
        }

        // Stored conditions have escaped commas, which are restored before parsing
        fun parseAppConditions(): AppConditions? {
            // A new Moshi instance with the reflection factory is built on each call. A null
            // appConditions returns null. Malformed JSON makes Moshi throw rather than return
            // null.
            return appConditions?.let {
                Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    .adapter(AppConditions::class.java).fromJson(it.replace("\\,", ","))
            }
        }

        fun setParseAppConditions(conditions: AppConditions) {
            // Stores plain JSON without escaping its commas. getString still keeps the columns
            // intact, because it URL-encodes this field.
            appConditions = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                .adapter(AppConditions::class.java).toJson(conditions)
        }

        /**
         * Moshi maps the snake_case properties to JSON keys of the same names, so the stored JSON
         * uses keys such as "reading_status".
         */
        @JsonClass(generateAdapter = true)
        data class AppConditions(
            @Json(name = "reading_status") var reading_status: Int?,
            @Json(name = "download_status") var download_status: Int?,
            @Json(name = "keyword") var keyword: String?,
            @Json(name = "category_id") var category_id: String?,
            @Json(name = "extra") var extra: Int?
        ) {

            /** category_id holds the ids joined by U+0010. */
            val categoryIdList: List<Int>
                get() = if (!category_id.isNullOrEmpty()) {
                    // Each piece is converted with toInt, so a non-numeric piece throws
                    // NumberFormatException. For example "3", U+0010, "5" gives [3, 5].
                    category_id?.split('\u0010')?.map { it.toInt() } ?: emptyList()
                } else {
                    emptyList()
                }

            /**
             * Produces the same JSON that setParseAppConditions stores for these conditions.
             */
            val jsonString: String
                get() = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    .adapter(AppConditions::class.java).toJson(this)

            /** keyword holds the keywords joined by U+0010. */
            val keywordList: List<String>
                get() = keyword?.split('\u0010') ?: emptyList()

            fun setCategory(categoryList: List<Int>) {
                categoryList.joinToString("")
            }

            fun setKeyword(keywordList: List<String>) {
                keywordList.joinToString("")
            }
        }
    }

}
