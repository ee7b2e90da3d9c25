package com.lanretix.android.lismobookstore.scene.shelf.edit

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.scene.input.view.InputShelfNameActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import shelf.list.ShelfListFragment
import shelf.list.ShelfScreens.await
import shelf.list.ShelfScreens.find
import shelf.list.ShelfScreens.list
import shelf.list.ShelfScreens.onIo
import shelf.list.ShelfScreens.openSyncedShelf
import shelf.list.ShelfScreens.texts
import shelf.list.ShelfScreens.touch
import standin.server.BookstoreServer
import standin.server.Shelf
import java.util.Date

/**
 * 本棚一覧の編集: the shelf list's edit button opens the shelf list editor; the setting
 * button of a shelf opens its sheet, whose rename (a touch on its label) opens the name screen,
 * and the new name is stored and shown back on the shelf list.
 */
@RunWith(RobolectricTestRunner::class)
class EditShelfListJobTest {

    /**
     * AppFlow.prepare runs before each test, and tearDown undoes it with AppFlow.close.
     */
    @Before
    fun setUp() = AppFlow.prepare()

    @After
    fun tearDown() {
        AppFlow.close()
        // This also stops the server that renameAShelf starts itself.
        BookstoreServer.stop()
    }

    @Test(timeout = 180000)
    fun renameAShelf() {
        // More shelves on the server: the second one synced must not pass for the old app's shelf 2.
        BookstoreServer.start()
        // The store is changed while holding its monitor, so the two insertions count as one step
        // for any other code that synchronizes on the same object.
        synchronized(BookstoreServer.store) {
            val shelves = BookstoreServer.store.member("reader").shelves
            // Both shelves are added before the shelf screen opens, so its sync brings them down.
            shelves["comic1"] = Shelf("comic1", "漫画", "3", "0", "0", null, Date())
            shelves["novel1"] = Shelf("novel1", "小説", "2", "0", "0", null, Date())
        }
        val activity = openSyncedShelf()
        val shelves = find<ShelfListFragment>(activity)!!
        touch(shelves.requireView(), "Edit")
        // Touching Edit starts the editor for a result, and Robolectric records that start instead
        // of running the activity.
        val started = await("the shelf list editor") { shadowOf(activity).nextStartedActivityForResult }
        val editor = Robolectric.buildActivity(EditShelfListActivity::class.java, started.intent).setup().get()
        val rows = editor.findViewById<RecyclerView>(R.id.recycler_view)
        // laidOut forces a measure and layout pass so the RecyclerView creates its rows; rowOf
        // only searches rows that are attached.
        await("the shelves to edit") { texts(laidOut(rows)).takeIf { "お気に入り" in it } }
        rowOf(rows, "お気に入り").findViewById<View>(R.id.setting_button).performClick()

        // The sheet has to have its view before the rename label can be touched.
        val sheet = await("the shelf sheet") { find<EditShelfFragment>(editor)?.takeIf { it.view != null } }
        // A finger on the row's label reaches the row.
        touch(sheet.requireView(), "Rename shelf")
        val nameScreen = await("the name screen") { shadowOf(editor).nextStartedActivityForResult }
        val input = Robolectric.buildActivity(InputShelfNameActivity::class.java, nameScreen.intent).setup().get()
        assertEquals("お気に入り", input.findViewById<EditText>(R.id.shelf_name_text).text.toString())
        input.findViewById<EditText>(R.id.shelf_name_text).setText("コミック")
        input.findViewById<View>(R.id.right_button).performClick()
        // Without this hand-over, the editor never gets the name the input screen returned.
        shadowOf(editor).receiveResult(nameScreen.intent, shadowOf(input).resultCode, shadowOf(input).resultIntent)

        val dao = GarranoApplication.getDao()!!
        // The DAO is read through onIo, and the test waits until any stored shelf is named コミック.
        await("the stored name") { onIo { dao.getShelfList() }.takeIf { list -> list.any { it.shelfName == "コミック" } } }
        // The left button closes the editor, and its result is forwarded to the shelf activity so
        // the shelf list refreshes.
        editor.findViewById<View>(R.id.left_button).performClick()
        shadowOf(activity).receiveResult(started.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        await("the new name on the shelf list") { texts(list(shelves, R.id.view_recycler)).takeIf { "コミック" in it } }
    }

    /**
     * Exact specs of 1080 by 20000 pixels make the list tall enough to lay out every row of this
     * short shelf list.
     */
    private fun laidOut(list: RecyclerView): RecyclerView = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
    }

    /** The row of the list that shows [name]. */
    private fun rowOf(list: RecyclerView, name: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { row -> name in texts(row) }
}
