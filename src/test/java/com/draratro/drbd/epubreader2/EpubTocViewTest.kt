package com.draratro.drbd.epubreader2

import androidx.test.core.app.ApplicationProvider
import com.draratro.drbd.epubreader2.opf.SpineList
import com.lanretix.android.lismobookstore.GarranoApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.xwalk.core.XWalkResourceClient
import org.xwalk.core.XWalkView
import standin.server.BookFiles
import standin.server.BookstoreServer
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.zip.ZipFile

/**
 * The table of contents, behind the licence check: the stand-in server's plain EPUB,
 * opened through the reader's EPUB package manager, with its files read as the DRM library's
 * extractor would hand them out once a licence is granted (the library's stand-in never grants
 * one). The OPF parse names the book's navigation page as its TOC; the TOC view loads it through
 * the reader's resource provider, and a tap in it jumps only once the TOC page reported it is
 * loaded. A closed book is no longer served.
 */
@RunWith(RobolectricTestRunner::class)
class EpubTocViewTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<GarranoApplication>()

    private fun downloadedBook(): File {
        val store = BookstoreServer.store
        return synchronized(store) {
            val book = store.member("reader").purchases.first().let { store.book(it.aid)!! }
            File(app.filesDir, "${book.aid}_0001.epub").apply { writeBytes(BookFiles(store).epub(book, false)) }
        }
    }

    /** The package with its container open: each file read from the EPUB, as the extractor would. */
    private fun withContainerOpen(pkg: IEpubPackage, book: File): IEpubPackage {
        val zip = ZipFile(book)
        return Proxy.newProxyInstance(IEpubPackage::class.java.classLoader, arrayOf(IEpubPackage::class.java)) { _, method, args ->
            if (method.name == "getStream") {
                val path = args[0] as String
                val bytes = zip.getEntry(path)?.let { zip.getInputStream(it).readBytes() }
                object : IEpubPackage.IStreamInfo {
                    override fun getMimeType(): String? = if (bytes != null) MimeTypeTable.getMimeType(path) else null
                    override fun getContentLength(): Long = bytes?.size?.toLong() ?: 0L
                    override fun getStream(): InputStream? = bytes?.let { ByteArrayInputStream(it) }
                    override fun getHashValue(): String? = bytes?.let { Integer.toHexString(path.hashCode()) }
                }
            } else {
                try {
                    method.invoke(pkg, *(args ?: emptyArray()))
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
            }
        } as IEpubPackage
    }

    @Test
    fun theTocIsTheBooksNavPageServedFromTheBookAndATapJumpsOnceItIsLoaded() {
        val book = downloadedBook()
        val pkg = app.epubPackageManager.open(book.path)
        val opened = withContainerOpen(pkg, book)
        app.resourceProvider.addContent(opened)

        val spines = SpineList.newInstance(app, opened, "OEBPS/content.opf", 0)
        assertEquals(1, spines.size)
        val nav = app.resourceProvider.localHostPrefix + pkg.virtualPath + "/OEBPS/page.xhtml"
        assertEquals(app.resourceProvider.tocViewerUrlString + pkg.virtualPath + "/OEBPS/page.xhtml&fontSize=20",
            pkg.tocViewUrlString)

        val jumps = mutableListOf<String>()
        val toc = EpubTocView(app, null)
        toc.open(pkg) { url -> jumps.add(url) }
        val web = toc.getChildAt(0) as XWalkView
        assertEquals(pkg.tocViewUrlString, web.url)
        val client = XWalkView::class.java.getDeclaredField("mResourceClient").apply { isAccessible = true }
            .get(web) as XWalkResourceClient

        val page = client.shouldInterceptLoadRequest(web, nav)
        assertEquals("application/xhtml+xml", page.mimeType)
        assertTrue(page.data.readBytes().toString(Charsets.UTF_8).contains("<a href=\"#c2\">第2章</a>"))

        // A tap before the TOC page has reported itself loaded is left to the web view.
        assertFalse(client.shouldOverrideUrlLoading(web, "$nav#c2"))
        toc.setResult("griffin-notification://tocLoaded")
        assertTrue(client.shouldOverrideUrlLoading(web, "$nav#c2"))
        assertEquals(listOf("$nav#c2"), jumps)

        app.epubPackageManager.close(pkg)
        assertNull(app.epubPackageManager.getEpubPackage(book.path))
        assertNull(client.shouldInterceptLoadRequest(web, nav))
        toc.onDestroy()
    }
}
