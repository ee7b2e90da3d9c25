/*
 * Tests the shelf start's migration step and the progress dialog it uses. Each migration case
 * builds MigrateDatabaseUseCase over a LibraryMaintainer made of five maintenance use cases that
 * share the singleton repositories. It runs createMigrationCompletable through StartDatabase.onIo,
 * then checks the files under filesDir, the shelf rows and the preferences. checkNeedsMigration is
 * true before a run and false after it, so one run ends the step. The dialog case shows
 * ProgressDialogFragment in a bare activity and reads its bar directly.
 */
package app.usecase2

import android.app.Application
import android.os.Bundle
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.fragment.progress.ProgressDialogFragment
import app.preference.PreferenceKeys
import app.usecase.ApplySymbolicFilePathUseCase
import app.usecase.CleanUpBookFolderUseCase
import app.usecase.DeleteDownloadCacheUseCase
import app.usecase.PushInfoUseCase
import app.usecase.UpdateShelfOrderUseCase
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileIORepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.UpdateShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.NotificationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDownloadListRepositoryImpl
import maintenance.LibraryMaintainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The migration step of the shelf's start (MIGRATE_DATABASE), built as ShelfActivity builds it,
 * on the first start after an update from the old app: the old book folder is sorted (books back
 * into LISMO/book, other files into LISMO/book/other) and the step is not asked for again.
 */
@RunWith(RobolectricTestRunner::class)
class StartMigrationTest {

