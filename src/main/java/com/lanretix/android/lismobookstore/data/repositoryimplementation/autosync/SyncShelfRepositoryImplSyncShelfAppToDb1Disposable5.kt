package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import jb.w_2
import mb.b_2
import model.ShelfId
import app.util.LogUtils

internal class SyncShelfRepositoryImplSyncShelfAppToDb1Disposable5(
    private val emitter: w_2<List<ShelfId>>,
    private val cDisposable: b_2
) : (Throwable) -> Unit {

    /**
     * Logs the error first, then passes it to emitter, then calls d on cDisposable.
     */
    override fun invoke(e: Throwable) {
        LogUtils.instance.logCrash(e)
        emitter.c(e)
        cDisposable.d()
    }
}
