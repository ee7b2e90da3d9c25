package com.lanretix.android.lismobookstore

import app.util.LogUtils

/**
 * Errors are only printed through LogUtils and never rethrown.
 */
object InsertReadEndPositionErrorHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        LogUtils.printError(p1)
    }
}
