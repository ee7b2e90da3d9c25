package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import app.util.LogUtils

/**
 * Error callback that passes the throwable to LogUtils.printError and does nothing more.
 */
object LogErrorFunction : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        LogUtils.printError(e)
    }
}
