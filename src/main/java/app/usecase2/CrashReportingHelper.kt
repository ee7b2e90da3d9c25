package app.usecase2

import app.model.BookItem
import app.model.ReadingPosition

/**
 * Contract for crash-report setup, keys, error records and debug logging.
 */
interface CrashReportingHelper {
    fun setupCrashlytics()
    fun clearCrashlyticsKeys()
    fun logNonFatalError()
    fun isCrashlyticsEnabled(): Boolean
    fun enableCrashlytics()
    fun updateCount(count: Int, total: Int)
    fun recordError(item: BookItem, position: ReadingPosition?)
    fun flushReports()
    fun resetCrashlytics()
    fun enableDebugLogs()
    fun disableDebugLogs()
    fun setCustomLog(message: String?)
}
