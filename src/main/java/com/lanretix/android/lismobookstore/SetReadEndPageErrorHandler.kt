/*
 * Reports each Throwable via LogUtils.printError without rethrowing it.
 */
package com.lanretix.android.lismobookstore

import app.util.LogUtils

object SetReadEndPageErrorHandler : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        LogUtils.printError(error)
    }

}
