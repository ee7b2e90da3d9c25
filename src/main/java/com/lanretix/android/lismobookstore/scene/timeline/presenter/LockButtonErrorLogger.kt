/*
 * Logs the message of an error raised while the timeline view-model list was rebuilt after a
 * lock-button click.
 */
package com.lanretix.android.lismobookstore.scene.timeline.presenter

import app.util.LogUtils

private object LockButtonErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        LogUtils.logMessage("TimelinePresenter.handleLockButtonClick()" +
                ".getTimelineViewModelList() error message=${error.message}")
    }
}
