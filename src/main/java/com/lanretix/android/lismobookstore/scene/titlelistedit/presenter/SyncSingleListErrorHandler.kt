/*
 * Error handler for the sync of a single list. It always logs a timing error from start to now,
 * but prints the throwable only while the composite is not yet disposed.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import io.reactivex.rxjava3.disposables.CompositeDisposable
import analytics.TimingLogger
import app.util.LogUtils

class SyncSingleListErrorHandler(private val tag: String,
                                 private val name: String,
                                 private val start: Long,
                                 private val disposables: CompositeDisposable) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {

        TimingLogger.logError(tag, name, "syncSingleList()", start, System.currentTimeMillis())

        if(!disposables.isDisposed) {
            LogUtils.printError(e)
        }
    }
}
