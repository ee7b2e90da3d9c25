/*
 * Puts every throwable into syncState as the sync exception and always returns true.
 */
package app.usecase

class ReadStatusSyncExceptionRecorder(private val useCase: SyncShelfListUseCase) : (Throwable) -> Boolean {
    override fun invoke(throwable: Throwable): Boolean {
        useCase.syncState.setSyncException(throwable)
        return true
    }

}
