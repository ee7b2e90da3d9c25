package com.lanretix.android.lismobookstore.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import app.usecase.DownloadItemStatus
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.component.DownloadProgressBarView
import com.lanretix.android.lismobookstore.scene.titlelist.view.TitleListFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shelf.list.ShelfListFragment
import shelf.list.ShelfScreens.await
import shelf.list.ShelfScreens.find
import shelf.list.ShelfScreens.list
import shelf.list.ShelfScreens.openSyncedShelf
import shelf.list.ShelfScreens.tap
import shelf.list.ShelfScreens.texts
import standin.server.BookstoreServer

/**
 * ダウンロード状況 (job 6): the status DownloadService broadcasts reaches the title detail opened from
 * the shelf's title list (through ShelfActivity's ListReloadBroadcastReceiver), whose volume shows the progress.
 */
@RunWith(RobolectricTestRunner::class)
class TitleDetailDownloadStatusJobTest {

    @Before
    fun setUp() = AppFlow.prepare()

    @After
    fun tearDown() = BookstoreServer.stop()

    @Test(timeout = 180000)
    fun downloadingStatusShowsItsProgressOnTheVolume() {
        val activity = openSyncedShelf()
        tap(list(find<ShelfListFragment>(activity)!!, R.id.view_recycler), "All titles")
        val titleList = await("the title list") { find<TitleListFragment>(activity) }
        await("the titles") { texts(list(titleList, R.id.recycler_view)).takeIf { "海辺の時計" in it } }
        tap(list(titleList, R.id.recycler_view), "海辺の時計")
        val detail = await("the title detail") { find<TitleDetailFragment>(activity)?.takeIf { it.view != null } }
        await("the series name") {
            detail.requireView().findViewById<TextView>(R.id.title_text).text.toString().takeIf { it == "海辺の時計" }
        }
        AppFlow.waitUntil(2) { false } // the volumes load after the header

        // As DownloadService.sendStatus sends it.
        activity.sendBroadcast(Intent("BROADCAST_DLLIST_FRAGMENT_RELOAD").apply {
            setPackage(activity.packageName)
            putExtra("KEY_DL_ITEM_STATUS", DownloadItemStatus.DOWNLOADING.value)
            putExtra("KEY_PROGRESS_RATE", 40)
            putExtra("KEY_AID", "BOOK0000020000000001")
        })
        val shown = AppFlow.waitUntil(10) {
            bars(list(detail, R.id.item_recycler_view)).any { bar ->
                bar.visibility == View.VISIBLE && bars(bar).filterIsInstance<ProgressBar>().any { it.progress == 40 }
            }
        }
        assertTrue("the volume shows 40% downloaded", shown)
    }

    private fun bars(v: View): List<View> = listOf(v).filter { it is DownloadProgressBarView || it is ProgressBar } +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { bars(g.getChildAt(it)) } } ?: emptyList())
}
