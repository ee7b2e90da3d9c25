package app.usecase

import app.util.LogUtils
import io.reactivex.rxjava3.core.CompletableEmitter

class SyncErrorHandler(
    private val useCase: SyncShelfListUseCase,
    private val emitter: CompletableEmitter
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // Executing is cleared before the error is emitted, so subscribers reacting to the error
        // see the sync stopped.
        useCase.syncState.setExecuting(false)


        // Emit an error to the emitter
        emitter.onError(throwable)

        // Notify that auto-sync is finished
        useCase.syncNotifier.notifyAutoSyncFinished()

        // Log the error
        LogUtils.logMessage("####### error $throwable")
    }

}
