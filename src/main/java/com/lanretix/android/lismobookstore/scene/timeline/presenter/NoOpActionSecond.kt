/*
 * Another callback with no arguments whose invocation does nothing at all.
 */
package com.lanretix.android.lismobookstore.scene.timeline.presenter

private object NoOpActionSecond : (() -> Unit) {
        override fun invoke() {}
    }
