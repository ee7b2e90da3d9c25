/*
 * Syncs shelves from the server to the DB and collects the resulting shelf ids. When the app-side
 * list is not empty, it then pushes the DB to the server, and it deletes all shelves if the
 * server-side sync produced no ids. On success it saves the current time as the last sync date and
 * completes the emitter. On any error it forwards that error. The chain is held by an inner
 * CompositeDisposable so that the outer one can be disposed immediately.
 */
package app.usecase

import app.model2.ShelfId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Date

class ShelfSyncSubscriber(
    private val useCase: SyncShelfListUseCase,
    private val forceSync: Boolean,
    private val compositeDisposable: CompositeDisposable,
    private val emitter: CompletableEmitter
) :
        (List<ShelfId>) -> Unit {
    override fun invoke(shelfAppList: List<ShelfId>) {
        val cDisposableInner = CompositeDisposable()
        // collect gathers the first element of each emitted pair into one list. That list is
        // emitted only after the server-to-DB stream ends.
        useCase.syncRepository.syncShelfServerToDb(forceSync, useCase.firebaseParam)
            .collect({ ArrayList<ShelfId>() }) { shelfList, shelfApp -> shelfList.add(shelfApp.first) }
            .flatMapCompletable { shelfListDb ->
                // The result is not used; shelfListDb itself stays unchanged
                shelfListDb.minus(shelfAppList)
                // When shelfAppList is empty, both the upload and the delete are skipped.
                if (shelfAppList.isNotEmpty()) {
                    // andThen makes the delete wait until the upload has completed. An upload
                    // error skips the delete.
                    useCase.syncRepository.syncShelfDbToServer(useCase.firebaseParam).andThen(
                        when (shelfListDb.isEmpty()) {
                            // deleteAllShelf runs only when the server-to-DB sync yielded no shelf
                            // ids.
                            true -> Completable.fromAction { useCase.shelfRepository.deleteAllShelf() }
                            else -> Completable.complete()
                        }
                    )
                } else {
                    Completable.complete()
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                {
                    // The sync date is saved even if the emitter has already been disposed.
                    useCase.saveLastSyncDate(Date())
                    if (!emitter.isDisposed) emitter.onComplete()
                    cDisposableInner.dispose()
                },
                {
                    if (!emitter.isDisposed) emitter.onError(it)
                    cDisposableInner.dispose()
                })
            .let(cDisposableInner::add)
        // The outer container is disposed right away. The chain keeps running because its
        // disposable was added only to the inner container.
        compositeDisposable.dispose()
    }
}
