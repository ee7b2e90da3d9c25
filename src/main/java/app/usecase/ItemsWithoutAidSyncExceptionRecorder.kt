/*
 * Records each throwable in the shared sync state and answers true, whatever the error.
 */
package app.usecase

class ItemsWithoutAidSyncExceptionRecorder(private val useCase: SyncShelfListUseCase) : (Throwable) -> Boolean {
    override fun invoke(throwable: Throwable): Boolean {
        useCase.syncState.setSyncException(throwable)
        return true
    }

}
