package app.usecase

import app.repository.BookEntityRepository
import app.repository.StorageFileManager
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File

class TransferFileUseCase(
    private val storageFileManager: StorageFileManager,
    private val bookEntityRepository: BookEntityRepository
) {

    private fun updateItemPath(aid: String, path: String): Completable =
        bookEntityRepository.updateItemPath(aid, path)

    private fun updateItemPathByAid(aid: String, path: String): Completable =
        bookEntityRepository.updateItemPathByAid(aid, path)

    /**
     * A zero-argument function that returns the move as a Completable. Completable.create runs the
     * move again on each subscription.
     */
    internal class MoveSymbolicFilesAction(
        private val file: File,
        private val useCase: TransferFileUseCase,
        private val saveLocation: Int
    ) : () -> Completable {

        override fun invoke(): Completable {
            return Completable.create {
                moveFileAndUpdate(file, useCase, saveLocation, it)
            }
        }

        companion object {

            private fun moveFileAndUpdate(file: File, useCase: TransferFileUseCase, saveLocation: Int,
                                          emitter: CompletableEmitter) {

                val oldFilePath = file.path

                // The destination is picked from the current path, not from saveLocation. Files
                // under "/LISMO/bookprivate/" go to save path 1 and all others to save path 0.
                val newFilePath =  if(file.path.contains("/LISMO/bookprivate/")){

                    useCase.storageFileManager.getContentSavePath(1) + file.name

                }else{

                    useCase.storageFileManager.getContentSavePath(0) + file.name
                }


                var disposable: Disposable? = null


                // The move is skipped when the file is already at its destination.
                if (newFilePath!=oldFilePath) {
                    useCase.storageFileManager.moveFile(oldFilePath, newFilePath)
                }

                // A path with no symbolic form becomes "", so the lookup below finds nothing.
                val symbolicPath = useCase.bookEntityRepository.conversionSymbolicFilePath(oldFilePath) ?: ""

                var bookEntity: Entities.ItemEntity? = useCase.bookEntityRepository.getItemByFilePath(symbolicPath)


                // If no item matches, the lookup is retried with the storage prefix swapped.
                // Whichever form matched becomes the old symbolic path.
                val oldSymbolicPath =  if (bookEntity==null) {
                    val repSymbolicPath =  if (symbolicPath.startsWith("externalSD:")) {
                        symbolicPath.replace("externalSD:", "internalSD:")
                    } else {
                        symbolicPath.replace("internalSD:", "externalSD:")
                    }
                    bookEntity = useCase.bookEntityRepository.getItemByFilePath(repSymbolicPath)
                    repSymbolicPath
                } else {
                    symbolicPath
                }

                if (bookEntity!=null) {

                    // Location 0 points the item at internal storage, any other value at the SD card.
                    val newSymbolicPath =  if (saveLocation == 0) {
                        oldSymbolicPath.replace("externalSD:", "internalSD:")

                    } else {

                        oldSymbolicPath.replace("internalSD:", "externalSD:")
                    }

                    // The copy carrying the new path is saved before the two path updates run.
                    val copyEntity = bookEntity.copy(filePath = newSymbolicPath)

                    useCase.bookEntityRepository.updateItemNotSymbolicFilePath(copyEntity)


                    // Both updates run concurrently on the io scheduler. A missing aid is passed
                    // as "".
                    disposable = Completable.merge(listOf(
                        useCase.updateItemPath(bookEntity.aid?:"", newSymbolicPath),
                    useCase.updateItemPathByAid(bookEntity.aid?:"",newSymbolicPath)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe({ emitter.onComplete() },CompleteOnErrorHandler(emitter))
                }
                // No item was found. The emitter completes at once so subscribers do not wait,
                // even though the file may already have been moved.
                if (disposable==null) {
                    emitter.onComplete()
                }

            }
        }



        // Errors are swallowed so a failed record update never fails the transfer.
        internal class CompleteOnErrorHandler(private val emitter: CompletableEmitter) : (Throwable) -> Unit {

            override fun invoke(throwable: Throwable) {
                emitter.onComplete()
            }
        }
    }


}
