/*
 * Starts the analytics tracker's initialization and returns its Completable unchanged.
 */
package app.usecase2

import app.repository.AnalyticsTracker
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable

class InitializeSynapseUseCase(
    private val synapseRepository: AnalyticsTracker
) {
    fun initializeSynapse(): Completable {
        LogUtils.logMessage("InitializeSynapseUseCase#initializeSynapse()")
        // Errors from the tracker are passed on to the caller.
        return synapseRepository.initSynapse()
    }
}
