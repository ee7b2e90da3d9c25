/*
 * Tests IxriVexPresenter with the app's real repository singletons on Robolectric instead of
 * mocks. setUp initialises the preference, login, lock-status and database-file repositories, and
 * presenter() builds a bare fragment and every use case from them. shelfItems opens the database
 * through deleteDatabaseIfInvalid on an IO thread and keeps it in a field for tearDown to close.
 * It then inserts three item_v1 rows with raw SQL and reads them back by collection id. The tests
 * pass notices and these items to combineNoticesWithItems, or pass its result on to
 * createIxriVexListViewModel. The last test checks that a dialog result turns off a coach mark.
 */
package ixrivex.presenter

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.dialog.DialogAction
import app.ixrivex.IxriVexFragment
import app.preference.PreferenceKeys
import app.usecase.AnalyticsEvent
import app.usecase.DisplayCellUseCase
import app.usecase.DisplayIxriVexUseCase
import app.usecase.GetShelfLockStatusUseCase
import app.usecase.GetWishlistUseCase
import app.usecase.RecyclerScrollTracker
import app.usecase.ItemUseCase
import app.usecase.ManageCoachMarkUseCase
import app.usecase.MeasureFpsUseCase
import app.usecase.MonitorPerformanceUseCase
import app.usecase.NewArrivalCountUseCase
import app.usecase.UpdateTimelineWhenReadingUseCase
import app.usecase2.CountInformationUseCase
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Database
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.FpsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PackageRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.AppResourceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiUpdatedTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.IxriVexRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ReadStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlWishlistRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.DatabaseFileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.PerformanceMonitoringRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ShortcutBadgerRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DisplayItemCellUseCase
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The list of books near the end of their reading period (お知らせ「閲覧期限が近い本」): the
 * notices of books already read, or of books not on the shelf, are left out, and the others are
 * ordered by their reading deadline, the nearest first. Books on the shelf come from the app's
 * database, read back through its own Dao.
 */
@RunWith(RobolectricTestRunner::class)
class IxriVexPresenterTest {

