/*
 * Runs the shelf lock flows through real screens under Robolectric against BookstoreServer. The
 * lock tests plant a passcode hash on the member "reader", open the create screen or the shelf
 * list editor, confirm the lock dialog and press the digit keys on the passcode dialog. They then
 * check LockStatusRepositoryImpl, the shelf's privateFlg in the DAO and the server's shelf. Two
 * tests save the create screen's state, destroy the screen and rebuild it from that state, then
 * check that its lock switch stays off and no dialog appears. The dialog helper finds a showing
 * message dialog by its texts.
 */
package com.lanretix.android.lismobookstore.scene.createshelf

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.model.LockStatus
import app.preference.PrefKeys
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.AutoCreateShelfFragment
import com.lanretix.android.lismobookstore.fragment.NewCreateShelfFragment
import com.lanretix.android.lismobookstore.scene.input.view.InputShelfNameActivity
import com.lanretix.android.lismobookstore.scene.shelf.edit.EditShelfFragment
import com.lanretix.android.lismobookstore.scene.shelf.edit.EditShelfListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import passcode.PassCodeDialogFragment
import shelf.list.ShelfListFragment
import shelf.list.ShelfScreens.await
import shelf.list.ShelfScreens.find
import shelf.list.ShelfScreens.laidOut
import shelf.list.ShelfScreens.list
import shelf.list.ShelfScreens.onIo
import shelf.list.ShelfScreens.openSyncedShelf
import shelf.list.ShelfScreens.tap
import shelf.list.ShelfScreens.texts
import shelf.list.ShelfScreens.touch
import standin.server.BookstoreServer
import java.security.MessageDigest

/**
 * 本棚ロック: a shelf made from the shelf list's create row with its lock switch on asks
 * first (N0029), then for the member's passcode, and reports the lock (N0011); the locked shelf
 * shows while the app is unlocked and is gone from the shelf list once the app locks (screen off).
 */
@RunWith(RobolectricTestRunner::class)
class ShelfLockJobTest {

    @Before
    fun setUp() = AppFlow.prepare()

    @After
    fun tearDown() {
        AppFlow.close()
        // The attribute planted by the lock tests is removed under the store's monitor before the
        // server stops, so a later test's member has no hash. Tests that never set the attribute
        // reach this line too, and removing an absent key changes nothing.
        synchronized(BookstoreServer.store) { BookstoreServer.store.member("reader").attributes.remove("12") }
        BookstoreServer.stop()
    }

