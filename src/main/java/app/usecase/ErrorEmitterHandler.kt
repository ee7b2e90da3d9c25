/*
 * Forwards every throwable it receives to the wrapped CompletableEmitter through onError.
 */
package app.usecase

import io.reactivex.rxjava3.core.CompletableEmitter

class ErrorEmitterHandler(private val emitter: CompletableEmitter) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        emitter.onError(throwable)
    }

}