    private lateinit var context: Context
    /**
     * Nullable so that tearDown closes only a database that a test actually opened through
     * shelfItems.
     */
    private var database: Database? = null

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        PreferenceRepositoryImpl.init(context)
        // The login repository is initialised with the preference repository, so preferences are
        // set up first.
        LoginRepositoryImpl.init(PreferenceRepositoryImpl)
        LockStatusRepositoryImpl.init()
        DatabaseFileRepositoryImpl.init(context)
    }

    @After
    fun tearDown() {
        // Closing here lets the next test reopen the database file through
        // deleteDatabaseIfInvalid.
        database?.close()
    }

    private fun presenter(): IxriVexPresenter {
        // The fragment is never attached; it only serves as the presenter's view.
        val fragment = IxriVexFragment()
        // One DisplayCellUseCase instance is shared by DisplayItemCellUseCase and the presenter
        // itself.
        val displayCellUseCase = DisplayCellUseCase(ItemRepositoryImpl, LicenseRepositoryImpl, TitleRepositoryImpl, PreferenceRepositoryImpl)
        return IxriVexPresenter(
            view = fragment,
            displayIxriVexListUseCase = DisplayIxriVexUseCase(
                IxriVexRepositoryImpl, LockStatusRepositoryImpl, PreferenceRepositoryImpl,
                AppResourceRepositoryImpl, PackageRepositoryImpl(context), LoginRepositoryImpl
            ),
            displayItemCellUseCase = DisplayItemCellUseCase(
                displayCellUseCase, ReadStatusRepositoryImpl, GetWishlistUseCase(SqlWishlistRepositoryImpl),
                GetShelfLockStatusUseCase(LockStatusRepositoryImpl)
            ),
            displayCellUseCase = displayCellUseCase,
            itemUseCase = ItemUseCase(ItemRepositoryImpl, PerformanceMonitoringRepositoryImpl),
            downloadUseCase = DownloadUseCase(context, FirebaseEventParameterRepositoryImpl(null)),
            countInformationUseCase = CountInformationUseCase(ShortcutBadgerRepositoryImpl, NewArrivalCountUseCase()),
            updateTimelineWhenReadingUseCase = UpdateTimelineWhenReadingUseCase(
                SqlTimelineRepositoryImpl, ApiUpdatedTimelineRepositoryImpl, FirebaseEventParameterRepositoryImpl(null)
            ),
            manageCoachMarkUseCase = ManageCoachMarkUseCase(PreferenceRepositoryImpl, LoginRepositoryImpl, LockStatusRepositoryImpl),
            monitorPerformanceUseCase = MonitorPerformanceUseCase(PerformanceMonitoringRepositoryImpl),
            measureFpsUseCase = MeasureFpsUseCase(FpsRepositoryImpl, AnalyticsRepositoryImpl),
            analyticsEventUseCase = RecyclerScrollTracker(AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl))
        )
    }

    /** Shelf books, written as the shelf sync writes item_v1 and read back through the Dao off the main thread. */
    private fun shelfItems(): List<Entities.ItemEntity> = Single.fromCallable {
        // The opened database is kept in the field both for tearDown and for the extra inserts of
        // the second test.
        val db = DatabaseFileRepositoryImpl.deleteDatabaseIfInvalid().blockingGet().also { database = it }
        // Rows are written with raw SQL through the open helper, not through the Dao, and are read
        // back through the Dao.
        val sql = db.openHelper.writableDatabase
        // Item 1 has read_type 2, and it is the item the first test expects to be left out.
        sql.execSQL("INSERT INTO item_v1 (item_id, aid, collection_id, read_type, unlimited_to) VALUES (1, 'A0000000000000000001', 'C1', 2, '2030-01-01 00:00:00')")
        // Item 2's deadline of 2031-03-01 is later than item 3's, so item 2 sorts after item 3.
        sql.execSQL("INSERT INTO item_v1 (item_id, aid, collection_id, read_type, unlimited_to) VALUES (2, 'A0000000000000000002', 'C1', 1, '2031-03-01 00:00:00')")
        // Item 3 has the nearest deadline among the items kept, so it comes first.
        sql.execSQL("INSERT INTO item_v1 (item_id, aid, collection_id, read_type, unlimited_to) VALUES (3, 'A0000000000000000003', 'C1', 0, '2030-06-01 00:00:00')")
        // blockingGet runs inside the callable, which is already on the IO thread.
        db.lismoBookStoreDao.getItemListByCollectionId("C1").blockingGet()
    }.subscribeOn(Schedulers.io()).blockingGet()

    @Test
    fun readBooksAndBooksOffTheShelfAreLeftOutAndTheRestComeByDeadline() {
        // A subscriber's unread or reading books end with their unlimited period.
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER, true)
        val items = shelfItems()
        // Notice 10 points at the item with read_type 2 and notice 13 at item 99, which is not on
        // the shelf; isNew differs between the notices but plays no part in the order checked.
        val notices = listOf(
            Entities.ReadingDeadlineNoticeEntity(noticeId = 10, itemId = 1, isNew = 1),
            Entities.ReadingDeadlineNoticeEntity(noticeId = 11, itemId = 2, isNew = 1),
            Entities.ReadingDeadlineNoticeEntity(noticeId = 12, itemId = 3, isNew = 0),
            Entities.ReadingDeadlineNoticeEntity(noticeId = 13, itemId = 99, isNew = 1)
        )

        // Each result is a triple of the notice, its item, and a deadline value that is compared
        // as a number below.
        val list = presenter().combineNoticesWithItems(notices, items)

        // Worked through: 10 and 13 drop out, then 12 (item 3, 2030-06-01) comes before 11 (item
        // 2, 2031-03-01).
        assertEquals(listOf(12, 11), list.map { it.first.noticeId })
        assertEquals(listOf("A0000000000000000003", "A0000000000000000002"), list.map { it.second.aid })
        // The third element converts to a Long, and the earlier deadline has the smaller value.
        assertEquals(true, list[0].third.toLong() < list[1].third.toLong())
    }

    @Test
    fun everyNoticeOfTheListBecomesACell() {
        // The cells read titles through the Application's Dao, which is this test's only once its start has handed it on.
        StartDatabase.await()
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_SUBSCRIPTION_MEMBER, true)
        // This opens the database and writes the first three items; its result is not used because
        // the items are read again below.
        shelfItems()
        // A fourth unread book and the series of all four, so the list is built in two chunks.
        val items = Single.fromCallable {
            // The field was set by shelfItems just above, so it is not null here.
            val sql = database!!.openHelper.writableDatabase
            sql.execSQL("INSERT INTO item_v1 (item_id, aid, collection_id, read_type, unlimited_to) VALUES (4, 'A0000000000000000004', 'C1', 0, '2030-09-01 00:00:00')")
            // The title shares collection C1 with the four items.
            sql.execSQL("INSERT INTO title_v1 (title_id, title_name, collection_id) VALUES (1, '作品', 'C1')")
            database!!.lismoBookStoreDao.getItemListByCollectionId("C1").blockingGet()
        }.subscribeOn(Schedulers.io()).blockingGet()
        // Only notices for items 2, 3 and 4 are passed, so no notice is filtered out and three
        // cells are expected.
        val notices = listOf(
            Entities.ReadingDeadlineNoticeEntity(noticeId = 11, itemId = 2, isNew = 1),
            Entities.ReadingDeadlineNoticeEntity(noticeId = 12, itemId = 3, isNew = 1),
            Entities.ReadingDeadlineNoticeEntity(noticeId = 14, itemId = 4, isNew = 1)
        )
        val presenter = presenter()

        // The cells are built asynchronously and reach the presenter through work posted to the
        // main looper.
        presenter.createIxriVexListViewModel(presenter.combineNoticesWithItems(notices, items))

        // The loop polls for up to ten seconds, idling the main looper every 50 ms so that the
        // posted work runs.
        val deadline = System.currentTimeMillis() + 10_000
        while (presenter.itemCount < 3 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        // One more idle runs anything posted during the last pass of the loop before the count is
        // checked.
        ShadowLooper.idleMainLooper()
        assertEquals(3, presenter.itemCount)
    }

    @Test
    fun aTickedNeverShowOnTheDownloadConfirmTurnsItOff() {
        // The coach-mark use case is built from the same singletons as the presenter's, so both
        // see the same preference.
        val coachMarks = ManageCoachMarkUseCase(PreferenceRepositoryImpl, LoginRepositoryImpl, LockStatusRepositoryImpl)
        // Before the dialog result the confirm-download coach mark is shown.
        assertEquals(true, coachMarks.shouldShow(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD))
        // The dialog hands back the hash of its message code as its id.
        presenter().onDialogResult(true, "N0008".hashCode(), DialogAction.CANCEL)
        assertEquals(false, coachMarks.shouldShow(ManageCoachMarkUseCase.CoachMarkType.CONFIRM_DOWNLOAD))
    }
}
