package com.lanretix.android.lismobookstore.scene.titlelist.presenter

object AutoSyncMessageLogger : Function1<Throwable?, Unit> {
    /**
     * Null errors and null messages are ignored; nothing is logged or thrown.
     */
    override fun invoke(e: Throwable?) {
        // The comparison result is not used.
        e?.message?.let {
            it == "auto sync is executing"
        }
    }
}
