/*
 * Drives the reader's markup store, the page seeker singleton and the markup list fragment
 * together against the bookstore server that the companion starts once for the class. Each test
 * writes the server's EPUB into the app's files directory with downloadedBook, opens it through
 * the application's EPUB package manager and reaches the markup store by casting it to
 * ReaderMarkupStore. Markups go in one at a time through addMarkup, which the registered listener
 * sees, or in bulk through replaceMarkups and replaceBookmarks before populatePages counts the
 * pages. Results are read from the page flags, from the server's member record under the store's
 * lock, and from the rows of a laid-out RecyclerView, with waitUntil covering work that need not
 * be done when a call returns.
 */
package app.reader

import android.content.ContentValues
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.preference.PrefKeys
import app.util.AnnotationsUris
import com.draratro.drbd.epubreader2.EpubBookmark
import com.draratro.drbd.epubreader2.EpubHighlight
import com.draratro.drbd.epubreader2.IEpubMarkup
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.viewer.ReaderKit2.BookmarkManager
import com.lanretix.android.lismobookstore.viewer.db.AnnotationDao
import com.lanretix.android.lismobookstore.viewer.db.AnnotationsDbContentProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import standin.server.BookFiles
import standin.server.BookstoreServer
import standin.server.PurchaseKind
import viewer.ReaderInformation
import java.io.File

/**
 * Bookmarks and the markup list: a book opened through the reader's EPUB package manager
 * gets the app's markup store; a bookmark set on a page is saved to the bookstore server, flags
 * its page for the page seeker, shows in the markup list, and unflags its page once deleted. The book is the stand-in server's plain EPUB, kept as a download would keep it.
 */
@RunWith(RobolectricTestRunner::class)
class ReaderMarkupJobTest {

    /**
     * Started once before any test of the class, so every test reads the same store through
     * BookstoreServer.store and finds the same aid.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<GarranoApplication>()

    /**
     * Polls the condition for up to 20 000 ms, idling the main looper before each 50 ms sleep so
     * that posted callbacks can run and change the answer. After the deadline it idles once more
     * and asserts, so a condition never met fails the test instead of hanging it.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
        assertTrue(condition())
    }

    /**
     * The first purchase of kind PURCHASE of the member "reader", computed on first use and then
     * kept for the test instance. The store is read under its own lock, as every store access in
     * this class is.
     */
    private val aid: String by lazy {
        val store = BookstoreServer.store
        synchronized(store) { store.member("reader").purchases.first { it.kind == PurchaseKind.PURCHASE }.aid }
    }

    /** The book file as a download leaves it: the server's EPUB of the book, named by its file id. */
    private fun downloadedBook(): String {
        val store = BookstoreServer.store
        // The `!!` fails the test at once if the store has no book for this aid.
        val bytes = synchronized(store) { BookFiles(store).epub(store.book(aid)!!, false) }
        // The name is the aid followed by _0001, the same file id that the first and last tests
        // put in the preferences and in ReaderInformation, so the file and those records name one
        // book.
        return File(app.filesDir, "${aid}_0001.epub").apply { writeBytes(bytes) }.path
    }

    /**
     * Begin positions of the member's bookmarks saved for this book, or an empty list when the
     * server has none under this aid, so it can be polled before the first save arrives.
     */
    private fun serverBookmarks(): List<String> {
        val store = BookstoreServer.store
        return synchronized(store) { store.member("reader").bookmarks[aid].orEmpty().map { it.begin } }
    }

    /** The page seeker's pages come from the singleton of the reader's last book. */
    @Before
    fun freshPageSeeker() {
        // Clearing the singleton keeps page flags counted for an earlier test's book out of this
        // test's assertions.
        BookmarkManager.instance = null
    }

    @After
    fun close() = AppFlow.close()

