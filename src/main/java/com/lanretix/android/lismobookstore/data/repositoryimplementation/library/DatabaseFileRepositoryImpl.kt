/*
 * Opens the app's two Room databases on demand. Each is wrapped in a Single whose body runs on
 * every subscription and builds a fresh instance under a performance trace.
 * deleteDatabaseIfInvalid forces a write on the main store. When that write fails with a message
 * naming a corrupt, malformed or non-database file, it closes the store, deletes the file and
 * builds again. getViewerDatabase only builds its store, with a one-step migration. init must
 * supply the Context before either builder runs.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.library

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabaseCorruptException
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Database
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Migration10to11
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Migration11to12
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Migration12to13
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Migration13to14
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Migration14to15
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Migration15to16
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Migration5to15
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Migration6to13
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Migration7to8
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Migration8to10
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Migration9to10
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.ViewerDatabase
import io.reactivex.rxjava3.core.Single
import timber.log.Timber
import app.repository.DatabaseProvider
import app.repository.PerformanceTracer

@SuppressLint("StaticFieldLeak")
object DatabaseFileRepositoryImpl : DatabaseProvider {

    /**
     * SQLite result codes, matched as text inside exception messages by
     * getErrorCodeFromErrorMessage.
     */
    private const val SQLITE_CORRUPT = 11
    private const val SQLITE_FORMAT = 24
    private const val SQLITE_NOTADB = 26

    /**
     * Set by init; reading it earlier throws UninitializedPropertyAccessException, so init has to
     * precede every build or delete.
     */
    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context
    }

    private val performanceMonitoringRepository: PerformanceTracer =
        PerformanceMonitoringRepositoryImpl

    /**
     * The migrations mix jumps over several versions (5 to 15, 6 to 13, 8 to 10) with single
     * steps, and Room chains them to reach the current version. A file newer than the code is
     * dropped and recreated instead of failing, while a missing upgrade path still throws. The
     * trailing !! turns a null result from setMonitor into a NullPointerException.
     */
    private fun buildDatabase(): Database =
        performanceMonitoringRepository.setMonitor("Room.databaseBuilder.build") {
            Room.databaseBuilder(context, Database::class.java, "lismobookstore.db")
                .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                .addMigrations(
                    Migration5to15(),
                    Migration6to13(),
                    Migration7to8(),
                    Migration8to10(),
                    Migration9to10(),
                    Migration10to11(),
                    Migration11to12(),
                    Migration12to13(),
                    Migration13to14(),
                    Migration14to15(),
                    Migration15to16()
                ).fallbackToDestructiveMigrationOnDowngrade()
                .build()
        }!!

    /**
     * Checks for "code N" in the order corrupt, format, not-a-database and keeps the first match,
     * so a message ending "(code 26)" yields 26. A null message, or one naming none of the three,
     * yields null.
     */
    private fun getErrorCodeFromErrorMessage(message: String?): Int? {
        var resultErrorCode: Int? = null
        if (message != null) {
            when {
                message.contains("code $SQLITE_CORRUPT") ->
                    resultErrorCode = SQLITE_CORRUPT
                message.contains("code $SQLITE_FORMAT") ->
                    resultErrorCode = SQLITE_FORMAT
                message.contains("code $SQLITE_NOTADB") ->
                    resultErrorCode = SQLITE_NOTADB
            }
        }
        return resultErrorCode
    }

    /**
     * Removes the main database file from the app's database directory; the Boolean returned by
     * delete is ignored.
     */
    fun deleteDatabaseFile() {
        context.getDatabasePath("lismobookstore.db").delete()
    }

    /**
     * If the exception carries none of the three codes, the first instance is emitted unchanged.
     */
    override fun deleteDatabaseIfInvalid(): Single<Database> {
        return Single.create { emitter ->
            var db = buildDatabase()
            try {
                // A write on the database reveals a corrupt file
                db.openHelper.writableDatabase.execSQL("PRAGMA schema_version = 1")
                Timber.tag("DatabaseFileRepository").d("PRAGMA schema_version=1 success")
            } catch (e: SQLiteDatabaseCorruptException) {
                Timber.tag("DatabaseFileRepository").d(e)
                when (getErrorCodeFromErrorMessage(e.message)) {
                    // Closing first releases the open connection before its file disappears; the
                    // following build then creates a new, empty file.
                    SQLITE_CORRUPT, SQLITE_FORMAT, SQLITE_NOTADB -> {
                        db.close()
                        deleteDatabaseFile()
                        db = buildDatabase()
                    }
                }
            } finally {
                // Emitting in finally hands the subscriber whichever instance the branch left in
                // db, the original or the rebuilt one.
                emitter.onSuccess(db)
            }
        }
    }

    override fun getViewerDatabase(): Single<ViewerDatabase> {
        return Single.create { emitter ->
            val database: ViewerDatabase = performanceMonitoringRepository
                .setMonitor("Room.databaseBuilder.build") {
                    Room.databaseBuilder(
                        context,
                        ViewerDatabase::class.java,
                        "lismobookviewer.db"
                    )
                        .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                        .addMigrations(object : Migration(1, 2) {
                            // Adds three nullable INTEGER columns to read_end_pos_v1 and indexes
                            // file_id on two tables; IF NOT EXISTS lets the index steps pass when
                            // the indexes already exist.
                            override fun migrate(database: SupportSQLiteDatabase) {
                                database.execSQL("ALTER TABLE read_end_pos_v1 ADD COLUMN read_percent INTEGER;")
                                database.execSQL("ALTER TABLE read_end_pos_v1 ADD COLUMN read_page INTEGER;")
                                database.execSQL("ALTER TABLE read_end_pos_v1 ADD COLUMN total_page INTEGER;")
                                database.execSQL("create index IF NOT EXISTS read_end_pos_fileid_index on\n    read_end_pos_v1(file_id)")
                                database.execSQL("create index IF NOT EXISTS annotations_fileid_index on\n    annotations_v1(file_id)")
                            }
                        })
                        .build()
                }!!
            emitter.onSuccess(database)
        }
    }
}
