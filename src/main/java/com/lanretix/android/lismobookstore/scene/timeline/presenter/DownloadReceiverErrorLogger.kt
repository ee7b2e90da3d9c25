/*
 * Logs the message of an error raised while the timeline view-model list was rebuilt for a
 * download receiver update.
 */
package com.lanretix.android.lismobookstore.scene.timeline.presenter

import app.util.LogUtils

private object DownloadReceiverErrorLogger : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            LogUtils.logMessage("TimelinePresenter.onUpdateDownloadReceiver()" +
                    ".getTimelineViewModelList() error message=${error.message}")
        }
    }
