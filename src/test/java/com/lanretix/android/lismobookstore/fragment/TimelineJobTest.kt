package com.lanretix.android.lismobookstore.fragment

import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.StoreScreens
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 10, the timeline: the timeline tab of a signed-in reader fetches the reader's timeline from
 * the stand-in server into the database and lists the events of the last four weeks, newest first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class TimelineJobTest : StoreScreens() {

    @Test(timeout = 60000)
    fun theTimelineTabListsTheReadersRecentEvents() {
        signIn()
        val activity = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        // As a user waits for the start-up sync to end (it brings the reading statuses).
        var quiet = 0
        AppFlow.waitUntil(60) { quiet = if (AppFlow.busyThreads().isEmpty()) quiet + 1 else 0; quiet >= 5 }
        activity.showTimelineMenu()
        idle()
        val timeline = activity.currentFragment as TimelineFragment
        fun shown() = texts(laidOut(timeline.binding!!.viewRecyclerTimeline)).filter { it.isNotEmpty() }
        waitUntil { shown().contains("はじめての経営 1巻") }
        // Yesterday's new volume of the followed series, a read five days ago (read to 40%), a rental
        // and a free book; the purchase of 30 days ago is older than the timeline keeps. The books held (synced
        // at the start) offer their download; the expired rental doesn't.
        assertEquals(
            listOf("New: 星の図書館", "Download", "星の図書館 1巻", "Reading　2/5 pages", "月夜の約束 1巻", "Purchased", "Download", "はじめての経営 1巻", "Purchased"),
            shown()
        )
    }
}
