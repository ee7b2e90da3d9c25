/*
 * Builds a Completable that initializes Firebase analytics, then writes the Crashlytics setting
 * only when the application reports Crashlytics as disabled. It completes after those synchronous
 * calls, and the work runs again on each subscription.
 */
package app.usecase2

import app.repository.AppLogger
import app.repository.FirebaseTracker
import app.util.LogUtils
import com.lanretix.android.lismobookstore.GarranoApplication
import io.reactivex.rxjava3.core.Completable

class ConfigureFirebaseUseCase(
    private val analyticsRepository: FirebaseTracker,
    private val crashlyticsRepository: AppLogger
) {
    fun createCompletable(): Completable = Completable.create { emitter ->
        LogUtils.logMessage("ConfigureFirebaseUseCase#configureFirebase()")
        analyticsRepository.initializeFirebase()
        // This call is reached only when the flag is false, so the value passed is always false,
        // and an enabled setup leaves Crashlytics untouched.
        if (!GarranoApplication.isEnableCrashlytics()) {
            crashlyticsRepository.setCrashlyticsEnable(GarranoApplication.isEnableCrashlytics())
        }
        emitter.onComplete()
    }
}
