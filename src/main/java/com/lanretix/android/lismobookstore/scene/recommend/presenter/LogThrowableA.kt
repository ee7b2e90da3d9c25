/*
 * Error callback that only logs the throwable through LogUtils.printError, with no recovery.
 */
package com.lanretix.android.lismobookstore.scene.recommend.presenter

import app.util.LogUtils

object LogThrowableA : Function1<Throwable, Unit> {
    override fun invoke(value: Throwable) {
        LogUtils.printError(value)
    }
}
