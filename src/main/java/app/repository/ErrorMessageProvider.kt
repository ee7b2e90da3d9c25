package app.repository

import android.app.Activity
import com.lanretix.android.lismobookstore.data.apiservice.ApiServiceEntity

/**
 * エラーメッセージ取得のインターフェース
 * Repositoryを通してimpementationにアクセスする
 */
interface ErrorMessageProvider {
    fun getStoreUrl(type: ApiServiceEntity.URL_TYPE, isMagazineUnlimitedMember: Boolean): String
    /**
     * isMagazineUnlimitedMember defaults to false. rawApiCode is passed alongside resultCode,
     * unlike the two-argument overload.
     */
    fun getErrorMsgByResultCode(
        activity: Activity,
        resultCode: Int,
        rawApiCode: Int,
        isMagazineUnlimitedMember: Boolean = false
    ): String

    fun getErrorMsgByResultCode(activity: Activity, resultCode: Int): String

    /**
     * The parse functions turn the raw result of each service (DRM library, core API, product API,
     * LOLa sign-in) into the app's result code.
     */
    fun parseResultCodeFromDrm(result: Int): Int
    fun parseResultCodeFromDrm(result: String): Int
    fun parseResultCodeFromCoreApi(result: String?): Int
    fun parseResultCodeFromProductApi(result: String?): Int
    fun parseResultCodeFromLOLa(lolaReturnCode: Int): Int

    /**
     * True when the message carries a link tag that the dialog shows as a link.
     */
    fun containsLinkTagInMessage(message: String): Boolean

    /**
     * Must run before any message is read: messages come from the app's resources.
     */
    fun init(appResourceRepository: ResourceProvider)
}
