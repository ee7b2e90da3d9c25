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
import java.io.File
import org.junit.Assert.assertNotEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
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
import standin.server.BookstoreServer
import com.lanretix.android.lismobookstore.GarranoApplication

/** 作品詳細 (job 6): a title tapped in "All titles" opens its detail, headed by the series name. */
@RunWith(RobolectricTestRunner::class)
class TitleDetailJobTest {

    @Before
    fun setUp() = AppFlow.prepare()

    @After
    fun tearDown() {
        AppFlow.close()
        BookstoreServer.stop()
    }

    @Test(timeout = 180000)
    fun titleDetailShowsTheSeriesName() {
        openDetail()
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
