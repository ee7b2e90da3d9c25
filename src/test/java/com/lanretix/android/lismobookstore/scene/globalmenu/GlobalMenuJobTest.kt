package com.lanretix.android.lismobookstore.scene.globalmenu

import android.view.View
import com.google.android.material.tabs.TabLayout
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.fragment.ButtonHandlingFragment
import com.lanretix.android.lismobookstore.fragment.SettingFragment
import com.lanretix.android.lismobookstore.fragment.TimelineFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shelf.list.ShelfListFragment
import shelf.list.ShelfScreens.await
import shelf.list.ShelfScreens.find
import shelf.list.ShelfScreens.list
import shelf.list.ShelfScreens.openSyncedShelf
import shelf.list.ShelfScreens.texts
import standin.server.BookstoreServer

/**
 * グローバルメニュー (job 3): the shelf list's menu button shows the global menu, whose tabs open
 * the settings, the timeline and the store, and bring the shelf list back.
 */
@RunWith(RobolectricTestRunner::class)
class GlobalMenuJobTest {

    @Before
    fun setUp() = AppFlow.prepare()

    @After
    fun tearDown() {
        AppFlow.close()
        BookstoreServer.stop()
    }

    @Test(timeout = 180000)
    fun theMenuOpensItsScreensFromTheShelf() {
        val activity = openSyncedShelf()
        find<ShelfListFragment>(activity)!!.requireView().findViewById<View>(R.id.left_button).performClick()
        val menu = activity.findViewById<GlobalMenuView>(R.id.global_menu)
        assertEquals(View.VISIBLE, menu.visibility)
        val tabs = menu.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("Store", "Shelf", "Timeline", "Settings"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        fun pick(label: String) = (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == label }.view.performClick()

        pick("Settings")
        await("the settings") { find<SettingFragment>(activity)?.takeIf { it.isVisible } }
        pick("Timeline")
        await("the timeline") { find<TimelineFragment>(activity)?.takeIf { it.isVisible } }
        pick("Store")
        await("the store home") { find<ButtonHandlingFragment>(activity)?.takeIf { it.isVisible } }
        pick("Shelf")
        val shelves = await("the shelf list") { find<ShelfListFragment>(activity)?.takeIf { it.isVisible } }
        await("the shelves") { texts(list(shelves, R.id.view_recycler)).takeIf { "お気に入り" in it } }
        // A screen that opens a tab itself (as the auto sync's confirmation opens the settings)
        // moves the tab bar's mark with it.
        activity.showSettingMenu()
        assertEquals("Settings", tabs.getTabAt(tabs.selectedTabPosition)!!.text.toString())
    }
}
