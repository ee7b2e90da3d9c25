package com.lanretix.android.lismobookstore.fragment

import android.graphics.Rect
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.recommend.ContentKinds.ContentType
import app.recommend.RecommendContentModel
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.StoreScreens
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.server.BookstoreServer
import java.text.SimpleDateFormat

/**
 * Item detail from a store list: a volume tapped in the home tab's ranking opens its
 * detail, which shows its title, authors and price from the stand-in server; a guest sees it too,
 * with no error about the follow state, which only a member has. A volume on sale, from the home's
 * sale carousel, shows its sale; "want this" and "want all", touched, wish the volume and the
 * volumes of the series not bought; the "others" beside a volume's authors scrolls to its author list.
 */
@RunWith(RobolectricTestRunner::class)
class ItemDetailJobTest : StoreScreens() {

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /** The ranked 風の剣士 1巻 touched on the home tab: the texts its detail shows, and the activity. */
    private fun openRankedVolume(signedIn: Boolean, price: String = "¥594"): Pair<ShelfActivity, List<String>> {
        if (signedIn) signIn()
        val (activity, recommend) = openHome()
        fun card() = views(recommend.requireView()).firstOrNull { it.id == R.id.recommend_content_title && (it as TextView).text == "風の剣士 1巻" }
        waitUntil { card()?.isShown == true }
        closeCoachMarks(activity)
        assertTrue(AppFlow.touch(inView(card()!!)))
        fun shown() = all(activity.supportFragmentManager).filterIsInstance<ItemDetailHalfModalFragment>().firstOrNull()?.view?.let { texts(laidOut(it)) }.orEmpty()
        waitUntil { shown().contains(price) }
        return activity to shown()
    }

