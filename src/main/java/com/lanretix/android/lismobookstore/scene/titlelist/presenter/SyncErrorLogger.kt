/*
 * Prints any error passed to it through LogUtils and does nothing else.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import app.util.LogUtils

object SyncErrorLogger : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        LogUtils.printError(e)
    }
}
