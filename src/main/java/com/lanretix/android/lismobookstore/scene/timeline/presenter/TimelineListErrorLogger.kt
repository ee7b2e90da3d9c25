/*
 * Logs the message of an error raised while the timeline view-model list was being fetched.
 */
package com.lanretix.android.lismobookstore.scene.timeline.presenter

import app.util.LogUtils

private object TimelineListErrorLogger : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            LogUtils.logMessage(
                "TimelinePresenter.getTimelineViewModelList()" +
                        ".getTimelineViewModelList() error message=${error.message}"
            )
        }
    }
