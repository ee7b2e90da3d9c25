/*
 * A function object that forwards every error it receives, unchanged, to the wrapped onError
 * callback.
 */
package com.lanretix.android.lismobookstore.scene.timeline.presenter

private class ErrorForwarder(
        private val onError: (Throwable) -> Unit
    ) : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            onError(e)
        }
    }