    @Test(timeout = 180000)
    fun lockedShelfIsHiddenOnceTheAppLocks() {
        val activity = openSyncedShelf()
        // MD5 of "2580" written as lowercase hex, two characters per byte through "%02x". The test
        // later waits for this exact string in the private password preference.
        val hash = MessageDigest.getInstance("MD5").digest("2580".toByteArray()).joinToString("") { "%02x".format(it) }
        // Every access to BookstoreServer.store in this class is made inside synchronized on the
        // store, the same monitor used in tearDown and in the later checks.
        synchronized(BookstoreServer.store) { BookstoreServer.store.member("reader").attributes["12"] = "{\"hash\":\"$hash\"}" }
        // The app starts locked, so the later assertion that it reads Unlock shows that the
        // correct passcode unlocked it.
        assertEquals(LockStatus.Lock, LockStatusRepositoryImpl.getLockStatus())

        var row: View = list(find<ShelfListFragment>(activity)!!, R.id.view_recycler).findViewById(R.id.btn_create)
        // The listener may sit on an ancestor of btn_create, so the loop climbs parents until one
        // has a click listener. The row must have such an ancestor below the view root, or the
        // cast to View fails.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        // Robolectric records the start request without launching anything, so the create screen
        // is built by hand from the recorded intent.
        val started = await("the create screen") { shadowOf(activity).nextStartedActivityForResult }
        val create = Robolectric.buildActivity(CreateShelfActivity::class.java, started.intent).setup().get()
        val page = await("the new shelf page") { find<NewCreateShelfFragment>(create)?.takeIf { it.view != null } }
        // The screen's coach mark lies over the page until a finger closes it.
        touch(create.window.decorView, "OK")
        val field = page.requireView().findViewById<View>(R.id.shelf_name)
        // A down event and an up event 50 ms later, both at (1, 1) inside the field, make a real
        // tap. Touch handling on the field sees it, which performClick would not deliver.
        val now = SystemClock.uptimeMillis()
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        field.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        val nameScreen = await("the name screen") { shadowOf(create).nextStartedActivityForResult }
        val input = Robolectric.buildActivity(InputShelfNameActivity::class.java, nameScreen.intent).setup().get()
        input.findViewById<EditText>(R.id.shelf_name_text).setText("ひみつ")
        input.findViewById<View>(R.id.right_button).performClick()
        // The name screen's result code and intent are handed to the create screen as its activity
        // result, and that result fills the shelf name.
        shadowOf(create).receiveResult(nameScreen.intent, shadowOf(input).resultCode, shadowOf(input).resultIntent)

        // A finger on the lock row's name reaches its switch.
        val switch = page.requireView().findViewById<CompoundButton>(R.id.shelf_lock_button)
        touch(page.requireView(), "Lock this shelf")
        // The confirm dialog is found by its message. Its "Lock" button leads to the passcode
        // dialog, which the next line waits for.
        tap(await("the confirm dialog") { dialog { "Lock this shelf? A locked shelf is hidden while the app is locked." in it } }, "Lock")
        val passCode = await("the passcode dialog") { find<PassCodeDialogFragment>(create)?.takeIf { it.dialog?.isShowing == true } }
        // Digits are pressed only after the preference holds the planted hash, so the passcode
        // dialog compares them with the member's code.
        await("the member's code") { PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_PRIVATE_PSWD)?.takeIf { it == hash } }
        // The condition never holds, so waitUntil runs to its full limit and lets pending work
        // settle before any key is pressed.
        AppFlow.waitUntil(1) { false }
        "2580".forEach { passCode.requireDialog().window!!.decorView.findViewWithTag<View>(it.toString()).performClick() }
        tap(await("the lock report") { dialog { "The shelf is locked. Locked shelves are hidden while the app is locked." in it } }, "OK")
        assertTrue(switch.isChecked)
        // A correct passcode also moves the app from Lock to Unlock, which is why the locked shelf
        // can still be listed below.
        assertEquals(LockStatus.Unlock, LockStatusRepositoryImpl.getLockStatus())

        page.requireView().findViewById<View>(R.id.create_shelf_button).performClick()
        await("the create screen to close") { create.isFinishing.takeIf { it } }
        // Forwarding the create screen's result to the shelf activity makes the shelf list reload
        // and show "ひみつ".
        shadowOf(activity).receiveResult(started.intent, shadowOf(create).resultCode, shadowOf(create).resultIntent)
        await("the locked shelf while unlocked") { texts(list(find<ShelfListFragment>(activity)!!, R.id.view_recycler)).takeIf { "ひみつ" in it } }

