/*
 * Opens the book store and viewer databases in parallel and merges the viewer data into the book
 * store database.
 */
package app.usecase2

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Database
import app.repository.DatabaseProvider
import app.util.LogUtils
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class SetupDatabaseUseCase(
    private val databaseFileRepository: DatabaseProvider
) {
    fun setupDatabase(): Single<Dao> {
        LogUtils.logMessage("SetupDatabaseUseCase#setupDatabase()")
        // Both sources subscribe on the io scheduler, so the two database loads run concurrently.
        val bookStoreObservable = deleteInvalidDatabase().subscribeOn(Schedulers.io())
        val viewerObservable = databaseFileRepository.getViewerDatabase()
            .subscribeOn(Schedulers.io())

        // The zip waits for both databases before DatabaseMerger runs, and if either source fails,
        // the result is an error and no merge happens.
        return Single.zip(bookStoreObservable, viewerObservable, DatabaseMerger())
    }

    fun deleteInvalidDatabase(): Single<Database> =
        databaseFileRepository.deleteDatabaseIfInvalid()
}
