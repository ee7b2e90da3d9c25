/*
 * Error callback that passes each throwable to LogUtils.printError and does nothing else.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import app.util.LogUtils

internal object FontFileErrorLogger : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        LogUtils.printError(throwable)
    }
}
