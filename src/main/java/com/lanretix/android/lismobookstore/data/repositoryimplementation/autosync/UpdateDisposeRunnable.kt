/*
 * Runnable that calls dispose on the given Disposable when run, and skips a null Disposable.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync

import io.reactivex.rxjava3.disposables.Disposable

class UpdateDisposeRunnable(
    private val dispose: Disposable?,
    private val notifyResponse: List<*>,
) : Runnable {

    override fun run() {
        dispose?.dispose()
    }

}
