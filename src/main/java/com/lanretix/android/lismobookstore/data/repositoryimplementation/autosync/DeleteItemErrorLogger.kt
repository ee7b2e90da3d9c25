/*
 * Error callback that prints the given Throwable through LogUtils.printError.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import app.util.LogUtils

object DeleteItemErrorLogger : (Throwable)->Unit {
    override fun invoke(error: Throwable) {
        LogUtils.printError(error)
    }
}
