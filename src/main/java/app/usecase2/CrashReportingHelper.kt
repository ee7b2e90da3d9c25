package app.usecase2

import app.model.BookItem
import app.model.ReadingPosition

/**
 * Handlers of the app start flow: progress and dialogs, opening the reading book, the shelf sync
 * and Repro in-app messages.
 */
interface CrashReportingHelper {
    fun dismissDialog()
    fun hideProgress()
    fun showReadingBookNotFoundDialog()
    fun isRatingShown(): Boolean
    fun showBookInfoProgress()
    fun updateProgress(count: Int, total: Int)
    fun openBook(item: BookItem, position: ReadingPosition?)
    fun enableReproInAppMessages()
    fun showSdCardNotMountedDialog()
    fun startShelfSync()
    fun showRootHackedDialog()
    fun showForceUpdateDialog(message: String?)
}
