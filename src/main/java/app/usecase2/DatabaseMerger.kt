/*
 * Acts as the combiner for a zip of the book store and viewer databases. It moves read end
 * positions and annotations out of the viewer database into the book store database, then returns
 * the book store Dao. Every step blocks on its Rx call, so it must run off the main thread.
 * Failures are logged and swallowed, so the merge never stops the returned Dao from being emitted.
 */
package app.usecase2

import app.model2.FileId
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Database
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.ViewerDao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.ViewerDatabase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.functions.BiFunction

class DatabaseMerger : BiFunction<Database, ViewerDatabase, Dao> {
    override fun apply(
        bookStoreDatabase: Database,
        viewerDatabase: ViewerDatabase
    ): Dao {
        val bookStoreDao = bookStoreDatabase.lismoBookStoreDao
        val viewerDao = viewerDatabase.viewerDao

        // ReadEndPosEntity のマージ
        val readEndPositions = viewerDao.queryReadEndPosList()
        if (readEndPositions.isNotEmpty()) {
            mergeReadEndPositions(bookStoreDao, viewerDao, readEndPositions)
        }

        // AnnotationEntity の取り込み
        val annotations = viewerDao.queryAnnotationList()
        if (annotations.isNotEmpty()) {
            annotations.forEach { annotation ->
                try {
                    // A failed insert is logged and the loop moves on to the next annotation.
                    bookStoreDao.insertAnnotation(annotation)?.ignoreElement()?.blockingAwait()
                } catch (t: Throwable) {
                    LogUtils.printError(t)
                }
            }
            // The viewer annotations are cleared even when some inserts failed.
            viewerDao.deleteAnnotationList()
        }
        return bookStoreDao
    }

    /**
     * viewer側の ReadEndPosEntity の取り込み
     */
    private fun mergeReadEndPositions(
        bookStoreDao: Dao,
        viewerDao: ViewerDao,
        readEndPositions: List<Entities.ReadEndPosEntity>
    ) {
        try {
            // Positions are inserted in one batch, and a failure is only logged.
            bookStoreDao.insert(* readEndPositions.toTypedArray())?.blockingAwait()
        } catch (t: Throwable) {
            LogUtils.printError(t)
        }

        // The viewer rows are deleted whether or not the insert above succeeded.
        viewerDao.deleteReadEndPosList()

        // If this query fails or yields null, the retry step is abandoned, but the positions
        // already merged stay in place.
        val notUseRetryItems = try {
            bookStoreDao.getNotUseReadEndPositionInfo().blockingGet()!!
        } catch (e: Exception) {
            LogUtils.printError(e)
            return
        }

        if (notUseRetryItems.isEmpty()) return

        val retryEntities = mutableListOf<Entities.ItemRetryEntity>()
        for (notUseRetryItem in notUseRetryItems) {
            try {
                val aIdStr = try {
                    // An ID that throws StringIndexOutOfBoundsException becomes null and is
                    // skipped, while the remaining items are still processed.
                    AId(FileId(notUseRetryItem.fileId ?: "")).value
                } catch (e: StringIndexOutOfBoundsException) {
                    null
                }
                aIdStr?.let { Entities.ItemRetryEntity(it, 1, 0) }?.also { retryEntities.add(it) }
            } catch (e: Exception) {
                LogUtils.printError(e)
                // Any other exception aborts the whole retry step, so no retry entities are
                // inserted at all.
                return
            }
        }

        try {
            if (retryEntities.isNotEmpty()) {
                bookStoreDao.insert(* retryEntities.toTypedArray())?.blockingAwait()
            }
        } catch (e: Exception) {
            LogUtils.printError(e)
        }
    }
}
