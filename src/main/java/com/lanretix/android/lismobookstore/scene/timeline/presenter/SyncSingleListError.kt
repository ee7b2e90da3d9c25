/*
 * Handles errors for the single-list sync. It records a timing error from startTime to now, then
 * forwards the throwable to onError only while the disposables are not disposed.
 */
package com.lanretix.android.lismobookstore.scene.timeline.presenter

import analytics.TimingLogger
import io.reactivex.rxjava3.disposables.CompositeDisposable

private class SyncSingleListError(
        private val screen: String,
        private val action: String,
        private val startTime: Long,
        private val disposables: CompositeDisposable,
        private val onError: (Throwable) -> Unit
    ) : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            TimingLogger.logError(
                screen,
                action,
                "syncSingleList()",
                startTime,
                System.currentTimeMillis()
            )
            // An error that arrives after disposal is still logged but is not forwarded.
            if (!disposables.isDisposed) onError(e)
        }
    }
