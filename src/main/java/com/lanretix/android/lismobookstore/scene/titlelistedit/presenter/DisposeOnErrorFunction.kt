/*
 * Error callback that ignores the throwable and disposes the composite, ending every subscription
 * it holds.
 */
package com.lanretix.android.lismobookstore.scene.titlelistedit.presenter

import io.reactivex.rxjava3.disposables.CompositeDisposable

class DisposeOnErrorFunction(private val disposables: CompositeDisposable) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        disposables.dispose()
    }
}
