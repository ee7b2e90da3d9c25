/*
 * Logs a throwable's message, and errors with a null message log nothing.
 */
package com.lanretix.android.lismobookstore.activity

import app.util.LogUtils

object ShelfLogErrorHandler : (Throwable) -> Unit {

  override fun invoke(error: Throwable) {
    error.message?.let { LogUtils.logMessage(it) }
  }
}
