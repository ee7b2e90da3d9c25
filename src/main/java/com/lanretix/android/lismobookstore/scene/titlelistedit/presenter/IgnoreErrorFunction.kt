package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

/**
 * Error callback that drops the throwable and does nothing.
 */
object IgnoreErrorFunction : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {}
}
