package app.usecase

/**
 * データ移行
 *
 * A migration runs in the background and reports through its Callback: the progress as files are
 * moved, then the outcome once (with the message code of the dialog to show when it failed).
 */
interface MigrationUseCase {

    interface Callback {
        fun onComplete(isSuccess: Boolean, messageCode: String, isCanceled: Boolean, e: Throwable?)
        fun onProgress(current: Int, total: Int)
    }

    /** Starts the migration; with force it runs even when no dialog state asks for it. */
    fun execute(callback: Callback, force: Boolean)
}
