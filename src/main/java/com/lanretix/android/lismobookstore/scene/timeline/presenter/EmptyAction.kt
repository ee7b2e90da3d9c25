/*
 * A callback with no arguments that does nothing when invoked.
 */
package com.lanretix.android.lismobookstore.scene.timeline.presenter

private object EmptyAction : (() -> Unit) {
    override fun invoke() {}
}
