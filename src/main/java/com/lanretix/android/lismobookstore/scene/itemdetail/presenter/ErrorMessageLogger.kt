package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import app.util.LogUtils

/**
 * エラーメッセージ記録用のエラーハンドラ。
 *
 * エラーの文字列表現を `LogUtils.logMessage` へ中継する。
 */
object ErrorMessageLogger : (Throwable) -> Unit {

    /**
     * エラーの文字列表現を `LogUtils.logMessage` へ中継する。
     *
     * @param error ログ報告するエラー。
     */
    override fun invoke(error: Throwable) {
        // Logs only the error's toString text (class name and message), not its stack trace.
        LogUtils.logMessage(error.toString())
    }
}
