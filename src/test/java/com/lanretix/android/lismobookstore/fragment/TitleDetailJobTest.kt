package com.lanretix.android.lismobookstore.fragment

import android.widget.TextView
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.titlelist.view.TitleListFragment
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

/** 作品詳細 (job 6): a title tapped in "All titles" opens its detail, headed by the series name. */
@RunWith(RobolectricTestRunner::class)
class TitleDetailJobTest {

    @Test(timeout = 180000)
    fun titleDetailShowsTheSeriesName() {
        val activity = openSyncedShelf()
        tap(list(find<ShelfListFragment>(activity)!!, R.id.view_recycler), "All titles")
        val titleList = await("the title list") { find<TitleListFragment>(activity) }
        await("the titles") { texts(list(titleList, R.id.recycler_view)).takeIf { "海辺の時計" in it } }
        tap(list(titleList, R.id.recycler_view), "海辺の時計")

        val detail = await("the title detail") { find<TitleDetailFragment>(activity)?.takeIf { it.view != null } }
        await("the series name") {
            detail.requireView().findViewById<TextView>(R.id.title_text).text.toString().takeIf { it == "海辺の時計" }
        }
    }
}
