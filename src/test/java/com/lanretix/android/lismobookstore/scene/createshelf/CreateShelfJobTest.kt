package com.lanretix.android.lismobookstore.scene.createshelf

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.fragment.AutoCreateShelfFragment
import com.lanretix.android.lismobookstore.fragment.NewCreateShelfFragment
import com.lanretix.android.lismobookstore.scene.input.view.InputDlStatusActivity
import com.lanretix.android.lismobookstore.scene.input.view.InputExtraTypeActivity
import com.lanretix.android.lismobookstore.scene.input.view.InputKeywordActivity
import com.lanretix.android.lismobookstore.scene.input.view.InputReadTypeActivity
import com.lanretix.android.lismobookstore.scene.input.view.InputShelfNameActivity
import com.lanretix.android.lismobookstore.scene.titlelist.view.TitleListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import passcode.PassCodeDialogFragment
import shelf.list.ShelfListFragment
import shelf.list.ShelfScreens.await
import shelf.list.ShelfScreens.find
import shelf.list.ShelfScreens.list
import shelf.list.ShelfScreens.onIo
import shelf.list.ShelfScreens.openSyncedShelf
import shelf.list.ShelfScreens.tap
import shelf.list.ShelfScreens.texts
import shelf.list.ShelfScreens.touch
import standin.server.BookstoreServer

/**
 * 本棚作成: the shelf list's create row opens the create screen; a name typed in the name
 * screen makes a shelf, which the shelf list then shows. An empty name is refused with a notice.
 * On the second tab a keyword condition makes an auto shelf that lists only the matching series.
 */
@RunWith(RobolectricTestRunner::class)
class CreateShelfJobTest {

    @Before
    fun setUp() = AppFlow.prepare()

    @After
    fun tearDown() {
        AppFlow.close()
        BookstoreServer.stop()
    }

    /** 名前なし: the create button with no name shows "Enter a shelf name." and makes no shelf. */
    @Test(timeout = 180000)
    fun emptyNameIsRefused() {
        val activity = openSyncedShelf()
        val dao = GarranoApplication.getDao()!!
        val before = onIo { dao.getShelfList().size }
        val create = openCreateScreen(activity).second
        val page = await("the new shelf page") { find<NewCreateShelfFragment>(create)?.takeIf { it.view != null } }

        touchInView(page.requireView().findViewById(R.id.create_shelf_button))
        tap(await("the notice") { notice("Enter a shelf name.") }, "OK")
        assertFalse(create.isFinishing)
        assertEquals(before, onIo { dao.getShelfList().size })
    }

    /** After a title list was opened and closed by its back arrow (no passcode asked), the list still reloads. */
    @Test(timeout = 180000)
    fun createShelfByName() {
        val activity = openSyncedShelf()
        tap(list(find<ShelfListFragment>(activity)!!, R.id.view_recycler), "All titles")
        val titleList = await("the title list") { find<TitleListFragment>(activity)?.takeIf { "海辺の時計" in texts(list(it, R.id.recycler_view)) } }
        // The header's back arrow, touched once the title list's coach marks (laid over it) are closed.
        fun coachMark() = activity.window.decorView.findViewById<View>(R.id.coach_mark_close_button)
        repeat(10) { AppFlow.waitUntil(2) { coachMark()?.isLaidOut != false }; AppFlow.touch(coachMark() ?: return@repeat) }
        assertTrue(AppFlow.touch(titleList.requireView().findViewById(R.id.left_button)))
        val shelves = await("the shelf list again") { find<ShelfListFragment>(activity)?.takeIf { it.view != null && find<TitleListFragment>(activity) == null } }
        assertNull(find<PassCodeDialogFragment>(activity))
        val (started, create) = openCreateScreen(activity)
        val page = await("the new shelf page") { find<NewCreateShelfFragment>(create)?.takeIf { it.view != null } }
        AppFlow.picture(page.requireView(), "create-shelf-new")
        typeName(create, page.requireView(), "マンガ")

        touchInView(page.requireView().findViewById(R.id.create_shelf_button))
        await("the create screen to close") { create.isFinishing.takeIf { it } }
        shadowOf(activity).receiveResult(started.intent, shadowOf(create).resultCode, shadowOf(create).resultIntent)
        await("the new shelf in the list") { texts(list(shelves, R.id.view_recycler)).takeIf { "マンガ" in it } }
    }

