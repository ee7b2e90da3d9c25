/*
 * Handles a shelf-sync error by deleting all shelves on an io thread and then failing the emitter
 * with the original throwable. If the delete itself fails, that error is sent to the emitter
 * instead. The outer CompositeDisposable is disposed right after the delete is subscribed. Because
 * this subscription is held in its own inner container, disposing the outer one does not cancel
 * it.
 */
package app.usecase

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ShelfSyncErrorHandler(
    private val useCase: SyncShelfListUseCase,
    private val compositeDisposable: CompositeDisposable,
    private val emitter: CompletableEmitter
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        val cDisposableInner = CompositeDisposable()
        Completable.fromAction { useCase.shelfRepository.deleteAllShelf() }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                {
                    // The emitter is skipped once its subscriber has disposed it.
                    if (!emitter.isDisposed) emitter.onError(throwable)
                    cDisposableInner.dispose()
                },
                {
                    if (!emitter.isDisposed) emitter.onError(it)
                    cDisposableInner.dispose()
                })
            .let(cDisposableInner::add)
        // This runs synchronously, before the delete has finished.
        compositeDisposable.dispose()
    }

}