    /** The markup list of the book, as the reader shows it, with its rows laid out. */
    private fun showMarkupList(path: String, type: Int): MarkupListFragment {
        // A bare FragmentActivity is enough as host; setup drives it to resumed so that commitNow
        // can attach the fragment's view at once.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MarkupListFragment.newInstance(path, type)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The adapter may be set after commitNow returns, so it is polled for.
        waitUntil { fragment.mMarkupList.adapter != null }
        // RecyclerView creates child views only during layout, and nothing lays it out in this
        // test, so an exact 1080 by 1920 measure and layout is forced; without it childCount stays
        // 0 and rowTexts returns an empty list.
        fragment.mMarkupList.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
        )
        fragment.mMarkupList.layout(0, 0, 1080, 1920)
        return fragment
    }

    /**
     * Reads only the children currently laid out, so it sees just the rows that fit the 1920-pixel
     * height; a row without a TextView of id text_view makes findViewById return null and the call
     * fail.
     */
    private fun rowTexts(list: RecyclerView): List<String> =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text_view).text.toString() }

    @Test
    fun aBookmarkIsSavedToTheServerListedAndFlagsItsPageUntilItIsDeleted() {
        // The two tokens sign the app in as "reader" before the bookmark is added, so its save
        // reaches that member on the server.
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        val fileId = "${aid}_0001"
        // The viewer's reading file, as the screen that opens the reader leaves it.
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_VIEW_READING_FILE_ID, fileId)
        val path = downloadedBook()

        // The cast below fails the test if the package gives a markup store of another type.
        val pkg = app.epubPackageManager.open(path)
        val store = pkg.markupStore as ReaderMarkupStore
        // What ReaderJSActivity does for its markup store and when the reader counts its pages.
        store.setListener(BookmarkManager.getInstance())
        // 3 is the page count for the book; pages then holds one entry per page, indexed from 0.
        BookmarkManager.getInstance().populatePages(app, path, 3)

        val cfi = "epubcfi(/6/2[page]!/4/6/2/1:0)"
        // The bookmark's page is given as 2, and the assertion below expects the flag on pages[1],
        // the second entry.
        store.addMarkup(ThumbnailBookmark.create(cfi, "第2章", 2, null))

        // The flag is checked at once, while the server save is polled for, since it need not be
        // done when addMarkup returns.
        assertTrue(BookmarkManager.getInstance().pages[1].isBookmarked)
        waitUntil { serverBookmarks().contains(cfi) }
        // Type 1 lists bookmarks; the fourth test uses type 2 for highlights.
        val list = showMarkupList(path, 1)
        assertEquals(listOf("第2章"), rowTexts(list.mMarkupList))

        // A new bookmark with the same values is passed, not the instance added, so the assertions
        // below expect deletion to match it by its values.
        store.delMarkup(ThumbnailBookmark.create(cfi, "第2章", 2, null))

        assertFalse(BookmarkManager.getInstance().pages[1].isBookmarked)
        assertTrue(store.markups.isEmpty())
        app.epubPackageManager.close(pkg)
    }

    @Test
    fun onlyThumbnailBookmarksFlagPagesAndAPageMissingIsTakenFromTheCfi() {
        val path = downloadedBook()
        val pkg = app.epubPackageManager.open(path)
        val markups: List<IEpubMarkup> = listOf(
            ThumbnailBookmark.create("epubcfi(/6/6[p3]!/4/2)", "", 0, null),
            EpubBookmark.newInstance("epubcfi(/6/2[p1]!/4/2)", "", 1),
            EpubHighlight.newInstance("epubcfi(/6/4[p2]!/4/2/1:0)", "epubcfi(/6/4[p2]!/4/2/1:9)", "一行", 2),
        )
        (pkg.markupStore as ReaderMarkupStore).replaceMarkups(markups)

        // Pages are counted after the markups are replaced, so the flags come from the markups
        // already in the store.
        BookmarkManager.getInstance().populatePages(app, path, 4)

        // The ThumbnailBookmark's CFI steps /6/6 into the spine, and CFI child steps count by even
        // numbers, so 6 is the third item and its flag lands on index 2; the EpubBookmark at /6/2
        // and the highlight at /6/4 leave indexes 0 and 1 false.
        assertEquals(listOf(false, false, true, false), BookmarkManager.getInstance().pages.map { it.isBookmarked })
        app.epubPackageManager.close(pkg)
    }

    @Test
    fun aSecondBookOfTheSameLengthKeepsNoPageFlagOfTheFirst() {
        val path = downloadedBook()
        val pkg = app.epubPackageManager.open(path)
        (pkg.markupStore as ReaderMarkupStore).replaceMarkups(listOf(
            ThumbnailBookmark.create("epubcfi(/6/6[p3]!/4/2)", "", 0, null),
        ))
        BookmarkManager.getInstance().populatePages(app, path, 4)
        // The first package is closed before the copy opens, so only the copy's store is open when
        // its pages are counted.
        app.epubPackageManager.close(pkg)

        // Another copy of the book, without bookmarks, opened next with as many pages.
        val other = File(app.filesDir, "other").apply { mkdirs() }.resolve(File(path).name)
            .apply { writeBytes(File(path).readBytes()) }.path
        // The copy has the same file name in another directory, so anything keyed by that name
        // alone would carry over the first book's flag; all four entries are expected false.
        val otherPkg = app.epubPackageManager.open(other)
        BookmarkManager.getInstance().populatePages(app, other, 4)

        assertEquals(listOf(false, false, false, false), BookmarkManager.getInstance().pages.map { it.isBookmarked })
        app.epubPackageManager.close(otherPkg)
    }

    @Test
    fun theBookmarkListIsInReadingOrderAndTheEmptyHighlightListSaysSo() {
        val path = downloadedBook()
        val pkg = app.epubPackageManager.open(path)
        (pkg.markupStore as ReaderMarkupStore).replaceBookmarks(listOf(
            ThumbnailBookmark.create("epubcfi(/6/4!/4/10:5)", "後", 0, null),
            ThumbnailBookmark.create("epubcfi(/6/2!/4/2:0)", "先", 0, null),
            ThumbnailBookmark.create("epubcfi(/6/4!/4/10:2)", "中", 0, null),
        ))

        // The expected order follows the CFIs, not the insertion order: /6/2 first, then /6/4 at
        // character offset 2, then offset 5.
        assertEquals(listOf("先", "中", "後"), rowTexts(showMarkupList(path, 1).mMarkupList))

        // With no highlights the list shows the highlight_noinfo message and an adapter with 0
        // items; the adapter is non-null because showMarkupList waited for it.
        val highlights = showMarkupList(path, 2)
        val message = highlights.requireView().findViewById<TextView>(R.id.empty_list_message)
        assertEquals(app.getString(R.string.highlight_noinfo), message.text.toString())
        assertEquals(0, highlights.mMarkupList.adapter!!.itemCount)
        app.epubPackageManager.close(pkg)
    }

    @Test
    fun aBookmarkAddedThroughTheAnnotationsProviderIsStoredAndItsUriReturned() {
        // Waits until the start database is ready before the provider is used.
        StartDatabase.await()
        val fileId = "${aid}_0001"
        val cfi = "epubcfi(/6/4!/4/2:7)"
        val values = ContentValues().apply {
            // The type is stored as text, the string form of TYPE_BOOKMARK.
            put("anno_type", AnnotationDao.TYPE_BOOKMARK.toString())
            put("markuptitle", "第2章")
            put("begin_pos", cfi)
            put("updated", 1000L)
        }
        // The reader has the book open.
        ReaderInformation.setCurrent(ReaderInformation(fileId, 0, false))
        val uri = try {
            Robolectric.setupContentProvider(AnnotationsDbContentProvider::class.java)
                .insert(AnnotationsUris.annotationsUri(downloadedBook(), false), values)
        } finally {
            ReaderInformation.setCurrent(null)
        }

        // The row is looked up by file id and CFI, and the URI's last segment must be its id; if
        // no row is found, the string "null" is compared with the segment, so the test still
        // fails.
        val stored = AnnotationDao.getInstance(app).findAnnotation(fileId, cfi, null)
        assertEquals(stored?.id.toString(), uri?.lastPathSegment)
    }
}
