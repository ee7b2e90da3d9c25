/*
 * Maps raw results from the core server, the product API, the DRM engine and the login libraries
 * onto one shared integer code space, then turns those codes into display strings: a short "E…"
 * code and a localized message that may carry HTML links. The parse methods produce codes, the two
 * getErrorCode overloads format them, and getErrorMsgByResultCode picks a string resource by
 * result code and, for codes up to API_CODE_LIMIT, by the API code of the failing call. API codes
 * are multiples of 0x1000, so they can be OR-ed onto a result code below 0x1000 without touching
 * its bits. Message lookups read the process-wide appResourceRepository, so init must run before
 * messages are requested. Links inside messages come from getLinkMessage, which builds its URLs
 * with getStoreUrl.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation

import android.app.Activity
import app.repository.ErrorMessageProvider
import app.repository.ResourceProvider
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity

/**
 * リザルトコード関連情報を取得
 */
object ResultCodeRepositoryImpl : ErrorMessageProvider {

    /**
     * 文字列リソース情報をアプリから取得するためのリポジトリ
     */
    private var appResourceRepository: ResourceProvider? = null

    /**
     * Opening and closing text of the anchor tags that getLinkMessage writes into messages.
     * containsLinkTagInMessage looks for both strings to decide whether a message carries a link.
     * getLinkMessage spells the opening tag as a literal instead of using this constant, so the
     * two must be changed together.
     */
    private const val prefixLinkTagInMessage = "<a href=\""
    private const val suffixLinkTagInMessage = "</a>"

    /**
     * PB共通基盤エラーコード.
     */
    const val STATUS_OK:Int = 0x00000000
    /**
     * Low transport and local-failure result codes. They are below API_CODE_LIMIT, so
     * getErrorMsgByResultCode keeps the caller's API code for them. That is how the two timeout
     * codes can choose a different message for CORE_APICODE_A220 and A230.
     */
    const val CONNEC_TIMEOUT:Int = 0x00000001
    const val OTHER_SOCKET_TIMEOUT:Int = 0x00000002
    const val BEFORE_API_CONNECTION_INTERNET_OFFLINE:Int = 0x00000003
    const val CREATE_FOLDER_FAILED_ERROR:Int = 0x00000017
    const val JSON_ENCODING_ERROR:Int = 0x00000006

    // この値を超えるリザルトコードでは ApiCode を使わない
    const val API_CODE_LIMIT:Int = 0x000002FF

    // コアサーバーレスポンスコード
    const val CORE_RESP_CODE_NG: Int = 0x00000101
    /**
     * Core server codes from 0x101 to 0x131 all lie below API_CODE_LIMIT, so their message may
     * depend on the API code. parseResultCodeFromCoreApi produces them from the server's status
     * strings, and getErrorCode(Int) prints many of them with an "Ed" prefix instead of "E".
     */
    const val CORE_RESP_CODE_ERROR_PARAM: Int = 0x00000102
    const val CORE_RESP_CODE_ERROR_DB: Int = 0x00000103
    const val CORE_RESP_CODE_EXPIRED_CORE_TOKEN: Int = 0x00000104
    const val CORE_RESP_CODE_NOT_REGIST_MEMBER:Int = 0x00000105
    const val CORE_RESP_CODE_NOT_REGIST_TERMINAL: Int = 0x00000106
    const val CORE_RESP_CODE_EXPIRED_AU_TOKEN: Int = 0x00000107
    const val CORE_RESP_CODE_ERROR_SYSTEM: Int = 0x00000108
    const val CORE_RESP_CODE_ERROR_MAINTE: Int = 0x00000109
    const val CORE_RESP_CODE_ERROR_COOP: Int = 0x0000010B
    const val CORE_RESP_CODE_PASS_LIMIT_OVER:Int = 0x0000010C
    const val CORE_RESP_CODE_ERROR_INVALID_PLAY_PERIOD:Int = 0x0000010D
    const val CORE_RESP_CODE_ERROR_REGIST_DUPLICATE:Int = 0x0000010E
    const val CORE_RESP_CODE_ERROR_PART_MAINTE: Int = 0x0000010F
    const val CORE_RESP_CODE_CANT_DOWNLOAD: Int = 0x00000110

    const val CORE_RESP_CODE_TERMINAL_REGISTED:Int = 0x00000111
    const val CORE_RESP_CODE_CANT_REGIST_TERMINAL:Int = 0x00000112
    const val CORE_RESP_CODE_RELEASE_OVERLAP_DRM:Int = 0x00000113
    const val CORE_RESP_CODE_RELEASE_OVERLAP_PARAM:Int = 0x00000114
    const val CORE_RESP_CODE_RELEASE_OVERLAP_CDEV:Int = 0x00000115
    const val CORE_RESP_CODE_SORRY:Int = 0x00000131
    const val CORE_RESP_CODE_ERROR_DRMIDBRIDGE: Int = 0x00000121

    /**
     * Content codes from 0x580 upward, like the passport codes below, exceed API_CODE_LIMIT.
     * getErrorMsgByResultCode therefore resets the API code to 0 for them and picks the message
     * from the result code alone.
     */
    const val CONTENT_PATH_BELOW_OS4_3_ERROR:Int = 0x00000580
    const val CONTENT_OTHER_ERROR:Int = 0x00000581

    /**
     * パスポート共通基盤エラーコード.
     */
    const val PASS_READ_RES_FREE_PERIOD:Int = 0x00000591
    /**
     * Of the passport codes, 0x590, 0x592 and 0x593 have their own message branches.
     * PASS_READ_RES_FREE_PERIOD, 0x591, matches neither when in getErrorMsgByResultCode, so it
     * falls through to the generic text from getErrorMsgByResultCodeLola.
     */
    const val PASS_READ_RES_NO_MEMBER:Int = 0x00000590
    const val PASS_READ_RES_NO_MEMBER_MAGAZINE:Int = 0x00000592
    const val PASS_READ_RES_NO_MEMBER_TOTAL_AND_MAGAZINE:Int = 0x00000593

    /**
     * A PRODUCT API-CODE.
     */
    const val PRODUCT_APICODE_C02:Int = 0x00082000
    /**
     * Product API codes are multiples of 0x1000, like the core ones, so getErrorCode(resultCode,
     * apiCode) can merge them with a product result code. For example, PRODUCT_RESP_CODE_NO_CID
     * 0x20A with PRODUCT_APICODE_F01 0x80000 gives 0x8020A and the string "E8020a".
     */
    const val PRODUCT_APICODE_F01:Int = 0x00080000
    const val PRODUCT_APICODE_F05:Int = 0x00081000

    /**
     * A PRODUCT RESP-CODE.
     */
    const val PRODUCT_RESP_CODE_NG:Int = 0x00000201
    /**
     * Product response codes from 0x201 to 0x212 stay below API_CODE_LIMIT. None of them has its
     * own branch in getErrorMsgByResultCode, so each one ends at the generic message from
     * getErrorMsgByResultCodeLola.
     */
    const val PRODUCT_RESP_CODE_NO_ACCESSKEY:Int = 0x00000202
    const val PRODUCT_RESP_CODE_CORRUPT_ACCESSKEY:Int = 0x00000203
    const val PRODUCT_RESP_CODE_NO_AID:Int = 0x00000205
    const val PRODUCT_RESP_CODE_CORRUPT_AID:Int = 0x00000206
    const val PRODUCT_RESP_CODE_OVER_AID_LIMIT:Int = 0x00000207
    const val PRODUCT_RESP_CODE_CORRUPT_STATE:Int = 0x00000208
    const val PRODUCT_RESP_CODE_CORRUPT_SORT:Int = 0x00000209
    const val PRODUCT_RESP_CODE_NO_CID:Int = 0x0000020A
    const val PRODUCT_RESP_CODE_CORRUPT_CID:Int = 0x0000020B
    const val PRODUCT_RESP_CODE_MULTI_CID:Int = 0x0000020C
    const val PRODUCT_RESP_CODE_NOT_EXIST_PRODUCT_ID:Int = 0x0000020D
    const val PRODUCT_RESP_CODE_NO_PRODUCT_ID:Int = 0x0000020E
    const val PRODUCT_RESP_CODE_CORRUPT_PRODUCT_ID:Int = 0x0000020F
    const val PRODUCT_RESP_CODE_MULTI_PRODUCT_ID:Int = 0x00000210
    const val PRODUCT_RESP_CODE_CORRUPT_DIVISION_ID:Int = 0x00000211
    const val PRODUCT_RESP_CODE_MULTI_DIVISION_ID:Int = 0x00000212
    const val PRODUCT_RESP_CODE_CORRUPT_DEVICEID:Int = 0x00000204

