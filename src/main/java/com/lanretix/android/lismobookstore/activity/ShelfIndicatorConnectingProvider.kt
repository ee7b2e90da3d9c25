/*
 * Singleton factory that builds a new TargetActionHandler for the INDICATOR_CONNECTING screen on
 * every call, with nothing cached.
 */
package com.lanretix.android.lismobookstore.activity

import app.monitor.TargetActionHandler
import app.usecase.MonitorPerformanceUseCase

object ShelfIndicatorConnectingProvider : () -> TargetActionHandler {

  override fun invoke(): TargetActionHandler {
    return TargetActionHandler(MonitorPerformanceUseCase.Screen.INDICATOR_CONNECTING)
  }
}
