package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import analytics.TimingLogger
import app.util.LogUtils
import io.reactivex.rxjava3.disposables.CompositeDisposable

class SyncErrorHandler(
    private val tag: String,
    private val name: String,
    private val startTime: Long,
    private val compositeDisposable: CompositeDisposable
) : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        // Timing is logged for every error; the error is printed only while isDisposed() is false.
        TimingLogger.logError(
            tag, name, "syncSingleList()",
            startTime, System.currentTimeMillis()
        )
        if (!compositeDisposable.isDisposed()) {
            LogUtils.printError(e)
        }
    }
}