    /**
     * A RECOMMENDATION API-CODE.
     */
    const val RECOMMEND_APICODE:Int = 0x00100000
    /**
     * Recommendation API codes begin their own block at 0x100000 and step by 0x1000. This keeps
     * the low 12 bits free for a result code when getErrorCode merges the two.
     */
    const val RECOMMEND_APICODE_FREE_COMIC:Int = 0x00101000
    const val RECOMMEND_APICODE_NEW:Int = 0x00102000
    const val RECOMMEND_APICODE_FOR_YOU:Int = 0x00103000
    const val RECOMMEND_APICODE_SALE:Int = 0x00104000
    const val RECOMMEND_APICODE_FREE:Int = 0x00105000
    const val RECOMMEND_APICODE_READ_FINISH:Int = 0x00106000

    /**
     * A COLLECTION API-CODE.
     */
    const val PRODUCT_APICODE_COLLECTION_API:Int = 0x00086000

    /**
     * A SAME AUTHOR API-CODE.
     */
    const val PRODUCT_APICODE_SAME_AUTHOR_API:Int = 0x00085000

    /**
     * A RANKING API-CODE.
     */
    const val PRODUCT_APICODE_RANKING_API:Int = 0x00083000

    /**
     * A TAG-SORT-CATEGORY API-CODE.
     */
    const val PRODUCT_APICODE_BPAS_SORT_TAG_CATEGORY:Int = 0x00084000

    /**
     * A RANKING API-02-CODE.
     */
    const val PRODUCT_APICODE_RANKING_API_02:Int = 0x00087000

    /**
     * ApiCode
     */
    const val CORE_APICODE_A010 = 0x00001000
    /**
     * Core API codes step by 0x1000 from A010 upward. getErrorMsgByResultCode compares the
     * incoming API code against A040, A100, A110, A130, A140, A180, A220, A230 and
     * A240_InfoType_90 to refine its messages. Changing one of these values changes which message
     * those result codes select.
     */
    const val CORE_APICODE_A020 = 0x00002000
    const val CORE_APICODE_A030 = 0x00003000
    const val CORE_APICODE_A040 = 0x00004000
    const val CORE_APICODE_A050 = 0x00005000
    const val CORE_APICODE_A060 = 0x00006000
    const val CORE_APICODE_A070 = 0x00007000
    const val CORE_APICODE_A080 = 0x00008000
    const val CORE_APICODE_A090 = 0x00009000
    const val CORE_APICODE_A100 = 0x0000A000
    const val CORE_APICODE_A110 = 0x0000B000
    const val CORE_APICODE_A120 = 0x0000C000
    const val CORE_APICODE_A130 = 0x0000D000
    const val CORE_APICODE_A140 = 0x0000E000
    const val CORE_APICODE_A150 = 0x0000F000
    const val CORE_APICODE_A160 = 0x00010000
    const val CORE_APICODE_A170 = 0x00011000
    const val CORE_APICODE_A180 = 0x00012000
    const val CORE_APICODE_A190 = 0x00013000
    const val CORE_APICODE_A200 = 0x00014000
    const val CORE_APICODE_A210 = 0x00015000
    const val CORE_APICODE_A220 = 0x00016000
    const val CORE_APICODE_A230 = 0x00017000
    const val CORE_APICODE_A290 = 0x00019000
    const val CORE_APICODE_A300 = 0x0001A000
    const val CORE_APICODE_A230_InfoType_90 = 0x0001B000
    const val CORE_APICODE_A240_InfoType_90 = 0x0001C000
    const val CORE_APICODE_A340 = 0x0001D000
    const val CORE_APICODE_A350 = 0x0001E000
    const val CORE_APICODE_A360 = 0x0001F000
    const val CORE_APICODE_A370 = 0x00020000
    const val CORE_APICODE_A380 = 0x00021000
    const val CORE_APICODE_A390 = 0x00022000
    const val CORE_APICODE_A400 = 0x00023000
    const val CORE_APICODE_A410 = 0x00024000
    const val CORE_APICODE_A420 = 0x00025000
    const val CORE_APICODE_A430 = 0x00026000
    const val CORE_APICODE_A440 = 0x00027000
    const val CORE_APICODE_A450 = 0x00028000
    const val CORE_APICODE_A460 = 0x00029000
    const val CORE_APICODE_A470 = 0x0002A000
    const val CORE_APICODE_A480 = 0x0002B000
    const val CORE_APICODE_A490 = 0x0002C000
    const val CORE_APICODE_A500 = 0x0002D000
    const val CORE_APICODE_A510 = 0x0002E000
    const val CORE_APICODE_A520 = 0x0002F000

    /**
     * アプリ独自 ApiCode
     */
    const val APP_API_CODE_ORIGIN = 0x161000
    const val ALML_APPLICATION_ERROR = 0x0411
    /**
     * LOGIN_APP_DOWNLOADING and LOGOUT_EER_NOT_NETWORK_CONNETION are the only codes whose message
     * in getErrorMsgByResultCode is a fixed literal rather than a string resource.
     */
    const val LOGIN_APP_DOWNLOADING = 0x0501
    const val SEND_LOG_ZIP_CREATE_ERROR = 0x0502// ログ送信用zipファイル作成に失敗した時
    const val DOWNLOAD_APP_ERR_MNH_FAILED = 0x0504// MNHの配置に失敗した時

    const val ASTA_USER_CANCEL               = 0x802// ASTAログインキャンセル
    const val ASTA_ERR_CANCEL_COMMAND         = 0x809
    /**
     * LOLA_USER_CANCEL, 0x936, and LOLA_UNKNOWN_ERROR, 0x990, are also what
     * parseResultCodeFromCoreApi returns for the strings "2358" and "2448", which are their
     * decimal forms.
     */
    const val LOLA_USER_CANCEL                = 0x936// LOLAのユーザキャンセル
    const val LOGIN_ERR_ACTIVITY_NULL         = 0x508// アクティビティのインスタンスがNullだった時
    const val LOLA_UNKNOWN_ERROR       = 0x990// LOLA用エラーコード

    /**
     * DRM and token API codes use blocks at 0x120000 and 0x200000 with steps of 0x1000. They
     * follow the same bit layout as the core API codes, so they can be merged with a result code
     * below 0x1000.
     */
    const val DRM_API_CODE_AUTHORIZE = 0x120000
    const val DRM_API_CODE_DE_AUTHORIZE = 0x121000
    const val DRM_API_CODE_DOWNLOAD = 0x122000
    const val DRM_API_CODE_ON_DRM_ERROR = 0x123000
    const val EXPIRED_NOT_FOUND                 = 0x91000

    const val APP_CHECK_NO_LOGIN = 0x0503// ログインされているかチェック
    const val APP_OTHER_ERROR                 = 0x0570// その他のエラー時のエラーコード

    /**
     * AuONE 関連エラーコード.
     */
    const val ALML_CONNECT_ERROR            = 0x401// 接続エラー
    const val ALML_SERVER_MAINTENANCE       = 0x403// AuONEサーバー保守中
    const val ALML_UPDATING                 = 0x405// AuONEアプリ更新中
    const val ALML_NEED_VERSION_UP          = 0x406// AuONEアプリバージョンアップ要求
    const val ALML_AUONE_TOKEN_NOT_SETUP       = 0x409// AuONEトークン未設定
    const val ALML_AUONE_TOKEN_GET_ERROR  = 0x40A // AuONEトークン情報取得エラー
    const val ALML_AUONE_MARKET_NOT_INSTALLED = 0x40B// AuONEマーケットアプリ未インストールエラー
    const val ALML_UNSUPPORTED_API           = 0x40E// 未サポートのAPI
    const val ALML_DISABLED_AUIDSETTING      = 0x40F// auID設定無効

