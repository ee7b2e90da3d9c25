package com.lanretix.android.lismobookstore.scene.addwishlist

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.preference.PrefKeys
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import standin.server.BookstoreServer

/**
 * Job 9, the wishlist: a signed-in reader opens the wishlist screen of a series, sees its
 * authors, adds all its volumes it offers, and the server's wishlist then holds them until
 * they are all removed again.
 */
@RunWith(RobolectricTestRunner::class)
class WishlistJobTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    /**
     * The screens measure their frame rate by asking for every next frame; Robolectric's frames
     * move the clock on by themselves, so an idle would never end. Frames come with the clock.
     */
    @Before
    fun framesFollowTheClock() = ShadowChoreographer.setPaused(true)

    @After
    fun framesRunFree() = ShadowChoreographer.setPaused(false)

    /** Runs the main thread's tasks and the next frame (layout); the app measures the frame rate on every frame. */
    private fun idle() = ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)

    /** The loads run on RxJava's io threads and show on the main thread: waits for what they show. */
    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        idle()
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            idle()
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test(timeout = 60000)
    fun addAllVolumesOfASeriesToTheWishlist() {
        Robolectric.buildActivity(ShelfActivity::class.java).setup()
        idle()
        // Signed in after the start: the start's root check logs out on this machine, where su exists.
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        val intent = ItemListAddWishListActivity.createIntent(ApplicationProvider.getApplicationContext(), CollectionId("COL000005"))
        val activity = Robolectric.buildActivity(ItemListAddWishListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { texts(list).any { it.contains("山田 花子") } }
        val shown = texts(list)
        assertTrue(shown.toString(), shown.any { it.contains("山田 花子") } && shown.any { it.contains("高橋 美咲") })

        // The buttons work once the list has loaded.
        waitUntil { list.findViewById<View>(R.id.select_all_button).isEnabled }
        list.findViewById<View>(R.id.select_all_button).performClick()
        val store = BookstoreServer.store
        fun wished() = synchronized(store) { store.member("reader").attributes["3"].orEmpty() }
        waitUntil { wished().contains("BOOK0000050000000004") }
        // Volume 4 joins volume 3, wished before; volumes 1 and 2 are read in the reader's
        // unlimited plan, so the screen doesn't offer them.
        assertTrue(wished(), wished().contains("BOOK0000050000000003") && wished().contains("BOOK0000050000000004"))
        assertFalse(wished(), wished().contains("BOOK0000050000000001"))

        waitUntil { list.findViewById<View>(R.id.clear_all_button).isEnabled }
        list.findViewById<View>(R.id.clear_all_button).performClick()
        waitUntil { !wished().contains("BOOK000005") }
        assertFalse(wished(), wished().contains("BOOK000005"))
    }
}
