package com.lanretix.android.lismobookstore

import app.util.LogUtils
import shelf.ShelfState

object ShelfStateErrorLogger : (Throwable) -> Unit {

    override fun invoke(p1: Throwable) {
        // Only ShelfState errors reach the crash log; other throwables are ignored.
        if (p1 is ShelfState)
            LogUtils.logCrash(p1)
    }
}
