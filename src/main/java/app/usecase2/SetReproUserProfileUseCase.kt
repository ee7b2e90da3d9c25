/*
 * Initializes Repro with the application as a Completable that completes after that synchronous
 * call.
 */
package app.usecase2

import android.app.Application
import app.repository.ReproTracker
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable

class SetReproUserProfileUseCase(
    private val reproRepository: ReproTracker
) {
    fun createCompletable(application: Application): Completable = Completable.create { emitter ->
        LogUtils.logMessage("SetReproUserProfileUseCase#setupReproUserProfile()")
        // An exception thrown here reaches subscribers as an error through Completable.create.
        reproRepository.initRepro(application)
        emitter.onComplete()
    }
}
