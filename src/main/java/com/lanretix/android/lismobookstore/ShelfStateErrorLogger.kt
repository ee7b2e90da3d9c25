package com.lanretix.android.lismobookstore

import app.util.LogUtils
import shelf.ShelfState

object ShelfStateErrorLogger : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        // Only ShelfState errors reach the crash log; other throwables are ignored.
        if (error is ShelfState)
            LogUtils.logCrash(error)
    }
}