        // The screen-off broadcast is sent to the shelf activity, and the next line waits for it
        // to set the lock status back to Lock.
        activity.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        await("the app locked") { LockStatusRepositoryImpl.getLockStatus().takeIf { it == LockStatus.Lock } }
        // The wait also requires "お気に入り" to be present, so a list that has not reloaded yet, or
        // has no rows, cannot pass just because "ひみつ" is absent.
        await("the shelf list without it") {
            find<ShelfListFragment>(activity)?.takeIf { it.view != null }
                ?.let { texts(list(it, R.id.view_recycler)) }?.takeIf { "お気に入り" in it && "ひみつ" !in it }
        }
    }

    /** From the shelf list's editor: a wrong passcode leaves the shelf open, the right one locks it, here and on the server. */
    @Test(timeout = 180000)
    fun lockAShelfFromTheShelfList() {
        val activity = openSyncedShelf()
        val hash = MessageDigest.getInstance("MD5").digest("2580".toByteArray()).joinToString("") { "%02x".format(it) }
        val shelf = synchronized(BookstoreServer.store) {
            // The same block plants the hash and keeps the member's first server shelf, whose
            // lockStatus is checked at the end.
            BookstoreServer.store.member("reader").also { it.attributes["12"] = "{\"hash\":\"$hash\"}" }.shelves.values.first()
        }
        find<ShelfListFragment>(activity)!!.requireView().findViewById<View>(R.id.right_button).performClick()
        val started = await("the shelf list editor") { shadowOf(activity).nextStartedActivityForResult }
        val editor = Robolectric.buildActivity(EditShelfListActivity::class.java, started.intent).setup().get()
        val rows = editor.findViewById<RecyclerView>(R.id.recycler_view)
        // The row list is passed through laidOut before its children are read, and the row is
        // chosen by its text "お気に入り".
        val row = await("the shelves to edit") { (0 until laidOut(rows).childCount).map { rows.getChildAt(it) }.firstOrNull { "お気に入り" in texts(it) } }
        row.findViewById<View>(R.id.setting_button).performClick()
        await("the shelf sheet") { find<EditShelfFragment>(editor)?.view }.findViewById<View>(R.id.change_shelf_lock).performClick()
        tap(await("the confirm dialog") { dialog { "Lock this shelf? A locked shelf is hidden while the app is locked." in it } }, "Lock")
        val passCode = await("the passcode dialog") { find<PassCodeDialogFragment>(editor)?.takeIf { it.dialog?.isShowing == true } }
        await("the member's code") { PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_PRIVATE_PSWD)?.takeIf { it == hash } }
        AppFlow.waitUntil(1) { false }
        val keys = passCode.requireDialog().window!!.decorView
        "1111".forEach { keys.findViewWithTag<View>(it.toString()).performClick() }
        AppFlow.waitUntil(1) { false }
        val dao = GarranoApplication.getDao()!!
        assertTrue(passCode.dialog?.isShowing == true)
        // A missing shelf reads as -1, so a missing row fails both this check and the later wait
        // for 1; 0 means shelf 1 is still unlocked.
        assertEquals(0, onIo { dao.getShelf(1)?.privateFlg ?: -1 })
        "2580".forEach { keys.findViewWithTag<View>(it.toString()).performClick() }
        tap(await("the lock report") { dialog { "The shelf is locked. Locked shelves are hidden while the app is locked." in it } }, "OK")
        await("the shelf locked") { onIo { dao.getShelf(1)?.privateFlg ?: -1 }.takeIf { it == 1 } }
        // The server stores the lock as the string "1", read under the store's monitor.
        await("the server's shelf locked") { synchronized(BookstoreServer.store) { shelf.lockStatus }.takeIf { it == "1" } }
        // Closing the editor by its left button and forwarding its result makes the shelf list
        // reload.
        editor.findViewById<View>(R.id.left_button).performClick()
        shadowOf(activity).receiveResult(started.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        // The match is by prefix, not by whole text.
        await("the locked shelf listed") { texts(list(find<ShelfListFragment>(activity)!!, R.id.view_recycler)).takeIf { it.any { t -> t.startsWith("お気に入り") } } }
    }

    /** While the app is unlocked, turning the screen keeps the new shelf page's lock switch off when it was left off, and asks nothing. */
    @Test(timeout = 180000)
    fun aTurnedScreenKeepsTheLockSwitchOff() {
        val activity = openSyncedShelf()
        // The app is set to Unlock before the create screen opens, so this test checks the switch
        // while the app is already unlocked.
        LockStatusRepositoryImpl.setLockStatus(LockStatus.Unlock)
        var row: View = list(find<ShelfListFragment>(activity)!!, R.id.view_recycler).findViewById(R.id.btn_create)
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        val started = await("the create screen") { shadowOf(activity).nextStartedActivityForResult }
        // The controller is kept, not just the activity, so the test can save its state and drive
        // its lifecycle.
        val screen = Robolectric.buildActivity(CreateShelfActivity::class.java, started.intent).setup()
        await("the new shelf page") { find<NewCreateShelfFragment>(screen.get())?.takeIf { it.view != null } }
        touch(screen.get().window.decorView, "OK")
        assertFalse(screen.get().findViewById<CompoundButton>(R.id.shelf_lock_button).isChecked)

        // The turn: the screen's state is saved, the screen closed and built again from that state.
        val state = Bundle().also { screen.saveInstanceState(it) }
        screen.pause().stop().destroy()
        val turned = Robolectric.buildActivity(CreateShelfActivity::class.java, started.intent).setup(state).get()
        val page = await("the new shelf page again") { find<NewCreateShelfFragment>(turned)?.takeIf { it.view != null } }
        AppFlow.waitUntil(1) { false }
        // Restoring the state must not ask to lock the shelf, so no confirm dialog may be showing
        // after the wait.
        assertEquals(null, dialog { "Lock this shelf? A locked shelf is hidden while the app is locked." in it })
        assertFalse(page.requireView().findViewById<CompoundButton>(R.id.shelf_lock_button).isChecked)
    }

    /** The same on the auto shelf page: a turned screen keeps its lock switch off and asks nothing. */
    @Test(timeout = 180000)
    fun aTurnedScreenKeepsTheAutoShelfLockSwitchOff() {
        val activity = openSyncedShelf()
        LockStatusRepositoryImpl.setLockStatus(LockStatus.Unlock)
        var row: View = list(find<ShelfListFragment>(activity)!!, R.id.view_recycler).findViewById(R.id.btn_create)
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        val started = await("the create screen") { shadowOf(activity).nextStartedActivityForResult }
        val screen = Robolectric.buildActivity(CreateShelfActivity::class.java, started.intent).setup()
        touch(screen.get().window.decorView, "OK")
        // The screen is moved to the auto shelf tab before saving, so the rebuilt screen must come
        // back on that page.
        touch(screen.get().findViewById(R.id.tab_layout), "Auto shelf")
        await("the auto shelf page") { find<AutoCreateShelfFragment>(screen.get())?.takeIf { it.view != null } }

        val state = Bundle().also { screen.saveInstanceState(it) }
        screen.pause().stop().destroy()
        val turned = Robolectric.buildActivity(CreateShelfActivity::class.java, started.intent).setup(state).get()
        val page = await("the auto shelf page again") { find<AutoCreateShelfFragment>(turned)?.takeIf { it.view != null } }
        AppFlow.waitUntil(1) { false }
        // As on the new shelf page, the rebuilt auto page must ask nothing and keep its switch
        // unchecked.
        assertEquals(null, dialog { "Lock this shelf? A locked shelf is hidden while the app is locked." in it })
        assertFalse(page.requireView().findViewById<CompoundButton>(R.id.shelf_lock_button).isChecked)
    }

    /** The window of the message dialog showing now whose texts pass [test]. */
    private fun dialog(test: (List<String>) -> Boolean): View? = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .map { it.window!!.decorView }.lastOrNull { it.findViewById<View>(R.id.dialog_text_message) != null && test(texts(it)) }

    /** The search bar's arrow, touched on the locked shelf, leaves it locked: only the member's passcode unlocks the shelf. */
    @Test(timeout = 180000)
    fun theSearchBarsArrowLeavesTheShelfLocked() {
        val activity = openSyncedShelf()
        // The test starts from Lock, so any unlock caused by touching the arrow would show up in
        // the later assertion.
        assertEquals(LockStatus.Lock, LockStatusRepositoryImpl.getLockStatus())
        val header = activity.findViewById<View>(R.id.header_search)
        assertTrue(AppFlow.touch(header.findViewById(R.id.back_button)))
        // The wait lets the touch's effects run before the picture and the checks.
        AppFlow.waitUntil(1) { false }
        AppFlow.picture(header, "shelf-search-arrow-touched")
        assertEquals(LockStatus.Lock, LockStatusRepositoryImpl.getLockStatus())
        // The unlock view in the search header stays hidden, consistent with the Lock status
        // asserted just above.
        assertFalse(header.findViewById<View>(R.id.unlock_view).isShown)
    }
}
