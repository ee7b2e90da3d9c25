/*
 * Completes the held emitter's Single with the received ResponseBody. GetBinaryFileErrorFunction
 * handles the failure side for the same emitter type.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import io.reactivex.rxjava3.core.SingleEmitter
import okhttp3.ResponseBody

internal class GetBinaryFileSuccessFunction(
    private val emitter: SingleEmitter<ResponseBody>
) : (ResponseBody) -> Unit {

    override fun invoke(response: ResponseBody) {
        emitter.onSuccess(response)
    }
}
