/*
 * Writes a log line when beginLogOutput is called, then returns LogOutputUseCase's Completable
 * that starts log output.
 */
package app.usecase2

import android.content.Context
import app.util.LogUtils
import io.reactivex.rxjava3.core.Completable

class PrepareLoggingUseCase(
        private val logOutputUseCase: app.usecase.LogOutputUseCase) {

    fun beginLogOutput(context: Context): Completable {
        LogUtils.logMessage("PrepareLoggingUseCase#beginLogOutput()")
        return logOutputUseCase.startLogOutput(context, 1)
    }

}
