package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import app.util.LogUtils

/**
 * エラーログ報告用のエラーハンドラ。
 *
 * エラー情報を `LogUtils.printError` へ中継する。
 */
object ErrorReportHandler : (Throwable) -> Unit {

    /**
     * エラーを `LogUtils.printError` へ中継する。
     *
     * @param error ログ報告するエラー。
     */
    override fun invoke(error: Throwable) {
        // Prints every error with no filtering, unlike AutoSyncErrorHandler's message check.
        LogUtils.printError(error)
    }
}
