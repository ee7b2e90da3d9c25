package com.lanretix.android.lismobookstore

import app.util.LogUtils

/**
 * Errors from setting the read-end page are only logged, not rethrown.
 */
object SetReadEndPageErrorHandler : (Throwable) -> Unit {

    override fun invoke(p1: Throwable) {
        LogUtils.printError(p1)
    }

}