    /**
     * Error codes of DRM
     */
    const val DRM_ERR_UNKNOWN = 0x301
    const val DRM_ERR_BAD_PARAM = 0x303
    const val DRM_ERR_BAD_STREAM = 0x304
    const val DRM_ERR_BUSY = 0x305
    const val DRM_ERR_DECRYPTOR_ERROR = 0x306
    const val DRM_ERR_DOCUMENT = 0x307
    const val DRM_ERR_DRM = 0x308
    const val DRM_ERR_FILESIZE_EXCEEDED = 0x30A
    const val DRM_ERR_FIO = 0x30B
    const val DRM_ERR_INCOMPATIBLE_ACTIVATION = 0x30C
    const val DRM_ERR_INCOMPATIBLE_DEVICE = 0x30F
    const val DRM_ERR_INVALID_DEVICEID = 0x30E
    const val DRM_ERR_TOO_MANY_ACTIVATIONS = 0x319
    const val DRM_ERR_SERVER_RESPONSE = 0x318
    const val DRM_ERR_INVALID_REQUEST = 0x311
    const val DRM_ERR_LICENSE_EXPIRED = 0x312
    const val DRM_ERR_NOT_ALLOWED = 0x315
    const val DRM_ERR_OUTOFMEMORY = 0x316
    const val DRM_ERR_CANCELED = 0x314
    const val DRM_ERR_INTERNAL = 0x30D
    const val DRM_ERR_UNINITIALIZED = 0x31A
    const val DRM_ERR_OUT_OF_DISK_SPACE = 0x31B
    const val DRM_ERR_NO_METADATA = 0x31C
    const val DRM_ERR_PARSER = 0x31D
    const val DRM_ERR_UNSUPPORTED_STREAMTYPE = 0x31E
    const val DRM_ERR_MARLIN = 0x31F
    /**
     * None of the license-check codes has a branch in getErrorMsgByResultCode, so each one ends at
     * the generic message.
     */
    const val LICENSE_CHECK_INVALID = 0x680
    const val LICENSE_CHECK_NOT_DATA = 0x681
    const val LICENSE_CHECK_VESION_MISMATCH = 0x683
    const val LICENSE_CHECK_BOOK_INFO_EXPIRE_VALID = 0x685
    const val DRM_ERR_INFORMATION_MISMATCH = 0x326

    /**
     * トークン認証API
     */
    const val LOLA_API_CODE_INIT = 0x200000
    const val LOLA_API_CODE_REQUEST_AUTHENTICATION = 0x201000
    const val LOLA_API_GET_AUTH_TOKEN = 0x202000
    const val LOLA_API_REFRESH_TOKEN_EXISTS = 0x203000
    const val LOLA_API_REFRESH_AUTH_TOKEN = 0x204000
    const val LOLA_API_IMPORT_AST_CREDENTIAL = 0x205000
    const val LOLA_API_SET_SECURE_STRING = 0x206000
    const val LOLA_API_GET_SECURE_STRING = 0x207000
    const val LOLA_API_DELETE_DATA = 0x208000

    /**
     * LOLA_Result
     */
    const val LOLA_RESULT_ERR_PARAM        = 2305
    const val LOLA_RESULT_ERR_SETTING      = 2306
    const val LOLA_RESULT_ERR_OTHER        = 2307
    const val LOLA_RESULT_ERR_ILLEGAL_FUNCTION_CALL = 2308
    const val LOLA_RESULT_ERR_ALREADY_STARTED = 2309
    const val LOLA_RESULT_ERR_NO_SUPPORT_ABI = 2310
    const val LOLA_RESULT_ERR_OTHER2  = 2311
    const val LOLA_RESULT_ERR_LINK         = 2312
    const val LOLA_RESULT_ERR_STORE_OR_GET_STRING = 2313
    const val LOLA_RESULT_ERR_NEED_DELETE_DATA = 2320

    /**
     * ログイン処理
     */
    const val LOGIN_ERR_LOLA_INSTANCE_NULL     = 0x506// LolaのUIインスタンスがNullだった時
    const val LOGIN_ERR_AST_INSTANCE_NULL = 0x507// AstaOauthInstanceがNullだった時
    const val LOGIN_ERR_JSON_EXCEPTION    = 0x509// Json変換時のエラー
    const val LOGIN_ERR_DELETE_USER_DATA       = 0x510// userのデータ削除時にエラー
    const val LOGIN_ERR_PATTERN_INVALID   = 0x511// 終了パターンが不正時
    const val LOGIN_ERR_REFRESH_TOKEN_NOT_EXIST   = 0x512// リフレッシュトークンが存在しない
    const val LOGOUT_EER_NOT_NETWORK_CONNETION         = 0x0505

    /**
    Error codes of LOLa
     */
    const val LOLA_ERR_DISPLAY_TEXT = 0x00000933
    const val LOLA_ERR_NEED_RELOGIN = 0x00000934
    const val LOLA_ERR_CONNECTION = 0x00000935
    const val LOLA_ERR_NEED_DELETE_DATA = 0x00000937
    const val LOLA_ERR_REFRESH_TOKEN_DOES_NOT_EXIST = 0x00000938

    /**
     * Error codes of ASTA
     */
    const val ASTA_ERR_UNEXPECTED = 0x00000803
    const val ASTA_ERR_DISPLAY_TEXT = 0x00000801
    const val ASTA_ERR_UNDEFINED_PARAM = 0x00000805
    const val ASTA_ERR_CANT_USE_CPID = 0x00000804
    const val ASTA_ERR_INVALID_ARGUMENT = 0x00000806
    const val ASTA_ERR_ILLEGAL_FUNCTION_CALL = 0x00000807
    const val ASTA_ERR_NOT_AUTHENTICATED = 0x00000808
    const val ASTA_ERR_NEED_VERSION_UP = 0x0000080A
    const val ASTA_ERR_NEED_CALL_SHOW_SETTING_MENU = 0x0000080B
    const val ASTA_ERR_NEED_CALL_GET_TOKEN = 0x0000080C
    const val ASTA_ERR_CANNOT_SET_ALML_MODE = 0x0000080D
    const val ASTA_UNKNOWN_ERROR = 0x00000890 // 予期しないエラー

    /**
     * 算出したエラーコードとdetailコードの取得
     *
     * @param resultCode 処理結果コード
     * @param apiCode    API コード
     * @return 算出したエラーコードとdetailコードの情報(String)
     */
    fun getErrorCode(resultCode: Int?, apiCode: Int?): Pair<Boolean, String> {
        // Both codes must be non-null. The OR keeps each code intact because API codes only use
        // bits from 0x1000 upward, while the result codes defined here are below 0x1000. For
        // example, CORE_RESP_CODE_ERROR_DB 0x103 with CORE_APICODE_A040 0x4000 gives 0x4103, which
        // prints as "E4103". Integer.toHexString writes lowercase digits.
        return if (null != apiCode && null != resultCode) {
            Pair(true, "E" + Integer.toHexString(resultCode or apiCode))
        } else {
            // The flag is false exactly when either code is missing, and the string is then empty.
            Pair(false, "")
        }
    }

    /**
     * エラーコードの表示用文字列を返す
     *
     * @return 表示対象かどうかとエラーコード文字列
     */
    fun getErrorCode(errorCode: Int?): Pair<Boolean, String> {
        // There are four outcomes. Null gives (false, ""). The offline code 3 gives false with its
        // decimal text "3", marking it as not for display. The core codes listed next get an "Ed"
        // prefix, and everything else gets "E", both in lowercase hex: 0x103 becomes "Ed103" and
        // DRM_ERR_FILESIZE_EXCEEDED 0x30A becomes "E30a". A negative code prints as eight
        // two's-complement hex digits, so -1 becomes "Effffffff".
        return if (null != errorCode) {
            when (errorCode) {
                BEFORE_API_CONNECTION_INTERNET_OFFLINE -> Pair(false, errorCode.toString())

                // STATUS_OK is in the "Ed" list, so 0 produces "Ed0" with the flag true.
                STATUS_OK,
                CORE_RESP_CODE_NG,
                CORE_RESP_CODE_ERROR_PARAM,
                CORE_RESP_CODE_ERROR_DB,
                CORE_RESP_CODE_EXPIRED_CORE_TOKEN,
                CORE_RESP_CODE_NOT_REGIST_MEMBER,
                CORE_RESP_CODE_NOT_REGIST_TERMINAL,
                CORE_RESP_CODE_EXPIRED_AU_TOKEN,
                CORE_RESP_CODE_ERROR_SYSTEM,
                CORE_RESP_CODE_ERROR_MAINTE,

                CORE_RESP_CODE_ERROR_COOP,
                CORE_RESP_CODE_PASS_LIMIT_OVER,
                CORE_RESP_CODE_ERROR_INVALID_PLAY_PERIOD,
                CORE_RESP_CODE_ERROR_REGIST_DUPLICATE,
                CORE_RESP_CODE_ERROR_PART_MAINTE,
                CORE_RESP_CODE_SORRY -> Pair(true, "Ed" + Integer.toHexString(errorCode))
                else                 -> Pair(true, "E" + Integer.toHexString(errorCode))
            }
        } else {
            Pair(false, "")
        }
    }

