/*
 * Posted to the UI thread by SyncCompleteListTaskB. It passes a chunk's error to the emitter only
 * while the disposable is set and not disposed; a null error or disposable emits nothing.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.CompletableEmitter

class SyncErrorNotifyRunnable(private val disposable: Disposable?,
                              private val error: Throwable?,
                              private val emitter: CompletableEmitter) : Runnable {
    override fun run() {
        disposable?.let {
            if(!it.isDisposed) {
                error?.let { throwable -> emitter.onError(throwable) }
            }
        }
    }
}
