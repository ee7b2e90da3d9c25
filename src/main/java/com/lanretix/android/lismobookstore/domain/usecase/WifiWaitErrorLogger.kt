package com.lanretix.android.lismobookstore.domain.usecase

import app.util.LogUtils

/**
 * Logs an error raised while handling a Wi-Fi status change.
 * @see DownloadUseCase.notifyWifiStatusChanged
 */
val WifiWaitErrorLogger: (Throwable) -> Unit = { e ->
    LogUtils.logMessage("DownloadUseCase#notifyWifiStatusChanged doOnError ${e.message}")
}
