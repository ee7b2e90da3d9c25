/*
 * An error callback that prints each throwable it receives through LogUtils.printError.
 */
package com.lanretix.android.lismobookstore.scene.timeline.presenter

import app.util.LogUtils

private object ErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        LogUtils.printError(e)
    }
}
