package com.lanretix.android.lismobookstore.scene.globalmenu

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import app.preference.PrefKeys
import app.preference.PreferenceKeys
import com.google.android.material.tabs.TabLayout
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.AppFirstStartActivity
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.activity.SplashActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.ButtonHandlingFragment
import com.lanretix.android.lismobookstore.fragment.SettingFragment
import com.lanretix.android.lismobookstore.fragment.TimelineFragment
import com.lanretix.android.lismobookstore.scene.component.CoachMarkView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import shelf.list.ShelfListFragment
import shelf.list.ShelfScreens.await
import shelf.list.ShelfScreens.find
import shelf.list.ShelfScreens.findIn
import shelf.list.ShelfScreens.list
import shelf.list.ShelfScreens.openSyncedShelf
import shelf.list.ShelfScreens.texts
import standin.server.BookstoreServer

/**
 * グローバルメニュー: the shelf list shows the global menu, whose tabs open the settings,
 * the timeline and the store, and bring the shelf list back; so after a guest's and a member's start
 * and after changed terms are agreed.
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
        val menu = activity.findViewById<GlobalMenuView>(R.id.global_menu)
        assertEquals(View.VISIBLE, menu.visibility)
        val tabs = menu.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("Store", "Shelf", "Timeline", "Settings"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // At Robolectric's 320 dp each label reads whole on one line.
        assertEquals(listOf(1, 1, 1, 1), (0 until tabs.tabCount).map { (tabs.getTabAt(it)!!.view.children.first { v -> v is TextView } as TextView).lineCount })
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
        // A tab opened by the app itself (as the menu restores its stored tab at the start) moves
        // the tab bar's mark with it.
        activity.showSettingMenu()
        assertEquals("Settings", tabs.getTabAt(tabs.selectedTabPosition)!!.text.toString())
    }

    /** A guest's first start, by "Start without logging in": each tab of the bar, touched, opens its screen. */
    @Test(timeout = 180000)
    fun eachTabOpensItsScreenAfterAGuestsStart() {
        BookstoreServer.start()
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val welcome = Robolectric.buildActivity(AppFirstStartActivity::class.java, AppFlow.nextScreen()!!).setup().get()
        assertTrue(AppFlow.touch(await("the welcome") { welcome.findViewById<View>(R.id.use_now_button).takeIf { it.width > 0 } }))
        val shown = touchEachTab(Robolectric.buildActivity(ShelfActivity::class.java, AppFlow.nextScreen()!!).setup().get())
        // The settings and the shelf offer a guest to log in.
        assertTrue(shown.toString(), "Log in" in shown.getValue("Settings") && "Log in" in shown.getValue("Shelf"))
    }

    /** A member's later start goes straight to the shelf: each tab of the bar, touched, opens its screen, and none offers to log in. */
    @Test(timeout = 180000)
    fun eachTabOpensItsScreenAfterAMembersStart() {
        BookstoreServer.start()
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_APP_START, false)
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START, false)
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_KEY_IMPORTED_CREDENTIAL, true)
        // The member answered the push setting sheet at an earlier start.
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_KEY_SHOW_NOTIFICATION_SETTING_ALERT, false)
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val shown = touchEachTab(Robolectric.buildActivity(ShelfActivity::class.java, AppFlow.nextScreen()!!).setup().get())
        assertFalse(shown.toString(), shown.values.any { "Log in" in it })
    }

    /** A later start after the terms changed: agreed by touch, each tab of the bar, touched, opens its screen. */
    @Test(timeout = 180000)
    fun eachTabOpensItsScreenAfterChangedTermsAreAgreed() {
        BookstoreServer.start()
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_APP_START, false)
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START, false)
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_KEY_NEED_NEW_AGREEMENT_STATUS, true)
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val terms = Robolectric.buildActivity(AppFirstStartActivity::class.java, AppFlow.nextScreen()!!).setup().get()
        assertTrue(AppFlow.touch(await("the new terms") { terms.findViewById<View>(R.id.consent_button)?.takeIf { it.width > 0 } }))
        touchEachTab(Robolectric.buildActivity(ShelfActivity::class.java, AppFlow.nextScreen()!!).setup().get())
    }

    /**
     * Touches each tab of the bar as a user does, once the screen's loads have ended and its coach
     * marks are closed: the tab's screen shows its text. Returns the texts each tab's screen shows.
     */
    private fun touchEachTab(activity: ShelfActivity): Map<String, List<String>> {
        val tabs = activity.findViewById<GlobalMenuView>(R.id.global_menu).findViewById<TabLayout>(R.id.tab_layout)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        return listOf(Triple("Settings", SettingFragment::class.java, "Sync now"), Triple("Timeline", TimelineFragment::class.java, "Timeline"),
            Triple("Store", ButtonHandlingFragment::class.java, "Search in the store"), Triple("Shelf", ShelfListFragment::class.java, "All titles")).associate { (label, screen, text) ->
            var quiet = 0
            AppFlow.waitUntil(30) { quiet = if (AppFlow.busyThreads().isEmpty()) quiet + 1 else 0; quiet >= 5 }
            repeat(3) { content.children.filterIsInstance<CoachMarkView>().toList().forEach { AppFlow.touch(it.findViewById(R.id.coach_mark_close_button)) } }
            val tab = (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == label }
            assertTrue(label, tab.view.isShown && AppFlow.touch(tab.view))
            label to await(label) { findIn(activity.supportFragmentManager, screen)?.view?.let(::texts)?.takeIf { text in it } }
        }
    }
}
