/*
 * Passes each error to LogUtils.printError and then returns normally.
 */
package com.lanretix.android.lismobookstore

import app.util.LogUtils

object SaveLastReadingPositionErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        LogUtils.printError(error)
    }
}
