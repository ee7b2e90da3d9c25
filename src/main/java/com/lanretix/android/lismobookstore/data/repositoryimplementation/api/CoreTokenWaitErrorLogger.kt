/*
 * Logs any Throwable it receives through LogUtils.printError, and does nothing else.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import app.util.LogUtils

internal object CoreTokenWaitErrorLogger : (Throwable) -> Unit {
    override fun invoke(
        throwable: Throwable
    ) {
        LogUtils.printError(throwable)
    }
}
