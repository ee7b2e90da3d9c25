/*
 * Error callback that swallows any Throwable so a failed stream does nothing.
 */
package com.lanretix.android.lismobookstore.scene.titlelist.presenter

internal object IgnoreErrorAction : (Throwable) -> Unit {
  override fun invoke(error: Throwable) {
    // エラーは無視する
  }
}
