package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import app.util.LogUtils

/**
 * Write error callback that hands the throwable to LogUtils.printError and does nothing else.
 */
object LogWriteErrorFunction : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        LogUtils.printError(e)
    }
}
