/*
 * Sets up and tears down file logging as Completables, each wrapped in a performance trace. Start
 * creates the log directory if it is missing, completes, and then runs log cleanup on the IO
 * scheduler without the caller waiting for it. End flushes and closes the LogUtils stream and then
 * clears it. Both paths read the static LogUtils.logStream, so they share that state with each
 * other.
 */
package app.usecase

import android.content.Context
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import app.preference.PrefKeys
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import app.repository.PerformanceTracer
import app.repository.PreferenceStore
import app.util.LogUtils

class LogOutputUseCase(
    private val cleanLogUseCase: CleanLogUseCase,
    private val preferenceRepository: PreferenceStore
) {
    private val performanceMonitoringRepository: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    fun startLogOutput(context: Context, locationValue: Int): Completable {
        return performanceMonitoringRepository.monitorCompletable(
            "LogOutputUseCase#startLogOutput"
        ) {
            LogUtils.logMessage("LogOutputUseCase.startLogOutput start location : $locationValue")

            Completable.create { emitter ->
                openLogStream(context, emitter)
            }
        }
    }

    /**
     * A non-null stream means logging is already running, so the method completes at once and
     * skips both the directory check and the cleanup.
     */
    private fun openLogStream(context: Context, emitter: CompletableEmitter) {
        if (LogUtils.logStream != null) {
            LogUtils.logMessage("(printStream != null)")
            emitter.onComplete()
            return
        }

        val logDir = LogUtils.getLogDirectory(context)

        // ログディレクトリが無ければ作成
        if (!logDir.exists()) {
            logDir.mkdirs()
        }

        // The emitter completes before cleanup starts, and cleanup runs in its own fire-and-forget
        // subscription, so cleanup errors reach only StartLogOutputErrorHandler and never the
        // caller.
        emitter.onComplete()

        cleanLogUseCase.cleanLog(logDir)
            .subscribeOn(Schedulers.io())
            .subscribe({ }, StartLogOutputErrorHandler)
    }

    fun endLogOutput(): Completable {
        return performanceMonitoringRepository.monitorCompletable(
            "LogOutputUseCase#endLogOutput"
        ) {
            Completable.fromAction {
                closeLogStream()
            }
        }
    }

    private fun closeLogStream() {
        // トークンの値はログに残さない
        val fcmToken = preferenceRepository.getPrefString(PrefKeys.PREF_NAME_FCMTOKEN)
        LogUtils.logMessage("LogOutputUseCase#endLogOutput() fcm token=" + if (fcmToken.isNullOrEmpty()) "(none)" else "(set)")

        // The stream is flushed before it is closed so buffered lines are written, and setting the
        // field to null lets the null check in openLogStream pass again.
        if (LogUtils.logStream != null) {
            LogUtils.logStream?.flush()
            LogUtils.logStream?.close()

            // ファイル出力をクローズ
            LogUtils.logStream = null
        }
    }

    private object StartLogOutputErrorHandler : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            LogUtils.printError(error)
        }
    }
}