    @Test(timeout = 60000)
    fun firstStartAfterTheOldAppSortsItsBookFolderAndEndsTheMigration() {
        // Waits for the database before any repository built over it is used; the returned dao is
        // not needed in this case.
        StartDatabase.await()
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The .mnh book starts in LISMO/book/other. mkdirs on its parent also creates LISMO/book,
        // which the memo file on the next line needs, so this line must come first.
        val book = File(app.filesDir, "LISMO/book/other/A0000000000000000001.mnh").apply { parentFile!!.mkdirs(); writeText("mnh") }
        val memo = File(app.filesDir, "LISMO/book/memo.txt").apply { writeText("memo") }
        // The same wiring is repeated in all three migration cases, so a constructor change must
        // be made in each of them.
        val migration = MigrateDatabaseUseCase(
            LibraryMaintainer(
                DeleteDownloadCacheUseCase(PreferenceRepositoryImpl, SqlDownloadListRepositoryImpl, FileIORepositoryImpl),
                ApplySymbolicFilePathUseCase(PreferenceRepositoryImpl, ItemRepositoryImpl, FileRepositoryImpl),
                CleanUpBookFolderUseCase(PreferenceRepositoryImpl, FileIORepositoryImpl),
                PushInfoUseCase(PreferenceRepositoryImpl, NotificationRepositoryImpl),
                UpdateShelfOrderUseCase(ShelfRepositoryImpl, UpdateShelfRepositoryImpl, PreferenceRepositoryImpl)
            ),
            PreferenceRepositoryImpl
        )

        // On these fresh preferences the step is wanted. This precondition makes the false
        // asserted after the run a result of the migration rather than of the setup.
        assertTrue(migration.checkNeedsMigration().blockingGet())
        // The completable is awaited inside StartDatabase.onIo, as the other database calls here
        // are; the trailing true only gives the block a result.
        StartDatabase.onIo { migration.createMigrationCompletable().blockingAwait(); true }

        // The book leaves other and lands directly in LISMO/book under the same file name.
        assertFalse(book.exists())
        assertTrue(File(app.filesDir, "LISMO/book/${book.name}").exists())
        // The reverse move for a file that is not a book: memo.txt goes from LISMO/book into
        // LISMO/book/other.
        assertFalse(memo.exists())
        assertTrue(File(app.filesDir, "LISMO/book/other/memo.txt").exists())
        // After the run the step is no longer asked for and the renewal first-launch flag reads
        // false.
        assertFalse(migration.checkNeedsMigration().blockingGet())
        assertFalse(PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_KEY_RENEWAL_FIRST_LAUNCH))
    }

    /** A file the old app had already put into LISMO/book/other stays there, and the migration ends. */
    @Test(timeout = 60000)
    fun firstStartAfterTheOldAppKeepsWhatItsOtherFolderHolds() {
        StartDatabase.await()
        val app = ApplicationProvider.getApplicationContext<Application>()
        // note.txt is already in other before the run. It must be neither moved nor deleted by the
        // sorting.
        val note = File(app.filesDir, "LISMO/book/other/note.txt").apply { parentFile!!.mkdirs(); writeText("note") }
        val migration = MigrateDatabaseUseCase(
            LibraryMaintainer(
                DeleteDownloadCacheUseCase(PreferenceRepositoryImpl, SqlDownloadListRepositoryImpl, FileIORepositoryImpl),
                ApplySymbolicFilePathUseCase(PreferenceRepositoryImpl, ItemRepositoryImpl, FileRepositoryImpl),
                CleanUpBookFolderUseCase(PreferenceRepositoryImpl, FileIORepositoryImpl),
                PushInfoUseCase(PreferenceRepositoryImpl, NotificationRepositoryImpl),
                UpdateShelfOrderUseCase(ShelfRepositoryImpl, UpdateShelfRepositoryImpl, PreferenceRepositoryImpl)
            ),
            PreferenceRepositoryImpl
        )

        StartDatabase.onIo { migration.createMigrationCompletable().blockingAwait(); true }

        assertTrue(note.exists())
        assertFalse(migration.checkNeedsMigration().blockingGet())
    }

    /** The progress dialog's first count after its opening state (0 of 0) fills the bar to it. */
    @Test(timeout = 60000)
    fun theProgressDialogShowsItsFirstCount() {
        // setup() drives the activity through its lifecycle so showNow can commit the dialog into
        // its fragment manager.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = ProgressDialogFragment().apply { arguments = Bundle() }
        dialog.showNow(activity.supportFragmentManager, null)
        // Idling the main looper lets the dialog build its view before showProgress touches it.
        // The second idle runs anything showProgress posts, so the bar is read only after it has
        // updated.
        ShadowLooper.idleMainLooper()
        dialog.showProgress("Moving books", 10, 3)
        ShadowLooper.idleMainLooper()
        // The bar is expected to hold exactly the maximum 10 and the count 3 given to
        // showProgress.
        val bar = dialog.requireView().findViewById<ProgressBar>(R.id.garrano_progressbar)
        assertEquals(10, bar.max)
        assertEquals(3, bar.progress)
    }

    /** The migration numbers the shelves anew and keeps their names. */
    @Test(timeout = 60000)
    fun theMigrationKeepsTheShelfNames() {
        StartDatabase.await()
        // Inserts a shelf named 漫画 with order 5 and keeps the id the insert returns, to read the
        // same row back after the migration.
        val shelfId = StartDatabase.onIo { UpdateShelfRepositoryImpl.updateShelfToDb(UpdateShelfRepositoryImpl.createShelfEntity(shelfName = "漫画", shelfOrder = 5)) }
        val migration = MigrateDatabaseUseCase(
            LibraryMaintainer(
                DeleteDownloadCacheUseCase(PreferenceRepositoryImpl, SqlDownloadListRepositoryImpl, FileIORepositoryImpl),
                ApplySymbolicFilePathUseCase(PreferenceRepositoryImpl, ItemRepositoryImpl, FileRepositoryImpl),
                CleanUpBookFolderUseCase(PreferenceRepositoryImpl, FileIORepositoryImpl),
                PushInfoUseCase(PreferenceRepositoryImpl, NotificationRepositoryImpl),
                UpdateShelfOrderUseCase(ShelfRepositoryImpl, UpdateShelfRepositoryImpl, PreferenceRepositoryImpl)
            ),
            PreferenceRepositoryImpl
        )

        StartDatabase.onIo { migration.createMigrationCompletable().blockingAwait(); true }

        // The row is still found under the id taken before the run, and its name comes back
        // unchanged.
        assertEquals("漫画", StartDatabase.onIo { ShelfRepositoryImpl.getShelf(shelfId)!! }.shelfName)
    }
}
