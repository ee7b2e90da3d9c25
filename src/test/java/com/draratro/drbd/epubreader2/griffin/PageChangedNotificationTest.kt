package com.draratro.drbd.epubreader2.griffin

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.draratro.drbd.epubreader2.IEpubPageInfo
import com.draratro.drbd.epubreader2.IViewController
import com.draratro.drbd.epubreader2.taparea.IEpubTapAreaAudio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/**
 * Turning pages and tapping on a page: the reader's page script reports each page turn
 * as a griffin-notification://pageChanged URL, which the reader's parser turns into the page info
 * the overlay and the tap handling use.
 */
@RunWith(RobolectricTestRunner::class)
class PageChangedNotificationTest {

    private fun pageChanged(result: String): IEpubPageInfo {
        var info: IEpubPageInfo? = null
        val parser = GriffinParser.newInstance()
        parser.add(GriffinPageChanged.newInstance { info = it })
        assertTrue(parser.parse(ApplicationProvider.getApplicationContext(),
            "griffin-notification://pageChanged?result=" + Uri.encode(result)))
        return info!!
    }

    @Test
    fun aSinglePageIsNumberedByItsOnlyPageAndItsLinksAreFollowedOnATap() {
        val info = pageChanged("""{"viewType":1,"lowerPageNumber":-1,"higherPageNumber":3,"higherPageCfi":"epubcfi(/6/2!/4/8)",
            "spineHref":"OEBPS/page.xhtml","tapArea":[
              {"type":0,"left":10,"top":20,"right":110,"bottom":40,"href":"page.xhtml#c2"},
              {"type":0,"left":10,"top":50,"right":110,"bottom":70,"href":"bgm.mp3","audioControlInfo":{"isAutoplay":true}},
              {"type":5,"left":0,"top":0,"right":300,"bottom":400}]}""")

        assertEquals(3, info.currentPageNumber)
        assertEquals("OEBPS/page.xhtml", info.tocUrl)
        val taps = mutableListOf<String>()
        val controller = Proxy.newProxyInstance(IViewController::class.java.classLoader, arrayOf(IViewController::class.java)) { _, method, args ->
            taps.add(method.name + ":" + args?.joinToString())
            null
        } as IViewController
        val (link, audio, image) = info.tapAreas
        assertTrue(link.onTap(null, controller))
        assertEquals(listOf("tapInternalLink:page.xhtml#c2"), taps)
        // A link that carries audio controls is the audio, not a jump.
        assertTrue(audio is IEpubTapAreaAudio && audio.isAutoStart)
        assertFalse(image.onTap(null, controller))
        assertEquals(1, taps.size)
    }

    @Test
    fun aSpreadShowsTheBookmarkOnTheSideOfEachBookmarkedPage() {
        val info = pageChanged("""{"viewType":2,"lowerPageNumber":4,"higherPageNumber":5,"lowerPageCfi":"epubcfi(/6/8!/4)",
            "lowerPageBookmark":true,"higherPageBookmark":true,"bookmarkCfiListInHigherPage":[{"cfi":"epubcfi(/6/10!/4)"},{"cfi":""}]}""")

        assertEquals(4, info.currentPageNumber)
        assertEquals(listOf("epubcfi(/6/10!/4)"), info.higherPageBookmarkCfiList)
        // Left to right: the higher page is on the right, the lower on the left; both bookmarked.
        GriffinPageChanged.setPageDirection(info, 0)
        assertEquals(3, info.bookmarkPosition)
        info.updateBookmark(true, false)
        assertEquals(1, info.bookmarkPosition)
    }
}
