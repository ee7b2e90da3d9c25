package com.lanretix.android.lismobookstore

import app.util.LogUtils
import shelf.ShelfStateException

object ShelfStateErrorLogger : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        // Only ShelfStateException errors reach the crash log; other throwables are ignored.
        if (error is ShelfStateException)
            LogUtils.logCrash(error)
    }
}