    /**
     * DRMエラー用の ResultCode の取得
     *
     * @param result DRM側のエラーコード
     * @return int
     */
    override fun parseResultCodeFromDrm(result: String): Int {
        // Matches the DRM engine's text exactly and case-sensitively, and each key is the
        // lowercase hex form of the constant it returns. So "30a" gives DRM_ERR_FILESIZE_EXCEEDED,
        // but "30A" falls to DRM_ERR_UNKNOWN, which is 0x301, the value "301" would have given
        // anyway. "3" passes through as the integer 3, the same value as
        // BEFORE_API_CONNECTION_INTERNET_OFFLINE.
        return when (result) {
            "3"   -> 3
            "303" -> DRM_ERR_BAD_PARAM
            "304" -> DRM_ERR_BAD_STREAM
            "305" -> DRM_ERR_BUSY
            "306" -> DRM_ERR_DECRYPTOR_ERROR
            "307" -> DRM_ERR_DOCUMENT
            "308" -> DRM_ERR_DRM
            "30a" -> DRM_ERR_FILESIZE_EXCEEDED
            "30b" -> DRM_ERR_FIO
            "30c" -> DRM_ERR_INCOMPATIBLE_ACTIVATION
            "30d" -> DRM_ERR_INTERNAL
            "30f" -> DRM_ERR_INCOMPATIBLE_DEVICE
            "30e" -> DRM_ERR_INVALID_DEVICEID
            "311" -> DRM_ERR_INVALID_REQUEST
            "312" -> DRM_ERR_LICENSE_EXPIRED
            "314" -> DRM_ERR_CANCELED
            "315" -> DRM_ERR_NOT_ALLOWED
            "316" -> DRM_ERR_OUTOFMEMORY
            "318" -> DRM_ERR_SERVER_RESPONSE
            "319" -> DRM_ERR_TOO_MANY_ACTIVATIONS
            "31a" -> DRM_ERR_UNINITIALIZED
            "31b" -> DRM_ERR_OUT_OF_DISK_SPACE
            "31c" -> DRM_ERR_NO_METADATA
            "31d" -> DRM_ERR_PARSER
            "31e" -> DRM_ERR_UNSUPPORTED_STREAMTYPE
            "31f" -> DRM_ERR_MARLIN
            "326" -> DRM_ERR_INFORMATION_MISMATCH
            else  -> DRM_ERR_UNKNOWN// 未定義エラー
        }
    }

    /**
     * DRMエラー用の ResultCode の取得
     *
     * @param result DRM側のエラーコード
     * @return int
     */
    override fun parseResultCodeFromDrm(result: Int): Int {
        // Translates the engine's integer results 10 to 34 into the 0x3xx codes; for example, 25
        // gives DRM_ERR_FILESIZE_EXCEEDED 0x30A. 0 becomes STATUS_OK and 3 passes through. Any
        // other value, negatives included, becomes DRM_ERR_UNKNOWN. Every value returned here
        // besides 0 and 3 is accepted by isDrmErrorCode.
        return when (result) {
            0    -> STATUS_OK
            3    -> 3
            10   -> DRM_ERR_UNINITIALIZED
            11   -> DRM_ERR_BAD_PARAM
            12   -> DRM_ERR_INCOMPATIBLE_ACTIVATION
            13   -> DRM_ERR_INCOMPATIBLE_DEVICE
            14   -> DRM_ERR_INVALID_DEVICEID
            15   -> DRM_ERR_TOO_MANY_ACTIVATIONS
            16   -> DRM_ERR_SERVER_RESPONSE
            17   -> DRM_ERR_INVALID_REQUEST
            18   -> DRM_ERR_BAD_STREAM
            19   -> DRM_ERR_DECRYPTOR_ERROR
            20   -> DRM_ERR_BUSY
            21   -> DRM_ERR_DRM
            22   -> DRM_ERR_DOCUMENT
            23   -> DRM_ERR_FIO
            24   -> DRM_ERR_OUT_OF_DISK_SPACE
            25   -> DRM_ERR_FILESIZE_EXCEEDED
            26   -> DRM_ERR_CANCELED
            27   -> DRM_ERR_OUTOFMEMORY
            28   -> DRM_ERR_LICENSE_EXPIRED
            29   -> DRM_ERR_NOT_ALLOWED
            30   -> DRM_ERR_NO_METADATA
            31   -> DRM_ERR_PARSER
            32   -> DRM_ERR_UNSUPPORTED_STREAMTYPE
            33   -> DRM_ERR_MARLIN
            34   -> DRM_ERR_INTERNAL
            else -> DRM_ERR_UNKNOWN // 未定義エラー
        }
    }

    /**
     * DRMエラーのリザルトコードかどうかを判定する
     *
     * @param errorCode リザルトコード
     * @return DRMエラーの場合 true
     */
    fun isDrmErrorCode(errorCode: Int): Boolean {
        // Membership test over 26 DRM constants. STATUS_OK, the plain 3 and codes from every other
        // group answer false.
        return when (errorCode) {
            DRM_ERR_UNKNOWN,
            DRM_ERR_BAD_PARAM,
            DRM_ERR_BAD_STREAM,
            DRM_ERR_BUSY,
            DRM_ERR_DECRYPTOR_ERROR,
            DRM_ERR_DOCUMENT,
            DRM_ERR_DRM,
            DRM_ERR_FILESIZE_EXCEEDED,
            DRM_ERR_FIO,
            DRM_ERR_INCOMPATIBLE_ACTIVATION,
            DRM_ERR_INTERNAL,
            DRM_ERR_INVALID_DEVICEID,
            DRM_ERR_INCOMPATIBLE_DEVICE,
            DRM_ERR_INVALID_REQUEST,
            DRM_ERR_LICENSE_EXPIRED,
            DRM_ERR_CANCELED,
            DRM_ERR_NOT_ALLOWED,
            DRM_ERR_OUTOFMEMORY,
            DRM_ERR_SERVER_RESPONSE,
            DRM_ERR_TOO_MANY_ACTIVATIONS,
            DRM_ERR_UNINITIALIZED,
            DRM_ERR_OUT_OF_DISK_SPACE,
            DRM_ERR_NO_METADATA,
            DRM_ERR_PARSER,
            DRM_ERR_UNSUPPORTED_STREAMTYPE,
            DRM_ERR_MARLIN -> true
            else -> false
        }
    }

    /**
     * コアAPIのレスポンスコードから ResultCode を取得
     *
     * @param result コアAPIのレスポンスコード
     * @return int
     */
    override fun parseResultCodeFromCoreApi(result: String?): Int {
        // An exact-string table from the core server's status text to result codes. A null or
        // unknown string, including one with different casing or extra spaces, yields
        // CORE_RESP_CODE_NG. Some keys are the decimal text of app codes, such as "289" for
        // CORE_RESP_CODE_ERROR_DRMIDBRIDGE 0x121 and "2355" for LOLA_ERR_DISPLAY_TEXT 0x933, so a
        // code already turned into decimal text maps back to itself. "1", "2", "3", "6" and
        // "2147483647" come back as the same integers.
        return when (result) {
            "1"          -> 1
            "2"          -> 2
            "3"          -> 3
            "S00001"     -> STATUS_OK
            "E10010"     -> CORE_RESP_CODE_ERROR_PARAM
            "E10020"     -> CORE_RESP_CODE_ERROR_DB
            "E10030"     -> CORE_RESP_CODE_EXPIRED_CORE_TOKEN
            "E10040"     -> CORE_RESP_CODE_NOT_REGIST_MEMBER
            "E10050"     -> CORE_RESP_CODE_NOT_REGIST_TERMINAL
            "E10060"     -> CORE_RESP_CODE_EXPIRED_AU_TOKEN
            "E10070"     -> CORE_RESP_CODE_PASS_LIMIT_OVER
            "E10080"     -> CORE_RESP_CODE_ERROR_INVALID_PLAY_PERIOD
            "E10999"     -> CORE_RESP_CODE_ERROR_SYSTEM
            "E20010"     -> CORE_RESP_CODE_ERROR_REGIST_DUPLICATE
            "E60010"     -> CORE_RESP_CODE_ERROR_MAINTE
            "E60100"     -> CORE_RESP_CODE_ERROR_PART_MAINTE
            "E90010"     -> CORE_RESP_CODE_ERROR_COOP
            "1289"       -> LOGIN_ERR_JSON_EXCEPTION
            "289"        -> CORE_RESP_CODE_ERROR_DRMIDBRIDGE
            "U80999"     -> CORE_RESP_CODE_SORRY
            "6"          -> 6
            "2147483647" -> Int.MAX_VALUE
            "2305"       -> LOLA_RESULT_ERR_PARAM
            "2306"       -> LOLA_RESULT_ERR_SETTING
            "2307"       -> LOLA_RESULT_ERR_OTHER
            "2308"       -> LOLA_RESULT_ERR_ILLEGAL_FUNCTION_CALL
            "2309"       -> LOLA_RESULT_ERR_ALREADY_STARTED
            "2355"       -> LOLA_ERR_DISPLAY_TEXT
            "2356"       -> LOLA_ERR_NEED_RELOGIN
            "2357"       -> LOLA_ERR_CONNECTION
            "2358"       -> LOLA_USER_CANCEL
            "2359"       -> LOLA_ERR_NEED_DELETE_DATA
            "2360"       -> LOLA_ERR_REFRESH_TOKEN_DOES_NOT_EXIST
            "2448"       -> LOLA_UNKNOWN_ERROR
            "2310"       -> LOLA_RESULT_ERR_NO_SUPPORT_ABI
            "2311"       -> LOLA_RESULT_ERR_OTHER2
            "2312"       -> LOLA_RESULT_ERR_LINK
            "2320"       -> LOLA_RESULT_ERR_NEED_DELETE_DATA
            else         -> CORE_RESP_CODE_NG
        }
    }

