/*
 * Writes Crashlytics key values and then an app-start log entry, as a Completable run on
 * subscription.
 */
package app.usecase2

import app.repository.AppLogger
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable

class SetCrashlyticsKeyValuesUseCase(
    private val crashlyticsRepository: AppLogger
) {
    fun createCompletable(): Completable = Completable.create { emitter ->
        LogUtils.logMessage("SetCrashlyticsKeyValuesUseCase#setCrashlyticsKeyValues()")
        crashlyticsRepository.setKeyAndValue()
        // The custom log is written after the key values.
        crashlyticsRepository.setCustomLog("APP_START")
        emitter.onComplete()
    }
}
