/*
 * Passes the start notification from OidcApi to LogUtils as one fixed message, with no other
 * effect.
 */
package auth

import app.util.LogUtils
import sdk.OidcApi

/**
 * LOLa の認証開始通知を受け取るリスナー。認可ページが開かれたことをログに残すだけ。
 */
class UserAuthorizationCallback : OidcApi.StartListener {

    override fun onStart() {
        LogUtils.logMessage("UserAuthorizationCallback#onStart")
    }
}
