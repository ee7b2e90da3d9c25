package com.lanretix.android.lismobookstore.fragment

import android.view.View
import android.widget.TextView
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.scene.titlelist.view.TitleListFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import android.graphics.Rect
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.File
import org.junit.Assert.assertNotEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config
import androidx.fragment.app.FragmentManager
import standin.server.Dates
import standin.server.ReadPosition
import standin.server.Shelf
import java.util.Date
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shelf.list.ShelfListFragment
import shelf.list.ShelfScreens.await
import shelf.list.ShelfScreens.find
import shelf.list.ShelfScreens.list
import shelf.list.ShelfScreens.onIo
import shelf.list.ShelfScreens.openSyncedShelf
import shelf.list.ShelfScreens.tap
import shelf.list.ShelfScreens.texts
import shelf.list.ShelfScreens.touch
import app.shelf.addto.TitleEditHalfModalFragment
import standin.server.BookstoreServer
import com.lanretix.android.lismobookstore.GarranoApplication

/** 作品詳細: a title tapped in "All titles" opens its detail, headed by the series name. */
@RunWith(RobolectricTestRunner::class)
class TitleDetailJobTest {

    @Before
    fun setUp() = AppFlow.prepare()

    @After
    fun tearDown() {
        AppFlow.close()
        BookstoreServer.stop()
    }

    /** Its volumes loaded, the detail keeps its 'Add to shelf' button: a touch opens the shelves to add the series to. */
    @Test(timeout = 180000)
    fun titleDetailShowsTheSeriesName() {
        val (activity, detail) = openDetail()
        var quiet = 0
        await("the volumes loaded") { quiet = if (AppFlow.busyThreads().isEmpty()) quiet + 1 else 0; (quiet >= 5).takeIf { it } }
        touch(detail.requireView(), "Add to shelf")
        await("the shelves to add to") { find<TitleEditHalfModalFragment>(activity) }
    }

    /** 購入 on 星の図書館: the detail of volume 3 (not bought; 1 and 2 are) opens; nothing is granted. */
    @Test(timeout = 180000)
    fun purchaseOpensTheFirstVolumeNotBought() {
        val (activity, detail) = openDetail("星の図書館")
        AppFlow.waitUntil(2) { false } // the volumes load after the header
        detail.requireView().findViewById<View>(R.id.list_view).performClick()
        val item = await("the volume detail") { find<ItemDetailFragment>(activity) }
        assertEquals("BOOK0000010000000003", item.requireArguments().getString("aid"))
        assertNotEquals(1, onIo { GarranoApplication.getDao()!!.getItem("BOOK0000010000000003")?.unPurchaseFlg ?: 0 })
    }

    /**
     * 星の図書館 3巻 (not bought), touched in its series' detail drawn up: its detail opens under its
     * header's title, naming the volume beside its cover with its author and price, and no web address.
     */
    @Test(timeout = 180000)
    fun aVolumeTouchedInItsSeriesOpensItsDetail() {
        val item = openVolume("星の図書館 3巻")
        fun text(id: Int) = item.findViewById<TextView>(id)?.takeIf { it.isShown }?.text?.toString()
        await("the price") { text(R.id.price) }
        assertEquals(listOf("星の図書館 3巻", "山田 花子", "¥693"), listOf(R.id.content_name, R.id.author_text, R.id.price).map { text(it) })
        assertTrue(texts(item).toString(), "Book details" in texts(item.findViewById(R.id.header_view)))
        assertTrue(texts(item).toString(), texts(item).none { "http" in it })
    }

    /**
     * 星の図書館 1巻, bought and read partway at the start-up sync, finished on another device since:
     * its detail, touched in its series' detail, asks the server for its reading status and names it read.
     */
    @Test(timeout = 180000)
    fun aBoughtVolumesDetailShowsTheReadingStatusTheServerHolds() {
        val item = openVolume("星の図書館 1巻") {
            val store = BookstoreServer.store
            synchronized(store) { store.member("reader").positions["BOOK0000010000000001"]!!.readStatus = "1" }
        }
        val status = await("the reading status") { item.findViewById<TextView?>(R.id.status_text)?.takeIf { it.isShown && it.text.toString() != "Reading status" } }
        status.requestRectangleOnScreen(Rect(0, 0, status.width, status.height), true)
        AppFlow.waitUntil(1) { false }
        AppFlow.picture(item, "item-detail-read-status")
        assertEquals("Read", status.text.toString())
    }

