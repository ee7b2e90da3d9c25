/*
 * Saves the throwable as the sync exception and returns true for any input.
 */
package app.usecase

class PurchasedHistorySyncExceptionRecorder(private val useCase: SyncShelfListUseCase) : (Throwable) -> Boolean {
    override fun invoke(throwable: Throwable): Boolean {
        useCase.syncState.setSyncException(throwable)
        return true
    }

}
