package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import jb.SingleEmitter
import lg.ResponseBody

/**
 * Forwards a received body to the emitter as the single's success value.
 */
internal class GetBinaryFileSuccessFunction(
    private val emitter: SingleEmitter<ResponseBody>
) : (ResponseBody) -> Unit {

    override fun invoke(response: ResponseBody) {
        emitter.onSuccess(response)
    }
}