    /**
     * A ranked card touched on the home: its sheet names the volume beside the cover and in its
     * header, with its authors beside it, its price, and no web address.
     */
    @Test(timeout = 60000)
    @Config(qualifiers = "h2000dp")
    fun aRankedVolumeOpensItsDetail() {
        val (activity, _) = openRankedVolume(signedIn = true)
        fun sheet() = all(activity.supportFragmentManager).filterIsInstance<ItemDetailHalfModalFragment>().firstOrNull()
        // Drawn up, the sheet shows its header.
        sheet()!!.requireView().rootView.requestLayout()
        idle()
        drawUp(sheet()!!)
        val view = sheet()!!.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).takeIf { it.isShown }?.text.toString()
        assertEquals(
            listOf("風の剣士 1巻", "風の剣士 1巻", "山田 花子 高橋 美咲", "¥594"),
            listOf(text(R.id.content_name), text(R.id.header_title), text(R.id.author_text), text(R.id.price))
        )
        assertTrue(texts(view).toString(), texts(view).none { "http" in it })
    }

    /**
     * The sheet of a volume of a series the member follows reads it as followed; a touch on that
     * label unfollows the series, and the label then offers to follow it.
     */
    @Test(timeout = 60000)
    fun aFollowedSeriesReadsAsFollowedAndATouchUnfollowsIt() {
        val store = BookstoreServer.store
        synchronized(store) { store.member("reader").follows["COL000005"] = java.util.Date() }
        val (activity, _) = openRankedVolume(signedIn = true)
        val sheet = all(activity.supportFragmentManager).filterIsInstance<ItemDetailHalfModalFragment>().first()
        fun label(text: String) = views(sheet.requireView()).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
        waitUntil { label("Following the series") != null }
        sheet.requireView().rootView.requestLayout()
        idle()
        drawUp(sheet)
        assertTrue(AppFlow.touch(inView(label("Following the series")!!)))
        waitUntil { label("Follow the series") != null }
        assertEquals(false, synchronized(store) { "COL000005" in store.member("reader").follows })
        assertTrue(label("Follow the series") != null)
    }

    @Test(timeout = 60000)
    fun aGuestSeesTheDetailWithoutAnError() {
        val (activity, shown) = openRankedVolume(signedIn = false)
        idle()
        assertTrue(shown.toString(), shown.containsAll(listOf("風の剣士 1巻", "¥594")))
        val messages = all(activity.supportFragmentManager).filterIsInstance<DialogComponent>().map { it.arguments?.getString("arg_message_code") }
        assertEquals(emptyList<String>(), messages)
    }

    /** Signed in before the home opens (its carousels follow the login state it starts with). */
    @Test(timeout = 60000)
    fun theSaleCarouselOpensAVolumeWithItsSale() {
        signIn()
        val (activity, recommend) = openHome()
        fun cell() = views(laidOut(recommend.requireView())).firstOrNull {
            (it.tag as? RecommendContentModel)?.let { m -> m.contentType == ContentType.SALE && m.aid == "BOOK0000050000000003" } == true
        }
        waitUntil { cell() != null }
        cell()!!.performClick()
        fun sheet() = all(activity.supportFragmentManager).filterIsInstance<ItemDetailHalfModalFragment>().firstOrNull()?.view?.let { laidOut(it) }
        waitUntil { sheet()?.findViewById<TextView>(R.id.discounted_at)?.isShown == true }
        val price = sheet()!!.findViewById<TextView>(R.id.price).text
        // The normal price struck through before the sale price, the rate and the sale's end.
        assertEquals("¥594 ¥297", price.toString())
        assertEquals("¥594", (price as Spanned).let { p -> p.getSpans(0, p.length, StrikethroughSpan::class.java).single().let { p.subSequence(p.getSpanStart(it), p.getSpanEnd(it)).toString() } })
        assertEquals("50% OFF", sheet()!!.findViewById<TextView>(R.id.discounted_rate).text.toString())
        val end = BookstoreServer.store.let { synchronized(it) { it.book("BOOK0000050000000003")!!.saleTo!! } }
        assertEquals("Until " + SimpleDateFormat("yyyy/MM/dd").format(end), sheet()!!.findViewById<TextView>(R.id.discounted_at).text.toString())
    }

    /**
     * A ranked volume of ¥1,500 on sale at ¥1,200, touched on a phone's screen: its sheet writes both
     * prices with the thousands separator, as the store's lists do, the normal price struck through.
     */
    @Test(timeout = 60000)
    @Config(qualifiers = "w360dp-h740dp")
    fun aPriceOfFourFiguresIsWrittenWithItsThousandsSeparator() {
        val store = BookstoreServer.store
        synchronized(store) {
            store.book("BOOK0000050000000001")!!.let { store.addBook(it.series, 1, it.authors, 1500, 500, 80, unlimited = true) }.apply {
                saleFrom = java.util.Date(System.currentTimeMillis() - 86_400_000)
                saleTo = java.util.Date(System.currentTimeMillis() + 5 * 86_400_000)
                salePrice = 1200
            }
        }
        val (activity, _) = openRankedVolume(signedIn = true, price = "¥1,500 ¥1,200")
        val sheet = all(activity.supportFragmentManager).filterIsInstance<ItemDetailHalfModalFragment>().first()
        sheet.requireView().rootView.requestLayout()
        idle()
        val price = sheet.requireView().findViewById<TextView>(R.id.price)
        AppFlow.picture(price, "item-detail-sheet-price")
        assertEquals("¥1,500 ¥1,200", price.text.toString())
        assertEquals("¥1,500", (price.text as Spanned).let { p -> p.getSpans(0, p.length, StrikethroughSpan::class.java).single().let { p.subSequence(p.getSpanStart(it), p.getSpanEnd(it)).toString() } })
    }

    /**
     * "Want this" in a volume's detail, touched where its label shows on a phone's screen once the
     * sheet is drawn up, puts the volume in the wishlist; "Want all volumes" then the series'
     * volumes the reader hasn't bought.
     */
    @Test(timeout = 60000)
    fun wantThisAndWantAllWishTheVolumesByTouch() {
        val (activity, _) = openRankedVolume(signedIn = true)
        val sheet = all(activity.supportFragmentManager).filterIsInstance<ItemDetailHalfModalFragment>().first()
        waitUntil { texts(laidOut(sheet.requireView())).contains("風の剣士 4巻") }
        val store = BookstoreServer.store
        fun wished() = synchronized(store) { store.member("reader").attributes["3"].orEmpty() }
        fun label(text: String) = views(sheet.requireView()).first { it is TextView && it.text.toString() == text }
        val volumes = (1..4).map { "BOOK000005000000000$it" }
        // The window lays the sheet out again as it shows it (laidOut measured it apart for its texts).
        sheet.requireView().rootView.requestLayout()
        idle()
        drawUp(sheet)
        AppFlow.picture(sheet.requireView(), "item-detail-sheet-want-this")
        assertTrue(AppFlow.touch(inView(label("Want this"))))
        waitUntil { volumes[0] in wished() }
        assertEquals(listOf(true, false), listOf(volumes[0] in wished(), volumes[1] in wished()))
        assertTrue(AppFlow.touch(inView(label("Want all volumes"))))
        waitUntil { volumes.all { it in wished() } }
        assertTrue(wished(), volumes.all { it in wished() })
    }

    /**
     * A volume of three authors names the first two beside its cover and "and 1 others"; that link,
     * touched in the sheet drawn up on a phone's screen, scrolls the sheet to its author list.
     */
    @Test(timeout = 60000)
    fun theOthersLinkScrollsTheSheetToItsAuthors() {
        val store = BookstoreServer.store
        synchronized(store) { store.book("BOOK0000050000000001")!!.let { store.addBook(it.series, 1, it.authors + store.authors.getValue(102), 594, 500, 80, unlimited = true) } }
        val (activity, _) = openRankedVolume(signedIn = true)
        fun sheet() = all(activity.supportFragmentManager).filterIsInstance<ItemDetailHalfModalFragment>().firstOrNull()
        fun third() = sheet()?.view?.let { v -> views(v).firstOrNull { it is TextView && it.text.toString() == "佐藤 一郎" } }
        waitUntil { third() != null }
        val sheet = sheet()!!
        sheet.requireView().rootView.requestLayout()
        idle()
        drawUp(sheet)
        val others = sheet.requireView().findViewById<TextView>(R.id.author_example_text)
        // The window drawn as the screen draws it: the sheet's smooth scroll runs as it is drawn.
        fun drawn() = AppFlow.picture(sheet.requireView(), "item-detail-sheet-authors").let { third()!!.getGlobalVisibleRect(Rect()) }
        assertEquals(listOf("山田 花子 高橋 美咲", "and 1 others", false), listOf(sheet.requireView().findViewById<TextView>(R.id.author_text).text.toString(), others.text.toString(), drawn()))
        assertTrue(AppFlow.touch(others))
        waitUntil { drawn() }
        assertTrue(drawn())
    }

    /** Draws [sheet] up to the top of the window, as a user drags a sheet shown half. */
    private fun drawUp(sheet: ItemDetailHalfModalFragment) {
        val behavior = BottomSheetBehavior.from((sheet.dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)!!)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        waitUntil { behavior.state == BottomSheetBehavior.STATE_EXPANDED }
    }

    /** Scrolls the content holding [view], as a user does, until [view] is in view. */
    private fun inView(view: View): View {
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        idle()
        return view
    }
}
