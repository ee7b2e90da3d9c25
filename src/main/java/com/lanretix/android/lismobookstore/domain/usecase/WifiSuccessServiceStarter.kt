/*
 * Starts the download service for a queued entry, using a foreground start on newer Android
 * versions.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import android.os.Build
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DownloadListEntity
import com.lanretix.android.lismobookstore.service.DownloadService
import app.util.LogUtils

/**
 * Starts the download service for the given entry.
 * @see DownloadUseCase.notifyWifiStatusChanged
 */
class WifiSuccessServiceStarter(private val useCase: DownloadUseCase) : (DownloadListEntity) -> Unit {
    override fun invoke(entity: DownloadListEntity) {
        LogUtils.logMessage("DownloadUseCase#notifyWifiStatusChanged doOnSuccess")
        val context = useCase.context
        // The intent names the service by the entry's downloadId, so the service knows which
        // queued entry to handle.
        val intent = DownloadService.createIntent(context, entity.downloadId)
        // From API 26 the service has to be started as a foreground service, and that service must
        // then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

}
