/*
 * Lets other code stop the viewer and downloads, show viewer error dialogs and signal auto-sync
 * completion.
 */
package app.repository

interface ViewerController {
    fun stopViewer()
    fun stopAllDownload()
    fun processAfterStopViewer()
    fun showErrorDialogFromViewer(resultCode: Int, apiCode: Int, apiType: Int)
    fun notifyAutoSyncFinished()
}
