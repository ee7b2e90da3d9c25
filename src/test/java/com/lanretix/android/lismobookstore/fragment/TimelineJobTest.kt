package com.lanretix.android.lismobookstore.fragment

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.StoreScreens
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.server.BookstoreServer
import standin.server.Notice

/**
 * The timeline: the timeline tab of a signed-in reader fetches the reader's timeline from
 * the stand-in server into the database and lists the events of the last four weeks, newest first;
 * a row's button, touched at its label, does the row's job (opens the volume's detail).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class TimelineJobTest : StoreScreens() {

    /** The timeline tab of the signed-in reader, once its rows show. */
    private fun openTimeline(): Pair<ShelfActivity, TimelineFragment> {
        signIn()
        val activity = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        // As a user waits for the start-up sync to end (it brings the reading statuses).
        var quiet = 0
        AppFlow.waitUntil(60) { quiet = if (AppFlow.busyThreads().isEmpty()) quiet + 1 else 0; quiet >= 5 }
        activity.showTimelineMenu()
        idle()
        val timeline = activity.currentFragment as TimelineFragment
        waitUntil { texts(laidOut(timeline.binding!!.viewRecyclerTimeline)).contains("はじめての経営 1巻") }
        return activity to timeline
    }

    @Test(timeout = 60000)
    fun theTimelineTabListsTheReadersRecentEvents() {
        val (_, timeline) = openTimeline()
        fun shown() = texts(laidOut(timeline.binding!!.viewRecyclerTimeline)).filter { it.isNotEmpty() }
        // Yesterday's new volume of the followed series, a read five days ago (read to 40%), a rental
        // and a free book; the purchase of 30 days ago is older than the timeline keeps. The books held (synced
        // at the start) offer their download; the expired rental doesn't.
        assertEquals(
            listOf("New: 星の図書館", "星の図書館 1巻", "Reading　2/5 pages", "Download", "月夜の約束 1巻", "Purchased", "はじめての経営 1巻", "Purchased", "Download"),
            shown()
        )
    }

    /**
     * Two new volumes of the followed series out on one day read as one row, the name and how many
     * more; the tab's header names it and shows no button that does nothing.
     */
    @Test(timeout = 60000)
    fun newVolumesOfOneDayReadAsOneRow() {
        val store = BookstoreServer.store
        val notice = synchronized(store) {
            val third = store.book("BOOK0000010000000003")!!
            Notice("new_release", store.addBook(third.series, 4, third.authors, 693, 1, 35).aid, third.salesFrom).also { store.notices.add(it) }
        }
        try {
            val (_, timeline) = openTimeline()
            AppFlow.picture(timeline.requireView(), "timeline")
            // The row counts the day's other volume, which is no row of its own.
            val news = texts(laidOut(timeline.binding!!.viewRecyclerTimeline)).filter { it.startsWith("New: ") }
            assertEquals(listOf("New: 星の図書館 and 1 more new"), news)
            assertEquals(listOf("Timeline"), texts(timeline.binding!!.headerView).filter { it.isNotEmpty() })
            // The screen shows its title once, in the header.
            assertEquals(1, texts(timeline.requireView()).count { it == "Timeline" })
            assertEquals(listOf(false, false), listOf(R.id.left_button, R.id.right_button).map { timeline.binding!!.headerView.findViewById<View>(it).isShown })
        } finally {
            // The other tests of this class meet the seeded store.
            synchronized(store) { store.notices.remove(notice); store.books.remove(notice.aid) }
        }
    }

    /** A row's Download, touched where its label shows (beside the row's name), opens that volume's detail. */
    @Test(timeout = 60000)
    fun aRowsDownloadTouchedAtItsLabelOpensTheVolume() {
        val (activity, timeline) = openTimeline()
        closeCoachMarks(activity)
        // The window lays the list out again, as the screen shows it.
        timeline.binding!!.viewRecyclerTimeline.requestLayout()
        idle()
        val list = timeline.binding!!.viewRecyclerTimeline
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { "はじめての経営 1巻" in texts(it) }
        val label = views(row).filterIsInstance<TextView>().first { it.text.toString() == "Download" && it.isShown }
        assertTrue(AppFlow.touch(label))
        fun detail() = all(activity.supportFragmentManager).filterIsInstance<ItemDetailHalfModalFragment>().firstOrNull()?.view?.let { texts(laidOut(it)) }.orEmpty()
        waitUntil { detail().contains("はじめての経営 1巻") }
        assertTrue(detail().toString(), detail().contains("はじめての経営 1巻"))
    }

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
}
