package app.repository

interface ViewerController {
    fun stopViewer()
    fun stopAllDownload()
    fun processAfterStopViewer()
    /**
     * Title and message are passed as Int values, not strings.
     */
    fun showErrorDialogFromViewer(title: Int, message: Int, resultCode: Int)
    fun notifyAutoSyncFinished()
}
