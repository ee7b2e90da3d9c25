package shelf.list

import app.usecase.UpdateLocalSettingUseCase
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import shelf.list.ShelfScreens.await
import shelf.list.ShelfScreens.find
import shelf.list.ShelfScreens.list
import shelf.list.ShelfScreens.openSyncedShelf
import shelf.list.ShelfScreens.texts
import standin.server.BookstoreServer
import standin.server.Shelf
import java.util.Date

/**
 * 本棚一覧: the shelf "お気に入り" the reader keeps on the server is listed after the sync; while
 * the shelves are unlocked only a private shelf is labelled locked and shows the lock icon.
 */
@RunWith(RobolectricTestRunner::class)
class ShelfListJobTest {

    @After
    fun close() {
        AppFlow.close()
        BookstoreServer.stop()
    }

    @Test(timeout = 180000)
    fun syncedShelfIsListed() {
        val activity = openSyncedShelf()
        val shelves = find<ShelfListFragment>(activity)!!
        await("the synced shelf") { texts(list(shelves, R.id.view_recycler)).takeIf { "お気に入り" in it } }
    }

    /** While the shelves are unlocked only the private shelf carries the lock label and the lock icon; a plain and an auto shelf their own label, and no lock icon. */
    @Test(timeout = 180000)
    @Config(qualifiers = "w360dp-h740dp")
    fun onlyThePrivateShelfIsLabelledLocked() {
        BookstoreServer.start()
        synchronized(BookstoreServer.store) {
            val shelves = BookstoreServer.store.member("reader").shelves
            shelves["secret1"] = Shelf("secret1", "ひみつ", "2", "1", "0", null, Date())
            shelves["auto1"] = Shelf("auto1", "自動の本", "3", "0", "1", null, Date())
        }
        // Unlocked as the passcode dialog does on the member's code.
        UpdateLocalSettingUseCase(LockStatusRepositoryImpl, PreferenceRepositoryImpl).setShelfLocked(true)
        val activity = openSyncedShelf()
        val rows = await("the private shelf") { list(find<ShelfListFragment>(activity)!!, R.id.view_recycler).takeIf { "ひみつ" in texts(it) } }
        fun row(name: String) = (0 until rows.childCount).map { texts(rows.getChildAt(it)) }.first { name in it }
        assertTrue(row("ひみつ").toString(), "Locked" in row("ひみつ"))
        assertFalse(row("お気に入り").toString(), "Locked" in row("お気に入り"))
        assertTrue(row("自動の本").toString(), "Auto" in row("自動の本"))
        fun lockIcon(name: String) = (0 until rows.childCount).map { rows.getChildAt(it) }.first { name in texts(it) }.findViewById<android.view.View>(R.id.shelf_lock_icon)
        assertTrue(lockIcon("ひみつ").isShown)
        assertFalse(listOf("お気に入り", "自動の本").any { lockIcon(it).isShown })
        // The window's own layout, scrolled down to the private and auto shelves.
        SettingScreens.laidOut(rows)
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        AppFlow.picture(SettingScreens.laidOut(rows), "shelf-list-lock-icon")
    }
}
