package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import app.util.LogUtils

/**
 * Sync error callback that hands the throwable to LogUtils.printError and nothing else.
 */
object LogSyncErrorFunction : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        LogUtils.printError(e)
    }
}