    /** 自動作成: the auto shelf made from the keyword "経営" lists only "はじめての経営". */
    @Test(timeout = 180000)
    fun autoCreateShelfFromAKeyword() {
        val activity = openSyncedShelf()
        val shelves = find<ShelfListFragment>(activity)!!
        val (started, create) = openCreateScreen(activity)
        touch(create.findViewById(R.id.tab_layout), "Auto shelf")
        val page = await("the auto shelf page") { find<AutoCreateShelfFragment>(create)?.takeIf { it.view != null } }
        // The page in place, a finger on the keyword row's label reaches the row.
        await("the page in place") { create.findViewById<ViewPager2>(R.id.view_pager).takeIf { it.scrollState == ViewPager2.SCROLL_STATE_IDLE } }
        AppFlow.picture(page.requireView(), "create-shelf-auto")
        touch(page.requireView(), "Keyword")
        val keywordScreen = await("the keyword screen") { shadowOf(create).nextStartedActivityForResult }
        val input = Robolectric.buildActivity(InputKeywordActivity::class.java, keywordScreen.intent).setup().get()
        input.findViewById<EditText>(R.id.keyword).setText("経営")
        input.findViewById<View>(R.id.right_button).performClick()
        shadowOf(create).receiveResult(keywordScreen.intent, shadowOf(input).resultCode, shadowOf(input).resultIntent)
        typeName(create, page.requireView(), "経営の本")

        touchInView(page.requireView().findViewById(R.id.create_shelf_button))
        tap(await("the auto shelf notice") { notice("An auto shelf is created. Books that match its conditions are added to it.") }, "OK")
        await("the create screen to close") { create.isFinishing.takeIf { it } }
        shadowOf(activity).receiveResult(started.intent, shadowOf(create).resultCode, shadowOf(create).resultIntent)
        tap(await("the auto shelf in the list") { list(shelves, R.id.view_recycler).takeIf { "経営の本" in texts(it) } }, "経営の本")
        val titleList = await("the auto shelf's titles") { find<TitleListFragment>(activity) }
        val series = listOf("海辺の時計", "月夜の約束", "はじめての経営", "星の図書館")
        await("only the matching series") {
            texts(list(titleList, R.id.recycler_view)).filter { it in series }.takeIf { it == listOf("はじめての経営") }
        }
    }

    /**
     * 自動作成の条件: the read state, download state and extra type screens each take a touch on a
     * row's name (its check box or radio button lies under it), and the page shows what was chosen.
     */
    @Test(timeout = 180000)
    fun autoShelfConditionsAreChosenByATouchOnTheirNames() {
        val activity = openSyncedShelf()
        val (_, create) = openCreateScreen(activity)
        touch(create.findViewById(R.id.tab_layout), "Auto shelf")
        val page = await("the auto shelf page") { find<AutoCreateShelfFragment>(create)?.takeIf { it.view != null } }
        await("the page in place") { create.findViewById<ViewPager2>(R.id.view_pager).takeIf { it.scrollState == ViewPager2.SCROLL_STATE_IDLE } }
        fun choose(row: String, screen: Class<out Activity>, nameId: Int, name: String) {
            touch(page.requireView(), row)
            val started = await("the condition screen") { shadowOf(create).nextStartedActivityForResult }
            val input = Robolectric.buildActivity(screen, started.intent).setup().get()
            fun label(view: View): View? = when {
                view.id == nameId && (view as TextView).text == name && view.isShown -> view
                view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { label(view.getChildAt(it)) }
                else -> null
            }
            val shown = await("the row $name") { label(input.findViewById(R.id.recycler_view)) }
            AppFlow.picture(shown, "auto-shelf-" + screen.simpleName)
            assertTrue(AppFlow.touch(shown))
            input.findViewById<View>(R.id.right_button).performClick()
            shadowOf(create).receiveResult(started.intent, shadowOf(input).resultCode, shadowOf(input).resultIntent)
        }
        choose("Reading status", InputReadTypeActivity::class.java, R.id.read_type_name, "Reading")
        choose("Download status", InputDlStatusActivity::class.java, R.id.dl_status_name, "Downloaded")
        choose("More filters", InputExtraTypeActivity::class.java, R.id.extra_type_name, "Completed series")
        val shown = page.requireView()
        assertEquals(listOf("Reading", "Downloaded", "Completed series"), listOf(R.id.read_setting, R.id.dl_setting, R.id.extra_setting).map { shown.findViewById<TextView>(it).text.toString() })
    }

    /**
     * Taps the create row of the shelf list (the row takes the tap, not the button drawn in it); the
     * create screen's coach mark lies over it until a finger closes it.
     */
    private fun openCreateScreen(activity: ShelfActivity): Pair<org.robolectric.shadows.ShadowActivity.IntentForResult, CreateShelfActivity> {
        var row: View = list(find<ShelfListFragment>(activity)!!, R.id.view_recycler).findViewById(R.id.btn_create)
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        val started = await("the create screen") { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(CreateShelfActivity::class.java.name, started.intent.component?.className)
        val create = Robolectric.buildActivity(CreateShelfActivity::class.java, started.intent).setup().get()
        touch(create.window.decorView, "OK")
        await("the coach mark closed") { create.window.decorView.takeIf { "OK" !in texts(it) } }
        return started to create
    }

    /** The window of the message dialog showing [message], or null. */
    private fun notice(message: String): View? =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }.lastOrNull { message in texts(it) }

    /** A touch on the name field opens the name screen, whose answer fills the field. */
    private fun typeName(create: CreateShelfActivity, page: View, name: String) {
        touchInView(page.findViewById(R.id.shelf_name))
        val nameScreen = await("the name screen") { shadowOf(create).nextStartedActivityForResult }
        val input = Robolectric.buildActivity(InputShelfNameActivity::class.java, nameScreen.intent).setup().get()
        input.findViewById<EditText>(R.id.shelf_name_text).setText(name)
        input.findViewById<View>(R.id.right_button).performClick()
        shadowOf(create).receiveResult(nameScreen.intent, shadowOf(input).resultCode, shadowOf(input).resultIntent)
    }

    /** Scrolls the page, as a user does, until [view] is in the window, then touches it there. */
    private fun touchInView(view: View) {
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        ShadowLooper.idleMainLooper()
        assertTrue(AppFlow.touch(view))
    }
}
