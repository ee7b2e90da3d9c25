/*
 * Tick callback that completes a Single<String> with the application's core token once the token
 * refresh is no longer processing. The tick count is ignored, and every call checks the processing
 * flag again.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import com.lanretix.android.lismobookstore.GarranoApplication
import io.reactivex.rxjava3.core.SingleEmitter

internal class CoreTokenWaitTick(
    private val repository: ServerApiRepositoryImpl,
    private val emitter: SingleEmitter<String>,
) : (Long) -> Unit {
    override fun invoke(
        count: Long
    ) {
        // Skip while the core token refresh is still running
        if ((repository.context.applicationContext as GarranoApplication).isRefreshCoreTokenStatusProcessing()) {
            return
        }
        // Disposes the repository's shared compositeDisposable before emitting, which stops
        // everything currently held there.
        repository.compositeDisposable.dispose()
        val coreToken =
            (repository.context.applicationContext as GarranoApplication).getCoreToken()
                ?: ""
        // Skips emitting when the emitter is already disposed, for example after an earlier
        // success or a cancellation.
        if (!emitter.isDisposed()) {
            emitter.onSuccess(coreToken)
        }
    }
}
