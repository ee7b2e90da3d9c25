/*
 * Stores the given throwable in the sync state's exception slot and returns true for any error.
 */
package app.usecase

class UnlimitedHistorySyncExceptionRecorder(private val useCase: SyncShelfListUseCase) : (Throwable) -> Boolean {
    override fun invoke(throwable: Throwable): Boolean {
        useCase.syncState.setSyncException(throwable)
        return true
    }

}
