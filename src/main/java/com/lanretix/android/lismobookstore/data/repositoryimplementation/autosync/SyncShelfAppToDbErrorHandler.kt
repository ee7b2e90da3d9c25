package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.model2.ShelfId
import app.util.LogUtils

internal class SyncShelfAppToDbErrorHandler(
    private val emitter: SingleEmitter<List<ShelfId>>,
    private val cDisposable: CompositeDisposable
) : (Throwable) -> Unit {

    /**
     * Logs the error first, then passes it to emitter, then disposes cDisposable.
     */
    override fun invoke(e: Throwable) {
        LogUtils.logCrash(e)
        emitter.onError(e)
        cDisposable.dispose()
    }
}
