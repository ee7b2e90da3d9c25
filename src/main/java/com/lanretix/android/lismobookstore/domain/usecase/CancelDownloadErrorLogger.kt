/*
 * Logs any throwable it is given, with a fixed message prefix, and does nothing else.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import app.util.LogUtils

object CancelDownloadErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        LogUtils.logMessage("DownloadUseCase#cancelDownload exception:" + e)

    }
}
