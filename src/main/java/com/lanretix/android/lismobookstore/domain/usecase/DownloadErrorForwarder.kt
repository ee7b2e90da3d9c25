/*
 * Turns a SingleEmitter into a (Throwable) -> Unit callback that fails the single with whatever
 * error it is given.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import com.lanretix.android.lismobookstore.domain.usecase.DownloadRequestSchemeUseCase.DownloadContentsInfo
import io.reactivex.rxjava3.core.SingleEmitter

class DownloadErrorForwarder (
    private val emitter: SingleEmitter<DownloadContentsInfo>,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        emitter.onError(error)
    }
}
