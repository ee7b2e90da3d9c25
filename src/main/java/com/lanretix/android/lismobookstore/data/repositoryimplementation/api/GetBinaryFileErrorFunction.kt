/*
 * Fails the held ResponseBody emitter with the throwable it receives, passed on unchanged. It is
 * the error counterpart of GetBinaryFileSuccessFunction.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import io.reactivex.rxjava3.core.SingleEmitter
import okhttp3.ResponseBody

internal class GetBinaryFileErrorFunction(
    private val emitter: SingleEmitter<ResponseBody>
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        emitter.onError(error)
    }
}
