package app.usecase

import app.repository.AnnotationDao
import app.repository.BookEntityRepository
import app.repository.FileManager
import app.repository.PerformanceTracer
import app.repository.ReadEndPositionRepository
import app.repository.ReadStatusRepository
import app.repository.StorageFileManager
import app.repository.StorageInfo
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File

/**
 * 保存先変更に伴う本ファイルの移動
 *
 * When the user changes where books are saved (type 0: the device's internal storage, 1: the SD
 * card), the book files (.MNH, shared and private folders) of the other storage are moved to the
 * chosen one, and the stored paths of each moved item, its read-end position and its annotations
 * follow. transfer(type) checks first whether the move can be done; the move itself runs file by
 * file through getTransferFiles and transfer(type, file).
 */
class TransferFileUseCase(
    private val storageRepository: StorageInfo,
    private val bookDataRepository: AnnotationDao,
    private val readEndPageRepository: ReadEndPositionRepository,
    private val bookReaderSettingRepository: ReadStatusRepository,
    private val fileRepository: StorageFileManager,
    private val fileIORepository: FileManager,
    private val syncMnhRepository: BookEntityRepository
) {
    private val performanceMonitor: PerformanceTracer = PerformanceMonitoringRepositoryImpl

    private val storageFileManager: StorageFileManager get() = fileRepository
    private val bookEntityRepository: BookEntityRepository get() = syncMnhRepository

    /**
     * The outcome of the check before a move, compared by kind: STORAGE_OVER also carries the
     * size of the files to move as its message.
     */
    class TransferResult private constructor(private val kind: Kind, private val message: String = "") {
        private enum class Kind { NONE_FILE, EXIST_FILE, STORAGE_OVER }

        fun getMessage(): String = message

        override fun equals(other: Any?): Boolean = other is TransferResult && other.kind == kind

        override fun hashCode(): Int = kind.hashCode()

        override fun toString(): String = "TransferResult($kind, $message)"

        companion object {
            /** Nothing stands in the way: the files can be moved. */
            val NONE_FILE = TransferResult(Kind.NONE_FILE)

            /** A file of the same name is already in the chosen storage. */
            val EXIST_FILE = TransferResult(Kind.EXIST_FILE)

            /** The chosen storage has too little free space. */
            val STORAGE_OVER = TransferResult(Kind.STORAGE_OVER)

            fun storageOver(requiredSize: String) = TransferResult(Kind.STORAGE_OVER, requiredSize)
        }
    }

    /**
     * The book files still in the storage other than the chosen one (type 0 internal, 1 SD card),
     * shared folder first.
     */
    fun getTransferFiles(type: Int): List<File> {
        performanceMonitor.startTrace("TransferFileUseCase#getMnhFile")
        val files = if (type == 0) {
            fileRepository.getExternalBookListFiles() + fileRepository.getExternalBookPrivateListFiles()
        } else {
            fileRepository.getInternalBookListFiles() + fileRepository.getInternalBookPrivateListFiles()
        }
        performanceMonitor.stopTrace("TransferFileUseCase#getMnhFile")
        return files
    }

    /**
     * Checks whether the book files can be moved to the chosen storage: EXIST_FILE when a file of
     * the same name is already there, STORAGE_OVER when their total size exceeds its free space
     * (the message gives that size, e.g. "12MB"), NONE_FILE otherwise, also when there is nothing
     * to move.
     */
    fun transfer(type: Int): Single<TransferResult> = Single.fromCallable {
        performanceMonitor.startTrace("TransferFileUseCase#onMoveSpaceCheck")
        val files = getTransferFiles(type)
        val result = when {
            files.any { fileRepository.isFileExist(destinationPath(type, it)) } -> TransferResult.EXIST_FILE
            else -> {
                val requiredSize = files.sumOf { it.length() }
                val freeSize = if (type == 0) storageRepository.internalStorage else storageRepository.externalStorage
                if (requiredSize > freeSize) {
                    TransferResult.storageOver("${(requiredSize + BYTES_PER_MB - 1) / BYTES_PER_MB}MB")
                } else {
                    TransferResult.NONE_FILE
                }
            }
        }
        performanceMonitor.stopTrace("TransferFileUseCase#onMoveSpaceCheck")
        result
    }

    /**
     * Moves one book file to the chosen storage and points its item, read-end position and
     * annotations at the new place.
     */
    fun transfer(type: Int, file: File): Completable =
        performanceMonitor.monitorCompletable("TransferFileUseCase#moveToFile") {
            MoveSymbolicFilesAction(file, this, type).invoke()
        }

    /** Where a file of the other storage goes in the chosen one (its own folder, shared or private). */
    private fun destinationPath(type: Int, file: File): String {
        val root = if (type == 0) storageRepository.internalSdPath else storageRepository.externalSdPath
        val folder = if (file.path.contains("/LISMO/bookprivate/")) "/LISMO/bookprivate/" else "/LISMO/book/"
        return root + folder + file.name
    }

    /** The read-end position and the annotations of a moved file are keyed by its file id. */
    private fun updateItemPath(fileId: String, path: String): Completable =
        readEndPageRepository.updateReadEndPageFilePath(fileId, path)

    private fun updateItemPathByAid(fileId: String, path: String): Completable =
        bookDataRepository.updateAnnotationFilePath(fileId, path) ?: Completable.complete()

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


                    // Both updates run concurrently on the io scheduler. A missing file id is
                    // passed as "".
                    disposable = Completable.merge(listOf(
                        useCase.updateItemPath(bookEntity.fileId ?: "", newSymbolicPath),
                    useCase.updateItemPathByAid(bookEntity.fileId ?: "", newSymbolicPath)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe({ emitter.onComplete() },CompleteOnErrorHandler(emitter))
                    emitter.setDisposable(disposable)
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

    companion object {
        private const val BYTES_PER_MB = 1024L * 1024L
    }
}
