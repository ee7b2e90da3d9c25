package com.lanretix.android.lismobookstore.scene.addwishlist

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.StoreScreens
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.server.BookstoreServer

/**
 * The wishlist: a signed-in reader opens the wishlist screen of a series, sees its
 * authors, adds all its volumes it offers, and the server's wishlist then holds them until
 * they are all removed again.
 */
@RunWith(RobolectricTestRunner::class)
class WishlistJobTest : StoreScreens() {

    @Test(timeout = 60000)
    fun addAllVolumesOfASeriesToTheWishlist() {
        signIn()
        Robolectric.buildActivity(ShelfActivity::class.java).setup()
        idle()
        val intent = ItemListAddWishListActivity.createIntent(ApplicationProvider.getApplicationContext(), CollectionId("COL000005"))
        val activity = Robolectric.buildActivity(ItemListAddWishListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { texts(list).any { it.contains("山田 花子") } }
        val shown = texts(list)
        assertTrue(shown.toString(), shown.any { it.contains("山田 花子") } && shown.any { it.contains("高橋 美咲") })

        // The buttons work once the list has loaded.
        waitUntil { list.findViewById<View>(R.id.select_all_button).isEnabled }
        assertTrue(AppFlow.touch(list.findViewById(R.id.select_all_button)))
        val store = BookstoreServer.store
        fun wished() = synchronized(store) { store.member("reader").attributes["3"].orEmpty() }
        waitUntil { wished().contains("BOOK0000050000000004") }
        // Volume 4 joins volume 3, wished before; volumes 1 and 2 are read in the reader's
        // unlimited plan, so the screen doesn't offer them.
        assertTrue(wished(), wished().contains("BOOK0000050000000003") && wished().contains("BOOK0000050000000004"))
        assertFalse(wished(), wished().contains("BOOK0000050000000001"))

        waitUntil { list.findViewById<View>(R.id.clear_all_button).isEnabled }
        assertTrue(AppFlow.touch(list.findViewById(R.id.clear_all_button)))
        waitUntil { !wished().contains("BOOK000005") }
        assertFalse(wished(), wished().contains("BOOK000005"))
    }
}
