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
    fun parseResultCodeFromDrm(result: Int): Int
}
