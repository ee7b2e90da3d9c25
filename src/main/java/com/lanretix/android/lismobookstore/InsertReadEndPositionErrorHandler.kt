/*
 * Logs each received Throwable through LogUtils.printError; nothing is rethrown.
 */
package com.lanretix.android.lismobookstore

import app.util.LogUtils

object InsertReadEndPositionErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        LogUtils.printError(error)
    }
}