    /**
     * 海辺の時計 1巻, the series' only bought volume, finished on another device since the start-up sync:
     * its detail names it read, and its title follows: back on the shelf, the auto shelf of read titles opens with it.
     */
    @Test(timeout = 180000)
    @Config(qualifiers = "w360dp-h740dp")
    fun aVolumesDetailNamingItReadPutsItsTitleOnTheReadAutoShelf() {
        BookstoreServer.start()
        val reader = BookstoreServer.store.member("reader")
        synchronized(BookstoreServer.store) { reader.shelves["auto1"] = Shelf("auto1", "読んだ本", "3", "0", "1", """{"reading_status":4}""", Date()) }
        val item = openVolume("海辺の時計 1巻") {
            synchronized(BookstoreServer.store) { val read = Date(); reader.positions["BOOK0000020000000001"] = ReadPosition("9", Dates.format(read), read, 100, "1", 9, 9) }
        }
        await("the status read") { item.findViewById<TextView?>(R.id.status_text)?.takeIf { it.isShown && it.text.toString() == "Read" } }
        // Back, as the phone's Back does, from the volume's detail, the series' sheet and the title list.
        val activity = FragmentManager.findFragment<ItemDetailFragment>(item).requireActivity()
        activity.onBackPressedDispatcher.onBackPressed()
        await("the volume's detail left") { (find<ItemDetailFragment>(activity) == null).takeIf { it } }
        find<TitleDetailHalfFragment>(activity)!!.requireDialog().onBackPressed()
        await("the series' sheet left") { (find<TitleDetailHalfFragment>(activity) == null).takeIf { it } }
        repeat(3) {
            if (find<ShelfListFragment>(activity)?.view?.isShown != true) {
                SettingScreens.closeCoachMarks(activity)
                activity.onBackPressedDispatcher.onBackPressed()
                SettingScreens.idle()
            }
        }
        val shelves = find<ShelfListFragment>(activity)?.takeIf { it.view?.isShown == true }
            ?: throw AssertionError("not on the shelf list: " + SettingScreens.all(activity.supportFragmentManager).map { "${it.javaClass.simpleName}:${it.isHidden}" } + " finishing=" + activity.isFinishing)
        // The shelf's name as the shelf list shows it (the start-up sync may mark it).
        val name = await("the auto shelf's row") { texts(list(shelves, R.id.view_recycler)).firstOrNull { it.startsWith("読んだ本") } }
        // The window's own layout, scrolled down to the auto shelf.
        val rows = SettingScreens.laidOut(list(shelves, R.id.view_recycler)) as RecyclerView
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        touch(SettingScreens.laidOut(rows), name)
        val titles = await("the shelf's titles") { find<TitleListFragment>(activity)?.takeIf { it.view != null } }
        await("海辺の時計 read") { texts(list(titles, R.id.recycler_view)).takeIf { "海辺の時計" in it } }
        AppFlow.picture(titles.requireView(), "read-auto-shelf-after-item-detail")
    }

    /** [volume] touched in the detail of its series drawn up, after [before]: the view of its detail. */
    private fun openVolume(volume: String, before: () -> Unit = {}): View {
        val (activity, detail) = openDetail(volume.substringBefore(" "))
        before()
        val behavior = BottomSheetBehavior.from(find<TitleDetailHalfFragment>(activity)!!.requireDialog().findViewById<View>(R.id.design_bottom_sheet))
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        await("the sheet drawn up") { (behavior.state == BottomSheetBehavior.STATE_EXPANDED).takeIf { it } }
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        val name = await("the volume's row") { views(detail.requireView()).firstOrNull { it is TextView && it.isShown && it.text.toString() == volume } }
        name.requestRectangleOnScreen(Rect(0, 0, name.width, name.height), true)
        AppFlow.waitUntil(1) { false }
        assertTrue(AppFlow.touch(name))
        return await("the volume detail") { find<ItemDetailFragment>(activity)?.view }
    }

    private fun openDetail(series: String = "海辺の時計"): Pair<ShelfActivity, TitleDetailFragment> {
        val activity = openSyncedShelf()
        tap(list(find<ShelfListFragment>(activity)!!, R.id.view_recycler), "All titles")
        val titleList = await("the title list") { find<TitleListFragment>(activity) }
        await("the titles") { texts(list(titleList, R.id.recycler_view)).takeIf { series in it } }
        tap(list(titleList, R.id.recycler_view), series)

        val detail = await("the title detail") { find<TitleDetailFragment>(activity)?.takeIf { it.view != null } }
        await("the series name") {
            detail.requireView().findViewById<TextView>(R.id.title_text).text.toString().takeIf { it == series }
        }
        return activity to detail
    }
}
