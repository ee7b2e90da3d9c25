package shelf.list

import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shelf.list.ShelfScreens.await
import shelf.list.ShelfScreens.find
import shelf.list.ShelfScreens.list
import shelf.list.ShelfScreens.openSyncedShelf
import shelf.list.ShelfScreens.texts

/** 本棚一覧 (job 3): the shelf "お気に入り" the reader keeps on the server is listed after the sync. */
@RunWith(RobolectricTestRunner::class)
class ShelfListJobTest {

    @After
    fun close() = AppFlow.close()

    @Test(timeout = 180000)
    fun syncedShelfIsListed() {
        val activity = openSyncedShelf()
        val shelves = find<ShelfListFragment>(activity)!!
        await("the synced shelf") { texts(list(shelves, R.id.view_recycler)).takeIf { "お気に入り" in it } }
    }
}