    /**
     * プロダクトAPIから送られてきたエラーコードをマッピング
     *
     * @param result プロダクトAPIのレスポンスコード
     * @return 変換されたエラー値
     */
    override fun parseResultCodeFromProductApi(result: String?): Int {
        // Five-digit product status strings map to the 0x2xx codes. "00000" means success, and
        // null or unknown text gives PRODUCT_RESP_CODE_NG. "1", "2", "3" and "6" pass through as
        // integers. Matching is exact, so "0", or "10004" with a trailing space, falls to the NG
        // code.
        return when (result) {
            "1"        -> 1
            "2"        -> 2
            "3"        -> 3
            "6"        -> 6
            "00000"    -> STATUS_OK
            "10004"    -> PRODUCT_RESP_CODE_NOT_EXIST_PRODUCT_ID
            "10005"    -> PRODUCT_RESP_CODE_NO_ACCESSKEY
            "10006"    -> PRODUCT_RESP_CODE_CORRUPT_ACCESSKEY
            "10008"    -> PRODUCT_RESP_CODE_CORRUPT_DEVICEID
            "10010"    -> PRODUCT_RESP_CODE_CORRUPT_STATE
            "10012"    -> PRODUCT_RESP_CODE_OVER_AID_LIMIT
            "10014"    -> PRODUCT_RESP_CODE_CORRUPT_SORT
            "10019"    -> PRODUCT_RESP_CODE_NO_CID
            "10020"    -> PRODUCT_RESP_CODE_CORRUPT_CID
            "10021"    -> PRODUCT_RESP_CODE_MULTI_CID
            "10022"    -> PRODUCT_RESP_CODE_NO_AID
            "10023"    -> PRODUCT_RESP_CODE_CORRUPT_AID
            "10032"    -> PRODUCT_RESP_CODE_NO_PRODUCT_ID
            "10033"    -> PRODUCT_RESP_CODE_MULTI_PRODUCT_ID
            "10034"    -> PRODUCT_RESP_CODE_CORRUPT_PRODUCT_ID
            "10035"    -> PRODUCT_RESP_CODE_MULTI_DIVISION_ID
            "10036"    -> PRODUCT_RESP_CODE_CORRUPT_DIVISION_ID
            else       -> PRODUCT_RESP_CODE_NG
        }
    }

    /**
     * エラーレスポンス情報から、ResultCodeからエラーメッセージを取得する｡
     *
     * @param resultCode リザルトコード
     * @return エラーメッセージ
     */
    override fun getErrorMsgByResultCode(activity: Activity, resultCode: Int): String {
        // Zero equals none of the API code constants, so every API-dependent branch takes its
        // default message. Links are built with the non-magazine URLs. The activity is only passed
        // along to the overload.
        val apiCode = 0// ApiCodeで処理の分岐が必要な場合のみ値を設定
        return getErrorMsgByResultCode(activity, resultCode, apiCode, false)// エラーメッセージ取得
    }

    /**
     * エラーレスポンス情報から、ResultCodeからエラーメッセージを取得する｡
     *
     * @param resultCode リザルトコード
     * @return エラーメッセージ
     */
    fun getErrorMsgByResultCodeLola(resultCode: Int): String {
        // Called directly, and also as the last fallback of getErrorMsgByResultCode. Five codes
        // share the relogin message: the JSON error, both delete-data codes, the refresh-token
        // code and LOLA_ERR_NEED_RELOGIN. Any code not listed gets the generic error text. Each
        // branch returns "" when init has not supplied a resource provider.
        var errorMsg = ""
        when (resultCode) {
            LOLA_ERR_NEED_RELOGIN,
            LOGIN_ERR_JSON_EXCEPTION,
            LOLA_RESULT_ERR_NEED_DELETE_DATA,
            LOLA_ERR_NEED_DELETE_DATA,
            LOLA_ERR_REFRESH_TOKEN_DOES_NOT_EXIST -> {
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_lola_relogin) ?: return ""
            }

            LOLA_ERR_CONNECTION  -> {
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_lola_network_connection) ?: return ""
            }

