/*
 * A callback with no arguments whose invocation has no effect at all.
 */
package com.lanretix.android.lismobookstore.scene.timeline.presenter

private object NoOpAction : (() -> Unit) {
    override fun invoke() { /* no operation */ }
}
