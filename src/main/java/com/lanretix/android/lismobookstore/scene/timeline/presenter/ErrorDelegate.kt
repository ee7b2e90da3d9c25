/*
 * A function object that passes each error, unchanged, to the wrapped callback.
 */
package com.lanretix.android.lismobookstore.scene.timeline.presenter

private class ErrorDelegate(
    private val onError: (Throwable) -> Unit
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        onError(e)
    }
}