            // Reached through getErrorMsgByResultCode as well, because that method's outer when
            // lists only the ASTA cancel code.
            LOLA_USER_CANCEL -> {
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_lola_cancel) ?: return ""
            }

            else             -> {
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_occured) ?: return ""
            }
        }
        return errorMsg
    }

    /**
     * エラーレスポンス情報から、ResultCodeからエラーメッセージを取得する｡
     *
     * @param resultCode リザルトコード
     * @param rawApiCode ApiCode
     * @return エラーメッセージ
     */
    override fun getErrorMsgByResultCode(activity: Activity, resultCode: Int, rawApiCode: Int,
                                         isMagazineUnlimitedMember: Boolean): String {
        // apiCode only counts for result codes up to API_CODE_LIMIT, 0x2FF. Above that it is
        // forced to 0 so that later API code comparisons cannot match. For example,
        // CORE_RESP_CODE_ERROR_MAINTE 0x109 keeps A040, but a DRM code such as 0x31F is handled as
        // if no API code had been passed.
        var apiCode = rawApiCode
        if (resultCode > API_CODE_LIMIT) {
            // ApiCode を使わないリザルトコードでは apiCode を 0 にする
            apiCode = 0
        }
        // Each branch either stores a message here or leaves the method with "" through ?: return
        // "" when init has not set a provider. Codes missing from the outer when go to the nested
        // when below, which handles most DRM codes and then the API-dependent core cases.
        var errorMsg = ""
        when (resultCode) {
            // 通信エラー
            CONNEC_TIMEOUT,
            OTHER_SOCKET_TIMEOUT -> if (apiCode == CORE_APICODE_A220 || apiCode == CORE_APICODE_A230) {
                // Both timeout codes share this choice. API codes A220 and A230 get
                // dialog_message_register_error, and every other API code, including 0, gets
                // dialog_message_server_error.
                errorMsg = appResourceRepository?.getString(R.string.dialog_message_register_error) ?: return ""
            } else {
                errorMsg = appResourceRepository?.getString(R.string.dialog_message_server_error) ?: return ""
            }
            // オフライン
            BEFORE_API_CONNECTION_INTERNET_OFFLINE -> {
                errorMsg = appResourceRepository?.getString(R.string.dialog_message_offline_error) ?: return ""
            }
            CORE_RESP_CODE_PASS_LIMIT_OVER -> {
                // Passport limit overruns always get the download-expiration text, whatever the
                // API code.
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_download_expiration) ?: return ""
            }
            // コンテンツ有効期限切れ
            CORE_RESP_CODE_ERROR_INVALID_PLAY_PERIOD -> {
                // A040 selects the ..._confirm_delete variant of the expiration text. Every other
                // API code gets the plain expiration resource.
                errorMsg = if (apiCode == CORE_APICODE_A040) {
                    appResourceRepository?.getString(R.string.bookapp_error_playback_contents_expiration_confirm_delete) ?: return ""
                } else {
                    appResourceRepository?.getString(R.string.bookapp_error_playback_contents_expiration) ?: return ""
                }
            }
            // 端末登録済み
            CORE_RESP_CODE_TERMINAL_REGISTED -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_terminal_registed) ?: return ""
            // 端末登録不可
            CORE_RESP_CODE_CANT_REGIST_TERMINAL -> {
                // Only A140 gets the linked form. It is made of two parts: a format string filled
                // with the device-page anchor, followed by the boilerplate text filled with the
                // FAQ anchor. getLinkMessage starts the FAQ anchor with <br>.
                if (apiCode == CORE_APICODE_A140) {
                    // Copies the field into a local once, so both getString calls in the branch
                    // read the same provider. The later concatenating branches repeat this
                    // pattern.
                    val appResourceRepository = appResourceRepository
                    val message1 =
                        appResourceRepository?.getString(
                            R.string.bookapp_error_linked_cant_regist_terminal_max,
                            getLinkMessage(ApiServiceEntity.URL_TYPE.TERMINAL, isMagazineUnlimitedMember)
                        )
                    errorMsg = message1 +
                            appResourceRepository?.getString(
                                R.string.bookapp_error_boilerplate_message,
                                getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                            )
                } else {
                    errorMsg = appResourceRepository?.getString(R.string.bookapp_error_cant_regist_terminal) ?: return ""
                }
            }
            // DRM_ERR_INVALID_REQUEST is the only DRM code handled in the outer when. The
            // remaining DRM codes are matched in the nested when further down.
            DRM_ERR_INVALID_REQUEST -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_drm_occured) ?: return ""

            ALML_UPDATING                  ->
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_alml_updating) ?: return ""

            ALML_NEED_VERSION_UP                  ->
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_alml_need_version_up) ?: return ""
            // 認証エラーメッセージ
            CORE_RESP_CODE_EXPIRED_CORE_TOKEN -> if (apiCode == CORE_APICODE_A040 || apiCode == CORE_APICODE_A100 || apiCode == CORE_APICODE_A180) {
                // A040, A100 and A180 get the expired-core-token text. Other API codes share the
                // authentication-expiration text with CORE_RESP_CODE_EXPIRED_AU_TOKEN below.
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_auone_expired_core_token) ?: return ""
            } else {
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_auone_authentication_expiration) ?: return ""
            }
            CORE_RESP_CODE_NOT_REGIST_MEMBER -> {
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_alml_cant_acquired_user_information) ?: return ""
            }
            CORE_RESP_CODE_NOT_REGIST_TERMINAL -> {
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_authentication_failed) ?: return ""
            }
            CORE_RESP_CODE_EXPIRED_AU_TOKEN -> {
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_auone_authentication_expiration) ?: return ""
            }
            // メンテナンス
            CORE_RESP_CODE_ERROR_MAINTE -> {
                // These seven API codes get the maintenance text with a link to the store top. The
                // link URL depends on isMagazineUnlimitedMember: for example, A110 for a magazine
                // member links to the /magazine/ page. Any other API code gets the unlinked
                // maintenance text.
                if (apiCode == CORE_APICODE_A040 || apiCode == CORE_APICODE_A100 || apiCode == CORE_APICODE_A110 ||
                    apiCode == CORE_APICODE_A130 || apiCode == CORE_APICODE_A140 || apiCode == CORE_APICODE_A180 ||
                    apiCode == CORE_APICODE_A240_InfoType_90) {
                    errorMsg = appResourceRepository?.getString(
                        R.string.bookapp_error_linked_maintenance,
                        getLinkMessage(ApiServiceEntity.URL_TYPE.TOP, isMagazineUnlimitedMember)
                    ) ?: return ""
                } else {
                    errorMsg = appResourceRepository?.getString(R.string.bookapp_error_maintenance) ?: return ""
                }
            }
            // Partial maintenance always uses the plain maintenance text, whatever the API code.
            CORE_RESP_CODE_ERROR_PART_MAINTE -> {
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_maintenance) ?: return ""
            }
            CORE_RESP_CODE_SORRY -> {
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_cant_connect_server) ?: return ""
            }
            // AuONEサーバーに接続エラー
            ALML_CONNECT_ERROR ->
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_alml_connect) ?: return ""
            // AuONEサーバーが保守中
            ALML_SERVER_MAINTENANCE ->
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_alml_server_maintenance) ?: return ""

            ALML_AUONE_TOKEN_NOT_SETUP                  ->
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_alml_auone_token_not_setup) ?: return ""

            // Token retrieval failures add the FAQ boilerplate after their own resource, the same
            // two-part form used for many DRM errors.
            ALML_AUONE_TOKEN_GET_ERROR            ->{
                val appResourceRepository = appResourceRepository
                val message1 = appResourceRepository?.getString(R.string.bookapp_error_alml_auone_token_get_error)
                errorMsg = message1 +
                        appResourceRepository?.getString(
                            R.string.bookapp_error_boilerplate_message,
                            getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                        )
            }
            ALML_AUONE_MARKET_NOT_INSTALLED                  ->
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_alml_auone_market_not_installed) ?: return ""

            ALML_UNSUPPORTED_API                  ->
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_alml_unsupported_api) ?: return ""

            // Returns a fixed code string instead of resource text, so this branch does not depend
            // on init. LOGOUT_EER_NOT_NETWORK_CONNETION below works the same way with its own
            // literal.
            LOGIN_APP_DOWNLOADING ->
                errorMsg = "C0022"

            SEND_LOG_ZIP_CREATE_ERROR -> // ログ送信用zipファイル作成に失敗した時
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_send_log_zip_create) ?: return ""

            APP_CHECK_NO_LOGIN // ログイン処理を行っていない時
            -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_no_login) ?: return ""

            DOWNLOAD_APP_ERR_MNH_FAILED // MNHの配置に失敗した時
            -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_download_mnh_failed) ?: return ""

            LOGOUT_EER_NOT_NETWORK_CONNETION
            -> errorMsg = "C0023"
            // その他のエラーの時
            APP_OTHER_ERROR -> {
                // APP_OTHER_ERROR builds the same text as a COOP failure on A040 further down:
                // bookapp_error_othor followed by the FAQ boilerplate.
                val appResourceRepository = appResourceRepository
                val message1 = appResourceRepository?.getString(R.string.bookapp_error_othor)
                errorMsg = message1 +
                        appResourceRepository?.getString(
                            R.string.bookapp_error_boilerplate_message,
                            getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                        )
            }
            CONTENT_PATH_BELOW_OS4_3_ERROR -> {
                // OS4.3以下のパス生成時のエラー
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_content_path_below_os4_3) ?: return ""
            }
            PASS_READ_RES_NO_MEMBER              -> {
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_pass_read_res_no_member) ?: return ""
            }
            PASS_READ_RES_NO_MEMBER_MAGAZINE              -> {
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_pass_read_res_no_member_magazine) ?: return ""
            }
            PASS_READ_RES_NO_MEMBER_TOTAL_AND_MAGAZINE              -> {
                errorMsg = appResourceRepository?.getString(R.string.bookapp_error_pass_read_res_no_member_both) ?: return ""
            }
            // Only the ASTA cancel code is handled here. The LOLA cancel code reaches its message
            // through getErrorMsgByResultCodeLola.
            ASTA_USER_CANCEL // ASTAのキャンセル処理
            -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_asta_login_cancel) ?: return ""

            ASTA_ERR_UNEXPECTED -> {
                val appResourceRepository = appResourceRepository
                val message1 = appResourceRepository?.getString(R.string.bookapp_error_asta_unexpected)
                errorMsg = message1 +
                        appResourceRepository?.getString(
                            R.string.bookapp_error_boilerplate_message,
                            getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                        )
            }

            // These three ASTA parameter codes share one resource and carry no link.
            ASTA_ERR_CANT_USE_CPID,
            ASTA_ERR_UNDEFINED_PARAM,
            ASTA_ERR_INVALID_ARGUMENT -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_asta_error) ?: return ""

            ASTA_ERR_ILLEGAL_FUNCTION_CALL -> {
                val appResourceRepository = appResourceRepository
                val message1 = appResourceRepository?.getString(R.string.bookapp_error_asta_illegal_function_call)
                errorMsg = message1 +
                        appResourceRepository?.getString(
                            R.string.bookapp_error_boilerplate_message,
                            getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                        )
            }

            ASTA_ERR_NOT_AUTHENTICATED -> {
                val appResourceRepository = appResourceRepository
                val message1 = appResourceRepository?.getString(R.string.bookapp_error_asta_not_authenticated)
                errorMsg = message1 +
                        appResourceRepository?.getString(
                            R.string.bookapp_error_boilerplate_message,
                            getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                        )
            }

            ASTA_UNKNOWN_ERROR -> {
                val appResourceRepository = appResourceRepository
                val message1 = appResourceRepository?.getString(R.string.bookapp_error_asta_unknown)
                errorMsg = message1 +
                        appResourceRepository?.getString(
                            R.string.bookapp_error_boilerplate_message,
                            getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                        )
            }

            else -> when (resultCode) {
                // Reached for every code the outer when did not match. DRM codes are tried first.
                // The else branch then tests core codes against specific API codes, and anything
                // still left, LOLA codes included, goes to getErrorMsgByResultCodeLola.
                DRM_ERR_UNKNOWN -> {
                    val appResourceRepository = appResourceRepository
                    val message1 = appResourceRepository?.getString(R.string.bookapp_error_drm_unknown)
                    errorMsg = message1 +
                            appResourceRepository?.getString(
                                R.string.bookapp_error_boilerplate_message,
                                getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                            )
                }

                DRM_ERR_BAD_PARAM -> {
                    val appResourceRepository = appResourceRepository
                    val message1 = appResourceRepository?.getString(R.string.bookapp_error_drm_bad_param)
                    errorMsg = message1 +
                            appResourceRepository?.getString(
                                R.string.bookapp_error_boilerplate_message,
                                getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                            )
                }

                DRM_ERR_BAD_STREAM -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_bad_stream) ?: return ""

                DRM_ERR_BUSY -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_drm_busy) ?: return ""

                DRM_ERR_DECRYPTOR_ERROR -> {
                    val appResourceRepository = appResourceRepository
                    val message1 = appResourceRepository?.getString(R.string.bookapp_error_drm_decryptor)
                    errorMsg = message1 +
                            appResourceRepository?.getString(
                                R.string.bookapp_error_boilerplate_message,
                                getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                            )
                }

                DRM_ERR_DOCUMENT -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_drm_document) ?: return ""

                DRM_ERR_DRM      -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_drm_try_login) ?: return ""

                // File I/O failures and file-size overruns share one message with the FAQ
                // boilerplate.
                DRM_ERR_FILESIZE_EXCEEDED,
                DRM_ERR_FIO      -> {
                    val appResourceRepository = appResourceRepository
                    val message1 = appResourceRepository?.getString(R.string.bookapp_error_drm_file_io_or_filesize_exceeded)
                    errorMsg = message1 +
                            appResourceRepository?.getString(
                                R.string.bookapp_error_boilerplate_message,
                                getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                            )
                }
                // 端末登録画面へのリンクも同時表示する
                DRM_ERR_INCOMPATIBLE_ACTIVATION -> {
                    // Linked to the device page, as in the A140 terminal-limit case.
                    // DRM_ERR_INTERNAL and DRM_ERR_MARLIN below follow the same form, each with
                    // its own resource.
                    val appResourceRepository = appResourceRepository
                    val message1 =
                        appResourceRepository?.getString(
                            R.string.bookapp_error_linked_cant_regist_terminal_incompatible_activation,
                            getLinkMessage(ApiServiceEntity.URL_TYPE.TERMINAL, isMagazineUnlimitedMember)
                        )
                    errorMsg = message1 +
                            appResourceRepository?.getString(
                                R.string.bookapp_error_boilerplate_message,
                                getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                            )
                }

                DRM_ERR_INCOMPATIBLE_DEVICE -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_drm_imcompatible_device) ?: return ""

                DRM_ERR_INVALID_DEVICEID -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_drm_invalid_deviceid) ?: return ""

                DRM_ERR_INTERNAL -> {
                    val appResourceRepository = appResourceRepository
                    val message1 =
                        appResourceRepository?.getString(
                            R.string.bookapp_error_linked_cant_regist_terminal_internal,
                            getLinkMessage(ApiServiceEntity.URL_TYPE.TERMINAL, isMagazineUnlimitedMember)
                        )
                    errorMsg = message1 +
                            appResourceRepository?.getString(
                                R.string.bookapp_error_boilerplate_message,
                                getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                            )
                }

                DRM_ERR_OUTOFMEMORY -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_drm_outofmemory) ?: return ""

                DRM_ERR_OUT_OF_DISK_SPACE -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_drm_out_of_disk_space) ?: return ""

                DRM_ERR_CANCELED -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_drm_canceled) ?: return ""

                DRM_ERR_LICENSE_EXPIRED -> {
                    val appResourceRepository = appResourceRepository
                    val message1 = appResourceRepository?.getString(R.string.bookapp_error_drm_license_expired)
                    errorMsg = message1 +
                            appResourceRepository?.getString(
                                R.string.bookapp_error_boilerplate_message,
                                getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                            )
                }

                DRM_ERR_NOT_ALLOWED -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_drm_not_allowed) ?: return ""

                DRM_ERR_NO_METADATA -> {
                    val appResourceRepository = appResourceRepository
                    val message1 = appResourceRepository?.getString(R.string.bookapp_error_drm_no_metadata)
                    errorMsg = message1 +
                            appResourceRepository?.getString(
                                R.string.bookapp_error_boilerplate_message,
                                getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                            )
                }

                DRM_ERR_PARSER -> {
                    val appResourceRepository = appResourceRepository
                    val message1 = appResourceRepository?.getString(R.string.bookapp_error_drm_parser)
                    errorMsg = message1 +
                            appResourceRepository?.getString(
                                R.string.bookapp_error_boilerplate_message,
                                getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                            )
                }

                DRM_ERR_SERVER_RESPONSE -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_drm_server_response) ?: return ""

                DRM_ERR_TOO_MANY_ACTIVATIONS -> errorMsg = appResourceRepository?.getString(R.string.bookapp_error_drm_activations_exhausted) ?: return ""

                DRM_ERR_UNINITIALIZED -> {
                    val appResourceRepository = appResourceRepository
                    val message1 = appResourceRepository?.getString(R.string.bookapp_error_drm_uninitialized)
                    errorMsg = message1 +
                            appResourceRepository?.getString(
                                R.string.bookapp_error_boilerplate_message,
                                getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                            )
                }

                DRM_ERR_UNSUPPORTED_STREAMTYPE -> {
                    val appResourceRepository = appResourceRepository
                    val message1 = appResourceRepository?.getString(R.string.bookapp_error_drm_unsupported_streamtype)
                    errorMsg = message1 +
                            appResourceRepository?.getString(
                                R.string.bookapp_error_boilerplate_message,
                                getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                            )
                }

                // Uses the device-page resource without a suffix, then appends the FAQ
                // boilerplate.
                DRM_ERR_MARLIN -> {
                    val appResourceRepository = appResourceRepository
                    val message1 =
                        appResourceRepository?.getString(
                            R.string.bookapp_error_linked_cant_regist_terminal,
                            getLinkMessage(ApiServiceEntity.URL_TYPE.TERMINAL, isMagazineUnlimitedMember)
                        )
                    errorMsg = message1 +
                            appResourceRepository?.getString(
                                R.string.bookapp_error_boilerplate_message,
                                getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                            )
                }

                // DRM_ERR_INFORMATION_MISMATCH, 0x326, has a message here even though
                // isDrmErrorCode does not list it.
                DRM_ERR_INFORMATION_MISMATCH -> {
                    val appResourceRepository = appResourceRepository
                    val message1 = appResourceRepository?.getString(R.string.bookapp_error_drm_infomartion_mismatch)
                    errorMsg = message1 +
                            appResourceRepository?.getString(
                                R.string.bookapp_error_boilerplate_message,
                                getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                            )
                }
                else -> {
                    // Every result code compared in this else is below API_CODE_LIMIT, so apiCode
                    // still holds the caller's value. For example, CORE_RESP_CODE_ERROR_DB 0x103
                    // with A140 gives the retry-later text. The same code with A010 matches no
                    // condition, drops to getErrorMsgByResultCodeLola and shows the generic error.
                    if (resultCode == CORE_RESP_CODE_CANT_DOWNLOAD &&
                        apiCode == CORE_APICODE_A040
                    ) {
                        val appResourceRepository = appResourceRepository
                        val message1 = appResourceRepository?.getString(R.string.bookapp_error_confirm_retry_after_while)
                        errorMsg = message1 +
                                appResourceRepository?.getString(
                                    R.string.bookapp_error_boilerplate_message,
                                    getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                                )
                    } else if (resultCode == CORE_RESP_CODE_ERROR_COOP &&
                        apiCode == CORE_APICODE_A040
                    ) {
                        // COOP errors depend on the API code. A040 gives the general-error text,
                        // A130 gives the retry-later text, and any other API code gets the generic
                        // message from getErrorMsgByResultCodeLola.
                        val appResourceRepository = appResourceRepository
                        val message1 = appResourceRepository?.getString(R.string.bookapp_error_othor)
                        errorMsg = message1 +
                                appResourceRepository?.getString(
                                    R.string.bookapp_error_boilerplate_message,
                                    getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                                )
                    } else if (resultCode == CORE_RESP_CODE_ERROR_COOP &&
                        apiCode == CORE_APICODE_A130
                    ) {
                        val appResourceRepository = appResourceRepository
                        val message1 = appResourceRepository?.getString(R.string.bookapp_error_confirm_retry_after_while)
                        errorMsg = message1 +
                                appResourceRepository?.getString(
                                    R.string.bookapp_error_boilerplate_message,
                                    getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                                )
                    } else if (resultCode == CORE_RESP_CODE_ERROR_DB &&
                        (apiCode == CORE_APICODE_A040 || apiCode == CORE_APICODE_A140)
                    ) {
                        val appResourceRepository = appResourceRepository
                        val message1 = appResourceRepository?.getString(R.string.bookapp_error_confirm_retry_after_while)
                        errorMsg = message1 +
                                appResourceRepository?.getString(
                                    R.string.bookapp_error_boilerplate_message,
                                    getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                                )
                    } else if (resultCode == CORE_RESP_CODE_ERROR_SYSTEM &&
                        apiCode == CORE_APICODE_A040
                    ) {
                        val appResourceRepository = appResourceRepository
                        val message1 = appResourceRepository?.getString(R.string.bookapp_error_confirm_retry_after_while)
                        errorMsg = message1 +
                                appResourceRepository?.getString(
                                    R.string.bookapp_error_boilerplate_message,
                                    getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                                )
                    } else if (resultCode == CORE_RESP_CODE_ERROR_PARAM &&
                        (apiCode == CORE_APICODE_A100 || apiCode == CORE_APICODE_A140 || apiCode == CORE_APICODE_A240_InfoType_90)
                    ) {
                        // Parameter errors on A100, A140 or A240_InfoType_90 get the retry-later
                        // text. Other API codes fall through to the generic fallback.
                        val appResourceRepository = appResourceRepository
                        val message1 = appResourceRepository?.getString(R.string.bookapp_error_confirm_retry_after_while)
                        errorMsg = message1 +
                                appResourceRepository?.getString(
                                    R.string.bookapp_error_boilerplate_message,
                                    getLinkMessage(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember)
                                )
                    } else {
                        // 上記以外のエラー(トークン認証系を想定)
                        return getErrorMsgByResultCodeLola(resultCode)
                    }
                }
            }
        }
        return errorMsg
    }

    /**
     * ログイン処理の際に起きたエラーコードをアプリで定義しているエラーコードに変換する
     *
     * @param lolaReturnCode ログイン処理のリターンコード
     * @return int
     */
    override fun parseResultCodeFromLOLa(lolaReturnCode: Int): Int {
        // Accepts both the library's raw return values and codes that are already converted, so
        // applying it twice gives the same result. 0 becomes STATUS_OK, and 1 to 10 and 51 to 56
        // map in order onto the LOLA constants; for example, 53 and 0x935 both give
        // LOLA_ERR_CONNECTION. Any other value, including LOLA_UNKNOWN_ERROR itself, yields
        // LOLA_UNKNOWN_ERROR. A raw 3 means LOLA_RESULT_ERR_OTHER here, whereas the core and DRM
        // parsers pass 3 through.
        return when (lolaReturnCode) {
            // Its value, 0x509 or 1289, overlaps no other key, so its position in the when does
            // not change any result.
            LOGIN_ERR_JSON_EXCEPTION              -> LOGIN_ERR_JSON_EXCEPTION

            0                                     -> STATUS_OK

            1, LOLA_RESULT_ERR_PARAM              -> LOLA_RESULT_ERR_PARAM

            2, LOLA_RESULT_ERR_SETTING            -> LOLA_RESULT_ERR_SETTING

            3, LOLA_RESULT_ERR_OTHER              -> LOLA_RESULT_ERR_OTHER

            4, LOLA_RESULT_ERR_ILLEGAL_FUNCTION_CALL -> LOLA_RESULT_ERR_ILLEGAL_FUNCTION_CALL

            5, LOLA_RESULT_ERR_ALREADY_STARTED    -> LOLA_RESULT_ERR_ALREADY_STARTED

            6, LOLA_RESULT_ERR_NO_SUPPORT_ABI     -> LOLA_RESULT_ERR_NO_SUPPORT_ABI

            7, LOLA_RESULT_ERR_OTHER2             -> LOLA_RESULT_ERR_OTHER2

            8, LOLA_RESULT_ERR_LINK               -> LOLA_RESULT_ERR_LINK

            9, LOLA_RESULT_ERR_STORE_OR_GET_STRING -> LOLA_RESULT_ERR_STORE_OR_GET_STRING

            10, LOLA_RESULT_ERR_NEED_DELETE_DATA  -> LOLA_RESULT_ERR_NEED_DELETE_DATA

            51, LOLA_ERR_DISPLAY_TEXT             -> LOLA_ERR_DISPLAY_TEXT

            52, LOLA_ERR_NEED_RELOGIN             -> LOLA_ERR_NEED_RELOGIN

            53, LOLA_ERR_CONNECTION               -> LOLA_ERR_CONNECTION

            54, LOLA_USER_CANCEL                  -> LOLA_USER_CANCEL

            55, LOLA_ERR_NEED_DELETE_DATA         -> LOLA_ERR_NEED_DELETE_DATA

            56, LOLA_ERR_REFRESH_TOKEN_DOES_NOT_EXIST -> LOLA_ERR_REFRESH_TOKEN_DOES_NOT_EXIST

            else                                  -> LOLA_UNKNOWN_ERROR
        }
    }

    /**
     * 関連画面表示URLを取得する
     */
    private fun getLinkMessage(urlType: ApiServiceEntity.URL_TYPE, isMagazineUnlimitedMember: Boolean = false): String {
        // Builds one anchor, with the href from getStoreUrl and the visible text from a link-label
        // resource. The FAQ anchor starts with <br> so it begins a new line after the preceding
        // text. The else branch serves TOP, and any other type, with the store-top URL.
        // isMagazineUnlimitedMember changes only the TOP URL.
        return when(urlType) {
            ApiServiceEntity.URL_TYPE.TERMINAL -> {
                "<a href=\"${ getStoreUrl(ApiServiceEntity.URL_TYPE.TERMINAL, isMagazineUnlimitedMember) }\">" +
                        appResourceRepository?.getString(
                            R.string.bookapp_error_link_terminal
                        ) +
                        "</a>"
            }
            ApiServiceEntity.URL_TYPE.FAQ ->
                "<br><a href=\"${ getStoreUrl(ApiServiceEntity.URL_TYPE.FAQ, isMagazineUnlimitedMember) }\">" +
                        appResourceRepository?.getString(
                            R.string.bookapp_error_link_faq
                        ) +
                        "</a>"
            else ->
                "<a href=\"${ getStoreUrl(ApiServiceEntity.URL_TYPE.TOP, isMagazineUnlimitedMember) }\">" +
                        appResourceRepository?.getString(
                            R.string.bookapp_error_link_top
                        ) +
                        "</a>"
        }
    }

    /**
     * メッセージがリンクタグを含むかどうかを判定します
     *
     * @param   message HTMLを含むメッセージ
     * @return  リンクタグを含むtrue / 含まないfalse
     */
    override fun containsLinkTagInMessage(message: String): Boolean {

        // Both substrings must appear somewhere, but their order and pairing are not checked. A
        // message whose closing tag comes before an opening tag still returns true.
        return  message.contains(prefixLinkTagInMessage) && message.contains(suffixLinkTagInMessage)

    }

    /**
     * ダイアログで表示するURLをCoreサーバーの設定値から取得するサービス
     */
    override fun getStoreUrl(type: ApiServiceEntity.URL_TYPE, isMagazineUnlimitedMember: Boolean): String {
        // The store's front server, e.g. "https://" + "store.example".
        val scheme = ApiServiceEntity.getScheme()
        // The host is appended directly after the scheme with no separator, and each path below
        // starts with "/" or "?".
        val host = ApiServiceEntity.getFrontHostName()

        // TERMINAL and FAQ ignore the magazine flag. Any other URL type gets an empty string;
        // getLinkMessage only ever requests TERMINAL, FAQ or TOP.
        return when(type) {

            ApiServiceEntity.URL_TYPE.TERMINAL -> {
                "${scheme}${host}/mypage/registered-devices/?androidApp=1&did=lbs_A00_release_othereq"
            }

            ApiServiceEntity.URL_TYPE.FAQ -> {
                "${scheme}${host}/help/faq?androidApp=1"
            }

            ApiServiceEntity.URL_TYPE.TOP -> {
                // Magazine members go to the /magazine/ page. Others go to the site root, with the
                // query string placed directly after the host.
                if(isMagazineUnlimitedMember) {
                    "${scheme}${host}/magazine/?androidApp=1&did=lbs_A00_bookshelf_store"
                } else {
                    "${scheme}${host}?androidApp=1&did=lbs_A00_bookshelf_store"
                }
            }

            else -> { "" }
        }
    }

    /**
     * 文字列リソース取得用のリポジトリを設定する
     */
    override fun init(appResourceRepository: ResourceProvider) {
        // Sets the provider for the whole process, since the object is a singleton, and a later
        // call replaces it. Until this runs, the message branches that end in ?: return "" give an
        // empty string.
        this.appResourceRepository = appResourceRepository
    }
}
