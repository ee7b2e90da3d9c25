package com.lanretix.android.lismobookstore.viewer

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import app.preference.LastSyncPreferenceKeys
import app.preference.PrefKeys
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import android.view.View
import app.constant.ViewerMode
import app.constant.StartStatus
import app.preference.PreferenceKeys
import app.usecase.BookShelfTransitionSchemeUseCase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.BroadcastRepositoryImpl
import app.model.ViewerResult
import app.constant.ReadingStatus
import app.usecase.CreateViewerIntentUseCase
import com.draratro.drbd.epubreader2.IReaderActivity
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.IntentRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlReadRepositoryImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import standin.server.BookFiles
import standin.server.BookstoreServer
import standin.server.PurchaseKind
import java.io.File
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lanretix.android.lismobookstore.fragment.ItemDetailHalfModalFragment
import com.lanretix.android.lismobookstore.fragment.TitleDetailFragment
import android.graphics.Rect
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Reading from the shelf: a downloaded volume opened from the shelf starts the reader with the
 * viewer intent of CreateViewerIntentUseCase. The DRM stand-in grants no licence,
 * so the reader refuses the book and closes; back on the shelf, the book is no longer the one
 * being read (a restart would not reopen it), and the viewer's result is stored.
 */
@RunWith(RobolectricTestRunner::class)
class ShelfReaderJobTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<GarranoApplication>()

    @Before
    fun prepare() = AppFlow.prepare()

    @After
    fun close() = AppFlow.close()

    /** A downloaded volume of the server's first bought book, with no licence row. */
    private fun downloadedVolume(): String {
        val store = BookstoreServer.store
        val (aid, bytes) = synchronized(store) {
            val aid = store.member("reader").purchases.first { it.kind == PurchaseKind.PURCHASE }.aid
            aid to BookFiles(store).epub(store.book(aid)!!, false)
        }
        val fileId = "${aid}_0001"
        val book = File(app.filesDir, "$fileId.epub").apply { writeBytes(bytes) }
        StartDatabase.await()
        StartDatabase.execSql("INSERT OR REPLACE INTO title_v1 (title_id, title_name, collection_id) VALUES (7, ?, 'C1')", "図書館の本")
        StartDatabase.execSql(
            "INSERT OR REPLACE INTO item_v1 (item_id, title_id, aid, file_id, file_path, contents_name, author_id, genre_id, collection_id, category_id) " +
                "VALUES (7, 7, ?, ?, ?, ?, 'AU1', 'G1', 'C1', 1)",
            aid, fileId, book.path, "図書館の本 1"
        )
        return fileId
    }

    private fun viewerIntents() = CreateViewerIntentUseCase(
        SqlReadRepositoryImpl, ItemRepositoryImpl, PreferenceRepositoryImpl,
        IntentRepositoryImpl, FileRepositoryImpl, LockStatusRepositoryImpl
    )

    @Test(timeout = 120000)
    fun aVolumeOpenedFromTheShelfIsRefusedByTheReaderAndItsClosingEndsTheReading() {
        val fileId = downloadedVolume()
        val item = StartDatabase.onIo { ItemRepositoryImpl.queryItem(ItemId(7))!! }
        val shelf = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        // What the read button of a volume does (TitleDetailFragment.openItem, IxriVexFragment.openShelfItem).
        shelf.openItem(item)

        val viewer = AppFlow.nextScreen()!!
        assertEquals(ReaderJSActivity::class.java.name, viewer.component?.className)
        assertEquals(fileId, viewer.getStringExtra(ReaderJSActivity.EXTRA_FILE_ID))
        assertEquals(fileId, PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_VIEW_READING_FILE_ID))
        assertFalse(viewerIntents().isViewerClosed())

        val controller = Robolectric.buildActivity(ReaderJSActivity::class.java, viewer).setup()
        val reader = controller.get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(reader.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reader).resultCode)
        controller.destroy()
        assertTrue(AppFlow.waitUntil { viewerIntents().isViewerClosed() })

        shadowOf(shelf).receiveResult(viewer, shadowOf(reader).resultCode, shadowOf(reader).resultIntent)
        assertTrue(AppFlow.waitUntil { PreferenceRepositoryImpl.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID) == -1L })
        assertEquals("", PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_VIEW_READING_FILE_ID))
        // The closed book counts towards the rating dialog; it was not read to its end.
        assertTrue(PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_READ_HISTORY_FOR_RATING_POPUP)!!.contains(item.aid.value))
        assertNotEquals(ReadingStatus.READ, StartDatabase.onIo { ItemRepositoryImpl.queryItem(ItemId(7))!!.readingStatus })
    }

    /**
     * 最初から読む, touched on the read-finished page of the bought next volume, which names that
     * volume with its author: the shelf stores the volume as read and opens it again on its first page.
     */
    @Test(timeout = 120000)
    @Config(qualifiers = "h2000dp")
    fun readingFromTheStartOnTheReadFinishedScreenStoresTheVolumeAsReadAndReopensIt() {
        val fileId = downloadedVolume()
        // A bought next volume: the read-finished screen offers it beside reading this one again.
        StartDatabase.execSql("UPDATE item_v1 SET collection_index = 1 WHERE item_id = 7")
        StartDatabase.execSql(
            "INSERT OR REPLACE INTO item_v1 (item_id, title_id, aid, contents_name, author, author_id, genre_id, collection_id, category_id, collection_index, un_purchase_flg, license_type) " +
                "VALUES (8, 7, ?, ?, ?, 'AU1', 'G1', 'C1', 1, 2, 1, 1)",
            "A2" + fileId.drop(2).take(18), "図書館の本 2", "山田 花子"
        )
        val shelf = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        shelf.openItem(StartDatabase.onIo { ItemRepositoryImpl.queryItem(ItemId(7))!! })
        val viewer = AppFlow.nextScreen()!!
        val reader = Robolectric.buildActivity(ReaderJSActivity::class.java, viewer).setup().get()

        reader.onPageTurnCompleted(IReaderActivity.kPageTurnNoNextPage)
        val page = reader.window.decorView
        val readBegin = { reader.findViewById<View>(R.id.read_finished_button_read_begin)?.takeIf { it.isShown && it.height > 0 } }
        assertTrue(AppFlow.waitUntil { readBegin() != null })
        // The page of the bought next volume: one favourites button (the series has no star), no
        // failed download, each button's label inside it.
        fun shownTexts(id: Int) = views(page.findViewById(id)).filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() }
        assertEquals(listOf("Add to favorites"), shownTexts(R.id.read_finished_button_add_to_favorite))
        assertEquals(emptyList<String>(), shownTexts(R.id.read_finished_button_remove_from_favorite) + shownTexts(R.id.read_finished_button_download_failed))
        assertEquals(listOf("Download"), shownTexts(R.id.read_finished_button_download))
        assertEquals(listOf("Read"), shownTexts(R.id.readfinished_read_button))
        fun named() = listOf(R.id.recommend_title, R.id.recommend_description1).flatMap { shownTexts(it) }
        AppFlow.waitUntil { named().all { it.isNotEmpty() } }
        assertEquals(listOf("図書館の本 2", "山田 花子"), named())
        assertTrue(AppFlow.touch(label(page, "From the start")))
        assertTrue(AppFlow.waitUntil { shadowOf(reader).resultIntent != null })
        assertEquals(ViewerMode.READ_COMPLETE, ViewerResult(shadowOf(reader).resultIntent).mode)

        shadowOf(shelf).receiveResult(viewer, shadowOf(reader).resultCode, shadowOf(reader).resultIntent)
        val reopened = AppFlow.nextScreen()!!
        assertEquals(fileId, reopened.getStringExtra(ReaderJSActivity.EXTRA_FILE_ID))
        assertEquals(StartStatus.START_STATUS_MOVE_FIRST_PAGE.value, reopened.getIntExtra(ReaderJSActivity.EXTRA_START_STATUS, -1))
        assertTrue(AppFlow.waitUntil { StartDatabase.onIo { ItemRepositoryImpl.queryItem(ItemId(7))!!.readingStatus } == ReadingStatus.READ })
    }

    /**
     * A book asked for from a link while the reader is open (SchemePresenter.startBookViewer) stops
     * the viewer: the reader closes. The refused book closes the reader as it is created, so this
     * reader is one restored from saved state, which has no book fragment yet.
     */
    @Test(timeout = 120000)
    fun stoppingTheViewerForALinkClosesTheOpenReader() {
        downloadedVolume()
        // The shelf has been opened once before.
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START, false)
        val shelf = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        shelf.openItem(StartDatabase.onIo { ItemRepositoryImpl.queryItem(ItemId(7))!! })
        val viewer = AppFlow.nextScreen()!!
        val reader = Robolectric.buildActivity(ReaderJSActivity::class.java, viewer).create(android.os.Bundle()).start().resume().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(reader.isFinishing)

        BookShelfTransitionSchemeUseCase(PreferenceRepositoryImpl, BroadcastRepositoryImpl).stopViewerIfNeed(app)
        assertTrue(AppFlow.waitUntil(5) { reader.isFinishing })
    }

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** The shown text view of [root] that reads [text]. */
    private fun label(root: View, text: String) = views(root).single { it.isShown && (it as? TextView)?.text?.toString() == text }

    /** Volume [volume] of 星の図書館 (title 7), bought by the member and downloaded, as item [itemId] on the shelf. */
    private fun libraryVolume(itemId: Int, volume: Int): String {
        val store = BookstoreServer.store
        val aid = "BOOK%06d%010d".format(1, volume)
        val bytes = synchronized(store) { BookFiles(store).epub(store.book(aid)!!, false) }
        val fileId = "${aid}_0001"
        val book = File(app.filesDir, "$fileId.epub").apply { writeBytes(bytes) }
        StartDatabase.execSql(
            "INSERT OR REPLACE INTO item_v1 (item_id, title_id, aid, file_id, file_path, contents_name, author_id, genre_id, collection_id, category_id, collection_index, un_purchase_flg, license_type) " +
                "VALUES (?, 7, ?, ?, ?, ?, 'AU1', 'G1', 'COL000001', 1, ?, 1, 1)",
            itemId, aid, fileId, book.path, "星の図書館 $volume", volume
        )
        return fileId
    }

    /**
     * The member, signed in, reads the second of the two volumes of 星の図書館 they hold to its end
     * (the series completed on the shelf or not); the read-finished screen's first recommendation, once
     * loaded, is touched.
     */
    private fun touchARecommendationAfterTheLastPage(completed: Boolean): ReadToTheEnd {
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        // The member's user id: the recommendations leave out what the member holds.
        val userId = BookstoreServer.store.let { synchronized(it) { it.member("reader").userId } }
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_CORE_TOKEN_USER_ID, userId.toString().padStart(10, '0'))
        StartDatabase.await()
        StartDatabase.execSql(
            "INSERT OR REPLACE INTO title_v1 (title_id, title_name, collection_id, is_completed) VALUES (7, ?, 'COL000001', ?)",
            "星の図書館", if (completed) "1" else "0"
        )
        val first = libraryVolume(8, 1)
        libraryVolume(7, 2)
        val shelf = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        shelf.openItem(StartDatabase.onIo { ItemRepositoryImpl.queryItem(ItemId(7))!! })
        val viewer = AppFlow.nextScreen()!!
        val reader = Robolectric.buildActivity(ReaderJSActivity::class.java, viewer).setup().get()
        reader.onPageTurnCompleted(IReaderActivity.kPageTurnNoNextPage)
        // The skeleton rows shown while the recommendations load take no tap.
        fun thumbnails() = views(reader.window.decorView).filter { it.id == R.id.cover_image && it.isShown && (it.parent as View).hasOnClickListeners() }
        assertTrue(AppFlow.waitUntil { thumbnails().isNotEmpty() })
        assertTrue(AppFlow.touch(thumbnails().first()))
        return ReadToTheEnd(shelf, reader, viewer, first)
    }

    /**
     * A completed series of one volume, read to its end by a guest: the page heads each list with
     * its name, hides the author's other works when there are none, and 最初から読む touched at its
     * label closes the reader as read.
     */
    @Test(timeout = 120000)
    fun theReadFinishedPageOfASingleVolumeNamesItsListsAndReadsFromTheStart() {
        StartDatabase.await()
        StartDatabase.execSql("INSERT OR REPLACE INTO title_v1 (title_id, title_name, collection_id, is_completed) VALUES (7, ?, 'COL000001', '1')", "星の図書館")
        libraryVolume(7, 1)
        val shelf = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        shelf.openItem(StartDatabase.onIo { ItemRepositoryImpl.queryItem(ItemId(7))!! })
        val reader = Robolectric.buildActivity(ReaderJSActivity::class.java, AppFlow.nextScreen()!!).setup().get()
        reader.onPageTurnCompleted(IReaderActivity.kPageTurnNoNextPage)
        val page = reader.window.decorView
        assertTrue(AppFlow.waitUntil { page.findViewById<View>(R.id.readfinished_recommend_group1)?.visibility == View.GONE })
        val shown = views(page.findViewById(R.id.read_finished_display_area)).filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() }
        assertEquals(listOf("From the start", "Recommended for you"), shown)
        // A finger finds the button once the page has laid it out with a size, as the user sees it.
        assertTrue(AppFlow.waitUntil { !page.isLayoutRequested && page.findViewById<View>(R.id.read_finished_button_read_begin).let { it.isShown && it.height > 0 } })
        assertTrue(AppFlow.touch(label(page, "From the start")))
        assertTrue(AppFlow.waitUntil { shadowOf(reader).resultIntent != null })
        assertEquals(ViewerMode.READ_COMPLETE, ViewerResult(shadowOf(reader).resultIntent).mode)
    }

    /** The shelf, the reader it opened with [viewer], and the file id of the series' first volume. */
    private data class ReadToTheEnd(val shelf: ShelfActivity, val reader: ReaderJSActivity, val viewer: android.content.Intent, val firstVolume: String)

    /** The sheet of [type] over [activity], as its window shows it; null until it is shown. */
    private fun <T : DialogFragment> sheet(activity: androidx.fragment.app.FragmentActivity, type: Class<T>) =
        all(activity.supportFragmentManager).filterIsInstance(type).singleOrNull()?.takeIf { it.view != null }

    /** Draws [sheet] up to the top of the window, as a user drags a sheet shown half. */
    private fun drawUp(sheet: DialogFragment) {
        val behavior = BottomSheetBehavior.from((sheet.dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)!!)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        assertTrue(AppFlow.waitUntil { behavior.state == BottomSheetBehavior.STATE_EXPANDED })
    }

    /** Scrolls the content holding [view], as a user does, until [view] is in view. */
    private fun inView(view: View): View {
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        AppFlow.waitUntil(1) { false }
        return view
    }

    /** The row of [list] that shows [name]. */
    private fun row(list: ViewGroup?, name: String) = list?.let { (0 until it.childCount).map(it::getChildAt) }
        ?.firstOrNull { row -> views(row).any { (it as? TextView)?.text?.toString() == name } }

    /**
     * A thumbnail of the read-finished screen of a completed series opens the recommended volume's
     * sheet over the reader; a bought volume of the series, touched in the sheet's series list on a
     * phone's screen, then Read on it close the reader with the volume's aid
     * (ItemDetailHalfModalFragment.showItemInfo), and the shelf opens that volume.
     */
    @Test(timeout = 120000)
    fun readOnABoughtVolumeInAThumbnailsSheetClosesTheReaderAndTheShelfOpensThatVolume() {
        val (shelf, reader, viewer, firstVolume) = touchARecommendationAfterTheLastPage(completed = true)
        fun sheet() = sheet(reader, ItemDetailHalfModalFragment::class.java)?.view
        fun volume(name: String) = row(sheet()?.findViewById(R.id.series_recycler_view), name)
        assertTrue(AppFlow.waitUntil { volume("星の図書館 1巻") != null })
        drawUp(sheet(reader, ItemDetailHalfModalFragment::class.java)!!)
        assertTrue(AppFlow.touch(inView(label(volume("星の図書館 1巻")!!, "星の図書館 1巻"))))
        fun read() = sheet()?.takeIf { it.findViewById<TextView>(R.id.content_name).text == "星の図書館 1巻" }?.findViewById<View>(R.id.read)?.takeIf { it.isShown }
        assertTrue(AppFlow.waitUntil { read() != null })
        AppFlow.picture(inView(read()!!), "item-detail-sheet-over-the-reader")
        assertTrue(AppFlow.touch(label(read()!!, "Read")))
        assertTrue(reader.isFinishing)

        shadowOf(shelf).receiveResult(viewer, shadowOf(reader).resultCode, shadowOf(reader).resultIntent)
        assertEquals(firstVolume, AppFlow.nextScreen()!!.getStringExtra(ReaderJSActivity.EXTRA_FILE_ID))
    }

    /**
     * In a series still running, a thumbnail opens the series' title detail over the reader, whose
     * Read on a volume (TitleDetailFragment.openItem; its row offers Download here, as the row's storage
     * check looks for the file at the path the shelf stores, "externalSD:…") sends the title id, not an
     * item id: the shelf opens the series' title detail.
     */
    @Test(timeout = 120000)
    fun readInTheTitleDetailOfAThumbnailClosesTheReaderAndTheShelfOpensTheSeries() {
        val (shelf, reader, viewer) = touchARecommendationAfterTheLastPage(completed = false)
        fun titleDetail() = all(reader.supportFragmentManager).filterIsInstance<TitleDetailFragment>().singleOrNull()
        assertTrue(AppFlow.waitUntil { titleDetail()?.view?.findViewById<TextView>(R.id.title_text)?.text?.toString() == "星の図書館" })
        AppFlow.picture(titleDetail()!!.requireView(), "title-detail-sheet-over-the-reader")
        titleDetail()!!.openItem(StartDatabase.onIo { ItemRepositoryImpl.queryItem(ItemId(8))!! })
        assertTrue(reader.isFinishing)

        shadowOf(shelf).receiveResult(viewer, shadowOf(reader).resultCode, shadowOf(reader).resultIntent)
        assertTrue(AppFlow.waitUntil { all(shelf.supportFragmentManager).any { it is TitleDetailFragment && it.arguments?.getString("collection_id") == "COL000001" } })
        assertEquals(null, AppFlow.nextScreen(1))
    }
}
