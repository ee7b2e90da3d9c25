/*
 * Wraps DRM manager setup in a Single, running initialization only when it is needed.
 */
package app.usecase2

import app.constant.DrmInitStatus
import app.repository.DrmController
import app.util.LogUtils
import io.reactivex.rxjava3.core.Single

class InitializeBookStoreUseCase(
    private val drmRepository: DrmController
) {
    fun getDrmInitStatus(): DrmInitStatus = drmRepository.drmInitStatus

    fun initializeBookStore(): Single<Boolean> = Single.create<Boolean> { emitter ->
        LogUtils.logMessage("InitializeBookStoreUseCase#initializeBookStore()")
        // Initialization runs only when the manager is not initialized and no run is in progress.
        // For example, a PROCESSING status emits true at once, without waiting for that run.
        if (!drmRepository.isInitialized && drmRepository.drmInitStatus != DrmInitStatus.PROCESSING) {
            emitter.onSuccess(drmRepository.initializeDrmManager())
        } else {
            emitter.onSuccess(true)
        }
    }
}
