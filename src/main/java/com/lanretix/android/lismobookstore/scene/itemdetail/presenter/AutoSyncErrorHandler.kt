/*
 * Logs sync errors through LogUtils.printError, skipping the one whose message marks an auto sync
 * already running.
 */
package com.lanretix.android.lismobookstore.scene.itemdetail.presenter

import app.util.LogUtils

/**
 * 自動同期時のエラーハンドラ。
 *
 * エラーが自動同期処理中だった場合以外のログ送信処理を実装している。
 */
object AutoSyncErrorHandler : (Throwable) -> Unit {

    /**
     * エラーが自動同期処理中だった場合以外は `LogUtils.printError()` へ中継する。
     *
     * @param error 同期失敗エラー。
     */
    override fun invoke(error: Throwable) {
        // Only an exact match is skipped; a null message or any other text is logged.
        if (error.message != "auto sync is executing") {
            LogUtils.printError(error)
        }
    }
}
