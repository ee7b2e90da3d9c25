/*
 * Prints a reported error through LogUtils.printError; the error must be non-null.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

import app.util.LogUtils

internal object ErrorLogger : (Throwable?) -> Unit {
  override fun invoke(error: Throwable?) {
    LogUtils.printError(error!!)
  }
}
