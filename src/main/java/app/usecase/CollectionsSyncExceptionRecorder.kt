/*
 * Stores any throwable in the use case's sync state and returns true for every error.
 */
package app.usecase

class CollectionsSyncExceptionRecorder(private val useCase: SyncShelfListUseCase) : (Throwable) -> Boolean {
    override fun invoke(throwable: Throwable): Boolean {
        useCase.syncState.setSyncException(throwable)
        return true
    }

}
