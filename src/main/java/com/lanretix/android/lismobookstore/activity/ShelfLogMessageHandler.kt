/*
 * Logs the message of a LoginUseCase.LoginResult and skips results whose message is null.
 */
package com.lanretix.android.lismobookstore.activity

import usecase.LoginUseCase
import app.util.LogUtils

object ShelfLogMessageHandler : (LoginUseCase.LoginResult) -> Unit {

  override fun invoke(result: LoginUseCase.LoginResult) {
    result.message?.let { LogUtils.logMessage(it) }
  }
}
